/*
 * Shows a list of cars as cells with a Glide-loaded image and a license number, each car being a
 * map read through the "license_number" and "img_url" keys. Cell clicks go through the ViewHolder
 * to an optional ItemClickListener with the adapter position. The last cell also shows an extra
 * blank space view below its content.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class CarListGridViewAdapter extends RecyclerView.Adapter<CarListGridViewAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> mItemList = new ArrayList<>();
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Static, so a setStyle call on any instance changes the value seen by every instance.
     */
    static boolean isGrid;
    private Context context;
    private Fragment fragment;
    private LocalizationHelper localizationHelper;

    // data is passed into the constructor
    public CarListGridViewAdapter(Fragment fragment, Context context, ArrayList<HashMap<String, String>> data) {
        // The fragment parameter is used only to obtain its activity for LocalizationHelper, so it
        // should be attached when the adapter is built.
        this.mInflater = LayoutInflater.from(context);
        // Holds the caller's list by reference; changes the caller makes show up on the next bind.
        this.mItemList = data;
        this.context = context;
        localizationHelper = new LocalizationHelper(fragment.getActivity());
    }


    @Override
    public CarListGridViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_car_template, parent, false);
        return new CarListGridViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        HashMap<String, String> item = getItem(position);
        // Bind to view

        if (position == mItemList.size() - 1)
            holder.blankSpaceLayout.setVisibility(View.VISIBLE);
        else
            holder.blankSpaceLayout.setVisibility(View.GONE);

        holder.txtLicenseNumber.setText(item.get("license_number"));
        Glide.with(context).load(item.get("img_url")).into(holder.imageView);
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SelectableRoundedImageView imageView;
        TextView txtLicenseNumber;
        View blankSpaceLayout;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (SelectableRoundedImageView) itemView.findViewById(R.id.imageView);
            txtLicenseNumber = (TextView) itemView.findViewById(R.id.txtLicenseNumber);
            blankSpaceLayout = itemView.findViewById(R.id.blankSpaceLayout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder is
            // being removed or laid out, and that value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public HashMap<String, String> getItem(int id) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return mItemList.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the caller to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setStyle(boolean isGrid) {
        this.isGrid = isGrid;
    }
}
