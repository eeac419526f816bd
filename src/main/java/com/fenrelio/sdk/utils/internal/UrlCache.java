/*
 * Wraps a native URL cache that maps URLs to local file paths, etags, modification times and
 * expiry times, kept in the database file urlcache.db. Every operation goes through one native
 * context created in the constructor and released by destroy, so no call may follow destroy.
 * Lookups open a native selection for a URL, read its fields and close it again. Public methods
 * are synchronized because they all share that context and its current selection.
 */
package com.fenrelio.sdk.utils.internal;

import android.net.Uri;

import com.fenrelio.sdk.common.internal.NativeLogger;
import com.fenrelio.sdk.internal.jni.NativeUrlCache;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_urlcache_ctx;
import com.fenrelio.sdk.internal.jni.sp_urlcache_storagetype;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class UrlCache {

    private static final String TAG = "UrlCache";
    private static final String APOSTROPHE = "\"";
    private static final String EMPTY = "";

    /**
     * Native handle owned by this instance; all native calls below pass it, and it stays valid
     * until destroy frees it.
     */
    private SWIGTYPE_p_sp_urlcache_ctx ctx = null;
    private final NativeLogger nativeLogger = new NativeLogger();

    UrlCache() {
        ctx = NativeUrlCache.sp_urlcache_alloc();
        // The native side receives the current time in milliseconds and this logger's handle, so
        // the logger must outlive the context.
        NativeUrlCache.sp_urlcache_init(ctx, FileCache.getFilePath("urlcache.db"), System.currentTimeMillis(), nativeLogger.get());
    }

    private synchronized void cleanUpExpired() {
        List<String> expiredUrls = new LinkedList<>();
        // URLs are gathered into a list first so that the expired scan is closed by expired_end
        // before removeFile opens selections on the same context.
        NativeUrlCache.sp_urlcache_expired_start(ctx, System.currentTimeMillis());
        while (NativeUrlCache.sp_urlcache_expired_next_result(ctx) == 0) {
            expiredUrls.add(NativeUrlCache.sp_urlcache_expired_get_url(ctx));
        }
        NativeUrlCache.sp_urlcache_expired_end(ctx);
        for (String v : expiredUrls) {
            removeFile(v);
        }
    }

    private synchronized void removeFile(String url) {
        NativeUrlCache.sp_urlcache_selection_start(ctx, url);
        // Only entries stored as file paths have a local file to delete; the cache entry itself is
        // removed in every case.
        if (NativeUrlCache.sp_urlcache_selection_get_storagetype(ctx).equals(sp_urlcache_storagetype.sp_urlcache_storagetype_filepath)) {
            String data = NativeUrlCache.sp_urlcache_selection_get_data(ctx);
            File f = new File(data);
            f.delete();
        }
        NativeUrlCache.sp_urlcache_remove(ctx, url);
    }

    /**
     * Unlike removeFile, this drops only the cache entry and leaves any local file on disk.
     */
    public synchronized void remove(String url) {
        NativeUrlCache.sp_urlcache_selection_start(ctx, url);
        NativeUrlCache.sp_urlcache_remove(ctx, url);
    }

    public synchronized void addToFilePath(String url, File localFile, String etag, long modifiedDate, long expiresAt) {
        String trimmedEtag = trim(etag);
        String filePath = "";
        // A null file is stored as an empty path string.
        if (localFile != null) {
            filePath = localFile.getAbsolutePath();
        }
        NativeUrlCache.sp_urlcache_add_filepath(ctx, url, modifiedDate, expiresAt, filePath, trimmedEtag);
    }

    // Strips the quotes from a quoted etag
    private static String trim(String etag) {
        // Only an etag that begins with a quote is changed, and then every quote goes, so
        // "\"abc\"" becomes abc; null passes through.
        if (etag != null && etag.startsWith(APOSTROPHE)) {
            etag = etag.replace(APOSTROPHE, EMPTY);
        }
        return etag;
    }

    public synchronized void addDirectory(File directory, String serverUrlRoot) {
        File[] files = directory.listFiles();
        for (int i = 0, len = files.length; i < len; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                addDirectory(file, serverUrlRoot);
            } else {
                Uri uri = Uri.parse(serverUrlRoot);
                int length = uri.getPath().length();
                int index = file.getPath().indexOf(uri.getPath());
                index += length;
                String url = serverUrlRoot + file.getPath().substring(index);
                // Entries get no etag, the current time as modified date and 0 as expiry.
                addToFilePath(url, file, null, System.currentTimeMillis(), 0);
            }
        }
    }

    synchronized File getFile(String url) {
        return getFile(url, null);
    }

    public synchronized File getFile(String url, String etag) {
        NativeUrlCache.sp_urlcache_selection_start(ctx, url);
        String data = NativeUrlCache.sp_urlcache_selection_get_data(ctx);
        String cachedEtag = NativeUrlCache.sp_urlcache_selection_get_etag(ctx);
        NativeUrlCache.sp_urlcache_selection_end(ctx);
        if (data == null) {
            return null;
        }
        // A null etag skips the check; otherwise it must equal the stored etag.
        if (etag != null && !etag.equals(cachedEtag)) {
            return null;
        }
        return new File(data);
    }

    public synchronized Date getModifiedDate(String url) {
        NativeUrlCache.sp_urlcache_selection_start(ctx, url);
        double millis = NativeUrlCache.sp_urlcache_selection_get_modified_date(ctx);
        NativeUrlCache.sp_urlcache_selection_end(ctx);
        Calendar calendar = Calendar.getInstance();
        // The native date arrives as a double in milliseconds and is truncated to long.
        calendar.setTimeInMillis((long) millis);
        return calendar.getTime();
    }

    public synchronized Date getExpirationDate(String url) {
        NativeUrlCache.sp_urlcache_selection_start(ctx, url);
        double millis = NativeUrlCache.sp_urlcache_selection_get_expiration_date(ctx);
        NativeUrlCache.sp_urlcache_selection_end(ctx);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long) millis);
        return calendar.getTime();
    }

    public synchronized String getEtag(String url) {
        NativeUrlCache.sp_urlcache_selection_start(ctx, url);
        String cachedEtag = NativeUrlCache.sp_urlcache_selection_get_etag(ctx);
        NativeUrlCache.sp_urlcache_selection_end(ctx);
        return cachedEtag;
    }

    /**
     * Pair each begin with end, for example around many addToFilePath calls.
     */
    public synchronized void begin() {
        NativeUrlCache.sp_urlcache_start_transaction(ctx);
    }

    public synchronized void end() {
        NativeUrlCache.sp_urlcache_end_transaction(ctx);
    }

    void destroy() {
        // The context is freed before the logger it was given at init.
        NativeUrlCache.sp_urlcache_free(ctx);
        nativeLogger.delete();
    }
}
