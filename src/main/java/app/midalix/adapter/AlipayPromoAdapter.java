/*
 * Turns a list of promotion details into rows that each show a discount title and a negative
 * amount. getView reads the currency and discount of the item at that position, builds a new row,
 * and formats the amount through AmountFormatter.
 */
package app.midalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import widget.midalix.com.widget.model.AlipayPromoDetails;
import widget.midalix.com.widget.utility.AmountFormatter;

/**
 * Adapter for Alipay promotion itemised list.
 */
public final class AlipayPromoAdapter extends BaseAdapter {
    /**
     * Each element is cast to AlipayPromoDetails in getItem and getView, so an element of any
     * other type throws ClassCastException.
     */
    public final List promos;
    public final Context context;

    public AlipayPromoAdapter(Context context, List promos) {
        this.context = context;
        this.promos = promos;
    }

    @Override
    public int getCount() {
        return this.promos.size();
    }

    @Override
    public Object getItem(int position) {
        return (AlipayPromoDetails) this.promos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlipayPromoDetails details = (AlipayPromoDetails) this.promos.get(position);
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_alipay_itemise_layout, parent, false);
        TextView titleView = (TextView) view.findViewById(ViewIds.lp_itemise_title);
        ((TextView) view.findViewById(ViewIds.lp_itemise_amount)).setText("-" + details.alipay_discount_currency + " " + AmountFormatter.formatAmount(details.alipay_discount_currency, details.alipay_discount.toString()));
        // The title comes from one fixed string resource, whatever the item's data.
        titleView.setText(this.context.getString(StringResourceIds.lp_Alipay_discount));
        return view;
    }
}
