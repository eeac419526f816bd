/*
 * Broadcast receiver that moves the pager inside the marketplace list's first item to the page
 * index in the "page_extra" extra, defaulting to 0, with smooth scrolling.
 */
package app.midalix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import app.resources.ViewIds;

public final class PagerPageReceiver extends BroadcastReceiver {
    public final MarketplaceFragment fragment;

    public PagerPageReceiver(MarketplaceFragment marketplaceFragment) {
        this.fragment = marketplaceFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The lookup returns null while the first item is not bound, and the broadcast is then
        // ignored. Each step of the chain is checked before the ViewPager cast.
        if (this.fragment.voucherList.findViewHolderForAdapterPosition(0) != null && this.fragment.voucherList.findViewHolderForAdapterPosition(0).itemView != null && this.fragment.voucherList.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.square_pager) != null) {
            ((ViewPager) this.fragment.voucherList.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.square_pager)).setCurrentItem(intent.getIntExtra("page_extra", 0), true);
        }
    }
}
