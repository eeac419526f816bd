/*
 * Loads more notifications as the list scrolls, using EndlessScrollListener with the list's layout
 * manager. Both state checks read flags on NotificationsFragment. loadMore moves the offset on,
 * adds a placeholder row and asks the presenter for the next 10 messages.
 */
package app.midalix.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.midalix.adapter.MessageAdapter;
import app.login.EndlessScrollListener;

import widget.midalix.com.widget.model.LPMessage;

public final class LoadMoreScrollListener extends EndlessScrollListener {
    public final NotificationsFragment viewModel;

    public LoadMoreScrollListener(NotificationsFragment viewModel, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.viewModel = viewModel;
    }

    @Override
    public final boolean isLoading() {
        return viewModel.reachedEnd;
    }

    @Override
    public final boolean isLastPage() {
        return viewModel.showingLoader;
    }

    @Override
    public final void loadMore() {
        // pageNumber moves by 10 per call and acts as an offset. For example, starting at 0, the
        // first call requests fetchInbox(10, 10) and the next fetchInbox(20, 10).
        viewModel.showingLoader = true;
        viewModel.pageNumber += 10;

        MessageAdapter adapter = viewModel.adapter;
        // The placeholder row is added only when the list already has messages; a null or empty
        // list gets none, but the fetch still goes out. Position size minus 1 is the index of the
        // row just appended.
        if (adapter.messages != null && adapter.messages.size() != 0) {
            adapter.showProgress = true;

            adapter.messages.add(new LPMessage());
            adapter.notifyItemInserted(adapter.messages.size() - 1);
        }

        viewModel.presenter.fetchInbox(viewModel.pageNumber, 10);
    }
}
