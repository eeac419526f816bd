/*
 * Full-screen host for PaymentQrFragment. It sets up the toolbar without a back arrow, hides the
 * whole app bar, and places the fragment in the container under the tag skippedFragment.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.PaymentQrFragment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.ViewIds;

import com.google.android.material.appbar.AppBarLayout;

public class LPQRActivity extends BaseActivityCallbacks {
    public static final int defaultValue = 0;

    /**
     * Returns 0, so no title string resource is chosen.
     */
    @Override
    public final int getTitleResId()
    {
        return defaultValue;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity_custom);
        setupToolbar(false);
        AppBarLayout appBarLayout= findViewById(ViewIds.lp_appbar_layout);
        appBarLayout.setVisibility(View.GONE);

        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.fragment_container, new PaymentQrFragment(),"skippedFragment")
                .commit();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final Toolbar getToolbar() {
        return null;
    }

    /** Shows or hides this screen's toolbar (the payment result shows none). */
    public final void setToolbarVisible(boolean visible) {
        // Reads the inherited toolbar field directly rather than getToolbar(), which returns null
        // here.
        if (toolbar != null) {
            toolbar.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }
}
