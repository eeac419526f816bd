/*
 * When clicked, hands the hosting activity and the key "Deals:Vouchers:New" to a TabSelector and
 * asks it to select that tab.
 */
package app.midalix.adapter;

import android.view.View;

import app.login.TabSelector;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class NewVouchersClickListener implements View.OnClickListener {
    public final HomeListAdapter host;

    public NewVouchersClickListener(HomeListAdapter homeListAdapter) {
        this.host = homeListAdapter;
    }

    @Override
    public void onClick(View view) {
        Tracer.enter(view);
        try {
            // host.context must be an LPLiquidMainActivity, or the cast throws ClassCastException
            // before any tab changes; Tracer.exit still runs before the rethrow.
            new TabSelector((LPLiquidMainActivity) this.host.context, "Deals:Vouchers:New", "").selectTab(false);
            Tracer.exit();
        } catch (Throwable th) {
            Tracer.exit();
            throw th;
        }
    }
}
