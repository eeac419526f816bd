/*
 * Routes a network result to a BlockAccountCallback. onResponse casts the body to
 * LPResponseBlockAccount and passes it to onSuccess. onError and onApiError both end in the
 * listener's onError(message, code): a thrown failure reports code 0, and an API error reports the
 * first error's sub_code. onAccessTokenExpired calls no listener method; it copies the
 * ContextProvider's context onto the LoginManager singleton, replacing any context left there,
 * then shows the sign-in dialog.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.midalix.ui.BlockAccountCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseBlockAccount;
import widget.midalix.com.widget.model.LPResponseError;

public final class AccountCallback extends ResponseCallback {
    public final BlockAccountCallback listener;
    public final ContextProvider contextHolder;

    public AccountCallback(ContextProvider contextHolder, BlockAccountCallback listener) {
        this.contextHolder = contextHolder;
        this.listener = listener;
    }

    @Override
    public final void onAccessTokenExpired() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.context = contextHolder.context;
        loginManager.showSignInDialog();

    }

    @Override
    public final void onResponse(Object response) {
        // Any body type other than LPResponseBlockAccount throws ClassCastException before the
        // listener is reached.
        LPResponseBlockAccount res = (LPResponseBlockAccount) response;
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
        // This needs a non-empty error list and a sub_code that Long.parseLong accepts, e.g. "7"
        // becomes 7L; otherwise it throws and the listener gets nothing.
        LPError error = ErrorHelper.getErrorItem(err.getErrors().get(0), err, 0);
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
