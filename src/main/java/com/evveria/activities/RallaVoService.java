/*
 * Keeps a RallaVoManager running and, when a trigger fires, finds that trigger's beacon objects in
 * a cached parse of beacon.json. Each new object is logged to Flurry before it is sent out. The
 * "beacon_data" preferences record each common_group already shown, so later items in that group
 * are skipped. A service-wide version counter, bumped when BeaconHelper reports an update, makes
 * every MyAction reload the file.
 */
package com.evveria.activities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evveria.helpers.BeaconHelper;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.main.Application;

import java.util.HashMap;
import java.util.UUID;

import nz.co.rallavo.zta.R;
import nz.co.rallavo.zta.RallaVoManager;
import nz.co.rallavo.zta.RallaVoTrigger;
import nz.co.rallavo.zta.RallaVoZone;
import nz.co.rallavo.zta.action.RallaVoActionCallback;
import nz.co.rallavo.zta.utils.V1Helper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs RallaVo in the background and attaches a MyAction to each trigger delivered by a remote
 * update. A fired action is sent to the app as a local broadcast, or shown as a notification when
 * no receiver takes it.
 */
public class RallaVoService extends Service {
    private static final String TAG = "RallaVoService";

    /**
     * Stays null if construction throws in onCreate, which is why onDestroy checks it.
     */
    private RallaVoManager mManager;

    // Bumped each time a beacon file update is seen, so every MyAction reloads its cached copy.
    private int mBeaconVersion;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            Log.d(TAG, "onCreate() called");
            mManager = new RallaVoManager(this);
            mManager.start(false);

            mManager.registerOnRemoteUpdateListener(new RallaVoManager.OnRemoteUpdateListener() {
                @Override
                public void onTriggerAdded(@NonNull RallaVoZone rallaVoZone, @NonNull RallaVoTrigger rallaVoTrigger) {
                    // A trigger with no UUID gets an empty id, which no converted server id string
                    // can equal, so its action never finds beacon objects.
                    String triggerID = "";
                    UUID uuid = rallaVoTrigger.getUUID();
                    if (uuid != null) {
                        triggerID = uuid.toString();
                    }
                    rallaVoTrigger.attachAction(new MyAction(triggerID));
                }
            });
        } catch (Exception e) {
            // A failure is only printed; the service keeps running without a working manager.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() called");
        if (mManager != null) {
            mManager.stop();
        }
    }

    /**
     * Builds a notification that opens Main with the item's JSON in the "beacon" extra;
     * FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing Main so it receives the intent.
     * The request code and notification id come from separate Helpers.getSysUniqueID calls. A
     * notification with an id already in use replaces the earlier one, and FLAG_ONE_SHOT lets the
     * pending intent be sent once.
     */
    private void sendNotification(String message, JSONObject extra) {
        Intent intent = new Intent(this, Main.class);
        intent.putExtra("beacon", extra.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, Helpers.getSysUniqueID() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(com.galterio.cagapp.R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(Helpers.getSysUniqueID() /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Callback attached to one RallaVo trigger. It holds the trigger's id and its own parse of
     * beacon.json, tagged with the beacon version it was read at.
     */
    private class MyAction implements RallaVoActionCallback {
        private String trigger_id;
        private JSONObject jBeaconObject;
        private int loadedVersion;

        /**
         * Keys are common_group values, present once an item of that group has been sent.
         */
        private final SharedPreferences pref;

        public MyAction(String trigger_id) {
            this.trigger_id = trigger_id;
            this.pref = getSharedPreferences("beacon_data", Context.MODE_PRIVATE);
        }

        @Override
        public void onActionTriggered() {
            try {
                JSONArray beacon_objects = findByBeaconID(trigger_id);
                if (beacon_objects != null) {
                    for (int j = 0; j < beacon_objects.length(); j++) {
                        JSONObject item = beacon_objects.getJSONObject(j);

                        // A group is stored right after its first item is sent, so a later item
                        // with the same group in this same array is skipped too; two items in one
                        // group give one broadcast. An item with no common_group is looked up
                        // under the key "null" and never stored.
                        if (!pref.contains(item.optString("common_group", "null"))) {
                            doFlurryLog(trigger_id, item);
                            // Open Beacon View
                            Intent broadcast = new Intent("action_beacon_trigger");
                            broadcast.setAction("action_beacon_trigger");
                            broadcast.putExtra("beacon_object", item.toString());
                            // sendBroadcast returns false when no registered receiver matches the
                            // intent, and only then does a notification go out.
                            boolean success = LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
                            if (!success) {
                                // Push Notification
                                sendNotification(item.optString("push_message", "You have one new notification!"), item);
                            }
                            if (item.optString("common_group", "").length() > 0) {
                                pref.edit().putBoolean(item.optString("common_group"), true).apply();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception from any item ends the loop, so later items in the array are not
                // sent.
                e.printStackTrace();
            }
        }

        /**
         * Sends one Flurry event with the trigger id, the item's push message (empty if absent)
         * and the device id.
         */
        private void doFlurryLog(String trigger_id, JSONObject jsonObject) {
            HashMap<String, String> params = new HashMap<>(3);
            params.put("trigger_id", trigger_id);
            params.put("pushmessage", jsonObject.optString("push_message", ""));
            params.put(Constant.deviceid, Helpers.getDeviceID());

            FlurryHelper.sendFlurryEvent("Beacon Background Trigger", params);
        }

        /**
         * Returns the beacon_objects array of the first result whose converted trigger_id equals
         * the given id, or null if none match. Example: instances A and B both loaded at version
         * 0. After an update, A fires first, clears the flag, bumps the version to 1 and reloads.
         * When B fires the flag is already clear, but its loaded version 0 differs from 1, so it
         * reloads too.
         */
        private JSONArray findByBeaconID(String trigger_id) throws Exception {
            boolean hasUpdate = BeaconHelper.Utils.hasUpdate();

            // Re-reads the file on first use or after an update. The shared flag is cleared as
            // soon as this instance sees it, and the service version is bumped for all instances.
            if (hasUpdate) {
                BeaconHelper.Utils.setHasUpdate(false);
                mBeaconVersion++;
            }
            if (jBeaconObject == null || loadedVersion != mBeaconVersion) {
                String filedata = FileReadWriteHelper.readAutoUpdateFile("beacon.json");
                jBeaconObject = new JSONObject(filedata);
                loadedVersion = mBeaconVersion;
            }

            // Throws if the data has no "results" array; onActionTriggered catches it.
            JSONArray results = jBeaconObject.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject obj = results.getJSONObject(i);
                // Server trigger ids are integers, converted to UUIDs so they compare with the
                // RallaVo trigger string. One non-numeric id throws and aborts the whole lookup.
                String objTriggerID  = V1Helper.toTriggerUUID(Integer.parseInt(obj.getString("trigger_id"))).toString();
                if (trigger_id.equals(objTriggerID)) {
                    return obj.getJSONArray("beacon_objects");
                }
            }
            return null;
        }
    }

    /**
     * Attaches a MyAction only to triggers that have a UUID, and marks BeaconHelper as started
     * when it does.
     */
    private class MyRemoteUpdateListener implements RallaVoManager.OnRemoteUpdateListener {

        @Override
        public void onTriggerAdded(@NonNull RallaVoZone rallaVoZone, @NonNull RallaVoTrigger rallaVoTrigger) {
            if (rallaVoTrigger.getUUID() != null) {
                BeaconHelper.Utils.setStarted(true);
                rallaVoTrigger.attachAction(new MyAction(rallaVoTrigger.getUUID().toString()));
            }
        }
    }
}
