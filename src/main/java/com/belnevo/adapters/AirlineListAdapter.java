/*
 * Shows airlines in a RecyclerView with two kinds of row: section headers and selectable airline
 * items. getItemViewType picks the kind for each position from the length of the airline code, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then fills either the header
 * text or the logo, name and click handler. Item taps report the airline code to the
 * ItemClickListener given to setItemClickListener, and setAirlinesList swaps the list and redraws.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.helpers.LogoHelper;
import com.belnevo.model.Airline;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import timber.log.Timber;

public class AirlineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    ArrayList<Airline> mAirlines;
    ArrayList<Airline> mAirlinesFiltered;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClicked(String code);
    }

    public void setAirlinesList(ArrayList<Airline> airline_list){
        // Only mAirlines is replaced; notifyDataSetChanged then rebinds every row from it.
        this.mAirlines=airline_list;

        // Calling size() here means a null list throws NullPointerException.
        Timber.tag("SearchFragment").d("airline arr size "+airline_list.size());


        this.notifyDataSetChanged();
    }

    public AirlineListAdapter(Context mContext, ArrayList<Airline> mAirlines) {
        this.mContext = mContext;
        this.mAirlines = mAirlines;
        this.mAirlinesFiltered = mAirlines;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder holder;
        // viewType 1 comes from getItemViewType for header entries; any other value builds an item
        // row.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.cell_airline_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.cell_airline_item, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    // Entries with codes longer than two characters are section headers
    @Override
    public int getItemViewType(int position) {
        // For example, code "SQ" gives an item row (0), while a three-character code such as "ABC"
        // gives a header row (1).
        if(mAirlines.get(position).getCode().length() > 2){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vholder, int position) {
        // Checking the holder's own view type makes the cast match the layout that
        // onCreateViewHolder built for it.
        if (vholder.getItemViewType() == 1) {
            ((HeaderViewHolder)vholder).header.setText(mAirlines.get(position).getName());
        } else {
            ItemViewHolder holder = (ItemViewHolder)vholder;
            // Requests the logo by the code with "_s" appended; for example, "SQ" loads "SQ_s".
            LogoHelper.getInstance().loadAirlineLogo(holder.logo, mAirlines.get(position).getCode() + "_s");
            // For example, name "Air Example" with code "AE" is shown as "Air Example (AE)".
            holder.name.setText(mAirlines.get(position).getName() + " (" + mAirlines.get(position).getCode() + ")");
            holder.layoutAirline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setItemClickListener must have been called before any item is tapped,
                    // because the listener is used without a null check.
                    itemClickListener.onItemClicked(mAirlines.get(position).getCode());
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener clickListener){
        this.itemClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The count follows mAirlines, which is the same list that getItemViewType and
        // onBindViewHolder index into.
        return mAirlines.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.airline_logo)
        SmartImageView logo;
        @BindView(R.id.airline_name)
        TextView name;
        @BindView(R.id.layoutAirline)
        LinearLayout layoutAirline;


        public ItemViewHolder(View itemView) {
            super(itemView);

            // ButterKnife.bind fills the @BindView fields through the matching _ViewBinding class
            // and throws if any id is missing from itemView.
            ButterKnife.bind(this, itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.airline_header)
        TextView header;


        public HeaderViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
