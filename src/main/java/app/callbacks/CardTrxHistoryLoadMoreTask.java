/*
 * Delayed task that asks the history presenter for the next page of 10 transactions.
 */
package app.callbacks;

import widget.midalix.com.widget.activity.LPCardTrxHistoryActivity;

public final class CardTrxHistoryLoadMoreTask implements Runnable {
    public final CardTrxHistoryScrollListener scrollListener;

    public CardTrxHistoryLoadMoreTask(CardTrxHistoryScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public final void run() {
        LPCardTrxHistoryActivity activity = this.scrollListener.activity;
        // The boolean argument is true only when the current sort order equals the newest-first
        // id.
        activity.presenter.retrieveTransactions(activity.transactionId, activity.sortOrder == activity.newestSortId, activity.pageOffset, 10);
    }
}
