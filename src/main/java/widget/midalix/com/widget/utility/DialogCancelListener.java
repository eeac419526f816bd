/*
 * Closes a dialog via cancel and clears the shared LPUtils.dialog reference so no stale dialog
 * stays held.
 */
package widget.midalix.com.widget.utility;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public DialogCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        LPUtils.dialog = null;
    }
}
