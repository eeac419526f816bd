/*
 * Shows the outcome of a payment from fragment arguments. When no payment, merchant or card is
 * passed, it shows the failure message and a back button; otherwise it fills a receipt. The
 * receipt builds two row lists, itemised bills with promo discounts and paid-by sources with cash
 * vouchers. It adds up discount totals in public fields as it goes and switches between a plain
 * amount header and an Alipay+ order/final currency layout. On either path it hides the host
 * toolbar and broadcasts a home refresh event.
 */
package app.midalix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.midalix.adapter.AlipayPromoAdapter;
import app.midalix.adapter.ItemiseAdapter;
import app.midalix.adapter.PaidByAdapter;
import app.callbacks.StringConcatUtil;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPPaymentActivity;
import widget.midalix.com.widget.activity.LPQRActivity;
import widget.midalix.com.widget.activity.LPWebActivity;
import widget.midalix.com.widget.model.LPAliPayPlusInfo;
import widget.midalix.com.widget.model.LPCard;
import widget.midalix.com.widget.model.LPDiscount;
import widget.midalix.com.widget.model.LPItem;
import widget.midalix.com.widget.model.LPPaymentRequest;
import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.model.LPRewardList;
import widget.midalix.com.widget.utility.AmountFormatter;
import widget.midalix.com.widget.utility.DateFormatUtils;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPButton;
import widget.midalix.com.widget.view.LPLazyImage;
import widget.midalix.com.widget.view.LPTextView;

public class PaymentResultFragment extends BaseFragment {

    /**
     * Set in onCreate from arguments; all three being null selects the failure layout.
     */
    public LPPaymentRequest paymentRequest;
    public LPQRData qrData;
    public LPCard card;
    public TextView txnIdView;
    /**
     * onCreate overwrites failedMsg; discountCodes collects voucher ids joined by a pipe.
     */
    public String failedMsg = "";
    public String discountCodes = "";
    public int discountCount = 0;
    /**
     * Running totals filled by the discount loop: discountBalance starts from original_amount, the
     * others from zero.
     */
    public Double grandTotalDiscount = 0.0, discountBalance, discountBalance2 = 0.0, promoDiscountTotal = 0.0;
    /**
     * One listener instance serves both the QR button and the transaction bar.
     */
    public final ShowQrClickListener showQrClickListener = new ShowQrClickListener(this);

    public PaymentResultFragment() {
    }

    /**
     * Opens the dispute help page in the web activity under the report-issue title; the help
     * button reaches it through a traced lambda.
     */
    public final void onDisputeHelpClick(View v) {
        LPWebActivity.start(
            requireActivity(),
            StringResourceIds.lp_report_issue,
            "https://help.widgetpay.example/raise-a-transaction-dispute",
            null,
            false
        );
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null. A missing key leaves its field null, and a missing
        // failed_msg_extra replaces the empty default with null.
        paymentRequest = getArguments().getParcelable("payment_extra");
        qrData = getArguments().getParcelable("merchant_extra");
        card = getArguments().getParcelable("card_extra");
        failedMsg = getArguments().getString("failed_msg_extra");

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_payment_successful_layout, container, false);
        SharedInstance.getInstance();
        // The host is tried as LPPaymentActivity first. Any exception, such as a failed cast,
        // falls back to LPQRActivity, which must then match or the catch block itself throws.
        try {
            ((LPPaymentActivity) getActivity()).getToolbar().setVisibility(View.GONE);
        } catch (Exception e) {
            ((LPQRActivity) getActivity()).getToolbar().setVisibility(View.GONE);
        }

        txnIdView = view.findViewById(ViewIds.lp_pay_txn_id);
        ConstraintLayout clFail = view.findViewById(ViewIds.cl_fail);
        ConstraintLayout clSuccess = view.findViewById(ViewIds.cl_success);
        LPTextView tvFailMsg = view.findViewById(ViewIds.tv_fail_msg);
        LPButton btnBack = view.findViewById(ViewIds.btn_back);

