/*
 * Continues a QR payment after the amount check returns. onSuccess derives the final amount and
 * calls PaymentPresenter.createPayment with the values captured at construction, passing the
 * caller's PaymentCallback as the target for the outcome. Errors from the check go straight to
 * that same callback. RoamQrCallback casts the network body and invokes onSuccess here.
 */
package app.payment;

import widget.midalix.com.widget.model.LPPaynowInfo;
import widget.midalix.com.widget.model.LPRoamQrInfoPayload;
import widget.midalix.com.widget.model.payvalidate.LPRoamQrAmountValidateResponse;

public final class RoamQrAmountCallback implements PaymentCallback {
    public final PaymentPresenter service;
    public final String payee;
    public final String serviceType;
    public final LPPaynowInfo paynowInfo;
    public final LPRoamQrInfoPayload payload;
    public final String orderAmount;
    public final PaymentCallback callback;

    public RoamQrAmountCallback(PaymentPresenter paymentPresenter, String payee, String serviceType, LPPaynowInfo paynowInfo, LPRoamQrInfoPayload payload, String orderAmount, PaymentCallback activityCallback) {

        this.service = paymentPresenter;
        this.payee = payee;
        this.serviceType = serviceType;
        this.paynowInfo = paynowInfo;
        this.payload = payload;
        this.orderAmount = orderAmount;
        this.callback = activityCallback;
    }

    @Override
    public final void onSuccess(Object response) {
        // A null response, a response of another type, or a null dst_amount leaves the amount at
        // 0.0. For example, a dst_amount of 12.5 yields "12.5", and a missing one yields "0.0".
        LPRoamQrAmountValidateResponse validateResponse = response instanceof LPRoamQrAmountValidateResponse ? (LPRoamQrAmountValidateResponse) response : null;
        double amountValue = 0.0d;
        if (validateResponse != null) {
            Double dst_amount = validateResponse.getDst_amount();
            if (dst_amount != null) {
                amountValue = dst_amount.doubleValue();
            }
        }
        String finalAmount = String.valueOf(amountValue);
        // The shared payload object is mutated in place, so its order and final amounts are
        // overwritten on every success.
        payload.order_amount = orderAmount;
        payload.final_amount = finalAmount;
        // payee and serviceType fill the first two arguments. finalAmount is passed
        // separately as well as inside the payload.
        service.createPayment(payee, serviceType, finalAmount, paynowInfo, payload, callback);
    }

    @Override
    public final void onError(String message, long errorCode) {
        // Only forwards; nothing is retried or created.
        callback.onError(message, errorCode);
    }
}
