/*
 * Sends a GET for a web URL, asking for JSON and passing the device's user agent, through the
 * inherited send path. It then hands each response to every completion listener registered at that
 * moment: HTTP 200 and 202 go to onSuccess, and every other code goes to onFailure. A caller must
 * register its listener before calling fetchMobilelinkForWebUrl, or the response passes it by. One
 * shared instance exists, and it is built lazily.
 */
package com.evdenor.manager;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PIORsysLinkRequestManager extends PIORequestManager {

    private static PIORsysLinkRequestManager INSTANCE;
    private List<PIOCompletionListener> mCompletionListeners;

    private PIORsysLinkRequestManager(Context context) {
        super.init(context);
    }

    static PIORsysLinkRequestManager getInstance(Context context) {
        // The first context passed builds the instance; contexts passed in later calls are
        // ignored.
        if (INSTANCE == null)
            INSTANCE = new PIORsysLinkRequestManager(context);

        return INSTANCE;
    }

    void registerCompletionListener(PIOCompletionListener listener) {
        // Created on first registration; unregister and onResponse both tolerate a null list.
        if (mCompletionListeners == null)
            mCompletionListeners = new ArrayList<>();

        // Registering the same listener twice keeps one entry, so it gets each response once.
        if (!mCompletionListeners.contains(listener)) {
            mCompletionListeners.add(listener);
        }
    }

    void unregisterCompletionListener(PIOCompletionListener listener) {
        if (mCompletionListeners != null && mCompletionListeners.contains(listener)) {
            mCompletionListeners.remove(listener);
        }
    }

    @Override
    protected String getRequestUrl() {
        // NB: Not used for mobilelink requests
        return null;
    }

    @Override
    public void onConnectivityChanged(boolean status) {
        // No action.
    }

    void fetchMobilelinkForWebUrl(String webUrl) {
        String httpUserAgent = null;
        // API 17 and later report the WebView default user agent; older versions fall back to the
        // http.agent system property.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            httpUserAgent = WebSettings.getDefaultUserAgent(mContext);
        else
            httpUserAgent = System.getProperty("http.agent");

        Map<String, String> params = new HashMap<>();
        params.put("httpUserAgent", httpUserAgent);
        params.put("httpRequestUrl", webUrl);
        params.put("httpRequestHeaderAccept", "application/json");
        params.put("httpRequestContentType", "application/json");
        params.put("httpRequestType", "GET");

        sendRequest(params);
    }

    void sendRequest(Map<String, String> params) {
        // A null map logs a warning and sends nothing, so no listener is ever called back.
        if (params == null) {
            PIOLogger.w("PIORSYSLinkReqM sR request params unavailable");
            return;
        }

        send(params);
    }

    @Override
    public void onResponse(PIOInternalResponse response) {
        if (response == null) return;

        if (mCompletionListeners != null) {
            // Iterate over a copy, listeners unregister themselves from their callbacks
            for (PIOCompletionListener listener : new ArrayList<>(mCompletionListeners)) {
                // Only 200 and 202 count as success; a 204 or 404, for example, reaches onFailure
                // with the response text as the reason.
                if ((response.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED) &&
                        (response.getResponseCode() != HttpURLConnection.HTTP_OK)) {
                    // Failed. Send error description upstream to be served to the requesting App
                    listener.onFailure(response.getResponse());
                } else {
                    // Success. Send response payload upstream to be served to the requesting App
                    listener.onSuccess(response.getResponse());
                }
            }
        }
    }
}
