/*
 * Shows vouchers in four tabs: popular, new, near you and merchants. Each tab is a
 * MarketplaceVoucherFragment told its tab by the "TAB_EXTRA" argument. A ViewPager pages them, and
 * the TabLayout gets a custom text view per tab. The starting tab comes from the "POSITION" intent
 * extra; when that is 0 or missing, a VoucherCategoryRunnable is posted instead. The selected tab
 * is saved in instance state and restored after recreation.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.MarketplaceVoucherFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.VoucherCategoryRunnable;
import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import com.google.android.material.tabs.TabLayout;

import app.midalix.adapter.HomeTabsPagerAdapter;

import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.utility.SharedInstance;

public class LPVoucherCategoryActivity extends BaseActivityCallbacks implements ViewPager.OnPageChangeListener {

    public static final int DEFAULT_VALUE = 0;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Holds two parallel lists, fragments and titles. Index i in both refers to the same tab.
     */
    public HomeTabsPagerAdapter adapter;

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_nav_title_vouchers;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_tab_voucher_sub);
        tabLayout = findViewById(ViewIds.lp_voucher_tabLayout);
        viewPager = findViewById(ViewIds.lp_voucher_viewpager);

        setupToolbar(true);

        // adapter is an instance field and starts null for each new activity, so this block runs
        // on every fresh onCreate.
        if (adapter == null) {
            adapter = new HomeTabsPagerAdapter(getSupportFragmentManager(), this);

            Bundle popularArgs = new Bundle();
            // Each tab must add its fragment and its title in the same order, because the tab loop
            // reads titles.get(i) for the tab at index i.
            popularArgs.putString("TAB_EXTRA", "popular");
            Fragment popularFragment = new MarketplaceVoucherFragment();
            popularFragment.setArguments(popularArgs);
            String popularTitle = getString(StringResourceIds.lp_nav_title_popular);
            adapter.fragments.add(popularFragment);
            adapter.titles.add(popularTitle);

            Bundle newArgs = new Bundle();
            newArgs.putString("TAB_EXTRA", "new");
            Fragment newFragment = new MarketplaceVoucherFragment();
            newFragment.setArguments(newArgs);
            String newTitle = getString(StringResourceIds.lp_nav_title_new);
            adapter.fragments.add(newFragment);
            adapter.titles.add(newTitle);

            Bundle nearArgs = new Bundle();
            nearArgs.putString("TAB_EXTRA", "near");
            Fragment nearFragment = new MarketplaceVoucherFragment();
            nearFragment.setArguments(nearArgs);
            String nearTitle = getString(StringResourceIds.lp_nav_title_near_you);
            adapter.fragments.add(nearFragment);
            adapter.titles.add(nearTitle);

            Bundle merchantArgs = new Bundle();
            merchantArgs.putString("TAB_EXTRA", "merchant");
            Fragment merchantFragment = new MarketplaceVoucherFragment();
            merchantFragment.setArguments(merchantArgs);
            String merchantTitle = getString(StringResourceIds.lp_nav_title_merchants);
            adapter.fragments.add(merchantFragment);
            adapter.titles.add(merchantTitle);
        }

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        // setupWithViewPager creates one tab per adapter page, four here, so the loop below reads
        // only indices 0 to 3 of titles.
        tabLayout.setupWithViewPager(viewPager);
        //set custom view to tab here
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated with a null parent, so the layout_* attributes on the layout's root view
            // are not applied.
            View tabView = LayoutInflater.from(adapter.context).inflate(LayoutResources.lp_tab_text_category_layout, null);
            ((TextView) tabView.findViewById(ViewIds.lp_tab_text)).setText(adapter.titles.get(i));
            tab.setCustomView(tabView);

        }

        // Select the tab passed in the intent, if any
        if (getIntent().getIntExtra("POSITION", 0) == DEFAULT_VALUE) {
            // A missing extra and an explicit 0 both land here, since the default 0 equals
            // DEFAULT_VALUE. post() runs the runnable later on the UI thread, after onCreate
            // returns.
            viewPager.post(new VoucherCategoryRunnable(this));
        } else {
            int position = getIntent().getIntExtra("POSITION", 0);
            // For example, POSITION 2 scrolls smoothly to the third tab, near you, which is the
            // index at which it was added.
            viewPager.setCurrentItem(position, true);
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved tab overrides the one chosen from the intent.
        // getInt returns 0 if the key is absent.
        viewPager.setCurrentItem(savedInstanceState.getInt("POSITION"));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the TabLayout's selection, which setupWithViewPager keeps in step with the pager.
        outState.putInt("POSITION", tabLayout.getSelectedTabPosition());
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        // enter and exit are paired by try/finally, so exit runs even if titles.get throws for a
        // position outside the list.
        Tracer.enter(position);
        try {
            String className = (String) adapter.titles.get(position);
            // Positions 0 to 3 match the four tabs and each makes the same call. Any other
            // position makes no call.
            switch (position){
                case 0:
                    SharedInstance.getInstance();
                    break;
                case 1:
                    SharedInstance.getInstance();
                    break;
                case 2:
                    SharedInstance.getInstance();
                    break;
                case 3:
                    SharedInstance.getInstance();
                    break;
            }
        } finally {
            Tracer.exit();
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
