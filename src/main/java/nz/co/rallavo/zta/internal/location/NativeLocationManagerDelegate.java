/*
 * Bridges geofence enter and exit callbacks into native code. Each callback passes the stored
 * native handle and the geofence ID to the matching native method, so the native side can tell
 * which object and which geofence are meant.
 */
package nz.co.rallavo.zta.internal.location;

public class NativeLocationManagerDelegate
    implements ILocationManagerDelegate {

    //region Fields (1)

    long nativeHandle;

    //endregion Fields

    public NativeLocationManagerDelegate(long nativeHandle) {
        // The handle is kept as given and passed on every call.
        this.nativeHandle = nativeHandle;
    }

    //region Native (2)

    public native void nativeOnGeofenceEntered(long nativeHandle, long geofenceId);

    public native void nativeOnGeofenceExited(long nativeHandle, long geofenceId);

    //endregion Native

    //region Overrides (2)

    @Override
    public void onGeofenceEntered(long geofenceId) {
        // The geofence ID is forwarded unchanged, in the same long form that addGeofence used to
        // register it.
        nativeOnGeofenceEntered(nativeHandle, geofenceId);
    }

    @Override
    public void onGeofenceExited(long geofenceId) {
        nativeOnGeofenceExited(nativeHandle, geofenceId);
    }

    //endregion Overrides
}
