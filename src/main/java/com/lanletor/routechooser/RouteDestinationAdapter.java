/*
 * Shows a list of route destinations in a RecyclerView. Each row is typed from its item: level
 * rows, terminal dividers, a "Back" row, the "my location" header, or ordinary search results.
 * Each type gets its own view holder and binding. The constructor registers a location tracker
 * with the fused location provider. Bind reads that tracker's building and level so toilet and ATM
 * rows show the level when the user is in the same building. onDestroy unregisters the tracker.
 * Clicks go to a single listener, which is handed the holder and its position at click time.
 */
package com.lanletor.routechooser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletor.models.Metadata;
import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.smartsearch.IMetaItem;
import com.belnevo.smartsearch.MetaItem;
import com.belnevo.smartsearch.MyLocationTracker;
import com.fenrelio.sdk.location.FusedLocationProviderApi;

import java.util.ArrayList;
import java.util.List;

public class RouteDestinationAdapter extends FrescoRCAdapter {
    private static final String TAG = "SmartSearchAdapter";
    public static final int HEADER_VIEW_TYPE = 0;
    public static final int CONTENT_VIEW_TYPE = 1;
    private static final int LEVEL_VIEW_TYPE = 2;
    private static final int TERMINAL_DIVIDER_VIEW_TYPE = 3;
    private static final int BACK_VIEW_TYPE = 4;
    private LocalizationHelper local;
    /**
     * Never null after construction; the list passed in is held by reference, not copied.
     */
    private List<IMetaItem> items;
    private OnItemClickListener listener;
    private Metadata mHeaderItem;
    /**
     * Registered for location updates in the constructor and removed only by onDestroy; bind reads
     * its current building and level.
     */
    private final MyLocationTracker mLocationTracker;

    public RouteDestinationAdapter(Context context, @Nullable List<IMetaItem> items) {
        super(context);
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        local = new LocalizationHelper(context);
        mLocationTracker = new MyLocationTracker("RouteDestinationAdapter");
        FusedLocationProviderApi.Api.get().requestLocationUpdates(mLocationTracker);
    }

