/*
 * Shows a list of location records, each a map of string keys to string values, as RecyclerView
 * rows with terminal, level, area, travel time, distance, opening hours, phone and a booking
 * button. A whole-row tap goes to an optional ItemClickListener. A tap on the map icon logs
 * analytics and adds a pin map fragment through the calling fragment's manager. A tap on the
 * booking button logs an event and opens the booking URL in the internal browser. The from string
 * picks the analytics event name for map taps, and updateData swaps in a new list and rebinds
 * every row.
 */
package com.belnevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class ShopLocationAdapter extends RecyclerView.Adapter<ShopLocationAdapter.ViewHolder> {

    /**
     * The constructor and updateData replace this with the caller's list, and positions index
     * straight into it, so the list and the row count always match.
     */
    private ArrayList<HashMap<String, String>> mItemList = new ArrayList<>();
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Kept so a map tap can reach this fragment's fragment manager.
     */
    private Fragment activityCaller;
    private LocalizationHelper localizationHelper;
    private Activity activity;
    /**
     * Compared case-insensitively with "dine" on map taps; any other value logs the shop event
     * name.
     */
    private String from;

    // data is passed into the constructor
    public ShopLocationAdapter(Fragment activityCaller, Context context, String from, ArrayList<HashMap<String, String>> mItemList) {
        this.mInflater = LayoutInflater.from(context);
        this.mItemList = mItemList;
        this.from = from;
        this.activityCaller = activityCaller;
        // The activity is read once at construction and later used for the phone and booking
        // links.
        this.activity = activityCaller.getActivity();
        this.localizationHelper = new LocalizationHelper(activityCaller.getActivity());
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_shop_dine_location_list, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, String> objLocation = getItem(position);
        // Element 0 is the terminal code and element 1 the level; any terminal code containing
        // "J1" shows the fixed JEWEL string instead of a localized name.
        String[] unit = Helpers.getLevelInLongForm(objLocation.get("mapname"));

        if (unit[0].contains("J1")) {
            holder.txtTerminal.setText(R.string.JEWEL);
        } else {
            holder.txtTerminal.setText(localizationHelper.getNameLocalized(unit[0]));
        }

        holder.txtLevel.setText(localizationHelper.getNameLocalized(unit[1]));
        // The lookup key is the raw area with " Area" appended, so "transit" becomes "transit
        // Area" before setFirstLetterCap and localization run.
        holder.txtArea.setText(localizationHelper.getNameLocalized(Helpers.setFirstLetterCap(objLocation.get("area") + " Area")));

        // Emptiness is tested on the plain "duration" key, but the text shown comes from the key
        // that getKeyLocalized returns, so both keys must be present in the map.
        if (objLocation.get("duration").equals("")) {
            holder.txtDuration.setVisibility(View.GONE);
        } else {
            holder.txtDuration.setVisibility(View.VISIBLE);
            holder.txtDuration.setText(objLocation.get(localizationHelper.getKeyLocalized("duration")));
        }


        // Distance follows the same rule as duration: it is hidden when empty and otherwise read
        // through the localized key.
        if (objLocation.get("distance").equals("")) {
            holder.txtDistance.setVisibility(View.GONE);
        } else {
            holder.txtDistance.setVisibility(View.VISIBLE);
            holder.txtDistance.setText(objLocation.get(localizationHelper.getKeyLocalized("distance")));
        }

        String openHour = objLocation.get(localizationHelper.getKeyLocalized("hours"));
        // A missing value is marked by the literal string "null", not a null reference; an empty
        // string still shows the hours layout.
        if (openHour.equals("null")) {
            holder.layoutOpenHour.setVisibility(View.GONE);
        } else {
            holder.layoutOpenHour.setVisibility(View.VISIBLE);
            // Each "),"" becomes ")<br />" so that groups after a closing parenthesis go on new
            // lines, e.g. "Mon (9am), Tue (10am)" becomes "Mon (9am)<br /> Tue (10am)". Raw
            // newlines become breaks too, because HTML rendering collapses them.
            if (openHour.contains("),")) {
                openHour = openHour.replace("),", ")<br />");
            }

            if (openHour.contains("\n")) {
                openHour = openHour.replace("\n", "<br />");
            }

            // API 24 and later take the mode flag; older versions use the one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txtOpenHour.setText(Html.fromHtml(openHour, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.txtOpenHour.setText(Html.fromHtml(openHour));
            }
        }

        String tel = objLocation.get("tel");
        // A tel value of "null" hides the contact line. Otherwise a tap logs a "ph" interaction
        // and opens a "tel:" URI through the internal browser.
        if (tel.equals("null")) {
            holder.txtContact.setVisibility(View.GONE);
        } else {
            holder.txtContact.setVisibility(View.VISIBLE);
            holder.txtContact.setText(tel);
            holder.txtContact.setOnClickListener(v -> {
                AdobeHelper.ClickMapOrPhoneInteractionAA("ph");
                Helpers.openInternalBrowser(activity, "tel:" + tel);
            });
        }

        String strChope = objLocation.get(localizationHelper.getKeyLocalized("chope_url"));
        // The button is shown only when the URL is neither empty nor "null"; the listener below is
        // attached in either case.
        if (!strChope.equals("") && !strChope.equals("null")) {
            holder.btnBook.setVisibility(View.VISIBLE);
        } else {
            holder.btnBook.setVisibility(View.GONE);
        }

        // New listeners are made on every bind and capture this row's data, so a recycled view
        // acts on its current item.
        holder.mapIcon.setOnClickListener(new onMapIconClicked(objLocation));
        holder.btnBook.setOnClickListener(new onBookClicked(objLocation.get("shop"), objLocation.get(localizationHelper.getKeyLocalized("chope_url"))));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    // The Holder ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTerminal, txtLevel, txtArea, txtOpenHour, txtDuration, txtDistance, txtContact;
        ImageButton mapIcon;
        LinearLayout layoutOpenHour;
        Button btnBook;

        ViewHolder(View itemView) {
            super(itemView);

            txtTerminal = itemView.findViewById(R.id.txtTerminal);
            txtLevel = itemView.findViewById(R.id.txtLevel);
            txtArea = itemView.findViewById(R.id.txtArea);

            mapIcon = itemView.findViewById(R.id.btnMap);
            layoutOpenHour = itemView.findViewById(R.id.layoutOpenHour);
            txtOpenHour = itemView.findViewById(R.id.txtOpenHour);
            txtContact = itemView.findViewById(R.id.txtContact);
            txtDistance = itemView.findViewById(R.id.txtDistance);
            txtDuration = itemView.findViewById(R.id.txtDuration);
            btnBook = itemView.findViewById(R.id.btnBook);

            // The whole row forwards taps; getAdapterPosition can return RecyclerView.NO_POSITION
            // (-1) while the row is being removed.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // Chope Book Clicked
    private class onBookClicked implements View.OnClickListener {
        /**
         * Both fields start empty, but the constructor overwrites them with whatever the map held,
         * which can be null.
         */
        String url = "", shopName = "";

        public onBookClicked(String shopName, String url) {
            this.shopName = shopName;
            this.url = url;
        }

        public void onClick(View v) {

            // The event carries only the shop name, and it is sent before the URL is opened.
            HashMap<String, String> log = new HashMap<>();
            log.put("name", shopName);
            FlurryHelper.sendFlurryEvent("Dine_Detail_Chope_Clicked", log);
            Timber.e("Dine_Detail_Chope_Clicked", log.toString());


            Helpers.openInternalBrowser(activity, url);
        }
    }

    // Map Icon Clicked
    private class onMapIconClicked implements View.OnClickListener {
        /**
         * This holds the row's own map, so its shop, mapname and unit_no values are read when the
         * tap happens, not when the row is bound.
         */
        HashMap<String, String> objLocation;

        public onMapIconClicked(HashMap<String, String> objLocation) {
            this.objLocation = objLocation;
        }

        public void onClick(View v) {

            AdobeHelper.ClickMapOrPhoneInteractionAA("map");
            AdobeHelper.OpenMapFromAA(objLocation.get("shop"));

            // The pin fragment is built from the row's map name and unit number.
            LanleTorFragment mapFragment = LanleTorFragment.newPinInstance(objLocation.get("mapname"), objLocation.get("unit_no"));

            // The map is added over frameLayout, not swapped in, so the list stays under it. The
            // back stack entry named after the fragment class lets Back remove the map.
            FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
            transaction.add(R.id.frameLayout, mapFragment);
            transaction.addToBackStack(mapFragment.getClass().getName());
            transaction.commit();

            Timber.e("Location Adapter Click", objLocation.get("mapname"));

            String strFlrtyKey = "";
            if (from.equalsIgnoreCase("dine")) {
                strFlrtyKey = "Dine_Detail_Map_Opened";
            } else {
                strFlrtyKey = "Shop_Detail_Map_Opened";
            }

            HashMap<String, String> log = new HashMap<>();
            log.put("name", objLocation.get("shop"));
            // The value joins map name and unit number with an underscore, e.g. "T1L2" and "012"
            // give "T1L2_012".
            log.put("localfef", objLocation.get("mapname") + "_" + objLocation.get("unit_no"));
            FlurryHelper.sendFlurryEvent(strFlrtyKey, log);

            Timber.e(strFlrtyKey, log.toString());
        }
    }

    // convenience method for getting data at click position
    public HashMap<String, String> getItem(int id) {
        // There is no bounds check, so an index outside the list throws IndexOutOfBoundsException.
        return mItemList.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Passing null stops row taps from being forwarded.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);

    }

    public void updateData(ArrayList<HashMap<String, String>> items) {
        // The list reference is replaced, not copied into, and notifyDataSetChanged rebinds every
        // visible row.
        this.mItemList = items;
        this.notifyDataSetChanged();
    }
}
