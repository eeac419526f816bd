/*
 * Lists the user's voucher groups in a pull-to-refresh list. onViewCreated sets up the list with
 * an adapter that has no data, creates the voucher presenter, and loads. loadVouchers sends the
 * voucher-list request only when auth tokens are stored and a presenter exists; otherwise it just
 * turns the refresh spinner off. The presenter reports back through onSuccess, onFailure and the
 * progress methods, which drive the spinner. A local receiver for REFRESH_HOME_EVENT is registered
 * in onCreateView and removed in onDestroyView, so it lives only as long as the view.
 */
package app.midalix.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.campaign.BottomSpacingDecoration;
import app.campaign.ResultCallback;
import app.midalix.adapter.VoucherAdapter;
import app.midalix.network.LPApiClient;
import app.payment.ContextHolder3;
import app.payment.VoucherPresenter;
import app.payment.VouchersCallback;
import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.ThemeSelector;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Collections;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import widget.midalix.com.widget.model.LPResponseVouchers;
import widget.midalix.com.widget.model.LPVoucherGroup;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;

public class VouchersFragment extends Fragment implements ResultCallback {
    public RecyclerView vouchersList;

    public LinearLayout emptyLayout;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * The list given to the adapter: the sorted groups with an extra LPVoucherGroup(2) inserted at
     * index 0.
     */
    public ArrayList<LPVoucherGroup> displayItems;

    public ArrayList<LPVoucherGroup> items;

    public VoucherAdapter adapter;

    /**
     * Created once with the fragment, so the same receiver instance is registered and unregistered
     * each time the view is rebuilt.
     */
    public final TransactionReceiver refreshReceiver = new TransactionReceiver(this);

    public VoucherPresenter presenter;

    /**
     * Both fallback branches turn the spinner off, so a refresh with no tokens or no presenter
     * does not leave it running.
     */
    public void loadVouchers() {
        if (PrefsHelper.hasAuthTokens(getContext())) {
            if (presenter != null) {
                // Progress goes through the callback the presenter holds, which onViewCreated sets
                // to this fragment. A null callback skips only the spinner.
                ResultCallback callback = presenter.view;
                if (callback != null) {
                    callback.showProgress();
                }
                ContextHolder3 contextHolder = presenter.contextHolder;
                LPApiClient client = new LPApiClient(null, 3);
                client.service.getVoucherList().enqueue(new VouchersCallback(contextHolder, presenter));
            } else {
                swipeRefresh.setRefreshing(false);
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onFailure(String message, long errorCode) {
        // Error codes 40300001 and 40300005 produce no dialog. Any other code shows an error
        // dialog with the message.
        if (errorCode != 40300001L) {
            if (errorCode != 40300005L) {
                LPUtils.showErrorDialog(getContext(), message);
                return;
            }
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
        View view = inflater.inflate(LayoutResources.lp_fragment_vouchers, container, false);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("REFRESH_HOME_EVENT"));
        vouchersList = view.findViewById(ViewIds.lp_rv_vouchers);
        swipeRefresh = view.findViewById(ViewIds.lp_swiperefresh);
        emptyLayout = view.findViewById(ViewIds.lp_empty_voucher_layout);
        view.findViewById(ViewIds.lp_tv_go_marketplace).setOnClickListener(new ShowTabClickListener(this));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onSuccess(Object bean) {
        LPResponseVouchers response = (LPResponseVouchers) bean;
        // A null or empty list takes the else branch. That branch still gives the adapter the
        // single LPVoucherGroup(2) entry and shows the empty layout.
        if (response.items != null && response.items.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            // The response list is sorted in place by SORT_BY_DATE before it is copied, so the
            // display order follows that sort. The extra group then goes in first; for example, 3
            // groups give 4 entries.
            Collections.sort(response.items, LPVoucherGroup.SORT_BY_DATE);
            displayItems = new ArrayList<>();
            displayItems.addAll(response.items);
            displayItems.add(0, new LPVoucherGroup(2));
            // A new adapter replaces the old one on every success instead of updating it.
            adapter = new VoucherAdapter(getContext(), displayItems, this);
            vouchersList.setAdapter(adapter);
            // After 500 ms, the sorted response items are passed to ExpiringVoucherUpdater on the
            // looper of the thread that made the Handler.
            new Handler().postDelayed(new ExpiringVoucherUpdater(this, response.items), 500);
        } else {
            displayItems = new ArrayList<>();
            displayItems.add(new LPVoucherGroup(2));
            adapter = new VoucherAdapter(getContext(), displayItems, this);
            vouchersList.setAdapter(adapter);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner colour comes from the current theme's primary colour.
        swipeRefresh.setColorSchemeResources(ThemeSelector.getInstance().primaryColor);
        swipeRefresh.setOnRefreshListener(new VoucherListRefreshListener(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        vouchersList.setLayoutManager(layoutManager);
        vouchersList.addItemDecoration(new BottomSpacingDecoration(true, getResources().getDimensionPixelSize(DimenRes.lp_voucher_divider)));
        // An adapter with a null list is set up front so the list has an adapter before any data
        // arrives; onSuccess replaces it.
        adapter = new VoucherAdapter(getContext(), null, this);
        vouchersList.setAdapter(adapter);
        // The presenter must exist before loadVouchers runs, or loadVouchers only stops the
        // spinner.
        presenter = new VoucherPresenter(this, new ContextHolder3(getContext()));
        loadVouchers();
    }
}
