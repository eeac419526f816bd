package com.fenrelio.sdk.geofence;

/**
 * Listener interface to register for Geofencing notifications.
 */
public interface GeofenceListener {
    /**
     * Handle geofencing event.
     *
     * @param event Geofencing event.
     */
    void onGeofencingEvent(GeofencingEvent event);
}
