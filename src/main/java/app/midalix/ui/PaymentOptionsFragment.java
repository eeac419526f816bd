/*
 * Drives the payment-options screen for a scanned merchant: it lists the merchant, the payer's
 * accounts, a voucher section and an optional alipay_plus_info promo section in a RecyclerView,
 * then keeps a subtotal, voucher and grand-total summary in step with server results. onCreate
 * reads the arguments, onCreateView binds the views and builds the section list, and onViewCreated
 * fills the accounts and preselects the first one. setSelectedCard and the voucher sheet's confirm
 * callback both call validatePayment. The server's answers come back through onSuccess and
 * onFailure, which rewrite the shared fields selectedCard, validateResponse, the voucher lists and
 * payListItems. The pay button sends submitPayment. Validation and voucher paging are skipped when
 * the merchant carries alipay_plus_info or roamQrInfo.
 */
package app.midalix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import androidx.viewbinding.ViewBindings;
import app.campaign.BottomSpacingDecoration;
import app.campaign.ResultCallback;
import widget.midalix.com.widget.utility.FeatureFlags;
import app.databinding.OptionsBinding;
import app.midalix.adapter.PayListAdapter;
import app.midalix.network.LPApiClient;
import app.payment.DiscountSourceCallback;
import app.payment.PaymentContext;
import app.payment.PaymentPresenter2;
import app.payment.MakePaymentCallback;
import app.payment.PaymentValidateCallback;
import app.resources.AnimRes;
import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.StyleResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.model.LPAliPayPlusInfo;
import widget.midalix.com.widget.model.LPCard;
import widget.midalix.com.widget.model.LPCardItem;
import widget.midalix.com.widget.model.LPDiscount;
import widget.midalix.com.widget.model.LPItem;
import widget.midalix.com.widget.model.LPPayListItem;
import widget.midalix.com.widget.model.LPPaymentRequest;
import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.model.LPResponseDiscountSource;
import widget.midalix.com.widget.model.LPRoamQrInfo;
import widget.midalix.com.widget.model.LPVoucher;
import widget.midalix.com.widget.model.LPVoucherPayListItem;
import widget.midalix.com.widget.model.payvalidate.LPDiscountValidateResponse;
import widget.midalix.com.widget.model.payvalidate.LPPaymentValidateResponse;
import widget.midalix.com.widget.model.payvalidate.LPPaymentValidateResponseExtKt;
import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionState;
import widget.midalix.com.widget.model.voucherselection.LpVoucherItemType;
import widget.midalix.com.widget.utility.AmountFormatter;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPButton;
import widget.midalix.com.widget.view.LPTextView;

/**
 * The fragment is handed to PaymentPresenter2 as its view, so it implements the ResultCallback
 * hooks itself: onSuccess, onFailure, showProgress and hideProgress. onSuccess tells the result
 * kinds apart with instanceof checks.
 */
public class PaymentOptionsFragment extends BaseFragment implements ResultCallback {

    /**
     * These vouchers were confirmed in the voucher sheet as Featured type. validatePayment sends
     * their ids first, and buildItemisedList lists them as marketing_voucher rows.
     * openVoucherSelection replaces this list with a new one instead of filling it.
     */
    public ArrayList<LPVoucher> featuredVouchers = new ArrayList<>();
    /**
     * These vouchers were confirmed in the voucher sheet as Default type. Their ids follow the
     * featured ids in discount_ids, and they are itemised as cash_voucher rows.
     */
    public ArrayList<LPVoucher> defaultVouchers = new ArrayList<>();
    /**
     * Holds the voucher sheet's last confirmed state. It goes back to the sheet as "cache_state"
     * so earlier picks can be restored. It is cleared on every card change and narrowed to the
     * server-valid vouchers after each validation.
     */
    public LPVoucherSelectionState voucherSelectionState = null;
    /**
     * Holds the section list shown by the adapter, keyed by LPPayListItem.type. onCreateView adds
     * type 0 for the merchant, 1 for accounts, the voucher item at index 2 and, when
     * alipay_plus_info exists, type 3. The refresh code later looks sections up by type, not by
     * index.
     */
    public ArrayList<LPPayListItem> payListItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public PayListAdapter adapter;
    public TextView grandTotalText;
    public TextView totalLabel;
    public Button payButton;
    public Button cancelButton;
    public LPPaymentRequest paymentRequest;
    public LPQRData merchantDetails;
    /**
     * This same list object is the data of the type-1 section, so onViewCreated refills it in
     * place rather than replacing it.
     */
    public final ArrayList<LPCard> accountItems = new ArrayList<>();
    /**
     * Holds the vouchers from the latest paging response. It is refilled in onSuccess and emptied
     * whenever the card changes.
     */
    public final ArrayList<LPVoucher> pagedVouchers = new ArrayList<>();
    /**
     * Holds zero or one element, the merchant's alipay_plus_info. While it is non-empty,
     * updateTotal and updateSummary switch to the "new total" display.
     */
    public final ArrayList<LPAliPayPlusInfo> alipayPromoItems = new ArrayList<>();
    /**
     * Set only through setSelectedCard, which ignores null. validatePayment, buildItemisedList and
     * openVoucherSelection read its fields without a null check, so they need a card chosen first.
     */
    public LPCard selectedCard;
    /**
     * Wall-clock milliseconds at which the voucher sheet was last opened. It is passed to the
     * sheet as "startTime".
     */
    public long startTime;
    /**
     * Rebuilt from scratch by buildItemisedList, with the Subtotal row always at index 0.
     */
    public final ArrayList<LPItem> itemisedItems = new ArrayList<>();
    public ProgressDialog progressDialog;
    /**
     * Created in onCreateView, so it is null until the view exists. setSelectedCard,
     * validatePayment and submitPayment check for that before calling the network.
     */
    public PaymentPresenter2 presenter;
    public OptionsBinding binding;

