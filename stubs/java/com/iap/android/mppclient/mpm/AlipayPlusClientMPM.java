/* Stand-in for the Alipay+ MPP client SDK (com.iap.android.mppclient, not served by a public registry): only the members the payment widget calls. */
package com.iap.android.mppclient.mpm;

import android.content.Context;

import com.iap.android.mppclient.basic.callback.Callback;
import com.iap.android.mppclient.basic.model.DecodeServiceParams;
import com.iap.android.mppclient.mpm.model.LaunchParams;
import com.iap.android.mppclient.mpm.model.LaunchResult;
import com.iap.android.mppclient.mpm.service.MPMService;

/** Merchant-presented mode: launching a payment URL asks the registered service to decode it, then reports success. */
public final class AlipayPlusClientMPM {
    private static final AlipayPlusClientMPM INSTANCE = new AlipayPlusClientMPM();
    public MPMService mpmService;

    public static AlipayPlusClientMPM getInstance() {
        return INSTANCE;
    }

    public void launch(Context context, LaunchParams params, Callback callback) {
        MPMService service = mpmService;
        if (service == null) {
            callback.onFailure("NO_SERVICE", "no MPM service registered");
            return;
        }
        DecodeServiceParams decode = new DecodeServiceParams();
        decode.codeValue = params.url;
        service.decode(decode, new Callback() {
            @Override
            public void onSuccess(Object result) {
                LaunchResult launch = new LaunchResult();
                launch.resultCode = "SUCCESS";
                callback.onSuccess(launch);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                callback.onFailure(errorCode, errorMessage);
            }
        });
    }
}
