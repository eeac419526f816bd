/*
 * Supplies RecyclerView cells for redeem categories, showing each CRRedeemObject's category name
 * and icon in a cell_redeem_category view. Clicks go through a listener that each holder copies
 * when it is built. The holder is stored as the view tag, so the listener can find the row it
 * belongs to.
 */
package com.belnevo.changirewards.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.changirewards.models.CRRedeemObject;
import com.belnevo.helpers.LocalizationHelper;

import java.util.ArrayList;

public class RedeemCategoriesAdapter extends RecyclerView.Adapter<RedeemCategoriesAdapter.MyViewHolder> {

    private ArrayList<CRRedeemObject> list;
    private MyViewHolder mViewHolder;
    private View.OnClickListener onItemClickListener;
    private int selectedPosition = 0;
    private LocalizationHelper local;

    public RedeemCategoriesAdapter(LocalizationHelper local, ArrayList<CRRedeemObject> arrayList) {
        // Keeps the caller's list reference, so later changes to it appear after a notify call.
        this.list = arrayList;
        this.local = local ;
    }

    @Override
    public MyViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_redeem_category, parent, false);
        mViewHolder = new MyViewHolder(view,parent.getContext());
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CRRedeemObject menuItem = list.get(position);
        holder.label.setText(menuItem.getCategoryName());
        // getCategoryIcon must return a drawable resource id, because setImageResource takes one.
        holder.imgIcon.setImageResource(menuItem.getCategoryIcon());
        menuItem.getRedeemValueList();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView imgIcon;
        public Context context ;

        public MyViewHolder(View view, Context cc) {
            super(view);
            label = (TextView) view.findViewById(R.id.txtLabel);
            imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

            context = cc ;
            view.bringToFront();
            view.setTag(this);
            // Captures the listener current at creation, so setItemClickListener must run before
            // the first cells are created.
            view.setOnClickListener(onItemClickListener);

        }
    }

    public void setItemClickListener(View.OnClickListener itemClickListener){
        this.onItemClickListener = itemClickListener;
    }
    /**
     * Stores the position and rebinds all rows.
     */
    public void setSelectedItem(int position){
        this.selectedPosition = position ;
        notifyDataSetChanged();
    }
}
