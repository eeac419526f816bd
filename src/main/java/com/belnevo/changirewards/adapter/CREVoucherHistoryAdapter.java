/*
 * Backs a list widget with voucher history rows built from maps, inflating
 * cell_cr_evoucher_history cells and reusing them through a holder kept in each view's tag.
 * UpdateData swaps in a new list and redraws. Unlike the voucher adapter, names are shown exactly
 * as given, with no localization.
 */
package com.belnevo.changirewards.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CREVoucherHistoryAdapter extends BaseAdapter {

    ArrayList<HashMap<String,Object>> mItems;
    LayoutInflater inflater;

    public CREVoucherHistoryAdapter(Context context, ArrayList<HashMap<String,Object>> arrayList){

        // Keeps the caller's list reference, and the context is used only to fetch the inflater,
        // not stored.
        this.mItems=arrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void UpdateData(ArrayList<HashMap<String,Object>> ar) {
        mItems=ar;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list becomes an empty one, so the widget sees zero rows instead of an exception.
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
        // Inflates only when nothing can be recycled, and a reused view gets its holder back from
        // the tag.
        if (convertView == null) {
            holder = new CustomViewHolder();
            v = inflater.inflate(R.layout.cell_cr_evoucher_history, null,false);

            holder.tvVoucher = (TextView) v.findViewById(R.id.tvVoucher);
            holder.tvQty = (TextView) v.findViewById(R.id.tvQty);
            holder.tvVoucherValue = (TextView) v.findViewById(R.id.tvVoucherValue);
            holder.tvDate = (TextView) v.findViewById(R.id.tvDate);
            holder.tvSubtitle = (TextView) v.findViewById(R.id.tvSubtitle);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (CustomViewHolder) v.getTag();
        }

        HashMap<String,Object> item=mItems.get(position);

        holder.tvVoucher.setText(item.get("voucher").toString());
        holder.tvQty.setText(item.get("qty").toString());

        holder.tvVoucherValue.setText(item.get("voucher_value").toString());
        // The date and outlet are joined with no separator, so "A" and "B" give "AB", and any
        // spacing must already be part of one of the values.
        String date = item.get("date").toString() + item.get("outlet").toString();
        holder.tvDate.setText(date);

        // The unboxing cast throws if "isSubtitleShow" is missing. Visibility is set both ways so
        // a recycled row does not keep the previous row's subtitle.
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
        TextView tvSubtitle,tvVoucher,tvQty,tvVoucherValue,tvDate;
    }
}
