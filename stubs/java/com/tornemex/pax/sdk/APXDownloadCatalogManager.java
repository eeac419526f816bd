package com.tornemex.pax.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class APXDownloadCatalogManager {
    static final class Singleton {
        private static final APXDownloadCatalogManager INSTANCE = new APXDownloadCatalogManager();

        static APXDownloadCatalogManager get() {
            return INSTANCE;
        }
    }

    /** Items queued for download, with when they were queued. */
    final Map<APXDownloadableItem, Long> values = new LinkedHashMap<>();

    synchronized void removeItem(APXDownloadableItem item) {
        values.remove(item);
    }
}
