package com.evdenor.manager;

import android.content.Context;

import java.util.UUID;

/**
 * The SDK's own state in its store: device id, notification service, registered user ids.
 */
public class EvdeNorSharedPrefs extends EvdeNorPersistenceManager {
    private static final String KEY_UUID = "SDK_UUID";
    private static final String KEY_SERVICE = "SDK_NOTIFICATION_SERVICE";
    private static final String KEY_USER_ID = "SDK_USER_ID";
    private static final String KEY_VERIFIED_USER_ID = "SDK_VERIFIED_USER_ID";

    public EvdeNorSharedPrefs(Context context) {
        super(context);
    }

    /** Index into EvdeNorConfig.NOTIFICATION_SERVICES; GCM until a service is found. */
    public int getNotificationService() {
        return mPrefs.getInt(KEY_SERVICE, 0);
    }

    void setNotificationService(int service) {
        mPrefs.edit().putInt(KEY_SERVICE, service).commit();
    }

    /** Made on first use and kept. */
    String getUUID() {
        String uuid = getString(KEY_UUID);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    String getUserId() {
        return getString(KEY_USER_ID);
    }

    void setUserId(String userId) {
        if (userId == null) {
            remove(KEY_USER_ID);
        } else {
            putString(KEY_USER_ID, userId);
        }
    }

    String getVerifiedUserId() {
        return getString(KEY_VERIFIED_USER_ID);
    }
}
