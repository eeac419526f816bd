/*
 * Caches objects by URL for 15 minutes from the time they are stored, timed by
 * Helpers.getTodaySGT(); reading a stale entry evicts it and returns null. Its three methods are
 * synchronized on the map, so they don't interleave with one another.
 */
package com.belnevo.wshelper;

import com.belnevo.autoupdate.Helpers;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class WSCache extends HashMap<String, WSCache.CacheItem> {
    private static final long serialVersionUID = -7839288596462583246L;

    public static class CacheItem {
        public Object data;
        public Date expiry;
    }

    public synchronized Object getCachedData(String url) {
        CacheItem item = get(url);
        if (null == item)
            return null;

        // The test is strictly after: an item stored at 10:00 still hits at 10:15, while a read at
        // 10:16 evicts it and returns null.
        if (Helpers.getTodaySGT().getTime().after(item.expiry)) {
            // expired
            remove(url);
            return null;
        }

        return item.data;
    }

    public synchronized void putToCache(String url, Object obj) {
        CacheItem item = new CacheItem();
        item.data = obj;

        Calendar expiry = Helpers.getTodaySGT();
        expiry.add(Calendar.MINUTE, 15);
        item.expiry = expiry.getTime();

        this.put(url, item);
    }

    public synchronized void clearCacheForKeyContaining(String contains) {
        // Iterates a copy of the keys, so calling remove() inside the loop is allowed.
        for (String key: new HashSet<String>(this.keySet())) {
            if (key.contains(contains))
                this.remove(key);
        }
    }
}
