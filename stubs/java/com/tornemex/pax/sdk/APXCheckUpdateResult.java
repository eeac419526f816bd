package com.tornemex.pax.sdk;

import org.json.JSONObject;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXCheckUpdateResult {
    public enum APXUpdateStatus {
        UP_TO_DATE, UPDATE_EXIST, UPDATE_EXIST_FOR_LATEST_OS, UPDATE_REQUIRED, UPDATE_REQUIRED_WITH_LATEST_OS
    }

    private final JSONObject data;
    public APXUpdateStatus status;
    public String updateUrl;
    public String updateVersion;
    public String osMinVersion;

    APXCheckUpdateResult(JSONObject data) {
        this.data = data;
    }

    JSONObject getData() {
        return data;
    }
}
