/*
 * Handles pull-to-refresh on the payment cards screen. If a card is expanded it animates back to
 * that card first, then runs the refresh in RefreshRunnable after a delay. Without a presenter it
 * just stops the spinner.
 */
package app.midalix.ui;

import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import widget.midalix.com.widget.utility.Tracer;

public final class PaymentCardsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final PaymentCardsFragment host;

    public PaymentCardsRefreshListener(PaymentCardsFragment host) {
        this.host = host;
    }

    @Override
    public final void onRefresh() {
        Tracer.enterRefresh();
        try {
            if (this.host.mPresenter != null) {
                // An expandedIndex of 0 or more means a card is open, and the animation to it
                // starts before the delayed refresh.
                if (this.host.cardView.expandedIndex >= 0) {
                    this.host.cardView.animateToCard(this.host.cardView.expandedIndex);
                }
                // The refresh is posted to run 500 ms later. The return skips the line that stops
                // the spinner, so the indicator stays on.
                new Handler().postDelayed(new RefreshRunnable(this), 500);
                return;
            }
            this.host.mSwipeRefreshLayout.setRefreshing(false);
        } finally {
            Tracer.exitRefresh();
        }
    }
}
