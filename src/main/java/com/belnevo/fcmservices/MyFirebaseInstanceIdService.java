/*
 * Keeps the Firebase instance ID token in the default shared preferences, with both key and value
 * passed through PrefsUtils.doEncrypt. When the token refreshes, onTokenRefresh stores it, marks
 * it as sent and broadcasts REGISTRATION_COMPLETE within the app. The static getRegisteredToken
 * decrypts the stored value, or fetches and stores the current token when none is stored yet.
 */
package com.belnevo.fcmservices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belnevo.helpers.PrefsUtils;
import com.belnevo.main.Application;

import java.io.IOException;

import timber.log.Timber;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

	private static final String TAG = "MyFirebaseInstanceIdSer";
	private static final String[] TOPICS = { "global" };

	/**
	 * Called when the InstanceID token is generated or updated.
	 */
	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();

		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Timber.d("Refreshed token: %s", refreshedToken);

		sendRegistrationToServer(refreshedToken);

		try {
			subscribeTopics(refreshedToken);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the encrypted token locally and broadcasts that registration
	 * has completed.
	 *
	 * @param token
	 *            The new token.
	 */
	private void sendRegistrationToServer(String token) {
		SharedPreferences sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(this);
		// apply writes to disk asynchronously, so the broadcast below can go out before the write
		// finishes; readers in the same process still see the new values through the in-memory
		// preferences.
		sharedPreferences.edit()
				.putBoolean(GcmPreferences.SEND_TOKEN_TO_SERVER, true)
				.putString(PrefsUtils.doEncrypt(GcmPreferences.GCM_REGISTRATION_TOKEN), PrefsUtils.doEncrypt(token))
				.apply();
		// Notify UI that registration has completed.
		Intent registrationComplete = new Intent(GcmPreferences.REGISTRATION_COMPLETE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	/**
	 * Reads preferences through Application.getInstance(), so that instance must already be set.
	 * The key is looked up through doEncrypt, so it matches the key sendRegistrationToServer wrote
	 * only if doEncrypt gives the same output for the same input.
	 */
	public static String getRegisteredToken() {
		SharedPreferences sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
		String registrationToken = sharedPreferences
				.getString(PrefsUtils.doEncrypt(GcmPreferences.GCM_REGISTRATION_TOKEN), "");

		// No stored token, so fetch it from FCM.
		if (registrationToken.isEmpty()) {
			// An empty stored string counts as no token, so doDecrypt is never handed an empty
			// value.
			registrationToken = FirebaseInstanceId.getInstance().getToken();

			// Null means Firebase has not issued a token yet; nothing is stored, so the next call
			// tries again.
			if (registrationToken == null) {
				return null;
			}

			sharedPreferences.edit()
					.putString(PrefsUtils.doEncrypt(GcmPreferences.GCM_REGISTRATION_TOKEN),
							PrefsUtils.doEncrypt(registrationToken))
					.apply();
			// The freshly fetched token is returned as is; only the stored copy is encrypted.
			return registrationToken;
		}

		Timber.d(TAG,"getRegisteredToken() called ["+registrationToken+"]");
		// The stored value is encrypted, so it is decrypted before being returned.
		return PrefsUtils.doDecrypt(registrationToken);
	}

	private void subscribeTopics(String token) throws IOException {
	}
}
