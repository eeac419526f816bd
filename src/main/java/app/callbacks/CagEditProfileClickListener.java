/*
 * Click listener that ends the onboarding activity with a profile-update-required result, with
 * Tracer enter and exit calls around it.
 */
package app.callbacks;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPCAGOnboardingActivity;

public final class CagEditProfileClickListener implements View.OnClickListener {
    public final LPCAGOnboardingActivity activity;

    public CagEditProfileClickListener(LPCAGOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            LPCAGOnboardingActivity activity = this.activity;
            int i = LPCAGOnboardingActivity.DEFAULT_RESULT;
            activity.finishWithProfileUpdateRequired();
            Tracer.exit();
        } catch (Throwable throwable) {
            Tracer.exit();
            throw throwable;
        }
    }
}
