/*
 * Dialog button handler that dismisses the dialog and then finishes the activity hosting the
 * UnverifiedEmailFragment, closing the whole screen rather than only the dialog.
 */
package app.midalix.ui;

import android.content.DialogInterface;

public final class FinishDialogListener implements DialogInterface.OnClickListener {
    public final UnverifiedEmailFragment fragment;

    public FinishDialogListener(UnverifiedEmailFragment unverifiedEmailFragment) {
        this.fragment = unverifiedEmailFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.fragment.getActivity().finish();
    }
}
