/*
 * Click handler for a voucher section's plus button that raises a count by one. The count is
 * changed through the listener held by the section's parent adapter.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class PlusClickListener implements View.OnClickListener {
    public final VoucherSectionViewHolder owner;

    public PlusClickListener(VoucherSectionViewHolder voucherSectionViewHolder) {
        owner = voucherSectionViewHolder;
    }

    @Override
    public final void onClick(View v) {
        Tracer.enter(v);
        // Tracer.exit sits in finally, so it runs even when adjustCount throws.
        try {
            owner.parentAdapter.listener.adjustCount(1);
        } finally {
            Tracer.exit();
        }
    }
}
