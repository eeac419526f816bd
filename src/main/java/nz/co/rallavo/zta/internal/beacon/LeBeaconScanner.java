/*
 * Drives the platform's Bluetooth LE scanner for the cycles in BeaconScanner. It passes each
 * result that has a scan record to the shared callback and reports scan failures as cycle errors.
 */
package nz.co.rallavo.zta.internal.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * Scans with the Bluetooth LE scanner (API 21 and later).
 */
class LeBeaconScanner extends BeaconScanner {
    /**
     * One instance is kept because stopScan must pass the same callback object that started the
     * scan.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results without a scan record are dropped, so the callback always gets raw record
            // bytes.
            if (result.getScanRecord() != null) {
                callback.onLeScan(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            callback.onCycleError();
        }
    };

    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Null when there is no adapter or Bluetooth is off; startScan then returns false.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    @Override
    protected boolean startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            return false;
        }
        try {
            scanner.startScan(scanCallback);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    protected void stopScan() {
        BluetoothLeScanner scanner = scanner();
        // With Bluetooth already off there is no scanner, and the call does nothing.
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException ignored) {
            }
        }
    }
}
