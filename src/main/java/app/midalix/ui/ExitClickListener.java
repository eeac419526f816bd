/*
 * Dialog button handler that finishes the activity hosting a PayAtCounterFragment, whichever
 * button was pressed.
 */
package app.midalix.ui;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final PayAtCounterFragment fragment;

    public ExitClickListener(PayAtCounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
            // getActivity() must be non-null when the button is pressed.
            fragment.getActivity().finish();
    }
}
