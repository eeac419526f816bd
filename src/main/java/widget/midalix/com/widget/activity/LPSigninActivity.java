/*
 * Shows the sign-in screen by putting one SignInFragment into the activity's fragment container,
 * with the close menu in the toolbar. The flag passed to setupToolbar is the inverse of
 * FeatureFlags.isEnabled().
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.SignInFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import app.callbacks.BaseActivityCallbacks;

import app.resources.ViewIds;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;

import widget.midalix.com.widget.utility.FeatureFlags;

public class LPSigninActivity extends BaseActivityCallbacks {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_sign_in;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity);
        // Passes true only when the feature flag is off.
        setupToolbar(FeatureFlags.isEnabled() == false);
        // replace() removes whatever fragment already sits in the container, such as one restored
        // after recreation, so only this new SignInFragment is left there.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, new SignInFragment()).commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        // Returning true lets the inflated close menu be shown.
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
