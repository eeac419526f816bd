/*
 * Swipe-to-refresh handler that sets the deals list's page back to DEFAULT_OFFSET and reloads it.
 * Unlike MarketplaceVoucherRefreshListener, it leaves locationFetched as it is.
 */
package app.midalix.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import widget.midalix.com.widget.utility.Tracer;

/** Pull to refresh on a deals list: loads its first page again. */
public final class VoucherRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MarketplaceVoucherFragment fragment;

    public VoucherRefreshListener(MarketplaceVoucherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        Tracer.enterRefresh();
        try {
            fragment.page = MarketplaceVoucherFragment.DEFAULT_OFFSET;
            fragment.loadVouchers(true);
        } finally {
            // This runs in finally, so the trace closes even if loading throws.
            Tracer.exitRefresh();
        }
    }
}
