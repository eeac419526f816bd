/*
 * Binds each order map to a row of four text views and reads every value through value(), so a
 * missing key shows as empty text. A row tap goes to one listener set from outside. Each row view
 * carries its holder as tag, so that listener can recover the position and call getItem.
 * UpdateData replaces the whole list and redraws it.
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

/** The user's iShopChangi orders: order number, date, item count and status; a tap goes to the click listener. */
public class ISCOrdersAdapter extends RecyclerView.Adapter<ISCOrdersAdapter.MyViewHolder> {
    private final LocalizationHelper local;
    /**
     * Never null: both the constructor and UpdateData replace null with an empty list.
     */
    private ArrayList<HashMap<String, Object>> orders;
    /**
     * Optional; taps do nothing while it is null.
     */
    private View.OnClickListener onItemClickListener;

    public ISCOrdersAdapter(LocalizationHelper local, ArrayList<HashMap<String, Object>> orders) {
        this.local = local;
        this.orders = orders == null ? new ArrayList<HashMap<String, Object>>() : orders;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_isc_order, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, Object> order = orders.get(position);
        holder.txtOrderNo.setText(value(order, "OrderNo"));
        holder.txtDate.setText(value(order, "Date"));
        String count = value(order, "item_count");
        // For example, an item_count of 3 gives "3 Items" from the localised format; a missing
        // count leaves the text blank rather than showing " Items".
        holder.txtItemCount.setText(count.isEmpty() ? "" : String.format(local.getNameLocalized("%s Items"), count));
        // The raw status string is the key for localisation, so the text shown depends on that
        // table.
        holder.txtStatus.setText(local.getNameLocalized(value(order, "status")));
    }

    /**
     * Any stored type becomes text through toString(), for example Integer 2 becomes "2"; null
     * becomes "".
     */
    private static String value(HashMap<String, Object> map, String key) {
        Object v = map.get(key);
        return v == null ? "" : v.toString();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Positions refer to the current list, so after UpdateData they index the new rows.
     */
    public HashMap<String, Object> getItem(int position) {
        return orders.get(position);
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.onItemClickListener = clickListener;
    }

    /** Shows another list of orders (the rows of a status filter). */
    public void UpdateData(ArrayList<HashMap<String, Object>> orders) {
        this.orders = orders == null ? new ArrayList<HashMap<String, Object>>() : orders;
        // The whole list is redrawn, because old and new rows are not compared.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtOrderNo, txtDate, txtItemCount, txtStatus;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtOrderNo = itemView.findViewById(R.id.txtOrderNo);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtItemCount = itemView.findViewById(R.id.txtItemCount);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            // The tag lets the shared click listener get from the clicked view to its holder and
            // adapter position.
            itemView.setTag(this);
            // The listener is read at click time, so one set after the rows exist still receives
            // taps.
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            });
        }
    }
}
