/*
 * Builds the endpoint URL for a request type from a configuration: scheme, host, an optional /v2/
 * account-token segment, a one-letter path per type and then the key, giving null when the key is
 * empty. The context overload takes that URL and, for message-center requests only, appends device
 * and user id query parameters read from the manager.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evdenor.manager.utils.EvdeNorHttpRequestType;

public enum EvdeNorConfigurationManager {
    INSTANCE;

    public String getURLForRequestType(EvdeNorHttpRequestType type, EvdeNorConfig evdeNorConfig) {

        if(type == null
                || evdeNorConfig == null) {
            return null ;
        }

        StringBuilder sbr = new StringBuilder();

        // Any scheme value other than SCHEME_HTTP gives https.
        if (evdeNorConfig.getScheme() == EvdeNorConfig.SCHEME_HTTP)
            sbr.append("http://");
        else
            sbr.append("https://");

        // The engagement host is used only for engagement requests, and only when it is non-empty;
        // every other case goes to the API host.
        if (!TextUtils.isEmpty(evdeNorConfig.getEvdeNorEngagementHost()) && type.equals(EvdeNorHttpRequestType.TYPE_ENGAGEMENT))
            sbr.append(evdeNorConfig.getEvdeNorEngagementHost());
        else
            sbr.append(evdeNorConfig.getEvdeNorApiHost());

        String evdeNorAccountToken = evdeNorConfig.getEvdeNorAccountToken();
        if (!TextUtils.isEmpty(evdeNorAccountToken)){
            sbr.append("/v2/").append(evdeNorAccountToken);
        }

        switch (type) {

            case TYPE_REGISTER:
                sbr.append("/r/");
                break;

            case TYPE_UNREGISTER:
                sbr.append("/d/");
                break;

            case TYPE_ENGAGEMENT:
                sbr.append("/e/");
                break;

            case TYPE_MESSAGE_CENTER :
                sbr.append("/i/");
                break;
        }

        String evdeNorKey = evdeNorConfig.getEvdeNorKey();
        if (!TextUtils.isEmpty(evdeNorKey)){
            sbr.append(evdeNorKey);
        }
        else{
            // The key is checked last, so an empty key throws away everything built so far and the
            // caller gets null.
            return null;
        }

        Log.d("evdenor", "API URL: " + sbr.toString());
        return sbr.toString();
    }

    public String getURLForRequestType(Context context, EvdeNorHttpRequestType requestType, EvdeNorConfig evdeNorConfig) {
        String url = getURLForRequestType(requestType, evdeNorConfig);
        if(TextUtils.isEmpty(url))
            return null;

        StringBuilder sbr = new StringBuilder();
        sbr.append(url);
        // Other request types pass the base URL through unchanged.
        switch (requestType) {
            case TYPE_MESSAGE_CENTER :
                EvdeNorManager mgr = EvdeNorManager.getInstance(context);
                sbr.append("?");
                sbr.append("deviceId=" + mgr.getUUID());
                // Determine user id
                String userId = mgr.getRegisteredUserId();
                // userID is always sent, empty when no user is registered, while verifiedUserId is
                // added only when set; the trailing inbox parameter has no value.
                sbr.append("&userID=" + ((!TextUtils.isEmpty(userId))?userId:""));
                // Determine verifiedUserId
                String verifiedUserId = mgr.getVerifiedUserId();
                if(!TextUtils.isEmpty(verifiedUserId)){
                    sbr.append("&verifiedUserId=" + verifiedUserId);
                }
                sbr.append("&inbox=");
                break;
        }
        Log.d("evdenor", "PIOCM URL: " + sbr.toString());
        return sbr.toString();
    }
}
