/*
 * Turns beacon trigger JSON into an on-screen popup and records shop, dine and attraction triggers
 * as smart alerts in a private SharedPreferences file. showPopup picks an icon, shows the popup on
 * the current carousel page of the Main activity, then calls saveToAlert, which appends to the
 * stored alert list and bumps Main's alert counter. The static Utils class reads and prunes that
 * list and stores service, auto-update and location status flags in the same file through the
 * Application instance, so it needs no Activity.
 */
package com.evveria.helpers;

import com.belnevo.helpers.FlurryHelper;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.main.Application;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconHelper {

    public static final String ACTION_BEACON_TRIGGER = "action_beacon_trigger";
    public static final String ACTION_USER_STATUS_CHANGED = "action_global_status_changed";
    public static final String BEACON_SERVICE_STATUS = "beacon_service_status";
    public static final String BEACON_GLOBAL_STATUS = "beacon_global_status";
    /**
     * PREF_BEACONS is the preferences file name shared by the helper and Utils; SM_BEACONS_DATA is
     * the key whose value is the alert list as a JSON array string.
     */
    public static final String PREF_BEACONS = "beacon_data";
    public static final String SM_BEACONS_DATA = "smart_alert_beacon_data";

    /**
     * Replaced by every call to prep, so it refers to the helper for the most recent Activity
     * passed in.
     */
    private static BeaconHelper instance;
    private static final String TAG = "BeaconStarter";

    private final SharedPreferences pref;

    private final Activity activity;

    public BeaconHelper(Activity activity) {
        this.activity = activity;
        pref = activity.getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE);
    }

    public static BeaconHelper prep(Activity activity) {
        instance = new BeaconHelper(activity);
        return instance;
    }

    public void showPopup(final JSONObject item) throws JSONException {
        // optString returns an empty string for a missing key, so only an explicit "1" makes the
        // trigger skip both the popup and the saved alert.
        if (item.optString("will_just_trigger").equals("1"))
            return;

        String title = item.optString("notification_title", "");
        final String category = item.optString("category", "");
        int iconRes;
        // The match is exact and case-sensitive: "dine" gets the dine icon, while "dine-promotion"
        // or "Dine" fall to the info icon.
        switch (category) {
            case ("attraction"):
                iconRes = R.drawable.beacon_attraction;
                break;
            case ("dine"):
                iconRes = R.drawable.beacon_dine;
                break;
            case ("shop"):
                iconRes = R.drawable.beacon_shop;
                break;
            default:
                iconRes = R.drawable.beacon_info;
                break;
        }
        // Below KitKat no popup is shown but the alert is still saved. When the current page has
        // no view the method returns early, so neither the popup nor the alert happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // activity must be a Main, or this cast throws ClassCastException.
            View v = ((Main)activity).carouselFragment.getCurrent().getView();
            if (v == null)
                return;
            View anchor = v.findViewById(R.id.beacon_anchor);
            CustomPopout.makeText(activity, anchor , title, item.optString("push_message", ""), iconRes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.showFullScreenImage(activity, item);
                }
            });
        }
        saveToAlert(item);
    }

    /**
     * Sends an event named logLabel through FlurryHelper with the trigger id, push message and the
     * registered messaging token.
     */
    private void logOnClickFlurry(JSONObject item, String logLabel) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("trigger_id", item.optString("trigger_id", ""));
        params.put("pushmessage", item.optString("push_message", ""));
        params.put(Constant.deviceid, MyFirebaseInstanceIdService.getRegisteredToken());
        FlurryHelper.sendFlurryEvent(logLabel, params);
    }

    /**
     * Keeps only the five listed categories, matched ignoring case, and otherwise returns before
     * touching storage. It loads the stored array or starts an empty one, appends a new entry
     * stamped with the current epoch milliseconds, and rewrites the whole array; no id check is
     * made, so a repeated trigger adds a second entry.
     */
    private void saveToAlert(JSONObject data) throws JSONException {
        JSONArray array = new JSONArray();
        String category = data.optString(Constant.Category);

        if (!(category.equalsIgnoreCase("shop") || category.equalsIgnoreCase("shop-promotion") ||
                category.equalsIgnoreCase("dine") || category.equalsIgnoreCase("dine-promotion") ||
                category.equalsIgnoreCase("attraction") ))
            return;

        if (pref.contains(SM_BEACONS_DATA))
            array = new JSONArray(pref.getString(SM_BEACONS_DATA, "[]"));

        JSONObject newData = new JSONObject();
        newData.put("id", data.optString("trigger_id"));
        newData.put(Constant.Category, category);
        newData.put(Constant.Name, data.optString("name"));
        newData.put(Constant.Description, data.optString("desc"));
        newData.put(Constant.Img, data.optString("img_url"));
        newData.put("link", data.optString("link", ""));
        newData.put("time", System.currentTimeMillis());

        array.put(newData);
        pref.edit().putString(SM_BEACONS_DATA, array.toString()).apply();
        // The counter rises once per saved entry, not per popup.
        Main.alertCount++;
        Main.setAlertCount();
    }

    public static class Utils {
        private static final String BEACON_AUTO_UPDATE = "beacon_auto_update";

        /**
         * Check if Smart Alerts data (smart_alert_beacon_data) has been stored.
         */
        public static boolean hasPromotions() {
            return Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                    .contains(SM_BEACONS_DATA);
        }

        public static JSONArray getPromoData() throws JSONException {
            return new JSONArray(Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                    .getString(SM_BEACONS_DATA, "[]"));
        }

        /**
         * Keeps only entries less than 24 whole hours old, as toHours truncates: an entry saved 23
         * h 59 min ago gives 23 and stays, one saved 24 h ago gives 24 and is dropped. A missing
         * or unparsable time throws out of the loop before anything is written, leaving the stored
         * list unchanged.
         */
        public static void cleanBeaconPromoData() throws JSONException, NullPointerException {
            if (hasPromotions()) {
                JSONArray originalDataArray = getPromoData();
                JSONArray newDataArray = new JSONArray();
                for (int i = 0; i < originalDataArray.length(); i++) {
                    JSONObject promoData = originalDataArray.getJSONObject(i);

                    if (TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - Long.parseLong(promoData.getString("time")))
                            < 24) {
                        JSONObject dataToAdd = new JSONObject();
                        dataToAdd.put("id", promoData.optString("id"));
                        dataToAdd.put(Constant.Category, promoData.optString(Constant.Category));
                        dataToAdd.put(Constant.Name, promoData.optString(Constant.Name));
                        dataToAdd.put(Constant.Description, promoData.optString(Constant.Description));
                        dataToAdd.put(Constant.Img, promoData.optString(Constant.Img));
                        dataToAdd.put("link", promoData.optString("link", ""));
                        dataToAdd.put("time", promoData.optString("time", String.format("%s", System.currentTimeMillis())));

                        newDataArray.put(dataToAdd);
                    }
                }
                // Only the alerts key is replaced, so the service, update and global status
                // flags keep their stored values.
                Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                        .edit()
                        .putString(SM_BEACONS_DATA, newDataArray.toString())
                        .apply();
            }
        }

        /**
         * Defaults differ by flag: the service status reads false until set, while the auto-update
         * and location flags below read true until set.
         */
        public static boolean isStarted() {
            return Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                    .getBoolean(BEACON_SERVICE_STATUS, false);
        }

        public static void setStarted(boolean status) {
            Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(BEACON_SERVICE_STATUS, status)
                    .apply();
        }

        /**
         * BEACON_AUTO_UPDATE is private to Utils, so this setter and hasUpdate are its only
         * readers and writers in this class.
         */
        public static void setHasUpdate(boolean hasUpdate) {
            Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(BEACON_AUTO_UPDATE, hasUpdate)
                    .apply();
        }

        public static boolean hasUpdate() {
            return Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                    .getBoolean(BEACON_AUTO_UPDATE, true);
        }

        public static void setLocationBaseStatus(boolean status) {
            Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(BEACON_GLOBAL_STATUS, status)
                    .apply();
        }

        public static boolean getLocationBaseStatus() {
            return Application.getInstance().getSharedPreferences(PREF_BEACONS, Context.MODE_PRIVATE)
                    .getBoolean(BEACON_GLOBAL_STATUS, true);
        }
    }
}
