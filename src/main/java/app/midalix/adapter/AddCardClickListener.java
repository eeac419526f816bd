/*
 * Debounced click handler that opens the Wallet:CARDS tab on the host adapter's activity, passing
 * a JSON argument that sets add_svc_card to true.
 */
package app.midalix.adapter;

import android.view.View;

import app.login.TabSelector;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.utility.DebouncedClickListener;

public final class AddCardClickListener extends DebouncedClickListener {
   public final LiquidCardAdapter host;

   public AddCardClickListener(LiquidCardAdapter host) {
      this.host = host;
   }

   @Override
   public final void onDebouncedClick(View v) {
      (new TabSelector(((LPLiquidMainActivity)this.host.context), "Wallet:CARDS", "{\"add_svc_card\":true}")).selectTab(false);
   }
}
