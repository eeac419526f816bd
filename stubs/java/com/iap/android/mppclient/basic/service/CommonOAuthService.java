/* Stand-in for the Alipay+ MPP client SDK (com.iap.android.mppclient, not served by a public registry): only the members the payment widget calls. */
package com.iap.android.mppclient.basic.service;

import com.iap.android.mppclient.basic.callback.Callback;
import com.iap.android.mppclient.basic.model.CommonOAuthServiceParams;

public interface CommonOAuthService {
    void getAuthCode(CommonOAuthServiceParams params, Callback callback);
}
