/*
 * Maps a network result onto PaymentPresenter2. The body is cast to LPBill for onSuccess, and both
 * failure hooks call onError with a message and a code. Token expiry copies the PaymentContext's
 * context onto the LoginManager singleton and opens sign-in without calling the presenter.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPBill;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;

/**
 * Bill lookups report to PaymentPresenter2. Failures without a usable code fall back to
 * 40500001.
 */
public final class BillCallback extends ResponseCallback {
    public final PaymentPresenter2 listener;
    public final PaymentContext holder;

    public BillCallback(PaymentContext paymentContext, PaymentPresenter2 billPaymentPresenter) {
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
        LPBill res = (LPBill) response;
        res.toString();
        listener.onSuccess(res);
    }

    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        // A thrown failure always reports 40500001.
        listener.onError(throwable.getMessage(), 40500001);
    }

    @Override
    public final void onApiError(LPResponseError err) {
        LPError error = ErrorHelper.getErrorItem(err.getErrors().get(0), err, 0);
        // A positive sub_code is kept, and any other value takes the fallback: "12" gives 12,
        // while "0" or "-3" gives 40500001. A non-numeric sub_code throws before the comparison.
        long sub_code = Long.parseLong(error.sub_code) > 0 ? Long.parseLong(error.sub_code) : 40500001;
        listener.onError(error.message, sub_code);
    }
}
