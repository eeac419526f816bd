/*
 * Holds a polygon geofence: exterior and hole lists, timing settings, a transition bitmask, a
 * level index and free-form info, all fixed in the constructor and exposed through getters. The
 * lists are stored and returned as passed. The caller and every reader therefore share the same
 * list and array objects, and a later change to them shows through this object.
 */
package com.fenrelio.sdk.geofence.internal;

import com.fenrelio.sdk.geofence.Geofence;

import java.util.List;

public class PolygonGeofenceImpl implements Geofence {

    private final String requestId;
    private final String info;
    /**
     * Nothing here validates the lists, so null or empty lists are kept as given.
     */
    private final List<double[][]> polygonExteriors;
    private final List<double[][]> polygonHoles;
    private final long durationMillis;
    private final int loiteringDelayMs;
    private final int notificationResponsivenessMs;
    private final int transitionTypes;
    private final int levelIndex;

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // Uses the same format as GeofenceSkeleton: the identity hash plus requestId and info
        // only.
        s.append(PolygonGeofenceImpl.class.getSimpleName())
                .append('@')
                .append(Integer.toHexString(hashCode()))
                .append(" [requestId=").append(requestId)
                .append(", info=").append(info).append("]");
        return s.toString();
    }

    /**
     * Parameter order differs from field order. Neighbouring parameters also share a type
     * (loiteringDelayMs and notificationResponsivenessMs, transitionTypes and levelIndex), so
     * swapped arguments compile silently.
     */
    public PolygonGeofenceImpl(List<double[][]> polygonExteriors,
                               List<double[][]> polygonHoles,
                               long durationMillis,
                               int loiteringDelayMs,
                               int notificationResponsivenessMs,
                               String requestId,
                               int transitionTypes,
                               int levelIndex,
                               String info) {
        this.polygonExteriors = polygonExteriors;
        this.polygonHoles = polygonHoles;
        this.durationMillis = durationMillis;
        this.loiteringDelayMs = loiteringDelayMs;
        this.notificationResponsivenessMs = notificationResponsivenessMs;
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.levelIndex = levelIndex;
        this.info = info;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public int getTransitionTypes() {
        return transitionTypes;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public int getLoiteringDelayMs() {
        return loiteringDelayMs;
    }

    @Override
    public String getInfo() {
        return info;
    }

    public List<double[][]> getPolygonRegionExterior() {
        return polygonExteriors;
    }

    public List<double[][]> getPolygonRegionHole() {
        return polygonHoles;
    }

    public int getLevelIndex() {
        return levelIndex;
    }
}
