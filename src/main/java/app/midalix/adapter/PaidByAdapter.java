/*
 * Lists how a payment was split, one row per LPItem. getView picks one of two layouts by the
 * item's type. It then formats the amount with the item's currency through AmountFormatter, using
 * one of two price string resources. Rows are inflated afresh on every call, and the list held is
 * the caller's own, not a copy.
 */
package app.midalix.adapter;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * Adapter for the "paid by" item list.
 */
public final class PaidByAdapter extends BaseAdapter {
    /**
     * Each element is cast to LPItem when read, so an element of any other type throws.
     */
    public final ArrayList items;
    public final Context context;

    public PaidByAdapter(Context context, ArrayList activities) {
        this.context = context;
        this.items = activities;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return (LPItem) this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LPItem item = (LPItem) this.items.get(position);
        // Items of type "MidaLix" use their own layout, which has only the amount. Every other
        // type shows the card type, an optional card id and the amount. A null type throws here.
        if (item.getType().equals("MidaLix")) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_ali_paidby_item_layout, parent, false);
            TextView amount = (TextView) view.findViewById(ViewIds.tv_paid_amount);
            // Positive amounts use the discount price format, while zero or negative amounts use
            // the plain format. Inside this branch the type is already "MidaLix", so the RFD test
            // always passes and only the sign decides. getAmount must parse as a double, or the
            // parse exception escapes getView.
            if (Double.parseDouble(item.getAmount()) > 0.0 && !"RFD".equalsIgnoreCase(item.getType())) {
                amount.setText(this.context.getString(StringResourceIds.lp_discount_price, new Object[]{item.getCurrency(), AmountFormatter.formatAmount(item.getCurrency(), item.getAmount())}));
            } else {
                amount.setText(this.context.getString(StringResourceIds.lp_price, new Object[]{item.getCurrency(), AmountFormatter.formatAmount(item.getCurrency(), item.getAmount())}));
            }
            return view;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_paidby_item_layout, parent, false);
            TextView type = (TextView) view.findViewById(ViewIds.tv_card_type);
            TextView cardId = (TextView) view.findViewById(ViewIds.tv_card_id);
            TextView amount = (TextView) view.findViewById(ViewIds.tv_paid_amount);

            type.setText(item.getTitle());
            // The card id line is shown only when both prefix and postfix are non-empty. For
            // example, prefix "4111" with an empty postfix hides it.
            if ((item.getPrefix() != null && !TextUtils.isEmpty(item.getPrefix())) && (item.getPostfix() != null && !TextUtils.isEmpty(item.getPostfix()))) {
                cardId.setVisibility(View.VISIBLE);
                cardId.setText(this.context.getString(StringResourceIds.lp_card_format, new Object[]{item.getPrefix(), item.getPostfix()}));
            } else {
                cardId.setVisibility(View.GONE);
            }
            // This is the same rule as the other branch, except that a type of "RFD" in any case
            // forces the plain price format even for a positive amount. For example, type "rfd"
            // with amount "5.00" uses lp_price.
            if (Double.parseDouble(item.getAmount()) > 0.0 && !"RFD".equalsIgnoreCase(item.getType())) {
                amount.setText(this.context.getString(StringResourceIds.lp_discount_price, new Object[]{item.getCurrency(), AmountFormatter.formatAmount(item.getCurrency(), item.getAmount())}));
            } else {
                amount.setText(this.context.getString(StringResourceIds.lp_price, new Object[]{item.getCurrency(), AmountFormatter.formatAmount(item.getCurrency(), item.getAmount())}));
            }
            return view;
        }
    }
}
