/*
 * Fills RecyclerView cells with redeemable items, showing each CRRedeemObject's name, points and
 * image in a cell_redeem_category_value view. setUpdateList swaps in a new list and redraws, and
 * getUpdateList returns the current one. Clicks go through a listener that each holder copies at
 * creation, with the holder kept as the view tag.
 */
package com.belnevo.changirewards.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.changirewards.models.CRRedeemObject;
import com.belnevo.helpers.LocalizationHelper;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class RedeemCategoriesValueAdapter extends RecyclerView.Adapter<RedeemCategoriesValueAdapter.MyViewHolder> {

    private ArrayList<CRRedeemObject> list;
    private MyViewHolder mViewHolder;
    private View.OnClickListener onItemClickListener;
    private int selectedPosition = 0;
    private LocalizationHelper local;
    private Activity act ;
    public RedeemCategoriesValueAdapter(Activity activity, LocalizationHelper local, ArrayList<CRRedeemObject> arrayList) {
        // Keeps the caller's list reference, not a copy.
        this.list = arrayList;
        this.local = local ;
        this.act = activity ;
    }

    @Override
    public MyViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_redeem_category_value, parent, false);
        mViewHolder = new MyViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CRRedeemObject menuItem = list.get(position);
        holder.txtTitle.setText(menuItem.getRedeemName());
        holder.txtPoints.setText(menuItem.getRedeemPoints());
        // getRedeemImage must return a drawable resource id for setImageResource.
        holder.img.setImageResource(menuItem.getRedeemImage());
    }

    public void setUpdateList(ArrayList<CRRedeemObject> arrayList){
        // Replaces the reference and rebinds every visible row.
        list = arrayList ;
        notifyDataSetChanged();
    }

    public ArrayList<CRRedeemObject> getUpdateList(){
       return list  ;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle, txtPoints;
        public SmartImageView  img ;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtPoints = (TextView) view.findViewById(R.id.txtPoints);
            img = (SmartImageView) view.findViewById(R.id.img);

            view.setTag(this);
            // Captures the listener current at creation, so setItemClickListener must be called
            // before cells are built.
            view.setOnClickListener(onItemClickListener);

        }
    }

    public void setItemClickListener(View.OnClickListener itemClickListener){
        this.onItemClickListener = itemClickListener;
    }

    public void setSelectedItem(int position){
        // Stores the position and triggers a full rebind.
        this.selectedPosition = position ;
        notifyDataSetChanged();
    }
}
