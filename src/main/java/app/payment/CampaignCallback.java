/*
 * Delivers the result of a campaign participation request to a CampaignListener, casting success
 * to LPCampaignParticipateResponse, turning thrown and API errors into onError(message, code), and
 * opening the sign-in dialog through LoginManager when the access token has expired.
 */
package app.payment;

import app.campaign.CampaignListener;
import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.campaign.LPCampaignParticipateResponse;

public final class CampaignCallback extends ResponseCallback {
    /**
     * Only its context is read, and only on token expiry.
     */
    public final ContextHolder3 owner;
    public final CampaignListener callback;

    public CampaignCallback(ContextHolder3 owner, CampaignListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object o) {
        LPCampaignParticipateResponse response = (LPCampaignParticipateResponse) o;
        response.toString();
        callback.onSuccess(response);
    }

    @Override
    public final void onAccessTokenExpired() {
        LoginManager manager = LoginManager.getInstance();
        manager.context = owner.context;
        manager.showSignInDialog();
    }

    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        callback.onError(throwable.getMessage(), 0L);
    }

    @Override
    public final void onApiError(LPResponseError error) {
        LPError errorItem = ErrorHelper.getErrorItem(error.getErrors().get(0), error, 0);
        // sub_code must parse as a long, for example "1042" becomes 1042L; a null or non-numeric
        // value makes Long.parseLong throw NumberFormatException.
        callback.onError(errorItem.message, Long.parseLong(errorItem.sub_code));
    }
}
