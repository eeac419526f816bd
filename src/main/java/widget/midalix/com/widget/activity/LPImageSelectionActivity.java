/*
 * Hosts ImageSelectionFragment in its own layout under the image-selection title and receives
 * ResultCallback results. A failure shows an error dialog with its description, while both
 * progress callbacks do nothing.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.ImageSelectionFragment;

import app.campaign.ResultCallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import widget.midalix.com.widget.model.LPResponseVouchers;
import widget.midalix.com.widget.utility.LPUtils;

public class LPImageSelectionActivity extends BaseActivityCallbacks implements ResultCallback {

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_image_selection;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be an LPResponseVouchers, since any other type throws ClassCastException
        // here, and a null result fails on the next line.
        LPResponseVouchers vouchers = (LPResponseVouchers) result;
        String title = vouchers.main_text;
    }

    @Override
    public final void showProgress() {
    }

    @Override
    public final void hideProgress() {
    }

    @Override
    public final void onFailure(String description, long errorCode) {
        // Passes the failure description to LPUtils.showErrorDialog, and the error code is not
        // shown.
        LPUtils.showErrorDialog(this, description);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_imageselection_activity);
        Intent intent = getIntent();
        setupToolbar(true);

        // replace swaps out any fragment already in the container, so only one
        // ImageSelectionFragment is hosted.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ViewIds.fragment_container, new ImageSelectionFragment())
                .commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }
}
