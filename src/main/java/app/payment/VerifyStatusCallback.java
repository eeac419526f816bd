/*
 * Delivers a network result to a StatusListener. The response is cast to LPResponseStatus for
 * onSuccess. A thrown failure sends its message with code 0, and an API error sends the first
 * listed error's message with its sub_code as a long. On token expiry the ContextProvider's
 * context goes to the LoginManager singleton and the sign-in dialog opens.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseStatus;

public final class VerifyStatusCallback extends ResponseCallback {

    public final StatusListener listener;

    public final ContextProvider contextHolder;

    public VerifyStatusCallback(ContextProvider contextProvider, StatusListener statusListener) {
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
        // For example, a sub_code of "3" arrives as 3L; an empty list or a non-numeric code
        // throws.
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
