/*
 * Coordinates a push-notification client behind one shared manager bound to the application
 * context. ensureRegistration probes which messaging service is present and sends a register or
 * unregister request. User-id and preference changes re-send registration only after a service was
 * found. Each request carries a JSON body with device id, user id and package name, gets its URL
 * from the asset config for the stored service, and is POSTed on one background thread in call
 * order. Results come back on the main looper, going to the engagement listener for engagements
 * and to the general listener otherwise.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evdenor.manager.exception.PIOMCMessageException;
import com.evdenor.manager.exception.ValidationException;
import com.evdenor.manager.iam.EvdeNorMessageAction;
import com.evdenor.manager.messagecenter.PIOMCMessageListener;
import com.evdenor.manager.messagecenter.PIOMessageCenterManager;
import com.evdenor.manager.preferences.EvdeNorPreference;
import com.evdenor.manager.tasks.EvdeNorEngagementListener;
import com.evdenor.manager.tasks.EvdeNorListener;
import com.evdenor.manager.tasks.EvdeNorNotificationServiceDiscoveryListener;
import com.evdenor.manager.utils.CommonUtils;
import com.evdenor.manager.utils.EvdeNorHttpRequestType;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push SDK's entry point: finds the device's notification service, registers the device with
 * its user id and preferences on the push server (/r/), drops it there when no service is left (/d/),
 * reports events as engagements (/e/), fetches Message Center messages (/i/) and shows in-app
 * messages. Server replies reach the registered listeners on the main thread.
 */
public class EvdeNorManager {
    private static final String TAG = "evdenor";
    /** Registration intents of the two services CommonUtils accepts, in EvdeNorConfig order. */
    private static final String[] SERVICE_INTENTS = {
            "com.google.android.c2dm.intent.REGISTER", "com.amazon.device.messaging.intent.REGISTER"};
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls cannot build two
     * managers.
     */
    private static EvdeNorManager sInstance;

    private final Context mContext;
    private final EvdeNorSharedPrefs mSharedPrefs;
    private final EvdeNorPreferencesManager mPreferencesManager;
    /**
     * A single worker thread runs queued requests one at a time, so a registration queued before
     * an engagement also finishes first.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Results are posted through this handler so listener callbacks run on the UI thread, not on
     * the executor.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private EvdeNorListener mListener;
    private EvdeNorEngagementListener mEngagementListener;
    private EvdeNorNotificationServiceDiscoveryListener mDiscoveryListener;
    /** Whether ensureRegistration found a notification service; only then do changes re-register. */
    private boolean mServiceFound;

    private EvdeNorManager(Context context) {
        // The application context outlives any activity passed in, so the singleton holds no
        // activity. The raw context is kept only when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mSharedPrefs = new EvdeNorSharedPrefs(mContext);
        mPreferencesManager = new EvdeNorPreferencesManager(mContext);
    }

