/* Stand-in for the Alipay+ MPP client SDK (com.iap.android.mppclient, not served by a public registry): only the members the payment widget calls. */
package com.iap.android.mppclient.basic.callback;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(String errorCode, String errorMessage);
}
