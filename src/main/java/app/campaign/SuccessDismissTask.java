/*
 * Posted by FingerprintAuthHandler after a successful scan. It calls onAuthSucceeded on the
 * dialog's target fragment when that fragment implements FingerprintCallback, then dismisses the
 * dialog if a fragment manager still holds it.
 */
package app.campaign;

public final class SuccessDismissTask implements Runnable {
    public final FingerprintAuthHandler handler;

    public SuccessDismissTask(FingerprintAuthHandler handler) { this.handler = handler; }

    @Override
    public final void run() {
        FingerprintDialogFragment dialog = handler.dialog;

        if (dialog.getTargetFragment() instanceof FingerprintCallback) {
            ((FingerprintCallback) dialog.getTargetFragment()).onAuthSucceeded();
        }
        if (dialog.getFragmentManager() != null) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
