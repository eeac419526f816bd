/*
 * Passes the clicked voucher's id to the pager adapter's listener, with the call wrapped in Tracer
 * enter and exit calls.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPMarketPlaceVoucher;

public final class VoucherCardClickListener implements View.OnClickListener {
    public final VoucherPagerAdapter adapter;
    public final LPMarketPlaceVoucher voucher;

    public VoucherCardClickListener(VoucherPagerAdapter adapter, LPMarketPlaceVoucher voucher) {
        this.adapter = adapter;
        this.voucher = voucher;
    }

    @Override
    public void onClick(View view) {
        Tracer.enter(view);
        try {
            // adapter.listener is used directly, so it must be set before any click; any exception
            // is rethrown after Tracer.exit.
            this.adapter.listener.onVoucherSelected(this.voucher.id);
            Tracer.exit();
        } catch (Throwable th) {
            Tracer.exit();
            throw th;
        }
    }
}
