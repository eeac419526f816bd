/*
 * Runs a continuous low-latency Bluetooth LE scan and hands each usable advertisement to every
 * registered LeScanCallback, while watching adapter state to recover from failures. start
 * registers a broadcast receiver for adapter state changes, begins the scan and registers with
 * HealthMonitor, whose reports come from toString; stop undoes all three. Scan failures, adapter
 * errors and a scanner still missing after the adapter turns on are handled in one of two ways.
 * autoRestartAdapter disables the adapter and relies on the receiver to re-enable it and start
 * scanning again. When auto recovery is off, the code instead broadcasts a restart-recommended
 * intent carrying a reason and an error code. The inherited isRestarting flag and recovery
 * resolver tie these paths together.
 */
package com.fenrelio.sdk.location.internal.ips;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenrelio.sdk.utils.internal.HealthMonitor;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The {@link LollipopBluetoothScanner} class uses Android 5/Lollipop/API 21 or newer SDK features.
 */
@TargetApi(21)
public class LollipopBluetoothScanner extends BluetoothRecoveryResolver implements BluetoothScanner, HealthMonitor.Observable {

    private static final String TAG = LollipopBluetoothScanner.class.getSimpleName();

    /**
     * Labels that getStateDebugString uses for toString and the health report.
     */
    private static final String DBG_STRING_STATE_OFF = "OFF";
    private static final String DBG_STRING_STATE_TURNING_OFF = "TURNING_OFF";
    private static final String DBG_STRING_STATE_ON = "ON";
    private static final String DBG_STRING_STATE_TURNING_ON = "TURNING_ON";
    private static final String DBG_STRING_STATE_NOT_HANDLED = "NOT_HANDLED-";

    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private ScanSettings settings;
    private List<ScanFilter> filters;
    /**
     * A Vector keeps additions from other threads synchronized, and every entry is called for each
     * accepted scan result.
     */
    private List<LeScanCallback> scanCallbacks = new Vector<>();

    /**
     * Only autoRestartAdapter changes this counter and nothing here resets it, so at most three
     * power cycles are attempted over this instance's lifetime.
     */
    private int adapterAutoRestartAttempts = 0;

    LollipopBluetoothScanner(Context ctx) {

        context = ctx;

        // Low-latency mode with an empty filter list reports every advertisement seen, at the
        // highest scan duty cycle.
        settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        filters = new ArrayList<ScanFilter>();
        BluetoothManager manager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        // getBluetoothLeScanner yields null while Bluetooth is off; the receiver fetches the
        // scanner again when the adapter reports STATE_ON.
        scanner = adapter.getBluetoothLeScanner();

        if (scanner == null) {
            Monitor.add("[ ERROR ]", "Failed to initialize BluetoothLeScanner!");
        }

        // The callback is created once and reused, because stopScan must be given the same object
        // that startScan used.
        scanCallback = createScanCallback();
    }

    private ScanCallback createScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // lastEventTimestamp comes from the base class, and toString reports the time
                // elapsed since it.
                lastEventTimestamp = System.currentTimeMillis();
                postResult(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                lastEventTimestamp = System.currentTimeMillis();
                // Each result in a batch goes through the same RSSI and scan-record check as a
                // single result.
                for (ScanResult result : results) {
                    postResult(result);
                }
            }

