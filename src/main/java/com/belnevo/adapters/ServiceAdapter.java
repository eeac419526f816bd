/*
 * Feeds a RecyclerView with service rows, each a map of string fields, binding an icon through
 * Glide, a localized title and description, and either a location label or an open-status line
 * depending on the building mode. Each row's "location" field holds a JSON array that is parsed
 * through ShopHelper, and its first entry drives the map button, which swaps a LanleTorFragment
 * into the host's frame layout. Callers can replace the rows with updateData, switch the mode with
 * updateBuilding, or build a subset with getFilteredList and pass it back through updateData. Row
 * taps go to an optional ItemClickListener.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Rows shown by the adapter; the reference is replaced, not copied, by updateData.
     */
    private ArrayList<HashMap<String,String>> mItemList;
    private ItemClickListener mClickListener;
    private Context context;
    private Fragment activityCaller;
    /**
     * Compared against the literal "no-building" on every bind to choose between the location
     * label and the status line.
     */
    String building;
    Location location;
    public LocalizationHelper local;

    // data is passed into the constructor
    public ServiceAdapter(Fragment activityCaller,  ArrayList<HashMap<String,String>> itemList,Location location,String building) {
        this.context = activityCaller.getContext();
        this.mInflater = LayoutInflater.from(context);
        this.activityCaller = activityCaller;
        this.mItemList = itemList;
        this.location = location;
        this.building = building;
        local = new LocalizationHelper(activityCaller.getActivity());
        localizationHelper = new LocalizationHelper(activityCaller.getActivity());
    }

    private  LocalizationHelper localizationHelper;

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.cell_service_list, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        HashMap<String,String> obj = getItem(position);
        Glide.with(context).load(obj.get("icon")).into(holder.imageView);

        JSONArray arrayLocation = null;
        ArrayList<HashMap<String,String>> listLocation = new ArrayList<>();
        try {

            arrayLocation = new JSONArray(obj.get("location"));
            listLocation = ShopHelper.getAttractionLocationList(arrayLocation);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If parsing failed, listLocation keeps its empty initial value. The listener is then
        // cleared so that a recycled holder does not keep the previous row's map target.
        if(listLocation.size() > 0){

            HashMap<String,String> objLocation = listLocation.get(0);
            holder.btnMap.setOnClickListener(new onMapIconClicked(objLocation));
        }else{
            holder.btnMap.setOnClickListener(null);
        }

        // Any value other than "no-building" takes the status branch, so both modes are decided
        // per bind and updateBuilding only needs a full refresh.
        if (building.equals("no-building")){

            holder.locationView.setText(ShopHelper.getShopLocationString(arrayLocation,context));
            holder.locationView.setVisibility(View.VISIBLE);
            holder.currentLocationView.setVisibility(View.GONE);
        }else{

            holder.locationView.setVisibility(View.GONE);
            String status = localizationHelper.getNameLocalized("Open");
            Drawable imgStatus = context.getResources().getDrawable(R.drawable.ic_dot_green);
            holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(imgStatus,null,null,null);
            holder.txtStatus.setText(localizationHelper.getNameLocalized(status));
            holder.currentLocationView.setVisibility(View.VISIBLE);
        }

        holder.txtTitle.setText(obj.get(localizationHelper.getKeyLocalized("name")));

        if (obj.get(localizationHelper.getKeyLocalized("description")).equals("null") || obj.get(localizationHelper.getKeyLocalized("description")).equals("")) {

            // INVISIBLE keeps the description's space in the layout. It applies when the stored
            // value is empty or is the four-letter text "null", which is what a JSON null becomes
            // once it is read as a string.
            holder.txtDescription.setVisibility(View.INVISIBLE);
        }else{

            holder.txtDescription.setText(obj.get(localizationHelper.getKeyLocalized("description")));
            holder.txtDescription.setVisibility(View.VISIBLE);
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SelectableRoundedImageView imageView;
        FrameLayout locationLayout;
        TextView locationView;
        LinearLayout currentLocationView;
        ImageButton btnMap;
        TextView txtTitle;
        TextView txtDescription;
        TextView txtStatus;
        TextView txtDistance;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            locationLayout = itemView.findViewById(R.id.locationLayout);
            locationView = itemView.findViewById(R.id.locationView);
            currentLocationView = itemView.findViewById(R.id.currentLocationView);
            btnMap = itemView.findViewById(R.id.btnMap);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtDistance = itemView.findViewById(R.id.txtDistance);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while a row is being removed
            // or the data is being reset, so listeners may receive -1.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public HashMap<String,String> getItem(int id) {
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


    public void updateData(ArrayList<HashMap<String,String>> list){

        // Takes the caller's list by reference and redraws every row, with no diffing.
        mItemList = list;
        notifyDataSetChanged();
    }

    /**
     * Builds a new list from listOrg in its original order, keeping the matching items and leaving
     * the adapter's own rows untouched. Each item's "location" JSON is parsed first, and any
     * exception, such as bad JSON or a missing key, is caught for that item alone, which is then
     * dropped while the loop moves on. The contains checks stop an item from being added twice;
     * they compare map contents, so two maps with equal contents also count as duplicates.
     */
    public ArrayList<HashMap<String,String>> getFilteredList(String[] arrFilter,String header, ArrayList<HashMap<String, String>> listOrg) {

        ArrayList<HashMap<String,String>> listFiltered =  new ArrayList<>();
        for (HashMap<String,String> objOrg : listOrg){

            try {
                JSONArray arrayLocation = new JSONArray(objOrg.get("location"));
                ArrayList<HashMap<String, String>> listLocation = ShopHelper.getShopLocationList(arrayLocation,objOrg);

                switch (header){
                    case "price":

                        break;
                    case "location":

                        // An item is kept if any of its locations has a "terminal" equal to any
                        // filter value. For example, filters {"T1","T2"} and an item with
                        // locations in T1 and T2 match twice, but the item is added once.
                        for (HashMap<String,String> location : listLocation){

                            for (int i = 0; i < arrFilter.length ; i++){

                                if (location.get("terminal").equals(arrFilter[i])){

                                    if (!listFiltered.contains(objOrg)){

                                        listFiltered.add(objOrg);
                                    }
                                }
                            }
                        }
                        break;

                    case "area":
                        for (HashMap<String,String> location : listLocation){

                            // Only arrFilter[0] is compared, so an empty filter array throws, and
                            // the item is dropped by the catch.
                            if (location.get("area").equals(arrFilter[0]) && !listFiltered.contains(objOrg)){

                                listFiltered.add(objOrg);

                            }
                        }
                        break;

                    case "tag":

                        break;

                    case "category":

                        // The category match ignores case and uses substring containment. For
                        // example, category "Food & Drink" matches the filter "drink" because both
                        // sides are lower-cased with the default locale.
                        for (int i = 0; i < arrFilter.length ; i++){

                            String category = objOrg.get("category").toLowerCase(Locale.getDefault());
                            String searchItem = arrFilter[i].toLowerCase(Locale.getDefault());
                            if (category.contains(searchItem)){

                                if (!listFiltered.contains(objOrg)){

                                    listFiltered.add(objOrg);
                                }
                            }
                        }

                        break;
                }

            }catch (Exception e){

                e.printStackTrace();
            }
        }

        return listFiltered;
    }

    public void updateBuilding(String building){

        this.building = building;
        notifyDataSetChanged();

    }

    /**
     * Only stores the location and does not trigger a rebind.
     */
    public void updateLocation(Location currentLocation) {

        location = currentLocation;
    }

    /**
     * Each instance captures one location map, so every bound row carries its own map target.
     */
    private class onMapIconClicked implements View.OnClickListener{

        HashMap<String,String> objLocation;

        public onMapIconClicked(HashMap<String, String> objLocation) {

            this.objLocation = objLocation;
        }

        @Override
        public void onClick(View v) {

            LanleTorFragment lanleTorFragment = LanleTorFragment.newPinInstance(objLocation.get("id_for_app"));
            FragmentManager fragmentManager =  activityCaller.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replaces the content of R.id.frameLayout in the calling fragment's FragmentManager.
            // Adding the transaction to the back stack lets Back return to the list.
            fragmentTransaction.replace(com.belnevo.R.id.frameLayout, lanleTorFragment);
            fragmentTransaction.addToBackStack(lanleTorFragment.getClass().getName());
            fragmentTransaction.commit();
        }
    }
}
