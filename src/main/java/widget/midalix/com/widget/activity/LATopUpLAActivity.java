package widget.midalix.com.widget.activity;

import android.os.Bundle;
import android.view.Menu;

import app.callbacks.BaseActivityCallbacks;
import app.midalix.ui.TopUpFragment;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

/**
 * Top-up of the linked e-money account: the QR and VPA tabs of TopUpFragment. The account's VPA
 * arrives under "intent-module-vpa", where TopUpVpaFragment reads it from this activity's intent.
 */
public class LATopUpLAActivity extends BaseActivityCallbacks {

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_top_up_title;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity_custom);
        setupToolbar(true);
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.fragment_container, new TopUpFragment())
                .commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }
}