        // Failure is chosen only when all three arguments are null. The success branch reads
        // qrData, paymentRequest and card directly, so each must be set there.
        if (paymentRequest == null && qrData == null && card == null) {
            clFail.setVisibility(View.VISIBLE);
            clSuccess.setVisibility(View.GONE);
            tvFailMsg.setText(failedMsg);
            btnBack.setOnClickListener(new CloseActivityClickListener(this));
        } else {
            clFail.setVisibility(View.GONE);
            clSuccess.setVisibility(View.VISIBLE);

            LPLazyImage merchantImage = view.findViewById(ViewIds.lp_pay_merchant_icon);
            TextView merchantView = view.findViewById(ViewIds.lp_pay_merchant_name);
            TextView amountView = view.findViewById(ViewIds.lp_pay_amount);
            TextView sgdPayAmount = view.findViewById(ViewIds.lp_sgd_pay_amount);
            Group powered_by_liquid_pay_payment = view.findViewById(ViewIds.lp_group_powered_by);
            TextView convertAmountView = view.findViewById(ViewIds.lp_pay_convertamount);
            TextView pointsView = view.findViewById(ViewIds.lp_pay_points);
            TextView dateView = view.findViewById(ViewIds.lp_pay_date);
            TextView redemptionSectionText = view.findViewById(ViewIds.lp_section_redemption);
            CardView redemptionSectionCard = view.findViewById(ViewIds.lp_card_redemption);
            ListView itemiseList = view.findViewById(ViewIds.lp_lv_itemise);
            ListView paidByListView = view.findViewById(ViewIds.lp_lv_paid_by);
            TextView totalAmountView = view.findViewById(ViewIds.lp_total_amount);
            Button doneButton = view.findViewById(ViewIds.button_done);
            Button disputeHelpButton = view.findViewById(ViewIds.button_helper);
            ConstraintLayout cl_parent = view.findViewById(ViewIds.cl_parent);
            LPTextView tv_sub_total_data = view.findViewById(ViewIds.tv_sub_total_data);
            LPTextView tv_exchange_data = view.findViewById(ViewIds.tv_exchange_data);
            LPTextView tv_sgd_subtotal_data = view.findViewById(ViewIds.tv_sgd_subtotal_data);
            ListView lv_alipay_itemise = view.findViewById(ViewIds.lp_lv_alipay_itemise);
            CardView lp_rewards_cardview_id = view.findViewById(ViewIds.lp_card_rewards);
            TextView lp_tv_rewards_section = view.findViewById(ViewIds.lp_section_rewards);
            TextView lp_tv_rewards_title = view.findViewById(ViewIds.lp_row_one_title);
            TextView lp_tv_rewards_desc = view.findViewById(ViewIds.lp_row_desc);
            TextView lp_tv_chances_text = view.findViewById(ViewIds.lp_chances_text);
            TextView lp_tv_chances_description = view.findViewById(ViewIds.lp_chances_description);
            Button button_play_now = view.findViewById(ViewIds.lp_changi_play_now);
            View lp_view = view.findViewById(ViewIds.lp_view);
            ConstraintLayout reward_chances_layout = view.findViewById(ViewIds.reward_chances_layout);
            ImageButton showQrButton = view.findViewById(ViewIds.button_qr);
            RelativeLayout lp_trans_bar_layout =
                view.findViewById(ViewIds.lp_trans_bar_layout);

            showQrButton.setOnClickListener(showQrClickListener);
            lp_trans_bar_layout.setOnClickListener(showQrClickListener);

            //display data
            merchantImage.loadImage(qrData.getDisplay_picture());
            merchantView.setText(qrData.getMerchant_name());

            // original_amount must parse as a double; each discount below subtracts from this
            // starting balance.
            discountBalance = Double.parseDouble(paymentRequest.original_amount);
            dateView.setText(DateFormatUtils.formatDate(paymentRequest.created_at, "dd MMM yyyy, hh:mm a"));
            txnIdView.setText(LPUtils.extractTxnId(paymentRequest.id, "payment_id"));

            // Tracer.exit sits in finally, so it runs even if the click handler throws.
            disputeHelpButton.setOnClickListener(v -> {
                Tracer.enter(v);
                try {
                    onDisputeHelpClick(v);
                } finally {
                    Tracer.exit();
                }
            });
            button_play_now.setOnClickListener(new FinishWithResultClickListener(this));

            ArrayList<LPItem> itemList = new ArrayList<>();
            // Roam QR payments add their own bill rows. Otherwise a single subtotal row of the
            // original amount is the starting item, which the itemList size check further down
            // relies on.
            if (paymentRequest.roamqrInfo != null) {
                paymentRequest.roamqrInfo.addRoamQrDataToBills(
                    requireContext(),
                    itemList
                );
            } else {
                itemList.add(new LPItem("Subtotal", getString(StringResourceIds.lp_itemise_subtotal),
                    paymentRequest.original_amount, paymentRequest.original_currency));
            }

            ArrayList<LPItem> paidByList = new ArrayList<>();
            LPAliPayPlusInfo alipay_plus_info = paymentRequest.alipay_plus_info;
            // This is an Alipay+ payment funded through MidaLix. It shows the order-currency
            // subtotal, the exchange line and the final-currency total. payment_method and
            // card.type must be non-null for the equals calls.
            if (alipay_plus_info != null && (alipay_plus_info.payment_method.equals("MidaLix") || card.type.equals("MidaLix") || "liquid_account_source".equalsIgnoreCase(card.type))) {
                powered_by_liquid_pay_payment.setVisibility(View.VISIBLE);
                // The MidaLix row reports the Alipay+ final amount and currency instead of the
                // payment's own final fields.
                paidByList.add(new LPItem("MidaLix", "MidaLix", card.card_brand, card.last_four,
                    paymentRequest.alipay_plus_info.final_currency, paymentRequest.alipay_plus_info.final_amount.toString()));
                cl_parent.setVisibility(View.VISIBLE);
                tv_sub_total_data.setText(" " + paymentRequest.alipay_plus_info.order_currency + " " + AmountFormatter.formatAmount(paymentRequest.alipay_plus_info.order_currency, paymentRequest.alipay_plus_info.order_amount.toString()));
                // Example: final currency SGD, rate 5.2 and order currency CNY give "1 SGD to 5.2
                // CNY".
                tv_exchange_data.setText("1 " + paymentRequest.alipay_plus_info.final_currency + " to " + paymentRequest.alipay_plus_info.exchange_rate.toString() + " " + paymentRequest.alipay_plus_info.order_currency);
                tv_sgd_subtotal_data.setText(paymentRequest.alipay_plus_info.final_currency + " " + AmountFormatter.formatAmount(paymentRequest.alipay_plus_info.final_currency, paymentRequest.alipay_plus_info.total_amount.toString()));
                // The same promo-list setup runs again after the discount loop, and that later run
                // decides the final visibility.
                if (paymentRequest.alipay_plus_info.alipay_promo_details != null && paymentRequest.alipay_plus_info.alipay_promo_details.size() > 0) {
                    lv_alipay_itemise.setAdapter(new AlipayPromoAdapter(requireContext(), paymentRequest.alipay_plus_info.alipay_promo_details));
                    lv_alipay_itemise.setVisibility(View.VISIBLE);
                } else {
                    lv_alipay_itemise.setVisibility(View.GONE);
                }
            } else {
                // Source types compare ignoring case; a type matching none of the three adds no
                // paid-by row.
                if ("store_value_card_source".equalsIgnoreCase(card.type)) {
                    paidByList.add(new LPItem(paymentRequest.payment_code, getString(StringResourceIds.lp_stored_value_card), null, null,
                        paymentRequest.final_currency, paymentRequest.final_amount));
                } else if ("payment_card_source".equalsIgnoreCase(card.type)) {
                    // A card_type of CRC, in any case, picks the credit card label; any other
                    // value, including null, picks debit.
                    paidByList.add(new LPItem(paymentRequest.payment_code, "CRC".equalsIgnoreCase(card.card_type)
                        ? getString(StringResourceIds.lp_credit_card) : getString(StringResourceIds.lp_debit_card), card.card_brand, card.last_four,
                        paymentRequest.final_currency, paymentRequest.final_amount));
                } else if ("liquid_account_source".equalsIgnoreCase(card.type)) {
                    paidByList.add(new LPItem("MidaLix", "MidaLix", card.card_brand, card.last_four,
                        paymentRequest.final_currency, paymentRequest.final_amount));
                }
            }


            // The rewards card shows for a non-empty list; with exactly one reward the divider and
            // chances layout stay hidden.
            if (paymentRequest.rewards_list != null && paymentRequest.rewards_list.size() > 0) {
                lp_rewards_cardview_id.setVisibility(View.VISIBLE);
                lp_tv_rewards_section.setVisibility(View.VISIBLE);
                if (paymentRequest.rewards_list.size() == 1) {
                    lp_view.setVisibility(View.GONE);
                    reward_chances_layout.setVisibility(View.GONE);
                }
                // Only orders 0 and 1 are used. Order 0 puts description in the title and
                // reward_string below it. Order 1, when there are several rewards, swaps the
                // play-now button for the chances layout with reward_string as its main text.
                // Other orders are ignored.
                for (LPRewardList rewards : paymentRequest.rewards_list) {
                    if (rewards.order == 0) {
                        lp_tv_rewards_title.setText(rewards.description);
                        lp_tv_rewards_desc.setText(rewards.reward_string);

                    } else if (paymentRequest.rewards_list.size() > 1 && rewards.order == 1) {
                        button_play_now.setVisibility(View.GONE);
                        reward_chances_layout.setVisibility(View.VISIBLE);
                        lp_tv_chances_text.setText(rewards.reward_string);
                        lp_tv_chances_description.setText(rewards.description);
                    }
                }
            } else {
                lp_rewards_cardview_id.setVisibility(View.GONE);
                lp_tv_rewards_section.setVisibility(View.GONE);
            }

            if (paymentRequest.discount_details != null && paymentRequest.discount_details.size() > 0) {
                // Example: an original of 20.00 with a cash voucher of 5 and then a promo of 2
                // ends with discountBalance 13.0, grandTotalDiscount 7.0, discountBalance2 5.0,
                // promoDiscountTotal 2.0 and discountCount 2.
                for (int i = 0; i < paymentRequest.discount_details.size(); i++) {
                    LPDiscount discount = paymentRequest.discount_details.get(i);
                    if ("cash_voucher".equalsIgnoreCase(discount.discount_type)) {
                        // A separator is added only once codes exist, so ids V1 then V2 give
                        // V1|V2.
                        if (discountCodes.trim().length() != 0) {
                            discountCodes = StringConcatUtil.concat(new StringBuilder(), discountCodes, "|");
                        }
                        discountCodes = discountCodes + discount.voucher_id;
                        // Cash vouchers count as a payment source: they go to the paid-by list and
                        // discountBalance2, not to promoDiscountTotal. amount must parse as a
                        // double.
                        discountBalance = discountBalance - Double.parseDouble(discount.amount);
                        grandTotalDiscount = grandTotalDiscount + Double.parseDouble(discount.amount);
                        discountBalance2 = discountBalance2 + Double.parseDouble(discount.amount);
                        discountCount++;
                        // voucher_id must be non-null and at least four characters long for these
                        // substrings, which show its first and last four characters.
                        paidByList.add(new LPItem(paymentRequest.payment_code, getString(StringResourceIds.lp_cash_voucher),
                            discount.voucher_id.substring(0, 4), discount.voucher_id.substring(discount.voucher_id.length() - 4),
                            paymentRequest.final_currency, String.valueOf(discount.amount)));
                    } else {
                        // Any other discount type is treated as a promo: it becomes an itemised
                        // row and counts in promoDiscountTotal.
                        if (discountCodes.trim().length() != 0) {
                            discountCodes = StringConcatUtil.concat(new StringBuilder(), discountCodes, "|");
                        }
                        discountCodes = discountCodes + discount.voucher_id;
                        promoDiscountTotal = promoDiscountTotal + Double.parseDouble(discount.amount);
                        discountBalance = discountBalance - Double.parseDouble(discount.amount);
                        grandTotalDiscount = grandTotalDiscount + Double.parseDouble(discount.amount);
                        discountCount++;
                        itemList.add(new LPItem(paymentRequest.payment_code, discount.name,
                            String.valueOf(discount.amount), discount.factor, discount.factor_type,
                            "A", paymentRequest.final_currency));
                    }
                }
            }


            // This runs for every payment that carries alipay_plus_info, not only the
            // MidaLix-funded branch, so it sets the final state of the promo list.
            if (paymentRequest.alipay_plus_info != null && paymentRequest.alipay_plus_info.alipay_promo_details != null && paymentRequest.alipay_plus_info.alipay_promo_details.size() > 0) {
                lv_alipay_itemise.setAdapter(new AlipayPromoAdapter(requireContext(), paymentRequest.alipay_plus_info.alipay_promo_details));
                lv_alipay_itemise.setVisibility(View.VISIBLE);
            } else {
                lv_alipay_itemise.setVisibility(View.GONE);
            }

            // More than one item means something beyond the base subtotal, such as a promo row.
            // Subtotal plus one promo gives two items and shows the payable total; a lone subtotal
            // hides the redemption section and total.
            if (itemList.size() > 1) {
                itemiseList.setAdapter(new ItemiseAdapter(getContext(), itemList));
                totalAmountView.setText(getString(StringResourceIds.lp_price, paymentRequest.final_currency,
                    AmountFormatter.formatAmount(paymentRequest.final_currency, paymentRequest.payable_amount)));

            } else {
                redemptionSectionText.setVisibility(View.GONE);
                redemptionSectionCard.setVisibility(View.GONE);
                totalAmountView.setVisibility(View.GONE);
            }

            // The adapter is set only when a paid-by row exists; an empty list leaves the view
            // without one.
            if (paidByList.size() > 0) {
                paidByListView.setAdapter(new PaidByAdapter(getContext(), paidByList));
            }

            // Unlike the earlier Alipay+ test, this one does not accept card.type
            // liquid_account_source, so such payments keep the plain header. Because it runs after
            // the item-count check, it re-shows the redemption section and total even when that
            // check hid them.
            if (paymentRequest.alipay_plus_info != null && (paymentRequest.alipay_plus_info.payment_method.equals("MidaLix") || card.type.equals("MidaLix"))) {
                amountView.setText(getString(StringResourceIds.lp_price, paymentRequest.alipay_plus_info.order_currency,
                    AmountFormatter.formatAmount(paymentRequest.alipay_plus_info.order_currency, paymentRequest.alipay_plus_info.order_amount.toString())));
                sgdPayAmount.setVisibility(View.VISIBLE);
                sgdPayAmount.setText(getString(StringResourceIds.lp_price, paymentRequest.alipay_plus_info.final_currency,
                    AmountFormatter.formatAmount(paymentRequest.alipay_plus_info.final_currency, paymentRequest.alipay_plus_info.total_amount.toString())));
                totalAmountView.setText(getString(StringResourceIds.lp_price, paymentRequest.final_currency,
                    AmountFormatter.formatAmount(paymentRequest.final_currency, paymentRequest.payable_amount)));
                redemptionSectionText.setVisibility(View.VISIBLE);
                redemptionSectionCard.setVisibility(View.VISIBLE);
                totalAmountView.setVisibility(View.VISIBLE);
            } else {
                // The plain header shows original_amount, before any discounts, in the final
                // currency.
                sgdPayAmount.setVisibility(View.GONE);
                amountView.setText(getString(StringResourceIds.lp_price,
                    paymentRequest.final_currency, AmountFormatter.formatAmount(paymentRequest.final_currency, paymentRequest.original_amount)));
            }
            doneButton.setOnClickListener(new SetResultClickListener(this));

            if (paidByList.size() > 0) {
                SharedInstance.getInstance();
                LPUtils.extractTxnId(paymentRequest.id, "payment_id");
                qrData.getMerchant_name();
                paidByList.get(0).getPrefix();
                String.valueOf(discountCount);
            } else {
                SharedInstance.getInstance();
                LPUtils.extractTxnId(paymentRequest.id, "payment_id");
                qrData.getMerchant_name();
                String.valueOf(discountCount);
            }
        }

        // Sent on both the failure and success paths through LocalBroadcastManager, so only
        // receivers inside this app process get the transaction refresh.
        Intent intent = new Intent("REFRESH_HOME_EVENT");
        intent.putExtra("event", "transaction");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        return view;
    }
}
