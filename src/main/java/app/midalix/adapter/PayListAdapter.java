/*
 * Builds the payment screen as a RecyclerView of typed sections. Each LPPayListItem's type picks
 * both the layout in onCreateViewHolder and the branch in onBindViewHolder: -1 rewards, 0
 * merchant, 1 cards, 2 vouchers, 3 exchange-rate total and 4 itemised amounts. Binding the
 * itemised section recalculates discounts over its LPItem list, writes the computed amounts back
 * into those items, stores the net result in amount and reports it to the PaymentOptionsFragment
 * through updateTotal. Voucher clicks also go to that fragment.
 */
package app.midalix.adapter;

import app.midalix.R;
import app.midalix.ui.PaymentOptionsFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import widget.midalix.com.widget.utility.Tracer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import widget.midalix.com.widget.model.LPAliPayPlusInfo;
import widget.midalix.com.widget.model.LPItem;
import widget.midalix.com.widget.model.LPPayListItem;
import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.model.LPRoamQrInfo;
import widget.midalix.com.widget.model.LPVoucherPayListItem;
import widget.midalix.com.widget.utility.AmountFormatter;

/**
 * Merchant, voucher, card, items pay list adapter
 */
public final class PayListAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * The voucher branch scans this list for a type 3 section, so one section's position affects
     * another's visibility.
     */
    public ArrayList items;
    public final PaymentOptionsFragment callback;
    /**
     * Starts as the caller's amount and is overwritten with the net total each time the itemised
     * section binds.
     */
    public double amount;

    public PayListAdapter(Context context, ArrayList items, double amount, PaymentOptionsFragment callback) {
        this.context = context;
        this.items = items;
        this.amount = amount;
        this.callback = callback;
    }

    /**
     * Wraps handleClick between Tracer.onClickEnter and onClickExit; the finally block closes the
     * trace even when handleClick throws.
     */
    public static void handleClickTracked(PayListAdapter adapter, View view) {
        Tracer.onClickEnter(view);
        try {
            adapter.handleClick(view);
        } finally {
            Tracer.onClickExit();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        // viewType comes from getItemViewType, which is the item's type; a type outside -1 to 4
        // leaves holder null.
        switch (viewType) {
            case -1: // rewards
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_rewards_layout, parent, false);
                holder = new SectionSwitchViewHolder(view);
                break;
            case 0: // merchant
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_payment_merchant_section, parent, false);
                holder = new MerchantViewHolder(view);
                break;
            case 1: // cards
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_pay_card_view, parent, false);
                holder = new CardPagerHolder(this, view);
                break;
            case 2: // vouchers
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_pay_disc_voucher_view, parent, false);
                // The voucher holder keeps this adapter as parentAdapter, and the bind branch
                // reads its context for title strings.
                holder = new SelectedVoucherHolder(this, view, v -> handleClickTracked(this, v));
                break;
            case 3: // total
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_alipay_details_view, parent, false);
                holder = new TotalViewHolder(view);
                break;
            case 4: // itemise list
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_pay_footer_layout, parent, false);
                holder = new ItemiseListHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LPPayListItem item = (LPPayListItem) items.get(position);
        // A null entry leaves the recycled holder showing whatever it last bound.
        if (item == null) {
            return;
        }

        switch (item.type) {
            case -1: // rewards
                SectionSwitchViewHolder points = (SectionSwitchViewHolder) holder;

                // instanceof is false for null, so a missing rewards list disables the switch
                // instead of building an adapter.
                if (item.data instanceof List) {
                    RewardAdapter pointsPagerAdapter = new RewardAdapter(item.data);
                    points.pointsList.setAdapter(pointsPagerAdapter);
                    // A fresh DotsVisibilityListener on each bind ties the switch to this holder's
                    // views.
                    points.sectionSwitch.setOnCheckedChangeListener(new DotsVisibilityListener(points));
                } else {
                    points.sectionSwitch.setEnabled(false);
                }

                break;
            case 1: // cards
                CardPagerHolder cardPagerHolder = (CardPagerHolder) holder;
                // A new CardPagerAdapter is built on every bind, so the pager always reflects this
                // item's current card data.
                CardPagerAdapter cardPagerAdapter = new CardPagerAdapter(context, item.data);
                cardPagerHolder.sectionTitleView.setVisibility(View.VISIBLE);

                cardPagerHolder.pager.setClipToPadding(false);
                cardPagerHolder.pager.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.lp_page_margin));
                cardPagerHolder.pager.setAdapter(cardPagerAdapter);
                // Set, not added, so a rebound row replaces its listener; the container's own stays.
                cardPagerHolder.pager.setOnPageChangeListener(new CardPageChangeListener2(this, item, cardPagerHolder));
                break;

            case 3: // total

                TotalViewHolder totalViewHolder = (TotalViewHolder) holder;
                // The section is hidden when data is null, empty or starts with null; only the
                // first element is ever read.
                if (!(item.data != null && item.data.size() > 0 && item.data.get(0) != null)) {
                    totalViewHolder.parent.setVisibility(View.GONE);
                    break;
                }
                totalViewHolder.parent.setVisibility(View.VISIBLE);

                if (item.data.get(0) instanceof LPAliPayPlusInfo) {
                    LPAliPayPlusInfo info = (LPAliPayPlusInfo) item.data.get(0);

                    // Texts built here: the order amount with a leading space, as " CNY " plus the
                    // formatted amount; the rate line, e.g. "1 SGD to 5.2 CNY" for final_currency
                    // SGD, exchange_rate 5.2 and order_currency CNY; then the final total in
                    // final_currency.
                    String sub = " " + info.order_currency + " " +
                            AmountFormatter.formatAmount(info.order_currency, info.order_amount.toString());
                    totalViewHolder.subTotal.setText(sub);
                    String exchange = "1 " + info.final_currency + " to " +
                            info.exchange_rate.toString() + " " + info.order_currency;
                    totalViewHolder.exchange.setText(exchange);
                    String sgdSubTotal = info.final_currency + " " +
                            AmountFormatter.formatAmount(info.final_currency, info.total_amount.toString());
                    totalViewHolder.sgdSubTotal.setText(sgdSubTotal);

                    // Without promo details, the promo list is hidden rather than emptied.
                    if (info.alipay_promo_details != null) {
                        AlipayPromoAdapter alipayPromoAdapter = new AlipayPromoAdapter(context, info.alipay_promo_details);
                        totalViewHolder.itemiseList.setAdapter(alipayPromoAdapter);
                    } else {
                        totalViewHolder.itemiseList.setVisibility(View.GONE);
                    }
                } else if (item.data.get(0) instanceof LPRoamQrInfo) {
                    LPRoamQrInfo info = (LPRoamQrInfo) item.data.get(0);

                    String sub = " " + info.orderCurrency + " " +
                            AmountFormatter.formatAmount(info.orderCurrency, String.valueOf(info.orderAmount));
                    totalViewHolder.subTotal.setText(sub);
                    // For LPRoamQrInfo, the rate text comes ready-made from
                    // getDisplayExchangeRate, and the list is always hidden.
                    totalViewHolder.exchange.setText(info.getDisplayExchangeRate());
                    String sgdSubTotal = info.finalCurrency + " " +
                            AmountFormatter.formatAmount(info.finalCurrency, String.valueOf(info.finalAmount));
                    totalViewHolder.sgdSubTotal.setText(sgdSubTotal);

                    totalViewHolder.itemiseList.setVisibility(View.GONE);
                }
                break;
            case 2: // vouchers


                final SelectedVoucherHolder voucherHolder = (SelectedVoucherHolder) holder;

                // Index of the first type 3 section, or -1 when there is none; the search stops at
                // the first match.
                int totalVoucherIndex = -1;
                for (int i = 0; i < items.size(); i++) {
                    LPPayListItem listItem = (LPPayListItem) items.get(i);
                    if (listItem.type == 3) {
                        totalVoucherIndex = i;
                        break;
                    }
                }

                //hide the voucher view when a total section comes after the first position,
                //or when there are no vouchers to offer
                if (totalVoucherIndex > 0
                        || item.data == null
                        || !(item instanceof LPVoucherPayListItem)
                        || ((LPVoucherPayListItem) item).totalCount == 0) {

                    voucherHolder.binding.container.setVisibility(View.GONE);

                } else {

                    LPVoucherPayListItem voucherPayListItem = (LPVoucherPayListItem) item;

                    voucherHolder.binding.container.setVisibility(View.VISIBLE);

                    // Title example: with no selections and totalCount 5, it uses
                    // lp_vouchers_available with "5"; with two selections out of 5, it uses
                    // lp_vouchers_applied_title with "2" and "5".
                    List vouchers = voucherPayListItem.selectedVouchers;
                    String title = vouchers.isEmpty() ?
                            voucherHolder.parentAdapter.context.getString(R.string.lp_vouchers_available, String.valueOf(voucherPayListItem.totalCount)) :
                            voucherHolder.parentAdapter.context.getString(R.string.lp_vouchers_applied_title, String.valueOf(vouchers.size()), String.valueOf(voucherPayListItem.totalCount));
                    voucherHolder.binding.title.setText(title);

                    // The clear control appears only when at least one voucher is selected.
                    voucherHolder.binding.clearView.setVisibility(
                            voucherPayListItem.selectedVouchers.isEmpty() ? View.GONE : View.VISIBLE);

                    // A new SelectedVoucherAdapter is built on each bind from
                    // toSelectedVoucherState, using the row's context.
                    voucherHolder.binding.recyclerView.setAdapter(new SelectedVoucherAdapter(
                            voucherPayListItem.toSelectedVoucherState(voucherHolder.itemView.getContext())
                    ));

                }

                break;
            case 4: // itemise list
                ItemiseListHolder itemiseListHolder = (ItemiseListHolder) holder;
                // data[0] is the base item; total starts from its amount as a BigDecimal, so
                // decimal sums stay exact.
                LPItem totalItem = (LPItem) item.data.get(0);
                BigDecimal total = new BigDecimal(totalItem.getAmount());
                // Overwritten in the loop, so the reported currency is that of the last item.
                String currencyCode = totalItem.getCurrency();
                //recalculate only when there are entries besides the base amount
                if (item.data.size() > 1) {
                    itemiseListHolder.itemList.setVisibility(View.VISIBLE);
                    //base for percentage items; follows only the issuer discounts
                    BigDecimal discountedTotal = total;
                    // The loop starts at 0, so the base item passes through the branches too; as a
                    // non-percentage item, it just resets total to its own amount.
                    for (int i = 0; i < item.data.size(); i++) {
                        LPItem currentItem = (LPItem) item.data.get(i);
                        currencyCode = currentItem.getCurrency();
                        if ("issuer_discount".equalsIgnoreCase(currentItem.getType())) {
                            // Issuer discounts are rounded half-up to cents before subtracting:
                            // base 50.00 with a 5.005 discount gives 44.99.
                            total = total.subtract(
                                    new BigDecimal(currentItem.getAmount())
                                            .setScale(2, BigDecimal.ROUND_HALF_UP)
                            );
                            // Example: with base 50.00, an issuer discount of 5.00 and then a 10%
                            // item, the 10% applies to 45.00, giving 4.50 and a total of 40.50.
                            discountedTotal = total;
                        } else {
                            if ("%".equalsIgnoreCase(currentItem.getFactorType())) {
                                BigDecimal factor = new BigDecimal(currentItem.getFactor());
                                // The factor is divided by 100 exactly: 7 gives 0.07, and 7.5
                                // gives 0.075. Example: 50.00 at 10% gives 5.000 before rounding.
                                BigDecimal calcTotal = discountedTotal.multiply(
                                        factor.divide(new BigDecimal("100"))
                                );

                                BigDecimal result;
                                // Rounding 12.345 gives 13 for U and 12 for D (whole units), 12.34
                                // for A, and 12.35 for any other value; for positive amounts,
                                // ROUND_UP and ROUND_DOWN act as ceiling and floor.
                                if ("U".equalsIgnoreCase(currentItem.getRoundingType())) {
                                    result = calcTotal.setScale(0, BigDecimal.ROUND_UP);
                                } else if ("D".equalsIgnoreCase(currentItem.getRoundingType())) {
                                    result = calcTotal.setScale(0, BigDecimal.ROUND_DOWN);
                                } else if ("A".equalsIgnoreCase(currentItem.getRoundingType())) {
                                    result = calcTotal.setScale(2, BigDecimal.ROUND_DOWN);
                                } else {
                                    result = calcTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
                                }

                                BigDecimal maxCapAmount = new BigDecimal(currentItem.getMaxCap());
                                // The cap is compared as doubles and applies only when it is
                                // positive, so a cap of 0 means no cap; for example, 12.35 with a
                                // cap of 10 becomes 10.
                                if (result.doubleValue() > maxCapAmount.doubleValue() &&
                                        maxCapAmount.doubleValue() > 0) {
                                    result = maxCapAmount;
                                }
                                // Writes the computed amount into the shared item so the
                                // ItemiseAdapter below shows it; every bind recomputes percentages
                                // from the factor, not from this stored amount.
                                currentItem.setAmount(result.toString());
                                total = total.subtract(result);
                            } else {
                                // Other non-percentage items are plain amounts subtracted from
                                // total; they leave discountedTotal alone, so later percentages
                                // ignore them.
                                total = i != 0 ? total.subtract(new BigDecimal(currentItem.getAmount())) :
                                        new BigDecimal(currentItem.getAmount());
                            }
                        }
                    }

                    // The third argument is true when itemised entries exist and false in the
                    // base-only case below.
                    callback.updateTotal(total.doubleValue(), currencyCode, true);
                    ItemiseAdapter adapter = new ItemiseAdapter(context, item.data);
                    itemiseListHolder.itemList.setAdapter(adapter);
                } else {
                    callback.updateTotal(total.doubleValue(), currencyCode, false);
                    itemiseListHolder.itemList.setVisibility(View.GONE);
                }
                // Keeps amount equal to the total just reported to the callback.
                this.amount = total.doubleValue();
                break;
            case 0: // merchant
                MerchantViewHolder merchantHolder = (MerchantViewHolder) holder;
                // The merchant section reads only data[0], as an LPQRData.
                LPQRData merchant = (LPQRData) item.data.get(0);
                merchantHolder.merchantLogo.loadImage(merchant.getDisplay_picture());
                merchantHolder.merchantName.setText(merchant.getMerchant_name());
                break;
        }
    }

    /**
     * The clicked view is ignored; any tap routed here opens voucher selection in the fragment.
     */
    public void handleClick(View v) {
        callback.openVoucherSelection();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This type selects the layout in onCreateViewHolder, so each item must carry one of -1 to
        // 4.
        return ((LPPayListItem) items.get(position)).type;
    }
}
