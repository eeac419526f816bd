/*
 * Runs after a delay once an authentication error has been shown. It calls onAuthError on the
 * dialog's target fragment when that fragment implements FingerprintCallback, then dismisses the
 * dialog if a fragment manager still holds it.
 */
package app.campaign;

public final class ErrorDismissTask implements Runnable {
    public final FingerprintAuthHandler handler;

    public ErrorDismissTask(FingerprintAuthHandler handler) { this.handler = handler; }

    @Override
    public final void run() {
        FingerprintDialogFragment dialog = handler.dialog;

        if (dialog.getTargetFragment() instanceof FingerprintCallback) {
            ((FingerprintCallback) dialog.getTargetFragment()).onAuthError();
        }
        if (dialog.getFragmentManager() != null) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
