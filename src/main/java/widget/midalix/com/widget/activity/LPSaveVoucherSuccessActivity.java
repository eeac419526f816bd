/*
 * Confirms that a voucher was saved. It keeps the voucher id and expiry from the intent, wires the
 * view-voucher and browse-more buttons to listeners that get this activity, and broadcasts
 * REFRESH_HOME_EVENT locally.
 */
package widget.midalix.com.widget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import app.callbacks.VoucherSaveMoreClickListener;
import app.callbacks.VoucherViewClickListener;
import app.callbacks.BaseActivityCallbacks;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

public class LPSaveVoucherSuccessActivity extends BaseActivityCallbacks
{

    /**
     * Read from extra_voucher_id in onCreate; null if the extra is absent.
     */
    public String voucherId;
    /**
     * Read from extra_voucher_exp in onCreate; null if the extra is absent.
     */
    public String voucherExpiry;
    public static final int defaultValue = 0;

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_nav_voucher_saved;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_activity_save_voucher);
        setupToolbar(true);
        voucherId = getIntent().getStringExtra("extra_voucher_id");
        voucherExpiry = getIntent().getStringExtra("extra_voucher_exp");

        findViewById(ViewIds.button_view_voucher).setOnClickListener(new VoucherViewClickListener(this));
        findViewById(ViewIds.button_browse_more).setOnClickListener(new VoucherSaveMoreClickListener(this));
        // The refresh broadcast goes out on every onCreate, including when the activity is
        // recreated. Only receivers registered with LocalBroadcastManager in this app process get
        // it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("REFRESH_HOME_EVENT"));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {

        // Inflate the menu; this adds items to the action toolbar if it is present.
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

}