    /**
     * Holds the last server validation for the current card and vouchers. It is reset to null on
     * every card change. While it is non-null, updateSummary can run, submitPayment takes its
     * discount ids, and a plain merchant passes the hasQrSupport check.
     */
    @Nullable
    public LPPaymentValidateResponse validateResponse = null;
    /**
     * Comes from the "card_items" argument. It is the source of the account lists and of
     * max_vouchers_per_page.
     */
    public LPCardItem cardItems;

    /**
     * Inflates the layout and checks the required child views one at a time, in a fixed order.
     * When every view is present, it builds OptionsBinding, wires the buttons, creates the
     * presenter and assembles the section list. merchantDetails and paymentRequest must already be
     * set by onCreate. Before setting the adapter, alipay_plus_info or roamQrInfo may overwrite
     * the total texts.
     */
    @Nullable
    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutResources.lp_fragment_payment_options, container, false);
        // id always holds the view being checked. When a lookup returns null, the nesting falls
        // through to the end with id still naming that first missing view, which the exception
        // then reports.
        int id = ViewIds.applied_voucher_layout;
        LinearLayout appliedVoucherLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (appliedVoucherLayout != null) {
            id = ViewIds.cash_voucher_layout;
            LinearLayout cashVoucherLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (cashVoucherLayout != null) {
                id = ViewIds.discount_voucher_layout;
                LinearLayout discountVoucherLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                if (discountVoucherLayout != null) {
                    id = ViewIds.lp_button_cancel;
                    // Several views are only checked for presence here and not kept. The ones that
                    // are used are fetched again with findViewById after the binding is built.
                    if ((LPButton) ViewBindings.findChildViewById(view, id) != null) {
                        id = ViewIds.lp_button_pay;
                        if ((LPButton) ViewBindings.findChildViewById(view, id) != null) {
                            id = ViewIds.lp_convertamount_text;
                            if ((LPTextView) ViewBindings.findChildViewById(view, id) != null) {
                                id = ViewIds.lp_rv_payment;
                                if ((RecyclerView) ViewBindings.findChildViewById(view, id) != null) {
                                    id = ViewIds.lp_total_amount_layout;
                                    if ((LinearLayout) ViewBindings.findChildViewById(view, id) != null) {
                                        id = ViewIds.lp_total_text;
                                        if ((LPTextView) ViewBindings.findChildViewById(view, id) != null) {
                                            id = ViewIds.lp_tv_convertamount;
                                            if ((LPTextView) ViewBindings.findChildViewById(view, id) != null) {
                                                id = ViewIds.lp_tv_grandtotal;
                                                if ((LPTextView) ViewBindings.findChildViewById(view, id) != null) {
                                                    id = ViewIds.progressBar;
                                                    FrameLayout progressBar = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                                    if (progressBar != null) {
                                                        id = ViewIds.subtotal_layout;
                                                        if ((LinearLayout) ViewBindings.findChildViewById(view, id) != null) {
                                                            id = ViewIds.tv_cashvoucher;
                                                            LPTextView tvCashvoucher = (LPTextView) ViewBindings.findChildViewById(view, id);
                                                            if (tvCashvoucher != null) {
                                                                id = ViewIds.tv_cashvoucher_label;
                                                                LPTextView tvCashvoucherLabel = (LPTextView) ViewBindings.findChildViewById(view, id);
                                                                if (tvCashvoucherLabel != null) {
                                                                    id = ViewIds.tv_discount_voucher;
                                                                    LPTextView tvDiscountVoucher = (LPTextView) ViewBindings.findChildViewById(view, id);
                                                                    if (tvDiscountVoucher != null) {
                                                                        id = ViewIds.tv_discount_voucher_label;
                                                                        if ((LPTextView) ViewBindings.findChildViewById(view, id) != null) {
                                                                            id = ViewIds.tv_subtotal;
                                                                            LPTextView tvSubtotal = (LPTextView) ViewBindings.findChildViewById(view, id);
                                                                            if (tvSubtotal != null) {
                                                                                id = ViewIds.tv_subtotal_label;
                                                                                LPTextView tvSubtotalLabel = (LPTextView) ViewBindings.findChildViewById(view, id);
                                                                                if (tvSubtotalLabel != null) {
                                                                                    // The root view is cast to ConstraintLayout, so the
                                                                                    // layout's root must be one; any other root type
                                                                                    // throws ClassCastException.
                                                                                    binding = new OptionsBinding((ConstraintLayout) view, appliedVoucherLayout,
                                                                                            cashVoucherLayout, discountVoucherLayout, progressBar, tvCashvoucher,
                                                                                            tvCashvoucherLabel, tvDiscountVoucher, tvSubtotal, tvSubtotalLabel);
                                                                                    SharedInstance.getInstance();
                                                                                    grandTotalText = (TextView) view.findViewById(ViewIds.lp_tv_grandtotal);
                                                                                    totalLabel = (TextView) view.findViewById(ViewIds.lp_total_text);
                                                                                    TextView convertAmountText = (TextView) view.findViewById(ViewIds.lp_convertamount_text);
                                                                                    TextView convertAmountValue = (TextView) view.findViewById(ViewIds.lp_tv_convertamount);
                                                                                    payButton = (Button) view.findViewById(ViewIds.lp_button_pay);
                                                                                    cancelButton = (Button) view.findViewById(ViewIds.lp_button_cancel);
                                                                                    // The lambda passes this fragment to the static
                                                                                    // submitPayment, which reads all its state through
                                                                                    // that reference.
                                                                                    payButton.setOnClickListener(v -> submitPayment(this));
                                                                                    cancelButton.setOnClickListener(new CardRemoveClickListener(this));
                                                                                    // Passing this makes the fragment the presenter's
                                                                                    // view. The presenter's context wraps getContext(),
                                                                                    // so it is built only once the fragment is attached.
                                                                                    presenter = new PaymentPresenter2(this, new PaymentContext(getContext()));
                                                                                    recyclerView = (RecyclerView) view.findViewById(ViewIds.lp_rv_payment);
                                                                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                                                                                    layoutManager.setItemPrefetchEnabled(false);
                                                                                    recyclerView.setLayoutManager(layoutManager);
                                                                                    // Adds bottom spacing of lp_margin_13 pixels, with
                                                                                    // false as the decoration's first flag.
                                                                                    recyclerView.addItemDecoration(new BottomSpacingDecoration(false,
                                                                                            getResources().getDimensionPixelSize(DimenRes.lp_margin_13)));
                                                                                    // The list is rebuilt every time the view is
                                                                                    // created, so a re-created view starts with fresh
                                                                                    // sections rather than appending to old ones.
                                                                                    payListItems = new ArrayList<>();
                                                                                    ArrayList<LPQRData> merchantList = new ArrayList<>();
                                                                                    // merchantDetails must be non-null from here on.
                                                                                    // Adding null to the list would succeed, but the
                                                                                    // getAlipay_plus_info call a few lines below would
                                                                                    // throw.
                                                                                    merchantList.add(merchantDetails);
                                                                                    // The merchant section sits at index 0 and the
                                                                                    // account section at index 1. The refresh code
                                                                                    // relies on this: notifyItemChanged is used only
                                                                                    // when the found position is above 0.
                                                                                    payListItems.add(new LPPayListItem(0, merchantList));
                                                                                    payListItems.add(new LPPayListItem(1, accountItems));
                                                                                    // The voucher section starts empty, with zero
                                                                                    // values. onSuccess later looks it up with
                                                                                    // findPayListItem(2) plus an instanceof check to set
                                                                                    // its count, amount and selected vouchers.
                                                                                    payListItems.add(new LPVoucherPayListItem(new ArrayList<>(), 0.0, 0));
                                                                                    // Cleared first so a re-created view holds the promo
                                                                                    // info once, not twice.
                                                                                    alipayPromoItems.clear();
                                                                                    if (merchantDetails.getAlipay_plus_info() != null) {
                                                                                        alipayPromoItems.add(merchantDetails.getAlipay_plus_info());
                                                                                        // The promo section is appended as type 3 only for
                                                                                        // merchants with alipay_plus_info. It lands at index
                                                                                        // 3, the position updateTotal scrolls to.
                                                                                        payListItems.add(new LPPayListItem(3, alipayPromoItems));
                                                                                        if (merchantDetails.getAlipay_plus_info() != null) {
                                                                                            String finalCurrency = merchantDetails.getAlipay_plus_info().final_currency;
                                                                                            double totalAmount = merchantDetails.getAlipay_plus_info().total_amount;
                                                                                            // Negative amounts are clamped to zero before
                                                                                            // formatting. For example, total_amount -1.5 is
                                                                                            // shown as the formatted text of 0.0.
                                                                                            grandTotalText.setText(formatPrice(finalCurrency, Math.max(totalAmount, 0.0)));
                                                                                            totalLabel.setText(StringResourceIds.lp_new_total);
                                                                                        }
                                                                                    }
                                                                                    if (merchantDetails.getRoamQrInfo() != null) {
                                                                                        // A zero rate shows a dialog whose OK closes the
                                                                                        // activity. The dialog does not block, so the rest
                                                                                        // of the roaming summary below is still filled in.
                                                                                        if (merchantDetails.getRoamQrInfo().rate.rate == 0.0) {
                                                                                            showConfirmDialog(getString(StringResourceIds.lp_something_went_wrong_with_exchange_rate),
                                                                                                    () -> requireActivity().finish());
                                                                                        }
                                                                                        LPRoamQrInfo roamQrInfo = merchantDetails.getRoamQrInfo();
                                                                                        // For roaming QR codes the summary shows the order
                                                                                        // amount in the order currency as the subtotal. The
                                                                                        // cash-voucher row is reused for the converted
                                                                                        // amount in the final currency, and the discount row
                                                                                        // is hidden.
                                                                                        binding.tvSubtotalLabel.setText(getString(StringResourceIds.lp_s_total, roamQrInfo.orderCurrency));
                                                                                        binding.tvSubtotal.setText(formatPrice(roamQrInfo.orderCurrency,
                                                                                                Math.max(roamQrInfo.orderAmount, 0.0)));
                                                                                        binding.discountVoucherLayout.setVisibility(View.GONE);
                                                                                        binding.tvCashvoucherLabel.setText(getString(StringResourceIds.lp_s_total, roamQrInfo.finalCurrency));
                                                                                        binding.tvCashvoucher.setText(formatPrice(roamQrInfo.finalCurrency,
                                                                                                Math.max(roamQrInfo.finalAmount, 0.0)));
                                                                                        binding.appliedVoucherLayout.setVisibility(View.VISIBLE);
                                                                                        // The grand total is the converted final amount,
                                                                                        // clamped at zero, in finalCurrency.
                                                                                        grandTotalText.setText(formatPrice(roamQrInfo.finalCurrency,
                                                                                                Math.max(roamQrInfo.finalAmount, 0.0)));
                                                                                    }
                                                                                    // The adapter keeps the same payListItems list, and
                                                                                    // the refresh code later reassigns it to
                                                                                    // adapter.items before notifying. original_amount is
                                                                                    // parsed with LPUtils.safeParseDouble instead of
                                                                                    // Double.parseDouble.
                                                                                    adapter = new PayListAdapter(getContext(), payListItems,
                                                                                            LPUtils.safeParseDouble(paymentRequest.original_amount), this);
                                                                                    recyclerView.setAdapter(adapter);
                                                                                    return view;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its "package:type/entry" name, so the message
        // names the missing layout view.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    /**
     * Fills the account list once the adapter exists, refreshes only the account section, and
     * preselects the first account. Selecting it starts validation and voucher paging.
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountItems.clear();
        // cardItems, liquid_account and payment_cards must be non-null, since addAll rejects a
        // null collection.
        accountItems.addAll(cardItems.liquid_account);
        accountItems.addAll(cardItems.payment_cards);
        // Changi builds add cash vouchers only when payment_cards is empty. For example, 1 liquid
        // account, 0 payment cards and 2 cash vouchers give 3 accounts. Other builds always append
        // store_value_cards, which must then be non-null.
        if (FeatureFlags.isChangi()) {
            //changi 专有
            if (cardItems.cash_vouchers != null && cardItems.payment_cards.size() == 0) {
                accountItems.addAll(cardItems.cash_vouchers);
            }
        } else {
            accountItems.addAll(cardItems.store_value_cards); //没有就获取store_value_cards
        }

        // Refresh pattern repeated in this class: point the adapter at payListItems, find the
        // first index of the wanted type, and call notifyItemChanged when that index is above 0,
        // otherwise notifyDataSetChanged. Here type 1 sits at index 1, so only row 1 is rebound.
        final LPPayListItem accountItem = findPayListItem(1);
        if (accountItem != null) {
            accountItem.data = accountItems;
            if (payListItems != null) {
                // The loop casts every adapter item to LPPayListItem, so adapter.items must hold
                // only those.
                adapter.items = payListItems;
                int position = -1;
                for (int index = 0; index < adapter.items.size(); index++) {
                    if (((LPPayListItem) adapter.items.get(index)).type == 1) {
                        position = index;
                        break;
                    }
                }
                if (position > 0) {
                    adapter.notifyItemChanged(position);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // With no accounts at all, no card is selected, nothing is validated, and submitPayment
        // takes its error branch.
        if (accountItems.size() > 0) {
            setSelectedCard(accountItems.get(0));
        }
    }

    /**
     * Reads the screen inputs from the arguments before any view exists. getArguments must return
     * a bundle, or the first read throws. The keys must match those used by whoever creates this
     * fragment.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        paymentRequest = bundle.getParcelable("payment_request");
        merchantDetails = bundle.getParcelable("merchant_details");
        bundle.getParcelableArrayList("alipay_promo_data");
        cardItems = bundle.getParcelable("card_items");
    }

    /**
     * The amount reaches AmountFormatter as its Double.toString text, for example 12.5 becomes
     * "12.5". The result is placed with the currency into the lp_price_space string.
     */
    @NonNull
    public final String formatPrice(String currency, double amount) {
        return getString(StringResourceIds.lp_price_space, currency, AmountFormatter.formatAmount(currency, String.valueOf(amount)));
    }

    /**
     * Linear scan that returns the first section of the given type, or null when none exists. Each
     * refresh path checks for that null before using the section.
     */
    @Nullable
    public final LPPayListItem findPayListItem(int type) {
        for (LPPayListItem item : payListItems) {
            if (item.type == type) {
                return item;
            }
        }

        return null;
    }

    /**
     * Updates the total label and grand total. When alipay_plus_info is present, the displayed
     * amount comes from that promo's final_amount instead of total. A negative total shows "0.00"
     * on either path.
     */
    public final void updateTotal(double total, String currency, boolean isInitialPayment) {
        if (!(total >= 0) && !(total > -0.1)) {
            LPUtils.removeTrailingZero(Math.abs(total));
        }
        // Index 3 is the promo section when one was added, so an initial payment brings it into
        // view.
        if (isInitialPayment) {
            recyclerView.getLayoutManager().scrollToPosition(3);
        }
        totalLabel.setText(isInitialPayment ? StringResourceIds.lp_new_total : StringResourceIds.lp_total);
        // For example, with a promo final_amount of 8.2, a total of 10 shows 8.2 and a total of -5
        // shows "0.00".
        if (alipayPromoItems != null && alipayPromoItems.size() > 0 && alipayPromoItems
                .get(0) != null) {
            totalLabel.setText(StringResourceIds.lp_new_total);
            grandTotalText.setText(getString(StringResourceIds.lp_price, currency,
                    AmountFormatter.formatAmount(currency,
                            String.valueOf(total < 0 ? "0.00" : alipayPromoItems.get(0).final_amount))));
            return;
        }
        // String.valueOf receives either the text "0.00" or the boxed total. Note this uses
        // lp_price, while formatPrice uses lp_price_space.
        grandTotalText.setText(getString(StringResourceIds.lp_price, currency,
                AmountFormatter.formatAmount(currency, String.valueOf(total < 0 ? "0.00" : total))));
    }

    /**
     * Only the OK button runs onPositive, after cancelling the dialog. The builder keeps its
     * default cancelable setting, so closing with back skips the callback.
     */
    public final void showConfirmDialog(String message, Runnable onPositive) {
        new AlertDialog.Builder(getContext(), StyleResources.LPAlertDialogCustom)
                .setMessage(message)
                .setPositiveButton(StringResourceIds.lp_button_ok, (dialogInterface, i) -> {
                    dialogInterface.cancel();
                    onPositive.run();
                }).show();
    }

    /**
     * Switches the paying account and restarts everything that depends on it. Clearing
     * validateResponse makes updateSummary return at once, so the summary is only redrawn when the
     * new validation arrives in onSuccess. The voucher lists are emptied before validatePayment,
     * so the first validation for a new card sends no discount_ids.
     */
    public final void setSelectedCard(LPCard selectedCard) {
        if (selectedCard != null) {
            this.selectedCard = selectedCard;
            this.validateResponse = null;
            selectedCard.toString();
            buildItemisedList();
            updateSummary();
            this.voucherSelectionState = null;
            pagedVouchers.clear();
            featuredVouchers.clear();
            defaultVouchers.clear();
            validatePayment();
            // Voucher paging, like validation, applies only to merchants with neither
            // alipay_plus_info nor roamQrInfo.
            if (merchantDetails.getAlipay_plus_info() == null && merchantDetails.getRoamQrInfo() == null) {
                if (presenter != null) {
                    String paymentId = paymentRequest.id;
                    String cardId = this.selectedCard.id;
                    // For example, a configured 15 gives pages of 15, while 0 or -3 both give 20.
                    int maxVouchers = cardItems.max_vouchers_per_page;
                    // fall back to a page size of 20 when no limit is configured
                    int pageLimit = maxVouchers <= 0 ? 20 : maxVouchers;
                    LPApiClient client = new LPApiClient("pay");
                    DiscountSourceCallback callback = new DiscountSourceCallback(presenter.context, presenter);
                    // The call is asynchronous. Its outcome is handled through
                    // DiscountSourceCallback with the presenter, and onSuccess processes an
                    // LPResponseDiscountSource by refreshing the voucher section.
                    client.apiService.getPagingVouchers(paymentId, cardId, 0, pageLimit, true).enqueue(callback);
                }
            }
        }
    }

    /**
     * Opens the voucher sheet for the current payment and card, so selectedCard must be set. When
     * the user confirms, the callback stores the returned state and splits its selection by type
     * into defaultVouchers and featuredVouchers. It then revalidates, so the summary reflects the
     * new choice.
     */
    public final void openVoucherSelection() {
        startTime = new Date().getTime();
        VoucherSelectionFragment selectionFragment = new VoucherSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("initial_amount", paymentRequest.original_amount);
        bundle.putString("paymentId", paymentRequest.id);
        bundle.putString("sourceId", this.selectedCard.id);
        bundle.putLong("startTime", startTime);
        // max_vouchers_per_page is passed here as it stands, without the fallback to 20 used in
        // setSelectedCard.
        bundle.putInt("pageLimit", cardItems.max_vouchers_per_page);
        bundle.putSerializable("cache_state", this.voucherSelectionState);
        selectionFragment.setArguments(bundle);
        selectionFragment.onSelectionConfirmed = (state) -> {
            this.voucherSelectionState = state;
            if (state != null) {
                Map<LpVoucherItemType, List<LPVoucher>> vouchers = state.getSelectedVoucherMapByType();
                // Both lists are copied into new ArrayLists, so later clear calls on these fields
                // do not change the lists held by the selection state. A missing type becomes an
                // empty list.
                defaultVouchers = new ArrayList<>(
                        vouchers.get(LpVoucherItemType.Default) == null ? new ArrayList<>() : vouchers.get(LpVoucherItemType.Default));
                featuredVouchers = new ArrayList<>(
                        vouchers.get(LpVoucherItemType.Featured) == null ? new ArrayList<>() : vouchers.get(LpVoucherItemType.Featured));
            } else {
                // A null state means nothing is selected, so both lists are emptied and the
                // revalidation sends no discount_ids.
                defaultVouchers.clear();
                featuredVouchers.clear();
            }
            validatePayment();
            // The callback has to return a value, and null is what it returns here.
            return null;
        };
        selectionFragment.show(getParentFragmentManager(), null);
    }

    /**
     * Rebuilds the itemised breakdown in this order: card discounts, then featured vouchers, then
     * default vouchers, with the Subtotal inserted at the front last. For example, 1 discount, 2
     * featured and 1 default give 5 rows: Subtotal, discount, featured, featured, default. A
     * type-4 section is refreshed only if findPayListItem finds one.
     */
    public final void buildItemisedList() {
        itemisedItems.clear();
        if (selectedCard.discount_details != null) {
            for (LPDiscount item : selectedCard.discount_details) {
                itemisedItems.add(new LPItem(
                        item.discount_type,
                        getString(StringResourceIds.lp_itemise_discount, item.name, Double.parseDouble(item.factor) + item.factor_type),
                        item.amount,
                        paymentRequest.original_currency));
            }
        }
        for (LPVoucher voucher : featuredVouchers) {
            LPItem itemised = new LPItem("marketing_voucher", voucher.name, voucher.factor, voucher.max_cap,
                    voucher.factor, voucher.factor_type, voucher.round_type, voucher.currency);
            itemisedItems.add(itemised);
        }
        for (LPVoucher voucher : defaultVouchers) {
            LPItem itemised = new LPItem("cash_voucher", voucher.name, voucher.factor, voucher.max_cap,
                    voucher.factor, voucher.factor_type, voucher.round_type, voucher.currency);
            itemisedItems.add(itemised);
        }
        // The Subtotal row is added after the loops, at index 0, so it always leads regardless of
        // how many discounts and vouchers precede it.
        itemisedItems.add(0, new LPItem("Subtotal", getString(StringResourceIds.lp_itemise_subtotal), paymentRequest.original_amount, paymentRequest.original_currency));
        LPPayListItem itemsItem = findPayListItem(4);
        if (itemsItem != null) {
            itemsItem.data = itemisedItems;
            if (payListItems == null) {
                return;
            }
            adapter.items = payListItems;
            int position = -1;
            for (int index = 0; index < adapter.items.size(); index++) {
                if (((LPPayListItem) adapter.items.get(index)).type == 4) {
                    position = index;
                    break;
                }
            }
            if (position > 0) {
                adapter.notifyItemChanged(position);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Redraws the summary from the last validation and does nothing when there is none. Subtotal
     * and voucher rows use original_currency, while the grand total uses final_currency. The
     * voucher totals are made positive with Math.abs and shown with an explicit "-". For example,
     * cash vouchers totalling -3.0 show as "-" followed by the formatted 3.0.
     */
    public final void updateSummary() {
        LPPaymentValidateResponse model = this.validateResponse;
        if (model == null) {
            return;
        }
        List<LPDiscountValidateResponse> allVouchers = model.getAllValidVouchers();
        List<LPDiscountValidateResponse> cashVouchers = LPPaymentValidateResponseExtKt.getCashVouchers(model);
        List<LPDiscountValidateResponse> discountVouchers = LPPaymentValidateResponseExtKt.getDiscountVouchers(model);
        binding.appliedVoucherLayout.setVisibility(!allVouchers.isEmpty() ? View.VISIBLE : View.GONE);
        double originalAmount = model.original_amount;
        double newAmount = model.final_amount;
        double cashValue = Math.abs(LPPaymentValidateResponseExtKt.totalAmount(cashVouchers));
        double discountValue = Math.abs(LPPaymentValidateResponseExtKt.totalAmount(discountVouchers));
        binding.tvSubtotal.setText(formatPrice(model.original_currency, originalAmount));
        binding.cashVoucherLayout.setVisibility(!cashVouchers.isEmpty() ? View.VISIBLE : View.GONE);
        binding.tvCashvoucher.setText("-" + formatPrice(model.original_currency, cashValue));
        binding.discountVoucherLayout.setVisibility(!discountVouchers.isEmpty() ? View.VISIBLE : View.GONE);
        binding.tvDiscountVoucher.setText("-" + formatPrice(model.original_currency, discountValue));
        // A final amount below zero is shown as 0. For example, -2.0 displays as the formatted
        // 0.0.
        grandTotalText.setText(formatPrice(model.final_currency, Math.max(newAmount, 0)));
        // Despite the variable's name, the label switches to "new total" when there is any valid
        // voucher, not only when alipay_plus_info is present.
        boolean hasAliPayPlusPromo = !allVouchers.isEmpty() || !alipayPromoItems.isEmpty();
        totalLabel.setText(hasAliPayPlusPromo ? StringResourceIds.lp_new_total : StringResourceIds.lp_total);
    }

    /**
     * Sends the current card, the QR payload and the chosen voucher ids for server validation. The
     * progress bar stays visible until onSuccess or onFailure hides it. selectedCard must be
     * non-null.
     */
    public final void validatePayment() {
        if (merchantDetails.getAlipay_plus_info() == null && merchantDetails.getRoamQrInfo() == null) {
            if (presenter != null) {
                binding.progressBar.setVisibility(View.VISIBLE);
                String cardId = this.selectedCard.id;
                String qrData = merchantDetails.getRaw_data();
                StringBuilder voucherIds = new StringBuilder();
                // The ids are comma-joined, featured first and then default. A comma follows the
                // last featured id only when default ids come after. For example, [A,B] and [C]
                // give "A,B,C", [A] and [] give "A", and [] and [C,D] give "C,D".
                for (int i = 0; i < featuredVouchers.size(); i++) {
                    voucherIds.append(featuredVouchers.get(i).id);
                    if (i < featuredVouchers.size() - 1 || !defaultVouchers.isEmpty()) {
                        voucherIds.append(",");
                    }
                }
                for (int i = 0; i < defaultVouchers.size(); i++) {
                    voucherIds.append(defaultVouchers.get(i).id);
                    if (i < defaultVouchers.size() - 1) {
                        voucherIds.append(",");
                    }
                }
                String discountIds = voucherIds.toString();
                String paymentId = paymentRequest.id;
                // A TreeMap keeps the keys sorted (discount_ids, qr_data, source), so signRequest
                // always sees them in the same order. Empty id text is left out entirely instead
                // of being sent blank.
                TreeMap<String, String> params = new TreeMap<>();
                params.put("source", cardId);
                params.put("qr_data", qrData);
                if (!TextUtils.isEmpty(discountIds)) {
                    params.put("discount_ids", discountIds);
                }
                TreeMap preparedParams = PaymentPresenter2.signRequest(params);
                LPApiClient client = new LPApiClient(null, 6);
                PaymentValidateCallback callback = new PaymentValidateCallback(presenter.context, presenter);
                client.apiService.validatePayment(preparedParams, paymentId).enqueue(callback);
            }
        }

    }

    /**
     * A plain message dialog. OK only closes it, and the screen stays as it was.
     */
    public final void showErrorDialog(String message){
        new AlertDialog.Builder(getContext(), StyleResources.LPAlertDialogCustom)
                .setMessage(message)
                .setPositiveButton(StringResourceIds.lp_button_ok, (dialogInterface, i) -> {
                    dialogInterface.cancel();
                }).show();
    }


    /**
     * Handles three result kinds. A payment request of type "payment" moves to the result screen,
     * while "action" and any other type are ignored. A voucher page refreshes the voucher section.
     * A validation result updates the summary, the voucher state and the itemised list.
     */
    @Override
    public final void onSuccess(Object data) {
        if (data instanceof LPPaymentRequest) {
            LPPaymentRequest paymentData = (LPPaymentRequest) data;
            if (!"action".equalsIgnoreCase(paymentData.type)) {
                if ("payment".equalsIgnoreCase(paymentData.type)) {
                    // The pay button was disabled by submitPayment and is enabled again before
                    // moving on.
                    payButton.setEnabled(true);
                    LPCard card = this.selectedCard;
                    Bundle savedInstanceState = new Bundle();
                    savedInstanceState.putParcelable("payment_extra", paymentData);
                    savedInstanceState.putParcelable("merchant_extra", merchantDetails);
                    savedInstanceState.putParcelable("card_extra", card);
                    PaymentResultFragment successFragment = new PaymentResultFragment();
                    successFragment.setArguments(savedInstanceState);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The four animations cover enter, exit, pop-enter and pop-exit.
                    // addToBackStack lets back return to this screen.
                    transaction.setCustomAnimations(AnimRes.lp_enter_from_right, AnimRes.lp_exit_to_left, AnimRes.lp_enter_from_left, AnimRes.lp_exit_to_right);
                    transaction.replace(ViewIds.fragment_container, successFragment, "LPPaymentSuccessFragment");//成功交易返回成功的页面
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        } else if (data instanceof LPResponseDiscountSource) {

            LPResponseDiscountSource vouchers = (LPResponseDiscountSource) data;
            // processVouchers runs before getVouchers is read, so the stored page holds the
            // processed list.
            vouchers.items.processVouchers();
            pagedVouchers.clear();
            // The selected voucher lists are emptied here too. The next validatePayment sends no
            // discount_ids until the user confirms a selection again.
            featuredVouchers.clear();
            defaultVouchers.clear();
            pagedVouchers.addAll(vouchers.items.getVouchers());
            LPPayListItem voucherItem = findPayListItem(2);
            if (voucherItem instanceof LPVoucherPayListItem) {
                LPVoucherPayListItem voucherPayListItem = (LPVoucherPayListItem) voucherItem;
                voucherPayListItem.totalCount = vouchers.items.vouchers_pagination_info.total_count;
                // The section's amount comes from paymentRequest.final_amount, while the adapter
                // was built with original_amount.
                voucherPayListItem.originalAmount = LPUtils.safeParseDouble(paymentRequest.final_amount);
                if (payListItems == null) {
                    return;
                }
                adapter.items = payListItems;
                int position = -1;
                for (int index = 0; index < adapter.items.size(); index++) {
                    if (((LPPayListItem) adapter.items.get(index)).type == 2) {
                        position = index;
                        break;
                    }
                }
                if (position > 0) {
                    adapter.notifyItemChanged(position);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

        } else if (data instanceof LPPaymentValidateResponse) {
            LPPaymentValidateResponse liquidData = (LPPaymentValidateResponse) data;
            // Validation finished, so the progress bar shown by validatePayment is hidden before
            // anything else.
            binding.progressBar.setVisibility(View.GONE);
            validateResponse = liquidData;
            if (validateResponse != null) {
                // When the server rejects some vouchers, the user is warned, but only the valid
                // ones are carried forward below.
                if (validateResponse.isAllVouchersValid() == false) {
                    showErrorDialog(getString(StringResourceIds.lp_payment_vouchers_not_applied));
                }
            }
            updateSummary();
            LPPaymentValidateResponse response = this.validateResponse;
            if (response != null) {
                List<LPDiscountValidateResponse> allValidVouchers = response.getAllValidVouchers();
                if (voucherSelectionState != null) {
                    // The cached sheet state is narrowed to the server-valid vouchers, so
                    // reopening the sheet shows what will actually be applied.
                    voucherSelectionState = voucherSelectionState.updateDataAfterValidated(allValidVouchers);
                }
                LPPayListItem voucherItem = findPayListItem(2);
                if (voucherItem instanceof LPVoucherPayListItem) {
                    LPVoucherPayListItem voucherPayListItem = (LPVoucherPayListItem) voucherItem;
                    // The voucher section's selected list is replaced wholesale with the valid
                    // vouchers, so rejected ones drop out of the display.
                    voucherPayListItem.selectedVouchers.clear();
                    voucherPayListItem.selectedVouchers.addAll(allValidVouchers);
                }
                if (payListItems != null) {
                    adapter.items = payListItems;
                    int position = -1;
                    for (int index = 0; index < adapter.items.size(); index++) {
                        if (((LPPayListItem) adapter.items.get(index)).type == 2) {
                            position = index;
                            break;
                        }
                    }
                    if (position > 0) {
                        adapter.notifyItemChanged(position);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // The itemised list is rebuilt last, after the voucher lists have settled for this
            // result.
            buildItemisedList();

        }
    }

    /**
     * Every failure hides the progress bar and re-enables pay first. The cancel sentinel finishes
     * the activity with RESULT_OK. Codes 40010021 and 10001 keep the user on this screen with a
     * validation dialog. Any other failure replaces the screen with PaymentResultFragment carrying
     * a message. message must be non-null.
     */
    @Override
    public final void onFailure(String message, long errorCode) {
        binding.progressBar.setVisibility(View.GONE);
        payButton.setEnabled(true);
        // This comparison is case-sensitive, unlike the "Something went wrong" check below.
        if (message.equals("DEFAULT_PAYMENT_CANCEL")) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (errorCode != 40010021L
                && errorCode != 10001L) {
            // The generic-message check comes before the code checks, so "something went wrong"
            // with code 40010016 still gets the lp_specification_msg_061 support text rather than
            // msg_101.
            if (message.equalsIgnoreCase("Something went wrong")) {
                String supportEmail = getString(
                        FeatureFlags.isChangi() ? StringResourceIds.lp_changi_support_email : StringResourceIds.lp_support_email);
                String errMessage = getString(StringResourceIds.lp_specification_msg_061, supportEmail);
                Bundle bundle = new Bundle();
                bundle.putString("failed_msg_extra", errMessage);
                PaymentResultFragment fragment = new PaymentResultFragment();
                fragment.setArguments(bundle);
                replaceFragment(fragment, false);
                return;
            }
            // For 40010015 the server's own message is shown unchanged.
            if (errorCode == 40010015L) {
                Bundle bundle = new Bundle();
                bundle.putString("failed_msg_extra", message);
                PaymentResultFragment fragment = new PaymentResultFragment();
                fragment.setArguments(bundle);
                replaceFragment(fragment, false);
                return;
            }
            if (errorCode == 40010016L) {
                String supportEmail = getString(
                        FeatureFlags.isChangi() ? StringResourceIds.lp_changi_support_email : StringResourceIds.lp_support_email);
                String msg403_1 = getString(StringResourceIds.lp_specification_msg_101, supportEmail);
                Bundle bundle = new Bundle();
                bundle.putString("failed_msg_extra", msg403_1);
                PaymentResultFragment fragment = new PaymentResultFragment();
                fragment.setArguments(bundle);
                replaceFragment(fragment, false);
                return;
            }
            // Any remaining code falls back to showing the raw message.
            Bundle bundle = new Bundle();
            bundle.putString("failed_msg_extra", message);
            PaymentResultFragment fragment = new PaymentResultFragment();
            fragment.setArguments(bundle);
            replaceFragment(fragment, false);
        } else {
            showErrorDialog(getString(StringResourceIds.lp_payment_validation_failed_error));
        }
    }

    /**
     * Disables pay first so repeated taps cannot send twice. A payment goes out only with a
     * presenter, a selected card and hasQrSupport. A plain merchant therefore needs a completed
     * validation, while alipay_plus_info or roamQrInfo merchants do not. Otherwise pay is
     * re-enabled and a support error dialog is shown.
     */
    public static void submitPayment(PaymentOptionsFragment fragment) {
        fragment.payButton.setEnabled(false);
        boolean hasQrSupport = fragment.merchantDetails.getAlipay_plus_info() != null
                || fragment.merchantDetails.getRoamQrInfo() != null || fragment.validateResponse != null;
        String discountIds = "";
        if (fragment.validateResponse != null) {
            // The discount ids come from the server's validation response, not from the local
            // selection lists.
            discountIds = fragment.validateResponse.getDiscountIds();
        }
        PaymentPresenter2 presenter = fragment.presenter;
        if (presenter != null && fragment.selectedCard != null && hasQrSupport) {
            String selectedCardId = fragment.selectedCard.id;
            String qrData = fragment.merchantDetails.getRaw_data();
            String paymentId = fragment.paymentRequest.id;
            // The fragment was passed to the presenter as its view, so this normally calls this
            // class's showProgress, which opens the blocking dialog.
            ResultCallback callback = presenter.view;
            if (callback != null) {
                callback.showProgress();
            }
            // Parameters are built and signed exactly as in validatePayment, sorted keys included,
            // but sent through makePayment.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("source", selectedCardId);
            params.put("qr_data", qrData);
            if (!TextUtils.isEmpty(discountIds)) {
                params.put("discount_ids", discountIds);
            }
            TreeMap preparedParams = PaymentPresenter2.signRequest(params);
            LPApiClient client = new LPApiClient(null, 6);
            MakePaymentCallback requestCallback = new MakePaymentCallback(presenter.context, presenter);
            client.apiService.makePayment(preparedParams, paymentId).enqueue(requestCallback);
        } else {
            fragment.payButton.setEnabled(true);
            String supportEmail = fragment.getString(
                    FeatureFlags.isChangi() ? StringResourceIds.lp_changi_support_email : StringResourceIds.lp_support_email);
            String failedMessage = fragment.getString(StringResourceIds.lp_specification_msg_061, supportEmail);
            LPUtils.showErrorDialog(fragment.getContext(), failedMessage);
        }
    }

    /**
     * Closes any dialog already showing, so repeated calls never stack dialogs. The new one cannot
     * be cancelled, so back cannot dismiss it while a payment is in flight.
     */
    @Override
    public final void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(StringResourceIds.lp_processing_payment));
        progressDialog.show();
    }

    @Override
    public final void hideProgress() {
        // The reference is kept after dismissing. The next showProgress replaces it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Detaches the presenter when the view is destroyed. onCreateView creates a new presenter the
     * next time the view is built.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detach();
        }
    }
}
