/*
 * Hosts the marketplace as a four-page ViewPager with custom tab labels: vouchers, rewards,
 * programmes and memberships. The adapter and selectedTab are fields, so they survive the view
 * being rebuilt and the last page is restored. openDeepLink moves to a page named in a link path
 * and can then open a category screen or voucher details, and onActivityResult forwards request
 * code 900 to the vouchers page.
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
import app.midalix.adapter.HomeTabsPagerAdapter;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import widget.midalix.com.widget.activity.LPVoucherCategoryActivity;
import widget.midalix.com.widget.activity.LPVoucherDetailsActivity;

public class VoucherMarketplaceFragment extends Fragment implements ViewPager.OnPageChangeListener  {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public HomeTabsPagerAdapter pagerAdapter;
    public int selectedTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutResources.lp_tab_marketplace, container, false);
        tabLayout = rootView.findViewById(ViewIds.lp_marketplace_tabLayout);
        viewPager = rootView.findViewById(ViewIds.lp_marketplace_viewpager);

        // Create Home adapter once, if it is null
        if (null == pagerAdapter) {
            pagerAdapter = new HomeTabsPagerAdapter(getChildFragmentManager(),getContext());
            pagerAdapter.fragments.add(new MarketplaceFragment());
            pagerAdapter.titles.add(getString(StringResourceIds.lp_nav_title_vouchers));
            pagerAdapter.fragments.add(new RewardsFragment());
            pagerAdapter.titles.add(getString(StringResourceIds.lp_nav_title_rewards));
            pagerAdapter.fragments.add(new ProgrammesFragment());
            pagerAdapter.titles.add(getString(StringResourceIds.lp_nav_title_programmes));
            pagerAdapter.fragments.add(new MembershipsFragment());
            pagerAdapter.titles.add(getString(StringResourceIds.lp_nav_title_memberships));
        }

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, which creates the tabs; each tab gets a custom label
        // view filled from the title at the same index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = LayoutInflater.from(pagerAdapter.context).inflate(LayoutResources.lp_tab_text_layout, null);
            ((TextView) tabView.findViewById(ViewIds.lp_tab_text)).setText(pagerAdapter.titles.get(i));
            tab.setCustomView(tabView);
        }

        // On first show, the reset to page 0 is posted to run on a later main-thread pass;
        // otherwise the remembered page is restored directly.
        if (selectedTab == 0) {
            viewPager.post(new TimeoutRunnable(this));
        } else {
            viewPager.setCurrentItem(selectedTab);
        }

        return rootView;
    }

    /**
     * Holds the fragment weakly, so a pending post does not keep a finished fragment alive; if the
     * fragment has been collected, run does nothing.
     */
    private static class TimeoutRunnable implements Runnable {
        private final WeakReference<VoucherMarketplaceFragment> fragmentWeakReference;

        TimeoutRunnable(@NonNull VoucherMarketplaceFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            VoucherMarketplaceFragment fragment = fragmentWeakReference.get();
            if (null != fragment) {
                fragment.viewPager.setCurrentItem(0, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // The finally block closes the trace even if the title lookup throws; selectedTab records
        // the page for the next onCreateView.
        Tracer.startTrace(position);
        try {
            selectedTab = position;
            String pageTitle = pagerAdapter.titles.get(position).toString();
            if (pageTitle.equalsIgnoreCase(getString(StringResourceIds.lp_nav_title_vouchers))) {
            } else if (pageTitle.equalsIgnoreCase(getString(StringResourceIds.lp_nav_title_rewards))) {
            } else if (pageTitle.equalsIgnoreCase(getString(StringResourceIds.lp_nav_title_programmes))) {
            } else if (pageTitle.equalsIgnoreCase(getString(StringResourceIds.lp_nav_title_memberships))) {
            }
        } finally {
            Tracer.endTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Maps a category name to its position, ignoring case: "Near You" gives 2, "merchants" gives
     * 3, and any other text gives -1.
     */
    public static int categoryIndexOf(@NonNull String category) {
        if (category.equalsIgnoreCase("popular")) {
            return 0;
        } else if (category.equalsIgnoreCase("new")) {
            return 1;
        } else if (category.equalsIgnoreCase("near you")) {
            return 2;
        } else if (category.equalsIgnoreCase("merchants")) {
            return 3;
        }
        return -1;
    }

    /**
     * Returns false when the view is not built, the page segment is empty, no title matches or the
     * category is unknown; otherwise it returns true, including when the path is too short or the
     * JSON is malformed.
     */
    public boolean openDeepLink(@NonNull final String[] pathSegments, @Nullable String jsonString) {
        if (pagerAdapter == null || viewPager == null)
            return false;

        try {
            String pageTitle = pathSegments[1];
            if (pageTitle.isEmpty())
                return false;

            // Only the first letter is upper-cased, and indexOf is case-sensitive: "rewards"
            // becomes "Rewards" and matches only a title with exactly that text, while "REWARDS"
            // stays unchanged.
            pageTitle = pageTitle.substring(0, 1).toUpperCase() + pageTitle.substring(1);
            String category = "";
            if (pathSegments.length > 2) {
                category = pathSegments[2];
            }

            int pageIndex = pagerAdapter.titles.indexOf(pageTitle);
            if (pageIndex < 0)
                return false;

            // The page switches without animation before the category is checked, so an unknown
            // category still leaves the new page selected.
            viewPager.setCurrentItem(pageIndex, false);

            if (!category.isEmpty()) {
                int position = categoryIndexOf(category);
                if (position < 0)
                    return false;   //invalid category

                // open the voucher category screen
                Intent intent = new Intent(getActivity(), LPVoucherCategoryActivity.class);
                // POSITION carries the categoryIndexOf value; for example, "popular" gives 0.
                intent.putExtra("POSITION", position);
                getActivity().startActivity(intent);
            }
            // voucher_id opens voucher details only when the page segment is vouchers, compared
            // ignoring case; a missing key yields null and opens nothing.
            if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                String transactionId = jsonObject.optString("voucher_id", null);
                if (pageTitle.equalsIgnoreCase("vouchers")) {
                    if (transactionId != null && !transactionId.isEmpty()) {
                        LPVoucherDetailsActivity.start(getActivity(), transactionId, null, true);
                    }
                }
            }

            return true;

        } catch (ArrayIndexOutOfBoundsException | JSONException | NullPointerException ignored) { return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Integer requestCodeInt = Integer.valueOf(requestCode);
        String requestCodeString = requestCodeInt.toString();
        // Results for request 900 go straight to the fragment whose title is the vouchers string;
        // other codes, or a missing adapter, get the default handling.
        if(requestCode == 900) {
            if (pagerAdapter != null) {
                String cardTitle = getString(StringResourceIds.lp_nav_title_vouchers);
                ((Fragment) pagerAdapter.fragments.get(pagerAdapter.titles.indexOf(cardTitle))).onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
