/*
 * Handles the network result of the QR amount check. A body cast to LPRoamQrAmountValidateResponse
 * goes to RoamQrAmountCallback.onSuccess, which carries on into payment creation. Failures skip
 * that object's onError and report directly to its stored PaymentCallback, with code 0 for a
 * thrown failure and the parsed sub_code for an API error. Token expiry shows sign-in through the
 * PaymentContext's context.
 */
package app.payment;

import app.midalix.network.ResponseCallback;
import app.login.LoginManager;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.payvalidate.LPRoamQrAmountValidateResponse;

public final class RoamQrCallback extends ResponseCallback {
    public final PaymentContext holder;
    public final RoamQrAmountCallback listener;

    public RoamQrCallback(PaymentContext paymentContext, RoamQrAmountCallback roamQrAmountCallback) {
        holder = paymentContext;
        listener = roamQrAmountCallback;
    }

    @Override
    public final void onAccessTokenExpired() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.context = holder.context;
        loginManager.showSignInDialog();

    }

    @Override
    public final void onResponse(Object response) {
        LPRoamQrAmountValidateResponse res = (LPRoamQrAmountValidateResponse) response;
        res.toString();
        listener.onSuccess(res);
    }

    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        // Calling listener.callback directly has the same effect as listener.onError, which only
        // forwards.
        listener.callback.onError(throwable.getMessage(), 0);
    }

    @Override
    public final void onApiError(LPResponseError err) {
        LPError error = ErrorHelper.getErrorItem(err.getErrors().get(0), err, 0);
        // This needs a non-empty error list and a sub_code that parses as a long.
        listener.callback.onError(error.message, Long.parseLong(error.sub_code));
    }
}
