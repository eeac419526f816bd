package com.tornemex.pax.sdk;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXItem {
    String uuid;
    String title;
    String author;
    String date;
    APXMediaComponent cover;
    public boolean isPublic;
    /** The catalogue entry and the server it came from, kept to store the item. */
    final JSONObject json;
    final URL base;

    APXItem(JSONObject json, URL base) throws MalformedURLException {
        this.json = json;
        this.base = base;
        uuid = json.optString("uuid");
        title = json.optString("title");
        author = json.optString("author");
        date = json.optString("date");
        isPublic = json.optBoolean("public");
        if (json.has("cover")) {
            cover = new APXMediaComponent(new URL(base, json.optString("cover")), uuid + "/cover.img", 0, false);
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    /** Publication date, yyyy-MM-dd. */
    public String getDate() {
        return date;
    }

    /** The catalogue entry's "metadata" (edition date and the like). */
    public java.util.Map<String, Object> getMetadata() {
        java.util.Map<String, Object> metadata = new java.util.HashMap<>();
        JSONObject m = json.optJSONObject("metadata");
        if (m != null) {
            for (java.util.Iterator<String> keys = m.keys(); keys.hasNext(); ) {
                String key = keys.next();
                metadata.put(key, m.opt(key));
            }
        }
        return metadata;
    }

    public APXMediaComponent getCover() {
        return cover;
    }

    /** Where the downloaded cover is kept. */
    public File getCoverMediaFile(boolean useCache) {
        return new File(PathHelper.Singleton.get().getItemCachePath(uuid + "/cover.img"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof APXItem && ((APXItem) o).uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
