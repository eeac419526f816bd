package com.tornemex.pax.sdk;

import android.os.Build;

import org.json.JSONObject;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXApplicationVersion {
    private final String version;
    private final String osMinVersion;
    private final String updateUrl;

    APXApplicationVersion(String version) {
        this.version = version;
        this.osMinVersion = null;
        this.updateUrl = null;
    }

    APXApplicationVersion(JSONObject json) {
        this.version = json.optString("version");
        this.osMinVersion = json.optString("os_min_version", null);
        this.updateUrl = json.optString("update_url", null);
    }

    /** Whether dotted version a is above b ("2.10" > "2.9"); a null b counts as lowest. */
    static boolean isVersionGreater(String a, String b) {
        if (a == null) {
            return false;
        }
        if (b == null) {
            return true;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    boolean isGreater(APXApplicationVersion other) {
        return other == null || isVersionGreater(version, other.version);
    }

    /** Whether the other version needs a newer OS than this device's. */
    boolean requireOSUpdate(APXApplicationVersion other) {
        return other.osMinVersion != null && isVersionGreater(other.osMinVersion, Build.VERSION.RELEASE);
    }

    public String getVersion() {
        return version;
    }

    public String getOSMinVersion() {
        return osMinVersion;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
