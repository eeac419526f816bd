/*
 * Wraps one private SharedPreferences file with typed getters and setters. Every write is a
 * synchronous commit, so puts block until written and report success. Missing keys read as null,
 * 0, 0.0 or false.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The SDK's key-value store (one SharedPreferences file); each put returns whether it was written.
 */
class EvdeNorPersistenceManager {
    private static final String FILE = "evdenor_prefs";
    protected final SharedPreferences mPrefs;

    EvdeNorPersistenceManager(Context context) {
        mPrefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    boolean putString(String key, String value) {
        return mPrefs.edit().putString(key, value).commit();
    }

    boolean putLong(String key, long value) {
        return mPrefs.edit().putLong(key, value).commit();
    }

    boolean putDouble(String key, double value) {
        // SharedPreferences has no double type, so the value's exact bits are stored as a long and
        // decoded by getDouble. An absent key reads as bits 0, which decodes to 0.0.
        return mPrefs.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    boolean putBoolean(String key, boolean value) {
        return mPrefs.edit().putBoolean(key, value).commit();
    }

    String getString(String key) {
        return mPrefs.getString(key, null);
    }

    long getLong(String key) {
        return mPrefs.getLong(key, 0L);
    }

    double getDouble(String key) {
        return Double.longBitsToDouble(mPrefs.getLong(key, 0L));
    }

    boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    boolean containsKey(String key) {
        return mPrefs.contains(key);
    }

    Map<String, ?> getAll() {
        return mPrefs.getAll();
    }

    void remove(String key) {
        // The commit result of a remove is discarded, unlike the puts, which return it.
        mPrefs.edit().remove(key).commit();
    }
}
