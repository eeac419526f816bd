/*
 * Maps request keys to responses that expire fifteen minutes after they are stored. Every method
 * is synchronized, so instances can be shared across threads, and expired entries are removed when
 * they are read.
 */
package com.evveria.wshelper;

import com.evveria.helpers.Helpers;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class WSCache extends HashMap<String, WSCache.CacheItem> {
	private static final long serialVersionUID = -7839288596462583246L;

	public synchronized Object getCachedData(String hashcode) {
		CacheItem item = get(hashcode);
		if (item == null) {
			return null;
		} else {
			Calendar hourAgoCal = Helpers.getTodaySGT();
			Date dateNow = hourAgoCal.getTime();
			// An entry expires once the time from Helpers.getTodaySGT passes its expiry; it is
			// then removed and read as a miss.
			if (dateNow.after(item.expiry)) {
				remove(hashcode);
				return null;
			} else {
				return item.data;
			}
		}
	}

	public synchronized void putToCache(String hashcode, Object data) {
		CacheItem item = new CacheItem();
		item.data = data;

		Calendar hourAgoCal = Helpers.getTodaySGT();
		// Expiry is set to the store time plus 15 minutes.
		hourAgoCal.add(Calendar.MINUTE, 15);
		item.expiry = hourAgoCal.getTime();

		put(hashcode, item);
	}

	public static class CacheItem {
		public Object data;
		public Date expiry;
	}

	/**
	 * Removes every key that contains part as a substring.
	 */
	public synchronized void clearCacheForKeyContaining(String part) {
		// copy the key set so entries can be removed while iterating
		Set<String> allKeys = new HashSet<String>(keySet());

		for (String key : allKeys) {
			if (key.contains(part)) {
				remove(key);
			}
		}
	}
}
