/*
 * Relays card-status results to a CardPresenter. A success body is cast to LPCard. API errors pass
 * on their first error's message and parsed sub code. Transport failures become a localized string
 * with fixed code 40000000L. Token expiry hands the holder's Context to LoginManager and opens the
 * sign-in dialog.
 */
package app.payment;

import app.login.LoginManager;
import app.midalix.network.ResponseCallback;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.model.LPCard;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;

public final class CardStatusCallback extends ResponseCallback {

    public final ContextHolder2 context;
    public final CardPresenter listener;

    public CardStatusCallback(ContextHolder2 context, CardPresenter listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override public void onSuccess(Object response) {
        LPCard cardResponse = (LPCard) response;
        cardResponse.toString();
        listener.onSuccess(cardResponse);
    }

    @Override public void onAccessTokenExpired() {
        LoginManager instance = LoginManager.getInstance();
        instance.context = context.context;
        instance.showSignInDialog();
    }

    @Override public void onError(Throwable t) {
        t.getMessage();
        listener.onError(context.context.getString(StringResourceIds.lp_specification_msg_035), 40000000L);
    }

    @Override public void onApiError(LPResponseError error) {
        final LPError item = ErrorHelper.getErrorItem(error.getErrors().get(0), error, 0);
        final String message = item.message;
        // A null or non-numeric sub_code throws NumberFormatException here, so the presenter is
        // not notified; "300" becomes 300L.
        final long subCode = Long.parseLong(item.sub_code);
        listener.onError(message, subCode);
    }
}
