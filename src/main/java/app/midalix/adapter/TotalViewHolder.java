/*
 * Holds the views of a totals row: the parent layout, three amount texts and a nested ListView for
 * itemised lines. It only looks views up; all values are bound elsewhere.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.view.LPTextView;

public final class TotalViewHolder extends RecyclerView.ViewHolder {
    public final ConstraintLayout parent;
    public final LPTextView subTotal;
    public final LPTextView exchange;
    public final LPTextView sgdSubTotal;
    public final ListView itemiseList;

    public TotalViewHolder(View view) {
        super(view);

        parent = (ConstraintLayout) view.findViewById(ViewIds.cl_parent);
        subTotal = (LPTextView) view.findViewById(ViewIds.tv_sub_total_data);
        exchange = (LPTextView) view.findViewById(ViewIds.tv_exchange_data);
        sgdSubTotal = (LPTextView) view.findViewById(ViewIds.tv_sgd_subtotal_data);
        // A ListView nested in a RecyclerView row; its adapter and height are set by whatever
        // binds this holder.
        itemiseList = view.findViewById(ViewIds.lp_lv_itemise);
    }
}
