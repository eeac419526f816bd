/*
 * Runs Bluetooth LE scanning through the older BluetoothAdapter.startLeScan/stopLeScan API and
 * passes each scan result to every registered LeScanCallback. start and stop switch
 * shouldBeScanning while holding the object monitor and register or unregister a receiver for
 * adapter state and discovery events. The actual scan start and stop are posted to the main
 * looper, where scanLock guards the inherited isScanning flag. The receiver restarts the scan when
 * discovery finishes or the adapter turns on. It also re-enables the adapter when it turns off
 * during the disable/enable cycle that onBluetoothInactivityWarning begins. On API 18 to 20 a
 * BluetoothCrashResolver is also started and stopped, and it is given each scanned device.
 */
package com.fenrelio.sdk.location.internal.ips;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fenrelio.sdk.utils.internal.HealthMonitor;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.List;
import java.util.Vector;

public class PreLollipopBluetoothScanner extends BluetoothRecoveryResolver implements
        BluetoothScanner,
        HealthMonitor.Observable {

    private static final String TAG = PreLollipopBluetoothScanner.class.getSimpleName();

    private Context context;
    private BluetoothAdapter btAdapter;
    private BluetoothCrashResolver btCrashResolver = null;
    /**
     * A Vector makes each add and remove synchronized, so callers on other threads can change the
     * list while scans are running.
     */
    private List<LeScanCallback> scanCallbacks = new Vector<LeScanCallback>();
    /**
     * Created only on API 18 and above. Every use sits behind the same version check or a scan
     * that only exists on those versions.
     */
    private BluetoothAdapter.LeScanCallback leScanHandler = null;
    /**
     * Serializes the posted start, stop and restart runnables on isScanning. This lock is separate
     * from the object monitor that start, stop and restart hold while posting.
     */
    private Object scanLock = new Object();
    /**
     * Requested state, set right away by start and stop. isScanning is the real state, which the
     * posted runnables set later.
     */
    private boolean shouldBeScanning = false;

    public String toString() {
        return PreLollipopBluetoothScanner.class.getSimpleName() + "@" + Integer.toHexString(hashCode())
                + " [isScanning=" + isScanning
                + ", state=" + (btAdapter != null ? btAdapter.getState() : "not initialized")
                + ", callbacks=" + scanCallbacks.size()
                + ", last=" + Utils.toDurationSince(lastEventTimestamp) + "]";
    }

    PreLollipopBluetoothScanner(Context context) {

        this.context = context;

        // Created only on API 18 to 20, so on Lollipop and later it stays null and every later use
        // checks for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            btCrashResolver = new BluetoothCrashResolver(context);
            btCrashResolver.enableDebug(Monitor.isIsEnabled());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            leScanHandler = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Updated before the RSSI check, so any callback at all counts as scan
                    // activity.
                    lastEventTimestamp = System.currentTimeMillis();
                    // Results that report an RSSI of -127 are not passed to listeners, but they
                    // still refresh the timestamp and still reach the crash resolver.
                    if (rssi != -127) {
                        // Iterating over a toArray snapshot lets listeners be added or removed
                        // during dispatch without a ConcurrentModificationException.
                        for (LeScanCallback c : scanCallbacks.toArray(new LeScanCallback[0])) {
                            c.onLeScan(device, rssi, scanRecord);
                        }
                    }
                    if (btCrashResolver != null) {
                        btCrashResolver.notifyScannedDevice(device, PreLollipopBluetoothScanner.this);
                    }
                }
            };
        }
    }

    @Override
    public synchronized void start() {

        // A second start without a stop in between does nothing, so the receiver and observer are
        // registered only once.
        if (shouldBeScanning) {
            return;
        }

        HealthMonitor.registerObservable(this);

        shouldBeScanning = true;

        Handler h = new Handler(context.getMainLooper());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (btAdapter == null) {
                btAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            // This throws after shouldBeScanning and the observer registration are already set, so
            // later start calls return early until stop runs.
            if (btAdapter == null) {
                throw new RuntimeException("No bluetooth adapter");
            }

            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

            try {
                // If registration fails, the error is logged and the scan still proceeds, but
                // adapter state changes will not trigger restart.
                context.registerReceiver(receiver, filter);
            } catch (Exception ex) {
                Monitor.add("[ ERROR ]", "Failed to register bluetooth status listener: " + ex.getLocalizedMessage());
            }

            // With the adapter off, no scan is posted here. When the receiver sees STATE_ON it
            // calls restart, which starts the scan. This early return also skips the crash
            // resolver and startRecoveryResolver.
            if (!btAdapter.isEnabled()) {
                return;
            }

            // The posted runnable checks isScanning because it can change before the runnable runs.
            // Both start and stop post to the main looper, so their runnables run in call order. A
            // start followed by a stop therefore always ends with no scan.
            h.post(new Runnable() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {

                    synchronized (scanLock) {
                        if (!isScanning) {

                            try {
                                // startLeScan returns false when it refuses to scan. If it throws,
                                // isScanning keeps its previous false value.
                                isScanning = btAdapter.startLeScan(leScanHandler);
                            } catch (Exception e) {
                                Monitor.add("[ ERROR ]", "Failed to start Bluetooth scan due to exception: " + e.getLocalizedMessage());
                            }

                            if (!isScanning) {
                                Monitor.add("[ ERROR ]", "Failed to start LE scan. Restarting Bluetooth usually helps.");
                            }
                        }
                    }
                }
            });
        }

        if (btCrashResolver != null) {
            btCrashResolver.start();
        }

        startRecoveryResolver();
    }

    public synchronized void stop() {

        // stop without a matching start does nothing, which keeps unregisterReceiver paired with
        // the earlier registerReceiver.
        if (!shouldBeScanning) {
            return;
        }

        HealthMonitor.unregisterObservable(this);

        shouldBeScanning = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        // Looked up again in case start never reached the adapter lookup.
        if (btAdapter == null) {
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (btAdapter != null) {

            try {
                // Fails and is logged if start's registration also failed, because the receiver
                // was never registered.
                context.unregisterReceiver(receiver);
            } catch (Exception ex) {
                Monitor.add("[ ERROR ]", "Failed to unregister Bluetooth state listener: " + ex.getLocalizedMessage());
            }

            Handler h = new Handler(Looper.getMainLooper());

            h.post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    synchronized (scanLock) {

                        // Calls stopLeScan only if the start runnable actually got a scan running.
                        if (isScanning) {
                            try {
                                btAdapter.stopLeScan(leScanHandler);
                            } catch (Exception e) {
                                Monitor.add("[ ERROR ]", "Exception when stopping bluetooth scan: "
                                        + e.getLocalizedMessage());
                            }
                            // Cleared even when stopLeScan threw, so a later start will try again.
                            isScanning = false;
                        }
                    }
                }
            });

            if (btCrashResolver != null) {
                btCrashResolver.stop();
            }
        }

        stopRecoveryResolver();
    }

    @Override
    protected void onBluetoothInactivityWarning() {
        Monitor.add("[SCANNER]", "Bluetooth inactivity warning");

        if (btAdapter != null) {

            isRestarting = true;

            btAdapter.disable();
        }
    }

    @Override
    protected BluetoothAdapter getBluetoothAdapter() {
        return btAdapter;
    }

    /**
     * Stops the LE scan and starts it again after a short delay.
     */
    private synchronized void restart() {

        // The same guards as start: it must have been started, be on API 18 or later, and have an
        // adapter that is enabled. Otherwise it does nothing.
        if (!shouldBeScanning) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        if (btAdapter == null) {
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (btAdapter == null) {
            return;
        }

        // An adapter that is off is handled later, when the receiver's STATE_ON branch calls
        // restart again.
        if (!btAdapter.isEnabled()) {
            return;
        }

        Handler h = new Handler(Looper.getMainLooper());

        // The stop runs first on the main looper, and the start follows 2000 ms later from the
        // same queue, so the scan is always stopped before it is started again.
        h.post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {

                synchronized (scanLock) {

                    if (isScanning) {
                        try {
                            btAdapter.stopLeScan(leScanHandler);
                        } catch (Exception e) {
                            Monitor.add("[ ERROR ]", "Exception while stopping Bluetooth scan: " + e.getLocalizedMessage());
                        }
                        isScanning = false;
                    }
                }
            }
        });

        h.postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {

                synchronized (scanLock) {

                    // Checks shouldBeScanning again because stop may have run during the 2000 ms
                    // wait. In that case the delayed start is skipped.
                    if (!isScanning && shouldBeScanning) {

                        try {
                            isScanning = btAdapter.startLeScan(leScanHandler);

                            // Reached only when startLeScan did not throw, even if it returned
                            // false.
                            startRecoveryResolver();

                        } catch (Exception ex) {
                            Monitor.add("[ ERROR ]", "Failed to start Blueooth scan: " + ex.getLocalizedMessage());
                        }

                        if (!isScanning) {
                            Monitor.add("[ ERROR ]", "Failed to start LE scan!");
                        }
                    }
                }
            }
        }, 2000);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each time system discovery finishes, the LE scan is restarted after the 2000 ms
            // delay.
            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                restart();
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                // do nothing
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the state extra is missing, it defaults to ERROR and the event is logged as
                // an error.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if(state != BluetoothAdapter.ERROR) {
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Monitor.add("[SCANNER]", "Bluetooth OFF");
                            // Turns the adapter back on only during the inactivity cycle. If the
                            // adapter is switched off from anywhere else, it stays off.
                            if(isRestarting) {

                                btAdapter.enable();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Monitor.add("[SCANNER]", "Bluetooth TURNING OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Monitor.add("[SCANNER]", "Bluetooth ON");
                            // Cleared before restart so a later STATE_OFF is not treated as part
                            // of this cycle.
                            isRestarting = false;
                            restart();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Monitor.add("[SCANNER]", "Bluetooth TURNING ON");
                            break;
                    }
                } else {
                    Monitor.add("[SCANNER]", "Bluetooth ERROR");
                }
            }
        }
    };

    @Override
    public void btStackDidRestart() {

        try {

            // restart can throw from the adapter calls. Such exceptions are logged here and do not
            // reach the caller.
            restart();

        } catch (RuntimeException ex) {

            Monitor.add("[ ERROR ]", "Failed to restart bluetooth scanning: " + ex.getLocalizedMessage());
        }
    }

    @Override
    public void addScanCallback(LeScanCallback callback) {
        // Duplicates are allowed. A callback added twice gets each result twice, and remove takes
        // out only one copy.
        scanCallbacks.add(callback);
    }

    public void removeScanCallback(LeScanCallback callback) {
        scanCallbacks.remove(callback);
    }

    @Override
    public String getReport() {
        return toString();
    }
}
