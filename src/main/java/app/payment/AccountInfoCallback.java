package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.model.LPResponseError;

/**
 * Hands an account response to the VoucherPresenter; the sign-in context comes from the
 * CampaignContext.
 */
public final class AccountInfoCallback extends ResponseCallback {
    public final VoucherPresenter listener;
    public final ContextHolder3 holder;

    public AccountInfoCallback(ContextHolder3 campaignContext, VoucherPresenter voucherPresenter) {
        holder = campaignContext;
        this.listener = voucherPresenter;
    }

    @Override
    public final void onAccessTokenExpired() {
        LoginManager loginManager = LoginManager.getInstance();
        // The CampaignContext's context is pushed into the shared LoginManager before the dialog
        // is shown.
        loginManager.context = holder.context;
        loginManager.showSignInDialog();

    }

    @Override
    public final void onResponse(Object response) {
        LPResponseAccount res = (LPResponseAccount) response;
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
        // Sends the first error's message and sub_code; a non-numeric sub_code throws
        // NumberFormatException.
        listener.onError(error.message, Long.parseLong(error.sub_code));
    }
}
