package com.tornemex.pax.sdk;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import okhttp3.Response;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class TaskGetVersionInfo implements Callable<APXCheckUpdateResult> {
    private final String serverUrl;
    private final String appKey;
    private final String os;

    TaskGetVersionInfo(String serverUrl, String appKey, String os, String secret) {
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.os = os;
    }

    @Override
    public APXCheckUpdateResult call() throws Exception {
        APXServer server = new APXServer("version", serverUrl);
        try (Response response = APXAuthenticationManager.Singleton.get().performCustomAuthenticatedRequestWithURL(server, null, null,
                APXRequestTypes.GET, "version?os=" + os + "&app_key=" + appKey, null, null)) {
            if (response.code() != 200) {
                throw new com.tornemex.pax.sdk.exceptions.APXException("Version check failed",
                        APXDeviceManager.searchAPXRequestFailureCause(response.code()));
            }
            return new APXCheckUpdateResult(new JSONObject(response.body().string()));
        }
    }
}
