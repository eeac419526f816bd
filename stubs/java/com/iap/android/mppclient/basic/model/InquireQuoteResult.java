/* Stand-in for the Alipay+ MPP client SDK (com.iap.android.mppclient, not served by a public registry): only the members the payment widget calls. */
package com.iap.android.mppclient.basic.model;

public class InquireQuoteResult {
    public String quotePrice;
}
