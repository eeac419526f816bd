/*
 * Forwards a network result to a VoucherCallback. A success body is cast to LPResponseStatus.
 * Transport failures pass their message with sub code 0, and API errors pass the first error's
 * message and parsed sub code. Token expiry opens the sign-in dialog.
 */
package app.payment;

import app.login.LoginManager;
import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseStatus;

public final class SaveVoucherCallback extends ResponseCallback {

    public final ContextHolder3 outerCallback;
    /**
     * The constructor accepts a VoucherPresenter, but it is stored and used only through this
     * VoucherCallback type.
     */
    public final VoucherCallback listener;

    public SaveVoucherCallback(ContextHolder3 outerCallback, VoucherPresenter listener) {
        this.outerCallback = outerCallback;
        this.listener = listener;
    }

    @Override public void onSuccess(Object response) {
        LPResponseStatus statusResponse = (LPResponseStatus) response;
        statusResponse.toString();
        listener.onSuccess(statusResponse);
    }

    @Override public void onAccessTokenExpired() {
        LoginManager instance = LoginManager.getInstance();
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
        // Throws for a null or non-numeric sub_code, before the listener is called.
        final long subCode = Long.parseLong(item.sub_code);
        listener.onError(message, subCode);
    }
}
