/*
 * Turns the system Bluetooth state broadcast into onBluetoothOn and onBluetoothOff calls to its
 * listeners. The receiver is registered only between start and stop. release also drops every
 * listener.
 */
package nz.co.rallavo.zta.internal.x;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when Bluetooth is switched on or off, between start and stop.
 */
public class BluetoothStateMonitor {

    public interface BluetoothStateListener {
        void onBluetoothOn();

        void onBluetoothOff();
    }

    private final Context context;
    private final List<BluetoothStateListener> listeners = new ArrayList<>();
    private boolean started;
    /**
     * Intermediate states such as turning on or off are ignored. A missing extra reads as ERROR,
     * which is ignored too.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Iterates over a copy, so a listener added during a callback does not disturb the
            // loop.
            for (BluetoothStateListener listener : new ArrayList<>(listeners)) {
                if (state == BluetoothAdapter.STATE_ON) {
                    listener.onBluetoothOn();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    listener.onBluetoothOff();
                }
            }
        }
    };

    public BluetoothStateMonitor(Context context) {
        this.context = context;
    }

    public void addListener(BluetoothStateListener listener) {
        // Duplicates are kept, so a listener added twice is called twice.
        listeners.add(listener);
    }

    public void start() {
        // The flag prevents a double registration; unregistering a receiver that is not registered
        // would throw.
        if (!started) {
            context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            started = true;
        }
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(receiver);
            started = false;
        }
    }

    public void release() {
        stop();
        listeners.clear();
    }
}
