/*
 * Holds one circular fence's center, radius, timing and matching settings in final fields that the
 * constructor fixes and the getters only read. The monitor registers these with the native engine
 * and matches its results back through the request id.
 */
package com.fenrelio.sdk.geofence.internal;

import com.fenrelio.sdk.geofence.Geofence;

import java.util.UUID;

/**
 * Immutable object for creating geofences at runtime.
 *
 * @hide
 */
public class CircularGeofenceImpl implements Geofence {

    private final double latitude;
    private final double longitude;
    private final float radius;
    /**
     * The monitor reads this as follows: 0 gives a native expiration of 0, a negative value gives
     * -1, and a positive value becomes an absolute time equal to the registration time plus this
     * many milliseconds.
     */
    private final long durationMillis;
    private final int loiteringDelayMs;
    private final int notificationResponsivenessMs;
    private final String requestId;
    private final int transitionTypes;
    /**
     * Exposed through getFloorIndex and passed to the native engine as the fence's floor.
     */
    private final int levelIndex;
    private final String info;

    public String toString() {
        return CircularGeofenceImpl.class.getSimpleName() + "@" + Integer.toHexString(hashCode())
                + " [requestId=" + requestId + ", info=" + info + "]";
    }

    public CircularGeofenceImpl(double latitude, double longitude, float radius, long durationMillis,
                                int loiteringDelayMs, int notificationResponsivenessMs,
                                String requestId, int transitionTypes, int levelIndex, String info) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.durationMillis = durationMillis;
        this.loiteringDelayMs = loiteringDelayMs;
        this.notificationResponsivenessMs = notificationResponsivenessMs;
        this.transitionTypes = transitionTypes;
        this.levelIndex = levelIndex;
        this.info = info;

        // A null request id is replaced with a random UUID string, so getRequestId never returns
        // null and the monitor can call compareTo and equals on it.
        if (requestId == null) {
            this.requestId = UUID.randomUUID().toString();
        } else {
            this.requestId = requestId;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public int getLoiteringDelayMs() {
        return loiteringDelayMs;
    }

    public int getNotificationResponsivenessMs() {
        return notificationResponsivenessMs;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    public int getFloorIndex() {
        return levelIndex;
    }

    public String getInfo() { return info; }
}
