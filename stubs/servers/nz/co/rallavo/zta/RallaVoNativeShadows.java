/*
 * Each shadow method forwards its native call, with the same long handle, to a static method of
 * RallaVoNativeEngine, so that the manager, its triggers, zones and beacon regions, and the
 * beacon, location and connectivity delegates all act on one engine. The handle that
 * createNativeInstance returns is the one the later calls pass back. Geofence entry and exit share
 * one engine method, as do connectivity gained and lost, told apart by a boolean.
 */
package nz.co.rallavo.zta;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import nz.co.rallavo.IRallaVoAction;
import nz.co.rallavo.IRallaVoActionTypeCallback;
import nz.co.rallavo.zta.internal.beacon.IBeaconManager;
import nz.co.rallavo.zta.internal.beacon.NativeBeaconManagerDelegate;
import nz.co.rallavo.zta.internal.beacon.Region;
import nz.co.rallavo.zta.internal.connectivity.NativeConnectivityManager;
import nz.co.rallavo.zta.internal.connectivity.NativeConnectivityManagerDelegate;
import nz.co.rallavo.zta.internal.location.ILocationManager;
import nz.co.rallavo.zta.internal.location.NativeLocationManagerDelegate;

/**
 * Robolectric shadows standing in for the JNI side of the zone SDK (libRallaVo): each native method
 * goes to RallaVoNativeEngine. Listed in src/test/resources/robolectric.properties.
 */
public final class RallaVoNativeShadows {
    private RallaVoNativeShadows() {
    }

    @Implements(value = NativeRallaVoManager.class, isInAndroidSdk = false)
    public static class Manager {
        @Implementation
        protected static long createNativeInstance(NativeRallaVoManager manager, ILocationManager location,
                                                   IBeaconManager beacons, NativeConnectivityManager connectivity,
                                                   String packageName) {
            return RallaVoNativeEngine.create(manager, location, beacons, connectivity);
        }

        @Implementation
        protected static void destroyNativeInstance(long handle) {
            RallaVoNativeEngine.destroy(handle);
        }

        @Implementation
        protected static void nativeStart(long handle, boolean useCache) {
            RallaVoNativeEngine.start(handle, useCache);
        }

        @Implementation
        protected static void nativeStop(long handle, boolean useCache) {
            RallaVoNativeEngine.stop(handle);
        }

        @Implementation
        protected static void nativeSessionDataChanged(long handle) {
            RallaVoNativeEngine.sessionDataChanged(handle);
        }

        @Implementation
        protected static void nativeSetAppLifeState(long handle, int state) {
            RallaVoNativeEngine.setAppLifeState(handle, state);
        }

        @Implementation
        protected static void nativeRegisterActionTypeCallback(long handle, String type, IRallaVoActionTypeCallback cb) {
            RallaVoNativeEngine.registerActionTypeCallback(handle, type, cb);
        }

        @Implementation
        protected static String[] nativeGetZones(long handle) {
            return RallaVoNativeEngine.getZones(handle);
        }

        @Implementation
        protected static String nativeGetUserData(long handle) {
            return RallaVoNativeEngine.getUserData(handle);
        }

        @Implementation
        protected static void nativeUpdateCache(long handle) {
            RallaVoNativeEngine.load(handle);
        }
    }

    @Implements(className = "nz.co.rallavo.zta.RallaVoService$IPCRallaVoTrigger", isInAndroidSdk = false)
    public static class Trigger {
        @Implementation
        protected String nativeGetName(long handle, String uuid) {
            return RallaVoNativeEngine.getTriggerName(handle, uuid);
        }

        @Implementation
        protected void nativeAttachAction(long handle, String uuid, IRallaVoAction action) {
            RallaVoNativeEngine.attachAction(handle, uuid, action);
        }
    }

    @Implements(className = "nz.co.rallavo.zta.RallaVoService$IPCRallaVoZone", isInAndroidSdk = false)
    public static class Zone {
        @Implementation
        protected String nativeGetName(long handle, String uuid) {
            return RallaVoNativeEngine.getZoneName(handle, uuid);
        }

        @Implementation
        protected String[] nativeGetTriggers(long handle, String uuid) {
            return RallaVoNativeEngine.getZoneTriggers(handle, uuid);
        }
    }

    @Implements(value = Region.class, isInAndroidSdk = false)
    public static class BeaconRegion {
        @Implementation
        protected String nativeGetUUID(long handle) {
            return RallaVoNativeEngine.regionUuid(handle);
        }

        @Implementation
        protected int nativeGetMajor(long handle) {
            return RallaVoNativeEngine.regionMajor(handle);
        }

        @Implementation
        protected int nativeGetMinor(long handle) {
            return RallaVoNativeEngine.regionMinor(handle);
        }
    }

    @Implements(value = NativeBeaconManagerDelegate.class, isInAndroidSdk = false)
    public static class BeaconDelegate {
        @Implementation
        protected void nativeOnLeScan(long handle, String mac, byte[] packet, int rssi) {
            RallaVoNativeEngine.onLeScan(handle, mac, packet, rssi);
        }

        @Implementation
        protected void nativeOnCycleDone(long handle) {
            RallaVoNativeEngine.onCycleDone(handle);
        }

        @Implementation
        protected void nativeOnBluetoothTurnedOff(long handle) {
            RallaVoNativeEngine.onBluetoothOff(handle);
        }
    }

    @Implements(value = NativeLocationManagerDelegate.class, isInAndroidSdk = false)
    public static class LocationDelegate {
        @Implementation
        protected void nativeOnGeofenceEntered(long handle, long geofenceId) {
            RallaVoNativeEngine.onGeofence(handle, geofenceId, true);
        }

        @Implementation
        protected void nativeOnGeofenceExited(long handle, long geofenceId) {
            RallaVoNativeEngine.onGeofence(handle, geofenceId, false);
        }
    }

    @Implements(value = NativeConnectivityManagerDelegate.class, isInAndroidSdk = false)
    public static class ConnectivityDelegate {
        @Implementation
        protected void nativeOnConnectivityAvailable(long handle) {
            RallaVoNativeEngine.onConnectivity(handle, true);
        }

        @Implementation
        protected void nativeOnConnectivityUnavailable(long handle) {
            RallaVoNativeEngine.onConnectivity(handle, false);
        }
    }
}
