package com.tornemex.pax.sdk;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXAudioItem extends APXDownloadableItem {

    public static class OpenInfo extends APXDownloadableItem.OpenInfo {
        public enum OpenMode {
            NOW, NEXT, END
        }

        private final OpenMode openMode;

        OpenInfo(APXAudioItem item, OpenMode openMode) {
            super(item);
            this.openMode = openMode;
        }

        public OpenMode getOpenMode() {
            return openMode;
        }
    }

    APXAudioItem(JSONObject json, URL base) throws MalformedURLException {
        super(json, base);
    }

    @Override
    public OpenInfo getOpenInfo() {
        return new OpenInfo(this, OpenInfo.OpenMode.NOW);
    }
}
