/*
 * Swipe-to-refresh handler for the card transaction details screen. When the activity has a
 * presenter, it shows progress on the presenter's view and queues an asynchronous details request
 * for the activity's transaction id. CardTransactionCallback receives that response. Without a
 * presenter it only stops the refresh spinner, and refresh tracing is closed on every exit path.
 */
package app.callbacks;

import app.payment.ContextHolder2;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.CardPresenter;
import app.payment.CardTransactionCallback;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPCardTrxDetailsActivity;

public final class CardTrxDetailsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final LPCardTrxDetailsActivity activity;

    public CardTrxDetailsRefreshListener(LPCardTrxDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        Tracer.enterRefresh();
        try {
            CardPresenter cardPresenter = this.activity.presenter;
            if (cardPresenter != null) {
                String trxId = this.activity.trxId;
                ResultCallback view = cardPresenter.view;
                if (view != null) {
                    view.showProgress();
                }
                ContextHolder2 repository = cardPresenter.repository;
                repository.getClass();
                LPApiClient apiClient = new LPApiClient("retrieve_transactions");
                CardTransactionCallback cardTransactionCallback = new CardTransactionCallback(repository, cardPresenter);
                // The request is enqueued, so this method returns before any response arrives and
                // leaves the spinner showing.
                apiClient.service.cardTransactionDetails(trxId).enqueue(cardTransactionCallback);
                Tracer.exitRefresh();
                return;
            }
            // With no presenter no request can be made, so the spinner is cleared here.
            this.activity.swipeRefresh.setRefreshing(false);
            Tracer.exitRefresh();
        } catch (Throwable throwable) {
            Tracer.exitRefresh();
            throw throwable;
        }
    }
}
