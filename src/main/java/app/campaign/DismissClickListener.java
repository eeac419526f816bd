/*
 * Handles the fingerprint dialog's cancel button. If the target fragment implements
 * FingerprintCallback, it is told that cancel was pressed, and then the dialog is closed. Tracer
 * enter and exit bracket the click, and exit sits in finally so it runs even if the callback
 * throws.
 */
package app.campaign;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class DismissClickListener implements View.OnClickListener
{
    public final FingerprintDialogFragment dialog;

    public DismissClickListener(FingerprintDialogFragment dialog) { this.dialog = dialog; }

    @Override
    public final void onClick(View view)
    {
        Tracer.onClickEnter(view);
        try {
            if (dialog.getTargetFragment() instanceof FingerprintCallback) {
                ((FingerprintCallback) dialog.getTargetFragment()).onCancelClicked();
            }
            if (dialog.getFragmentManager() != null) {
                dialog.dismissAllowingStateLoss();
            }
            dialog.dismiss();
        } finally {
            Tracer.onClickExit();
        }
    }
}
