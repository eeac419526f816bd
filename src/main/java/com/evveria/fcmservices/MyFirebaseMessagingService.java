/*
 * Receives Firebase data messages and sends each one down one of three paths, chosen by its data
 * keys. A message whose action is UPDATE_EIDS has its JSON payload parsed into building references
 * and a day offset, and an EID update is started for each reference through FenrelioClient. A
 * message with an alert key raises the shared alert counter in Main. It is shown as a notification
 * when the app is in the background and broadcast locally otherwise, and it is also appended as
 * JSON to a set kept by Prefs. Any other message becomes a default notification that opens Main.
 */
package com.evveria.fcmservices;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evveria.activities.Main;
import com.evveria.fragments.CarouselFragment;
import com.evveria.helpers.Prefs;
import com.evveria.main.Application;
import com.fenrelio.sdk.R;
import com.fenrelio.sdk.common.FenrelioClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_EXTRA = "extra";
    private static final String TAG = "MyFirebaseMessagingServ";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try{
            Log.d(TAG, "onMessageReceived: " + remoteMessage);
            Log.d(TAG, "onMessageReceived: " + remoteMessage.getData());

        }catch (NullPointerException e){
            Log.d(TAG, "Message Not Received ");
            e.printStackTrace();
        }


        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Messages with an empty data map are ignored. The action check runs first, so a message
        // with action UPDATE_EIDS and also an alert key is handled only as an EID update.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            if (fromPushWoosh(remoteMessage)) {
                Log.d(TAG, "onMessageReceived: handleUpdateEIDs is called");
                handleUpdateEIDs(remoteMessage, getApplicationContext());
            } else if (fromEvdeNor(remoteMessage)) {
                sendEvdeNorNotification(remoteMessage);

                saveForAlert(remoteMessage);
            } else {
                Log.d("FCMSentNoti","noti >>> "+remoteMessage.getData());
                sendDefaultNotification(remoteMessage.getData());
            }
        }
    }

    private void sendEvdeNorNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        String alert = data.get("alert");
        // A missing Days or p_dl falls back to "0" or an empty string, so those extras are never
        // null because a key is absent; alert itself can still be null.
        String days = data.containsKey("Days") ? data.get("Days") : "0";
        String deepLinkUrl = data.containsKey("p_dl") ? data.get("p_dl"): "";
        // For adding alert count


        if (Main.notiCount==0) {
            Main.alertCount++;
            Main.notiCount=1;
            // The badge refresh is posted to the main looper because this callback runs off the UI
            // thread; it is skipped when the carousel's alert count view does not exist.
            if (CarouselFragment.txtAlertCount != null){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Main.setAlertCount();
                    }
                });
            }
        }

        if(Application.getInstance().isAppInBackground()){
            Intent intent = new Intent(this, Main.class);
            intent.putExtra("alert", alert);
            intent.putExtra("p_dl", deepLinkUrl);
            intent.putExtra("Days", days);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            sendNotification(alert, intent);
        }else{
            // If app is in foreground, broadcast the alert locally.
            Intent intent = new Intent("foreground_message");
            intent.putExtra("alert", alert);
            intent.putExtra("p_dl", deepLinkUrl);
            intent.putExtra("Days", days);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void saveForAlert(RemoteMessage remoteMessage){
        Map<String, String> data = remoteMessage.getData();
        String alert = data.get("alert");
        String days = data.containsKey("Days") ? data.get("Days") : "0";
        String deepLinkUrl = data.containsKey("p_dl") ? data.get("p_dl") : "";
        // Each entry also holds the message id and the receipt time in milliseconds, so identical
        // alerts received at different times become distinct set members.
        String messageId = data.containsKey("google.message_id") ? data.get("google.message_id") : "";

        String json = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message_id", messageId);
            jsonObject.put("alert", alert);
            jsonObject.put("p_dl", deepLinkUrl);
            jsonObject.put("days", days);
            jsonObject.put("received_time", Long.toString(System.currentTimeMillis()));
            // If building the JSON fails, json stays empty and the empty string is what gets added
            // to the set.
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The entry is added to whatever set Prefs returns, or to a new set when that is null, and
        // the whole set is then stored back.
        Set<String> notifications = Prefs.getEvdeNorNotification();

        if (notifications == null) {
            notifications = new HashSet<>();
            notifications.add(json);
        } else {
            notifications.add(json);
        }

        Prefs.setEvdeNorNotification(notifications);
    }

    private boolean fromEvdeNor(RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey("alert");
    }

    private boolean fromPushWoosh(RemoteMessage message) {
        // containsKey is checked first, so a message without an action key does not call equals on
        // a null value.
        return message.getData().containsKey("action") && message.getData().get("action").equals("UPDATE_EIDS");
    }

    private void sendDefaultNotification(Map<String, String> data) {
        Intent intent = new Intent(this, Main.class);
        // currentPagerItem is fixed at 3 for every default notification; Message and Extra are
        // null when their keys are absent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Message", data.get(KEY_MESSAGE));
        intent.putExtra("Extra", data.get(KEY_EXTRA));
        intent.putExtra("currentPagerItem", 3);

        sendNotification(data.get(KEY_MESSAGE),intent);
    }

    private void sendFCMNotification(String messageBody, Intent intent) {
        int id = (int) System.currentTimeMillis(); /* ID of notification */
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Lollipop and later use ic_notification as the small icon, and older versions use the
     * launcher icon.
     */
    private int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? com.galterio.cagapp.R.drawable.ic_notification
                : com.galterio.cagapp.R.drawable.ic_launcher;
    }

    private void sendNotification(String messageBody, Intent intent){
        Log.d("FCMSentNoti","noti >>>"+messageBody);

        // Each notification uses its own request code, so it keeps its own PendingIntent and
        // tapping an older notification delivers that notification's extras.
        int requestCode = (int) new Date().getTime();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(com.galterio.cagapp.R.string.default_notification_channel_id);

        NotificationManager notificationManager;
        // On Android O and later the channel is registered on every call, and its description is
        // set to the body of the latest message.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            String channelName = getString(R.string.app_name);

            NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_HIGH);
            notificationManager = getSystemService(NotificationManager.class);
            notificationChannel.setDescription(messageBody);
            notificationManager.createNotificationChannel(notificationChannel);
        }else{
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        }

        // Before O the channel id is not used, so the same builder serves both branches.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setSmallIcon(getNotificationIcon());

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_VIBRATE
                | NotificationCompat.DEFAULT_LIGHTS);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // The id is the current time cast to int, so notifications posted in different
        // milliseconds get different ids and do not replace one another.
        notificationManager.notify((int) new Date().getTime(), notificationBuilder.build());
    }

    private void handleUpdateEIDs(@NonNull RemoteMessage message, @NonNull Context context) {
        // When the payload is missing or does not parse, no update is started.
        JSONObject pushPayload = getPayloadFromPushData(message);
        if (pushPayload == null) {
            return;
        }

        Log.d(TAG, "handleUpdateEIDs: pushPayload: " + pushPayload);
        List<String> buildingsToBeUpdated = getBuildingsToBeUpdated(pushPayload);
        Integer daysToBeUpdated = getDaysToBeUpdated(pushPayload);

        Log.d(TAG, "handleUpdateEIDs: buildingsToBeUpdated: " + buildingsToBeUpdated.size());
        Log.d(TAG, "handleUpdateEIDs: daysToBeUpdated: " + daysToBeUpdated);
        // Example: a days value of 3 on the 30th of a 31-day month gives the 2nd of the next month
        // at the current time of day. A missing or non-numeric days value adds 0, so the date is
        // today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, daysToBeUpdated == null ? 0 : daysToBeUpdated);
        Date date = calendar.getTime();

        // A new updater is created for each reference and given the same target date; an empty
        // list starts no updates.
        for (String buildingRef : buildingsToBeUpdated) {
            FenrelioClient.createEidUpdater(context).update(buildingRef, date, null);
        }
    }

    @Nullable
    private JSONObject getPayloadFromPushData(@NonNull RemoteMessage message) {
        String payloadString = null;
        if (message.getData() != null) {
            payloadString = message.getData().get("payload");
        }

        if (payloadString == null) {
            return null;
        }

        JSONObject payloadObject = null;
        try {
            // Malformed payload text is logged and null is returned, the same result as a missing
            // payload.
            payloadObject = new JSONObject(payloadString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payloadObject;
    }

    private List<String> getBuildingsToBeUpdated(@NonNull JSONObject payload) {
        List<String> buildingRefs = new ArrayList<>();

        try {
            // A missing or non-array buildingRefs leaves the list empty, so the caller starts no
            // updates.
            JSONArray buildingRefsArray = payload.getJSONArray("buildingRefs");
            for (int i = 0; i < buildingRefsArray.length(); i++) {
                buildingRefs.add((String) buildingRefsArray.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return buildingRefs;
    }

    @Nullable
    private Integer getDaysToBeUpdated(@NonNull JSONObject payload) {
        try {
            // getInt also converts numbers held as strings or decimals: "5" gives 5 and 2.7 gives
            // 2. A missing or non-numeric days value gives null.
            return payload.getInt("days");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
