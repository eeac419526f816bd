/*
 * Relays a network result to a VoucherPresenter. A success body is cast to LPResponseMarketPlace
 * and passed on. Transport failures go on with their message and sub code 0. API errors go on with
 * the first error's message and numeric sub code. Token expiry is ignored.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseMarketPlace;

public final class MarketPlaceCallback extends ResponseCallback {

    public final VoucherPresenter listener;

    public MarketPlaceCallback(VoucherPresenter listener) {
        this.listener = listener;
    }

    @Override public void onSuccess(Object response) {
        LPResponseMarketPlace paymentRequestResponse = (LPResponseMarketPlace) response;
        paymentRequestResponse.toString();
        listener.onSuccess(paymentRequestResponse);
    }

    @Override public void onAccessTokenExpired() {
    }

    @Override public void onError(Throwable t) {
        t.getMessage();
        listener.onError(t.getMessage(), 0L);
    }

    @Override public void onApiError(LPResponseError error) {
        final LPError item = ErrorHelper.getErrorItem(error.getErrors().get(0), error, 0);
        final String message = item.message;
        // A null or non-decimal sub_code throws here and the presenter hears nothing; "55" is
        // reported as 55L.
        final long subCode = Long.parseLong(item.sub_code);
        listener.onError(message, subCode);
    }
}
