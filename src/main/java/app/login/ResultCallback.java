/*
 * Two-outcome callback: the operation either succeeded or was cancelled.
 */
package app.login;

public interface ResultCallback {
    void onSuccess();

    void onCancel();
}