    /**
     * Checks run in order and the first match wins. Item type 1 gives a level row and type 3 a
     * divider, whatever the title. Otherwise a title equal to the header's name gives the header,
     * "Back" gives the back row, and anything else is content. Calling getHeaderItem here creates
     * the header on first use.
     */
    @Override public int getItemViewType(int position) {

        // item type 1 is a level row, item type 3 a terminal divider
        if (getItem(position).getItemType() == 1) {
            return LEVEL_VIEW_TYPE;
        } else if (getItem(position).getItemType() == 3) {
            return TERMINAL_DIVIDER_VIEW_TYPE;
        } else if (getItem(position).getMetaTitle().equals(getHeaderItem().getName())) {
            return HEADER_VIEW_TYPE;
        } else if (getItem(position).getMetaTitle().equals("Back")) {
            return BACK_VIEW_TYPE;
        } else {
            return CONTENT_VIEW_TYPE;
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Back and divider rows share one layout and holder, and header and content rows share
        // another, so onBindViewHolder must cast to the matching holder for each type.
        if (viewType == TERMINAL_DIVIDER_VIEW_TYPE || viewType == BACK_VIEW_TYPE) {
            holder = new TDViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_terminal_divider_view, parent, false));
        } else if (viewType == LEVEL_VIEW_TYPE) {
            holder = new LevelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_level_view, parent, false));
        } else {
            holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_result_view, parent, false));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition is read at click time, so the listener gets the row's
                    // current position even if items moved after binding.
                    listener.onItemClick(view, holder, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is worked out again from the item, so it always agrees with the holder created
        // for this position.
        int viewType = getItemViewType(position);
        IMetaItem item = getItem(position);

        if (viewType == BACK_VIEW_TYPE) {
            TDViewHolder term = (TDViewHolder) holder;
            // The back row shows only the back arrow icon, with no text, on a white background
            // because its title is "Back".
            term.txtPrimary.setText("");
            term.txtPrimary.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_back_black), null, null, null);
            term.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), getBackgroundColor(item.getMetaTitle())));
        } else if (viewType == TERMINAL_DIVIDER_VIEW_TYPE) {
            TDViewHolder term = (TDViewHolder) holder;
            term.txtPrimary.setText(item.getMetaTitle());
            term.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), getBackgroundColor(item.getMetaTitle())));
        } else if (viewType == LEVEL_VIEW_TYPE) {
            LevelViewHolder levelHolder = (LevelViewHolder) holder;
            levelHolder.txtPrimary.setText(item.getMetaTitle());
            levelHolder.imgAvatar.setImageDrawable(getTerminalIcon(item.getMetaMapname()));
        } else if (viewType == HEADER_VIEW_TYPE) {
            ItemViewHolder currentLocationHolder = (ItemViewHolder) holder;
            // The header row takes its text from the lazily built header item, not from the list
            // item at this position.
            Metadata metadata = getHeaderItem();
            currentLocationHolder.txtPrimary.setText(metadata.getName());
            //set current location image
            currentLocationHolder.imgAvatar.setImageResource(R.drawable.i_currentlocation);
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.txtPrimary.setText(item.getMetaTitle());
            itemHolder.txtSecondary.setText(local.getNameLocalized(item.getMetaDesc()));
            itemHolder.imgAvatar.setImageResource(getAvatarIcon(item.getCategory()));
            // Toilets and ATMs are bound against the user's location. For other special types, the
            // terminal is taken from the map name, and a "next" arrow marks the place as being
            // elsewhere.
            if (MetaItem.isSpecialType(item.getCategory())) {

                if (item.getCategory().equals("Toilets") || item.getCategory().equals("Automated Teller Machine (ATM)")) {
                    // Both buildings are looked up whatever the category, so the equality checks
                    // below can use either one.
                    String toiletBuilding = ShopHelper.getToiletBuilding(item.getMetaMapname());
                    String atmBuilding = ShopHelper.getATMBuilding(item.getMetaMapname());
                    String currentBuilding = mLocationTracker.getBuilding();
                    int currentLevel = mLocationTracker.getLevel();

                    itemHolder.txtPrimary.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // If the user is in the same building as the place, the user's current level
                    // is shown and no arrow is drawn. Otherwise the place's terminal is shown with
                    // a "next" arrow.
                    if (currentBuilding.equals(toiletBuilding)) {
                        itemHolder.txtSecondary.setText(getLevelName(currentLevel));
                    } else if (currentBuilding.equals(atmBuilding)) {
                        itemHolder.txtSecondary.setText(getLevelName(currentLevel));
                    } else {
                        if (item.getCategory().equals("Toilets")) {
                            itemHolder.txtSecondary.setText(getTerminalName(toiletBuilding));
                        } else {
                            itemHolder.txtSecondary.setText(getTerminalName(atmBuilding));
                        }

                        itemHolder.txtPrimary.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_next_purple), null);
                    }

                } else {
                    itemHolder.txtSecondary.setText(getTerminalName(getMapName(item.getMetaMapname())));
                    itemHolder.txtPrimary.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_next_purple), null);
                }
            } else {
                // The drawable is cleared explicitly because recycled holders may still carry an
                // arrow from an earlier bind.
                itemHolder.txtPrimary.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                itemHolder.txtSecondary.setText(MetaItem.getMapNameString(item.getMetaMapname()));
            }
        }
    }

    /**
     * Returns a color resource id, not a color; callers resolve it with ContextCompat.getColor.
     * Short and long terminal names map to the same color. Any title not listed falls back to the
     * platform's black.
     */
    private int getBackgroundColor(String title) {
        switch (title) {
            case "T1":
            case "Terminal 1":
                return R.color.terminal1_color;
            case "T2":
            case "Terminal 2":
                return R.color.terminal2_color;
            case "T3":
            case "Terminal 3":
                return R.color.terminal3_color;
            case "T4":
            case "Terminal 4":
                return R.color.terminal4_color;
            case "J1":
            case "JEWEL":
                return R.color.jewel_color;
            case "Back":
                return R.color.white;

            default: {
                return android.R.color.black;
            }
        }
    }

    private int getAvatarIcon(String category) {
        // Null or empty categories get the info icon. "dine" and "shop" must match case exactly,
        // while the later checks ignore case. Any unlisted category gets the guide icon.
        if (category == null || category.length() == 0) {
            return R.drawable.i_info;
        } else if (category.equals("dine")) {
            return R.drawable.ic_dine;
        } else if (category.equals("shop")) {
            return R.drawable.ic_shop;
        } else if (category.equalsIgnoreCase("attraction") || category.equalsIgnoreCase("services")) {
            return R.drawable.ic_explore_btn;
        } else if (category.equalsIgnoreCase("toilets")) {
            return R.drawable.i_toilets;
        } else if (category.equalsIgnoreCase("Carpark")) {
            return R.drawable.i_information;
        } else if (category.equalsIgnoreCase("Automated Teller Machine (ATM)")) {
            return R.drawable.i_atm;
        } else if (category.equalsIgnoreCase("citytrain")) {
            return R.drawable.i_citytrain;
        } else if (category.equalsIgnoreCase("transfer")) {
            return R.drawable.i_transferlounge;
        } else if (category.equalsIgnoreCase("airline_lounge")) {
            return R.drawable.i_airlinelounges;
        } else if (category.equalsIgnoreCase("Coach Stand")) {
            return R.drawable.i_groundtransportdesk;
        } else if (category.equalsIgnoreCase("Postal")) {
            return R.drawable.i_postal;
        } else {
            return R.drawable.airport_guide;
        }
    }

    private Drawable getTerminalIcon(String mapName) {
        // Returning null lets setImageDrawable clear the avatar. The checks use contains, so the
        // first terminal code found wins, e.g. "T2-L1" gives the T2 icon. A name with no terminal
        // code gets the jewel icon.
        if (mapName == null)
            return null;
        int drawableId;
        if (mapName.contains("T1")) {
            drawableId = R.drawable.i_t1_small;
        } else if (mapName.contains("T2")) {
            drawableId = R.drawable.i_t2_small;
        } else if (mapName.contains("T3")) {
            drawableId = R.drawable.i_t3_small;
        } else if (mapName.contains("T4")) {
            drawableId = R.drawable.i_t4_small;
        } else {
            drawableId = R.drawable.ic_cr_jewel;
        }
        return ContextCompat.getDrawable(getContext(), drawableId);
    }

    @Override public int getItemCount() {
        // Yields 0 for a null or empty list, otherwise the list size.
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    public IMetaItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Keeps the given list itself and redraws every row; no diff is computed.
     */
    public void setData(List<IMetaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the held list in place, so a list the caller passed to the constructor or to setData
     * is emptied as well.
     */
    public void clearData() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Built once, on first call, with every field set to the "my location" string. Its name is the
     * title that getItemViewType treats as the header.
     */
    public Metadata getHeaderItem() {
        if (this.mHeaderItem == null) {
            this.mHeaderItem = new Metadata();
            this.mHeaderItem.setName(getContext().getString(R.string.my_location));
            this.mHeaderItem.setUnitNo(getContext().getString(R.string.my_location));
            this.mHeaderItem.setDisplay(getContext().getString(R.string.my_location), getContext().getString(R.string.my_location));
        }
        return this.mHeaderItem;
    }

    /**
     * Maps floor indexes to labels. Zero and above count up from "Level 1", e.g. 0 gives "Level 1"
     * and 3 gives "Level 4". Negatives become basements, e.g. -2 gives "Basement 2". Values
     * outside -3 to 3 give an empty string.
     */
    public String getLevelName(int level) {
        String levelStr = "";
        switch (level) {
            case 3:
                levelStr = "Level " + String.valueOf(level + 1);
                break;
            case 2:
                levelStr = "Level " + String.valueOf(level + 1);
                break;
            case 1:
                levelStr = "Level " + String.valueOf(level + 1);
                break;
            case 0:
                levelStr = "Level " + String.valueOf(level + 1);
                break;
            case -1:
                levelStr = "Basement " + String.valueOf(level * -1);
                break;
            case -2:
                levelStr = "Basement " + String.valueOf(level * -1);
                break;
            case -3:
                levelStr = "Basement " + String.valueOf(level * -1);
                break;
        }
        return levelStr;
    }

    /**
     * "J1" is the only special case. Every other code has each "T" replaced, e.g. "T3" becomes
     * "Terminal 3".
     */
    private String getTerminalName(String building) {
        if (building.equals("J1")) {
            return "JEWEL";
        }

        return building.replace("T", "Terminal ");
    }

    /**
     * Takes the first two characters of the second dash-separated segment, e.g. "X-T4abc" gives
     * "T4". A name with no dash, or a second segment shorter than two characters, throws.
     */
    private String getMapName(String metaMapname) {
        String[] segments = metaMapname.split("-");
        return segments[1].substring(0, 2);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Pairs with the registration in the constructor. Without this call the tracker keeps
     * receiving location updates after the list is gone.
     */
    public void onDestroy() {
        FusedLocationProviderApi.Api.get().removeLocationUpdates(mLocationTracker);
    }

    /**
     * Used for both header and content rows; the header binds only txtPrimary and imgAvatar.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView txtPrimary, txtSecondary;

        ItemViewHolder(View view) {
            super(view);
            imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
            txtPrimary = (TextView) view.findViewById(R.id.txt_primary);
            txtSecondary = (TextView) view.findViewById(R.id.txt_secondary);
        }
    }

    /**
     * An inner class, unlike the other holders, so each instance keeps a reference to the adapter.
     */
    private class LevelViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView txtPrimary;

        LevelViewHolder(View view) {
            super(view);
            imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
            txtPrimary = (TextView) view.findViewById(R.id.txt_primary);
        }
    }

    static class TDViewHolder extends RecyclerView.ViewHolder {
        TextView txtPrimary;

        TDViewHolder(View view) {
            super(view);
            // Back and divider rows both bind through this single text view.
            txtPrimary = (TextView) view.findViewById(R.id.txt_terminal);
        }
    }
}
