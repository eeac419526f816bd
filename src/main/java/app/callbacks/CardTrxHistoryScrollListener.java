/*
 * Endless-scroll listener for the card transaction history list. It reads its paging state
 * straight from the activity's flags. To load more, it marks loading, moves the page offset on by
 * 10, appends a placeholder row to a non-empty list and posts CardTrxHistoryLoadMoreTask to run
 * 500 ms later.
 */
package app.callbacks;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import app.midalix.adapter.TransactionHistoryAdapter;
import app.login.EndlessScrollListener;
import widget.midalix.com.widget.activity.LPCardTrxHistoryActivity;
import widget.midalix.com.widget.model.LPCardTrx;

public final class CardTrxHistoryScrollListener extends EndlessScrollListener {
    public final LPCardTrxHistoryActivity activity;

    @Override
    public final boolean isLastPage() {
        return this.activity.noMorePages;
    }

    @Override
    public final boolean isLoading() {
        return this.activity.loadingMore;
    }

    @Override
    public final void loadMore() {
        LPCardTrxHistoryActivity activity = this.activity;
        // Setting this before posting lets isLoading report true while the delayed page request is
        // still pending.
        activity.loadingMore = true;
        // The offset moves before the request runs, so an offset of 10 becomes 20 and the task
        // then asks for items 20 onward.
        activity.pageOffset += 10;
        TransactionHistoryAdapter transactionHistoryAdapter = activity.adapter;
        ArrayList transactions = transactionHistoryAdapter.transactions;
        // Appends a placeholder row shown while the next page loads
        if (transactions != null && transactions.size() != 0) {
            transactionHistoryAdapter.loadingMore = true;
            transactionHistoryAdapter.transactions.add(new LPCardTrx());
            transactionHistoryAdapter.notifyItemInserted(transactionHistoryAdapter.transactions.size() - 1);
        }
        new Handler().postDelayed(new CardTrxHistoryLoadMoreTask(this), 500L);
    }

    public CardTrxHistoryScrollListener(LPCardTrxHistoryActivity activity, LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager);
        this.activity = activity;
    }
}
