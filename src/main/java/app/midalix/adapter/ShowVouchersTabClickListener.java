/*
 * When clicked, moves the main activity's pager to page 1, then moves the WalletFragment on that
 * page to its first inner page.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import app.midalix.ui.WalletFragment;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class ShowVouchersTabClickListener implements View.OnClickListener {
    public final HomeListAdapter host;

    public ShowVouchersTabClickListener(HomeListAdapter homeListAdapter) {
        this.host = homeListAdapter;
    }

    @Override
    public void onClick(View view) {
        Tracer.enter(view);
        try {
            LPLiquidMainActivity activity = (LPLiquidMainActivity) this.host.context;
            // host.context must be an LPLiquidMainActivity, and the fragment at index 1 of
            // tabPagerAdapter.fragments must be a WalletFragment, or the casts throw; both pager
            // moves pass true for smooth scrolling.
            activity.viewPager.setCurrentItem(1, true);
            ((WalletFragment) activity.tabPagerAdapter.fragments.get(1)).viewPager.setCurrentItem(0, true);
            Tracer.exit();
        } catch (Throwable th) {
            Tracer.exit();
            throw th;
        }
    }
}
