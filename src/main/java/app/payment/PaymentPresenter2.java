/*
 * Runs payment requests: cancel, QR decode, order pickup, payment source, payment code, payment
 * status and expiry. Each method enqueues a callback that holds this presenter as its
 * PaymentCallback. Results come back through onSuccess and onError, which hide progress and
 * forward to the view. Cancel, pickup and expiry sign their parameters with signRequest first.
 * After detach, results are no longer forwarded and new callbacks receive a null context.
 */
package app.payment;

import app.campaign.ResultCallback;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import app.midalix.network.LPApiClient;
import app.session.SessionStore;
import widget.midalix.com.widget.utility.RequestSigner;

public final class PaymentPresenter2
    implements PaymentCallback
{
    public PaymentPresenter2(ResultCallback resultcallback, PaymentContext paymentContext)
    {
        view = resultcallback;
        context = paymentContext;
    }
    
    /**
     * Signs the current entries with SessionStore.signingKey and a nonce of Unix seconds, then
     * adds both to the same map; if signing throws, the map is returned without them.
     */
    public static TreeMap signRequest(TreeMap treemap) {
        try {
            String access_nonce = String.valueOf(System.currentTimeMillis() / 1000L);
            String signature = RequestSigner.signRequest(treemap, access_nonce, SessionStore.signingKey);
            treemap.put("nonce", access_nonce);
            treemap.put("sign", signature);
            return treemap;
        }
        catch(UnsupportedEncodingException | NoSuchAlgorithmException eMsg){
            eMsg.printStackTrace();
        }
        return treemap;
    }

    @Override
    public final void onSuccess(Object obj)
    {
        if(view != null)
        {
            view.hideProgress();
            view.onSuccess(obj);
        }
    }

    @Override
    public final void onError(String message, long code)
    {
        if(view != null)
        {
            view.hideProgress();
            if(message == null)
                message = "";
            view.onFailure(message, code);
        }
    }

    /**
     * Progress is hidden before the view is dropped, since later results can no longer reach the
     * view to hide it.
     */
    public final void detach()
    {
        if(view != null)
            view.hideProgress();
        view = null;
        context = null;
    }

    public final void cancelPayment(String paymentId)
    {
        if(view != null)
            view.showProgress();
        TreeMap params = new TreeMap();
        // payment_id is signed in the map and also passed to the call separately.
        params.put("payment_id", paymentId);
        TreeMap signedParams = signRequest(params);
        PaymentCancelCallback callback = new PaymentCancelCallback(context, this);
        LPApiClient client = new LPApiClient(null, 3);
        client.service.cancelPayment(signedParams, paymentId).enqueue(callback);
    }

    public final void decodeQr(String qrData, String custNo)
    {
        if(view != null)
            view.showProgress();
        // QrDataCallback gets no context, unlike the cancel, pickup and source callbacks.
        QrDataCallback callback = new QrDataCallback(this);
        LPApiClient client = new LPApiClient(null, 1);
        client.service.decodeQR(qrData, custNo).enqueue(callback);
    }

    public final void pickupOrder(String orderId)
    {
        if(view != null)
            view.showProgress();
        TreeMap params = new TreeMap();
        params.put("order_id", orderId);
        TreeMap signedParams = signRequest(params);
        PickupOrderCallback callback = new PickupOrderCallback(context, this);
        LPApiClient client = new LPApiClient(null, 3);
        client.service.pickupOrderRequest(signedParams).enqueue(callback);
    }

    public final void getPaymentSource(String paymentId, String additionalCs)
    {
        if(view != null)
            view.showProgress();
        PaymentSourceCallback callback = new PaymentSourceCallback(context, this);
        // Unsigned request; the client is built with 6, where the other calls in this class use 1
        // or 3.
        LPApiClient client = new LPApiClient(null, 6);
        client.service.getPaymentSource(paymentId, additionalCs).enqueue(callback);
    }

    /** The Alipay+ payment code of the customer's account for this device and region. */
    public final void getQRPaymentCode(String custNo, String deviceId, String region)
    {
        if(view != null)
            view.showProgress();
        new LPApiClient(null, 3).service.getQRPaymentCode(custNo, deviceId, region).enqueue(new PaymentCodeCallback(this));
    }

    /** Status of the payment that a merchant made with the shown code; the answer goes to onSuccess. */
    public final void callQRPaymentStatusForScannedOrder(String paymentId)
    {
        // No progress is shown here, yet onSuccess or onError still call hideProgress on the view.
        new LPApiClient(null, 3).service.getQRPaymentStatus(paymentId).enqueue(new PaymentRequestCallback(this));
    }

    /** Expires the payment of a code whose validity has ended. */
    public final void makeRequestToExpireTransaction(String paymentId)
    {
        TreeMap params = new TreeMap();
        params.put("payment_id", paymentId);
        // The id goes both into the path argument and into the signed map; the reply comes back
        // through this presenter's onSuccess or onError.
        new LPApiClient(null, 3).service.callExpire(paymentId, signRequest(params)).enqueue(new ExpireTransactionCallback(this));
    }

    /**
     * Set to null by detach; callbacks created after that receive the null.
     */
    public PaymentContext context;
    public ResultCallback view;
}