    public static synchronized EvdeNorManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EvdeNorManager(context);
        }
        return sInstance;
    }

    /**
     * Each register call replaces the previous listener, and passing null stops callbacks of that
     * kind.
     */
    public void registerEvdeNorListener(EvdeNorListener listener) {
        mListener = listener;
    }

    public void registerEvdeNorEngagementListener(EvdeNorEngagementListener listener) {
        mEngagementListener = listener;
    }

    public void registerEvdeNorNotificationServiceDiscoveryListener(EvdeNorNotificationServiceDiscoveryListener listener) {
        mDiscoveryListener = listener;
    }

    /**
     * Looks for a notification service; with one the device is registered (again), without any it is
     * unregistered and the discovery listener gets each service's error code.
     */
    public void ensureRegistration() {
        // Services are tried in array order, so when both resolve, the first one (GCM) wins and
        // the loop stops.
        for (int service = 0; service < SERVICE_INTENTS.length; service++) {
            // A non-null result is taken to mean the service is present on the device.
            if (CommonUtils.createExplicitFromImplicitIntent(mContext, new Intent(SERVICE_INTENTS[service])) != null) {
                // The chosen index is persisted so that getConfig and later registrations read the
                // same service's settings.
                mSharedPrefs.setNotificationService(service);
                mServiceFound = true;
                if (mDiscoveryListener != null) {
                    mDiscoveryListener.onNotificationServiceAvailable(EvdeNorConfig.NOTIFICATION_SERVICES[service]);
                }
                sendRegistration(EvdeNorHttpRequestType.TYPE_REGISTER);
                return;
            }
        }
        // Clearing the flag makes later user-id and preference changes skip re-registration until
        // a service is found again.
        mServiceFound = false;
        Bundle errors = new Bundle();
        // Both services get SERVICE_MISSING; no separate per-service cause is distinguished here.
        errors.putInt(EvdeNorConfig.NOTIFICATION_SERVICES[0], ConnectionResult.SERVICE_MISSING);
        errors.putInt(EvdeNorConfig.NOTIFICATION_SERVICES[1], ConnectionResult.SERVICE_MISSING);
        if (mDiscoveryListener != null) {
            mDiscoveryListener.onNotificationServicesUnavailable(errors);
        }
        // The unregister body carries only the base fields, because sendRegistration adds service,
        // token and preferences for registrations alone.
        sendRegistration(EvdeNorHttpRequestType.TYPE_UNREGISTER);
    }

    public void declarePreference(String key, String label, EvdeNorPreference.Type type) throws ValidationException {
        mPreferencesManager.declarePreference(key, label, type);
    }

    /** Stores the value of a declared preference and sends it with the device's registration. */
    public boolean setPreference(String key, boolean value) throws ValidationException {
        // Only a value the preferences manager reports as stored triggers a new registration; a
        // false result returns without any network traffic.
        boolean stored = mPreferencesManager.setPreference(key, value);
        if (stored) {
            reRegister();
        }
        return stored;
    }

    public EvdeNorPreference getPreference(String key) {
        return mPreferencesManager.getPreference(key);
    }

    /** Binds the device to a user on the server. */
    public void registerUserId(String userId) {
        // The id is saved first so the registration body built next already contains it.
        mSharedPrefs.setUserId(userId);
        reRegister();
    }

    public void unregisterUserId() {
        // With the key removed, baseBody sends userId as JSON null.
        mSharedPrefs.setUserId(null);
        reRegister();
    }

    private void reRegister() {
        if (mServiceFound) {
            sendRegistration(EvdeNorHttpRequestType.TYPE_REGISTER);
        }
    }

    /** Tells the SDK's event listeners and sends the event to the server as an engagement. */
    public void trackEvent(String eventName) {
        // Local event listeners hear of the event before the network request is queued, whatever
        // that request's outcome.
        EvdeNorEventManager.INSTANCE.trackEvent(mContext, eventName);
        JSONObject body = baseBody();
        try {
            body.put("event", eventName);
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        send(EvdeNorHttpRequestType.TYPE_ENGAGEMENT, body);
    }

    public void fetchMessagesForMessageCenter(String messageCenterName, PIOMCMessageListener listener) throws PIOMCMessageException {
        // The config is re-read from assets on each call and may be null when no entry matches the
        // stored service.
        PIOMessageCenterManager.INSTANCE.fetchMessagesForMessageCenter(mContext, getConfig(), messageCenterName, listener);
    }

    /** Shows the in-app message of a valid {@code pio-<appId>://show_iam} action URL. */
    public boolean showInAppMessage(Uri actionUrl) {
        if (!CommonUtils.isValidActionUrl(mContext, actionUrl)) {
            return false;
        }
        new EvdeNorContentPresenter(mContext).showMessageView(EvdeNorMessageAction.fromActionUrl(actionUrl));
        return true;
    }

    public String getUUID() {
        return mSharedPrefs.getUUID();
    }

    public String getRegisteredUserId() {
        return mSharedPrefs.getUserId();
    }

    public String getVerifiedUserId() {
        return mSharedPrefs.getVerifiedUserId();
    }

    public String getAPIKey() {
        EvdeNorConfig config = getConfig();
        return config == null ? null : config.getEvdeNorKey();
    }

    public String getAccountToken() {
        EvdeNorConfig config = getConfig();
        return config == null ? null : config.getEvdeNorAccountToken();
    }

    /**
     * Reads and parses the asset on every call, so each request uses the currently stored service.
     * Returns null when no config applies.
     */
    EvdeNorConfig getConfig() {
        return EvdeNorConfig.createEvdeNorConfigFromAssets(mContext, mSharedPrefs.getNotificationService());
    }

    private JSONObject baseBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", getUUID());
            // An empty or missing user id is sent as JSON null rather than an empty string, for
            // example after unregisterUserId.
            body.put("userId", TextUtils.isEmpty(getRegisteredUserId()) ? JSONObject.NULL : getRegisteredUserId());
            body.put("app", mContext.getPackageName());
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        return body;
    }

    private void sendRegistration(EvdeNorHttpRequestType type) {
        JSONObject body = baseBody();
        try {
            if (type == EvdeNorHttpRequestType.TYPE_REGISTER) {
                // The stored index picks the service name. It reads 0 (GCM) until
                // ensureRegistration stores another index.
                body.put("service", EvdeNorConfig.NOTIFICATION_SERVICES[mSharedPrefs.getNotificationService()]);
                body.put("token", pushToken());
                body.put("os", "android " + Build.VERSION.SDK_INT);
                JSONObject prefs = new JSONObject();
                for (EvdeNorPreference preference : mPreferencesManager.getPreferences()) {
                    // Preferences become one flat JSON object of key-to-value pairs.
                    prefs.put(preference.getKey(), preference.getValue());
                }
                body.put("preferences", prefs);
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        send(type, body);
    }

    /** The FCM token when Firebase is set up in this app, else an empty one. */
    private static String pushToken() {
        try {
            // FirebaseInstanceId.getInstance throws IllegalStateException when no Firebase app is
            // initialised, so that case yields an empty token instead.
            String token = FirebaseInstanceId.getInstance().getToken();
            return token == null ? "" : token;
        } catch (IllegalStateException e) {
            return "";
        }
    }

    private void send(final EvdeNorHttpRequestType type, final JSONObject body) {
        // The URL is resolved on the calling thread before queueing. A null URL is reported
        // through the listeners as an error, not thrown.
        final String url = EvdeNorConfigurationManager.INSTANCE.getURLForRequestType(type, getConfig());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                if (url == null) {
                    error = "No EvdeNor configuration";
                } else {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        try {
                            // Connect and read each give up after 30 seconds. A timeout surfaces
                            // as an IOException and becomes the error text.
                            connection.setConnectTimeout(30000);
                            connection.setReadTimeout(30000);
                            connection.setRequestMethod("POST");
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            try (OutputStream out = connection.getOutputStream()) {
                                // The body is written as UTF-8 bytes to match the charset declared
                                // in Content-Type.
                                out.write(body.toString().getBytes("UTF-8"));
                            }
                            // Only 200 and 202 count as success. Any other status, such as 204, is
                            // reported as the error text "HTTP 204".
                            int code = connection.getResponseCode();
                            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_ACCEPTED) {
                                error = "HTTP " + code;
                            }
                        } finally {
                            // disconnect runs even when writing or reading fails, so the
                            // connection is released either way.
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        error = e.toString();
                    }
                }
                // error is reassigned above, so the inner Runnable needs a final copy of it.
                final String result = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyResult(type, result);
                    }
                });
            }
        });
    }

    private void notifyResult(EvdeNorHttpRequestType type, String error) {
        Log.d(TAG, type + (error == null ? " ok" : " failed: " + error));
        // Engagement results go only to the engagement listener, and register or unregister
        // results go to the general listener. When the matching listener is missing, the result is
        // only logged.
        if (type == EvdeNorHttpRequestType.TYPE_ENGAGEMENT) {
            if (mEngagementListener != null) {
                if (error == null) mEngagementListener.onEngagementSuccess();
                else mEngagementListener.onEngagementError(error);
            }
        } else if (mListener != null) {
            if (error == null) mListener.onEvdeNorSuccess();
            else mListener.onEvdeNorError(error);
        }
    }
}
