package com.evveria.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galterio.cagapp.R;

import java.util.ArrayList;
import java.util.HashMap;


/**
 * Shows the rewards transaction rows of CRMyAccountFragment.
 */
public class CRTransactionAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String,Object>> mItems;
    String area,terminal;
    LayoutInflater inflater;
    Fragment fragment;

    /**
     * The list is kept by reference, and null is treated as empty by getCount.
     */
    public CRTransactionAdapter(Fragment fragment, Context context, ArrayList<HashMap<String,Object>> arrayList){
        this.fragment=fragment;
        this.mItems=arrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the backing list reference and redraws all rows.
     */
    public void UpdateData(ArrayList<HashMap<String,Object>> ar) {
        mItems=ar;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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

        if (convertView == null) {
            holder = new CustomViewHolder();
            v = inflater.inflate(R.layout.cell_cr_transactions, null,false);

            holder.tvDate = (TextView) v.findViewById(R.id.tvDate);
            holder.tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            holder.tvNettSpend = (TextView) v.findViewById(R.id.tvNettSpend);
            holder.tvPoints = (TextView) v.findViewById(R.id.tvPoints);
            holder.tvSubtitle = (TextView) v.findViewById(R.id.tvSubtitle);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (CustomViewHolder) v.getTag();
        }

        // Each row map holds "date", "outlet", "nett_spent" and "point"; a row with a true
        // "isSubtitleShow" also shows its "subtitle".
        HashMap<String,Object> item=mItems.get(position);

        holder.tvDate.setText(item.get("date").toString());
        holder.tvDesc.setText(item.get("outlet").toString());
        holder.tvNettSpend.setText(item.get("nett_spent").toString());
        holder.tvPoints.setText(item.get("point").toString());

        // Visibility is set on both branches so a recycled row does not keep a subtitle from
        // another item.
        boolean isSubtitleVis = Boolean.TRUE.equals(item.get("isSubtitleShow"));
        if(isSubtitleVis){
            holder.tvSubtitle.setVisibility(View.VISIBLE);
            holder.tvSubtitle.setText(item.get("subtitle").toString());
        }else{
            holder.tvSubtitle.setVisibility(View.GONE);
        }

        return v;
    }

    public ArrayList<HashMap<String,Object>> getList() {
        return mItems;
    }

    private class CustomViewHolder {
        TextView tvDate,tvDesc,tvNettSpend,tvPoints,tvSubtitle;
    }
}
