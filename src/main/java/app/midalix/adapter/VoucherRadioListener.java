/*
 * Click handler for a voucher radio. It toggles the voucher's selection and keeps one radio
 * checked per adapter. It then recomputes disabled flags: while an exclusive voucher is selected,
 * every other exclusive voucher is disabled. Cash vouchers and vouchers that allow multiples stay
 * enabled. The adapter is refreshed afterwards.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPVoucher;

public final class VoucherRadioListener implements View.OnClickListener {
    public final LPVoucher voucher;
    public final VoucherTicketViewHolder holder;
    public final VoucherTicketAdapter owner;

    public VoucherRadioListener(VoucherTicketAdapter owner, LPVoucher voucher, VoucherTicketViewHolder holder) {
        this.owner = owner;
        this.voucher = voucher;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        Tracer.enter(v);
        try {
            // A disabled voucher ignores the tap completely: no callback and no state change.
            if (voucher.isDisabledFlag())
                return;


            // Receives the pre-toggle state, so false means the voucher is being selected.
            owner.listener.onVoucherSelected(voucher, holder.radioButton.isChecked());
            if (holder.radioButton.isChecked()) {
                holder.radioButton.setChecked(false);
            } else {
                // Unchecks the previously recorded radio so only one stays checked.
                if (owner.selectedRadio != null && owner.selectedRadio.isChecked()) {
                    owner.selectedRadio.setChecked(false);
                }
                holder.radioButton.setChecked(true);
            }

            voucher.setSelected(holder.radioButton.isChecked());
            owner.selectedRadio = holder.radioButton;

            // True only when this tap selected the voucher. Unselecting re-enables every voucher
            // in the loop.
            boolean isExclusive = holder.radioButton.isChecked();

            for (int i = 0, n = owner.vouchers.size(); i < n; i++) {
                LPVoucher lpVoucher = (LPVoucher) owner.vouchers.get(i);
                // "CASH" is matched without regard to case. These vouchers are always enabled,
                // whatever is selected.
                if ("CASH".equalsIgnoreCase(lpVoucher.voucher_category) || lpVoucher.allow_multiple_in_category) {
                    lpVoucher.setDisabledFlag(false);
                    continue;
                }

                if (isExclusive) {
                    // Compares ids by content; the clicked voucher's id must be non-null. The
                    // clicked voucher itself stays enabled.
                    if (!voucher.id.contentEquals(lpVoucher.id)) {
                        // Disable every other exclusive voucher while one is selected
                        lpVoucher.setDisabledFlag(true);
                    } else {
                        lpVoucher.setDisabledFlag(false);
                    }
                } else {
                    lpVoucher.setDisabledFlag(false);
                }

            }

            // A full refresh redraws every row with its new disabled state.
            owner.notifyDataSetChanged();
        } finally {
            Tracer.exit();
        }
    }
}
