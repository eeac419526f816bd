package com.fenrelio.sdk.location.internal.ips;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Works around the Bluetooth stack of Android 4.3 to 4.4 (API 18 to 20), which stops scanning once it
 * has seen too many distinct devices: counts the distinct devices of a scan session and, past the
 * limit, turns Bluetooth off and on again, then tells the scanner that the stack restarted.
 */
public class BluetoothCrashResolver {
    private static final String TAG = BluetoothCrashResolver.class.getSimpleName();
    /** Distinct devices a session may see before the stack is restarted. */
    private static final int MAX_DISTINCT_DEVICES = 1900;

    public interface BTRestartNotifier {
        void btStackDidRestart();
    }

    private final Context context;
    private final Set<String> distinctDevices = new HashSet<>();
    private boolean debug = false;
    private boolean recovering = false;
    private BTRestartNotifier notifier;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (recovering && state == BluetoothAdapter.STATE_OFF) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.enable();
                }
            } else if (recovering && state == BluetoothAdapter.STATE_ON) {
                recovering = false;
                if (debug) Log.d(TAG, "bluetooth stack restarted");
                if (notifier != null) {
                    notifier.btStackDidRestart();
                }
            }
        }
    };

    public BluetoothCrashResolver(Context context) {
        this.context = context.getApplicationContext();
    }

    public void enableDebug(boolean debug) {
        this.debug = debug;
    }

    public void start() {
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void stop() {
        context.unregisterReceiver(receiver);
    }

    public void notifyScannedDevice(BluetoothDevice device, BTRestartNotifier notifier) {
        this.notifier = notifier;
        distinctDevices.add(device.getAddress());
        if (distinctDevices.size() > MAX_DISTINCT_DEVICES && !recovering) {
            if (debug) Log.d(TAG, "seen " + distinctDevices.size() + " devices, restarting bluetooth");
            distinctDevices.clear();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                recovering = true;
                adapter.disable();
            }
        }
    }
}
