package app.midalix.ui;

import android.content.DialogInterface;

/** OK on the locked-account dialog of the sign-up PIN step: the sign-up can't go on, so it closes. */
public final class DialogOkClickListener implements DialogInterface.OnClickListener {
    public final SignupPinFragment fragment;

    public DialogOkClickListener(SignupPinFragment fragment) {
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