            private void postResult(ScanResult result) {

                int rssi = result.getRssi();

                // RSSI value equal to (-127) means it's unavailable; a result without a scan
                // record carries no advertisement.
                if (rssi != -127 && result.getScanRecord() != null) {
                    // Each registered callback receives the device, the RSSI and the raw
                    // advertisement bytes.
                    for (LeScanCallback scanCallback : scanCallbacks) {
                        scanCallback.onLeScan(result.getDevice(), rssi, result.getScanRecord().getBytes());
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Monitor.add("[ ERROR ]", "Bluetooth Scan failure: " + errorCode);

                // When the scan is already started, it is stopped and started again; any other
                // error code leads to recovery.
                if (errorCode == ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                    restartScan();
                }
                else {
                    if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                        // Try re-initializing Bluetooth adapter, to see if it helps
                        BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                        // A registration failure refreshes the adapter reference before recovery,
                        // but the existing scanner object is kept.
                        adapter = btManager.getAdapter();
                    }

                    // With auto recovery on, the adapter is power-cycled. Otherwise the app gets a
                    // broadcast with reason 1 and the error code, and scanning stops.
                    if (BluetoothRecoveryResolver.AUTO_RECOVERY_ENABLED) {
                        autoRestartAdapter();
                    } else {
                        // Notify listeners of priority error
                        Intent intent = new Intent("com.fenrelio.sdk.STATUS_BLUETOOTH_RESTART_RECOMMENDED");
                        intent.putExtra("com.fenrelio.sdk.reason", 1);
                        intent.putExtra("com.fenrelio.sdk.error.code", errorCode);
                        context.sendBroadcast(intent);

                        stopScan();
                    }
                }
            }
        };
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(LollipopBluetoothScanner.class.getSimpleName()).append("@").append(Integer.toHexString(hashCode()))
                .append("[")
                .append("state=").append(getStateDebugString(adapter)).append(", ")
                .append("callbacks=").append(scanCallbacks.size()).append(", ")
                .append("last=").append(Utils.toDurationSince(lastEventTimestamp))
                .append("]");
        return builder.toString();
    }

    /**
     * States outside the four handled ones are returned as NOT_HANDLED- followed by the raw state
     * number.
     */
    private static String getStateDebugString(BluetoothAdapter adapter) {
        if (adapter != null) {
            int state = adapter.getState();
            if (state == BluetoothAdapter.STATE_OFF) {
                return DBG_STRING_STATE_OFF;
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                return DBG_STRING_STATE_TURNING_OFF;
            } else if (state == BluetoothAdapter.STATE_ON) {
                return DBG_STRING_STATE_ON;
            } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
                return DBG_STRING_STATE_TURNING_ON;
            } else {
                return DBG_STRING_STATE_NOT_HANDLED + state;
            }
        } else {
            return "adapter not initialized";
        }
    }

    @Override
    public void addScanCallback(LeScanCallback callback) {
        scanCallbacks.add(callback);
    }

    @Override
    public void start() {
        registerReceiver();
        startScan();
        HealthMonitor.registerObservable(this);
    }

    /**
     * The recovery resolver starts whenever a scanner exists, even if the adapter is disabled and
     * no scan began. With no scanner, nothing starts.
     */
    private void startScan() {
        if (scanner != null) {
            if (adapter.isEnabled()) {
                scanner.startScan(filters, settings, scanCallback);
            } else {
                Monitor.add("[ ERROR ]", "Did not start scan because adapter is disabled!");
            }
            startRecoveryResolver();
        } else {
            Monitor.add("[ ERROR ]", "Can't start: no Bluetooth Scanner!");
        }
    }

    private void registerReceiver() {
        // Create and register the receiver
        IntentFilter br = new IntentFilter();
        br.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        br.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        br.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        try {
            // A failed registration is only logged and scanning still starts. Adapter state
            // changes then go unseen, so the receiver's re-enable and rescan steps never run.
            context.registerReceiver(receiver, br);
        } catch (Exception e) {
            Monitor.add("[ ERROR ]", "Failed to register bluetooth status listener: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void stop() {
        unregisterReceiver();
        stopScan();
        HealthMonitor.unregisterObservable(this);
    }

    private void unregisterReceiver() {
        try {
            // Unregistering a receiver that was never registered throws; the exception is printed
            // and ignored so stop still goes on to stop the scan.
            context.unregisterReceiver(receiver);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void stopScan() {
        if (scanner != null) {
            // The platform stopScan is called only while the adapter is on, but the recovery
            // resolver is stopped in every case, even when there is no scanner.
            if (adapter.isEnabled()) {
                scanner.stopScan(scanCallback);
            }
        } else {
            Monitor.add("[ ERROR ]", "Can't stop: no Bluetooth Scanner!");
        }
        stopRecoveryResolver();
    }

    @Override
    public void btStackDidRestart() {
        // noop
    }

    @Override
    protected void onBluetoothInactivityWarning() {
        // Broadcasts an inactivity warning to the app, then restarts the scan.
        Monitor.add("[SCANNER]", "Bluetooth inactivity warning");

        // Notify listeners
        Intent serviceInterrupted = new Intent("com.fenrelio.sdk.STATUS_BLUETOOTH_INACTIVITY_WARNING");
        context.sendBroadcast(serviceInterrupted);

        restartScan();
    }

    private void restartScan() {
        Monitor.add("[SCANNER]", "restarting scan...");
        // stopScan stops the recovery resolver and startScan starts it again, so the resolver
        // restarts together with the scan.
        stopScan();
        startScan();
    }

    @Override
    protected BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    private void autoRestartAdapter() {
        // Attempts one to three each log a count such as 1/3, stop the scan, set isRestarting and
        // disable the adapter. The receiver then turns STATE_OFF into enable and STATE_ON into a
        // fresh scan.
        if (adapterAutoRestartAttempts < 3) {
            Monitor.add("[ DEBUG ]", "BluetoothScanner auto restart " + (adapterAutoRestartAttempts + 1) + File.separator + "3");
            adapterAutoRestartAttempts++;

            // Stop scanning and disable adapter. Restart will happen
            // when we get ACTION_STATE_CHANGED event after disabling
            stopScan();
            isRestarting = true;
            adapter.disable();

        } else {
            // A fourth call gives up: the adapter is left disabled and the app gets a
            // restart-recommended broadcast with reason 0 and error code 3.
            Monitor.add("[ DEBUG ]", "BluetoothScanner auto restart failed. Tried 3 times.");

            // Stop, disable, notify
            stopScan();
            adapter.disable();
            Intent intent = new Intent("com.fenrelio.sdk.STATUS_BLUETOOTH_RESTART_RECOMMENDED");
            intent.putExtra("com.fenrelio.sdk.reason", 0);
            intent.putExtra("com.fenrelio.sdk.error.code", 3);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public String getReport() {
        return toString();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Get the extra data included in the Intent
            String action = intent.getAction();

            // Discovery started/finished events are ignored
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Only ACTION_STATE_CHANGED is acted on. A missing state extra reads as ERROR and
                // takes the error branch.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Monitor.add("[SCANNER]", "Bluetooth OFF");
                        // Enabling will trigger another broadcast with BluetoothAdapter.STATE_TURNING_ON
                        if (isRestarting) {
                            adapter.enable();
                        }
                        // The resolver stays stopped while the adapter is off; startScan restarts
                        // it after STATE_ON.
                        stopRecoveryResolver();

                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Monitor.add("[SCANNER]", "Bluetooth TURNING OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Monitor.add("[SCANNER]", "Bluetooth ON");

                        // Cleared on every STATE_ON, including ones not caused by an auto restart,
                        // and before the lookup below, whose auto restart sets it again.
                        isRestarting = false;

                        // Was previously null (either auto restart or BT was disabled when SDK started)
                        if (scanner == null) {
                            scanner = adapter.getBluetoothLeScanner();
                            if (scanner != null) {
                                Monitor.add("[ DEBUG ]", "Retrieved BluetoothLeScanner");
                            } else {
                                // If the scanner still cannot be obtained, auto recovery
                                // power-cycles the adapter again; otherwise the app gets a
                                // broadcast with reason 2 and code 2.
                                if (BluetoothRecoveryResolver.AUTO_RECOVERY_ENABLED) {
                                    autoRestartAdapter();
                                } else {
                                    Monitor.add("[ DEBUG ]", "Failed to retrieve BluetoothLeScanner");

                                    // Notify app. Can try refreshing Bluetooth
                                    Intent restartIntent = new Intent("com.fenrelio.sdk.STATUS_BLUETOOTH_RESTART_RECOMMENDED");
                                    restartIntent.putExtra("com.fenrelio.sdk.reason", 2);
                                    restartIntent.putExtra("com.fenrelio.sdk.error.code", 2);
                                    context.sendBroadcast(restartIntent);
                                }
                            }
                        }

                        // Runs even when the scanner is still null, in which case startScan only
                        // logs. After a successful lookup it starts both scanning and the
                        // resolver.
                        startScan();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Monitor.add("[SCANNER]", "Bluetooth TURNING ON");
                        break;
                    case BluetoothAdapter.ERROR:
                        Monitor.add("[SCANNER]", "Bluetooth ERROR");

                        // An adapter ERROR gets the same recovery choice as a scan failure; the
                        // broadcast carries reason 0 and code 0.
                        if (BluetoothRecoveryResolver.AUTO_RECOVERY_ENABLED) {
                            autoRestartAdapter();
                        } else {
                            // Notify app. Can try restarting the SDK or whole app
                            Intent restartIntent = new Intent("com.fenrelio.sdk.STATUS_BLUETOOTH_RESTART_RECOMMENDED");
                            restartIntent.putExtra("com.fenrelio.sdk.reason", 0);
                            restartIntent.putExtra("com.fenrelio.sdk.error.code", 0);
                            context.sendBroadcast(restartIntent);
                        }
                        break;
                    default:
                        // Any other state value is only logged.
                        Monitor.add("[SCANNER]", "WARNING - unhandled event: " + state);
                        break;
                }
            }
        }
    };

}
