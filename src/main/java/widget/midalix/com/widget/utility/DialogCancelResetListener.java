/*
 * Dialog button handler that cancels the clicked dialog and then clears LPUtils.dialog, the same
 * steps as DialogCancelListener.
 */
package widget.midalix.com.widget.utility;

import android.content.DialogInterface;

public final class DialogCancelResetListener implements DialogInterface.OnClickListener {
    public DialogCancelResetListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        LPUtils.dialog = null;
    }
}
