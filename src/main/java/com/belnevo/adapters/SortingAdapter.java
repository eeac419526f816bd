/*
 * Shows a fixed array of sort option names as RecyclerView rows, with each name localized, the
 * selected row in orange and the rest in gray. A row tap passes its position and a message string,
 * set together with the listener, to an ItemClickListener. The selected index starts at 2 unless
 * the three-argument constructor or setSelectedIndex sets it.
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

import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;

public class SortingAdapter extends RecyclerView.Adapter<SortingAdapter.ViewHolder> {
    private String[] mItemList;
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    /**
     * Any value outside 0 to length minus 1 means no row is highlighted.
     */
    int selectedIndex=2;
    private Context context;
    public LocalizationHelper local;
    private String message;

    // data is passed into the constructor
    public SortingAdapter(Fragment activityCaller, String[] itemList) {
        this.context = activityCaller.getContext();
        this.mInflater = LayoutInflater.from(context);
        this.mItemList = itemList;
        this.local = new LocalizationHelper(activityCaller.getActivity());
    }

    public SortingAdapter(Fragment activityCaller, String[] itemList,int fromIndex) {
        this.context = activityCaller.getContext();
        this.mInflater = LayoutInflater.from(context);
        this.mItemList = itemList;
        this.selectedIndex = fromIndex;
        this.local = new LocalizationHelper(activityCaller.getActivity());
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_sorting_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The raw option string is the lookup key for its localized label.
        holder.textView.setText(local.getNameLocalized(mItemList[position]));

        // Both branches set a color on every bind, so a recycled row never keeps an old highlight.
        if (position == selectedIndex)
            holder.textView.setTextColor(context.getResources().getColor(R.color.orange));
        else
            holder.textView.setTextColor(context.getResources().getColor(R.color.gray_99));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mItemList.length;
    }


    // The Holder ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // The message is whatever the last setClickListener call stored; the one-argument
                // form stores "".
                mClickListener.onSortingItemClick(view, getAdapterPosition(), message);
            }
        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return mItemList[id];
    }

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        // Every row is rebound, so the old and the new selected rows both repaint.
        this.notifyDataSetChanged();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
        // An empty message replaces any message left by the two-argument form.
        this.message = "";
    }

    public void setClickListener(ItemClickListener itemClickListener, String message) {
        this.mClickListener = itemClickListener;
        this.message = message;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onSortingItemClick(View view, int position, String message);
    }
}
