/*
 * Opens the voucher details screen for a group through two hops: the owning VoucherTicketAdapter's
 * listener is a VoucherAdapter, whose listener fragment supplies the activity. The group id,
 * expired_at and false are passed to LPVoucherDetailsActivity.start.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPVoucherDetailsActivity;
import widget.midalix.com.widget.model.LPVoucherGroup;

public final class VoucherGroupClickListener implements View.OnClickListener {
    public final LPVoucherGroup group;
    public final VoucherTicketAdapter owner;

    public VoucherGroupClickListener(VoucherTicketAdapter owner, LPVoucherGroup group) {
        this.owner = owner;
        this.group = group;
    }

    public void onClick(View view) {
        Tracer.enter(view);

        try {
            VoucherAdapter adapter = owner.listener;
            androidx.fragment.app.Fragment listener = adapter.listener;
            // When no fragment is set, the click is only traced and nothing opens.
            if (listener != null) {
                LPVoucherDetailsActivity.start(listener.getActivity(), group.id, group.expired_at, false);
            }
        } finally {
            Tracer.exit();
        }
    }
}
