/*
 * Delivers a result with an LPResponseDiscountSource body to a PaymentCallback. onResponse casts
 * the body before calling onSuccess. onError sends code 0, and onApiError sends the first error's
 * message and sub_code. onAccessTokenExpired assigns the PaymentContext's context to LoginManager
 * and shows sign-in, without calling the listener.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseDiscountSource;
import widget.midalix.com.widget.model.LPResponseError;

public final class DiscountSourceCallback extends ResponseCallback {
    public final PaymentContext holder;
    public final PaymentCallback listener;

    public DiscountSourceCallback(PaymentContext paymentContext, PaymentCallback paymentCallback) {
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
        // A body of any other type throws ClassCastException here.
        LPResponseDiscountSource res = (LPResponseDiscountSource) response;
        res.toString();
        listener.onSuccess(res);
    }

    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        listener.onError(throwable.getMessage(), 0);
    }

    @Override
    public final void onApiError(LPResponseError err) {
        LPError error = ErrorHelper.getErrorItem(err.getErrors().get(0), err, 0);
        // This throws instead of reporting if the error list is empty or sub_code is not a long.
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
