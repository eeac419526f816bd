/*
 * Holds one beacon-based fence's settings in final fields that the constructor sets once and the
 * getters only read. The monitor sends these settings to the native beaconfence engine. It matches
 * engine results back to the fence by beacon identifier.
 */
package com.fenrelio.sdk.geofence.internal;

import com.fenrelio.sdk.geofence.Geofence;

/**
 * Immutable object for creating Beaconfences at runtime.
 *
 * @hide
 */
public class BeaconfenceImpl implements Geofence {

    private final String beaconIdentifier;
    private final int rssi1m;
    private final float radius;
    private final long loiteringDelayMs;
    private final long expirationDuration;
    private final String requestId;
    private final int transitionTypes;
    private final String info;

    public String toString() {
        return BeaconfenceImpl.class.getSimpleName() + "@" + Integer.toHexString(hashCode())
                + " [requestId=" + requestId + ", info=" + info + "]";
    }

    /**
     * Arguments come in a different order from the fields: expirationDuration comes before
     * loiteringDelayMs, so callers must pass them in that order.
     */
    public BeaconfenceImpl(String beaconIdentifier, int rssi1m, float radius, long expirationDuration,
                           long loiteringDelayMs, String requestId, int transitionTypes, String info) {
        this.beaconIdentifier = beaconIdentifier;
        this.rssi1m = rssi1m;
        this.radius = radius;
        this.loiteringDelayMs = loiteringDelayMs;
        this.expirationDuration = expirationDuration;
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.info = info;
    }
    
    public String getBeaconIdentifier() {
        return beaconIdentifier;
    }

    public int getRssi1m() {
        return rssi1m;
    }

    /**
     * Truncates the float radius toward zero, so 12.9 becomes 12.
     */
    public int getRadius() {
        return (int)radius;
    }

    /**
     * The cast applies before the division, so the long is narrowed to int and then divided by
     * 1000 with integer division; 2500 ms gives 2.
     */
    public int getLoiteringDelayInSeconds() {
        return (int) loiteringDelayMs / 1000;
    }

    /**
     * Long division drops the fraction before the result widens to double, so 1500 gives 1.0, not
     * 1.5.
     */
    public double getExpirationDate() { return expirationDuration / 1000L; }

    public String getRequestId() {
        return requestId;
    }

    public String getInfo() { return info; }

    public int getTransitionTypes() {
        return transitionTypes;
    }
}
