package app.midalix.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import widget.midalix.com.widget.utility.Tracer;

/**
 * Swipe-to-refresh reloads the owner's vouchers, and the trace is closed even if loading throws.
 */
public final class RefreshListener2 implements SwipeRefreshLayout.OnRefreshListener {
    public final VouchersFragment refreshOwner;

    public RefreshListener2(VouchersFragment owner) {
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
