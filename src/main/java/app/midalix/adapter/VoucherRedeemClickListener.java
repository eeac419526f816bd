package app.midalix.adapter;

import android.view.View;

import app.payment.ResultListener;
import tracking.ClickTracker;
import widget.midalix.com.widget.model.LPVoucherGroup;
import widget.midalix.com.widget.utility.SharedInstance;

/**
 * Passes the voucher group's id and redeem_end_at to the listener's onResult. The listener must
 * implement ResultListener.
 */
public final class VoucherRedeemClickListener implements View.OnClickListener {

    public final VoucherListAdapter parent;
    public final LPVoucherGroup voucherGroup;

    public VoucherRedeemClickListener(VoucherListAdapter adapter, LPVoucherGroup voucher) {
        parent = adapter;
        voucherGroup = voucher;
    }

    @Override
public final void onClick(View v){
        ClickTracker.onClickEnter(v);
        try {
            SharedInstance.getInstance().getClass();
            ((ResultListener)parent.listener).onResult(voucherGroup.id, voucherGroup.redeem_end_at);
            ClickTracker.onClickExit();
        } catch (Throwable e) {
            ClickTracker.onClickExit();
            throw e;
        }
    }
}
