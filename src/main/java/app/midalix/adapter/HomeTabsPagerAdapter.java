/*
 * Pages home-screen fragments from two parallel lists, fragments and titles, which add fills
 * together. The page count is the number of fragments added. The adapter also holds five drawable
 * selector ids named for the home tabs.
 */
package app.midalix.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import app.resources.Drawable2;

public final class HomeTabsPagerAdapter extends FragmentPagerAdapter {
    
    public final Context context;
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public final ArrayList<CharSequence> titles = new ArrayList<>();
    public final int[] tabIconSelectors = {Drawable2.lp_tab_home_selector, Drawable2.lp_tab_wallet_selector,
            Drawable2.lp_tab_sp_selector, Drawable2.lp_tab_marketplace_selector, Drawable2.lp_tab_more_selector};

    public HomeTabsPagerAdapter(FragmentManager fm, Context context) {
        // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so only the
        // visible page reaches the resumed lifecycle state.
        super(fm, 1);
        this.context = context;
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Titles share indices with fragments because add appends to both lists. A position past
        // the end throws IndexOutOfBoundsException.
        return (CharSequence) this.titles.get(position);
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }

    /** Adds a tab page with its title; the order of adds is the order of the tabs. */
    public final void add(Fragment fragment, CharSequence title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }
}
