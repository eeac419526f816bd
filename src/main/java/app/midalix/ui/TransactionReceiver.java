/*
 * Broadcast receiver that reloads the VouchersFragment's vouchers when an intent's "event" extra
 * equals "transaction", ignoring case. A null intent, a missing extra or any other event does
 * nothing.
 */
package app.midalix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class TransactionReceiver extends BroadcastReceiver {
    public final VouchersFragment listener;

    public TransactionReceiver(VouchersFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            String event = intent.getStringExtra("event");
            // Calling equalsIgnoreCase on the constant returns false for a null event, rather than
            // throwing.
            if ("transaction".equalsIgnoreCase(event)) {
                listener.loadVouchers();
            }
        }
    }
}
