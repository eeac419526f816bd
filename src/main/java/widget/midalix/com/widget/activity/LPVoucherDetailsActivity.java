/*
 * Shows one voucher's details. start() packs the voucher id, date and e-code flag into a Bundle
 * stored under "bundle_extra". onCreate hands that same Bundle to a VoucherDetailsFragment as its
 * arguments.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.VoucherDetailsFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

public class LPVoucherDetailsActivity extends BaseActivityCallbacks {

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_vouchers_title_voucher_details;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity);
        setupToolbar(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int containerId = ViewIds.fragment_container;
        // The key must match the one start() writes. An intent without it yields null, and the
        // fragment is then given null arguments.
        Bundle bundleExtra = getIntent().getBundleExtra("bundle_extra");
        Fragment fragment = new VoucherDetailsFragment();
        fragment.setArguments(bundleExtra);
        // replace() leaves exactly one details fragment in the container.
        transaction.replace(containerId, fragment).commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    /**
     * The preferred way in: it builds the intent so onCreate finds its arguments under the
     * expected key.
     */
    public static void start(Activity activity, String voucherID, String date, boolean isEcodeBundle) {
        Bundle bundle = new Bundle();
        // The fragment receives these three keys unchanged as its arguments.
        bundle.putBoolean("voucher_item_extra", isEcodeBundle);
        bundle.putString("voucher_id_extra", voucherID);
        bundle.putString("voucher_date_extra", date);
        Intent intent = new Intent(activity, LPVoucherDetailsActivity.class);
        intent.putExtra("bundle_extra", bundle);
        activity.startActivity(intent);
    }
}
