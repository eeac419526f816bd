/*
 * Reports a network result to a PaymentCallback. A body cast to LPPickupOrderResponse goes to
 * onSuccess. A thrown failure sends 40500002, and an API error sends the first error's sub_code
 * when it is positive, or 40500002 otherwise. Token expiry sets the PaymentContext's context on
 * LoginManager and shows sign-in.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPPickupOrderResponse;
import widget.midalix.com.widget.model.LPResponseError;

/**
 * Takes a PaymentPresenter2 but stores it as a PaymentCallback, so that presenter must
 * implement it.
 */
public final class PickupOrderCallback extends ResponseCallback {
    public final PaymentCallback listener;
    public final PaymentContext holder;

    public PickupOrderCallback(PaymentContext paymentContext, PaymentPresenter2 billPaymentPresenter) {
        holder = paymentContext;
        listener = billPaymentPresenter;
    }

    @Override
    public final void onAccessTokenExpired() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.context = holder.context;
        loginManager.showSignInDialog();

    }

    @Override
    public final void onResponse(Object response) {
        LPPickupOrderResponse res = (LPPickupOrderResponse) response;
        res.toString();
        listener.onSuccess(res);
    }

    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        // A thrown failure always reports 40500002.
        listener.onError(throwable.getMessage(), 40500002);
    }

    @Override
    public final void onApiError(LPResponseError err) {
        LPError error = ErrorHelper.getErrorItem(err.getErrors().get(0), err, 0);
        // For example, "9" gives 9, while "0" or "-1" gives 40500002; a non-numeric sub_code
        // throws NumberFormatException before the comparison.
        long sub_code = Long.parseLong(error.sub_code) > 0 ? Long.parseLong(error.sub_code) : 40500002;
        listener.onError(error.message, sub_code);

    }
}
