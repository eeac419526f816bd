/*
 * Lists saved itineraries, one row per key in mKeys. Each key maps in mItemList to that
 * itinerary's list of place maps. onBindViewHolder splits the key on ",," into a display date and
 * a created-on label, shows the place count and the first place's image, and posts either the
 * whole map or the row's list on EventBus when tapped. mKeys and mItemList are kept in step, so
 * position n in the key list matches an entry in the map; removeItem deletes from both.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.SavedItineraryHelper;
import com.belnevo.views.SelectableRoundedImageView;
import com.loopeer.shadow.ShadowView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SavedPIListAdapter extends RecyclerView.Adapter<SavedPIListAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private HashMap<String, ArrayList<HashMap<String, String>>> mItemList;
    private ArrayList<String> mKeys;
    private Fragment activityCaller;
    private ItemClickListener mClickListener;
    /**
     * Static, so a style set on any instance is shared by all instances.
     */
    static boolean isGrid;
    private Context context;
    Location location;
    String building;

    private LocalizationHelper local;

    public SavedPIListAdapter(Context context, ArrayList<String> keys, HashMap<String, ArrayList<HashMap<String, String>>> items, Fragment fragment,
                              Location current, String b ){
        this.mInflater = LayoutInflater.from(context);
        this.mItemList = items;
        this.activityCaller = fragment;
        this.mKeys = keys;
        this.context =context;
        this.location = current;
        this.building = b;
        local = new LocalizationHelper(context);

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.cell_saved_pi, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Keys look like "<date>,,<created-on text>". A key without the ",," separator has no
        // parts[1] to read further down.
        String key = getItem(position);
        final ArrayList<HashMap<String, String>> shopList =  mItemList.get(key);
        String[] parts = key.split(",,");

        Timber.d("Robin : PI date "+parts[0]);

        // Outside English, the date is parsed with the English pattern and rebuilt with the
        // Chinese one. If parsing fails, the raw text from the key is shown instead.
        if(!LocalizationHelper.isEnglish()) {
            SimpleDateFormat df_apple = new SimpleDateFormat("MMM dd, yyyy  | hh:mma", Locale.ENGLISH);
            SimpleDateFormat df_iData = new SimpleDateFormat("M月 d日, yyyy年  | hh:mma", Locale.CHINESE);
            try {
                Date date = df_apple.parse(parts[0]);
                String date_iData = df_iData.format(date);
                Timber.d("Robin : PI date formatted : "+date_iData);
                holder.txtDateTime.setText(date_iData);
            } catch (ParseException e) {
                e.printStackTrace();
                holder.txtDateTime.setText(parts[0]);
            }
        }else {
            holder.txtDateTime.setText(parts[0]);
        }

        // Removes the CREATED_ON marker from the key text and puts the localized form of that
        // marker in front of what remains.
        String createdOn = parts[1].replace(SavedItineraryHelper.CREATED_ON,"");
        String savedItinerary = local.getNameLocalized(SavedItineraryHelper.CREATED_ON)+createdOn;
        holder.txtTitle.setText(savedItinerary);


        // More than one place uses the plural pattern. Counts of 1 or 0 use the singular one, so 3
        // places formats "%s places" as "3 places" before localization.
        if(shopList.size() > 1){
            holder.txtPlace.setText(String.format(local.getNameLocalized("%s places"),shopList.size()));
        }else{
            holder.txtPlace.setText(String.format(local.getNameLocalized("%s place"),shopList.size()));
        }

        // Reads the first place's "img" value, so each saved list must hold at least one place
        // with an image entry.
        Glide.with(activityCaller.getContext()).load(shopList.get(0).get("img").toString()).into(holder.imageView);


        // The image posts the whole key-to-list map, while the foreground posts only this row's
        // list. Subscribers tell them apart by type.
        holder.imageView.setOnClickListener(view -> {
            EventBus.getDefault().post(mItemList);
        });

        holder.viewForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(shopList);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Counts map entries, while getItem reads mKeys. Both collections must have the same size.
        return mItemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout viewBackground;
        public ShadowView viewForeground;
        TextView txtTitle, txtPlace, txtWalkingTime;
        public ImageView delete;

        TextView  txtDateTime;
        SelectableRoundedImageView imageView;
        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);

            delete = itemView.findViewById(R.id.delete_button);

            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtWalkingTime = itemView.findViewById(R.id.txtWalkingTime);
            txtPlace = itemView.findViewById(R.id.txtPlace);
            txtDateTime = (TextView) itemView.findViewById(R.id.txtDateTime);
            viewBackground = (RelativeLayout) itemView.findViewById(R.id.view_background);
            viewForeground = (ShadowView) itemView.findViewById(R.id.view_foreground);
            itemView.setOnClickListener(this);

        }



        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, which stays correct after
            // removals shifted it.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }


    }

    public String getItem(int id) {
        return mKeys.get(id);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void setStyle(boolean isGrid){
        SavedPIListAdapter.isGrid = isGrid;
    }

    /**
     * Stores the value and rebinds every row.
     */
    public void updateBuilding(String buildingCode){
        this.building = buildingCode;
        notifyDataSetChanged();
    }

    public void updateLocation(Location current){
        this.location = current;
        notifyDataSetChanged();
    }


    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The map entry is removed first, because it needs the key while it is still in mKeys.
     * Removing the key next keeps both collections the same size, and notifyItemRemoved lets the
     * list animate only that row.
     */
    public void removeItem(final int position) {
        mItemList.remove(mKeys.get(position));
        mKeys.remove(position);
        notifyItemRemoved(position);
    }

}
