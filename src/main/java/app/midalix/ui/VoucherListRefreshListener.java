/*
 * Pull-to-refresh listener that reloads the owning VouchersFragment's vouchers, bracketed by
 * Tracer refresh enter and exit calls; the finally block makes the exit call happen even if
 * loading throws.
 */
package app.midalix.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import widget.midalix.com.widget.utility.Tracer;

public final class VoucherListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final VouchersFragment refreshOwner;

    public VoucherListRefreshListener(VouchersFragment owner) {
        this.refreshOwner = owner;
    }

    @Override
    public final void onRefresh() {
        Tracer.onRefreshEnter();
        try {
            refreshOwner.loadVouchers();
        } finally {
            Tracer.onRefreshExit();
        }
    }
}
