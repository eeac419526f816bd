/*
 * Serves the caller's list of fragments to a ViewPager in list order, one page per element.
 * getCurrentItem reads the pager itself, so it reports the page on screen.
 */
package com.evveria.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evveria.views.CirclePageIndicator2;

import java.util.List;

/** The tutorial's pages (TutorialPage*Fragment) in the order TutorialActivity chose. */
public class TutorialPageAdapter extends FragmentStatePagerAdapter {
    private final ViewPager viewPager;
    private final List<Fragment> fragments;

    public TutorialPageAdapter(FragmentManager fm, Context context, ViewPager viewPager,
                               CirclePageIndicator2 indicator, View skip, List<Fragment> fragments) {
        super(fm);
        this.viewPager = viewPager;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instances, so the caller must not reuse these fragments
        // elsewhere.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }
}
