/*
 * Opens the reset-PIN activity from the sign-in screen's hosting activity when clicked. The
 * sign-in activity is not finished, so it stays below the new one.
 */
package app.midalix.ui;

import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.activity.LPResetPinActivity;

public final class OpenResetPinListener
        implements View.OnClickListener {

    public final SignInFragment owner;

    public OpenResetPinListener(SignInFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        Tracer.enter(view);
        try {
            // The fragment must be attached, since getActivity() supplies both the intent's
            // context and the starter.
            Intent intent = new Intent(owner.getActivity(), LPResetPinActivity.class);
            owner.getActivity().startActivity(intent);
        } finally {
            Tracer.exit();
        }
    }
}
