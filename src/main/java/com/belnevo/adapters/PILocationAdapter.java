/*
 * Lists map locations, each a string map holding "mapname" and "area", puts a tick on the selected
 * row and reports row taps to a listener. onBindViewHolder splits mapname into terminal and level
 * through Helpers and localizes each label. setSelectedIndex moves the tick, and the ViewHolder's
 * click handler passes the tapped position with an extra message chosen in setClickListener.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PILocationAdapter extends RecyclerView.Adapter<PILocationAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Row that shows the tick. A value outside 0 to size-1 shows no tick on any row.
     */
    int selectedIndex = 0;
    private ArrayList<HashMap<String, String>> mItemList;
    public LocalizationHelper local;
    private String message;
    private Context context;

    public PILocationAdapter(Fragment context, ArrayList<HashMap<String, String>> itemList, int mSelectedIndex) {
        this.context = context.getContext();
        this.mInflater = LayoutInflater.from(context.getContext());
        this.mItemList = itemList;
        this.selectedIndex = mSelectedIndex;
        local = new LocalizationHelper(context.getActivity());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_pi_location_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, String> data = getItem(position);
        // The returned array is read as terminal at index 0 and level at index 1. The map must
        // contain "mapname", or toString on null throws.
        String[] terminalAndLevel =  Helpers.getLevelInLongForm(data.get("mapname").toString());
        if (selectedIndex == position) holder.tickIcon.setVisibility(View.VISIBLE);
        else holder.tickIcon.setVisibility(View.GONE);
        holder.txtTerminal.setText(local.getNameLocalized(terminalAndLevel[0]));
        holder.txtLevel.setText(local.getNameLocalized(terminalAndLevel[1]));
        // The label is the area plus " Area", with the first letter capitalized and then
        // localized. A missing area yields "null Area" through string concatenation.
        holder.txtArea.setText(local.getNameLocalized(Helpers.setFirstLetterCap(data.get("area") + " Area")));
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public HashMap<String, String> getItem(int pos) {
        return mItemList.get(pos);
    }

    /**
     * Redraws every row so the old tick is removed and the new one shown.
     */
    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtTerminal, txtLevel, txtArea;
        ImageView tickIcon;

        ViewHolder(View itemView) {
            super(itemView);
            txtTerminal = itemView.findViewById(R.id.txtTerminal);
            txtLevel = itemView.findViewById(R.id.txtLevel);
            txtArea = itemView.findViewById(R.id.txtArea);
            tickIcon = itemView.findViewById(R.id.tickIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the tap lands while the
            // layout is updating; the listener receives it unchanged.
            if (mClickListener != null)
                mClickListener.onSortingItemClick(view, getAdapterPosition(), message);
        }
    }


    /**
     * The one-argument form resets the message to "", so an extra from an earlier call is not
     * carried over.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
        this.message = "";
    }

    public void setClickListener(ItemClickListener itemClickListener, String extra) {
        this.mClickListener = itemClickListener;
        this.message = extra;
    }

    public interface ItemClickListener {
        void onSortingItemClick(View view, int position, String message);
    }
}
