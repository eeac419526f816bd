/*
 * Reports the fingerprint dialog's outcome to its target fragment: success, error, or cancel.
 */
package app.campaign;

public interface FingerprintCallback
{
    void onAuthSucceeded();
    void onAuthError();
    void onCancelClicked();
}
