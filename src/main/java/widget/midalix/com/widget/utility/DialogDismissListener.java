/*
 * Dialog button handler that dismisses the dialog without cancelling it and leaves LPUtils.dialog
 * untouched.
 */
package widget.midalix.com.widget.utility;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public DialogDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
