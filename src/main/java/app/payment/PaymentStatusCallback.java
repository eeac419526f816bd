/*
 * Handles a network result with an LPResponseStatus body for a StatusListener. The response is
 * cast and passed on. A thrown failure is reported with code 0, and an API error with the first
 * error's message and parsed sub_code. On token expiry the ContextProvider's context is set on the
 * LoginManager singleton and sign-in is shown, with no listener call.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseStatus;

public final class PaymentStatusCallback extends ResponseCallback {
    public final StatusListener listener;

    public final ContextProvider contextHolder;

    public PaymentStatusCallback(ContextProvider contextProvider, StatusListener statusListener) {
        this.contextHolder = contextProvider;
        this.listener = statusListener;
    }

    @Override
    public final void onAccessTokenExpired() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.context = contextHolder.context;
        loginManager.showSignInDialog();

    }

    @Override
    public final void onResponse(Object response) {
        LPResponseStatus res = (LPResponseStatus) response;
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
        // For example, a sub_code of "40" arrives as 40L; an empty list or a non-numeric value
        // throws.
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
