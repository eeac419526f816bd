/*
 * Binds a list of service rows, each a string-keyed map, into cells showing a localized name, an
 * icon chosen from the English name, up to four terminal badges and a map button. Rows come from
 * items, which starts as the same list as menuItemsFilter; NameFilter searches menuItemsFilter and
 * publishResults replaces items, so getCount, getView and map taps all index the current filtered
 * list. A map tap reads its row position from the button's tag and swaps the servicesdetail
 * container for an overview map or a single-location pin map. Section lookups map "#" and A to Z
 * to the first row starting with that character.
 */
package com.evveria.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.evveria.fragments.HomeFragment;
import com.evveria.fragments.MapOverallViewFragmentV2;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;
import com.evveria.helpers.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SectionIndexer for fast-scroll letters and Filterable for search, both working over
 * the same row maps.
 */
public class ServiceAdapter extends BaseAdapter implements SectionIndexer,
        Filterable {

    Context context;
    LayoutInflater inflater;
    /**
     * Its FragmentManager runs the map transactions started from a row's map button.
     */
    Fragment serviceFragment;
    /**
     * Rows currently shown; each filter result replaces this reference, so getCount, getView and
     * the map click listener all index into it.
     */
    private ArrayList<HashMap<String, Object>> items;
    /**
     * Full list that every search runs against; the constructor stores the same reference here and
     * in items, so until the first filter result both fields refer to one list.
     */
    private ArrayList<HashMap<String, Object>> menuItemsFilter;
    /**
     * Section labels: index 0 is "#" for names starting with a digit, indexes 1 to 26 are A to Z;
     * getSections and getPositionForSection both index into this string.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public ServiceAdapter(Context c, Fragment serviceFragment, ArrayList<HashMap<String, Object>> items) {
        this.serviceFragment = serviceFragment;
        menuItemsFilter = items;
        this.context = c;
        this.items = items;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Counts the current filtered list, not the full menuItemsFilter.
        return items.size();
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
    public View getView(int position, View cellView, ViewGroup parent) {
        CustomViewHolder holder = null;
        HashMap<String, Object> hmap = null;
        // View holder pattern: a new cell looks up its child views once and stores them in its
        // tag, and a recycled cell reuses them without findViewById.
        if (cellView == null) {
            cellView = inflater.inflate(R.layout.cell_services, null);
            holder = new CustomViewHolder();

            holder.service_img = (ImageView) cellView
                    .findViewById(R.id.service_img);
            holder.imgt1 = (ImageView) cellView.findViewById(R.id.imgt1);
            holder.imgt2 = (ImageView) cellView.findViewById(R.id.imgt2);
            holder.imgt3 = (ImageView) cellView.findViewById(R.id.imgt3);
            holder.imgt4 = (ImageView) cellView.findViewById(R.id.imgt4);
            holder.serviceMap = (ImageView) cellView
                    .findViewById(R.id.serviceMap);
            holder.lblName = (TextView) cellView
                    .findViewById(R.id.serviceName);
            cellView.setTag(holder);
        } else
            holder = (CustomViewHolder) cellView.getTag();

        hmap = items.get(position);

        // A recycled cell still carries the previous row's state, so all four badges are hidden
        // and the map button is reset to visible before this row's data is applied.
        holder.imgt1.setVisibility(View.GONE);
        holder.imgt2.setVisibility(View.GONE);
        holder.imgt3.setVisibility(View.GONE);
        holder.imgt4.setVisibility(View.GONE);

        holder.serviceMap.setVisibility(View.VISIBLE);
        // The click listener reads this tag to find its row, so it is written on every bind, not
        // only when the cell is created.
        holder.serviceMap.setTag(position);

        // First check the services has locations and if the length is 1 and
        // it's x and y value is not available deal with it
        int len = 0;
        try {
            // locations holds a JSON array as a string; an empty array hides the map button.
            // Example: "[]" gives len 0 and INVISIBLE, which keeps the button's space in the
            // layout.
            JSONArray locObj = new JSONArray((hmap.get("locations").toString()));
            len = locObj.length();
            if (len == 0) {
                holder.serviceMap.setVisibility(View.INVISIBLE);
            }
            // A single location whose x and y both print as "null" (a JSON null or the text null)
            // has no point to show, so the button is hidden; a missing x or y key or a parse
            // failure of the entry hides it as well.
            if (len == 1) {
                try {
                    JSONArray locObjTest = new JSONArray(
                            (hmap.get("locations").toString()));
                    JSONObject obj = new JSONObject(
                            (locObjTest.get(0)).toString());
                    String x = (obj.get("x")).toString();
                    String y = (obj.get("y")).toString();
                    if (x.equalsIgnoreCase("null")
                            && y.equalsIgnoreCase("null")) {
                        holder.serviceMap.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    holder.serviceMap.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {

        }

        // A new listener is set on every bind; onClick finds the row again through the position
        // tag set above.
        holder.serviceMap
                .setOnClickListener(new OnServiceMapClicked(hmap.get("locations").toString()));

        // Each terminal badge is shown only when its key is present; the value stored under the
        // key is not read.
        if (hmap.containsKey("terminal1")) {
            holder.imgt1.setVisibility(View.VISIBLE);
        }
        if (hmap.containsKey("terminal2")) {
            holder.imgt2.setVisibility(View.VISIBLE);
        }
        if (hmap.containsKey("terminal3")) {
            holder.imgt3.setVisibility(View.VISIBLE);
        }
        if (hmap.containsKey("terminal4")) {
            holder.imgt4.setVisibility(View.VISIBLE);
        }
        String compareName = "";
        // The label follows the app language, but compareName is the English name in both
        // branches, so the icon chosen below is the same in either language.
        if (LocalizationHelper.isEnglish()) {
            holder.lblName.setText(hmap.get("name").toString());
            compareName = hmap.get("name").toString();
        } else {
            holder.lblName.setText(hmap.get("name_zh").toString());
            compareName = hmap.get("name").toString();
        }

        // The first matching test wins, so order matters: most tests are substring matches on the
        // English name, e.g. a name "ATM and Toilets" contains "Toilet" and gets i_toilets before
        // the ATM test is reached.
        if (compareName.contains("Toilet")) {
            holder.service_img.setImageResource(R.drawable.i_toilets);
        } else if (compareName.contains("ATM")) {
            holder.service_img.setImageResource(R.drawable.ic_atm);
        } else if (compareName.contains("Free Singapore Tour")) {
            holder.service_img.setImageResource(R.drawable.i_fst);
        } else if (compareName.contains("Lifts")) {
            holder.service_img.setImageResource(R.drawable.i_lifts);
        } else if (compareName.contains("Baby Care Room")) {
            holder.service_img.setImageResource(R.drawable.i_babycare);
        } else if (compareName.contains("Business Centres")) {
            holder.service_img.setImageResource(R.drawable.i_businesscentres);
        } else if (compareName.contains("City Sightseeing")) {
            holder.service_img.setImageResource(R.drawable.i_citysightseeing);
        } else if (compareName.contains("Baggage storage")) {
            holder.service_img.setImageResource(R.drawable.i_baggagestorage);
        } else if (compareName.contains("City Train")) {
            holder.service_img.setImageResource(R.drawable.i_citytrain);
        } else if (compareName.contains("Clinic")) {
            holder.service_img.setImageResource(R.drawable.i_clinic);
        } else if (compareName.equalsIgnoreCase("entertainment Deck")) {
            holder.service_img.setImageResource(R.drawable.i_entertainment);
        } else if (compareName.contains("Family Zone")) {
            holder.service_img.setImageResource(R.drawable.i_familyzone);
        } else if (compareName.contains("Fly Cruise Service")) {
            holder.service_img.setImageResource(R.drawable.i_flycruise);
        } else if (compareName.contains("Ground Transport")) {
            holder.service_img
                    .setImageResource(R.drawable.i_groundtransportdesk);
        } else if (compareName.contains("Hair, Beauty and Spa")) {
            holder.service_img.setImageResource(R.drawable.i_hairspa);
        } else if (compareName
                .contains("Information and Customer Service counters")) {
            holder.service_img.setImageResource(R.drawable.i_information);
        } else if (compareName.contains("Interactive art")) {
            holder.service_img.setImageResource(R.drawable.i_interactiveart);
        } else if (compareName.contains("Local SIM card purchase")) {
            holder.service_img
                    .setImageResource(R.drawable.i_localsimcardpurchase);
        } else if (compareName.contains("Lost and found")) {
            holder.service_img.setImageResource(R.drawable.i_lostandfound);
        } else if (compareName.contains("Movie theatre")) {
            holder.service_img.setImageResource(R.drawable.i_movietheatre);
        } else if (compareName.contains("News & financial information")) {
            holder.service_img.setImageResource(R.drawable.i_news);
        } else if (compareName.contains("Passenger meeting services")) {
            holder.service_img.setImageResource(R.drawable.i_passengermeeting);
        } else if (compareName.contains("Pay-per-use lounges")) {
            holder.service_img.setImageResource(R.drawable.i_payperuse);
        } else if (compareName.contains("Free-to-use rest areas")) {
            holder.service_img.setImageResource(R.drawable.i_restarea);
        } else if (compareName.contains("Hotel Reservations counters")) {
            holder.service_img.setImageResource(R.drawable.i_hotelreservation);
        } else if (compareName.contains("Escalator")) {
            holder.service_img.setImageResource(R.drawable.i_escalator);
        } else if (compareName.contains("Internet connection")) {
            holder.service_img.setImageResource(R.drawable.i_freeinternet);
        } else if (compareName.contains("GST Refund")) {
            holder.service_img.setImageResource(R.drawable.i_gstrefund);
        } else if (compareName.contains("Immigration")) {
            holder.service_img.setImageResource(R.drawable.i_immigration);
        } else if (compareName.contains("Baggage Claim")) {
            holder.service_img.setImageResource(R.drawable.ic_baggage);
        } else if (compareName.contains("Laptop Access")) {
            holder.service_img.setImageResource(R.drawable.i_laptopaccess);
        } else if (compareName.contains("Lifts")) {
            holder.service_img.setImageResource(R.drawable.i_lifts);
        } else if (compareName.contains("Meditation Room")) {
            holder.service_img.setImageResource(R.drawable.i_meditationroom);
        } else if (compareName.contains("Money changers")) {
            holder.service_img.setImageResource(R.drawable.i_moneychanger);
        } else if (compareName.contains("Post offices")) {
            holder.service_img.setImageResource(R.drawable.i_postal);
        } else if (compareName.contains("Prayer rooms")) {
            holder.service_img.setImageResource(R.drawable.i_prayerroom);
        } else if (compareName.contains("Public Bus Bay")) {
            holder.service_img.setImageResource(R.drawable.i_publicbus);
        } else if (compareName.contains("Phone booths")) {
            holder.service_img.setImageResource(R.drawable.i_publicphone);
        } else if (compareName.contains("Napping areas")) {
            holder.service_img.setImageResource(R.drawable.i_restarea);
        } else if (compareName.contains("Smoking areas")) {
            holder.service_img.setImageResource(R.drawable.i_smokingarea);
        } else if (compareName.contains("Sky Train")) {
            holder.service_img.setImageResource(R.drawable.i_skytrain);
        } else if (compareName.contains("Taxi Queue")) {
            holder.service_img.setImageResource(R.drawable.i_taxiqueue);
        } else if (compareName.contains("Transfer Lounge")) {
            holder.service_img.setImageResource(R.drawable.i_transferlounge);
        } else if (compareName.contains("TV Lounge")
                || compareName.contains("TV Lounge")) {
            holder.service_img.setImageResource(R.drawable.i_tvlounge);
        } else if (compareName.equalsIgnoreCase("Transit Lounge")) {
            holder.service_img.setImageResource(R.drawable.i_transferlounge);
        } else if (compareName.equalsIgnoreCase("Transit Hotels")) {
            holder.service_img.setImageResource(R.drawable.i_cityname);
        } else if (compareName.equalsIgnoreCase("Crowne Plaza")) {
            holder.service_img.setImageResource(R.drawable.i_cityname);
        } else if (compareName.startsWith("Wines")) {
            holder.service_img.setImageResource(R.drawable.i_winestore);
        } else if (compareName.startsWith("Wheel")) {
            holder.service_img.setImageResource(R.drawable.i_wheelchair);
        } else if (compareName.startsWith("Convenience")) {
            holder.service_img.setImageResource(R.drawable.i_constore);
        } else if (compareName.startsWith("Swimming")) {
            holder.service_img.setImageResource(R.drawable.i_swimmingpool);
        } else if (compareName.startsWith("Porter")) {
            holder.service_img.setImageResource(R.drawable.i_porterservice);
        } else if (compareName.startsWith("JetQuay")) {
            holder.service_img.setImageResource(R.drawable.i_jetquay);
        } else if (compareName.startsWith("Shower")) {
            holder.service_img.setImageResource(R.drawable.i_showerandspa);
        } else if (compareName.startsWith("Special")) {
            holder.service_img.setImageResource(R.drawable.i_specialneed);
        } else if (compareName.startsWith("Xperience")) {
            holder.service_img.setImageResource(R.drawable.i_xperiencezone);
        } else if (compareName.startsWith("Airline")) {
            holder.service_img.setImageResource(R.drawable.i_airlinelounges);
        }
        else {
            // An unmatched name logs the whole row map and falls back to the information icon.
            Log.i("ServiceAdapter", "getView: "+hmap);
            holder.service_img.setImageResource(R.drawable.i_information);
        }

        return cellView;
    }

    /**
     * Child views of one cell, found once on inflation and kept in the cell's tag.
     */
    private class CustomViewHolder {
        ImageView service_img;
        ImageView imgt1;
        ImageView imgt2;
        ImageView imgt3;
        ImageView imgt4;
        ImageView serviceMap;
        TextView lblName;
    }

    /**
     * Handles a tap on a row's map button, looking the row up through the button's position tag
     * against the current items list.
     */
    private class OnServiceMapClicked implements View.OnClickListener {
        String locations;

        OnServiceMapClicked(String locations) {
            this.locations = locations;
        }

        @Override
        public void onClick(View v) {
            int pos;
            int len = 0;

            /* Adobe Analytics start */
            HashMap<String, Object> stringObjectHashMap = new HashMap<String, Object>();
            stringObjectHashMap.put("s.evar33", "1");
            stringObjectHashMap.put("s.prop33", "1");
            // Sent before the row is looked up, so every tap is counted even when no map opens.
            Analytics.trackAction("s.event52", stringObjectHashMap);
            /* Adobe Analytics end */

            pos = (Integer) v.getTag();
            // Indexes the current filtered items, the same list getView used when it wrote the
            // tag.
            HashMap<String, Object> hmap = items.get(pos);

            // If locations fails to parse, len stays 0, neither branch below runs and the name
            // event is not sent; only the analytics action above has happened.
            try {
                JSONArray locObj = new JSONArray((hmap.get("locations").toString()));
                len = locObj.length();
                String name = hmap.get("name").toString();
                FlurryHelper.sendFlurryServicesEvent("Services cell map click", name);
            } catch (Exception e) {

            }

            // Several locations open an overview map searched by the service name; the transaction
            // replaces the servicesdetail container and is added to the back stack so Back returns
            // to the list.
            if (len > 1) {
                FragmentManager fragmentManager = serviceFragment.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                MapOverallViewFragmentV2 fragment = MapOverallViewFragmentV2.searchInstance(hmap.get("name").toString());
                fragmentTransaction.replace(R.id.servicesdetail, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else if (len == 1) {
                try {
                    JSONArray locObjTest = new JSONArray(
                            (hmap.get("locations").toString()));
                    JSONObject obj = new JSONObject(
                            (locObjTest.get(0)).toString());
                    // The selected location and row details are stored in ShopHelper and in static
                    // HomeFragment fields before the pin fragment is created; x and y here come
                    // from the row map itself, not from the location object.
                    ShopHelper.saveSelShop(obj, hmap.get("type").toString(), hmap.get("name_zh").toString());

                    HomeFragment.sShopDesc = hmap.get("name").toString();
                    HomeFragment.sShopX = hmap.get("x").toString();
                    HomeFragment.sShopY = hmap.get("y").toString();
                    HomeFragment.sShopMapName = hmap.get("name").toString();

                    LanleTorFragment fragment = LanleTorFragment.newPinInstance(obj.optString("mapname"),
                            obj.optString("unit_no"));
                    FragmentManager fragmentManager = serviceFragment.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.servicesdetail, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } catch (JSONException e) {

                }

            }
        }

    }

    /**
     * Walks from the requested section back toward "#", returning the first row in list order
     * whose name starts with that section's character, so an empty letter falls back to the
     * previous one. Example: section 3 is "C"; with no C names but a B name at row 5, i drops to 2
     * and the result is 5.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // if "#" section
                if (i == 0) {
                    // The "#" section tests the first character against each digit 0 to 9 with
                    // StringMatcher.match.
                    for (int k = 0; k <= 9; k++) {

                        if (StringMatcher
                                .match(String.valueOf((items.get(j).get("name")
                                        .toString()).charAt(0)), String
                                        .valueOf(k)))
                            return j;
                    }
                } else {
                    // Both characters are uppercased before comparing, so a name starting with "b"
                    // is tested against "B".
                    if (StringMatcher.match(
                            String.valueOf(
                                    items.get(j).get("name").toString()
                                            .charAt(0)).toUpperCase(),
                            String.valueOf(mSections.charAt(i)).toUpperCase()))
                        return j;
                }
            }
        }
        // Reached only when no row matches any section from the requested one down to "#", for
        // example with an empty list.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One single-character label per character of mSections, 27 in all, in the order
        // getPositionForSection indexes them.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Builds a drawable resource name from the service name with spaces removed and lowercased,
     * with three special cases, and resolves it through getIdentifier, which gives 0 when no such
     * drawable exists. Example: "Hair, Beauty and Spa" becomes "hair,beautyandspa", matches the
     * first case and yields i_hairspa.
     */
    private int CheckServicesWithId(String servicename) {
        int drawableid;
        String newname = servicename.replace(" ", "");
        newname = newname.toLowerCase();
        if (newname.equalsIgnoreCase("hair,BeautyandSpa")) {
            String name = "drawable/i_hairspa";
            drawableid = context.getResources().getIdentifier(name, null,
                    context.getPackageName());
        } else if (newname.equalsIgnoreCase("pay-per-uselounge")) {
            String name = "drawable/i_payperuse";
            drawableid = context.getResources().getIdentifier(name, null,
                    context.getPackageName());
        } else if (newname.equalsIgnoreCase("baggage")) {
            String name = "drawable/i_baggagestorage";
            drawableid = context.getResources().getIdentifier(name, null,
                    context.getPackageName());
        } else {
            // Default case: e.g. "Sky Train" becomes "skytrain" and resolves drawable/i_skytrain.
            newname = "i_" + newname;
            String name = "drawable/" + newname;
            drawableid = context.getResources().getIdentifier(name, null,
                    context.getPackageName());
        }
        return drawableid;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter; all of them read menuItemsFilter, so every search starts
        // from the full list rather than the previous result.
        return new NameFilter();

    }

    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // We implement here the filter logic
            FilterResults result = new FilterResults();
            // An empty query restores the full list.
            if (constraint.length() == 0) {
                // No filter implemented we return all the list
                result.values = menuItemsFilter;
                result.count = menuItemsFilter.size();
            } else {
                // We perform filtering operation
                ArrayList<HashMap<String, Object>> filteredItems = new ArrayList<HashMap<String, Object>>();
                // The query is reduced to ASCII letters and digits, the same normalisation applied
                // to names below.
                String searchQuery = constraint.toString().replace(" ",
                        "");
                searchQuery = searchQuery.replaceAll("[^A-Za-z0-9]", "");
                // Padding zeros in a number are dropped so a padded query still matches:
                // zeroStartIndex marks the first padding zero, zeroEndIndex counts them, and
                // zeroAlt stops counting once a zero follows a non-zero digit. Example: "T002"
                // counts zeros at 1 and 2 and becomes "T2"; "B10" sets zeroAlt and stays "B10".
                int zeroStartIndex = -1;
                int zeroEndIndex = 0;
                int zeroAlt = 0;
                int len = searchQuery.length();
                for (int i = 0; i < len; i++) {
                    char currChar = searchQuery.charAt(i);
                    // A zero in the first position is never counted as padding, since it has no
                    // previous character to test.
                    if (i > 0) {
                        char prevChar = searchQuery.charAt(i - 1);
                        if ((currChar == '0') && (!Character.isDigit(prevChar) || (prevChar == '0'))) {
                            // a zero after a non-digit or another zero is
                            // padding; count it for removal
                            if (zeroAlt == 0) {
                                if (zeroStartIndex == -1) {
                                    zeroStartIndex = i;
                                }
                                zeroEndIndex++;
                            }
                        } else if ((currChar == '0')
                                && (Character.isDigit(prevChar))) {
                            zeroAlt = 1;
                        }
                    }
                }
                if (zeroStartIndex != -1) {
                    // Each pass removes the character now at zeroStartIndex; later characters
                    // shift left into that index, so repeating zeroEndIndex times removes a run of
                    // consecutive padding zeros.
                    for (int j = 0; j < zeroEndIndex; j++) {
                        String prefix = searchQuery.substring(0,
                                zeroStartIndex);
                        String suffix = searchQuery.substring(
                                zeroStartIndex + 1, searchQuery.length());
                        searchQuery = prefix + suffix;
                    }
                }
                Log.e("Search", "Search Query: " + searchQuery);
                // Names are compared lowercased with spaces and all other non-alphanumeric
                // characters removed, the same as the query.
                constraint = searchQuery.toLowerCase();
                for (int i = 0; i < menuItemsFilter.size(); i++) {
                    String tempName = menuItemsFilter.get(i).get("name").toString();
                    tempName = tempName.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
                    // Crowne Plaza is tested against the longer text "crowneplazahotel", so
                    // queries such as "hotel" or "plazahotel" also find it.
                    if (tempName.equalsIgnoreCase("crowneplaza")) {
                        if ("crowneplazahotel".contains(constraint)) {
                            filteredItems.add(menuItemsFilter.get(i));
                        }
                    } else if (tempName.contains(constraint)) {
                        filteredItems.add(menuItemsFilter.get(i));
                    }
                }
                result.values = filteredItems;
                result.count = filteredItems.size();
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread; replacing items changes what getCount, getView and map taps
            // index, and notifyDataSetChanged then redraws the list.
            items = ((ArrayList<HashMap<String, Object>>) results.values);
            notifyDataSetChanged();

        }
    }

    /**
     * Returns the current filtered list, the same object the adapter displays.
     */
    public ArrayList<HashMap<String, Object>> getList() {
        return this.items;
    }
}
