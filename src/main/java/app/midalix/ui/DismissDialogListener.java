/*
 * Dialog button handler that cancels its dialog rather than dismissing it, for any button pressed.
 */
package app.midalix.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
