/*
 * On click, passes the voucher's id and redeem_end_at to the owning VoucherListAdapter's listener.
 * That listener must be a ResultListener or the cast throws. Tracer.exit runs in finally even if
 * the callback throws.
 */
package app.midalix.adapter;

import android.view.View;

import app.payment.ResultListener;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPMarketPlaceVoucher;
import widget.midalix.com.widget.utility.SharedInstance;

public final class RedeemClickListener implements View.OnClickListener {
    final public VoucherListAdapter owner;
    final public LPMarketPlaceVoucher voucher;

    public RedeemClickListener(VoucherListAdapter owner, LPMarketPlaceVoucher voucher) {
        this.owner = owner;
        this.voucher = voucher;
    }

    public void onClick(View view) {
        Tracer.enter(view);
        try {
            SharedInstance.getInstance();
            ((ResultListener) owner.listener).onResult(voucher.id, voucher.redeem_end_at);
        } finally {
            Tracer.exit();
        }
    }
}
