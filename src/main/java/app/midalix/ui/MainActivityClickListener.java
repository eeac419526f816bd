/*
 * Restarts the main activity in its own task when the view is clicked, wrapping the call in Tracer
 * enter/exit calls.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class MainActivityClickListener implements View.OnClickListener {
    public final SignupEmailFragment host;

    public MainActivityClickListener(SignupEmailFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enterClick(view);
        // The finally block makes sure exitClick always pairs with enterClick, even if the restart
        // throws.
        try {
            LPLiquidMainActivity.restartInMainTask(this.host.getActivity());
        } finally {
            Tracer.exitClick();
        }
    }
}
