/*
 * Shows the transactions of one voucher. It reads an LPVoucherHistory parcelable from the
 * "extra_voucher_history" intent extra and, when one is present, lists it through a
 * VoucherTransactionDetailsAdapter in a RecyclerView with item spacing. Without the extra, the
 * list gets no adapter and shows nothing.
 */
package widget.midalix.com.widget.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.BaseActivityCallbacks;

import app.campaign.BottomSpacingDecoration;

import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import app.midalix.adapter.VoucherTransactionDetailsAdapter;

import widget.midalix.com.widget.model.LPVoucherHistory;

public class LPVoucherTransactionDetailsActivity extends BaseActivityCallbacks {
    public static final int DEFAULT_VALUE = 0;
    public LPVoucherHistory voucherHistory;
    public RecyclerView recyclerView;

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_nav_title_transaction_details;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_activity_voucher_transaction_details);

        setupToolbar(true);

        // getParcelableExtra returns null when the extra is absent, which the check below handles.
        voucherHistory = getIntent().getParcelableExtra("extra_voucher_history");

        recyclerView = findViewById(ViewIds.lp_rv_transactions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The first argument is the pixel size of the 16-unit margin resource; the second is
        // DEFAULT_VALUE, 0.
        BottomSpacingDecoration dividerItemDecoration = new BottomSpacingDecoration(getResources().getDimensionPixelSize(DimenRes.lp_margin_16), DEFAULT_VALUE);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // With no history, no adapter is set, so the list stays empty instead of building an
        // adapter around null.
        if (voucherHistory != null) {
            VoucherTransactionDetailsAdapter adapter = new VoucherTransactionDetailsAdapter(this, voucherHistory);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }
}
