/*
 * Click listener on the save-voucher success screen that sends a local VOUCHER_MORE broadcast and
 * then closes the screen.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPSaveVoucherSuccessActivity;

public final class VoucherSaveMoreClickListener implements View.OnClickListener {
    public final LPSaveVoucherSuccessActivity activity;

    public VoucherSaveMoreClickListener(LPSaveVoucherSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            Activity current = this.activity;
            int i = LPSaveVoucherSuccessActivity.defaultValue;
            current.getClass();
            // The broadcast goes through LocalBroadcastManager, so only receivers registered with
            // it in this process get it.
            Intent intent = new Intent("VOUCHER_MORE");
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(current);
            instance.sendBroadcast(intent);
            // The screen finishes whether or not any receiver is registered, because sendBroadcast
            // queues delivery and does not wait for it.
            current.finish();
            Tracer.exit();
        } catch (Throwable throwable) {
            Tracer.exit();
            throw throwable;
        }
    }
}
