package com.tornemex.pax.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXDownloadableItem extends APXItem {

    public enum APXDownloadableItemState {
        APXItemStateInCatalog, APXItemStateDownloading, APXItemStateDownloaded, APXItemStateUnread, APXItemStateObsolete
    }

    /** The item's media: its components by name, the first being the main one. */
    static final class Media {
        String mUuid;
        final Map<String, APXMediaComponent> mComponents = new LinkedHashMap<>();

        APXMediaComponent getMainMediaComponent() {
            return mComponents.isEmpty() ? null : mComponents.values().iterator().next();
        }
    }

    /** What the reader needs to open the item. */
    public static class OpenInfo {
        public final APXDownloadableItem item;
        public final String title;

        OpenInfo(APXDownloadableItem item) {
            this.item = item;
            this.title = item.getTitle();
        }

        public String getReaderTitle() {
            return item.getTitle();
        }
    }

    Media media;
    private volatile APXDownloadableItemState state = APXDownloadableItemState.APXItemStateInCatalog;
    boolean encrypted;
    boolean limitReached;

    APXDownloadableItem(JSONObject json, URL base) throws MalformedURLException {
        super(json, base);
        encrypted = json.optBoolean("encrypted");
        limitReached = json.optBoolean("limit_reached");
        JSONObject m = json.optJSONObject("media");
        if (m != null) {
            media = new Media();
            media.mUuid = m.optString("uuid");
            JSONArray components = m.optJSONArray("components");
            for (int i = 0; components != null && i < components.length(); i++) {
                JSONObject c = components.optJSONObject(i);
                media.mComponents.put(c.optString("name"), new APXMediaComponent(new URL(base, c.optString("url")),
                        uuid + "/" + c.optString("name"), c.optLong("size"), c.optBoolean("zip")));
            }
        }
    }

    public APXDownloadableItemState getState() {
        return state;
    }

    void setState(APXDownloadableItemState state) {
        this.state = state;
    }

    boolean hasMedia() {
        return media != null && !media.mComponents.isEmpty();
    }

    boolean isLimitReached() {
        return limitReached;
    }

    public boolean canDownload() {
        return hasMedia() && (state == APXDownloadableItemState.APXItemStateInCatalog
                || state == APXDownloadableItemState.APXItemStateObsolete);
    }

    boolean isEncrypted() {
        return encrypted;
    }

    String getSuffix() {
        return "";
    }

    public Long getMediaSize() {
        long size = 0;
        if (media != null) {
            for (APXMediaComponent c : media.mComponents.values()) {
                size += c.mSize;
            }
        }
        return size;
    }

    /** The stored main component; null before the item has media. */
    File getMainMediaFile(boolean useCache) {
        APXMediaComponent main = media == null ? null : media.getMainMediaComponent();
        if (main == null) {
            return new File(PathHelper.Singleton.get().getItemStorePath(uuid + "/none", getSuffix()));
        }
        return new File(useCache ? PathHelper.Singleton.get().getItemCachePath(main.mRelativePath)
                : PathHelper.Singleton.get().getItemStorePath(main.mRelativePath, getSuffix()));
    }

    public OpenInfo getOpenInfo() {
        return new OpenInfo(this);
    }
}
