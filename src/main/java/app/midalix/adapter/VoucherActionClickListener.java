/*
 * On click, tells the owning VoucherListAdapter's listener which voucher was chosen by calling
 * onVoucherSelected with its id. The listener must be a ResultListener.
 */
package app.midalix.adapter;

import android.view.View;

import app.payment.ResultListener;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPMarketPlaceVoucher;

public final class VoucherActionClickListener implements View.OnClickListener {
    public final LPMarketPlaceVoucher voucher;
    public final VoucherListAdapter owner;

    public VoucherActionClickListener(VoucherListAdapter owner, LPMarketPlaceVoucher voucher) {
        this.owner = owner;
        this.voucher = voucher;
    }

    public void onClick(View view) {
        Tracer.enter(view);
        try {
            ((ResultListener) owner.listener).onVoucherSelected(voucher.id);
        } finally {
            // In finally so the trace is closed even if the callback throws.
            Tracer.exit();
        }
    }
}
