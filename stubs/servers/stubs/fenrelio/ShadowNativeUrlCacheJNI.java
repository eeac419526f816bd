package stubs.fenrelio;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in (Robolectric shadow) for the URL cache of the native library fenrelio-jni, which is not
 * available: url → data (a file path), etag, modified and expiration time, kept as JSON in the
 * cache's database file so that it survives a restart. Storage type 1 = file path.
 */
@Implements(className = "com.fenrelio.sdk.internal.jni.NativeUrlCacheJNI")
public class ShadowNativeUrlCacheJNI {
    private static final AtomicLong NEXT_PTR = new AtomicLong(1);
    private static final Map<Long, Cache> CACHES = new ConcurrentHashMap<>();
    private static final int STORAGE_FILEPATH = 1;

    static final class Cache {
        File file;
        JSONObject entries = new JSONObject();
        JSONObject selection;
        List<String> expired = new ArrayList<>();
        int cursor = -1;

        void save() {
            if (file != null) {
                try {
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), entries.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                    // the entries stay in memory
                }
            }
        }
    }

    @Implementation
    protected static long sp_urlcache_alloc() {
        long ptr = NEXT_PTR.getAndIncrement();
        CACHES.put(ptr, new Cache());
        return ptr;
    }

    @Implementation
    protected static long sp_urlcache_init(long ctx, String dbPath, long now, long log) {
        Cache cache = CACHES.get(ctx);
        cache.file = new File(dbPath);
        try {
            if (cache.file.exists()) {
                cache.entries = new JSONObject(new String(Files.readAllBytes(cache.file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            cache.entries = new JSONObject();
        }
        return ctx;
    }

    @Implementation
    protected static void sp_urlcache_free(long ctx) {
        CACHES.remove(ctx);
    }

    @Implementation
    protected static int sp_urlcache_add_filepath(long ctx, String url, long modified, long expires, String path, String etag) {
        Cache cache = CACHES.get(ctx);
        synchronized (cache) {
            try {
                cache.entries.put(url, new JSONObject().put("data", path).put("etag", etag == null ? JSONObject.NULL : etag)
                        .put("modified", modified).put("expires", expires).put("type", STORAGE_FILEPATH));
            } catch (JSONException e) {
                return -1;
            }
            cache.save();
        }
        return 0;
    }

    @Implementation
    protected static int sp_urlcache_remove(long ctx, String url) {
        Cache cache = CACHES.get(ctx);
        synchronized (cache) {
            cache.entries.remove(url);
            cache.save();
        }
        return 0;
    }

    @Implementation
    protected static int sp_urlcache_selection_start(long ctx, String url) {
        Cache cache = CACHES.get(ctx);
        cache.selection = cache.entries.optJSONObject(url);
        return cache.selection == null ? 1 : 0;
    }

    @Implementation
    protected static double sp_urlcache_selection_get_modified_date(long ctx) {
        JSONObject s = CACHES.get(ctx).selection;
        return s == null ? 0 : s.optLong("modified");
    }

    @Implementation
    protected static double sp_urlcache_selection_get_expiration_date(long ctx) {
        JSONObject s = CACHES.get(ctx).selection;
        return s == null ? 0 : s.optLong("expires");
    }

    @Implementation
    protected static int sp_urlcache_selection_get_storagetype(long ctx) {
        JSONObject s = CACHES.get(ctx).selection;
        return s == null ? 0 : s.optInt("type");
    }

    @Implementation
    protected static String sp_urlcache_selection_get_data(long ctx) {
        JSONObject s = CACHES.get(ctx).selection;
        return s == null ? null : s.optString("data", null);
    }

    @Implementation
    protected static String sp_urlcache_selection_get_etag(long ctx) {
        JSONObject s = CACHES.get(ctx).selection;
        return s == null || s.isNull("etag") ? null : s.optString("etag");
    }

    @Implementation
    protected static void sp_urlcache_selection_end(long ctx) {
        CACHES.get(ctx).selection = null;
    }

    /** Entries whose expiration time (when set) has passed. */
    @Implementation
    protected static int sp_urlcache_expired_start(long ctx, long now) {
        Cache cache = CACHES.get(ctx);
        cache.expired = new ArrayList<>();
        for (Iterator<String> it = cache.entries.keys(); it.hasNext(); ) {
            String url = it.next();
            long expires = cache.entries.optJSONObject(url).optLong("expires");
            if (expires > 0 && expires < now) {
                cache.expired.add(url);
            }
        }
        cache.cursor = -1;
        return 0;
    }

    @Implementation
    protected static int sp_urlcache_expired_next_result(long ctx) {
        Cache cache = CACHES.get(ctx);
        return ++cache.cursor < cache.expired.size() ? 0 : 1;
    }

    @Implementation
    protected static String sp_urlcache_expired_get_url(long ctx) {
        Cache cache = CACHES.get(ctx);
        return cache.expired.get(cache.cursor);
    }

    @Implementation
    protected static int sp_urlcache_storagetype_blob_get() {
        return 0;
    }

    @Implementation
    protected static int sp_urlcache_storagetype_filepath_get() {
        return STORAGE_FILEPATH;
    }
}
