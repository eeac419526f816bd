/*
 * Tab listener that remembers the tab most recently left and passes it, along with the new
 * position, to LPLiquidMainActivity.selectPageDelayed.
 */
package app.callbacks;

import com.google.android.material.tabs.TabLayout;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class LiquidTabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final LPLiquidMainActivity activity;
    public int selectedTab = 0;

    public LiquidTabSelectedListener(LPLiquidMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        activity.selectPageDelayed(tab.getPosition(), selectedTab);
    }

        /**
         * TabLayout reports the old tab as unselected before the new tab is selected, so moving
         * from tab 2 to tab 0 calls selectPageDelayed(0, 2).
         */
        @Override
        public final void onTabUnselected(TabLayout.Tab tab)
    {
        this.selectedTab = tab.getPosition();
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
