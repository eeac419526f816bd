/*
 * Relays a network result to a VoucherPresenter. A success body is cast to
 * LPResponseVoucherHistory. Transport failures carry their message and sub code 0. API errors
 * carry the first error's message and parsed sub code. When the access token has expired,
 * LoginManager's sign-in dialog is shown using the ContextHolder3's context, and the presenter is
 * not called.
 */
package app.payment;

import app.login.LoginManager;
import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseVoucherHistory;

public final class VoucherHistoryCallback extends ResponseCallback {

    public final ContextHolder3 outerCallback;
    public final VoucherPresenter listener;

    public VoucherHistoryCallback(ContextHolder3 outerCallback, VoucherPresenter listener) {
        this.outerCallback = outerCallback;
        this.listener = listener;
    }

    @Override public void onSuccess(Object response) {
        LPResponseVoucherHistory paymentRequestResponse = (LPResponseVoucherHistory) response;
        paymentRequestResponse.toString();
        listener.onSuccess(paymentRequestResponse);
    }

    @Override public void onAccessTokenExpired() {
        LoginManager instance = LoginManager.getInstance();
        // The context is set on the LoginManager instance before showSignInDialog, overwriting any
        // earlier context.
        instance.context = outerCallback.context;
        instance.showSignInDialog();
    }

    @Override public void onError(Throwable t) {
        t.getMessage();
        listener.onError(t.getMessage(), 0L);
    }

    @Override public void onApiError(LPResponseError error) {
        final LPError item = ErrorHelper.getErrorItem(error.getErrors().get(0), error, 0);
        final String message = item.message;
        // A null or non-numeric sub_code throws NumberFormatException here, so onError is never
        // reached; "77" gives 77L.
        final long subCode = Long.parseLong(item.sub_code);
        listener.onError(message, subCode);
    }
}
