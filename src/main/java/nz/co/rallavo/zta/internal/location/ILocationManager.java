package nz.co.rallavo.zta.internal.location;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geofence operations keyed by a numeric ID. Removal must use the same ID that was passed to
 * addGeofence.
 */
public interface ILocationManager {

    //region Methods (2)

    /**
     * Add geofence to natively monitor.
     * @param geofenceId The ID associated with the geofence.
     * @param latLng The center of the geofence.
     * @param radius The radius of the geofence.
     */
    void addGeofence(long geofenceId, @NonNull LatLng latLng, float radius);

    void removeGeofence(long geofenceId);

    //endregion Methods
}
