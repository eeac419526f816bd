/*
 * Click handler for the add-card placeholder row. It switches the main activity to the
 * "Wallet:CARDS" tab, passing the JSON argument {"add_card":true}.
 */
package app.midalix.adapter;

import android.view.View;

import app.login.TabSelector;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class AddCardClickListener2 implements View.OnClickListener {
    public final LiquidCardAdapter owner;

    public AddCardClickListener2(LiquidCardAdapter owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        Tracer.enter(v);
        // The owner's context must be an LPLiquidMainActivity or the cast throws. Tracer.exit sits
        // in finally, so the trace is closed even if the tab switch throws.
        try {
            new TabSelector((LPLiquidMainActivity) this.owner.context, "Wallet:CARDS", "{\"add_card\":true}").selectTab(false);
        } finally {
            Tracer.exit();
        }

    }
}
