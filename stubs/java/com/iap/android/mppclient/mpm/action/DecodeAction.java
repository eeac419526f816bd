/* Stand-in for the Alipay+ MPP client SDK (com.iap.android.mppclient, not served by a public registry): only the members the payment widget calls. */
package com.iap.android.mppclient.mpm.action;

/** An SDK request to decode a scanned code, which the payment screen leaves to the SDK. */
public class DecodeAction {
}
