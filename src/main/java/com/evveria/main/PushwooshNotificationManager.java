/*
 * Connects the app to Pushwoosh push messages. initialize installs CustomNotificationFactory and
 * registers the device, and setAutomaticMapUpdates edits the device's tags. The factory reacts to
 * pushes whose extras carry action UPDATE_EIDS: it parses a JSON payload of building refs and a
 * day count and asks FenrelioClient to update each building up to the computed date. Pushes with
 * another action or none are logged and ignored.
 */
package com.evveria.main;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;
import com.pushwoosh.notification.AbsNotificationFactory;
import com.pushwoosh.notification.PushData;
import com.fenrelio.sdk.common.FenrelioClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushwooshNotificationManager {

    public static final String ACTION_UPDATE_EIDS = "UPDATE_EIDS";
    /**
     * Tag key whose boolean value setAutomaticMapUpdates writes; the string itself is what gets
     * sent, so changing it writes a different tag.
     */
    public static final String TAG_AUTOMATIC_MAP_UPDATES = "Receive Map Updates";
    /**
     * Holds the application context, so a long-lived instance does not keep an activity alive.
     */
    @NonNull
    private final Context context;

    public static void initialize(final @NonNull Context context) {
        // The factory is set before registration so it is already installed when registration
        // completes.
        PushManager pushManager = PushManager.getInstance(context);
        pushManager.setNotificationFactory(new CustomNotificationFactory());
        pushManager.registerForPushNotifications();
    }


    public PushwooshNotificationManager(final @NonNull Context context) {
        this.context = context.getApplicationContext();
        // Each new instance runs initialize again, so constructing several re-registers the device
        // each time.
        initialize(context);
    }

    /**
     * Read-modify-write of the device's tags: the current map is fetched, this one key is set to
     * enabled, and the whole map is sent back so the other tags keep their values. The listener
     * may be null, in which case failures are not reported anywhere.
     */
    public void setAutomaticMapUpdates(
            final boolean enabled,
            final SendPushTagsCallBack listener) {

        PushManager.getTagsAsync(context, new PushManager.GetTagsListener() {
            @Override
            public void onTagsReceived(Map<String, Object> map) {

                // A null map is reported as an error instead of sending a map that would hold only
                // the new key.
                if (map == null) {
                    if (listener != null) {
                        listener.onSentTagsError(new Exception("Cannot retrieve old tags"));
                    }
                    return;
                }

                map.put(TAG_AUTOMATIC_MAP_UPDATES, enabled);

                PushManager.sendTags(context, map, listener);
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onSentTagsError(e);
                }
            }
        });
    }

    public static class CustomNotificationFactory extends AbsNotificationFactory {

        private static final String TAG = "PushwooshNotificationManager$CustomNotificationFactory";

        @Override
        public Notification onGenerateNotification(PushData pushData) {
            return null;
        }

        /**
         * Reads the string extra "action"; only ACTION_UPDATE_EIDS leads to work, and every other
         * value just returns after logging.
         */
        @Override
        public void onPushReceived(PushData notification) {
            String action;
            {
                Bundle extras = notification.getExtras();
                action = extras.getString("action");
            }

            Log.d(TAG, "onPushReceived: action: " + (action != null ? action : "null"));

            if (action == null) {
                return;
            }

            if (action.equals(ACTION_UPDATE_EIDS)) {
                // getContext comes from the factory base class, since this static nested class
                // keeps no context of its own.
                handleUpdateEIDs(notification, getContext());
            }
        }

        @Override
        public void onPushHandle(Activity activity) {
        }

        /**
         * Returns without doing anything when the payload extra is missing or is not valid JSON.
         * Otherwise it logs the push fields, then requests an update of each listed building up to
         * a target date.
         */
        private void handleUpdateEIDs(
                final @NonNull PushData pushData,
                final @NonNull Context context) {

            @Nullable JSONObject payload = getPayloadFromPushData(pushData);

            if (payload == null) {
                return;
            }

            Log.i(TAG, "handleUpdateEIDs: is silent: " + pushData.isSilent());
            Log.i(TAG, "handleUpdateEIDs: header: " + pushData.getHeader());
            Log.i(TAG, "handleUpdateEIDs: message tag: " + pushData.getMessageTag());
            Log.i(TAG, "handleUpdateEIDs: hash: " + pushData.getPushHash());
            Log.i(TAG, "handleUpdateEIDs: is local: " + pushData.isLocal());
            Log.i(TAG, "handleUpdateEIDs: extras: " + pushData.getExtras());

            List<String> buildingsToBeUpdated = getBuildingsToBeUpdated(payload);

            Integer daysToBeUpdated = getDaysToBeUpdated(payload);

            // The target is now plus the payload's days, keeping the time of day. For example, 3
            // days from the 30th of a 31-day month gives the 2nd of the next month at the same
            // time, and missing days gives now.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, daysToBeUpdated != null ? daysToBeUpdated : 0);
            final Date daysToBeUpdatedDate = calendar.getTime();

            // A fresh updater is created for each building. An empty list, as when buildingRefs is
            // absent, runs no updates.
            for (String buildingId : buildingsToBeUpdated) {
                FenrelioClient.createEidUpdater(context)
                        .update(buildingId, daysToBeUpdatedDate, null);
            }
        }

        /**
         * Returns null when "days" is missing or not an int, so the caller falls back to zero
         * days; the error is only printed.
         */
        @Nullable
        private Integer getDaysToBeUpdated(final @NonNull JSONObject payload) {
            Integer intValue = null;
            try {
                intValue = payload.getInt("days");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return intValue;
        }

        /**
         * Collects the strings of the "buildingRefs" array in order. If the key is missing or not
         * an array, the JSONException is caught and the list comes back empty.
         */
        private List<String> getBuildingsToBeUpdated(final @NonNull JSONObject payload) {
            List<String> buildingRefs = new ArrayList<>();
            try {
                JSONArray jsonArray = payload.getJSONArray("buildingRefs");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String buildingRef = (String) jsonArray.get(i);

                    buildingRefs.add(buildingRef);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return buildingRefs;
        }

        /**
         * Returns null when the extras or the "payload" string are absent, or when the string does
         * not parse as a JSON object; parse errors are only printed.
         */
        @Nullable
        private JSONObject getPayloadFromPushData(final @NonNull PushData pushData) {
            String payloadString = null;
            if (pushData.getExtras() != null) {
                payloadString = pushData.getExtras().getString("payload");
            }

            if (payloadString == null) {
                return null;
            }

            JSONObject payload = null;
            try {
                payload = new JSONObject(payloadString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return payload;
        }
    }
}
