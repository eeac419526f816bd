/*
 * Holds the three amount text views of a summary row: subtotalAmount, serviceChargeAmount and
 * gstAmount. Each is found once so binding code can set the values through the public fields.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public final class SummaryViewHolder extends RecyclerView.ViewHolder {

    public final TextView subtotalAmount;
    public final TextView serviceChargeAmount;
    public final TextView gstAmount;

    public SummaryViewHolder(View itemView) {
        super(itemView);
        this.subtotalAmount = (TextView) itemView.findViewById(ViewIds.lp_subtotal_amount);
        this.serviceChargeAmount = (TextView) itemView.findViewById(ViewIds.lp_service_charge_amount);
        this.gstAmount = (TextView) itemView.findViewById(ViewIds.lp_gst_amount);
    }
}
