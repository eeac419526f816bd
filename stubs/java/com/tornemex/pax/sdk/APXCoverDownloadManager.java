package com.tornemex.pax.sdk;

import android.graphics.Bitmap;
import android.util.LruCache;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class APXCoverDownloadManager {
    static final class Singleton {
        private static APXCoverDownloadManager instance;

        static synchronized APXCoverDownloadManager get() {
            if (instance == null) {
                instance = new APXCoverDownloadManager(getDefaultCacheSize());
            }
            return instance;
        }
    }

    /** A sixteenth of the memory the VM may use, in kilobytes. */
    static int getDefaultCacheSize() {
        return (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
    }

    boolean cacheEnabled = true;
    final LruCache<String, Bitmap> cache;

    private APXCoverDownloadManager(int sizeKb) {
        cache = new LruCache<String, Bitmap>(sizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    synchronized void flush() {
        cache.evictAll();
    }
}
