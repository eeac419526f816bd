/*
 * Shows transaction rows (date, outlet, nett spend, points and an optional subtitle) in
 * cell_cr_transactions cells for a list widget. The isNoLoadMore flag decides whether the last row
 * reveals its bottom layout. It is set at construction and again by each UpdateData, so the owner
 * passes the flag together with every new list. Rows are reused through a holder kept in the view
 * tag.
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

import timber.log.Timber;

public class CRTransactionAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String,Object>> mItems;
    String area,terminal;
    LayoutInflater inflater;
    /**
     * Only when this is true can the final row show layoutBottom.
     */
    private boolean isNoLoadMore = false;

    public CRTransactionAdapter(Context context, ArrayList<HashMap<String,Object>> arrayList, boolean isNoLoadMore){

        this.mItems=arrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isNoLoadMore=isNoLoadMore;
    }

    /**
     * Both the flag and the list are stored before notifyDataSetChanged, so the redraw sees both
     * new values together.
     */
    public void UpdateData(ArrayList<HashMap<String,Object>> ar, boolean isNoLoadMore) {
        Timber.d("Robin "+" transaction isNoLoadMore "+isNoLoadMore);
        this.isNoLoadMore=isNoLoadMore;
        mItems=ar;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list becomes an empty one, so getCount returns 0.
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
            holder.layoutBottom = v.findViewById(R.id.layoutBottom);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (CustomViewHolder) v.getTag();
        }

        HashMap<String,Object> item=mItems.get(position);

        holder.tvDate.setText(item.get("date").toString());
        // tvDesc shows the "outlet" value, not a description key.
        holder.tvDesc.setText(item.get("outlet").toString());
        holder.tvNettSpend.setText(item.get("nett_spent").toString());
        holder.tvPoints.setText(item.get("point").toString());

        // The unboxing throws if "isSubtitleShow" is missing, and "subtitle" is read only when the
        // flag is true.
        boolean isSubtitleVis = (boolean)item.get("isSubtitleShow");
        if(isSubtitleVis){
            holder.tvSubtitle.setVisibility(View.VISIBLE);
            holder.tvSubtitle.setText(item.get("subtitle").toString());
        }else{
            holder.tvSubtitle.setVisibility(View.GONE);
        }

        // layoutBottom is shown only on the last row when isNoLoadMore is true.
        if(isNoLoadMore){
            // With 5 items, only position 4 passes the check below.
            int lastPosition = mItems.size() ;

            if(position + 1 == lastPosition){

                holder.layoutBottom.setVisibility(View.VISIBLE);
            }else{

                holder.layoutBottom.setVisibility(View.GONE);
            }
        }else{
            // Hidden explicitly so that a recycled view that was once the last row stops showing
            // it after more items arrive.
            holder.layoutBottom.setVisibility(View.GONE);
        }

        return v;
    }

    public ArrayList<HashMap<String,Object>> getList() {
        return mItems;
    }

    private class CustomViewHolder {
        TextView tvDate,tvDesc,tvNettSpend,tvPoints,tvSubtitle;
        View layoutBottom ;
    }
}
