package app.midalix.adapter;

import android.view.View;

import app.payment.ResultListener;
import tracking.ClickTracker;
import widget.midalix.com.widget.model.LPVoucherGroup;

/**
 * Passes the voucher group id to the listener's onFailure. The listener must implement
 * ResultListener, or the cast throws.
 */
public final class VoucherDetailClickListener implements View.OnClickListener {

    public final VoucherListAdapter parent;
    public final LPVoucherGroup voucherGroup;

    public VoucherDetailClickListener(VoucherListAdapter adapter, LPVoucherGroup voucher) {
        parent = adapter;
        voucherGroup = voucher;
    }

    @Override
public final void onClick(View v){
        ClickTracker.onClickEnter(v);
        try {
            ((ResultListener)parent.listener).onFailure(voucherGroup.id);
            ClickTracker.onClickExit();
        } catch (Throwable e) {
            ClickTracker.onClickExit();
            throw e;
        }
    }
}
