/*
 * Feeds a RecyclerView with rows for shop, dine, attraction, play or promo entries, each entry a
 * HashMap of string fields whose "location" value holds a JSON array string. The constructor fixes
 * the listing type, the grid or list mode, the user location and the building, and
 * onCreateViewHolder picks a row layout from the mode and type. onBindViewHolder parses each row's
 * location JSON through ShopHelper into terminal units; the first unit drives the map button and
 * the open-hours status. Two getFilteredList overloads return subsets of a given list by terminal,
 * area or category, in a form updateData accepts. updateBuilding and updateLocation replace shared
 * fields and rebind every row.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanletor.LanleTorFragment;
import com.belnevo.PrefDB;
import com.belnevo.R;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ShopDineAdapter extends RecyclerView.Adapter<ShopDineAdapter.ViewHolder> {
    private final LayoutInflater mInflater;

    // For Grid / List
    boolean isGrid ;

    /**
     * Backing rows, held by reference rather than copied; onBindViewHolder also writes an
     * "openStatus" value into these same maps.
     */
    private ArrayList<HashMap<String, String>> mItemList;

    /**
     * Stays null until setClickListener is called; ViewHolder.onClick checks for null before
     * forwarding.
     */
    private ItemClickListener mClickListener;

    /**
     * Receives the tapped row view and that row's adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    /**
     * Its fragment manager hosts the map fragment that opens when a map icon is tapped.
     */
    private Fragment activityCaller;
    /**
     * Listing type compared against "attraction", "play", "promos" and "dine"; every bind calls
     * equals on it, so it must not be null.
     */
    String from;
    /**
     * Only whether this is null matters here: non-null makes the map button visible, except on
     * promo rows.
     */
    Location location;
    /**
     * The value "no-building" shows a location label; any other value shows the open-hours status
     * instead.
     */
    String building;
    PrefDB prefDB;

    /**
     * Turns base keys such as "name", "description" and "hours" into the localized key used to
     * read item maps.
     */
    private LocalizationHelper localizationHelper;

    /**
     * Reads the fragment's context and activity at construction, so the fragment is expected to be
     * attached when the adapter is built.
     */
    public ShopDineAdapter(Fragment is, boolean isgrid, String type, ArrayList<HashMap<String, String>> itemList, Location loc, String build) {
        context = is.getContext();
        this.mInflater = LayoutInflater.from(context);
        activityCaller = is;
        mItemList = itemList;
        // isGrid is per instance, so this assignment and setStyle change the layout choice for
        // this ShopDineAdapter only.
        isGrid = isgrid;
        from = type;
        location = loc;
        building = build;
        prefDB = new PrefDB(is.getContext());
        localizationHelper = new LocalizationHelper(is.getActivity());
    }

    @NonNull
    @Override
    public ShopDineAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // The layout depends on isGrid at inflation time, not on viewType. setStyle
        // does not notify, so holders that already exist keep the layout they were inflated with.
        if (isGrid) {
            view = mInflater.inflate(R.layout.layout_shop_dine_template, parent, false);
        }
        else {
            // In list mode, attraction and play rows share one layout; every other type uses the
            // shop and dine list layout.
            if (from.equals("attraction") || from.equals("play"))
                view = mInflater.inflate(R.layout.layout_attraction_list, parent, false);
            else
                view = mInflater.inflate(R.layout.layout_shop_dine_list, parent, false);
        }

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // Binds the item data to the row views
    @Override
    public void onBindViewHolder(@NonNull ShopDineAdapter.ViewHolder holder, int position) {
        // Each bind reads the row map fresh, so edits made to the map before a rebind appear on
        // screen.
        HashMap<String, String> item = getItem(position);

        if (isGrid) {
            // Grid rows load the "img" value and list rows the "icon" value into the same image
            // view.
            Glide.with(context).load(item.get("img")).into(holder.imageView);

            // The category strip is hidden for attraction, promos and play, and shown again
            // otherwise because holders are recycled.
            if (from.equals("attraction") || from.equals("promos") || from.equals("play"))
                holder.categoryView.setVisibility(View.GONE);
            else
                holder.categoryView.setVisibility(View.VISIBLE);
        }
        else {
            Glide.with(context).load(item.get("icon")).into(holder.imageView);
        }

        // Add empty space at bottom of list
        if (position == (mItemList.size() - 1))
            holder.blankSpaceLayout.setVisibility(View.VISIBLE);
        else
            holder.blankSpaceLayout.setVisibility(View.GONE);

        // If the location JSON fails to parse, certainPlace stays null and terminalUnits stays
        // empty, so the map button gets no listener.
        JSONArray certainPlace = null;
        ArrayList<HashMap<String, String>> terminalUnits = new ArrayList<>();
        try {
            certainPlace = new JSONArray(item.get("location"));

            // Each type has its own ShopHelper parser; only the shop parser also receives the
            // whole item map.
            if (from.equals("attraction"))
                terminalUnits = ShopHelper.getAttractionLocationList(certainPlace);
            else if (from.equals("play"))
                terminalUnits = ShopHelper.getJewelAttractionLocationList(certainPlace);
            else
                terminalUnits = ShopHelper.getShopLocationList(certainPlace, item);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the first unit in parsed order becomes the map target, even when an item lists
        // several.
        if (terminalUnits.size() > 0) {
            HashMap<String, String> objLocation = terminalUnits.get(0);
            // The null branch below clears any listener a recycled holder kept from an earlier
            // row.
            holder.btnMap.setOnClickListener(new onMapIconClicked(objLocation));
        }
        else
            holder.btnMap.setOnClickListener(null);

        // Visibility follows only whether a user Location was supplied, not whether a terminal
        // unit was found.
        if (location != null)
            holder.btnMap.setVisibility(View.VISIBLE);
        else
            holder.btnMap.setVisibility(View.GONE);


        // Runs after the map visibility above, so hiding btnMap here wins for promo rows.
        if (from.equals("promos")) {
            holder.txtShopName.setVisibility(View.VISIBLE);
            holder.txtShopDescription.setVisibility(View.VISIBLE);
            holder.txtTitle.setVisibility(View.GONE);
            holder.txtDescription.setVisibility(View.GONE);
            holder.locationLayout.setVisibility(View.GONE);
            holder.btnMap.setVisibility(View.GONE);

            JSONObject objShop = null;
            try {
                // The shop name comes from the nested "shopdetails" object, while the second line
                // shows the promo item's own localized name; on a parse error both views keep
                // their previous text.
                objShop = new JSONObject(item.get("shopdetails"));

                holder.txtShopName.setText(objShop.get(localizationHelper.getKeyLocalized("name")).toString());
                holder.txtShopDescription.setText(item.get(localizationHelper.getKeyLocalized("name")));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {

            // Halal, vegetarian and chope icons apply only to shop and dine style rows; both diet
            // icons are reset first so recycled holders lose old flags.
            if (!from.equals("attraction") && !from.equals("play")) {
                holder.iconHalal.setVisibility(View.GONE);
                holder.iconVege.setVisibility(View.GONE);
                // Example: "Halal, Vegetarian" splits into two entries and shows both icons, but a
                // single entry "halal vegetarian" shows only halal because of the else-if.
                String[] categoryList = item.get("category").split(",");
                for (int i = 0; i < categoryList.length; i++) {
                    if (categoryList[i].trim().toLowerCase().contains("halal"))
                        holder.iconHalal.setVisibility(View.VISIBLE);
                    else if (categoryList[i].trim().toLowerCase().contains("vegetarian"))
                        holder.iconVege.setVisibility(View.VISIBLE);
                }

                // The chope icon shows when any of the five chope_url keys is neither empty nor
                // the literal "null"; each key must be present, since a missing key makes equals
                // run on null and throw.
                if (((!item.get("chope_url").equals("") && !item.get("chope_url").equals("null"))
                        || (!item.get("chope_url_t1").equals("") && !item.get("chope_url_t1").equals("null"))
                        || (!item.get("chope_url_t2").equals("") && !item.get("chope_url_t2").equals("null"))
                        || (!item.get("chope_url_t3").equals("") && !item.get("chope_url_t3").equals("null"))
                        || (!item.get("chope_url_t4").equals("") && !item.get("chope_url_t4").equals("null")))) {
                    holder.iconChope.setVisibility(View.VISIBLE);
                } else {
                    holder.iconChope.setVisibility(View.GONE);
                }
            }


            // With "no-building", play rows show a fixed string resource and others a label built
            // from the parsed location array, which may be null after a parse error.
            if (building.equals("no-building")) {
                if (from.equals("play"))
                    holder.locationView.setText(R.string.JEWEL);
                else
                    holder.locationView.setText(ShopHelper.getShopLocationString(certainPlace, context));

                holder.locationView.setVisibility(View.VISIBLE);
                holder.currentLocationView.setVisibility(View.GONE);
            }
            else {
                // Both views start hidden so that only a fully computed status becomes visible.
                holder.locationView.setVisibility(View.GONE);
                holder.currentLocationView.setVisibility(View.GONE);

                // With no terminal units, get(0) throws and the exception is swallowed here.
                // currentLocationView then stays hidden.
                try {
                    // Play rows never show an open-hours status.
                    if (!from.equals("play")) {
                        // "Open", "Closing" and "Closed" map to openStatus "1", "2" and "3",
                        // written back into the shared item map, together with a green, yellow or
                        // red dot.
                        String openHours = ShopHelper.getShopOpenHourStatus(terminalUnits.get(0));

                        switch (openHours) {
                            case "Open":
                                // Set Custom Icon
                                item.put("openStatus", "1");  // Open
                                Drawable myDrawable = context.getResources().getDrawable(R.drawable.ic_dot_green);
                                holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(myDrawable, null, null, null);
                                break;
                            case "Closing":
                                item.put("openStatus", "2");  // Closing
                                myDrawable = context.getResources().getDrawable(R.drawable.ic_dot_yellow);
                                holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(myDrawable, null, null, null);
                                break;
                            case "Closed":
                                item.put("openStatus", "3");  // Closed
                                myDrawable = context.getResources().getDrawable(R.drawable.ic_dot_red);
                                holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(myDrawable, null, null, null);
                                break;
                            default:
                                // Any other status is treated as open: the displayed text becomes
                                // the first unit's localized "hours" value and the dot is green.
                                openHours = terminalUnits.get(0).get(localizationHelper.getKeyLocalized("hours"));
                                item.put("openStatus", "1");  // Open
                                myDrawable = context.getResources().getDrawable(R.drawable.ic_dot_green);
                                holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(myDrawable, null, null, null);
                                break;
                        }

                        // The status or hours text is passed through getNameLocalized before
                        // display.
                        holder.txtStatus.setText(localizationHelper.getNameLocalized(openHours));

                        // Reached only when no exception was thrown above.
                        holder.currentLocationView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }

            }

            // The title comes from the localized name key.
            holder.txtTitle.setText(item.get(localizationHelper.getKeyLocalized("name")));

            // The check reads the unlocalized "description" key while the text reads the localized
            // key; INVISIBLE keeps the row height.
            if (item.get("description").equals("null"))
                holder.txtDescription.setVisibility(View.INVISIBLE);
            else {
                holder.txtDescription.setVisibility(View.VISIBLE);
                holder.txtDescription.setText(item.get(localizationHelper.getKeyLocalized("description")).trim());
            }
        }
    }

    // Total number of rows
    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public HashMap<String, String> getItem(int i) {
        return mItemList.get(i);
    }

    // Stores and recycles views as the RecyclerView scrolls
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SelectableRoundedImageView imageView;
        LinearLayout categoryView;
        FrameLayout locationLayout;
        TextView locationView;
        LinearLayout currentLocationView;
        ImageButton btnMap;
        TextView txtTitle, txtStatus, txtDistance, txtDescription;
        TextView txtShopName, txtShopDescription;
        ImageView iconHalal, iconVege, iconChope;

        View blankSpaceLayout;

        /**
         * Every view is looked up once per holder, so binds reuse the references, and the whole
         * row is the click target.
         */
        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            categoryView = itemView.findViewById(R.id.categoryView);
            iconHalal = itemView.findViewById(R.id.iconHalal);
            iconVege = itemView.findViewById(R.id.iconVege);
            iconChope = itemView.findViewById(R.id.iconChope);
            locationLayout = itemView.findViewById(R.id.locationLayout);
            locationView = itemView.findViewById(R.id.locationView);
            currentLocationView = itemView.findViewById(R.id.currentLocationView);
            btnMap = itemView.findViewById(R.id.btnMap);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtDistance = itemView.findViewById(R.id.txtDistance);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtShopName = itemView.findViewById(R.id.txtShopName);
            txtShopDescription = itemView.findViewById(R.id.txtShopDescription);
            blankSpaceLayout = itemView.findViewById(R.id.blankSpaceLayout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, for a holder
            // pending removal; it is forwarded unchanged.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    public void setStyle(boolean isgrid) {
        // Binds also read isGrid, so after a change the image key and category visibility switch
        // at each row's next bind.
        isGrid = isgrid;
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void updateData(ArrayList<HashMap<String, String>> viewModels) {
        mItemList = viewModels;
        notifyDataSetChanged();
    }

    /**
     * Keeps items in input order. "location" matches any unit's terminal against any selected
     * value, "area" compares only selectItems[0], and "category" does a substring match on the raw
     * category string, so {"cafe"} keeps "Cafe, Halal". An unknown type returns an empty list. An
     * exception skips only that item, so an empty array with "area" yields nothing. contains uses
     * HashMap equality, so two items with identical fields are kept once.
     */
    public ArrayList<HashMap<String, String>> getFilteredList(String[] selectItems, String type, ArrayList<HashMap<String, String>> items) {
        ArrayList<HashMap<String,String>> filteredList = new ArrayList<>();

        for (HashMap<String, String> itemShop : items) {
            try {
                JSONArray certainPlace = new JSONArray(itemShop.get("location"));
                // The shop parser is used for every listing type here, whatever the adapter's own
                // type is.
                ArrayList<HashMap<String, String>> terminalUnits = ShopHelper.getShopLocationList(certainPlace, itemShop);

                switch (type) {
                    case "location":
                        for (HashMap<String, String> objLoc : terminalUnits) {
                            for (int j = 0; j < selectItems.length; j++) {
                                if (objLoc.get("terminal").equalsIgnoreCase(selectItems[j]) && !filteredList.contains(itemShop))
                                    filteredList.add(itemShop);
                            }
                        }

                        break;
                    case "area":
                        for (HashMap<String, String> objLoc : terminalUnits) {
                            if (objLoc.get("area").equalsIgnoreCase(selectItems[0]) && !filteredList.contains(itemShop))
                                filteredList.add(itemShop);
                        }
                        break;
                    case "category":
                        for (int i = 0; i < selectItems.length; i++) {
                            if (itemShop.get("category").toLowerCase(Locale.getDefault()).contains(selectItems[i].toLowerCase(Locale.getDefault())) && !filteredList.contains(itemShop))
                                filteredList.add(itemShop);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return filteredList;
    }

    /**
     * The parameter mItemList is the list passed in, not the adapter's field. An area filter
     * applies only when the first area is non-empty and not "All", and then the terminal and the
     * area must match on the same unit. Otherwise the terminal alone decides, so {"T2"} with
     * {"All"} keeps any item that has a T2 unit. An empty terminal array always returns an empty
     * list.
     */
    public ArrayList<HashMap<String, String>> getFilteredList(String[] selectedTerminal,
                                                              String[] selectedArea,
                                                              ArrayList<HashMap<String, String>> mItemList) {
        ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();

        if (selectedArea.length > 0 && !selectedArea[0].equals("") && !selectedArea[0].equals("All")) {
            for (HashMap<String, String> itemShop : mItemList) {
                try {
                    JSONArray certainPlace = new JSONArray(itemShop.get("location"));
                    ArrayList<HashMap<String, String>> terminalUnits = ShopHelper.getShopLocationList(certainPlace, itemShop);

                    for (HashMap<String, String> objLoc : terminalUnits) {
                        for (int j = 0; j < selectedTerminal.length; j++) {
                            if (objLoc.get("terminal").equalsIgnoreCase(selectedTerminal[j])
                                    && objLoc.get("area").equalsIgnoreCase(selectedArea[0])
                                    && !filteredList.contains(itemShop))
                                filteredList.add(itemShop);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            for (HashMap<String, String> itemShop : mItemList) {
                try {
                    JSONArray certainPlace = new JSONArray(itemShop.get("location"));
                    ArrayList<HashMap<String, String>> terminalUnits = ShopHelper.getShopLocationList(certainPlace, itemShop);

                    for (HashMap<String, String> objLoc : terminalUnits) {
                        for (int j = 0; j < selectedTerminal.length; j++) {
                            if (objLoc.get("terminal").equalsIgnoreCase(selectedTerminal[j])
                                    && !filteredList.contains(itemShop))
                                filteredList.add(itemShop);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return filteredList;
    }

    // Click Location Icon to Map
    private class onMapIconClicked implements View.OnClickListener {
        /**
         * The terminal unit captured at bind time; a later rebind sets a new listener instead of
         * changing this one.
         */
        HashMap<String, String> objLocation;

        public onMapIconClicked (HashMap<String, String> obj) {
            objLocation = obj;
        }
        /**
         * Attraction pins come from "id_for_app", and others from "mapname" and "unit_no" after
         * two AdobeHelper calls. Both cases add the pin fragment into R.id.frameLayout without
         * removing the list and push it onto the back stack, so back returns to the list.
         */
        @Override
        public void onClick(View view) {
            if (from.equals("attraction")) {
                LanleTorFragment selectionFragment = LanleTorFragment.newPinInstance(objLocation.get("id_for_app"));
                FragmentTransaction fragmentTransaction = activityCaller.getFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.frameLayout, selectionFragment);
                fragmentTransaction.addToBackStack(selectionFragment.getClass().getName());
                fragmentTransaction.commit();
            }
            else {
                // A shop "X" with description "Y" in terminal "T1" gives "X|Y|T1"; a missing key
                // is concatenated as the text "null".
                String shopDetails = objLocation.get("shop") + "|" + objLocation.get("description") + "|" + objLocation.get("terminal");

                AdobeHelper.OpenMapFromAA(objLocation.get("shop"));
                AdobeHelper.ViewMapLocation(shopDetails);

                LanleTorFragment selectionFragment = LanleTorFragment.newPinInstance(objLocation.get("mapname"), objLocation.get("unit_no"));

                FragmentTransaction fragmentTransaction = activityCaller.getFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.frameLayout, selectionFragment);
                fragmentTransaction.addToBackStack(selectionFragment.getClass().getName());
                fragmentTransaction.commit();
            }

            String eventName;
            // Only "dine", in any case, gives the dine event; every other type, attraction
            // included, reports the shop event.
            if (from.equalsIgnoreCase("dine")) {
                eventName = "Dine_Map_Opened";
            }
            else {
                eventName = "Shop_Map_Opened";
            }


            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", objLocation.get("mapname"));

            FlurryHelper.sendFlurryEvent(eventName, params);
            Timber.e(eventName, params.toString());
        }
    }

    /**
     * Every bind reads building, so all rows are rebound.
     */
    public void updateBuilding(String build) {
        building = build;
        notifyDataSetChanged();
    }

    /**
     * Every bind reads location to decide map button visibility, so all rows are rebound.
     */
    public void updateLocation(Location loc) {
        location = loc;
        notifyDataSetChanged();
    }
}
