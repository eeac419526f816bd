/* Stand-in for the Alipay+ MPP client SDK (com.iap.android.mppclient, not served by a public registry): only the members the payment widget calls. */
package com.iap.android.mppclient.mpm.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK action payload: a JSON object with sdkActionType and redirectUrl. */
public class ActionParamsModel {
    public String sdkActionType;
    public String redirectUrl;

    public static ActionParamsModel parseParamsModel(String payload) {
        ActionParamsModel model = new ActionParamsModel();
        try {
            JSONObject json = new JSONObject(payload);
            model.sdkActionType = json.optString("sdkActionType", null);
            model.redirectUrl = json.optString("redirectUrl", null);
        } catch (JSONException e) {
            // an unreadable payload has no action
        }
        return model;
    }
}
