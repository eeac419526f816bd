/*
 * Receiver that, on any intent, smoothly scrolls the activity's view pager to page index 3,
 * regardless of the intent's contents.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class TabSwitchReceiver extends BroadcastReceiver {


    public final LPLiquidMainActivity activity;

    public TabSwitchReceiver(LPLiquidMainActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Receivers registered without a handler run onReceive on the main thread, so the pager
        // can be changed here directly.
        activity.viewPager.setCurrentItem(3, true);
    }
}
