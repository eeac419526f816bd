/*
 * Handles incoming FCM data messages by routing each one down one of three paths. A message whose
 * action is UPDATE_EIDS has its payload parsed, and a Fenrelio EID update is requested for each
 * listed building up to a date. Otherwise a message carrying an alert is shown as a notification
 * while the app is in the background, or sent as a local foreground_message broadcast while it is
 * in the foreground, and is also saved as a JSON record in Prefs. Any other message becomes a
 * notification that opens HomeActivity, and messages with an empty data payload are only logged.
 */
package com.belnevo.fcmservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.helpers.Prefs;
import com.belnevo.main.Application;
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

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMessagingServ";
	/**
	 * Value of the action data entry that fromPushWoosh checks for to select the EID update path.
	 */
	public static final String ACTION_EIDS = "UPDATE_EIDS";
	/**
	 * Data keys that sendDefaultNotification reads for the notification text and the Extra intent
	 * extra.
	 */
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_EXTRA = "extra";

	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);

		try {
			Timber.d(TAG, "onMessageReceived: " + message);

			Timber.d(TAG, "onMessageReceived: " + message.getData());
		} catch (NullPointerException e) {
			Timber.d(TAG, "Message Not Received ");
			e.printStackTrace();
		}

		Timber.d(TAG, "From: " + message.getFrom());

		// Check if message contains a data payload.
		if (message.getData() != null && message.getData().size() > 0) {

			// Order matters: a message with action UPDATE_EIDS takes the EID path even when it
			// also has an alert, and only a message that matches neither test reaches the default
			// notification.
			if (fromPushWoosh(message)) {
				Timber.d(TAG, "onMessageReceived: handleUpdateEIDs is called");
				handleUpdateEIDs(message, getApplicationContext());
			} else if (fromEvdeNor(message)) {
				sendEvdeNorNotification(message);
				saveForAlert(message);
			} else {
				Timber.d("Kira FCMSentNoti noti >>> " +message.getData());
				sendDefaultNotification(message.getData());
			}

		}
	}

	/**
	 * A missing Days defaults to "0" and a missing p_dl to ""; the alert itself is passed on even
	 * when absent, as null.
	 */
	private void sendEvdeNorNotification(RemoteMessage message) {
		Map<String, String> mp = message.getData();

		String alert = mp.get("alert");
		String days =
				mp.containsKey("Days")
						? mp.get("Days")
						: "0";
		String p_dl =
				mp.containsKey("p_dl")
						? mp.get("p_dl")
						: "";

		// In the background the alert becomes a system notification that opens HomeActivity with
		// the same three extras; in the foreground it is broadcast locally under
		// foreground_message, for a registered receiver to handle.
		if (Application.getInstance().isAppInBackground()) {

			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("alert", alert);
			intent.putExtra("p_dl", p_dl);
			intent.putExtra("Days", days);

			sendNotification(alert, intent);
		} else {
			Intent fi = new Intent("foreground_message");
			fi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			fi.putExtra("alert", alert);
			fi.putExtra("p_dl", p_dl);
			fi.putExtra("Days", days);

			LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(fi);
		}
	}

	/**
	 * Adds one JSON string per alert to the set kept by Prefs, for example
	 * {"message_id":"m1","alert":"Hi","p_dl":"","days":"0","received_time":"123","title":""};
	 * every value is a string, including days and the receive time in epoch milliseconds.
	 */
	private void saveForAlert(RemoteMessage message) {
		Map<String, String> mp = message.getData();

		String alert = mp.get("alert");
		String days =
				mp.containsKey("Days")
					? mp.get("Days")
					: "0";
		String p_dl =
				mp.containsKey("p_dl")
					? mp.get("p_dl")
					: "";
		String title =
				mp.containsKey("title")
						? mp.get("title")
						: "";

		String message_id =
				mp.containsKey("google.message_id")
						? mp.get("google.message_id")
						: "";

		String encodedStr = "";
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("message_id", message_id);
			jsonObject.put("alert", alert);
			jsonObject.put("p_dl", p_dl);
			jsonObject.put("days", days);
			jsonObject.put("received_time", Long.toString(System.currentTimeMillis()));
			jsonObject.put("title", title);

			encodedStr = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The set from Prefs is added to and written back whole; a null result starts a new set.
		Set<String> notificationSet = Prefs.getEvdeNorNotification();
		if (notificationSet == null) {
			notificationSet = new HashSet<>();
			notificationSet.add(encodedStr);
		} else {
			notificationSet.add(encodedStr);
		}
		Prefs.setEvdeNorNotification(notificationSet);
	}

	/**
	 * Any data message with an alert key qualifies, and this test is only reached after
	 * fromPushWoosh returns false.
	 */
	private boolean fromEvdeNor(RemoteMessage message) {
		return message.getData().containsKey("alert");
	}

	/**
	 * containsKey is checked first, so equals is never called for an absent action.
	 */
	private boolean fromPushWoosh(RemoteMessage message) {
		return message.getData().containsKey("action") &&
				message.getData().get("action").equals(ACTION_EIDS);
	}


	/**
	 * The notification opens HomeActivity with currentPagerItem 3 and the message and extra data
	 * values, either of which may be null.
	 */
	private void sendDefaultNotification(Map<String, String> message) {

		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Message", message.get(KEY_MESSAGE));
		intent.putExtra("Extra", message.get(KEY_EXTRA));
		intent.putExtra("currentPagerItem", 3);

		Timber.d("Kira : sendDefNoti >> message :"+ message.get(KEY_MESSAGE));
		Timber.d("Kira : sendDefNoti >> extra : "+ message.get(KEY_EXTRA));

		sendNotification(message.get(KEY_MESSAGE), intent);
	}

	private void sendFCMNotification(String messageBody, Intent intent) {
		int notificationId = (int) System.currentTimeMillis();

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(getNotificationIcon())
				.setContentTitle(getString(R.string.app_name))
				.setContentText(messageBody)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent)
				.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(notificationId, notificationBuilder.build());
	}
	/**
	 * Returns the small notification icon for the running API level.
	 */
	private int getNotificationIcon() {
		// Lollipop and later use the dedicated notification drawable; earlier versions use the
		// launcher icon.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification : R.mipmap.ic_launcher;
	}
	/**
	 * Create and show a simple notification containing the received
	 * message.
	 *
	 * @param intent
	 */
	private void sendNotification(String message, Intent intent) {
		Timber.d("Kira : noti >>>"+message);

		// The time in milliseconds is cut to its low 32 bits, so the id changes every millisecond
		// and may be negative. It is also the PendingIntent request code, so each notification
		// keeps its own extras and FLAG_UPDATE_CURRENT does not overwrite an earlier one.
		int notificationId = (int) new Date().getTime();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String channelId = getString(R.string.default_notification_channel_id);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder = null;
		NotificationChannel notificationChannel = null;
		// Channels exist only from Android O; creating a channel whose id already exists does not
		// make a second one, so this step can run on every notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "belneVo";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			notificationChannel = new NotificationChannel(channelId, name, importance);
			if (notificationManager != null)
				notificationManager.createNotificationChannel(notificationChannel);
		}
		// The channel id is ignored before O; BigTextStyle lets long text expand instead of being
		// cut to a single line.
		notificationBuilder = new NotificationCompat.Builder(this, channelId)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setSmallIcon(getNotificationIcon())
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		notificationBuilder.setAutoCancel(true);
		notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
	}

	/**
	 * Asks Fenrelio to refresh EIDs for every building listed in the "payload" JSON, up to today
	 * plus "days". A missing or invalid payload does nothing. A missing "buildingRefs" gives an
	 * empty list, so no update runs.
	 */
	private void handleUpdateEIDs(@NonNull RemoteMessage push, @NonNull Context context) {
		final JSONObject pushPayload = getPayloadFromPushData(push);

		// A missing or unparsable payload ends the handling here, without showing anything to the
		// user.
		if (pushPayload == null) {
			return;
		}
		Timber.d(TAG, "handleUpdateEIDs: pushPayload: " + pushPayload);

		final List<String> buildingsToBeUpdated = getBuildingsToBeUpdated(pushPayload);
		final Integer daysToBeUpdated = getDaysToBeUpdated(pushPayload);

		Timber.d(TAG, "handleUpdateEIDs: buildingsToBeUpdated: " + buildingsToBeUpdated.size());
		Timber.d(TAG, "handleUpdateEIDs: daysToBeUpdated: " + daysToBeUpdated);

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// toDate is now plus days, so days 3 gives the same time three days ahead; a null days
		// (absent or not numeric) gives now.
		cal.add(Calendar.DATE, daysToBeUpdated != null ? daysToBeUpdated : 0);
		final Date toDate = cal.getTime();

		Timber.i("[ DEBUG ]","MyFirebaseMessagingService requests eid update!");
		// A separate updater is created for each building; an empty list requests no update.
		for (String buildingRef : buildingsToBeUpdated) {
			FenrelioClient.createEidUpdater(context).update(buildingRef, toDate, null);
		}
		return;
	}

	/**
	 * Returns null when the data has no payload entry or its text is not valid JSON; the parse
	 * error is only printed.
	 */
	@Nullable
	private JSONObject getPayloadFromPushData(@NonNull RemoteMessage push) {
		String payload = null;
		if (push.getData() != null) {
			payload = push.getData().get("payload");
		}
		if (payload == null) {
			return null;
		}
		JSONObject pushBody = null;
		try {
			pushBody = new JSONObject(payload);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pushBody;
	}

	/**
	 * A missing or non-array buildingRefs gives an empty list; an error partway through keeps the
	 * entries already added.
	 */
	private List<String> getBuildingsToBeUpdated(@NonNull JSONObject pushBody) {
		final List<String> buildings = new ArrayList<>();
		try {
			final JSONArray buildingRefs = pushBody.getJSONArray("buildingRefs");
			for (int i = 0; i < buildingRefs.length(); i++) {
				buildings.add((String) buildingRefs.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buildings;
	}

	@Nullable
	private Integer getDaysToBeUpdated(@NonNull JSONObject pushBody) {
		Integer days = null;
		try {
			days = pushBody.getInt("days");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return days;
	}
}
