/*
 * Caches the five text views of the bill panel. They are looked up by id once, when the holder is
 * created, so binding code can set the bill number, date, terminal number and its title, and pax
 * without repeated findViewById calls. A field is null if the inflated layout lacks the matching
 * id.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

/**
 * ViewHolder for the bill information panel.
 * Displays bill number, date, terminal number, terminal number title, and PAX.
 */
public final class BillViewHolder extends RecyclerView.ViewHolder {
    public final TextView terminalNo;
    public final TextView terminalNoTitle;
    public final TextView billNo;
    public final TextView billDate;
    public final TextView billPax;

    public BillViewHolder(View view) {
        super(view);
        this.billNo = (TextView) view.findViewById(ViewIds.lp_bill_no);
        this.terminalNo = (TextView) view.findViewById(ViewIds.lp_terminal_no);
        this.terminalNoTitle = (TextView) view.findViewById(ViewIds.lp_terminal_no_title);
        this.billDate = (TextView) view.findViewById(ViewIds.lp_bill_date);
        this.billPax = (TextView) view.findViewById(ViewIds.lp_bill_pax);
    }
}
