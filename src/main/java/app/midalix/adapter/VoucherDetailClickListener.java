/*
 * Reports a tapped voucher group by passing its id to onVoucherSelected on the owning
 * VoucherListAdapter's listener, which must be a ResultListener for the cast to succeed. Tracer
 * exit runs on both the normal and the throwing path.
 */
package app.midalix.adapter;

import android.view.View;

import app.payment.ResultListener;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPVoucherGroup;

public final class VoucherDetailClickListener implements View.OnClickListener {

    public final VoucherListAdapter parent;
    public final LPVoucherGroup voucherGroup;

    public VoucherDetailClickListener(VoucherListAdapter adapter, LPVoucherGroup voucher) {
        parent = adapter;
        voucherGroup = voucher;
    }

    @Override
public final void onClick(View v){
        Tracer.onClickEnter(v);
        try {
            ((ResultListener)parent.listener).onVoucherSelected(voucherGroup.id);
            Tracer.onClickExit();
        } catch (Throwable e) {
            Tracer.onClickExit();
            throw e;
        }
    }
}
