/*
 * Hands marketplace results to VoucherPresenter. A success is cast to LPResponseMarketPlace, a
 * transport failure reports code 0, an API error reports the first error's message and parsed
 * sub_code, and token expiry is dropped.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPResponseMarketPlace;

/** Hands the deals tab's merchant page (LPResponseMarketPlace) or its error to the voucher presenter. */
public final class MerchantListCallback extends ResponseCallback {
    public final VoucherPresenter listener;

    public MerchantListCallback(VoucherPresenter listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object o) {
        listener.onSuccess((LPResponseMarketPlace) o);
    }

    /**
     * Token expiry is ignored: no sign-in dialog, and the presenter gets no call.
     */
    @Override
    public final void onAccessTokenExpired() {
    }

    @Override
    public final void onError(Throwable throwable) {
        listener.onError(throwable.getMessage(), 0L);
    }

    @Override
    public final void onApiError(LPResponseError error) {
        // An empty error list makes get(0) throw, and a null or non-decimal sub_code makes
        // parseLong throw, both before the presenter is told.
        LPError errorItem = ErrorHelper.getErrorItem(error.getErrors().get(0), error, 0);
        listener.onError(errorItem.message, Long.parseLong(errorItem.sub_code));
    }
}
