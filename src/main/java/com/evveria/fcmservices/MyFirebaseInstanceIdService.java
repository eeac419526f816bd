/*
 * Keeps the Firebase registration token in the default shared preferences and tells the rest of
 * the app when it changes. When the token is refreshed, onTokenRefresh stores it with a sent flag
 * and sends a local registration-complete broadcast. The static getRegisteredToken reads the
 * stored token first. Only when none is stored does it ask Firebase, and it caches any non-null
 * answer.
 */
package com.evveria.fcmservices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evveria.main.Application;

import java.io.IOException;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstanceIdSer";
    
    private static final String[] TOPICS = {"global"};

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Token refreshed");

        // Save the token and notify listeners.
        sendRegistrationToServer(refreshedToken);

        // Request topic subscriptions
        try {
            subscribeTopics(refreshedToken);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Topic subscription is currently a no-op.
    private void subscribeTopics(String token) throws IOException {
    }

    private void sendRegistrationToServer(final String token) {
        Intent registrationComplete = new Intent(GcmPreferences.REGISTRATION_COMPLETE);

        // apply writes to disk asynchronously, so the broadcast below can reach listeners before
        // the write finishes; reads through these preferences already see the new values.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean(GcmPreferences.SEND_TOKEN_TO_SERVER, true)
                .putString(GcmPreferences.GCM_REGISTRATION_TOKEN, token)
                .apply();

        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    public static String getRegisteredToken() {
        // Try obtaining registered token.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        String registratedToken = preferences
                .getString(GcmPreferences.GCM_REGISTRATION_TOKEN, "");

        // The empty string is the default for a missing key, so an absent token and a stored empty
        // token both lead to a new Firebase lookup.
        if (registratedToken.isEmpty()) {
            // Get the token from FCM.
            registratedToken = FirebaseInstanceId.getInstance().getToken();
            // Null means Firebase has no token yet; nothing is cached, so the next call asks
            // again.
            if (registratedToken == null) {
                return null;
            }

            // Save the new token.
            preferences.edit().putString(GcmPreferences.GCM_REGISTRATION_TOKEN, registratedToken).apply();
        }

        Log.d(TAG, "getRegisteredToken() called");
        return registratedToken;
    }
}
