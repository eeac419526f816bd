/*
 * When an intent carries a non-empty VOUCHERID, jumps the main pager to page 1, then to the
 * wallet's inner tab titled with the vouchers string, and reloads that tab's vouchers.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.resources.StringResourceIds;
import app.midalix.ui.VouchersFragment;
import app.midalix.ui.WalletFragment;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class VoucherReceiver extends BroadcastReceiver {


    public final LPLiquidMainActivity activity;

    public VoucherReceiver(LPLiquidMainActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String voucherid = intent.getStringExtra("VOUCHERID");
        String voucherExpiry = intent.getStringExtra("VOUCHEREXP");

        if (voucherid!=null && !voucherid.isEmpty()){
            activity.viewPager.setCurrentItem(1, false);
            // The cast assumes page 1 of the main pager always holds a WalletFragment.
            WalletFragment f = (WalletFragment) activity.tabPagerAdapter.fragments.get(1);
            // The inner tab is found by its title text; indexOf returns -1 when it is absent, and
            // nothing more happens.
            int tab = f.pagerAdapter.titles.indexOf(f.getString(StringResourceIds.lp_tab_title_vouchers));
            if (tab>=0) {
                f.viewPager.setCurrentItem(tab, false);
                // The inner fragment may not be created yet; in that case loading is skipped.
                if (f.pagerAdapter.fragments.get(tab)!=null) {
                    ((VouchersFragment) f.pagerAdapter.fragments.get(tab)).loadVouchers();
                }
            }
        }
    }
}
