/* Stand-in for the Alipay+ MPP client SDK (com.iap.android.mppclient, not served by a public registry): only the members the payment widget calls. */
package com.iap.android.mppclient.basic.model;

public class CommonOAuthServiceResult {
    public String authCode; public java.util.List<String> authSuccessScopes; public java.util.Map<String, String> authErrorScopes;
}
