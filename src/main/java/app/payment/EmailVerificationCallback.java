/*
 * Relays a network result to an OtpPresenter. A success body is cast to LPResponseEmail and handed
 * on. Failures reach the presenter as a message and long sub code: 0 for transport errors, and the
 * first error's parsed code for API errors. Token expiry opens LoginManager's sign-in dialog.
 */
package app.payment;

import app.login.LoginManager;
import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseEmail;
import widget.midalix.com.widget.model.LPResponseError;

public final class EmailVerificationCallback extends ResponseCallback {

    public final OptionalContext outerCallback;
    public final OtpPresenter listener;

    public EmailVerificationCallback(OptionalContext outerCallback, OtpPresenter listener) {
        this.outerCallback = outerCallback;
        this.listener = listener;
    }

    @Override public void onSuccess(Object response) {
        LPResponseEmail mobileResponse = (LPResponseEmail) response;
        mobileResponse.toString();
        listener.onSuccess(mobileResponse);
    }

    @Override public void onAccessTokenExpired() {
        LoginManager instance = LoginManager.getInstance();
        // The holder's context is written onto the LoginManager instance first, before
        // showSignInDialog is called, replacing any earlier context.
        instance.context = outerCallback.context;
        instance.showSignInDialog();
    }

    @Override public void onError(Throwable t) {
        t.getMessage();
        listener.onError(t.getMessage(), 0L);
    }

    @Override public void onApiError(LPResponseError error) {
        final LPError item = ErrorHelper.getErrorItem(error.getErrors().get(0), error, 0);
        final String message = item.message;
        final long subCode = Long.parseLong(item.sub_code);
        listener.onError(message, subCode);
    }
}
