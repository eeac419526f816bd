/*
 * Receives the outcome of the MPM launch started by MpmOAuthHandler.handleAction: a failure goes
 * to the activity's onPaymentError, and a success sends the handler's stored decode parameters to
 * the activity as an Alipay event.
 */
package app.payment;

import com.iap.android.mppclient.basic.callback.Callback;
import com.iap.android.mppclient.basic.model.DecodeServiceParams;
import com.iap.android.mppclient.mpm.model.LaunchResult;

import widget.midalix.com.widget.activity.LPPaymentActivity;

public final class LaunchCallback implements Callback {
    public final MpmOAuthHandler owner;

    public LaunchCallback(MpmOAuthHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(String errorCode, String errorMessage) {
        LPPaymentActivity resultListener = owner.resultListener;
        resultListener.onPaymentError(errorCode, errorMessage);
    }

    @Override
    public final void onSuccess(Object o) {
        LaunchResult launchResult = (LaunchResult) o;
        DecodeServiceParams decodeParams = owner.decodeParams;
        // Unlike LaunchResultCallback, a null decodeParams still produces an event, carrying an
        // EmptyDecodeResult.
        if (decodeParams != null) {
            owner.resultListener.handleAlipayEvent(decodeParams);
        } else {
            owner.resultListener.handleAlipayEvent(new EmptyDecodeResult());
        }
    }
}
