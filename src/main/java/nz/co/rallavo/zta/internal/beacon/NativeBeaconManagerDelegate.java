/*
 * Turns each beacon-delegate callback into a native call. The handle supplied at construction is
 * passed through, so native code can route scan results, cycle ends and Bluetooth-off events.
 */
package nz.co.rallavo.zta.internal.beacon;

import android.support.annotation.NonNull;

/**
 * Encapsulate our delegates' calls into our native NativeBeaconManagerDelegate class.
 */
public class NativeBeaconManagerDelegate implements IBeaconManagerDelegate {

    private static final String TAG = NativeBeaconManagerDelegate.class.getSimpleName();

    /**
     * Passed unchanged as the first argument of every native call.
     */
    private final long handle;

    public NativeBeaconManagerDelegate(long handle) {
        this.handle = handle;
    }

    // Our c code implementation.
    public native void nativeOnLeScan(long handle, String mac, byte [] advertPacket, int rssi);
    public native void nativeOnCycleDone(long handle);
    public native void nativeOnBluetoothTurnedOff(long handle);


    @Override
    public void onLeScan(@NonNull String macAddress, @NonNull byte[] data, int rssi) {
        // The advertisement bytes and RSSI go through exactly as received.
        nativeOnLeScan(this.handle, macAddress, data, rssi);
    }

    @Override
    public void onCycleDone() {
        nativeOnCycleDone(this.handle);
    }

    @Override
    public void onBluetoothTurnedOff() {
        nativeOnBluetoothTurnedOff(this.handle);
    }
}
