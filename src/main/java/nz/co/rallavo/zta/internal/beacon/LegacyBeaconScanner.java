/*
 * Drives BluetoothAdapter's older LE scan API for the cycles in BeaconScanner. It forwards each
 * result to the shared callback, swapping the argument order to match it.
 */
package nz.co.rallavo.zta.internal.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Scans with BluetoothAdapter.startLeScan (before API 21).
 */
class LegacyBeaconScanner extends BeaconScanner {
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            callback.onLeScan(device, scanRecord, rssi);
        }
    };

    @Override
    protected boolean startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Short-circuits, so startLeScan runs only on an enabled adapter, and its own success
            // flag is returned.
            return adapter != null && adapter.isEnabled() && adapter.startLeScan(leScanCallback);
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    protected void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            try {
                // Stops with the same callback instance that was passed to startLeScan.
                adapter.stopLeScan(leScanCallback);
            } catch (SecurityException ignored) {
            }
        }
    }
}
