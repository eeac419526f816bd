/*
 * Forwards a result with an LPResponseOTP body to an InboxLoader, held as a StatusListener, so the
 * outcome reaches the loader's screen with progress hidden. A thrown failure reports code 0, and
 * an API error reports the first error's parsed sub_code. Token expiry shows sign-in using the
 * ContextProvider's context.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseOTP;

public final class OtpCallback extends ResponseCallback
{
    public final StatusListener listener;

    public final ContextProvider contextHolder;


    /**
     * Only an InboxLoader is accepted, even though the field can hold any StatusListener.
     */
    public OtpCallback(ContextProvider contextProvider, InboxLoader inboxLoader) {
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
        // This requires a non-empty error list and a sub_code that parses as a long.
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
