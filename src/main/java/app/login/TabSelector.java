/*
 * Opens a home tab from a colon-separated link: the first part names the tab by its title, and the
 * split link plus an extra value go to that tab's fragment to handle. The activity must be an
 * LPLiquidMainActivity.
 */
package app.login;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.midalix.adapter.HomeTabsPagerAdapter;
import app.midalix.ui.ActionFragment;
import app.midalix.ui.MarketplaceFragment;
import app.midalix.ui.HomeFragment;
import app.midalix.ui.VoucherMarketplaceFragment;
import app.midalix.ui.WalletFragment;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class TabSelector {

    public final Activity activity;
    public String[] parts;
    public String value;

    /**
     * A null value leaves parts and value null, so selectTab then returns false.
     */
    public TabSelector(Activity activity, String value, String extra) {
        this.activity = activity;
        if (value == null)
            return;

        // For example "wallet:history" gives parts ["wallet", "history"], and parts[0] is matched
        // against the tab titles.
        parts = value.split(":");
        this.value = extra;
    }

    public final boolean selectTab(boolean isFirstTab) {

        boolean success = false;
        LPLiquidMainActivity parent = (LPLiquidMainActivity) activity;

        String[] parts = this.parts;
        String value = this.value;

        HomeTabsPagerAdapter tabPagerAdapter = parent.tabPagerAdapter;
        if (tabPagerAdapter == null || parent.viewPager == null || parts == null)
            return success;

        // case-insensitive lookup of the tab title
        ArrayList titles = tabPagerAdapter.titles;
        int index = -1;
        for (int i = 0; i < titles.size(); i++) {
            if (((String) titles.get(i)).equalsIgnoreCase(parts[0])) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            // The pager moves, without animation, only when isFirstTab is set; otherwise the
            // current page stays, but the fragment still gets the link.
            if (isFirstTab)
                parent.viewPager.setCurrentItem(index, false);

            Fragment f = (Fragment) parent.tabPagerAdapter.fragments.get(index);

            // Fragment types are tested in this order and the first match wins; Home and Action
            // tabs count as handled with no further step, while any other type or an unmatched
            // title gives false.
            if (f instanceof WalletFragment) {
                WalletFragment frag = (WalletFragment) f;
                success = frag.openTabFromLink(parts, value);

            } else if (f instanceof VoucherMarketplaceFragment) {
                VoucherMarketplaceFragment frag = (VoucherMarketplaceFragment) f;
                success = frag.openDeepLink(parts, value);

            } else if (f instanceof MarketplaceFragment) {
                MarketplaceFragment frag = (MarketplaceFragment) f;
                success = frag.handleDeepLink(parts, value);

            } else if (f instanceof HomeFragment) {
                success = true;

            } else if (f instanceof ActionFragment) {
                success = true;
            }
        }

        return success;
    }
}
