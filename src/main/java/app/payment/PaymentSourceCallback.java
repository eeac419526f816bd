/*
 * Forwards a network result to a PaymentPresenter2. Success bodies are cast to
 * LPResponsePaymentSource. Transport failures pass their message with sub code 0. API errors pass
 * the first error's message and a parsed sub code that is never below 1. Token expiry shows
 * LoginManager's sign-in dialog with the PaymentContext's context.
 */
package app.payment;

import app.login.LoginManager;
import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponsePaymentSource;

public final class PaymentSourceCallback extends ResponseCallback {

    public final PaymentContext outerCallback;
    public final PaymentPresenter2 listener;

    public PaymentSourceCallback(PaymentContext outerCallback, PaymentPresenter2 listener) {
        this.outerCallback = outerCallback;
        this.listener = listener;
    }

    @Override public void onSuccess(Object response) {
        final LPResponsePaymentSource paymentSourceResponse = (LPResponsePaymentSource) response;
        paymentSourceResponse.toString();
        listener.onSuccess(paymentSourceResponse);
    }

    @Override public void onAccessTokenExpired() {
        LoginManager instance = LoginManager.getInstance();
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
        // Parsing happens before the fallback check, so a null or non-numeric sub_code throws here
        // and is never replaced.
        long subCode = Long.parseLong(item.sub_code);
        // Non-positive sub codes fall back to a fixed error code
        if (subCode <= 0) {
            subCode = 40500003L;
        }
        // For example, sub_code "0" or "-7" arrives as 40500003L, while "15" arrives unchanged as
        // 15L.
        listener.onError(message, subCode);
    }
}
