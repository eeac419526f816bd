/*
 * Forwards a network result to a PaymentPresenter2. A success body is cast to
 * LPPickupOrderResponse. Transport failures pass their message with sub code 0, and API errors
 * pass the first error's message and parsed sub code. An expired token returns without any action.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPPickupOrderResponse;
import widget.midalix.com.widget.model.LPResponseError;

public final class ExpireTransactionCallback extends ResponseCallback {

    public final PaymentPresenter2 listener;

    public ExpireTransactionCallback(PaymentPresenter2 listener) {
        this.listener = listener;
    }

    @Override public void onSuccess(Object response) {
        final LPPickupOrderResponse pickupOrderResponse = (LPPickupOrderResponse) response;
        pickupOrderResponse.toString();
        listener.onSuccess(pickupOrderResponse);
    }

    @Override public void onAccessTokenExpired() {
        return;
    }

    @Override public void onError(Throwable t) {
        t.getMessage();
        listener.onError(t.getMessage(), 0L);
    }

    @Override public void onApiError(LPResponseError error) {
        final LPError item = ErrorHelper.getErrorItem(error.getErrors().get(0), error, 0);
        final String message = item.message;
        // A null or non-numeric sub_code makes this throw NumberFormatException before onError
        // runs; "9" becomes 9L.
        final long subCode = Long.parseLong(item.sub_code);
        listener.onError(message, subCode);
    }
}
