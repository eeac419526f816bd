/*
 * Builds an "expiring soon" group from the given voucher groups and puts it at the top of the
 * owner's list. A group is included when its expiry is zero to seven days away. owner.items is
 * always replaced, but the display list and adapter change only when at least one group qualifies.
 */
package app.midalix.ui;

import java.util.ArrayList;

import widget.midalix.com.widget.model.LPVoucherGroup;
import widget.midalix.com.widget.utility.DateFormatUtils;

public final class ExpiringVoucherUpdater implements Runnable {
    public final ArrayList vouchers;
    public final VouchersFragment owner;

    public ExpiringVoucherUpdater(VouchersFragment owner, ArrayList arrayList) {
        this.owner = owner;
        this.vouchers = arrayList;
    }

    @Override
    public final void run() {
        this.owner.items = new ArrayList();
        for (int i = 0; i < this.vouchers.size(); i++) {
            LPVoucherGroup group = (LPVoucherGroup) this.vouchers.get(i);
            int days = DateFormatUtils.daysUntil(group.expired_at);
            // Both bounds are inclusive. A group expiring today (0) or in 7 days is kept, while
            // one 8 days out, or already past (negative), is skipped.
            if (days <= 7 && days >= 0) {
                this.owner.items.add(group);
            }
        }
        if (this.owner.items.size() > 0) {
            // The qualifying groups are wrapped in a single type-1 group at index 0, so the later
            // sections shift down by one position.
            this.owner.displayItems.add(0, new LPVoucherGroup(1, this.owner.items));
            this.owner.adapter.vouchers = this.owner.displayItems;
            this.owner.adapter.notifyItemChanged(0);
            this.owner.adapter.notifyDataSetChanged();
        }
    }
}
