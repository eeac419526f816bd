package app.midalix.ui;

import android.content.DialogInterface;

/** OK on the mobile update's session-expired dialog (code 40010013): the update can't go on, so its screen closes. */
public final class PinErrorDialogListener implements DialogInterface.OnClickListener {
    public final MobileUpdatePinFragment fragment;

    public PinErrorDialogListener(MobileUpdatePinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
