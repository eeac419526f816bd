/*
 * Holds the data of a geofence-triggered region event. It adds the geofence's id and name and the
 * device's speed and bearing, all as unchecked strings, to the zone fields of PIORegion.
 */
package com.evdenor.manager;

/**
 * A geofence region.
 */
class PIOGeoRegion extends PIORegion {
    private String geofenceId;
    private String geofenceName;
    /**
     * Speed and bearing are stored as text, so their units and format are set by whoever fills
     * them.
     */
    private String deviceSpeed;
    private String deviceBearing;

    String getGeofenceId() {
        return geofenceId;
    }

    void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    String getGeofenceName() {
        return geofenceName;
    }

    void setGeofenceName(String geofenceName) {
        this.geofenceName = geofenceName;
    }

    String getDeviceSpeed() {
        return deviceSpeed;
    }

    void setDeviceSpeed(String deviceSpeed) {
        this.deviceSpeed = deviceSpeed;
    }

    String getDeviceBearing() {
        return deviceBearing;
    }

    void setDeviceBearing(String deviceBearing) {
        this.deviceBearing = deviceBearing;
    }
}
