/*
 * Holds one voucher action row. Its table, transaction date, serial id, action and co-action views
 * are found once in the constructor and kept in final fields, so binding code can fill them
 * without further lookups.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public final class VoucherActionViewHolder extends RecyclerView.ViewHolder {
    public final TableLayout tableLayout;
    public final TextView transactionDate;
    public final TextView serialId;
    public final TextView actionText;
    public final TextView coActionView;
    public final TextView coActionTextView;

    public VoucherActionViewHolder(View itemView) {
        super(itemView);
        this.tableLayout = itemView.findViewById(ViewIds.lp_table_layout);
        this.transactionDate = itemView.findViewById(ViewIds.lp_transaction_date);
        this.serialId = itemView.findViewById(ViewIds.lp_tv_serial_id);
        this.actionText = itemView.findViewById(ViewIds.lp_tv_action);
        this.coActionView = itemView.findViewById(ViewIds.lp_co_action);
        this.coActionTextView = itemView.findViewById(ViewIds.lp_tv_co_action);
    }
}
