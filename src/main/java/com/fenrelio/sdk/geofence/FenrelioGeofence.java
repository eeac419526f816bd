package com.fenrelio.sdk.geofence;

/**
 * Extends Geofence API with custom attributes.
 */
public interface FenrelioGeofence extends Geofence {

    /**
     * Get an optional information text from a geofence.
     * @return String
     */
    @Override
    String getInfo();
}
