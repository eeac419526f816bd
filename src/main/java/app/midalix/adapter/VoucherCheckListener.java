/*
 * Click handler for a voucher checkbox. It reports the selection to the adapter's listener, then
 * flips both the voucher's selected flag and the checkbox.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPVoucher;

public final class VoucherCheckListener implements View.OnClickListener {
    public final LPVoucher voucher;
    public final VoucherTicketViewHolder holder;
    public final VoucherTicketAdapter owner;

    public VoucherCheckListener(VoucherTicketAdapter owner, LPVoucher voucher, VoucherTicketViewHolder holder) {
        this.owner = owner;
        this.voucher = voucher;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        Tracer.enter(v);
        try {
            // The listener receives the state before the toggle, so false here means the voucher
            // is being selected.
            owner.listener.onVoucherSelected(voucher, holder.checkBox.isChecked());
            // The new selected value is computed before the checkbox flips, so it matches the
            // checkbox state after the next line.
            voucher.setSelected(!holder.checkBox.isChecked());
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
        } finally {
            Tracer.exit();
        }
    }
}
