/*
 * Loads per-service push SDK settings from a JSON asset in one static factory call and returns a
 * holder with getters. The service index picks the top-level key from NOTIFICATION_SERVICES. A bad
 * index, a missing asset, unreadable JSON or an absent key each yields null instead of an
 * exception.
 */
package com.evdenor.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The SDK's settings for one notification service, read from the asset {@code evdenor_config.json}:
 * {@code {"<service>": {"apiKey", "accountToken", "apiHost", "engagementHost", "scheme": "http"|"https"}}},
 * service being "GCM" or "ADM".
 */
public class EvdeNorConfig {
    public static final int SCHEME_HTTP = 0;
    public static final int SCHEME_HTTPS = 1;
    public static final String CONFIG_ASSET = "evdenor_config.json";
    public static final String[] NOTIFICATION_SERVICES = {"GCM", "ADM"};

    private String evdeNorKey;
    private String evdeNorAccountToken;
    private String evdeNorApiHost;
    private String evdeNorEngagementHost;
    private int scheme = SCHEME_HTTPS;

    /** Returns null when the asset is missing, unreadable or has no entry for the service. */
    public static EvdeNorConfig createEvdeNorConfigFromAssets(Context context, int notificationService) {
        // An index such as 2 or -1 would overrun NOTIFICATION_SERVICES below, so out-of-range
        // services return null as well.
        if (notificationService < 0 || notificationService >= NOTIFICATION_SERVICES.length) {
            return null;
        }
        try (InputStream in = context.getAssets().open(CONFIG_ASSET); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() reads the whole asset
            // as one string.
            JSONObject json = new JSONObject(s.useDelimiter("\\A").next())
                    .optJSONObject(NOTIFICATION_SERVICES[notificationService]);
            if (json == null) {
                return null;
            }
            EvdeNorConfig config = new EvdeNorConfig();
            // optString is given null as its fallback, so a missing key leaves the field null
            // rather than an empty string.
            config.evdeNorKey = json.optString("apiKey", null);
            config.evdeNorAccountToken = json.optString("accountToken", null);
            config.evdeNorApiHost = json.optString("apiHost", null);
            config.evdeNorEngagementHost = json.optString("engagementHost", null);
            // Only an exact lowercase "http" selects plain HTTP. A missing, empty or other value
            // keeps HTTPS.
            config.scheme = "http".equals(json.optString("scheme")) ? SCHEME_HTTP : SCHEME_HTTPS;
            return config;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public int getScheme() {
        return scheme;
    }

    public String getEvdeNorKey() {
        return evdeNorKey;
    }

    public String getEvdeNorAccountToken() {
        return evdeNorAccountToken;
    }

    public String getEvdeNorApiHost() {
        return evdeNorApiHost;
    }

    public String getEvdeNorEngagementHost() {
        return evdeNorEngagementHost;
    }
}
