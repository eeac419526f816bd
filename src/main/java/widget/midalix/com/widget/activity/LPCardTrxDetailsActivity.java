/*
 * Shows the details of one card transaction. onCreate looks up every view, wires the refresh, QR
 * and report-issue clicks, and queues a details request for the id passed in the launching intent.
 * The response reaches onSuccess, which stores it in trx and calls bindTransaction, the single
 * method that turns trx into visible state. bindTransaction picks a status badge, a pay amount, a
 * bill breakdown list (billItemised) and a paid-by list (itemised) from the transaction codes,
 * payment type, service type and the optional alipay_plus_info block. The swipe spinner is driven
 * through showProgress and hideProgress, and failures surface as an error dialog.
 */
package widget.midalix.com.widget.activity;

import app.campaign.ResultCallback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.BaseActivityCallbacks;
import app.callbacks.CardTrxDetailsRefreshListener;
import app.callbacks.OriginalTrxClickListener;
import app.callbacks.QrCodeClickListener;

import app.resources.Drawable2;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ThemeSelector;
import app.resources.ViewIds;

import app.payment.CardPresenter;
import app.payment.CardTransactionCallback;
import app.payment.ContextHolder2;

import java.util.ArrayList;

import app.midalix.adapter.AlipayPromoAdapter;
import app.midalix.adapter.ItemiseAdapter;
import app.midalix.adapter.PaidByAdapter;
import app.midalix.network.LPApiClient;
import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.model.LPCardTrx;
import widget.midalix.com.widget.model.LPItem;
import widget.midalix.com.widget.model.LPRewardList;
import widget.midalix.com.widget.model.LPVoucher;
import widget.midalix.com.widget.utility.AmountFormatter;
import widget.midalix.com.widget.utility.DateFormatUtils;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPLazyImage;
import widget.midalix.com.widget.view.LPTextView;

/**
 * Implements ResultCallback so it can receive the fetched transaction in onSuccess or an error
 * text in onFailure. All view fields are assigned in onCreate and must be set before
 * bindTransaction runs with a non-null trx.
 */
public class LPCardTrxDetailsActivity extends BaseActivityCallbacks implements ResultCallback {
    /**
     * Zero. Used both as the start index of the voucher loop and as the threshold of the non-empty
     * check on the paid-by rows.
     */
    public static final int DEFAULT_INDEX = 0;
    public ListView itemiseList,paidByList, alipayItemiseList;
    public TextView merchantName, txnIdText, payAmountText, payDateText, statusText, sgdPayAmountText, originalTxnIdText,
            categoryText, redemptionSection,paymentMethodSection,rewardsSection, rewardTitleText, rewardDescText, chancesDescriptionText, chancesText, totalAmountText;
    public LPLazyImage merchantIcon;
    public CardView redemptionCard,rewardsCard;
    public View divider;
    public ImageView statusIcon;
    public LinearLayout redemptionLayout, statusLayout, originalTrxLayout;
    public SwipeRefreshLayout swipeRefresh;
    public CardPresenter presenter;
    /**
     * Id read from the launching intent; null if the extra is absent, and passed unchanged to the
     * details request.
     */
    public String trxId;
    /**
     * Transaction being shown. It is null until onSuccess stores a result, and bindTransaction
     * does nothing while it is null.
     */
    public LPCardTrx trx;
    public Button viewOriginalButton;
    public ConstraintLayout chancesLayout;
    public Group poweredByGroup;
    public LPTextView subTotalText,exchangeText,sgdSubTotalText;
    /**
     * One listener instance shared by the QR button and the transaction bar, so both trigger the
     * same action.
     */
    public final QrCodeClickListener clickHandler = new QrCodeClickListener(this);
    public ConstraintLayout parentLayout;

