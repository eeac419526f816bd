/*
 * Hosts the wallet as a ViewPager with three pages (e-money, cards and vouchers), each shown with
 * a custom tab label. The adapter and selectedTab live on the fragment, so a rebuilt view restores
 * the last page. openTabFromLink selects a page by title and then acts on JSON flags such as
 * voucher history, a card transaction or adding a card, and onActivityResult forwards request code
 * 1000 to the e-money page.
 */
package app.midalix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import widget.midalix.com.widget.utility.Tracer;
import app.callbacks.BaseActivityCallbacks;
import widget.midalix.com.widget.utility.FeatureFlags;
import app.midalix.adapter.HomeTabsPagerAdapter;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import widget.midalix.com.widget.activity.LPCardTrxDetailsActivity;
import widget.midalix.com.widget.activity.LPLinkEMoneyActivity;
import widget.midalix.com.widget.activity.LPVoucherHistoryActivity;
import widget.midalix.com.widget.utility.SharedInstance;

public class WalletFragment extends Fragment implements ViewPager.OnPageChangeListener  {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public HomeTabsPagerAdapter pagerAdapter;
    public int selectedTab = 0;
    /**
     * Set by the first scroll-state change and not reset anywhere in this class; onPageSelected
     * reads it only for the cards page.
     */
    public boolean userScrolled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutResources.lp_tab_wallet, container, false);
        tabLayout = rootView.findViewById(ViewIds.tabLayout);
        viewPager = rootView.findViewById(ViewIds.viewpager);
        if (FeatureFlags.isPartnerBuild()) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // Create Home adapter once, if it is null
        if (null == pagerAdapter) {
            pagerAdapter = new HomeTabsPagerAdapter(getChildFragmentManager(),getContext());
            pagerAdapter.fragments.add(new LinkedCardFragment());
            pagerAdapter.titles.add(getString(StringResourceIds.lp_tab_title_e_money));
            pagerAdapter.fragments.add(new PaymentCardsFragment());
            pagerAdapter.titles.add(getString(StringResourceIds.lp_tab_title_cards));
            if (FeatureFlags.isPartnerBuild()) {
                Bundle args = new Bundle();

                VouchersFragment vouchers = new VouchersFragment();
                vouchers.setArguments(args);
                pagerAdapter.fragments.add(vouchers);
                pagerAdapter.titles.add(getString(StringResourceIds.lp_tab_title_vouchers));
            } else {
                VouchersFragment vouchers = new VouchersFragment();
                vouchers.setArguments(new Bundle());
                pagerAdapter.fragments.add(vouchers);
                pagerAdapter.titles.add(getString(StringResourceIds.lp_tab_title_vouchers));
            }
        }
        // One neighbouring page on each side stays alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager has created one tab per page, and labels each tab from the
        // title at the same index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = LayoutInflater.from(pagerAdapter.context).inflate(LayoutResources.lp_tab_text_layout, null);
            ((TextView) tabView.findViewById(ViewIds.lp_tab_text)).setText(pagerAdapter.titles.get(i));
            tab.setCustomView(tabView);
        }

        // Page 0 is selected through a later main-thread post, while any other remembered page is
        // restored at once.
        if (selectedTab == 0) {
            viewPager.post(new DelayedResetRunnable(this));
        } else {
            viewPager.setCurrentItem(selectedTab);
        }

        return rootView;
    }

    /**
     * The weak reference lets the fragment be collected while the post is pending; run then does
     * nothing.
     */
    private static class DelayedResetRunnable implements Runnable {
        private final WeakReference<WalletFragment> walletFragmentWeakReference;

        DelayedResetRunnable(@NonNull WalletFragment walletFragment) {
            this.walletFragmentWeakReference = new WeakReference<>(walletFragment);
        }

        @Override
        public void run() {
            WalletFragment walletFragment = walletFragmentWeakReference.get();
            if (null != walletFragment) {
                walletFragment.viewPager.setCurrentItem(0, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // The trace is closed in finally whatever the title lookup does; selectedTab is the value
        // onCreateView restores.
        Tracer.startTrace(position);
        try {
            selectedTab = position;
            String pageTitle = pagerAdapter.titles.get(position).toString();
            if (pageTitle.equalsIgnoreCase(getString(StringResourceIds.lp_tab_title_cards))) {
                if (userScrolled) {
                    SharedInstance.getInstance();
                }
            } else if (pageTitle.equalsIgnoreCase(getString(StringResourceIds.lp_tab_title_cash))) {
            } else if (pageTitle.equalsIgnoreCase(getString(StringResourceIds.lp_tab_title_rewards))) {
            } else if (pageTitle.equalsIgnoreCase(getString(StringResourceIds.lp_tab_title_vouchers))) {
                SharedInstance.getInstance();
            }
        } finally {
            Tracer.endTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Any state value sets the flag, since the argument is not inspected.
        userScrolled = true;
    }

    /**
     * Returns false when the view is not built or no title equals the segment ignoring case; every
     * other path returns true, including a too-short path or malformed JSON.
     */
    public boolean openTabFromLink(@NonNull final String[] pathSegments, @Nullable String jsonString) {
        if (pagerAdapter == null || viewPager == null)
            return false;

        try {
            String tabTitle = pathSegments[1];
            int tabIndex = -1;

            // Case-insensitive linear search, so "CARDS" and "cards" both match a title stored as
            // "Cards"; the first match wins.
            for (int i = 0; i < pagerAdapter.titles.size(); i++) {
                String title = pagerAdapter.titles.get(i).toString();
                if (title.equalsIgnoreCase(tabTitle)) {
                    tabIndex = i;
                    break;
                }
            }

            if (tabIndex < 0)
                return false;

            viewPager.setCurrentItem(tabIndex, false);

            // For vouchers with non-empty JSON, history true also opens the history screen; the
            // method returns true either way and never reaches the cards block.
            if (tabTitle.equalsIgnoreCase("vouchers") && jsonString != null && !jsonString.isEmpty()) {
                JSONObject jsonObject = new JSONObject(jsonString);
                boolean openHistory = jsonObject.optBoolean("history", false);
                if (openHistory) {
                    getActivity().startActivity(new Intent(getActivity(), LPVoucherHistoryActivity.class));
                }
                return true;
            }
            // The card flags are checked in order: a present transaction_id wins, then add_card,
            // then add_svc_card. For example, {"add_card":true,"add_svc_card":true} runs only the
            // add-card step.
            if (tabTitle.equalsIgnoreCase("cards") && jsonString != null && !jsonString.isEmpty()) {
                JSONObject jsonObject = new JSONObject(jsonString);
                String transactionId = jsonObject.optString("transaction_id", null);
                boolean addCard = jsonObject.optBoolean("add_card", false);
                boolean addSvcCard = jsonObject.optBoolean("add_svc_card", false);
                if (transactionId != null) {
                    Intent intent = new Intent(getActivity(), LPCardTrxDetailsActivity.class);
                    // The extra holds the whole JSON text; the parsed id only chooses this branch.
                    intent.putExtra("extra_trx_id", jsonString);
                    getActivity().startActivity(intent);
                    return true;
                } else if (addCard) {
                    // The cards page is found by its title and cast to PaymentCardsFragment before
                    // navigateAfterCheck is called.
                    String cardTitle = getString(StringResourceIds.lp_tab_title_cards);
                    ((PaymentCardsFragment) pagerAdapter.fragments.get(pagerAdapter.titles.indexOf(cardTitle))).navigateAfterCheck();
                    return true;
                } else if (addSvcCard) {
                    // The host activity must implement BaseActivityCallbacks, because a failing
                    // cast here is not among the caught exceptions.
                    LPLinkEMoneyActivity.openLinkEMoney((BaseActivityCallbacks) requireActivity());
                    return true;
                }
            }

            return true;

        } catch (IndexOutOfBoundsException | JSONException ignored) { return true; }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 goes straight to the page titled with the e-money string, so pagerAdapter
        // must already be built here.
        if (requestCode == 1000) {
            String cardTitle = getString(StringResourceIds.lp_tab_title_e_money);
            ((Fragment) pagerAdapter.fragments.get(pagerAdapter.titles.indexOf(cardTitle))).onActivityResult(requestCode, resultCode, data);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
