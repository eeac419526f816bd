/*
 * Connects a network result to a PaymentCallback. The body is cast to LPPaymentValidateResponse
 * for onSuccess. Token expiry opens sign-in through the PaymentContext's context.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.payvalidate.LPPaymentValidateResponse;

public final class PaymentValidateCallback extends ResponseCallback {
    public final PaymentContext holder;
    public final PaymentCallback listener;

    public PaymentValidateCallback(PaymentContext paymentContext, PaymentCallback paymentCallback) {
        holder = paymentContext;
        listener = paymentCallback;
    }

    @Override
    public final void onAccessTokenExpired() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.context = holder.context;
        loginManager.showSignInDialog();

    }

    @Override
    public final void onResponse(Object response) {
        LPPaymentValidateResponse res = (LPPaymentValidateResponse) response;
        res.toString();
        listener.onSuccess(res);
    }

    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        // A thrown failure is reported with code 0.
        listener.onError(throwable.getMessage(), 0);
    }

    @Override
    public final void onApiError(LPResponseError err) {
        LPError error = ErrorHelper.getErrorItem(err.getErrors().get(0), err, 0);
        // API errors always report 40010021; the server's sub_code is not passed on, only the
        // first error's message. An empty error list still throws at get(0).
        listener.onError(error.message, 40010021);
    }
}
