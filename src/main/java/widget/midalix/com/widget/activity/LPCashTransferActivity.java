/*
 * Hosts TransferAmountFragment in the shared fragment container under the transfer-to-contact
 * title, with the close menu in the toolbar.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.TransferAmountFragment;

import android.os.Bundle;
import android.view.Menu;

import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

public class LPCashTransferActivity extends BaseActivityCallbacks {
    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_nav_title_transfer_to_contact;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity);
        setupToolbar(true);

        // replace swaps out any fragment already in the container, so a recreated activity ends up
        // with one fresh TransferAmountFragment.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(ViewIds.fragment_container, new TransferAmountFragment())
            .commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
