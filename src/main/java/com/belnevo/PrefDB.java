package com.belnevo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Reads the app's plain settings (the default shared preferences); a missing key reads as "". */
public class PrefDB {
    private final SharedPreferences prefs;

    public PrefDB(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }
}
