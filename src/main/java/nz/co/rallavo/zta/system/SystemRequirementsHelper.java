/*
 * Static checks for Bluetooth LE support and for the permission and switches that location and
 * beacons depend on.
 */
package nz.co.rallavo.zta.system;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the device for what zones and beacons need.
 */
public final class SystemRequirementsHelper {
    private SystemRequirementsHelper() {
    }

    public static boolean isBluetoothLeAvailable(Context context) {
        // True only when the device declares the LE feature and also has a default adapter.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    /** The unmet requirements, in the order they are to be asked for. */
    public static List<Requirement> checkRequirements(Context context) {
        List<Requirement> unmet = new ArrayList<>();
        // Fine location is checked, because coarse permission alone leaves this requirement unmet.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            unmet.add(Requirement.LOCATION_PERMISSION);
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Because && binds tighter than ||, location counts as off when there is no manager or
        // when both providers are off. One enabled provider is enough.
        if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            unmet.add(Requirement.LOCATION_DISABLED);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no adapter is not asked to switch Bluetooth on.
        if (adapter != null && !adapter.isEnabled()) {
            unmet.add(Requirement.BLUETOOTH_DISABLED);
        }
        // For example, with permission granted, GPS off, network location on and Bluetooth off,
        // the result is [BLUETOOTH_DISABLED].
        return unmet;
    }
}
