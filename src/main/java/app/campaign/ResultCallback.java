/*
 * Callback for an asynchronous request, with success and failure results plus hooks to show and
 * hide progress.
 */
package app.campaign;

public interface ResultCallback
{
    void onSuccess(final Object response);
    void onFailure(final String responseMessage, final long errorCode);
    void showProgress();
    void hideProgress();
}
