package com.tornemex.pax.sdk;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXPressItem extends APXDownloadableItem {

    public static class OpenInfo extends APXDownloadableItem.OpenInfo {
        OpenInfo(APXPressItem item) {
            super(item);
        }
    }

    APXPressItem(JSONObject json, URL base) throws MalformedURLException {
        super(json, base);
    }

    @Override
    public OpenInfo getOpenInfo() {
        return new OpenInfo(this);
    }
}
