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
 * Shows point redemption rows from string-keyed maps.
 */
public class CRRedemptionAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String,Object>> mItems;
    String area,terminal;
    LayoutInflater inflater;

    /**
     * The list is kept by reference, and null is treated as empty by getCount.
     */
    Fragment fragment;

    public CRRedemptionAdapter(Fragment fragment, Context context, ArrayList<HashMap<String,Object>> arrayList){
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
            v = inflater.inflate(R.layout.cell_cr_redemption, null,false);

            holder.tvDate = (TextView) v.findViewById(R.id.tvDate);
            holder.tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            holder.tvQty = (TextView) v.findViewById(R.id.tvQty);
            holder.tvPoints = (TextView) v.findViewById(R.id.tvPoints);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (CustomViewHolder) v.getTag();
        }

        // Each row map must hold "date", "description", "qty" and "point_redeemed". A missing key
        // throws on toString.
        HashMap<String,Object> item=mItems.get(position);

        holder.tvDate.setText(item.get("date").toString());
        holder.tvDesc.setText(item.get("description").toString());
        holder.tvQty.setText(item.get("qty").toString());
        holder.tvPoints.setText(item.get("point_redeemed").toString());

        return v;
    }

    public ArrayList<HashMap<String,Object>> getList() {
        return mItems;
    }

    private class CustomViewHolder {
        TextView tvDate,tvDesc,tvQty,tvPoints;
    }
}
