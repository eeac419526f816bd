/*
 * When clicked, either replaces the host fragment with an AccountInfoUpdatedFragment or, if the
 * feature flag is off, starts the register-email activity and finishes the current one.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.utility.FeatureFlags;
import widget.midalix.com.widget.activity.LPRegisterEmailActivity;

public final class RegisterEmailClickListener implements View.OnClickListener {
    public final BiometricFragment host;

    public RegisterEmailClickListener(BiometricFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enterClick(view);
        try {
            // When the flag is on, the change stays inside the current activity. When it is off, a
            // new activity is started and this one is closed.
            if (FeatureFlags.isEnabled()) {
                this.host.replaceFragment(AccountInfoUpdatedFragment.newInstance(5), false);
            } else {
                Activity activity = this.host.getActivity();
                Intent intent = new Intent(activity, LPRegisterEmailActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP means that if LPRegisterEmailActivity is already in the
                // task, the activities above it are cleared instead of a second copy being stacked
                // on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        } finally {
            Tracer.exitClick();
        }
    }
}
