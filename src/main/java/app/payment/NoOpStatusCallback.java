/*
 * Accepts a status response and discards every outcome: success only casts the result to
 * LPResponseStatus, and token expiry, thrown errors and API errors do nothing.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseStatus;

public final class NoOpStatusCallback extends ResponseCallback {
    // No operation

    @Override
    public final void onSuccess(Object o) {
        // No-op
        LPResponseStatus r = (LPResponseStatus) o;
    }

    @Override
    public final void onAccessTokenExpired() {
    }

    @Override
    public final void onError(Throwable t) {
    }

    @Override
    public final void onApiError(LPResponseError e) {
    }
}
