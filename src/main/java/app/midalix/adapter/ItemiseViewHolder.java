/*
 * Caches the views of one itemised line: the title, amount, quantity and unit price text views and
 * a detail LinearLayout. Each is found by id once, in the constructor. The casts require those ids
 * to hold those widget types; otherwise construction throws ClassCastException.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public final class ItemiseViewHolder extends RecyclerView.ViewHolder {
    
    public final TextView amount;
    public final TextView quantity;
    public final TextView title;
    public final TextView unitPrice;
    public final LinearLayout detailLayout;

    public ItemiseViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(ViewIds.lp_itemise_title);
        this.amount = (TextView) view.findViewById(ViewIds.lp_itemise_amount);
        this.quantity = (TextView) view.findViewById(ViewIds.lp_item_qty);
        this.unitPrice = (TextView) view.findViewById(ViewIds.lp_item_unit_price);
        this.detailLayout = (LinearLayout) view.findViewById(ViewIds.lp_item_detail_layout);
    }
}
