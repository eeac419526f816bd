/*
 * Click handler on the email sign-up screen that restarts the main activity in its main task from
 * the fragment's current activity. Tracer brackets the click so exitClick runs even if the restart
 * throws.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.utility.Tracer;

public final class OpenMainListener implements View.OnClickListener {
    public final SignupEmailFragment fragment;

    public OpenMainListener(SignupEmailFragment signupEmailFragment) {
        this.fragment = signupEmailFragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enterClick(view);
        try {
            LPLiquidMainActivity.restartInMainTask(this.fragment.getActivity());
        } finally {
            Tracer.exitClick();
        }
    }
}
