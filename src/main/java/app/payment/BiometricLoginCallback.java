/*
 * Relays an account response from a biometric login to an OtpPresenter: success is cast to
 * LPResponseAccount and forwarded, and errors become onError calls with a message and code.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.model.LPResponseError;

public final class BiometricLoginCallback extends ResponseCallback {
    public final OtpPresenter listener;

    public BiometricLoginCallback(OtpPresenter listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object o) {
        LPResponseAccount response = (LPResponseAccount) o;
        response.toString();
        listener.onSuccess(response);
    }

    /**
     * Token expiry is dropped here, so the presenter gets no callback at all for such a request.
     */
    @Override
    public final void onAccessTokenExpired() {
    }

    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        listener.onError(throwable.getMessage(), 0L);
    }

    @Override
    public final void onApiError(LPResponseError error) {
        // Only the first API error is reported; any later entries in the list are not passed on.
        LPError errorItem = ErrorHelper.getErrorItem(error.getErrors().get(0), error, 0);
        listener.onError(errorItem.message, Long.parseLong(errorItem.sub_code));
    }
}
