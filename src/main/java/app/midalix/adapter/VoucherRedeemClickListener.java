/*
 * Reports a voucher group chosen for redemption by passing its id and redeem end time to onResult
 * on the owning VoucherListAdapter's listener, which is cast to ResultListener. Tracer enter and
 * exit bracket the call, and exit also runs before any throwable is rethrown.
 */
package app.midalix.adapter;

import android.view.View;

import app.payment.ResultListener;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPVoucherGroup;
import widget.midalix.com.widget.utility.SharedInstance;

public final class VoucherRedeemClickListener implements View.OnClickListener {

    public final VoucherListAdapter parent;
    public final LPVoucherGroup voucherGroup;

    public VoucherRedeemClickListener(VoucherListAdapter adapter, LPVoucherGroup voucher) {
        parent = adapter;
        voucherGroup = voucher;
    }

    @Override
public final void onClick(View v){
        Tracer.onClickEnter(v);
        try {
            SharedInstance.getInstance().getClass();
            ((ResultListener)parent.listener).onResult(voucherGroup.id, voucherGroup.redeem_end_at);
            Tracer.onClickExit();
        } catch (Throwable e) {
            Tracer.onClickExit();
            throw e;
        }
    }
}
