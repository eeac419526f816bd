/*
 * Routes a network result with an LPResponseStatus body to any StatusListener. The body is cast
 * and passed to onSuccess. Failures become onError, with code 0 for a thrown Throwable and the
 * first API error's sub_code otherwise. Token expiry goes to sign-in through the ContextProvider's
 * context and does not notify the listener.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseStatus;

public final class CancelStatusCallback extends ResponseCallback {
    public final StatusListener listener;

    public final ContextProvider contextHolder;

    public CancelStatusCallback(ContextProvider contextProvider, StatusListener statusListener) {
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
        // This needs a non-empty error list; a sub_code of "15" is delivered as 15L.
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
