/*
 * Swipe-to-refresh handler that reloads the voucher details fragment's data on each pull. Tracer
 * marks entry and exit, and exitRefresh runs even if loading throws.
 */
package app.midalix.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import widget.midalix.com.widget.utility.Tracer;

public final class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final VoucherDetailsFragment fragment;

    public PullRefreshListener(VoucherDetailsFragment voucherDetailsFragment) {
        this.fragment = voucherDetailsFragment;
    }

    @Override
    public final void onRefresh() {
        Tracer.enterRefresh();
        try {
            VoucherDetailsFragment voucherDetailsFragment = this.fragment;
            voucherDetailsFragment.loadVoucherDetails();
        } finally {
            Tracer.exitRefresh();
        }
    }
}
