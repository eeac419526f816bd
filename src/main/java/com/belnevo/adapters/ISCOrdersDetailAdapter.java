/*
 * Binds each item map of one order to a row of four text views and reads values through value(),
 * so a missing key gives empty text. Only the quantity label is localised; the price and subtotal
 * are shown as stored, with no formatting.
 */
package com.belnevo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;

/** The items of one iShopChangi order: name, quantity, unit price and subtotal. */
public class ISCOrdersDetailAdapter extends RecyclerView.Adapter<ISCOrdersDetailAdapter.MyViewHolder> {
    private final LocalizationHelper local;
    /**
     * Never null and fixed at construction; there is no update method, so another order needs a
     * new adapter.
     */
    private final ArrayList<HashMap<String, Object>> items;

    public ISCOrdersDetailAdapter(LocalizationHelper local, ArrayList<HashMap<String, Object>> items) {
        this.local = local;
        this.items = items == null ? new ArrayList<HashMap<String, Object>>() : items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_isc_order_detail, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, Object> item = items.get(position);
        holder.txtItem.setText(value(item, "item"));
        // For example, qty 2 gives "Qty: 2" in English; a missing qty gives "Qty: ".
        holder.txtQty.setText(local.getNameLocalized("Qty") + ": " + value(item, "qty"));
        // unit_SGD is shown as given, with no currency symbol or rounding added.
        holder.txtUnitPrice.setText(value(item, "unit_SGD"));
        holder.txtSubTotal.setText(value(item, "subTotal"));
    }

    /**
     * Turns null or a missing key into "" and any other value into its toString() text.
     */
    private static String value(HashMap<String, Object> map, String key) {
        Object v = map.get(key);
        return v == null ? "" : v.toString();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtItem, txtQty, txtUnitPrice, txtSubTotal;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtItem = itemView.findViewById(R.id.txtItem);
            txtQty = itemView.findViewById(R.id.txtQty);
            txtUnitPrice = itemView.findViewById(R.id.txtUnitPrice);
            txtSubTotal = itemView.findViewById(R.id.txtSubTotal);
        }
    }
}
