/* Stand-in for the Alipay+ MPP client SDK (com.iap.android.mppclient, not served by a public registry): only the members the payment widget calls. */
package com.iap.android.mppclient.basic;

import android.content.Context;

import com.iap.android.mppclient.basic.callback.Callback;
import com.iap.android.mppclient.basic.model.Configuration;
import com.iap.android.mppclient.basic.model.InquireQuoteParams;
import com.iap.android.mppclient.basic.model.InquireQuoteResult;
import com.iap.android.mppclient.basic.model.MPPAcceptanceMarkLogo;
import com.iap.android.mppclient.basic.service.CommonOAuthService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AlipayPlusClient {
    private static final AlipayPlusClient INSTANCE = new AlipayPlusClient();
    public CommonOAuthService commonOAuthService;
    private Configuration configuration;

    public static AlipayPlusClient getInstance() {
        return INSTANCE;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /** The region of the device (its locale's country), e.g. SG. */
    public Object getCurrentRegion(Context context) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return country.isEmpty() ? Locale.getDefault().getCountry() : country;
    }

    /** No acceptance-mark logos are known without the SDK's server: an empty list. */
    public List<MPPAcceptanceMarkLogo> getAcceptanceMarkLogos(Context context, String scenario, String region) {
        return new ArrayList<>();
    }

    /** Exchange rates come from the SDK's server, which is not here: the quote fails without a message. */
    public void inquireQuote(InquireQuoteParams params, Callback<InquireQuoteResult> callback) {
        callback.onFailure("SERVICE_UNAVAILABLE", null);
    }
}
