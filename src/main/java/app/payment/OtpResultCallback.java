/*
 * Uses the same routing as OtpCallback. LPResponseOTP bodies go to the InboxLoader's onSuccess,
 * and failures go to its onError with code 0 or with the first API error's sub_code.
 * onAccessTokenExpired pushes the ContextProvider's context into LoginManager and shows the
 * sign-in dialog.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseOTP;

public final class OtpResultCallback extends ResponseCallback
{
    public final StatusListener listener;

    public final ContextProvider contextHolder;

    /**
     * The parameter type limits callers to an InboxLoader, while the stored type is the wider
     * StatusListener.
     */
    public OtpResultCallback(ContextProvider contextProvider, InboxLoader inboxLoader) {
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
        LPResponseOTP res = (LPResponseOTP) response;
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
        // This requires a non-empty error list and a numeric sub_code.
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
