/*
 * Scanner that accepts LE scan callbacks and can be started and stopped.
 */
package com.fenrelio.sdk.location.internal.ips;

public interface BluetoothScanner extends BluetoothCrashResolver.BTRestartNotifier {
    void addScanCallback(LeScanCallback callback);

    void start();

    void stop();
}
