/*
 * Runs a repeating scan cycle for a subclass's radio on the main thread. startScanning posts
 * startOfScan, which starts the radio and schedules endOfScan after scanMillis. endOfScan reports
 * the cycle, then either stops the radio and schedules the next start after pauseMillis, or leaves
 * the radio on and schedules the next end. The scanning flag and the handler's queue are the
 * shared state. A callback must be set before startScanning, because every runnable calls it
 * without a null check.
 */
package nz.co.rallavo.zta.internal.beacon;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for the regions' beacons in cycles: scan for scanMillis, report the cycle, pause for
 * pauseMillis (no pause: scan on), and again.
 */
abstract class BeaconScanner {

    interface BeaconScanCallback {
        void onLeScan(BluetoothDevice device, byte[] scanRecord, int rssi);

        void onCycleDone();

        void onCycleError();
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected BeaconScanCallback callback;
    protected List<Region> regions = new ArrayList<>();
    private int scanMillis = NativeBeaconManager.TERMINATED_SCAN_DURATION;
    private int pauseMillis = NativeBeaconManager.TERMINATED_PAUSE;
    private boolean scanning;

    private final Runnable endOfScan = new Runnable() {
        @Override
        public void run() {
            // With scanMillis 10000 and pauseMillis 0, onCycleDone fires every 10 seconds while
            // one radio scan keeps running.
            if (pauseMillis > 0) {
                stopScan();
                callback.onCycleDone();
                handler.postDelayed(startOfScan, pauseMillis);
            } else {
                callback.onCycleDone();
                handler.postDelayed(endOfScan, scanMillis);
            }
        }
    };

    private final Runnable startOfScan = new Runnable() {
        @Override
        public void run() {
            // A refused start ends the cycling. Clearing scanning lets a later startScanning post
            // startOfScan again.
            if (!startScan()) {
                scanning = false;
                callback.onCycleError();
                return;
            }
            handler.postDelayed(endOfScan, scanMillis);
        }
    };

    void setCallback(BeaconScanCallback callback) {
        this.callback = callback;
    }

    void setRegions(List<Region> regions) {
        // Copied, so later changes to the caller's list do not reach the scanner.
        this.regions = new ArrayList<>(regions);
    }

    /**
     * Both values are read when a runnable runs, so new timings apply from the next scheduled
     * step.
     */
    void setScanTimings(int scanMillis, int pauseMillis) {
        this.scanMillis = scanMillis;
        this.pauseMillis = pauseMillis;
    }

    boolean isScanning() {
        return scanning;
    }

    void startScanning() {
        // The flag stops a second call from posting a second, overlapping cycle.
        if (!scanning) {
            scanning = true;
            handler.post(startOfScan);
        }
    }

    void stopScanning() {
        if (scanning) {
            scanning = false;
            // Both runnables are removed first, so no pending step can restart the radio after it
            // is stopped.
            handler.removeCallbacks(startOfScan);
            handler.removeCallbacks(endOfScan);
            stopScan();
        }
    }

    /** Starts the radio scan; false when Bluetooth is off or the scan is refused. */
    protected abstract boolean startScan();

    protected abstract void stopScan();
}
