/*
 * Forwards a network result to a VoucherCallback. A success body is cast to LPVoucherGroup and
 * handed on. Transport failures keep their message with sub code 0, and API errors give the first
 * error's message and numeric sub code. Token expiry returns without doing anything.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPVoucherGroup;

public final class VoucherDetailsCallback extends ResponseCallback {

    public final VoucherCallback listener;

    public VoucherDetailsCallback(VoucherCallback listener) {
        this.listener = listener;
    }

    @Override public void onSuccess(Object response) {
        LPVoucherGroup paymentVoucherGroupResponse = (LPVoucherGroup) response;
        paymentVoucherGroupResponse.toString();
        listener.onSuccess(paymentVoucherGroupResponse);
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
        // A null or non-decimal sub_code makes parseLong throw, so the listener is not told; "6"
        // becomes 6L.
        final long subCode = Long.parseLong(item.sub_code);
        listener.onError(message, subCode);
    }
}
