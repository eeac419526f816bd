/*
 * Applies the language code stored under "LOCAL" in shared prefs, defaulting to "en", to a
 * context's Resources and answers localized lookups. Names are translated through
 * SplashActivity.LOCAL_HASHMAP only when the language is "zh". getResourceEng and
 * getResourceChinese switch the same Resources to a fixed locale and leave it switched until the
 * constructor or getKeyLocalized reapplies the stored language. Static helpers read a JSON asset
 * into a string and turn JSON text into maps.
 */
package com.belnevo.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belnevo.R;
import com.belnevo.activities.SplashActivity;

import com.google.common.io.ByteStreams;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalizationHelper {
    private Context context;
    private Resources res;
    private DisplayMetrics dm;
    private Configuration conf;
    private Locale myLocale;
    private String local;
    private SharedPreferences pref;

    public LocalizationHelper(Context context) {
        this.context = context;
        pref = Prefs.getPrefs();
        // local is cached here and refreshed only by getLocal and getKeyLocalized, so the instance
        // getNameLocalized uses this cached value.
        local = pref.getString("LOCAL", "en");
        res = context.getResources();
        dm = res.getDisplayMetrics();
        conf = res.getConfiguration();
        myLocale = new Locale(local);
        conf.locale = myLocale;
        // updateConfiguration applies the stored locale to the context's Resources, so string
        // lookups through them use that language afterwards.
        res.updateConfiguration(conf, dm);
        setResource(res);
    }

    public static boolean isEnglish() {
        SharedPreferences pref = Prefs.getPrefs();
        String local = pref.getString("LOCAL", "en");

        // The comparison ignores case; a missing key falls back to "en" and so returns true.
        if (local.equalsIgnoreCase("en")) {
            return true;
        }
        return false;
    }

    public String getLocal() {
        local = Prefs.getPrefs().getString("LOCAL", "en");

        return local;
    }

    public void setResource(Resources res) {
        this.res = res;
    }

    public Resources getResource() {
        return this.res;
    }

    public Resources getResourceEng() {
        myLocale = new Locale("en");
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        return res;
    }

    public String getNameLocalized(String component) {
        String ret = component;
        if (SplashActivity.LOCAL_HASHMAP != null) {
            if (local.equalsIgnoreCase("zh")) {
                HashMap<String, String> hm = SplashActivity.LOCAL_HASHMAP;
                // String concatenation turns a missing translation into the text "null", which the
                // check below catches, so an absent key returns component unchanged. An empty
                // translation falls back the same way.
                ret = "" + hm.get(component);
            }
        }

        if (ret.equalsIgnoreCase("null") || ret.equalsIgnoreCase("")) {
            ret = component;
        }

        return ret;
    }

    public static String getNameLocalized(Context context, String component) {
        // Unlike the instance overload, this reads the language from prefs on every call.
        String local = Prefs.getPrefs().getString("LOCAL", "en");
        String ret = component;
        if (SplashActivity.LOCAL_HASHMAP != null) {
            if (local.equalsIgnoreCase("zh")) {
                HashMap<String, String> hm = SplashActivity.LOCAL_HASHMAP;
                ret = "" + hm.get(component);
            }
        }

        if (ret.equalsIgnoreCase("null") || ret.equalsIgnoreCase("")) {
            ret = component;
        }

        return ret;
    }

    public Resources getResourceChinese() {
        myLocale = new Locale("zh");
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        return res;
    }

    public String getKeyLocalized(String component) {
        // Reapplies the stored language first, so the R.string.ZH suffix appended to component is
        // resolved in that language even after getResourceEng or getResourceChinese switched the
        // locale.
        local = pref.getString("LOCAL", "en");
        myLocale = new Locale(local);
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        String ret = component.concat("" + res.getString(R.string.ZH));
        return ret;
    }

    // Load from JSON File Localization file
    public static String loadLocalizationJsonFile(Context context, String jsonFileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(jsonFileName);

            // The whole asset is read into memory with Guava's ByteStreams and then decoded as
            // UTF-8.
            byte[] buffer = ByteStreams.toByteArray(is);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a missing asset, returns an empty string rather than null.
            return "";
        }
        return json;
    }

    private static HashMap<String, String> getLocalizationHashMap(Context context, String jsonString, String keySearch) {
        try {
            JSONArray jArray = new JSONArray(jsonString);

            Log.d("Localization", "str array ----> " + jArray.toString());

            // A linear scan that returns the en and zh values of the first entry whose key
            // matches. No match, or any entry lacking "key", "en" or "zh", yields null, because
            // getString throws and the catch falls through to the return.
            for (int i = 0; i < jArray.length(); i++) {
                HashMap<String, String> projectMap = new HashMap<String, String>();
                JSONObject object = jArray.getJSONObject(i);

                String key = object.getString("key").toString();
                String en = object.getString("en").toString();
                String zh = object.getString("zh").toString();

                projectMap.put("en", en);
                projectMap.put("zh", zh);

                if (key.equals(keySearch)) {
                    return projectMap;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static HashMap<String, String> getLocalizationHashMapNew(String jsonString) {
        HashMap<String, String> hashJson = null;
        try {
            // The map is created before parsing, so invalid JSON returns an empty map rather than
            // null. A failure partway through returns the entries already copied.
            hashJson = new HashMap<String, String>();
            // Convert JSON string to JSONObject
            JSONObject jsonObj = new JSONObject(jsonString);
            Iterator<?> keys = jsonObj.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                hashJson.put(key, jsonObj.getString(key));
            }

            System.out.println("json : " + jsonObj);
            System.out.println("map : " + hashJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashJson;
    }

}
