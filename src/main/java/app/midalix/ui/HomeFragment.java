/*
 * Builds the home screen as one RecyclerView of typed sections (LPHomeListItem), each filled by
 * its own source and kept in SORT_BY_TYPE order. onCreateView must run before onViewCreated and
 * loadData, because it creates the adapter, the seed type 3 section, the view model and both
 * presenters they use. When the session is close to expiry, loadData only refreshes the access
 * token; otherwise it requests account details, vouchers, card transactions, campaigns and linked
 * cards directly. Results arrive through onSuccess and the campaign LiveData. Each result
 * replaces, adds or removes its own section before the adapter redraws.
 */
package app.midalix.ui;

import app.callbacks.LPCampaignState;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.midalix.adapter.HomeListAdapter;
import app.midalix.adapter.HomeTabsPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callbacks.CampaignListViewModel;
import app.campaign.BottomSpacingDecoration;
import app.campaign.ResultCallback;
import app.login.SessionChecker;
import app.midalix.network.LPApiClient;
import app.payment.ResponseStatusCallback2;
import app.payment.CardPresenter;
import app.payment.ContextHolder2;
import app.payment.ContextHolder3;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.payment.AccountInfoCallback;
import app.payment.VoucherPresenter;
import app.resources.LayoutResources;
import app.resources.ThemeSelector;
import app.resources.ViewIds;
import app.session.SessionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import widget.midalix.com.widget.activity.LPLinkEMoneyActivity;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.model.LPCard;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPHomeListItem;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.model.LPResponseCardTrx;
import widget.midalix.com.widget.model.LPResponseMarketPlaceVoucher;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;

