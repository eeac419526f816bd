/*
 * Holds a single process-wide GeofencingAccessor implementation that can be registered only once.
 * getGeofenceImpl returns it if it is set. Otherwise it forces GuideManager to initialize and
 * returns the field afterwards, which stays null if nothing registered.
 */
package com.fenrelio.sdk.location.internal.ips;

import android.content.Context;

import com.fenrelio.sdk.geofence.GeofencingApi;

@SuppressWarnings("WeakerAccess")
public abstract class GeofencingAccessor {

    /**
     * volatile so a registration made on one thread is visible to readers on others.
     */
    private static volatile GeofencingAccessor GEOFENCING_DEFAULT;

    public GeofencingAccessor() {

    }

    public static GeofencingAccessor getGeofenceImpl() {
        if (GEOFENCING_DEFAULT != null) {
            return GEOFENCING_DEFAULT;
        }

        // loading the class lets it register its implementation
        try {
            Class.forName(GuideManager.class.getName(), true,
                    GeofencingApi.class.getClassLoader());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return GEOFENCING_DEFAULT;
    }

    public static void setGeofencingDefault(GeofencingAccessor impl) {
        // A second registration throws, even with the same instance.
        if (GEOFENCING_DEFAULT != null)
            throw new IllegalStateException();
        GEOFENCING_DEFAULT = impl;
    }

    protected abstract void updateBeacon(Context context, String id, int rssi);
}
