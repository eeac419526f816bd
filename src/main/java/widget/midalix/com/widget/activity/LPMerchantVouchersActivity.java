/*
 * Lists the vouchers of one merchant and lets the user save one; the merchant is identified by a
 * position ID from the launching Intent. onCreate wires the views and a pull-to-refresh listener,
 * then queues a merchantVouchersList request whose MerchantVouchersCallback wraps a
 * VoucherPresenter built around this activity. onSuccess handles both the voucher list and the
 * status of a save started from onResult. voucherExpiry carries the chosen voucher's expiry from
 * that call to the success screen. onDestroy detaches the presenter's references.
 */
package widget.midalix.com.widget.activity;

import app.campaign.ResultCallback;
import app.campaign.BottomSpacingDecoration;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.MerchantVouchersRefreshListener;
import app.callbacks.BaseActivityCallbacks;

import app.resources.DimenRes;
import app.resources.ViewIds;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ThemeSelector;

import app.payment.ResultListener;
import app.payment.VoucherPresenter;
import app.payment.ContextHolder3;
import app.payment.MerchantVouchersCallback;

import app.midalix.adapter.VoucherListAdapter;
import app.midalix.network.LPApiClient;

import widget.midalix.com.widget.model.LPResponseMerchantVouchers;
import widget.midalix.com.widget.model.LPResponseStatus;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPLazyImage;

