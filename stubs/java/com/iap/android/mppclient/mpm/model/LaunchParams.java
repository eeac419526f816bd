/* Stand-in for the Alipay+ MPP client SDK (com.iap.android.mppclient, not served by a public registry): only the members the payment widget calls. */
package com.iap.android.mppclient.mpm.model;

public class LaunchParams {
    public String url;
    public String userAgent;
    public String acDecodeConfig;
}
