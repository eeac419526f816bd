/*
 * Runnable that selects the first page of the voucher category screen by calling its page-selected
 * handler with index 0.
 */
package app.callbacks;

import widget.midalix.com.widget.activity.LPVoucherCategoryActivity;

public final class VoucherCategoryRunnable implements Runnable {
    public final LPVoucherCategoryActivity activity;

    public VoucherCategoryRunnable(LPVoucherCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.onPageSelected(0);
    }
}
