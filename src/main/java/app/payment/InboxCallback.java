/*
 * Returns an inbox result to the InboxLoader that issued it, and that loader hides progress and
 * notifies its screen. On success the LPResponseInbox body is passed on. Both failure hooks send
 * the fixed code 40400000, so a thrown failure and an API error differ only in their message.
 * Token expiry opens sign-in with the ContextProvider's context.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseInbox;

public final class InboxCallback extends ResponseCallback {
    public final InboxLoader listener;

    public final ContextProvider contextHolder;

    public InboxCallback(ContextProvider contextProvider, InboxLoader inboxLoader) {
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
        LPResponseInbox res = (LPResponseInbox) response;
        res.toString();
        listener.onSuccess(res);
    }

    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        listener.onError(throwable.getMessage(), 40400000);
    }

    @Override
    public final void onApiError(LPResponseError err) {
        LPError error = ErrorHelper.getErrorItem(err.getErrors().get(0), err, 0);
        // The first error entry is still fetched, so an empty list throws here; its sub_code is
        // not used.
        listener.onError(error.message, 40400000);
    }
}
