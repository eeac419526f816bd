/*
 * Handles a result whose body is an LPCampaignDetailResponse and forwards it to a
 * CampaignDetailResponseCallback. onResponse casts the body and hands it on. onError reports the
 * throwable's message with code 0, and onApiError reports the first listed error's message with
 * its sub_code as a long. onAccessTokenExpired sets the ContextHolder3's context on the shared
 * LoginManager before opening the sign-in dialog; the listener hears nothing on that path.
 */
package app.payment;

import app.campaign.CampaignDetailResponseCallback;
import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.campaign.LPCampaignDetailResponse;

/**
 * Campaign detail responses go to a CampaignDetailResponseCallback; sign-in uses the
 * ContextHolder3's context.
 */
public final class CampaignDetailCallback extends ResponseCallback {
    public final CampaignDetailResponseCallback listener;
    public final ContextHolder3 holder;

    public CampaignDetailCallback(ContextHolder3 campaignContext, CampaignDetailResponseCallback campaignDetailResponseCallback) {
        holder = campaignContext;
        this.listener = campaignDetailResponseCallback;
    }

    @Override
    public final void onAccessTokenExpired() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.context = holder.context;
        loginManager.showSignInDialog();

    }

    @Override
    public final void onResponse(Object response) {
        // The cast throws ClassCastException for any other body type.
        LPCampaignDetailResponse res = (LPCampaignDetailResponse) response;
        res.toString();
        listener.onSuccess(res);
    }

    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        listener.onError(throwable.getMessage(), 0);
    }

    @Override
    public final void onApiError(LPResponseError err) {
        LPError error = ErrorHelper.getErrorItem(err.getErrors().get(0), err, 0);
        // This requires at least one error entry and a sub_code that parses as a long.
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
