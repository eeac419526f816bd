package com.tornemex.pax.sdk;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class PathHelper {
    static final class Singleton {
        private static final PathHelper INSTANCE = new PathHelper();

        static PathHelper get() {
            return INSTANCE;
        }
    }

    private static String safe(String path) {
        return path.replaceAll("[^A-Za-z0-9._/-]", "_").replaceAll("^/+", "");
    }

    String getDownloadTempPath(String urlPath) {
        return APXFileManager.Singleton.get().temporaryDirectory + "/" + safe(urlPath).replace('/', '_');
    }

    String getItemStorePath(String relativePath, String suffix) {
        return APXFileManager.Singleton.get().dataDirectory + "/items/" + safe(relativePath) + suffix;
    }

    String getItemCachePath(String relativePath) {
        return APXFileManager.Singleton.get().cacheDirectory + "/items/" + safe(relativePath);
    }

    /** Mirrors to try before the component's own URL: none here. */
    List<URL> getDownloadTapAndGoURL(URL url) {
        return new ArrayList<>();
    }
}
