/*
 * Hosts a two-tab pager with promotions first and events second, under a padded title bar. The
 * hosting code passes havePromoData and a page path to the constructor. onCreateView builds the
 * pager and hands the path, with a suffix added, to both child fragments. It then links the
 * SmartTabLayout to the pager and opens the events tab when there is no promo data. The page
 * fragments and their titles live in two fragment fields that the inner adapter reads and fills.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class PromotionEventFragment extends RootFragment {

    /**
     * These lists belong to the fragment instance rather than the adapter, so they outlast a
     * recreated view. Index i in both lists describes the same page.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    List<String> fragmentTitles = new ArrayList<>();

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @BindView(R.id.viewpagertab)
    SmartTabLayout viewPagerTab;

    @BindView(R.id.titleBar)
    View titleBar;

    private boolean havePromoData;

    /**
     * Created through this constructor, havePromoData is false and path is null, so the pager
     * opens on events and the child path becomes "null|Promotions & Events".
     */
    public PromotionEventFragment() {

    }

    private String path;

    @SuppressLint("ValidFragment")
    public PromotionEventFragment(boolean havePromoData, String path) {
        this.havePromoData = havePromoData;
        this.path=path;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion_event, container, false);
        ButterKnife.bind(this, view);

        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0,statusBarHeight,0,0);

        setCustomToolbarWithWhiteText(view, local.getNameLocalized(getString(R.string.text_promotion)), ContextCompat.getColor(getContext(), R.color.blue));

        // Create and set the Adapter
        setupViewPager(viewPager);
        viewPagerTab.setViewPager(viewPager);
        if (!havePromoData) {
            // Index 1 is the events page because it is added second.
            viewPager.setCurrentItem(1);
        }

        return view;
    }

    private void setupViewPager(final ViewPager viewPager) {
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // the activity.
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // On a recreated view the shared lists already hold both pages, so they are not added
        // twice.
        if(adapter.getCount()==0){
            adapter.addFragment(new PromotionsFragment(this, path+"|Promotions & Events"), getString(R.string.text_promotions));
            adapter.addFragment(new EventsFragment(path+"|Promotions & Events"), getString(R.string.text_events));
        }
        viewPager.setAdapter(adapter);

        viewPagerTab.setOnTabClickListener(position -> {
            HashMap<String, String> flurryParams = new HashMap<>();
            // The position maps to the title list, so the reported tab_name is the localized
            // resource string for that tab.
            flurryParams.put("tab_name", adapter.getPageTitle(position).toString());
            FlurryHelper.sendFlurryEvent("Promotions_&_Events_Tab_Changed ", flurryParams);
            Timber.d("Promo_Tab_Changed ", flurryParams.toString());
        });
    }

    // Adapter for the viewpager using FragmentPagerAdapter
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The same stored instances are returned every time. FragmentPagerAdapter only asks
            // for a position that has no attached fragment yet.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitles.add(title);
        }
    }
}
