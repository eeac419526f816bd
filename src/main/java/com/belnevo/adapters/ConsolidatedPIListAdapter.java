/*
 * Binds a list of string maps to RecyclerView cells inflated from cell_consolidated_pi. Each cell
 * shows the entry's image, name and description, plus either a shop location string or an
 * open-hours status. The "selectedlocation" value of each entry is parsed as a JSON array and
 * passed to ShopHelper, and only the first itinerary location decides the status dot and text. The
 * location and building fields are read by every bind, so updateLocation and updateBuilding
 * replace them and rebind all rows. Cell taps go to the registered ItemClickListener with the
 * holder's current adapter position.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.views.SelectableRoundedImageView;
import com.loopeer.shadow.ShadowView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ConsolidatedPIListAdapter extends RecyclerView.Adapter<ConsolidatedPIListAdapter.ViewHolder> {

    /**
     * The constructor assigns the caller's list directly, so removeItem also removes the entry
     * from that same list.
     */
    private ArrayList<HashMap<String, String>> mItemList = new ArrayList<>();
    private final LayoutInflater mInflater;
    static boolean isGrid;
    private ItemClickListener mClickListener;
    private Fragment activityCaller;
    private Context context;
    Location location;
    private LocalizationHelper localizationHelper;
    /**
     * Compared with the literal "no-building" during binding: that value shows the location
     * string, and any other value shows the status row. It must be non-null whenever location is
     * non-null, because equals is called on it.
     */
    String building;

    /**
     * References are stored as given. A null location skips the location and status branch
     * entirely, so those views keep whatever visibility the layout or a recycled row left them
     * with.
     */
    public ConsolidatedPIListAdapter(Context context, ArrayList<HashMap<String, String>> itemList, Fragment activityCaller, Location location, String building) {
        this.mInflater = LayoutInflater.from(context);
        this.mItemList = itemList;
        this.activityCaller = activityCaller;
        this.context = context;
        this.location = location;
        this.building = building;
        localizationHelper = new LocalizationHelper(context);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    @NonNull
    public ConsolidatedPIListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself; parent is still
        // needed so the layout's params are resolved.
        View view = mInflater.inflate(R.layout.cell_consolidated_pi, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConsolidatedPIListAdapter.ViewHolder holder, int position) {
        final HashMap<String, String> item = this.getItem(position);
        // Each map must hold "img", "selectedlocation", "name" and "description"; a missing key
        // makes toString throw NullPointerException, which the JSONException handler does not
        // catch.
        Glide.with(context).load(item.get("img").toString()).into(holder.imageView);

        ArrayList<HashMap<String, String>> itineraryfloorList = new ArrayList<>();
        try {
            // Title and description are set inside this try, so a malformed "selectedlocation"
            // string skips them as well as the location views.
            JSONArray jsonLocation = new JSONArray(item.get("selectedlocation").toString());
            ArrayList<HashMap<String, String>> itineraryLocationList = ShopHelper.getItineraryLocationList(jsonLocation);

            if (location != null) {
                // Only the exact string "no-building" takes this branch: the shop location text is
                // shown and the status row is hidden, and the else branch does the reverse.
                if (building.equals("no-building")) {
                    holder.locationView.setText(ShopHelper.getShopLocationString(jsonLocation, context));
                    holder.locationView.setVisibility(View.VISIBLE);
                    holder.currentLocationView.setVisibility(View.GONE);
                } else {
                    holder.locationView.setVisibility(View.GONE);

                    // get(0) requires at least one itinerary location; an empty array throws
                    // IndexOutOfBoundsException here.
                    String name = ShopHelper.getShopOpenHourStatus(itineraryLocationList.get(0));
                    // Three status words pick a dot colour: "Open" green, "Closing" yellow,
                    // "Closed" red. Any other result falls to default, which replaces name with
                    // the first location's value under the localized "hours" key and uses a green
                    // dot. For example, "Closing" gives a yellow dot and the localized form of
                    // "Closing" as text.
                    switch (name) {
                        case "Open":
                            Drawable dr = context.getResources().getDrawable(R.drawable.ic_dot_green);
                            holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                            break;
                        case "Closing":
                            Drawable dr2 = context.getResources().getDrawable(R.drawable.ic_dot_yellow);
                            holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(dr2, null, null, null);
                            break;
                        case "Closed":
                            Drawable dr3 = context.getResources().getDrawable(R.drawable.ic_dot_red);
                            holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(dr3, null, null, null);
                            break;
                        default:
                            name = itineraryLocationList.get(0).get(localizationHelper.getKeyLocalized("hours"));
                            Drawable dr4 = context.getResources().getDrawable(R.drawable.ic_dot_green);
                            holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(dr4, null, null, null);
                            break;
                    }

                    // name is either one of the three status words or the hours text from the
                    // default case, and in both cases it goes through getNameLocalized before
                    // display.
                    holder.txtStatus.setText(localizationHelper.getNameLocalized(name));
                    holder.currentLocationView.setVisibility(View.VISIBLE);
                }
            }

            holder.txtTitle.setText(item.get("name").toString());
            holder.txtDescription.setText(item.get("description").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the map held in the list itself; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public HashMap<String, String> getItem(int position) {
        return mItemList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * isGrid is static, so this setting is shared by every instance of the adapter.
     */
    public void setStyle(boolean grid) {
        isGrid = grid;
    }

    /**
     * Every bound row reads building, so all rows are rebound rather than one.
     */
    public void updateBuilding(String building) {
        this.building = building;
        notifyDataSetChanged();
    }

    /**
     * A non-null location enables the location or status branch on every row, hence the full
     * rebind.
     */
    public void updateLocation(Location location) {
        this.location = location;
        notifyDataSetChanged();
    }

    /**
     * notifyItemRemoved lets RecyclerView animate only that row; later items shift down by one, so
     * their positions drop by one.
     */
    public void removeItem(int position) {
        mItemList.remove(position);
        notifyItemRemoved(position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up each child view once when a cell is inflated, so binds reuse the references. The
     * whole cell acts as its own click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView delete;
        public RelativeLayout viewBackground;
        public ShadowView viewForeground;

        SelectableRoundedImageView imageView;
        LinearLayout categoryView;
        ImageView iconHalal, iconVege, iconChope;
        FrameLayout locationLayout;
        TextView locationView;
        LinearLayout currentLocationView;
        TextView txtTitle;
        TextView txtStatus;
        TextView txtDistance;
        TextView txtDescription;
        TextView txtShopName;
        TextView txtShopDescription;

        ViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
            categoryView = view.findViewById(R.id.categoryView);
            iconHalal = view.findViewById(R.id.iconHalal);
            iconVege = view.findViewById(R.id.iconVege);
            iconChope = view.findViewById(R.id.iconChope);
            locationLayout = view.findViewById(R.id.locationLayout);
            locationView = view.findViewById(R.id.locationView);
            currentLocationView = view.findViewById(R.id.currentLocationView);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtStatus = view.findViewById(R.id.txtStatus);
            txtDistance = view.findViewById(R.id.txtDistance);
            txtDescription = view.findViewById(R.id.txtDescription);
            txtShopName = view.findViewById(R.id.txtShopName);
            txtShopDescription = view.findViewById(R.id.txtShopDescription);

            delete = view.findViewById(R.id.delete_button);
            viewBackground = view.findViewById(R.id.view_background);
            viewForeground = view.findViewById(R.id.view_foreground);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at click time, so it reflects removals since binding; it
            // returns RecyclerView.NO_POSITION (-1) while the row is being removed.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Opens a LanleTorFragment pin view for the map's "local_ref" value. It replaces the content
     * of frameLayout and adds the transaction to the back stack, so Back returns to the list.
     */
    private class onMapIconClicked implements View.OnClickListener {
        HashMap<String, String> objLocation;

        public onMapIconClicked(HashMap<String, String> location) {
            objLocation = location;
        }

        @Override
        public void onClick(View view) {
            LanleTorFragment fragment = LanleTorFragment.newPinInstance(objLocation.get("local_ref"));
            FragmentManager fragmentManager = activityCaller.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frameLayout, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }
    }
}
