/*
 * Dialog button handler for an ActionFragment that clears its paying and busy flags and then
 * closes the dialog, so the fragment is no longer marked as in progress.
 */
package app.midalix.ui;

import android.content.DialogInterface;

public final class CancelDialogListener2 implements DialogInterface.OnClickListener {
    public final ActionFragment fragment;

    public CancelDialogListener2(ActionFragment actionFragment) {
        this.fragment = actionFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ActionFragment actionFragment = this.fragment;
        actionFragment.paying = false;
        actionFragment.busy = false;
        dialogInterface.dismiss();
    }
}
