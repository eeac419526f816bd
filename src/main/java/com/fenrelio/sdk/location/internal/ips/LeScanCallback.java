package com.fenrelio.sdk.location.internal.ips;

import android.bluetooth.BluetoothDevice;

/**
 * Receives advertisements from a BluetoothScanner. Results with an RSSI of -127 are never
 * delivered.
 */
public interface LeScanCallback {
    /**
     * Callback reporting a LE device found during a device scan.
     *
     * @param device - Identifies the remote device
     * @param rssi - The RSSI value for the remote device as reported
     *            by the Bluetooth hardware.
     * @param scanRecord - The content of the advertisement record offered by the remote device.
     */
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
