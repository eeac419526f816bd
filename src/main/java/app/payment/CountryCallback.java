/*
 * Handles a country list response for an OtpPresenter: success is cast to LPResponseCountry and
 * forwarded, an ETag sent with the response is stored in preferences using the owner's context,
 * and errors become onError calls; token expiry is ignored.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseCountry;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.utility.PrefsHelper;

public final class CountryCallback extends ResponseCallback {
    public final OptionalContext owner;
    public final OtpPresenter listener;

    public CountryCallback(OptionalContext owner, OtpPresenter listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object o) {
        LPResponseCountry response = (LPResponseCountry) o;
        response.toString();
        listener.onSuccess(response);
    }

    @Override
    public final void onEtagReceived(String etag) {
        // PrefsHelper receives the owner's context, so owner must still hold a context when the
        // ETag arrives.
        PrefsHelper.saveEtag(owner.context, etag);
    }

    @Override
    public final void onAccessTokenExpired() {
    }

    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        listener.onError(throwable.getMessage(), 0L);
    }

    @Override
    public final void onApiError(LPResponseError error) {
        LPError errorItem = ErrorHelper.getErrorItem(error.getErrors().get(0), error, 0);
        listener.onError(errorItem.message, Long.parseLong(errorItem.sub_code));
    }
}
