/*
 * Feeds a list widget with voucher rows, where each row is a map from string keys to values, and
 * shows each row in a cell_cr_e_voucher cell. A row view is inflated once and then reused, with
 * its text views kept in a holder stored as the view's tag. The owner builds the adapter with a
 * list and a total string, and UpdateData later replaces both and triggers a redraw. Voucher names
 * and the total label go through LocalizationHelper, and only the first row can show the total.
 */
package com.belnevo.changirewards.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class CREVoucherAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String,Object>> mItems;
    private LayoutInflater inflater;
    /**
     * The total is shown on row 0 only, and an empty string or "0" hides that view.
     */
    private String totalVoucherValue="";
    public LocalizationHelper local;

    public CREVoucherAdapter(Context context, ArrayList<HashMap<String,Object>> arrayList, String totalVoucherValue){
        Timber.tag("Robin").d("update data adapter created !! ");
        this.context=context;
        this.mItems=arrayList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.totalVoucherValue=totalVoucherValue;
        local=new LocalizationHelper(context);
    }

    /**
     * Keeps the caller's list reference rather than copying it, so later changes the caller makes
     * to ar appear at the next redraw.
     */
    public void UpdateData(ArrayList<HashMap<String,Object>> ar, String totVouchVal) {
        Timber.tag("Robin").d("update data array size "+ar.size());
        mItems=ar;
        totalVoucherValue=totVouchVal;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is swapped for an empty one, so the widget sees zero rows instead of getting
        // an exception, and later calls read that empty list.
        if(mItems==null)
            mItems=new ArrayList<>();
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomViewHolder holder;
        View v=null;
        // Only a fresh view is inflated and searched for its children, because a recycled
        // convertView already carries its holder in the tag set below.
        if (convertView == null) {
            holder = new CustomViewHolder();
            v = inflater.inflate(R.layout.cell_cr_e_voucher, null,false);

            holder.tvVoucher = (TextView) v.findViewById(R.id.tvVoucher);
            holder.tvQty = (TextView) v.findViewById(R.id.tvQty);
            holder.tvVoucherValue = (TextView) v.findViewById(R.id.tvVoucherValue);
            holder.tvTotalVoucherValue = (TextView) v.findViewById(R.id.tvTotalVoucherValue);
            holder.tvValidTill = (TextView) v.findViewById(R.id.tvValidTill);
            holder.tvSubtitle = (TextView) v.findViewById(R.id.tvSubtitle);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (CustomViewHolder) v.getTag();
        }

        // Each map needs "voucher", "qty", "valid_till", "voucher_value" and a Boolean
        // "isSubtitleShow", since a missing key gives null and the toString or unboxing below
        // throws.
        HashMap<String,Object> item=mItems.get(position);

        holder.tvVoucher.setText(local.getNameLocalized(item.get("voucher").toString()));
        holder.tvQty.setText(item.get("qty").toString());

        holder.tvValidTill.setText(item.get("valid_till").toString());
        holder.tvVoucherValue.setText(item.get("voucher_value").toString());
        // Visibility is set on every branch because a recycled row keeps the state the last bound
        // row left. For example, a total of "12.50" on row 0 shows the localized "TOTAL: $"
        // followed by 12.50.
        if(position==0){
            String title = local.getNameLocalized("TOTAL: $")+""+totalVoucherValue;
            String ttVoucValue=totalVoucherValue;
            if(!ttVoucValue.equals("") && !ttVoucValue.equals("0") ){
                holder.tvTotalVoucherValue.setVisibility(View.VISIBLE);
                holder.tvTotalVoucherValue.setText(title);
            }else{
                holder.tvTotalVoucherValue.setVisibility(View.GONE);
            }
        }else{
            holder.tvTotalVoucherValue.setVisibility(View.GONE);
        }

        // The "subtitle" key is read only when this flag is true.
        boolean isSubtitleVis = (boolean)item.get("isSubtitleShow");
        if(isSubtitleVis){
            holder.tvSubtitle.setVisibility(View.VISIBLE);
            holder.tvSubtitle.setText(item.get("subtitle").toString());
        }else{
            holder.tvSubtitle.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<HashMap<String,Object>> getList() {
        return mItems;
    }

    private class CustomViewHolder {
        TextView tvSubtitle,tvSN,tvVoucher,tvQty,tvVoucherValue,tvValidTill,tvTotalVoucherValue;
    }
}
