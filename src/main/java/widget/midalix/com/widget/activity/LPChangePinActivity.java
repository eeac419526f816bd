/*
 * Hosts ChangePinFragment in the shared fragment container under the change-PIN title, with the
 * close menu in the toolbar.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.ChangePinFragment;

import android.os.Bundle;
import android.view.Menu;

import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

public class LPChangePinActivity extends BaseActivityCallbacks {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_settings_change_pin;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity);
        setupToolbar(true);

        // replace swaps out any fragment already in the container, so only one ChangePinFragment
        // is hosted.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ViewIds.fragment_container, new ChangePinFragment())
                .commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }
}
