package app.midalix.ui;

import android.content.DialogInterface;

/** OK on the PIN reset's session-expired dialog (code 40010013): the reset can't go on, so it closes. */
public final class ResetPinDialogListener implements DialogInterface.OnClickListener {
    public final ResetPinFragment fragment;

    public ResetPinDialogListener(ResetPinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
