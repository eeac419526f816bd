/*
 * Handles a launch outcome for MpmOAuthHandler, passing failures to the activity's onPaymentError
 * and, on success, the handler's decodeParams to handleAlipayEvent.
 */
package app.payment;

import com.iap.android.mppclient.basic.callback.Callback;
import com.iap.android.mppclient.basic.model.DecodeServiceParams;
import com.iap.android.mppclient.mpm.model.LaunchResult;

public final class LaunchResultCallback implements Callback {
    public final MpmOAuthHandler owner;

    public LaunchResultCallback(MpmOAuthHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(String errorCode, String errorMessage) {
        // Error code and message pass through unchanged.
        owner.resultListener.onPaymentError(errorCode, errorMessage);
    }

    @Override
    public final void onSuccess(Object o) {
        LaunchResult result = (LaunchResult) o;

        result.toString();
        DecodeServiceParams decodeParams = owner.decodeParams;
        // When decodeParams is null a successful launch produces no event at all.
        if (decodeParams != null) {
            owner.resultListener.handleAlipayEvent(decodeParams);
        }
    }
}
