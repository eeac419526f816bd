/*
 * Dialog-button listener that finishes the owning fragment's activity with RESULT_OK, whatever
 * button index arrives. The fragment must still be attached when the button is pressed.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class CloseDialogListener
        implements DialogInterface.OnClickListener {

    public final androidx.fragment.app.Fragment owner;

    public CloseDialogListener(androidx.fragment.app.Fragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        owner.getActivity().setResult(Activity.RESULT_OK);
        owner.getActivity().finish();
    }
}
