/*
 * Builds one list row per priced item: a title and an amount. The first row is the base price.
 * Later rows are discounts, with known type keys swapped for display titles and a percentage
 * appended. An item's amountTextOnly text, when present, replaces any computed amount.
 */
package app.midalix.adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import widget.midalix.com.widget.model.LPItem;
import widget.midalix.com.widget.utility.AmountFormatter;
import widget.midalix.com.widget.utility.LPUtils;

public final class ItemiseAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Untyped list. Every element must be an LPItem, because getItem and getView cast it.
     */
    public final ArrayList items;

    public ItemiseAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return (LPItem) items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
        View view;
        LPItem item = (LPItem) items.get(pos);
        // A fresh row is inflated on every call; convertView is never reused.
        view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_itemise_layout, parent, false);

        TextView title = view.findViewById(ViewIds.lp_itemise_title);
        TextView amount = view.findViewById(ViewIds.lp_itemise_amount);


        String itemTitle = item.getTitle();
        String type = item.getType();

        // A non-empty amountTextOnly wins over all parsing, and the title is still set below.
        if (item.amountTextOnly != null && !item.amountTextOnly.isEmpty()) {
            amount.setText(item.amountTextOnly);
        } else {
            // Position 0 is treated as the base price, and every other position as a discount
            // line.
            if (pos == 0) {
                // Throws NumberFormatException when the amount is not numeric, before any text is
                // shown for this row.
                Double.parseDouble(item.getAmount());
                amount.setText(context.getString(StringResourceIds.lp_price, item.getCurrency(), AmountFormatter.formatAmount(item.getCurrency(), item.getAmount())));
            } else {
                // The map is rebuilt on each call. A type missing from it keeps the item's own
                // title.
                ArrayMap<String, String> discountTitleMap = new ArrayMap<>();
                discountTitleMap.put("marketing_voucher", "Discount Voucher");
                discountTitleMap.put("cash_voucher", "Cash Voucher");
                discountTitleMap.put("card_discount", "Card Discount");
                discountTitleMap.put("issuer_discount", "Issuer Discount");
                discountTitleMap.put("rebate_discount", "Rebate Discount");
                discountTitleMap.put("promo_discount", "Promo Discount");
                discountTitleMap.put("program_discount", "Program Discount");
                discountTitleMap.put("flash_deal", "Flash Deal");

                String popupDiscounts = discountTitleMap.get(type);
                if (popupDiscounts != null) {
                    itemTitle = popupDiscounts;
                }
                double amt = Double.parseDouble(item.getAmount());
                // The factor must parse as a double even when it is not a percentage; otherwise
                // this throws.
                double discount = Double.parseDouble(item.getFactor());

                // Only a "%" factor type, matched without regard to case, adds the suffix, for
                // example "Card Discount - " plus the formatted factor and "%".
                if ("%".equalsIgnoreCase(item.getFactorType())) {
                    itemTitle += " - " + LPUtils.removeTrailingZero(discount) + item.getFactorType();
                }

                // The amount is re-stringified through String.valueOf, so "5" reaches formatAmount
                // as "5.0".
                amount.setText(context.getString(StringResourceIds.lp_discount_price, item.getCurrency(), AmountFormatter.formatAmount(item.getCurrency(), String.valueOf(amt))));
            }
        }
        title.setText(itemTitle);
        return view;
    }
}
