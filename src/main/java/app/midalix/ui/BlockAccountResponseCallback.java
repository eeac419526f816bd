/*
 * Routes each outcome of the block-account request to a StatusListener. A reply goes to onSuccess
 * and failures go to onError with a code. An expired token opens the sign-in dialog instead of
 * notifying the listener.
 */
package app.midalix.ui;

import app.login.LoginManager;
import app.midalix.network.ResponseCallback;
import app.payment.ContextProvider;
import app.payment.ErrorHelper;
import app.payment.StatusListener;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;

/** Hands the block-account reply (LPResponseBlockAccount) or its error to a StatusListener. */
public final class BlockAccountResponseCallback extends ResponseCallback {
    public final ContextProvider contextHolder;
    public final StatusListener listener;

    public BlockAccountResponseCallback(ContextProvider contextProvider, StatusListener statusListener) {
        this.contextHolder = contextProvider;
        this.listener = statusListener;
    }

    @Override
    public void onResponse(Object response) {
        listener.onSuccess(response);
    }

    @Override
    public void onAccessTokenExpired() {
        LoginManager loginManager = LoginManager.getInstance();
        // The shared LoginManager is given the provider's context before the dialog is requested,
        // so the dialog opens from that context.
        loginManager.context = contextHolder.context;
        loginManager.showSignInDialog();
    }

    @Override
    public void onError(Throwable throwable) {
        // Transport failures always report code 0.
        listener.onError(throwable.getMessage(), 0);
    }

    @Override
    public void onApiError(LPResponseError err) {
        // Only the first listed error is reported. Its sub_code is parsed as a long, so "1204"
        // reaches the listener as 1204.
        LPError error = ErrorHelper.getErrorItem(err.getErrors().get(0), err, 0);
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
