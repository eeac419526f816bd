/*
 * Shows the top-up amount screen by placing an AmountFragment in the container of the custom
 * fragment layout, with the close menu in the toolbar.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.AmountFragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

/**
 * Hosts AmountFragment in the custom fragment layout, with the toolbar always set up with true.
 */
public class LPTopUpSVCActivity extends BaseActivityCallbacks {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_nav_title_svc_topup;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity_custom);
        setupToolbar(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int containerId = ViewIds.fragment_container;
        // The fragment gets an empty Bundle, so its getArguments() is non-null but holds no keys.
        Bundle arguments = new Bundle();
        Fragment fragment = new AmountFragment();
        fragment.setArguments(arguments);
        // replace() clears any fragment already in the container, so a recreated activity shows
        // only this new AmountFragment.
        transaction.replace(containerId, fragment).commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        // Returning true lets the close menu be shown.
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
