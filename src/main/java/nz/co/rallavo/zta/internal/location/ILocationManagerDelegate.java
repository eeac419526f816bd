package nz.co.rallavo.zta.internal.location;

/**
 * Told of geofence transitions by NativeLocationManager.
 */
public interface ILocationManagerDelegate {
    void onGeofenceEntered(long geofenceId);

    void onGeofenceExited(long geofenceId);
}
