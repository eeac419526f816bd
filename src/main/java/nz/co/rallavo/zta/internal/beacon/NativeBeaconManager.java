/*
 * Runs Bluetooth LE beacon scanning for a list of natively held regions, using LeBeaconScanner on
 * Lollipop and later and LegacyBeaconScanner before that. The scan mode picks a scan duration and
 * a pause, which are pushed to the scanner as its timings: foreground scans 1000 ms with no pause,
 * background scans 5000 ms with a 10000 ms pause, and terminated scans 5000 ms with a 60000 ms
 * pause. Scanner callbacks are relayed to the delegate, and a cycle error stops scanning and is
 * reported as Bluetooth turned off. Without Bluetooth LE at construction, the IBeaconManager
 * methods other than setDelegate and the Bluetooth on/off notifications do nothing.
 */
package nz.co.rallavo.zta.internal.beacon;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nz.co.rallavo.shared.utils.RallaVoLog;
import nz.co.rallavo.zta.system.SystemRequirementsHelper;

/**
 * Our rich implementation of the IBeaconManager that adds:
 *   * Pauses of special values.
 *   * Scanning handled between our apps life states.
 *   * Close coupling to BluetoothManager.
 */
public class NativeBeaconManager implements IBeaconManager, BeaconScanner.BeaconScanCallback {

    static private final String TAG = NativeBeaconManager.class.getSimpleName();

    static final int FOREGROUND_SCAN_DURATION = 1000;    // Milliseconds
    static final int BACKGROUND_SCAN_DURATION = 5000;
    static final int TERMINATED_SCAN_DURATION = 5000;
    static final int FOREGROUND_PAUSE = 0;
    static final int BACKGROUND_PAUSE = 10000;
    static final int TERMINATED_PAUSE = 60000;

    private final BeaconScanner scanner;

    private IBeaconManagerDelegate delegate;

    private List<Region> regions;
    /**
     * The initial mode matches the initial timings below, so a first setScanMode(TERMINATED) is
     * ignored as a duplicate, and start() applies the terminated timings.
     */
    private ScanMode scanMode = ScanMode.TERMINATED;
    /**
     * Decided once, in the constructor. When false, the scanning methods and the Bluetooth on/off
     * notifications become no-ops.
     */
    private boolean bluetoothAvailable = true;

    private int pauseMillis = TERMINATED_PAUSE;
    private int scanMillis = TERMINATED_SCAN_DURATION;

    public NativeBeaconManager(Context context) {

        if (!SystemRequirementsHelper.isBluetoothLeAvailable(context)) {
            RallaVoLog.e("BluetoothLe not available");

            bluetoothAvailable = false;
        }

        // Lollipop is API level 21, so lower levels get the legacy scanner.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            scanner = new LegacyBeaconScanner();
        } else {
            scanner = new LeBeaconScanner();
        }

        regions = new ArrayList<>();
        // The scanner reports back to this object, which forwards to the delegate.
        scanner.setCallback(this);
    }

    //region IBeaconManaager Overrides
    @Override
    public void updateRegions(final@NonNull long[] regionHandles) {

        if (bluetoothAvailable) {
            // The list is cleared and any running scan is stopped before rebuilding, so the
            // scanner is not left running against the old regions.
            regions.clear();

            if (scanner.isScanning()) {
                scanner.stopScanning();
            }

            for (long handle : regionHandles) {
                // Each handle is wrapped as given, duplicates included.
                Region region = new Region(handle);
                regions.add(region);
            }

            scanner.setRegions(regions);

            // An empty handle array leaves scanning stopped.
            if (!regions.isEmpty()) {
                scanner.startScanning();
            }
        }
    }

    @Override
    public void start() {
        if (bluetoothAvailable) {
            // This only applies the current timings. Scanning itself is started by updateRegions
            // or bluetoothTurnedOn.
            scanner.setScanTimings(this.scanMillis, this.pauseMillis);
        }
    }

    @Override
    public void stop() {
        if (bluetoothAvailable) {
            scanner.stopScanning();
        }
    }

    /**
     * our app state has changed so we must adjust the
     * duty cycle of the scanning.
     */
    @Override
    public void setScanMode(ScanMode state) {

        if (bluetoothAvailable) {

            // if this is a duplicate update then ignore it.
            if (this.scanMode == state) {
                return;
            }
            this.scanMode = state;

            // For example, BACKGROUND sets a 5000 ms scan followed by a 10000 ms pause.
            switch (state) {

                case FOREGROUND:
                    pauseMillis = FOREGROUND_PAUSE;
                    scanMillis = FOREGROUND_SCAN_DURATION;
                    break;

                case BACKGROUND:
                    pauseMillis = BACKGROUND_PAUSE;
                    scanMillis = BACKGROUND_SCAN_DURATION;
                    break;

                case TERMINATED:
                    pauseMillis = TERMINATED_PAUSE;
                    scanMillis = TERMINATED_SCAN_DURATION;
                    break;

                default:
                    break;
            }

            // Passed to the scanner at once through the same call that start uses.
            scanner.setScanTimings(this.scanMillis, this.pauseMillis);
        }
    }
    //endregion

    /**
     * Our Bluetooth Manager notifies that Bluetooth is available.
     */
    public void bluetoothTurnedOn() {
        // Scanning resumes only if regions were set earlier. With no regions the scanner stays
        // idle.
        if (bluetoothAvailable && !this.regions.isEmpty()) {
            scanner.startScanning();
        }
    }

    /**
     * Our Bluetooth Manager notifies that Bluetooth has gone.
     */
    public void bluetoothTurnedOff() {
        // The delegate is told only when a scan was actually running.
        if (bluetoothAvailable && scanner.isScanning()) {
            scanner.stopScanning();
            delegate.onBluetoothTurnedOff();
        }
    }

    //region BeaconScanCallback Overrides
    /**
     * The delegate of the Bluetooth LE scanner
     * provides the real underying implementation.
     */
    @Override
    public void onLeScan(@NonNull BluetoothDevice device, @NonNull byte[] scanRecord, int rssi) {
        // The BluetoothDevice is reduced to its address string for the delegate.
        delegate.onLeScan(device.getAddress(), scanRecord, rssi);
    }

    @Override
    public void onCycleDone() {
       delegate.onCycleDone();
    }

    @Override
    public void onCycleError() {
        // A failed cycle is handled like Bluetooth going off: scanning stops and the delegate gets
        // onBluetoothTurnedOff.
        scanner.stopScanning();
        delegate.onBluetoothTurnedOff();
    }
    //endregion

    @Override
    public void setDelegate(IBeaconManagerDelegate iBeaconManagerDelegate) {
        // The callbacks above call the delegate without a null check, so it needs to be set before
        // scanning starts.
        this.delegate = iBeaconManagerDelegate;
    }
}
