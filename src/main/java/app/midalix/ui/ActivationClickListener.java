/*
 * Handles a tap from an ActionFragment by opening the register-email screen in activation mode,
 * with back navigation allowed.
 */
package app.midalix.ui;

import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.activity.LPRegisterEmailActivity;
import widget.midalix.com.widget.utility.Tracer;

public final class ActivationClickListener implements View.OnClickListener {
    public final ActionFragment fragment;

    public ActivationClickListener(ActionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Tracer exit sits in finally so every enter is paired with an exit, even if startActivity
        // throws.
        Tracer.onClickEnter(view);
        try {
           Intent intent = new Intent(this.fragment.getActivity(), LPRegisterEmailActivity.class);
            intent.putExtra("backEnable", true);
            intent.putExtra("activation", true);
            fragment.getActivity().startActivity(intent);
        } finally {
            Tracer.onClickExit();
        }
    }
}
