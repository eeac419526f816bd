/*
 * Supplies the five pages of a ViewPager: position 0 builds a HomeFragmentContainer, 3 an
 * AlertsContainer, and 1, 2 and every other position a TabContainer whose first screen class is
 * named in its arguments. instantiateItem and destroyItem keep registeredFragments in step with
 * the pages the pager currently holds, so getRegisteredFragment can reach a live page by position.
 * A TabContainer adds its first screen only while its content slot is empty, and hands activity
 * results on to its topmost added child.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evveria.fragments.AirportHelpFragment;
import com.evveria.fragments.AlertsContainer;
import com.evveria.fragments.ExploreTabFragment;
import com.evveria.fragments.HomeFragmentContainer;
import com.evveria.fragments.PassengerGuideFragment;
import com.evveria.fragments.RootFragment;
import com.galterio.cagapp.R;

import java.util.List;

/**
 * The five pages of CarouselFragment's bottom tabs: 0 Home, 1 Guide, 2 Explore, 3 Alerts,
 * 4 Chatbot. Each page is a container whose child fragment manager holds the tab's screens.
 */
public class TabPageAdapter extends FragmentPagerAdapter {
    private static final int TAB_COUNT = 5;
    /**
     * Keyed by position and filled only between instantiateItem and destroyItem, so it never holds
     * a page the pager has let go.
     */
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private final Context context;
    private final ViewPager viewPager;

    public TabPageAdapter(FragmentManager fm, Context context, ViewPager viewPager) {
        super(fm);
        this.context = context;
        this.viewPager = viewPager;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragmentContainer();
            case 1:
                return TabContainer.newInstance(PassengerGuideFragment.class);
            case 2:
                return TabContainer.newInstance(ExploreTabFragment.class);
            case 3:
                return new AlertsContainer();
            // Position 4, and any position outside 0 to 4, falls through to the airport help tab.
            default:
                return TabContainer.newInstance(AirportHelpFragment.class);
        }
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses a fragment already in the manager under this position's tag, so
        // after a restore the map records the restored instance rather than a new one from
        // getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass detaches the page, so getRegisteredFragment returns null
        // from this point on.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The page at a position once the pager has made it, else null. */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    /** A tab page: its first screen (class name in the arguments) goes in R.id.realtabcontent. */
    public static class TabContainer extends RootFragment {
        private static final String ARG_SCREEN = "screen";

        public static TabContainer newInstance(Class<? extends Fragment> screen) {
            TabContainer container = new TabContainer();
            Bundle args = new Bundle();
            // The class name goes in as a string because fragment arguments survive recreation,
            // and createScreen rebuilds the screen from it.
            args.putString(ARG_SCREEN, screen.getName());
            container.setArguments(args);
            return container;
        }

        /** The tab's first screen. */
        protected Fragment createScreen() {
            // Fragment.instantiate needs a public no-argument constructor on the named class.
            return Fragment.instantiate(getActivity(), getArguments().getString(ARG_SCREEN));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.evveria_tab_container, container, false);
            // After recreation the child manager has already restored its screens, and this check
            // stops a second first screen from being stacked over them.
            if (getChildFragmentManager().findFragmentById(R.id.realtabcontent) == null)
                getChildFragmentManager().beginTransaction().replace(R.id.realtabcontent, createScreen()).commit();
            return rootView;
        }

        /** A result (the scanner's, started from a screen of this tab) goes on to the tab's screen on top. */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            List<Fragment> screens = getChildFragmentManager().getFragments();
            // Walks getFragments from the end, skipping null slots and fragments not added, and
            // the return means only the first match gets the result.
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (screens.get(i) != null && screens.get(i).isAdded()) {
                    screens.get(i).onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }
        }
    }
}
