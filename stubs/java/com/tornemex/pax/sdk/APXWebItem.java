package com.tornemex.pax.sdk;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXWebItem extends APXItem {
    APXWebItem(JSONObject json, URL base) throws MalformedURLException {
        super(json, base);
    }
}