    /**
     * Wraps the dispute-form launch in Tracer enter and exit calls; the finally block makes sure
     * onClickExit runs even when openDisputeForm throws.
     */
    public static void handleReportClick(LPCardTrxDetailsActivity activity, View view) {
        Tracer.onClickEnter(view);
        try {
            activity.openDisputeForm(view);
        } finally {
            Tracer.onClickExit();
        }
    }

    /**
     * Supplies the string resource id used as this screen's title.
     */
    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_nav_title_transaction_details;
    }

    /**
     * Fills the sections from trx in a fixed order: rewards, header and status badge, pay amount
     * with the first bill rows, category and date, the paid-by row, vouchers, then the breakdown
     * or exchange panel and finally the paid-by list.
     */
    public final void bindTransaction() {
        if(null != trx){

            if(null != trx.rewards_list && trx.rewards_list.size() > 0) {
                rewardsCard.setVisibility(View.VISIBLE);
                rewardsSection.setVisibility(View.VISIBLE);

                // With a single reward there is nothing for the second (chances) row, so that row
                // and the divider above it are hidden.
                if(trx.rewards_list.size() == 1 ){
                    chancesLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);

                }

                // Entries with order 0 fill the title row; any other order fills the chances row,
                // but only when the list has more than one entry. For example, orders [0, 1] put
                // the first entry in the title row and the second in the chances row. If several
                // entries have a non-zero order, the last one in the list wins.
                for (LPRewardList list : trx.rewards_list) {
                    if ( (list.order == 0)) {
                        rewardTitleText.setText(list.description);
                        rewardDescText.setText(list.reward_string);
                    }
                    else{
                        if (trx.rewards_list.size() > 1)
                        {
                            chancesDescriptionText.setText(list.description);
                            chancesText.setText(list.reward_string);
                        }
                    }
                }
            }
            else{
                rewardsCard.setVisibility(View.GONE);
                rewardsSection.setVisibility(View.GONE);
            }

            merchantIcon.loadImage(trx.merchant_profile_image);
            merchantName.setText(trx.merchant_name);
            // Shows the id that LPUtils.extractTxnId derives from the raw id under the key
            // transaction_id.
            txnIdText.setText(LPUtils.extractTxnId(trx.id, "transaction_id"));

            // Status is checked in this order: V shows void, RFD with N shows refund, X shows
            // reversal, and anything else hides the badge. Because V is tested first, a voided
            // refund shows as void.
            if ("V".equalsIgnoreCase(trx.transaction_status)) {
                statusIcon.setImageResource(Drawable2.icon_void);
                statusText.setText(StringResourceIds.lp_void);
                statusLayout.setVisibility(View.VISIBLE);
                originalTrxLayout.setVisibility(View.GONE);
            } else if ("RFD".equalsIgnoreCase(trx.transaction_code)
                    && "N".equalsIgnoreCase(trx.transaction_status)) {
                statusIcon.setImageResource(Drawable2.icon_refund);
                statusText.setText(StringResourceIds.lp_refund);
                statusLayout.setVisibility(View.VISIBLE);
                // For refunds, the payment-method section title switches to the refunded-to
                // wording.
                paymentMethodSection.setText(StringResourceIds.lp_section_title_refunded_to);
                // The link to the original transaction appears only when original_ref_no is
                // non-empty. TextUtils.isEmpty treats null and an empty string alike.
                if(!TextUtils.isEmpty(trx.original_ref_no)) {
                    originalTxnIdText.setText(LPUtils.extractTxnId(trx.original_ref_no, "transaction_id"));
                    originalTrxLayout.setVisibility(View.VISIBLE);
                    viewOriginalButton.setOnClickListener(new OriginalTrxClickListener(this));
                }else{
                    originalTrxLayout.setVisibility(View.GONE);
                }
            } else if ("X".equalsIgnoreCase(trx.transaction_status)) {
                statusText.setText(StringResourceIds.lp_reversal);
                statusLayout.setVisibility(View.VISIBLE);
                originalTrxLayout.setVisibility(View.GONE);
            } else {
                statusText.setText("");
                statusLayout.setVisibility(View.GONE);
                originalTrxLayout.setVisibility(View.GONE);
            }

            // Bill breakdown rows, that is, the subtotal and any non-cash vouchers. They are shown
            // as a list only when there is more than one row.
            ArrayList<LPItem> billItemised = new ArrayList<>();

            // Derive pay amount; refunds and a zero payable amount show the original amount only
            if (Double.parseDouble(trx.payable_amount) > 0.0 && 
                !"RFD".equalsIgnoreCase(trx.transaction_code)) {

                // Reached for a positive payable amount on a non-refund, e.g. payable_amount
                // "12.50" with code PUR. With alipay_plus_info carrying the expected
                // payment_method, the order amount goes in the main line and the settled total in
                // the secondary line. Otherwise the original amount is shown in the discount-price
                // format.
                if(trx.alipay_plus_info != null && trx.alipay_plus_info.payment_method.equals("MidaLix")) {
                    /**
                     * Handle currency exchange info for FX transactions
                     */
                    sgdPayAmountText.setVisibility(View.VISIBLE);
                    sgdPayAmountText.setText(getString(StringResourceIds.lp_price, trx.alipay_plus_info.final_currency, AmountFormatter.formatAmount(trx.alipay_plus_info.final_currency, trx.alipay_plus_info.total_amount.toString())));
                    payAmountText.setText(getString(StringResourceIds.lp_price, trx.alipay_plus_info.order_currency, AmountFormatter.formatAmount(trx.alipay_plus_info.order_currency, trx.alipay_plus_info.order_amount.toString())));
                }else
                    payAmountText.setText(getString(StringResourceIds.lp_discount_price,trx.final_currency, AmountFormatter.formatAmount(trx.final_currency, trx.original_amount)));

                /**
                 * RoamQr transaction
                 */
                if(trx.roamqrInfo != null) {

                    // A roamqrInfo block adds its own rows to billItemised in place of the plain
                    // subtotal row.
                    trx.roamqrInfo.addRoamQrDataToBills(this,billItemised);

                }else {

                    /**
                     * Show bill itemised subtotal with original currency/amount
                     */
                    billItemised.add(new LPItem("Subtotal",getString(StringResourceIds.lp_itemise_subtotal),trx.original_amount,trx.original_currency));
                }

            } else {
                // Refunds and zero or negative payable amounts land here. The secondary amount is
                // hidden, the original amount is shown in plain price format, and billItemised
                // stays empty.
                sgdPayAmountText.setVisibility(View.GONE);
                payAmountText.setText(getString(StringResourceIds.lp_price,trx.final_currency, AmountFormatter.formatAmount(trx.final_currency, trx.original_amount)));
            }

            categoryText.setText(trx.category);
            // Formats the date as two-digit day, short month name, four-digit year and 12-hour
            // time with an AM/PM marker.
            payDateText.setText(DateFormatUtils.formatDate(trx.transaction_date, "dd MMM yyyy, hh:mm a"));

            // Paid-by rows: at most one payment-method row from the checks below, plus one row per
            // cash voucher.
            ArrayList<LPItem> itemised = new ArrayList<>();
            // Service types PAPD, PAP and APCQR get a wallet row and the powered-by group. The
            // amount comes from alipay_plus_info when it has the expected payment_method, or from
            // the transaction itself when alipay_plus_info is null. With alipay_plus_info present
            // but a different payment_method, control falls through to the payment_type checks.
            if(trx.alipay_plus_info != null && trx.alipay_plus_info.payment_method.equals("MidaLix")
                    && (trx.service_type.equalsIgnoreCase("PAPD")
                    || trx.service_type.equalsIgnoreCase("PAP")
                    || trx.service_type.equalsIgnoreCase("APCQR"))) {

                poweredByGroup.setVisibility(View.VISIBLE);

                itemised.add(new LPItem("MidaLix","PayWallet",trx.card_brand,"1234",
                                        trx.alipay_plus_info.final_currency,trx.alipay_plus_info.final_amount.toString()));

            }else if(trx.alipay_plus_info == null && (trx.service_type.equalsIgnoreCase("APCQR") || trx.service_type.equalsIgnoreCase("PAP") || trx.service_type.equalsIgnoreCase("PAPD"))){

                poweredByGroup.setVisibility(View.VISIBLE);

                itemised.add(new LPItem("MidaLix","PayWallet",trx.card_brand,"1234",
                        trx.final_currency,trx.final_amount.toString()));

            }else {
                // svc and FAST payment types show the same wallet row, and crc and drc show a card
                // row. Any other payment type adds no payment row.
                if ("svc".equalsIgnoreCase(trx.payment_type) || "FAST".equalsIgnoreCase(trx.payment_type)) {
                    itemised.add(new LPItem("MidaLix","PayWallet",trx.card_brand,"1234",
                                            trx.final_currency,trx.final_amount.toString()));
                }else if ("crc".equalsIgnoreCase(trx.payment_type) || "drc".equalsIgnoreCase(trx.payment_type)) {
                    // The comparison ignores case, so crc, CRC or Crc pick the credit-card label,
                    // and drc picks debit.
                    int key = "CRC".equalsIgnoreCase(trx.payment_type) ? StringResourceIds.lp_credit_card : StringResourceIds.lp_debit_card;

                    itemised.add(new LPItem(trx.transaction_code,getString(key),trx.card_brand,trx.card_no,trx.final_currency,trx.final_amount));

                }
            }

            /**
             * If redemption of vouchers available
             */
            if(null != trx.voucher_redeemed && trx.voucher_redeemed.size() > 0){
                for (int index = DEFAULT_INDEX; index < trx.voucher_redeemed.size(); index++) {
                    LPVoucher voucher = trx.voucher_redeemed.get(index);
                    // Cash vouchers count as a means of payment and go to the paid-by list,
                    // showing the first and last four characters of voucherid (ABCD5678WXYZ shows
                    // ABCD and WXYZ). Every other discount type becomes a bill breakdown row
                    // instead.
                    if ("cash_voucher".equalsIgnoreCase(voucher.discount_type)) {
                        itemised.add(new LPItem(trx.transaction_code,getString(StringResourceIds.lp_cash_voucher),voucher.voucherid.substring(0, 4),voucher.voucherid.substring(voucher.voucherid.length() - 4),trx.final_currency, String.valueOf(voucher.discount)));
                    } else {
                        billItemised.add(new LPItem(voucher.discount_type,voucher.name,String.valueOf(voucher.discount),voucher.factor,voucher.factor_type,"A",trx.final_currency));
                    }
                }
            }

            /**
             * If bill itemised vouchers are redeemed -> show bill itemised voucher with total amount
             */
            if (billItemised.size() > 1) {
                // More than one breakdown row means extra rows beyond a single subtotal. For
                // example, a subtotal plus one percentage voucher gives size 2, so the breakdown
                // list and the payable amount as total are shown. For refunds, where no subtotal
                // is added, two non-cash vouchers are needed.
                redemptionLayout.setVisibility(View.VISIBLE);
                totalAmountText.setText(getString(StringResourceIds.lp_price, trx.final_currency, AmountFormatter.formatAmount(trx.final_currency, trx.payable_amount)));

                ItemiseAdapter itemisedAdapter = new ItemiseAdapter(this, billItemised);
                itemiseList.setAdapter(itemisedAdapter);
            }
            /**
             * FX -> Pre-order promo always
             */
            else if(trx.alipay_plus_info != null && trx.alipay_plus_info.payment_method.equals("MidaLix")
                    && (trx.service_type.equalsIgnoreCase("PAPD")
                    || trx.service_type.equalsIgnoreCase("PAP")
                    || trx.service_type.equalsIgnoreCase("APCQR"))){

                // With no breakdown to show, transactions that have the expected alipay_plus_info
                // and a PAPD, PAP or APCQR service type show the currency-exchange panel instead.
                parentLayout.setVisibility(View.VISIBLE);
                redemptionLayout.setVisibility(View.VISIBLE);

                subTotalText.setText(" " + trx.alipay_plus_info.order_currency + " " + AmountFormatter.formatAmount(trx.alipay_plus_info.order_currency, trx.alipay_plus_info.order_amount.toString()));
                // The exchange line reads as one unit of the final currency to exchange_rate units
                // of the order currency.
                exchangeText.setText("1 " + trx.alipay_plus_info.final_currency + " to " + trx.alipay_plus_info.exchange_rate.toString() + " " + trx.alipay_plus_info.order_currency);
                sgdSubTotalText.setText(trx.alipay_plus_info.final_currency + " " + AmountFormatter.formatAmount(trx.alipay_plus_info.final_currency, trx.alipay_plus_info.total_amount.toString()));
                totalAmountText.setText(getString(StringResourceIds.lp_price, trx.final_currency, AmountFormatter.formatAmount(trx.alipay_plus_info.final_currency, trx.alipay_plus_info.final_amount.toString())));

                /**
                 * Display alipay promo details
                 */
                if(trx.alipay_plus_info.alipay_promo_details != null && trx.alipay_plus_info.alipay_promo_details.size() > 0){
                    // Promo rows come from alipay_promo_details; the list is hidden when that is
                    // null or empty.
                    AlipayPromoAdapter adapter = new AlipayPromoAdapter(getApplicationContext(),trx.alipay_plus_info.alipay_promo_details);
                    alipayItemiseList.setAdapter(adapter);
                    alipayItemiseList.setVisibility(View.VISIBLE);
                }else
                    alipayItemiseList.setVisibility(View.GONE);

            }
            else {
                // With neither a breakdown nor an exchange panel, the whole redemption area, its
                // title and the total are hidden.
                redemptionLayout.setVisibility(View.GONE);
                redemptionSection.setVisibility(View.GONE);
                redemptionCard.setVisibility(View.GONE);
                totalAmountText.setVisibility(View.GONE);
            }

            // The paid-by list gets a new adapter only when at least one row was added above.
            if(itemised.size() > DEFAULT_INDEX){
                PaidByAdapter paidByAdapter = new PaidByAdapter(this, itemised);
                paidByList.setAdapter(paidByAdapter);
            }

        }
    }
 
    /**
     * Opens the in-app web page for raising a transaction dispute, titled with the report-issue
     * string; the clicked view is not used.
     */
    public final void openDisputeForm(View view){
        LPWebActivity.start(this, StringResourceIds.lp_report_issue,
                "https://help.paywidget.example/raise-a-transaction-dispute",
                null, false);
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast requires the result to be an LPCardTrx; anything else throws ClassCastException
        // before binding.
        this.trx = (LPCardTrx) result;
        bindTransaction();
    }

    @Override
    public final void onFailure(String errorMessage, long callbackCode) {
        // Shows the error text in a dialog; trx and the current views are left as they were.
        LPUtils.showErrorDialog(this, errorMessage);
    }

    @Override
    public final void showProgress() {
        // Shows the pull-to-refresh spinner; onCreate calls this just before queuing the details
        // request.
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public final void hideProgress() {
        // Stops the spinner started by showProgress.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(LayoutResources.lp_activity_transaction_details);

        setupToolbar(true);

        // Transaction id passed by the caller under the key extra_trx_id.
        trxId = getIntent().getStringExtra("extra_trx_id");

        redemptionLayout = findViewById(ViewIds.lp_redemption_layout);
        statusLayout = findViewById(ViewIds.layout_trx_status);
        originalTrxLayout = findViewById(ViewIds.ori_trx_layout);
        originalTxnIdText = findViewById(ViewIds.lp_ori_txn_id);
        viewOriginalButton = findViewById(ViewIds.btn_view_ori_trx);
        statusIcon = findViewById(ViewIds.status_icon);
        statusText = findViewById(ViewIds.status_text);
        merchantIcon = findViewById(ViewIds.lp_pay_merchant_icon);
        merchantName = findViewById(ViewIds.lp_pay_merchant_name);
        txnIdText = findViewById(ViewIds.lp_txn_id);
        payAmountText = findViewById(ViewIds.lp_pay_amount);
        categoryText = findViewById(ViewIds.lp_tv_category);
        payDateText = findViewById(ViewIds.lp_pay_date);
        redemptionSection = findViewById(ViewIds.lp_section_redemption);
        redemptionCard = findViewById(ViewIds.lp_card_redemption);
        itemiseList = findViewById(ViewIds.lp_lv_itemise);
        paidByList = findViewById(ViewIds.lp_lv_paid_by);
        totalAmountText = findViewById(ViewIds.lp_total_amount);
        paymentMethodSection = findViewById(ViewIds.lp_section_payment_method);
        swipeRefresh = findViewById(ViewIds.lp_swiperefresh);
        rewardsCard = findViewById(ViewIds.lp_card_rewards);
        rewardsSection = findViewById(ViewIds.lp_section_rewards);
        rewardTitleText = findViewById(ViewIds.lp_row_one_title);
        rewardDescText = findViewById(ViewIds.lp_row_desc);
        chancesDescriptionText = findViewById(ViewIds.lp_chances_description);
        chancesText = findViewById(ViewIds.lp_chances_text);
        divider = findViewById(ViewIds.lp_view);
        chancesLayout = findViewById(ViewIds.lp_cl_chance_2);
        sgdPayAmountText = findViewById(ViewIds.lp_sgd_pay_amount);
        poweredByGroup = findViewById(ViewIds.lp_group_powered_by);
        parentLayout = findViewById(ViewIds.cl_parent);
        subTotalText = findViewById(ViewIds.tv_sub_total_data);
        exchangeText = findViewById(ViewIds.tv_exchange_data);
        sgdSubTotalText = findViewById(ViewIds.tv_sgd_subtotal_data);
        alipayItemiseList = findViewById(ViewIds.lp_lv_alipay_itemise);

        // The spinner colour follows the primary colour of the current theme from ThemeSelector.
        swipeRefresh.setColorSchemeResources(ThemeSelector.getInstance().primaryColor);
        swipeRefresh.setOnRefreshListener(new CardTrxDetailsRefreshListener(this));

        ImageButton qr = findViewById(ViewIds.button_qr);
        RelativeLayout transBar = findViewById(ViewIds.lp_trans_bar_layout);
        // The help button opens the dispute form through handleReportClick so that the click is
        // traced.
        findViewById(ViewIds.button_helper).setOnClickListener(view -> handleReportClick(this, view));
        qr.setOnClickListener(clickHandler);
        transBar.setOnClickListener(clickHandler);

        // trx is still null at this point, so this call changes nothing. The screen is filled when
        // the request result reaches onSuccess.
        bindTransaction();
        presenter = new CardPresenter(this, new ContextHolder2(this));
        String trxId = this.trxId;
        // The spinner is started before the request is queued, so it is already showing while the
        // call runs.
        showProgress();
        ContextHolder2 contextHolder = presenter.repository;
        LPApiClient apiClient = new LPApiClient("retrieve_transactions");
        CardTransactionCallback callback = new CardTransactionCallback(contextHolder, presenter);
        // enqueue runs the request asynchronously. CardTransactionCallback receives the outcome
        // and holds both the presenter and its repository.
        apiClient.service.cardTransactionDetails(trxId).enqueue(callback);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the close menu; returning true makes the menu appear.
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }
}
