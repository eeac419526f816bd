/*
 * Passes a result with an LPResponseStatus body to a StatusListener. The body goes to onSuccess. A
 * Throwable becomes onError with code 0, and an API error becomes onError with the first error's
 * message and numeric sub_code. onAccessTokenExpired writes the ContextProvider's context to the
 * LoginManager singleton and then shows the sign-in dialog; the listener is not called.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseStatus;

public final class StatusCallback extends ResponseCallback {
    public final StatusListener listener;

    public final ContextProvider contextHolder;

    public StatusCallback(ContextProvider contextProvider, StatusListener statusListener) {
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
        // A body of another type throws ClassCastException.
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
        // An empty error list throws at get(0).
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
