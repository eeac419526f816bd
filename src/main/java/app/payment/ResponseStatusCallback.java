/*
 * Sends a result with an LPResponseStatus body to an InboxLoader, whose handlers hide progress
 * before notifying its screen. A thrown failure carries code 0, and an API error carries the first
 * error's sub_code parsed as a long. Token expiry opens sign-in with the ContextProvider's context
 * and does not call the loader.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseStatus;

public final class ResponseStatusCallback extends ResponseCallback {
    public final InboxLoader listener;

    public final ContextProvider contextHolder;


    public ResponseStatusCallback(ContextProvider contextProvider, InboxLoader inboxLoader) {
        this.contextHolder = contextProvider;
        this.listener = inboxLoader;
    }

    @Override
    public final void onAccessTokenExpired() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.context = contextHolder.context;
        loginManager.showSignInDialog();

    }

    @Override
    public final void onResponse(Object response) {
        // Any other body type throws ClassCastException.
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
        // An empty error list or a non-numeric sub_code throws here.
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
