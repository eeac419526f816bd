/*
 * Reports the end of a payment cancel request to a PaymentPresenter2, and every outcome, success
 * included, reaches the listener as onError("DEFAULT_PAYMENT_CANCEL", 0L); only token expiry
 * differs, opening the sign-in dialog with the owner's context.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPPaymentRequest;
import widget.midalix.com.widget.model.LPResponseError;

public final class PaymentCancelCallback extends ResponseCallback {
    public final PaymentContext owner;
    public final PaymentPresenter2 listener;

    public PaymentCancelCallback(PaymentContext owner, PaymentPresenter2 listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object o) {
        ((LPPaymentRequest) o).toString();
        listener.onError("DEFAULT_PAYMENT_CANCEL", 0L);
    }

    @Override
    public final void onAccessTokenExpired() {
        LoginManager manager = LoginManager.getInstance();
        manager.context = owner.context;
        manager.showSignInDialog();
    }

    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        listener.onError("DEFAULT_PAYMENT_CANCEL", 0L);
    }

    @Override
    public final void onApiError(LPResponseError error) {
        // The first error is read directly without ErrorHelper, and neither its message nor its
        // sub code is passed on.
        LPError lpError = error.getErrors().get(0);
        lpError.getMessage();
        listener.onError("DEFAULT_PAYMENT_CANCEL", 0L);
    }
}
