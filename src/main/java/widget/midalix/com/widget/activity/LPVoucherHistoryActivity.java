/*
 * Lists the voucher transaction history. onCreate builds the list: a RecyclerView with an adapter
 * over an empty list, bottom spacing between items, and pull-to-refresh. It then queues the
 * history request with a VoucherHistoryCallback built from the presenter. As the ResultCallback,
 * the activity gets showProgress and hideProgress, which drive the swipe-refresh spinner, and
 * onSuccess or onFailure. onSuccess sorts the returned list, hands it to the adapter and toggles
 * the empty-state layout.
 */
package widget.midalix.com.widget.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.VoucherHistoryRefreshListener;
import app.callbacks.BaseActivityCallbacks;

import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ThemeSelector;
import app.resources.ViewIds;

import app.campaign.ResultCallback;
import app.campaign.BottomSpacingDecoration;

import app.payment.ContextHolder3;
import app.payment.VoucherHistoryCallback;
import app.payment.VoucherPresenter;

import app.midalix.adapter.VoucherHistoryAdapter;
import app.midalix.network.LPApiClient;

import java.util.ArrayList;
import java.util.Collections;

import widget.midalix.com.widget.model.LPResponseVoucherHistory;
import widget.midalix.com.widget.model.LPVoucherHistory;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.SharedInstance;

public class LPVoucherHistoryActivity extends BaseActivityCallbacks implements ResultCallback {
    public static final int DEFAULT_VALUE = 0;
    public RecyclerView recyclerView;
    /**
     * Starts as an empty list for the adapter. onSuccess replaces it with the response's list.
     */
    public ArrayList vouchers;
    public VoucherHistoryAdapter adapter;
    public LinearLayout emptyLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    public VoucherPresenter presenter;

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_nav_title_voucher_history;
    }

    @Override
    public final void onSuccess(Object body) {
        LPResponseVoucherHistory response = (LPResponseVoucherHistory) body;
        vouchers = response.item;
        if (vouchers != null && vouchers.size() > 0) {
            // Collections.sort is stable, so the second, natural-order sort decides the final
            // order. Items that compare equal keep the newest-first order from this first pass.
            Collections.sort(vouchers, LPVoucherHistory.SORT_BY_NEWEST);
            // The no-argument sort needs the elements to be Comparable.
            Collections.sort(vouchers);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // For a null list, the empty layout is shown but the adapter keeps its previous rows. An
        // empty non-null list goes on and clears the rows.
        if (vouchers == null) {
            return;
        }
        // The adapter now shares the same list object as the vouchers field.
        adapter.history = vouchers;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onFailure(String errorMessage, long errorCode) {
        // These two codes are handled silently. Any other code shows errorMessage in a dialog.
        if (errorCode == 40300001 || errorCode == 40300005) {

        } else {
            LPUtils.showErrorDialog(this, errorMessage);
        }
    }

    @Override
    public final void showProgress() {
        // The pull-to-refresh spinner doubles as the loading indicator.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public final void hideProgress() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_activity_voucher_history);
        SharedInstance.getInstance();

        setupToolbar(true);

        recyclerView = findViewById(ViewIds.lp_rv_voucher_history);
        emptyLayout = findViewById(ViewIds.lp_empty_layout);

        swipeRefreshLayout = findViewById(ViewIds.lp_swiperefresh);
        // The spinner starts off; showProgress turns it on just before the first request.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setColorSchemeResources(ThemeSelector.getInstance()
                .primaryColor);
        // Pull-to-refresh is handed to VoucherHistoryRefreshListener, which is given this
        // activity.
        swipeRefreshLayout.setOnRefreshListener(new VoucherHistoryRefreshListener(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        BottomSpacingDecoration dividerItemDecoration = new BottomSpacingDecoration(false,
                getResources().getDimensionPixelSize(DimenRes.lp_voucher_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter is attached to an empty list, so the RecyclerView has an adapter before any
        // data arrives.
        vouchers = new ArrayList<>();
        adapter = new VoucherHistoryAdapter(this, vouchers);

        recyclerView.setAdapter(adapter);

        presenter = new VoucherPresenter(this, new ContextHolder3(this));
        // The spinner is shown before the request is queued.
        showProgress();
        // Load the voucher transaction history
        ContextHolder3 contextHolder = presenter.contextHolder;
        LPApiClient apiClient = new LPApiClient(null, 3);
        VoucherHistoryCallback callback = new VoucherHistoryCallback(contextHolder, presenter);
        // The request is queued here and its result arrives through the callback, which holds the
        // presenter and its context holder.
        apiClient.api.voucherTransactionHistory().enqueue(callback);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }
}
