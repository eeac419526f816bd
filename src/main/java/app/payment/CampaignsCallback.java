/*
 * Carries a result with an LPCampaignsResponse body to a CampaignsResponseCallback. On success the
 * body is cast and passed to onSuccess. A thrown failure is reported with code 0, and an API error
 * with the parsed sub_code of the first listed error.
 */
package app.payment;

import app.callbacks.CampaignsResponseCallback;
import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.campaign.LPCampaignsResponse;

/**
 * Delivers the campaign list to a CampaignsResponseCallback, using the ContextHolder3 for
 * sign-in.
 */
public final class CampaignsCallback extends ResponseCallback {
    public final CampaignsResponseCallback listener;
    public final ContextHolder3 holder;

    public CampaignsCallback(ContextHolder3 campaignContext, CampaignsResponseCallback campaignsResponseCallback) {
        holder = campaignContext;
        this.listener = campaignsResponseCallback;
    }

    @Override
    public final void onAccessTokenExpired() {
        LoginManager loginManager = LoginManager.getInstance();
        // This overwrites the singleton's context with the ContextHolder3's context before the
        // dialog opens; no listener method is called on this path.
        loginManager.context = holder.context;
        loginManager.showSignInDialog();

    }

    @Override
    public final void onResponse(Object response) {
        LPCampaignsResponse res = (LPCampaignsResponse) response;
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
        // An empty error list, or a sub_code that is not valid long syntax, throws here instead of
        // reaching the listener.
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
