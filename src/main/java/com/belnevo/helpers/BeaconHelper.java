/*
 * Stores beacon-triggered promotion alerts and beacon feature flags in the private
 * SharedPreferences file named by PREF_BEACONS. The instance side, made by prep from an Activity,
 * filters trigger data by category and appends it as JSON to the alert array under
 * SM_BEACONS_DATA. The static Utils side reads the same file through the application context,
 * prunes alerts older than 24 hours, and gets or sets the boolean status flags. Both sides see
 * each other's data only because they share the file name and keys.
 */
package com.belnevo.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belnevo.main.Application;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconHelper {

    public static final String   ACTION_BEACON_TRIGGER      = "action_beacon_trigger";
    public static final String   ACTION_USER_STATUS_CHANGED = "action_global_status_changed";
    private static final String  TAG                        = "BeaconStarter";
    public static final String   PREF_BEACONS               = "beacon_data";
    public static final String   SM_BEACONS_DATA            = "smart_alert_beacon_data";
    public static final String   BEACON_GLOBAL_STATUS       = "beacon_global_status";
    public static final String   BEACON_SERVICE_STATUS      = "beacon_service_status";
    private final SharedPreferences pref;
    private final Activity          activity;
    /**
     * Replaced on each prep call, so it refers to the most recent helper only.
     */
    private static BeaconHelper INSTANCE;

    public BeaconHelper(Activity activity) {
        this.activity = activity;
        this.pref = activity.getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE);
    }

    public void showPopup(JSONObject data) throws JSONException {


    }

    public static BeaconHelper prep(Activity activity) {
        INSTANCE = new BeaconHelper(activity);
        return INSTANCE;
    }

    private void logOnClickFlurry(JSONObject data, String flurryEvent) {
        // A missing trigger_id or push_message becomes an empty string, so the event always
        // carries both parameters.
        HashMap<String, String> parmas = new HashMap<>(3);
        parmas.put("trigger_id", data.optString("trigger_id", ""));
        parmas.put("pushmessage", data.optString("push_message", ""));
        FlurryHelper.sendFlurryEvent(flurryEvent, parmas);
    }

    private void saveToAlert(JSONObject data) throws JSONException {
        JSONArray  dataArr          = new JSONArray();
        JSONObject beaconDataObject;
        String     beacon_cat       = data.optString(Constant.Category);
        // Only these five categories are kept, compared without case; a missing category reads as
        // an empty string and is dropped too.
        if (!beacon_cat.equalsIgnoreCase("shop")
                && !beacon_cat.equalsIgnoreCase("shop-promotion")
                && !beacon_cat.equalsIgnoreCase("dine")
                && !beacon_cat.equalsIgnoreCase("dine-promotion")
                && !beacon_cat.equalsIgnoreCase("attraction")) return;
        // Existing alerts are read, the new one appended and the whole array written back. Nothing
        // checks for an earlier entry with the same trigger id, so a repeat adds a duplicate.
        if (pref.contains(SM_BEACONS_DATA)) {
            dataArr = new JSONArray(pref.getString(SM_BEACONS_DATA, "[]"));
        }

        beaconDataObject = new JSONObject();
        beaconDataObject.put("id", data.optString("trigger_id"));
        beaconDataObject.put(Constant.Category, beacon_cat);
        beaconDataObject.put(Constant.Name, data.optString("name"));
        beaconDataObject.put(Constant.Description, data.optString("desc"));
        beaconDataObject.put(Constant.Img, data.optString("img_url"));
        beaconDataObject.put("link", data.optString("link", ""));
        // Stored as a number of milliseconds; cleanBeaconPromoData reads it with getString and
        // parses it, which works for the number form.
        beaconDataObject.put("time", System.currentTimeMillis());
        dataArr.put(beaconDataObject);
        pref.edit().putString(SM_BEACONS_DATA, dataArr.toString()).apply();
    }

    public static class Utils {

        private static final String BEACON_AUTO_UPDATE = "beacon_auto_update";

        public static boolean hasPromotions() {
            // True once the key exists, even when its array is empty.
            return Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE).contains(SM_BEACONS_DATA);
        }

        public static JSONArray getPromoData() throws JSONException {
            return new JSONArray(Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE).getString(SM_BEACONS_DATA, "[]"));
        }

        public static void cleanBeaconPromoData() throws JSONException, NullPointerException {
            if (hasPromotions()) {
                JSONArray data = getPromoData();
                JSONArray filteredData = new JSONArray();
                // Keeps entries younger than 24 whole hours. Example: saved 23 h 59 min ago,
                // toHours gives 23 and the entry stays; saved 25 h ago gives 25 and it is dropped.
                // An entry without time makes getString throw JSONException before anything is
                // written.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject beaconDataObject = data.getJSONObject(i);
                    long interval = System.currentTimeMillis() - Long.parseLong(beaconDataObject.getString("time"));
                    if (TimeUnit.MILLISECONDS.toHours(interval) < 24) {
                        JSONObject promotion = new JSONObject();
                        promotion.put("id", beaconDataObject.optString("id"));
                        promotion.put(Constant.Category, beaconDataObject.optString(Constant.Category));
                        promotion.put(Constant.Name, beaconDataObject.optString(Constant.Name));
                        promotion.put(Constant.Description, beaconDataObject.optString(Constant.Description));
                        promotion.put(Constant.Img, beaconDataObject.optString(Constant.Img));
                        promotion.put("link", beaconDataObject.optString("link", ""));
                        // The kept time is rewritten as a string, which Long.parseLong still reads
                        // on the next pass.
                        promotion.put("time", beaconDataObject.optString("time", String.format("%s", System.currentTimeMillis())));
                        filteredData.put(promotion);
                    }
                }
                // Only the alerts key is replaced, so the service, update and global status
                // flags keep their stored values.
                Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE).edit().putString(SM_BEACONS_DATA, filteredData.toString()).apply();
            }
        }

        public static boolean isStarted() {
            // False until setStarted has stored a value.
            return Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE).getBoolean(BEACON_SERVICE_STATUS, false);
        }

        public static void setStarted(boolean writable) {
            Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(BEACON_SERVICE_STATUS, writable).apply();
        }

        public static void setHasUpdate(boolean hasUpdate) {
            Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                    .edit().putBoolean(BEACON_AUTO_UPDATE, hasUpdate).apply();
        }

        public static boolean hasUpdate() {
            // Defaults to true when never set, unlike the service flag.
            return Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                    .getBoolean(BEACON_AUTO_UPDATE, true);
        }

        public static void setLocationBaseStatus(boolean status) {
            Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE).edit().putBoolean(BEACON_GLOBAL_STATUS, status).apply();
        }

        public static boolean getLocationBaseStatus() {
            // Also defaults to true when never set.
            return Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE).getBoolean(BEACON_GLOBAL_STATUS, true);
        }

    }

}
