package com.tornemex.pax.sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class APXConfigurationManager {
    static final String CONFIG_ASSET = "apx_config.json";

    static final class Singleton {
        private static final APXConfigurationManager INSTANCE = new APXConfigurationManager();

        static APXConfigurationManager get() {
            return INSTANCE;
        }
    }

    final List<APXServer> servers = new ArrayList<>();
    APXServer currentServer;
    String serverUrl;
    String appKey;
    String secret;
    boolean serverDetectionEnabled;
    /** The host pinged to tell a network failure from a server one. */
    String connectivityCheckHost;

    /**
     * Reads asset apx_config.json: {"servers":[{"name","url"}], "app_key", "secret", "server_detection",
     * "connectivity_check_host"} (the last defaults to the first server's host).
     */
    void load(Context context) throws Exception {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET); Scanner s = new Scanner(in, "UTF-8")) {
            JSONObject json = new JSONObject(s.useDelimiter("\\A").next());
            servers.clear();
            JSONArray list = json.getJSONArray("servers");
            for (int i = 0; i < list.length(); i++) {
                servers.add(new APXServer(list.getJSONObject(i).getString("name"), list.getJSONObject(i).getString("url")));
            }
            appKey = json.optString("app_key");
            secret = json.optString("secret");
            serverDetectionEnabled = json.optBoolean("server_detection");
            setCurrentServer(servers.get(0));
            connectivityCheckHost = json.optString("connectivity_check_host", currentServer.url.getHost());
        }
    }

    void setCurrentServer(APXServer server) {
        currentServer = server;
        serverUrl = server.url.toString();
    }
}
