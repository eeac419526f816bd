/*
 * Fills the rows of a map search result list, one cell for each map in the list. Each row shows a
 * title in English or Chinese, chosen by LocalizationHelper.isEnglish(). It also shows a terminal
 * badge read from the locations text, then that text with the terminal name and hyphens removed
 * and the level names localized. A category icon is chosen from doc_type, and for services and
 * amenities from the id or the title. Cells are reused through a ViewHolder stored in the view
 * tag, so every bind sets or resets each view it touches, and refill swaps the contents in place
 * and notifies the list.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.LocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.WordUtils;

public class MapSmartSearchAdapter extends BaseAdapter {

    private Context context;
    private Resources res;
    /**
     * This is the same list object the constructor received, so refill clears and refills the
     * caller's list as well.
     */
    private ArrayList<HashMap<String, Object>> menuItems;
    private LayoutInflater inflater = null;
    /**
     * Localizes the Level names in the locations text, while res supplies the localized Public and
     * Transit strings used with Level 3.
     */
    private LocalizationHelper local;

    public MapSmartSearchAdapter(Context context, ArrayList<HashMap<String, Object>> arr) {
        this.context = context;
        menuItems = arr;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = new LocalizationHelper(context).getResource();
        local = new LocalizationHelper(context);
    }

    /**
     * Returns the row map at this position; getItem only hands back the position itself, so
     * callers that need the row data use this method.
     */
    public HashMap<String, Object> getList(int position) {
        return menuItems.get(position);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only when the list offers no recycled view, and its child views are
        // looked up once and cached in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.cell_map_smartserch, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.img_terminal = (ImageView) view.findViewById(R.id.img_terminal);
            holder.locations = (TextView) view.findViewById(R.id.locations);
            holder.imgSmartSearch = (ImageView) view.findViewById(R.id.img_smartsearch);
            holder.linearLayout = (LinearLayout) view.findViewById(R.id.LinearLayout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Each row map must hold doc_type, locations and the title key for the current language,
        // because toString is called on each one with no null check; the id key is optional.
        HashMap<String, Object> hashMap = menuItems.get(position);
        final String title = hashMap.get(LocalizationHelper.isEnglish() ? "title" : "title_zh").toString();

        // This is the lookup key for the amenity icon: the id when the map has one, otherwise the
        // title that is displayed.
        String amenities = hashMap.containsKey("id") ? hashMap.get("id").toString() : title;

        final String doc_type = hashMap.get("doc_type").toString();

        holder.title.setText(title);
        // Amenity rows hide the LinearLayout section and other rows show it again, because a
        // recycled cell may still be hidden from an earlier amenity row.
        if (doc_type.equalsIgnoreCase("amenities")) {
            holder.linearLayout.setVisibility(View.GONE);
        } else {
            holder.linearLayout.setVisibility(View.VISIBLE);
        }

        String locations = hashMap.get("locations").toString();

        // Only the first matching terminal gets a badge and has its name removed; for example,
        // "Terminal 2 - Level 3 (Transit)" sets the T2 icon and leaves " - Level 3 (Transit)".
        if (locations.contains("Terminal 1")) {
            holder.img_terminal.setImageResource(R.drawable.i_t1_small);
            locations = locations.replace("Terminal 1", "");

        } else if (locations.contains("Terminal 2")) {
            holder.img_terminal.setImageResource(R.drawable.i_t2_small);
            locations = locations.replace("Terminal 2", "");
        } else if (locations.contains("Terminal 3")) {
            holder.img_terminal.setImageResource(R.drawable.i_t3_small);
            locations = locations.replace("Terminal 3", "");
        } else if (locations.contains("Terminal 4")) {
            holder.img_terminal.setImageResource(R.drawable.i_t4_small);
            locations = locations.replace("Terminal 4", "");
        } else {
            // Clears a badge left on a recycled cell when the text names no terminal.
            holder.img_terminal.setImageDrawable(null);
        }

        // Every hyphen in the text is dropped, not only the separator; continuing the example
        // gives "  Level 3 (Transit)", which the trim below turns into "Level 3 (Transit)".
        locations = locations.replace("-", "");
        // Trimming runs only when the text starts with a space, so trailing spaces remain when
        // there is no leading one.
        if (locations.startsWith(" ")) {
            try {
                locations = locations.trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.locations.setText(CheckLevelContainInLocation(locations));

        // A result of zero means this doc_type has no icon, so the image view is hidden; otherwise
        // the icon is set on every bind, for the same reuse reason.
        final int img = CheckIconShowOrNot(doc_type, amenities);
        if (img == 0) {
            holder.imgSmartSearch.setVisibility(View.GONE);
        } else {
            holder.imgSmartSearch.setVisibility(View.VISIBLE);
            holder.imgSmartSearch.setImageResource(img);
        }

        return view;
    }


    /**
     * Replaces all contents and notifies the list so that the visible rows are bound again.
     */
    public void refill(ArrayList<HashMap<String, Object>> datas) {
        menuItems.clear();
        menuItems.addAll(datas);


        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one cell so that findViewById runs only when the cell is inflated.
     */
    static class ViewHolder {

        TextView title;
        ImageView imgSmartSearch, img_terminal;
        TextView locations;
        LinearLayout linearLayout;
    }


    /**
     * Maps a doc_type to a display label after lowercasing it. Belt, gate and row become Airport
     * Services, and both flight data types become Flight. Anything else is capitalized word by
     * word, so "shop" becomes "Shop".
     */
    private String translateDocTypeToDisplayString(String str) {
        str = str.toLowerCase();

        if (str.equals("belt") || str.equals("gate") || str.equals("row")) {
            return "Airport Services";

        } else if (str.equals("flightdatadep")) {
            return "Flight";

        } else if (str.equals("flightdataarr")) {
            return "Flight";

        } else {
            return WordUtils.capitalize(str);
        }

    }

    /**
     * Picks an icon from the lowercased doc_type; the second argument is the id or title from
     * getView and is used only for services and amenities. An unlisted type such as "parking"
     * falls through to 0, which getView treats as no icon.
     */
    private int CheckIconShowOrNot(String doc_type, String title) {
        doc_type = doc_type.toLowerCase();

        if (doc_type.equals("belt") || doc_type.equals("gate") || doc_type.equals("row")) {

            return R.drawable.i_information;

        } else if (doc_type.equals("shop")) {
            return R.drawable.search_shop;

        } else if (doc_type.equals("dine")) {
            return R.drawable.search_dine;

        } else if (doc_type.equals("attraction")) {
            return R.drawable.search_attraction;

        } else if (doc_type.equalsIgnoreCase("airport_info")) {

            return R.drawable.search_info;

        } else if (doc_type.equals("flightdatadep")) {
            return R.drawable.search_flight;

        } else if (doc_type.equals("flightdataarr")) {
            return R.drawable.search_flight;
        } else if (doc_type.equals("services") || doc_type.equalsIgnoreCase("amenities")) {
            // Services and amenities never get 0 here, because CheckAmenities ends with a default
            // icon.
            return CheckAmenities(title);
        } else if (doc_type.equals("highlights") || doc_type.equals("highlight")) {
            return R.drawable.search_highlights;

        } else if (doc_type.equals("city")) {
            return R.drawable.search_flight;
        } else if (doc_type.equals("airlines")) {
            return R.drawable.search_flight;
        }
        return 0;
    }

    private int CheckAmenities(String title) {
        // The key is lowercased and stripped of spaces before matching, so "Baby Care Room"
        // becomes "babycareroom" and matches the exact baby care test. Most tests check for a
        // substring, and the first match in order wins.
        title = title.toLowerCase().replace(" ", "");
        // Order matters because the tests run top to bottom, so a key that contains toilets
        // together with another name gets the toilet icon.
        if (title.contains("Toilets".toLowerCase()))
            return R.drawable.i_toilets;
        else if (title.contains("atm"))
            return R.drawable.ic_atm;
        else if (title.equalsIgnoreCase("airlinelounges"))
            return R.drawable.i_airlinelounges;
        else if (title.contains("freesingaporetour"))
            return R.drawable.i_fst;
        else if (title.contains("Lifts"))
            return R.drawable.i_lifts;
        else if (title.equalsIgnoreCase("babycareroom"))
            return R.drawable.i_babycare;
        else if (title.contains("businesscentres"))
            return R.drawable.i_businesscentres;
        else if (title.contains("citysightseeing"))
            return R.drawable.i_citysightseeing;
        else if (title.equalsIgnoreCase("baggage"))
            return R.drawable.i_baggagestorage;
        else if (title.contains("citytrain"))
            return R.drawable.i_citytrain;
        else if (title.contains("clinic"))
            return R.drawable.i_clinic;
        else if (title.contains("conveniencestores"))
            return R.drawable.i_constore;
        else if (title.contains("entertainment"))
            return R.drawable.i_entertainment;
        else if (title.contains("familyzone"))
            return R.drawable.i_familyzone;
        else if (title.contains("flycruise"))
            return R.drawable.i_flycruise;
        else if (title.contains("groundtransportdesk"))
            return R.drawable.i_groundtransportdesk;
        else if (title.contains("hair,beautyandspa"))
            return R.drawable.i_hairspa;
        else if (title.contains("information"))
            return R.drawable.i_information;
        else if (title.contains("interactiveart"))
            return R.drawable.i_interactiveart;
        else if (title.contains("localsimcardpurchase"))
            return R.drawable.i_information;
        else if (title.contains("lostandfound"))
            return R.drawable.i_lostandfound;
        else if (title.contains("movietheatre"))
            return R.drawable.i_movietheatre;
        else if (title.contains("newsandfinancialinfo"))
            return R.drawable.i_news;
        else if (title.contains("passengermeeting"))
            return R.drawable.i_passengermeeting;
        else if (title.contains("pay-per-uselounge"))
            return R.drawable.i_payperuse;
        else if (title.contains("restarea"))
            return R.drawable.i_restarea;
        else if (title.contains("showerandspa"))
            return R.drawable.i_showerandspa;
        else if (title.contains("hotelreservationscounter"))
            return R.drawable.i_hotelreservation;
        else if (title.contains("swimmingpool"))
            return R.drawable.i_swimmingpool;
        else if (title.contains("Escalator".toLowerCase()))
            return R.drawable.i_escalator;
        else if (title.contains("freeinternet"))
            return R.drawable.i_freeinternet;
        else if (title.contains("gstrefund"))
            return R.drawable.i_gstrefund;
        else if (title.contains("Immigration".toLowerCase()))
            return R.drawable.i_immigration;
        else if (title.contains("Baggage Claim".toLowerCase()))
            return R.drawable.i_information;
        else if (title.contains("laptopaccess"))
            return R.drawable.i_laptopaccess;
        else if (title.contains("Lifts".toLowerCase()))
            return R.drawable.i_lifts;
        else if (title.contains("meditationroom"))
            return R.drawable.i_meditationroom;
        else if (title.contains("moneychanger"))
            return R.drawable.i_moneychanger;
        else if (title.contains("porterservice"))
            return R.drawable.i_porterservice;
        else if (title.contains("postal"))
            return R.drawable.i_postal;
        else if (title.contains("prayerroom"))
            return R.drawable.i_prayerroom;
        else if (title.contains("publicbusbay"))
            return R.drawable.i_publicbus;
        else if (title.contains("publicphone"))
            return R.drawable.i_publicphone;
        else if (title.contains("nappingareas"))
            return R.drawable.i_restarea;
        else if (title.contains("specialneeds"))
            return R.drawable.i_specialneed;
        else if (title.contains("smokingarea"))
            return R.drawable.i_smokingarea;
        else if (title.contains("skytrain"))
            return R.drawable.i_skytrain;
        else if (title.contains("taxiqueue"))
            return R.drawable.i_taxiqueue;
        else if (title.contains("transferlounge"))
            return R.drawable.i_transferlounge;
        else if (title.contains("transithotel"))
            return R.drawable.i_transithotel;
        else if (title.contains("winesandspirits"))
            return R.drawable.i_winestore;
        else if (title.contains("wheelchairrental"))
            return R.drawable.i_wheelchair;
        else if (title.contains("xperiencezone"))
            return R.drawable.i_xperiencezone;
        else if (title.contains("tvlounge"))
            return R.drawable.i_tvlounge;
        else
            return R.drawable.i_information;
    }

    // Each replacement works on the original string; the last matching level wins.
    private String CheckLevelContainInLocation(String locations) {
        // Text that contains no recognized level name is returned unchanged.
        String StringNew = locations;

        if (locations.contains("Level 1"))
            StringNew = locations.replace("Level 1", local.getNameLocalized("Level 1"));

        if (locations.contains("Level 2"))
            StringNew = locations.replace("Level 2", local.getNameLocalized("Level 2"));

        // Both Level 3 variants rebuild their suffix from localized strings: the localized Level 3
        // name, a space, then the Public or Transit resource string in brackets.
        if (locations.contains("Level 3 (Public)"))
            StringNew = locations.replace("Level 3 (Public)", local.getNameLocalized("Level 3") + " (" + res.getString(R.string.Public) + ")");

        if (locations.contains("Level 3 (Transit)"))
            StringNew = locations.replace("Level 3 (Transit)", local.getNameLocalized("Level 3") + " (" + res.getString(R.string.Transit) + ")");

        if (locations.contains("Level 4"))
            StringNew = locations.replace("Level 4", local.getNameLocalized("Level 4"));

        return StringNew;
    }
}
