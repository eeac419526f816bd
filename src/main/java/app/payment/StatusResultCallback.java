/*
 * Relays a result to a StatusListener. The body is cast to LPResponseStatus and passed to
 * onSuccess. Failures reach onError with code 0 for a thrown error, or with the first API error's
 * parsed sub_code. onAccessTokenExpired replaces the shared LoginManager's context with the
 * ContextProvider's and shows sign-in.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseStatus;

public final class StatusResultCallback extends ResponseCallback
{
    public final StatusListener listener;

    public final ContextProvider contextHolder;


    public StatusResultCallback(ContextProvider contextProvider, StatusListener statusListener) {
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
        // This throws rather than reporting when the error list is empty or sub_code is not a
        // valid long, e.g. "abc".
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
