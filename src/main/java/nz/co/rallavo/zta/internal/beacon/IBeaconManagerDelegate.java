/*
 * Receives scan results, scan-cycle completion and Bluetooth-off events from a beacon manager.
 */
package nz.co.rallavo.zta.internal.beacon;

import android.support.annotation.NonNull;

public interface IBeaconManagerDelegate {

    void onLeScan(@NonNull String macAddress, @NonNull byte[] data, int rssi);
    void onCycleDone();
    void onBluetoothTurnedOff();
}
