/*
 * Watches for a stall in Bluetooth events and calls a subclass hook when one is found. Starting
 * the resolver posts a verifier on the main looper that runs every 15 seconds. Each run checks
 * that the adapter is on and that no event has been stamped within that interval, and if both hold
 * it warns the subclass and reschedules itself. Subclasses are expected to update
 * lastEventTimestamp as events arrive.
 */
package com.fenrelio.sdk.location.internal.ips;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class BluetoothRecoveryResolver {

    public static boolean AUTO_RECOVERY_ENABLED = false;

    private static final long INTERVAL = 15000L;

    @Deprecated
    protected boolean isScanning = false;

    protected boolean isRestarting = false;

    protected long lastEventTimestamp = -1;

    private Handler handler = new Handler(Looper.getMainLooper());

    protected void startRecoveryResolver() {
        poll(new BluetoothPulseVerifier(this));
    }

    protected void stopRecoveryResolver() {
        handler.removeCallbacksAndMessages(null);
    }

    private void poll(Runnable runnable) {
        // Clearing the queue first keeps a single pending verifier, so repeated starts do not
        // stack polls.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, INTERVAL);
    }

    private boolean shouldRestart() {
        BluetoothAdapter defaultAdapter = getBluetoothAdapter();
        if (defaultAdapter == null) return false;
        // While lastEventTimestamp is still -1 the gap always exceeds the interval, so an adapter
        // that is on but has reported nothing triggers a warning on the first run.
        if (defaultAdapter.getState() == BluetoothAdapter.STATE_ON && System.currentTimeMillis() - lastEventTimestamp > INTERVAL) {
            return true;
        }
        return false;
    }

    protected abstract BluetoothAdapter getBluetoothAdapter();

    protected abstract void onBluetoothInactivityWarning();

    private static class BluetoothPulseVerifier implements Runnable {

        private WeakReference<BluetoothRecoveryResolver> ref;

        private BluetoothPulseVerifier(BluetoothRecoveryResolver handler) {
            this.ref = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            BluetoothRecoveryResolver resolver = this.ref.get();
            // Nothing reschedules after this return, so a collected resolver ends the loop.
            if (resolver == null) return;

            if (resolver.shouldRestart()) {
                resolver.onBluetoothInactivityWarning();
            }
            resolver.poll(this);
        }
    }
}
