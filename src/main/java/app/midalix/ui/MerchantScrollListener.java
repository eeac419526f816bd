package app.midalix.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.login.EndlessScrollListener;

/**
 * Paging of a deals list (MarketplaceVoucherFragment): at the end of the list the next page of 10 is
 * asked for, once the scroll has settled (DeferredToggleRunnable), until the last page came in.
 */
public final class MerchantScrollListener extends EndlessScrollListener {
    public final MarketplaceVoucherFragment pagingState;

    public MerchantScrollListener(MarketplaceVoucherFragment fragment, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.pagingState = fragment;
    }

    @Override
    public boolean isLastPage() {
        return pagingState.reachedEnd;
    }

    @Override
    public boolean isLoading() {
        return pagingState.resetOnLoad;
    }

    @Override
    public void loadMore() {
        pagingState.resetOnLoad = true;
        pagingState.page += 10;
        pagingState.recyclerView.post(new DeferredToggleRunnable(this));
    }
}
