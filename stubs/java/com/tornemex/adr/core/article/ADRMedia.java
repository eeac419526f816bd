package com.tornemex.adr.core.article;

import org.json.JSONObject;

import java.io.Serializable;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class ADRMedia implements Serializable {
    private final String type;
    private final String path;
    private final String caption;

    public ADRMedia(JSONObject json) {
        type = json.optString("type");
        path = json.optString("path");
        caption = json.optString("caption");
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getCaption() {
        return caption;
    }
}