public class HomeFragment extends Fragment implements ResultCallback {
    public static final int defaultCode = 0;
    public VoucherPresenter presenter;
    public CampaignListViewModel viewModel;
    /**
     * This is the same list object the adapter shows. onCreateView hands it to HomeListAdapter,
     * and each update assigns it back to adapter.items before notifyDataSetChanged.
     */
    public ArrayList<LPHomeListItem> homeItems = new ArrayList<>();
    public HomeListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public ArrayList transactions;
    /**
     * Seed content of the type 3 section: a single LPCard of type payment_card, built in
     * onViewCreated.
     */
    public ArrayList<LPCard> cardItems;
    public CardPresenter walletPresenter;
    /**
     * Receives local REFRESH_HOME_EVENT broadcasts from the time onCreateView registers it until
     * onDestroyView unregisters it.
     */
    public final HomeUpdateReceiver tokenReceiver = new HomeUpdateReceiver(this);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadData only starts requests here. Their responses are handled by callbacks, not by
        // this method.
        loadData();
        this.cardItems = new ArrayList<>();
        LPCard card = new LPCard();
        card.type = "payment_card";
        this.cardItems.add(card);
        // Index 0 must be the type 3 section that onCreateView seeded, and that section takes the
        // card list.
        LPHomeListItem item = homeItems.get(0);
        item.data = cardItems;
        Collections.sort(homeItems, LPHomeListItem.SORT_BY_TYPE);
        if (homeItems != null) {
            adapter.items = homeItems;
            adapter.notifyDataSetChanged();
        }
        observeData();
        // The banner observer is attached on a later main-thread pass, and only when the host is
        // LPLiquidMainActivity with a bannerSync set. It is bound to the view's lifecycle, not the
        // fragment's.
        view.post(() -> {
            if (getActivity() instanceof LPLiquidMainActivity && ((LPLiquidMainActivity) getActivity()).bannerSync != null) {
                getViewLifecycleOwner().getLifecycle().addObserver(
                        ((LPLiquidMainActivity) getActivity()).bannerSync
                );
            }
        });
    }

    /**
     * Applies campaign state to the type 4 section. Null items change nothing, and an empty list
     * removes the section. A non-empty list replaces the data of the first type 4 section, or adds
     * one if none exists. Example: sections [3,5] plus two campaigns gain a type 4 section holding
     * a copy of both, and the list is then re-sorted.
     */
    public void setHomeList(LPCampaignState state) {
        if (state.getItems() == null) return;
        if (!state.getItems().isEmpty()) {
            boolean isFound = false;
            for (LPHomeListItem item : homeItems) {
                if (item.type == 4) {
                    // A new list is made so later changes to state.getItems() do not reach the
                    // adapter's data.
                    item.data = new ArrayList<>(state.getItems());
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                homeItems.add(new LPHomeListItem(4, new ArrayList<>(state.getItems())));
            }
        } else {
            // Only the first type 4 section is removed. The loop stops right after the removal, so
            // no shifted index is read.
            for (int i = 0; i < homeItems.size(); i++) {
                if (homeItems.get(i).type == 4) {
                    homeItems.remove(i);
                    break;
                }
            }
        }
        Collections.sort(homeItems, LPHomeListItem.SORT_BY_TYPE);
        if (homeItems != null) {
            adapter.items = homeItems;
            adapter.notifyDataSetChanged();
        }
    }

    public void observeData() {
        // LiveData delivers state only while the view lifecycle is active and drops this observer
        // when the view is destroyed, so each new view registers a fresh one.
        viewModel.state.observe(getViewLifecycleOwner(), state -> setHomeList((LPCampaignState) state));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_fragment_home, container, false);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(tokenReceiver, new IntentFilter("REFRESH_HOME_EVENT"));
        // The view model is scoped to the fragment, so the same CampaignListViewModel outlives a
        // recreated view.
        viewModel = new ViewModelProvider(this).get(CampaignListViewModel.class);
        recyclerView = view.findViewById(ViewIds.lp_rv_home);
        recyclerView.setHasFixedSize(false);
        refreshLayout = view.findViewById(ViewIds.lp_swiperefresh);
        refreshLayout.setColorSchemeResources(ThemeSelector.getInstance().primaryColor);
        refreshLayout.setOnRefreshListener(new ReloadRefreshListener(this));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Every view creation starts a new list that holds only the type 3 section, so sections
        // from an earlier view are dropped.
        this.homeItems = new ArrayList();
        this.homeItems.add(new LPHomeListItem(3, null));
        this.adapter = new HomeListAdapter(this.getContext(), this.homeItems);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addItemDecoration(new BottomSpacingDecoration(true, 0));
        this.presenter = new VoucherPresenter(this, new ContextHolder3(this.getContext()));
        this.walletPresenter = new CardPresenter(this, new ContextHolder2(this.getContext()));
        return view;
    }


    /**
     * Follows one of two paths. With a session token close to expiry, it sends only the
     * refresh-token request, signed by VoucherPresenter.signRequest and handled by
     * AccountInfoCallback. Otherwise it fetches account details when auth tokens are saved, then
     * vouchers, card transactions, campaigns and the linked payment cards.
     */
    public void loadData() {
        SessionChecker checker = new SessionChecker(LPGlobalSingleton.getInstance().getApplicationContext());
        if (checker.hasSessionToken() && checker.isNearExpiry()) {
            VoucherPresenter presenter = this.presenter;
            // Without a presenter nothing is sent and no progress is shown.
            if (presenter != null) {
                ResultCallback view = presenter.view;
                if (view != null) {
                    view.showProgress();
                }
                TreeMap params = new TreeMap<>();
                params.put("refresh_token", SessionStore.refreshToken);
                ContextHolder3 repository = presenter.contextHolder;
                TreeMap requestParams = VoucherPresenter.signRequest(params);
                LPApiClient client = new LPApiClient(null, 4);
                AccountInfoCallback callback = new AccountInfoCallback(repository, presenter);
                client.api.refreshAccessToken(requestParams).enqueue(callback);
            }
        } else {
            // The cast requires the host to be LPLiquidMainActivity. Its voucherHelper supplies
            // the presenter and repository for the account-details request.
            LPLiquidMainActivity activity = (LPLiquidMainActivity) getActivity();
            if (PrefsHelper.hasAuthTokens(activity)) {
                OtpPresenter accountPresenter = activity.voucherHelper;
                ResultCallback view = accountPresenter.view;
                if (view != null) {
                    view.showProgress();
                }
                OptionalContext repository = accountPresenter.contextHolder;
                LPApiClient client = new LPApiClient("retrieve_accountdetails");
                ResponseStatusCallback2 callback = new ResponseStatusCallback2(repository, accountPresenter);
                client.api.getAccountDetail().enqueue(callback);
            }
            // A missing presenter skips only its own request, and the others still run.
            if (this.presenter != null) this.presenter.marketPlaceVouchers("newest", "0", "0", true, 0, 6);
            if (walletPresenter != null) walletPresenter.retrieveTransactions(null, true, 0, 4);
            viewModel.loadCampaigns(new ContextHolder3(this.requireContext()));
            if (getActivity() != null && getActivity() instanceof LPLiquidMainActivity) {
                // The main pager's fragment 1 must be a WalletFragment, and fragment 0 of its
                // inner pager must be a LinkedCardFragment. If that fragment already has a
                // presenter, it gets a new CardPresenter and reloads its payment cards.
                HomeTabsPagerAdapter tabsPagerAdapter = ((WalletFragment) ((LPLiquidMainActivity) getActivity()).tabPagerAdapter.fragments.get(1)).pagerAdapter;
                if (tabsPagerAdapter != null) {
                    Fragment linkedCardFragment = (Fragment) tabsPagerAdapter.fragments.get(0);
                    if (linkedCardFragment instanceof LinkedCardFragment) {
                        LinkedCardFragment cardFragment = (LinkedCardFragment) linkedCardFragment;
                        if (cardFragment.presenter != null) {
                            cardFragment.presenter = new CardPresenter(cardFragment, new ContextHolder2(cardFragment.getContext()));
                            cardFragment.presenter.retrieveSvcPaymentCards();
                        }
                    }
                }
            }
        }
    }


    @Override
    public void showProgress() {
        // These checks skip redundant setRefreshing calls when several requests report progress.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideProgress() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void refreshData() {
        // Posting delays both the spinner and loadData to a later pass through the view's message
        // queue.
        refreshLayout.post(() -> {
            refreshLayout.setRefreshing(true);
            loadData();
        });
    }

    @Override
    public void onDestroy() {
        // Drops the presenters' links to this fragment and its context before the fragment goes
        // away.
        if (this.presenter != null) {
            this.presenter.view = null;
            this.presenter.contextHolder = null;
        }
        if (this.walletPresenter != null) {
            this.walletPresenter.view = null;
            this.walletPresenter.repository = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(Object result) {
        // Stores the new tokens in SessionStore for the running process. It also saves them in
        // preferences in this order: access token, refresh token, expiry millis as text, and the
        // uid read from the access token.
        if (result instanceof LPResponseAccount) {
            LPResponseAccount profile = ((LPResponseAccount) result);
            SessionStore.accessToken = profile.getAccessToken();
            SessionStore.refreshToken = profile.getRefreshToken();
            PrefsHelper.saveTokens(
                    LPGlobalSingleton.getInstance().getApplicationContext(),
                    new String[]{
                            profile.getAccessToken(),
                            profile.getRefreshToken(),
                            String.valueOf(profile.getTokenExpiryMillis()),
                            LPUtils.getUid(profile.getAccessToken())
                    }
            );

            // The requests from loadData's direct path follow, except the linked-card reload.
            LPLiquidMainActivity activity = (LPLiquidMainActivity) getActivity();
            if (PrefsHelper.hasAuthTokens(activity)) {
                OtpPresenter accountPresenter = activity.voucherHelper;
                ResultCallback view = accountPresenter.view;
                if (view != null) {
                    view.showProgress();
                }
                OptionalContext repository = accountPresenter.contextHolder;
                LPApiClient client = new LPApiClient("retrieve_accountdetails");
                ResponseStatusCallback2 callback = new ResponseStatusCallback2(repository, accountPresenter);
                client.api.getAccountDetail().enqueue(callback);
            }
            viewModel.loadCampaigns(new ContextHolder3(this.requireContext()));
            if (presenter != null)
                this.presenter.marketPlaceVouchers("newest", "0", "0", true, 0, 6);
            if (walletPresenter != null)
                walletPresenter.retrieveTransactions(null, true, 0, 4);
        } else {
            if (result instanceof LPResponseMarketPlaceVoucher) {
                LPResponseMarketPlaceVoucher voucherResult = ((LPResponseMarketPlaceVoucher) result);
                // Null or empty voucher data leaves the type 5 section unchanged, but the list is
                // still re-sorted and redrawn.
                if (voucherResult.data != null && !voucherResult.data.isEmpty()) {
                    boolean isFound = false;
                    for (LPHomeListItem item : homeItems) {
                        if (item.type == 5) {
                            item.data = voucherResult.data;
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        homeItems.add(new LPHomeListItem(5, voucherResult.data));
                    }
                }
                Collections.sort(homeItems, LPHomeListItem.SORT_BY_TYPE);
                if (homeItems != null) {
                    adapter.items = homeItems;
                    adapter.notifyDataSetChanged();
                }
            } else if (result instanceof LPResponseCardTrx) {
                LPResponseCardTrx cardTrx = ((LPResponseCardTrx) result);
                // Card transactions change the list only when non-empty. The first type 7 section
                // takes the data, or a new one is added, and the list is then re-sorted.
                if (cardTrx.data != null && cardTrx.data.size() > 0) {
                    boolean isFound = false;
                    for (LPHomeListItem item : homeItems) {
                        if (item.type == 7) {
                            item.data = cardTrx.data;
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        homeItems.add(new LPHomeListItem(7, cardTrx.data));
                    }
                    Collections.sort(homeItems, LPHomeListItem.SORT_BY_TYPE);
                    if (homeItems != null) {
                        adapter.items = homeItems;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Failures do nothing here, so the sections already on screen stay.
     */
    @Override
    public void onFailure(String result, long code) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tokenReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // linkOpened is a static flag. Clearing it after the reload means only the first resume
        // after it was set triggers a reload.
        if (LPLinkEMoneyActivity.linkOpened) {
            loadData();
            LPLinkEMoneyActivity.linkOpened = false;
        }
    }


    /** Puts the account's lucky-draw entry (type 1) in the overview list, replacing an older one. */
    public final void sortHomeDataLuckyDraw(ArrayList<?> data) {
        // Walking backwards keeps indices valid during removal, so every type 1 section is
        // dropped. Example: types [1,3,1] lose index 2 and then index 0, leaving [3], and one new
        // type 1 section is added.
        for (int i = homeItems.size() - 1; i >= 0; i--) {
            if (homeItems.get(i).type == 1) {
                homeItems.remove(i);
            }
        }
        homeItems.add(new LPHomeListItem(1, data));
        Collections.sort(homeItems, LPHomeListItem.SORT_BY_TYPE);
        adapter.items = homeItems;
        adapter.notifyDataSetChanged();
    }
}
