/*
 * Hosts a NotificationsFragment under the notification-settings title, with a close menu in the
 * toolbar.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.NotificationsFragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import app.callbacks.BaseActivityCallbacks;

import app.resources.ViewIds;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;

public class LPNotificationActivity extends BaseActivityCallbacks {

    public static android.app.Activity settingsFragment = null;

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_settings_notifications;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same lp_fragment_activity layout as LPLinkEMoneyActivity; the fragment goes into its
        // fragment_container.
        setContentView(LayoutResources.lp_fragment_activity);
        setupToolbar(true);

        // A new NotificationsFragment is created only on first creation; after a configuration
        // change the system-restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container,
                    new NotificationsFragment()).commit();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated close menu visible.
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
