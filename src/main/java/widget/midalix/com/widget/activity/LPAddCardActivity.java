/*
 * Shows the card-adding screen by placing CardAddFragment in the standard fragment container under
 * a toolbar, with a close menu.
 */
package widget.midalix.com.widget.activity;

import android.os.Bundle;
import android.view.Menu;

import app.callbacks.BaseActivityCallbacks;
import app.midalix.ui.CardAddFragment;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

/** Adds a payment card: hosts CardAddFragment, which goes on to the 3-D Secure page when the card needs it. */
public class LPAddCardActivity extends BaseActivityCallbacks {

    @Override
    public final int getTitleResId() {
        // The screen's title resource, supplied to the base activity.
        return StringResourceIds.lp_card_add_screen_title;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity_custom);
        setupToolbar(true);
        // replace clears whatever the container holds, so exactly one CardAddFragment is shown.
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.fragment_container, new CardAddFragment())
                .commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        // Returning true makes the inflated close menu visible.
        return true;
    }
}
