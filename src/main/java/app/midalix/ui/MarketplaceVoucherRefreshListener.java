/*
 * Handles pull-to-refresh on the marketplace vouchers. It resets paging to page 0 and marks the
 * location as not fetched before reloading.
 */
package app.midalix.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import widget.midalix.com.widget.utility.Tracer;

public final class MarketplaceVoucherRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  public final MarketplaceVoucherFragment host;


  public MarketplaceVoucherRefreshListener(MarketplaceVoucherFragment host) {this.host = host;}

  @Override
  public final void onRefresh() {
    Tracer.onRefreshEnter();
    // With the exit call in finally, it always pairs with the enter call, even if loading throws.
    try {
      MarketplaceVoucherFragment fragment = this.host;
      fragment.page = 0;
      fragment.locationFetched = false;
      fragment.loadVouchers(true);
    } finally {
      Tracer.onRefreshExit();
    }
  }
}
