/*
 * Opens the voucher details screen for a group, using the activity of the owning VoucherAdapter's
 * fragment and passing the group id, expired_at and false.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPVoucherDetailsActivity;
import widget.midalix.com.widget.model.LPVoucherGroup;

public final class VoucherGroupFragmentClickListener implements View.OnClickListener {
    public final LPVoucherGroup group;
    public final VoucherAdapter owner;

    public VoucherGroupFragmentClickListener(VoucherAdapter owner, LPVoucherGroup group) {
        this.owner = owner;
        this.group = group;
    }

    public void onClick(View view) {
        Tracer.enter(view);

        try {
            // Unlike VoucherGroupClickListener, this has no null check, so owner.listener must be
            // set or the click throws.
            LPVoucherDetailsActivity.start(owner.listener.getActivity(), group.id, group.expired_at, false);
        } finally {
            Tracer.exit();
        }

    }
}
