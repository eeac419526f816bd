/*
 * Relays unlink results to a CardPresenter. A success body is cast to LPResponseUnlink. API errors
 * become the first error's message and parsed sub code. A transport failure is replaced by a
 * localized string with the fixed code 40000000L. An expired token opens LoginManager's sign-in
 * dialog with the holder's Context.
 */
package app.payment;

import app.login.LoginManager;
import app.midalix.network.ResponseCallback;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseUnlink;

public final class UnlinkCallback extends ResponseCallback {

    public final ContextHolder2 context;
    public final CardPresenter listener;

    public UnlinkCallback(ContextHolder2 context, CardPresenter listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override public void onSuccess(Object response) {
        LPResponseUnlink paymentRequestResponse = (LPResponseUnlink) response;
        paymentRequestResponse.toString();
        listener.onSuccess(paymentRequestResponse);
    }

    @Override public void onAccessTokenExpired() {
        LoginManager instance = LoginManager.getInstance();
        instance.context = context.context;
        instance.showSignInDialog();
    }

    @Override public void onError(Throwable t) {
        t.getMessage();
        // The throwable's message is dropped; text comes from string resources on context.context,
        // which must be non-null.
        listener.onError(context.context.getString(StringResourceIds.lp_specification_msg_035), 40000000L);
    }

    @Override public void onApiError(LPResponseError error) {
        final LPError item = ErrorHelper.getErrorItem(error.getErrors().get(0), error, 0);
        final String message = item.message;
        final long subCode = Long.parseLong(item.sub_code);
        listener.onError(message, subCode);
    }
}
