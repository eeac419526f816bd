package app.callbacks;

import com.google.android.material.tabs.TabLayout;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class LiquidTabSelectedListener implements TabLayout.d_2 {

    public final LPLiquidMainActivity activity;
    /**
     * Holds the value b last stored, starting at 0. a passes it along with the new tab's value.
     */
    public int selectedTab = 0;

    public LiquidTabSelectedListener(LPLiquidMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(TabLayout.Tab tab) {
        activity.selectPageDelayed(tab.g(), selectedTab);
    }

        @Override
        public final void b (TabLayout.Tab tab)
    {
        this.selectedTab = tab.g();
    }

    @Override
    public final void c(TabLayout.Tab tab) {
    }
}
