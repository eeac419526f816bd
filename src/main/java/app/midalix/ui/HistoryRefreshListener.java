/*
 * Swipe-to-refresh handler for NotificationsFragment that reloads the inbox from its first page
 * through the fragment's presenter.
 */
package app.midalix.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import widget.midalix.com.widget.utility.Tracer;
import app.payment.InboxLoader;

public final class HistoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final NotificationsFragment fragment;

    public HistoryRefreshListener(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        Tracer.onRefreshEnter();
        try {
            InboxLoader presenter = fragment.presenter;
            if (presenter != null) {
                // The page counter resets to 0 before page 0 of 10 items is requested; with no
                // presenter, nothing is reset or requested.
                fragment.pageNumber = 0;
                presenter.fetchInbox(0, 10);
            }
        } finally {
            Tracer.onRefreshExit();
        }
    }
}