public class LPMerchantVouchersActivity extends BaseActivityCallbacks
        implements ResultCallback, ResultListener {
    /**
     * Lower bound for a non-empty list: a voucher list counts as present only when its size is
     * greater than this.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Merchant position ID sent to merchantVouchersList, kept across instance-state saves under
     * POSITION_ID.
     */
    public String positionId = "";

    public LPLazyImage merchantIcon;
    public TextView merchantNameView;
    public TextView voucherAmountView;
    public LinearLayout voucherCountLayout;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public SwipeRefreshLayout swipeRefresh;
    public VoucherListAdapter adapter;
    public VoucherPresenter presenter;
    /**
     * Expiry of the voucher most recently passed to onResult, held until a successful save status
     * arrives in onSuccess.
     */
    public String voucherExpiry;

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_merchant_vouchers_screen_title;
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so a saved ID overrides the one onCreate read from the Intent;
        // the empty-string default applies when none was saved.
        positionId = savedInstanceState.getString("POSITION_ID", "");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("POSITION_ID", positionId);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_activity_merchant_vouchers);

        /*set views*/
        merchantIcon = findViewById(ViewIds.lp_merchant_icon);
        merchantNameView = findViewById(ViewIds.lp_merchant_name);
        voucherAmountView = findViewById(ViewIds.lp_voucher_amount);
        voucherCountLayout = findViewById(ViewIds.lp_voucher_count_layout);
        recyclerView = findViewById(ViewIds.lp_recyclerview);
        emptyLayout = findViewById(ViewIds.lp_empty_layout);
        swipeRefresh = findViewById(ViewIds.lp_swiperefresh);


        /*get intent*/
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, so positionId can be null here
            // rather than its empty default.
            positionId = getIntent().getStringExtra("POSITION_ID");
        }

        /* toolbar */
        setupToolbar(true);

        // The spinner starts off; showProgress turns it on just before the request is queued.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setColorSchemeResources(ThemeSelector.getInstance().primaryColor);
        swipeRefresh.setOnRefreshListener(new MerchantVouchersRefreshListener(this));

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        BottomSpacingDecoration dividerItemDecoration =
                new BottomSpacingDecoration(true,
                        getResources().getDimensionPixelSize(DimenRes.lp_margin_16));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Padding uses lp_view_margin even though the local is named after lp_margin_16, which
        // only the item decoration above uses.
        int lp_margin_16 = getResources().getDimensionPixelSize(DimenRes.lp_view_margin);
        recyclerView.setPadding(lp_margin_16, lp_margin_16, lp_margin_16, lp_margin_16);

        adapter = new VoucherListAdapter(this, 2, this);
        recyclerView.setAdapter(adapter);

        /* fetch vouchers from server */
        presenter = new VoucherPresenter(this, new ContextHolder3(this));
        // The spinner is shown before enqueue, so it is already on when the asynchronous call
        // completes.
        showProgress();
        LPApiClient apiClient = new LPApiClient(null, 1);
        MerchantVouchersCallback callback = new MerchantVouchersCallback(presenter);
        apiClient.service.merchantVouchersList(positionId).enqueue(callback);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing view and contextHolder stops the presenter from keeping references to this
        // destroyed activity's objects; the null check covers a presenter that was never created.
        if (presenter != null) {
            presenter.view = null;
            presenter.contextHolder = null;
        }
    }

    @Override
    public final void showProgress() {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public final void onSuccess(Object response) {
        // Response types other than these two are ignored.
        if (response instanceof LPResponseMerchantVouchers) {
            LPResponseMerchantVouchers vouchersModel = (LPResponseMerchantVouchers) response;

            merchantIcon.loadImage(vouchersModel.merchant_profile_image);
            merchantNameView.setText(vouchersModel.merchant_name);

            SharedInstance.getInstance();
            // For the header count, a size of 3 uses lp_n_vouchers with 3, and a size of 1 uses
            // lp_1_voucher; a null or empty list hides the count row.
            if (vouchersModel.vouchers != null &&
                    vouchersModel.vouchers.size() > DEFAULT_VALUE) {
                voucherCountLayout.setVisibility(View.VISIBLE);
                if (vouchersModel.vouchers.size() > 1) {
                    voucherAmountView.setText(getString(StringResourceIds.lp_n_vouchers,
                            vouchersModel.vouchers.size()));
                } else {
                    voucherAmountView.setText(getString(StringResourceIds.lp_1_voucher,
                            vouchersModel.vouchers.size()));
                }

            } else {
                voucherCountLayout.setVisibility(View.GONE);
            }


            /*update list*/
            adapter.groups = vouchersModel.vouchers;
            adapter.notifyDataSetChanged();

            if (vouchersModel.vouchers != null && vouchersModel.vouchers.size() > DEFAULT_VALUE) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else if (response instanceof LPResponseStatus) {
            LPResponseStatus status = (LPResponseStatus) response;
            // A successful status opens LPSaveVoucherSuccessActivity with the returned ID and the
            // expiry recorded in onResult, then finishes this screen; a failed status changes
            // nothing here.
            if (status.ismSucceed()) {
                Intent intent = new Intent(this, LPSaveVoucherSuccessActivity.class);
                intent.putExtra("extra_voucher_id", status.getmId());
                intent.putExtra("extra_voucher_exp", voucherExpiry);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public final void hideProgress() {
        // Counterpart of showProgress: the pull-to-refresh spinner doubles as the loading
        // indicator.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public final void onFailure(String msg, long errorCode) {
        LPUtils.showErrorDialog(this, msg);
    }

    @Override
    public final void onResult(String voucherId, String exp) {
        // Saving needs stored auth tokens. Without them the user is sent to onboarding and the
        // voucher is not saved; nothing about the chosen voucher is kept.
        if (PrefsHelper.hasAuthTokens(this)) {
            // The expiry is stored before saveVoucher, so it is already set when a save status
            // reaches onSuccess.
            voucherExpiry = exp;
            presenter.saveVoucher(voucherId);
        } else {
            Intent intent = new Intent(this, LPOnBoardingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public final void onMerchantSelected(String message) {

    }

    @Override
    public final void onVoucherSelected(String voucherId) {
        // Tapping a voucher opens its details through LPVoucherDetailsActivity.start, passing null
        // and true for the remaining parameters.
        LPVoucherDetailsActivity.start(this, voucherId, null, true);
    }
}
