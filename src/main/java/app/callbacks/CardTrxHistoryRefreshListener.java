/*
 * Swipe-to-refresh handler that reloads the card transaction history through the activity, with
 * refresh tracing around the call.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPCardTrxHistoryActivity;

public final class CardTrxHistoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final LPCardTrxHistoryActivity activity;

    public CardTrxHistoryRefreshListener(LPCardTrxHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        Tracer.enterRefresh();
        try {
            // reloadTransactions hands the scroll listener back to the recycler view.
            this.activity.reloadTransactions();
            Tracer.exitRefresh();
        } catch (Throwable throwable) {
            Tracer.exitRefresh();
            throw throwable;
        }
    }
}
