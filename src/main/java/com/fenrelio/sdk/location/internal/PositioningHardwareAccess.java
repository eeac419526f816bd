/*
 * Decides whether the app can use GPS, network location, passive location and Bluetooth beacons by
 * combining manifest declarations, runtime grants, provider or adapter state and Wi-Fi state into
 * one int status. Negative statuses are errors, while zero and positive mean the source is usable,
 * possibly with a hint for the user; the canUse methods rely on that sign. Manifest lookups are
 * cached per permission name in a static map for the life of the process, but runtime grants are
 * checked again on every call. A separate set of helpers lists a fixed group of permissions and
 * reports which are not granted.
 */
package com.fenrelio.sdk.location.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PositioningHardwareAccess {

    /**
     * Errors are negative and usable results are zero or positive, which is the only thing the
     * canUse methods test with >= STATUS_OK.
     */
    public static int STATUS_ERR_HW_MISSING = -1;
    public static int STATUS_OK = 0;
    public static int STATUS_OK_BUT_TURN_WIFI_ON = 1;
    public static int STATUS_OK_BUT_ALL_HW_OFF = 2;
    public static int STATUS_ERR_PERMISSION_NOT_IN_MANIFEST = -3;
    public static int STATUS_ERR_PERMISSION_NOT_GRANTED = -4;

    /**
     * Keyed by permission name; false results are stored too, including ones caused by an
     * exception, so a failed lookup is never retried.
     */
    private static Map<String, Boolean> MANIFEST_CACHE = new HashMap<String, Boolean>();

    private static boolean hasPermissionInManifest(Context cntx, String perm_id) {
        if (!MANIFEST_CACHE.containsKey(perm_id)) {
            boolean ret = false;
            try {
                cntx = cntx.getApplicationContext();
                PackageInfo info = cntx.getPackageManager().getPackageInfo(cntx.getPackageName(), PackageManager.GET_PERMISSIONS);

                // requestedPermissions is null when the manifest requests nothing, so the loop is
                // skipped and the answer stays false.
                if (info.requestedPermissions != null) {
                    for (String perm : info.requestedPermissions) {
                        if (perm.equals(perm_id)) {
                            ret = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                //Fall through to false.
                e.printStackTrace();
            }
            MANIFEST_CACHE.put(perm_id, ret);
        }
        return MANIFEST_CACHE.get(perm_id);
    }

    /**
     * Not cached, so it reflects grants or revocations the user makes while the app is running.
     */
    private static boolean hasGrantedPermission(Context cntx, String perm_id) {
        return ContextCompat.checkSelfPermission(cntx, perm_id) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean locationProviderEnabled(Context cntx, String providerName) {
        LocationManager manager = (LocationManager) cntx.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(providerName);
    }

    /**
     * Answers true only when Wi-Fi state can actually be read and is off; without
     * ACCESS_WIFI_STATE in the manifest, with no Wi-Fi service, or on any exception it answers
     * false, so callers never suggest turning Wi-Fi on based on a guess.
     */
    private static boolean wifiIsOffForSure(Context cntx) {
        try {
            if (hasPermissionInManifest(cntx, android.Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifiManager = (WifiManager) cntx.getSystemService(Context.WIFI_SERVICE);
                return wifiManager != null && !wifiManager.isWifiEnabled();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /*
     * Checks if the list of possible location providers should contain 'passive'
     */
    public static int accessPassively(Context cntx) {
        // Passive access depends only on fine location being both declared and granted.
        if (!hasPermissionInManifest(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            return STATUS_ERR_PERMISSION_NOT_IN_MANIFEST;
        } else if (!hasGrantedPermission(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            return STATUS_ERR_PERMISSION_NOT_GRANTED;
        }
        return STATUS_OK;
    }

    /**
     * Checks run in a fixed order: manifest, runtime grant, GPS provider, then Wi-Fi, and the
     * first failing check decides the result. For example, fine location granted, GPS on and Wi-Fi
     * off gives 1, which canUseGPS still treats as usable.
     */
    public static int statusGPS(Context cntx) {
        /*
         * Permissions
         */
        if (!hasPermissionInManifest(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            return STATUS_ERR_PERMISSION_NOT_IN_MANIFEST;
        } else if (!hasGrantedPermission(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            return STATUS_ERR_PERMISSION_NOT_GRANTED;
        }

        /*
         * Hardware
         */
        if (!locationProviderEnabled(cntx, LocationManager.GPS_PROVIDER)) {
            // The value 2 is positive, so a disabled GPS provider still makes canUseGPS return
            // true.
            return STATUS_OK_BUT_ALL_HW_OFF;
        }

        /*
         * Wifi off?
         */
        if (wifiIsOffForSure(cntx)) {
            return STATUS_OK_BUT_TURN_WIFI_ON;
        }
        return STATUS_OK;
    }


    /*
     * Check if network based location can be used.
     */
    public static int accessNetwork(Context cntx) {
        // When fine location is declared, a grant of either fine or coarse is enough. For example,
        // fine declared but denied and coarse granted moves on to the Wi-Fi check instead of
        // failing.
        if (hasPermissionInManifest(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION)) { //We have access_fine_location
            if (!hasGrantedPermission(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION) && !hasGrantedPermission(cntx, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return PositioningHardwareAccess.STATUS_ERR_PERMISSION_NOT_GRANTED;
            } else if (wifiIsOffForSure(cntx)) {
                return PositioningHardwareAccess.STATUS_OK_BUT_TURN_WIFI_ON;
            }
        } else if (hasPermissionInManifest(cntx, android.Manifest.permission.ACCESS_COARSE_LOCATION)) { //We have only access_coarse_location
            if (!hasGrantedPermission(cntx, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return PositioningHardwareAccess.STATUS_ERR_PERMISSION_NOT_GRANTED;
            } else if (wifiIsOffForSure(cntx)) {
                return PositioningHardwareAccess.STATUS_OK_BUT_TURN_WIFI_ON;
            }
        } else {
            return PositioningHardwareAccess.STATUS_ERR_PERMISSION_NOT_IN_MANIFEST;
        }
        // Reached when a permission is granted and Wi-Fi is not known to be off.
        return PositioningHardwareAccess.STATUS_OK;
    }

    /**
     * Both Bluetooth permissions must be declared and the platform must be at least API 18, since
     * BluetoothManager is obtained below.
     */
    public static int accessBeacons(Context cntx) {
        if (!hasPermissionInManifest(cntx, android.Manifest.permission.BLUETOOTH)) {
            return STATUS_ERR_PERMISSION_NOT_IN_MANIFEST;
        }
        if (!hasPermissionInManifest(cntx, android.Manifest.permission.BLUETOOTH_ADMIN)) {
            return STATUS_ERR_PERMISSION_NOT_IN_MANIFEST;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return STATUS_ERR_HW_MISSING;
        }

        try {
            BluetoothAdapter adapter = ((BluetoothManager) cntx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // A null adapter means the device has no Bluetooth.
            if (adapter == null) {
                return STATUS_ERR_HW_MISSING;
            }

            if (!adapter.isEnabled()) {
                return STATUS_OK_BUT_ALL_HW_OFF;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return STATUS_ERR_HW_MISSING;
            }
        } catch (Exception e) {
            // Any exception while obtaining or querying the adapter, such as a missing service, is
            // reported as missing hardware.
            return STATUS_ERR_HW_MISSING;
        }

        // Only apps targeting API 23 or later must also declare and be granted fine location here;
        // older targets skip this check.
        if (cntx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            if (!hasPermissionInManifest(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                return STATUS_ERR_PERMISSION_NOT_IN_MANIFEST;
            }

            if (!hasGrantedPermission(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                return STATUS_ERR_PERMISSION_NOT_GRANTED;
            }
        }

        return PositioningHardwareAccess.STATUS_OK;
    }

    /**
     * Each canUse method accepts any non-negative status, so the "hardware off" and "turn Wi-Fi
     * on" hints still count as usable.
     */
    public static boolean canUseGPS(Context cntx) {
        return statusGPS(cntx) >= STATUS_OK;
    }

    public static boolean canUseBeacons(Context cntx) {
        return accessBeacons(cntx) >= STATUS_OK;
    }

    public static boolean canUseNetwork(Context cntx) {
        return accessNetwork(cntx) >= STATUS_OK;
    }

    public static boolean canUsePassively(Context cntx) {
        return accessPassively(cntx) >= STATUS_OK;
    }

    /*
    Basically just check if the user is allowing the app to use GPS.
     */
    public static boolean allowedAccessGPS(Context cntx) {
        // Looks only at permissions and ignores whether the GPS provider or Wi-Fi is on.
        return hasPermissionInManifest(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION) && hasGrantedPermission(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean allowedAccessNetwork(Context cntx) {
        // Either a coarse or a fine grant, each with its manifest entry, is enough for network
        // location.
        return (hasPermissionInManifest(cntx, android.Manifest.permission.ACCESS_COARSE_LOCATION) && hasGrantedPermission(cntx, android.Manifest.permission.ACCESS_COARSE_LOCATION)) ||
                (hasPermissionInManifest(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION) && hasGrantedPermission(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION));
    }

    public static boolean allowedAccessPassive(Context cntx) {
        return hasPermissionInManifest(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION) && hasGrantedPermission(cntx, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasAllPermissions(Context cntx) {
        return hasAllPermissions(cntx, getPermissions());
    }

    /**
     * A new array is built on each call, so callers may change it without affecting later calls.
     */
    public static String[] getPermissions()  {
        return new String[] {
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_ADMIN,
                android.Manifest.permission.WAKE_LOCK,
        };
    }

    public static boolean hasAllPermissions(Context cntx, String[] permissionList) {
        for (String perm : permissionList) {
            // Stops at the first denied permission; an empty list yields true.
            if (ContextCompat.checkSelfPermission(cntx, perm) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static String[] getMissingPermissions(Context cntx) {
        return getMissingPermissions(cntx, getPermissions());
    }

    public static String[] getMissingPermissions(Context cntx, String[] permissions) {
        ArrayList<String> storage = new ArrayList<String>();

        for (String perm : permissions) {
            // Keeps the input order. For example, if only BLUETOOTH_ADMIN is denied, the result
            // holds just that one name.
            if (ContextCompat.checkSelfPermission(cntx, perm) != PackageManager.PERMISSION_GRANTED) {
                storage.add(perm);
            }
        }
        // Pre-sized so toArray fills this array instead of allocating another.
        String[] ret = new String[storage.size()];
        ret = storage.toArray(ret);
        return ret;
    }
}
