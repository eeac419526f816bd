/*
 * Forwards a network result to an OtpPresenter. A success body is cast to LPResponseAccount and
 * passed on. Transport failures and API errors are both reduced to a message plus a numeric sub
 * code. An expired access token is ignored.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.model.LPResponseError;

public final class AccountResponseAltCallback extends ResponseCallback {
    public final OtpPresenter listener;

    public AccountResponseAltCallback(OtpPresenter listener) {
        this.listener = listener;
    }

    @Override public void onSuccess(Object response) {
        LPResponseAccount mobileResponse = (LPResponseAccount) response;
        mobileResponse.toString();
        listener.onSuccess(mobileResponse);
    }

    @Override public void onAccessTokenExpired() {
    }

    @Override public void onError(Throwable t) {
        t.getMessage();
        listener.onError(t.getMessage(), 0L);
    }

    @Override public void onApiError(LPResponseError error) {
        final LPError item = ErrorHelper.getErrorItem(error.getErrors().get(0), error, 0);
        final String message = item.message;
        // If sub_code is null or not a decimal long, Long.parseLong throws NumberFormatException
        // and the listener is never called; "1002" becomes 1002L.
        final long subCode = Long.parseLong(item.sub_code);
        listener.onError(message, subCode);
    }
}
