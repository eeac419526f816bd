/*
 * Shows the user's inbox messages in a paged RecyclerView with pull-to-refresh, swipe-to-delete
 * and a clear-all button. An InboxLoader fetches the pages and answers through ResultCallback. An
 * LPResponseInbox is merged into the list, while any LPResponseStatus just redraws the adapter's
 * current list. showMessages keeps the fragment's messages and the adapter's list in step by
 * diffing old against new with DiffUtil. The pending fields let onFailure put a message back into
 * the adapter at its old position or redraw the list.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.campaign.ResultCallback;
import app.login.SwipeToDeleteCallback;
import app.midalix.adapter.MessageAdapter;
import app.midalix.adapter.MessageDiffCallback;
import app.payment.ContextProvider;
import app.payment.InboxLoader;
import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.ThemeSelector;
import app.resources.ViewIds;

import java.util.ArrayList;

import widget.midalix.com.widget.model.LPMessage;
import widget.midalix.com.widget.model.LPResponseInbox;
import widget.midalix.com.widget.model.LPResponseStatus;
import widget.midalix.com.widget.utility.LPUtils;

public class NotificationsFragment extends BaseFragment implements ResultCallback {

    public SwipeRefreshLayout swipeRefresh;
    public Button clearAllButton;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public InboxLoader presenter;

    public MessageAdapter adapter;
    /**
     * showMessages replaces this list with a new one instead of changing it in place; it starts
     * out shared with the adapter.
     */
    public ArrayList messages = new ArrayList();
    /**
     * When true, onSuccess drops a trailing message whose type is null before showing the new
     * page.
     */
    public boolean showingLoader = false;
    public boolean reachedEnd = false;

    /**
     * Starts at 0 and is the page requested by the first fetchInbox.
     */
    public int pageNumber = initialPage;
    public static final int initialPage = 0;
    public boolean pendingInsert, pendingRefresh;
    public LPMessage pendingMessage;
    public int pendingPosition;

    public SwipeToDeleteCallback swipeCallbackHelper;

    @Override
    public void onSuccess(Object result) {
        if (result instanceof LPResponseStatus) {
            pendingInsert = false;
            pendingRefresh = false;
            // The redraw uses the adapter's list with load-more off, so the adapter's contents
            // become the whole list; an empty list switches to the empty layout.
            showMessages(adapter.messages, false);
        } else if (result instanceof LPResponseInbox) {
            if (showingLoader) {
                adapter.showProgress = false;
                // Only a last row with a null type is removed; for example, with 11 rows whose
                // last has no type, index 10 is removed and notifyItemRemoved(10) is sent before
                // the page is merged.
                if (null != adapter.messages && adapter.messages.size() != 0) {
                    int size = adapter.messages.size() - 1;
                    LPMessage content = (LPMessage) adapter.messages.get(size);
                    if (null != content && content.type == null) {
                        adapter.messages.remove(size);
                        adapter.notifyItemRemoved(size);
                    }
                }
            }

            LPResponseInbox responseMessage = (LPResponseInbox) result;
            // A non-zero offset marks a later page and appends to the list; offset 0 replaces it.
            showMessages(responseMessage.getData(), responseMessage.offset != 0);
            showingLoader = false;
            // has_more false sets reachedEnd, which records that no further page is available.
            reachedEnd = !responseMessage.has_more;
        }
    }

    public final void showMessages(ArrayList data, boolean isLoadMore) {
        // Null or empty data takes the else branch whatever isLoadMore is.
        if (null != data && !data.isEmpty()) {
            // Intial message set, so its not a load more request
            ArrayList merged = new ArrayList();
            // For example, with 10 messages shown and a page of 10, load-more gives 20 entries;
            // otherwise the list becomes just the 10 new ones.
            if (isLoadMore) merged.addAll(messages);
            merged.addAll(data);
            messages = merged;
            emptyLayout.setVisibility(View.GONE);
            clearAllButton.setVisibility(View.VISIBLE);
            // The fallback is only used when the adapter has no list, so DiffUtil always gets a
            // non-null old list.
            ArrayList fallback = new ArrayList();
            ArrayList current = adapter.messages;
            ArrayList oldList = current != null ? current : fallback;
            MessageDiffCallback diffCallback = new MessageDiffCallback(oldList, messages);
            // The adapter's list is swapped before the updates are sent so that its item count
            // already matches the new list, as DiffUtil needs when dispatching.
            adapter.messages = messages;
            DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(adapter);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            clearAllButton.setVisibility(View.GONE);
            ArrayList emptyList = new ArrayList();
            ArrayList fallback = new ArrayList();
            ArrayList current = adapter.messages;
            ArrayList oldList = current != null ? current : fallback;
            MessageDiffCallback diffCallback = new MessageDiffCallback(oldList, emptyList);
            adapter.messages = emptyList;
            DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(adapter);
        }
    }

    @Override
    public void onFailure(String msg, long eventId) {
        LPUtils.showErrorDialog(getContext(), msg);

        // Puts pendingMessage back at pendingPosition and reports the insert, then clears the flag
        // so it is not restored twice.
        if (pendingInsert) {
            // the pending message insert needs to be reverted back,
            adapter.messages.add(pendingPosition, pendingMessage);
            adapter.notifyItemInserted(pendingPosition);
            pendingInsert = false;
        }

        if (pendingRefresh) {
            pendingRefresh = false;
            // Redraws from the fragment's own list, which showMessages copies into a new list with
            // load-more off.
            showMessages(messages, false);
        }
    }

    @Override
    public void showProgress() {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_fragment_notifications, container, false);

        swipeRefresh = view.findViewById(ViewIds.lp_swiperefresh);
        clearAllButton = view.findViewById(ViewIds.lp_button_clear_all);
        recyclerView = view.findViewById(ViewIds.lp_rv_notification);
        emptyLayout = view.findViewById(ViewIds.lp_empty_layout);

        swipeRefresh.setColorSchemeResources(ThemeSelector.getInstance().primaryColor);

        // Initialize the Adapter to Recycler View
        getContext();
        // The adapter starts with the same list object as messages; the first showMessages call
        // gives both a new list.
        adapter = new MessageAdapter(messages);
        adapter.listener = this;

        clearAllButton.setOnClickListener(new ConfirmDialogClickListener(this));
        swipeRefresh.setOnRefreshListener(new HistoryRefreshListener(this));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The decoration gets the lp_margin_16 dimension already converted to pixels.
        recyclerView.addItemDecoration(new SwipeDeleteDecoration(this, getResources().getDimensionPixelSize(DimenRes.lp_margin_16)));

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this, linearLayoutManager));

        // Setup the swipe listener for message deletion
        swipeCallbackHelper = new SwipeToDeleteCallback(getContext(), new ViewPresenterHolder(this));
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallbackHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Initialize presenter
        ContextProvider provider = new ContextProvider(getContext());
        presenter = new InboxLoader(this, provider);

        // Load default page
        presenter.fetchInbox(pageNumber, 10);

        // Initialize the default Flag for pending operations
        pendingInsert = false;
        pendingRefresh = false;

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the loader's fragment and context references stops it from keeping this view
        // alive after it is destroyed.
        if (presenter != null) {
            presenter.activity = null;
            presenter.holder = null;
        }
        super.onDestroyView();
    }
}
