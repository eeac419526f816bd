/*
 * Turns a payment-request API response into PaymentCallback calls: success casts the body to
 * LPPaymentRequest, transport and API errors become a message plus a numeric code, and an expired
 * token opens the sign-in dialog with the held context.
 */
package app.payment;

import app.login.LoginManager;
import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPPaymentRequest;
import widget.midalix.com.widget.model.LPResponseError;

public final class MakePaymentCallback extends ResponseCallback
{
    public final PaymentContext context;
    public final PaymentCallback listener;

    public MakePaymentCallback(PaymentContext paymentContext, PaymentCallback paymentCallback)
    {
        context = paymentContext;
        listener = paymentCallback;
    }

    @Override
    public final void onAccessTokenExpired()
    {
        // The shared LoginManager is given this callback's context before the dialog is shown.
        LoginManager loginmanager = LoginManager.getInstance();
        loginmanager.context = context.context;
        loginmanager.showSignInDialog();
    }

    @Override
    public final void onSuccess(Object obj)
    {
        // A body that is not an LPPaymentRequest raises ClassCastException here.
        LPPaymentRequest request = (LPPaymentRequest)obj;
        request.toString();
        listener.onSuccess(request);
    }

    @Override
    public final void onError(Throwable throwable)
    {
        throwable.getMessage();
        // Transport failures carry no server code, so 0 is passed.
        listener.onError(throwable.getMessage(), 0L);
    }

    @Override
    public final void onApiError(LPResponseError lpresponseerror)
    {
        // Only the first error is used, and ErrorHelper may swap in another item. sub_code must be
        // numeric text, e.g. "4001" gives 4001L, or parseLong throws.
        LPError lperror = lpresponseerror.getErrors().get(0);
        lperror = ErrorHelper.getErrorItem(lperror, lpresponseerror, 0);
        listener.onError(lperror.message, Long.parseLong(lperror.sub_code));
    }
}
