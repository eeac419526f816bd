/*
 * Drives an airport search box: typed text runs through a Filter that calls a search web service,
 * turns its JSON into Metadata items and publishes them to the view ranked by distance from the
 * tracked user position. handleOnItemClick handles a picked suggestion, opening a level list for
 * grouped place types or, for toilets and ATMs, possibly choosing the level that matches the
 * user's floor. CategoryFilter lists route data by terminal and category and drives a two-step
 * airport-services menu. Both filters and the click handler share sLevels, sLevelIDs and the
 * static isSelected flag, and onViewDetach must be called to stop location updates.
 */
package com.belnevo.smartsearch;

import android.content.Context;
import android.location.Location;
import android.support.v4.util.SparseArrayCompat;
import android.widget.Filter;
import android.widget.Filterable;

import com.adobe.mobile.Analytics;
import com.lanletor.LanleTorFragment;
import com.lanletor.helpers.MapUtils;
import com.lanletor.models.Metadata;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.main.Application;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.models.Position;
import com.fenrelio.sdk.location.FusedLocationProviderApi;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Serves as both the contract's interactor and a Filterable: getFilter hands out the keyword
 * filter, while performLocalFilter feeds the category filter. The constructor fetches the route
 * data list from MapUtils once and keeps it for category browsing.
 */
public class SmartSearchPresenter implements SmartSearchContractor.Interactor, Filterable {

    /**
     * Used both as the log tag and as the name given to the location tracker.
     */
    private static final String TAG = "SmartSearchPresenter";

    /**
     * In the first part of a category string it means any terminal; in the second part it means
     * shop, dine and attraction together.
     */
    private static final String FILTER_ALL = "all";

    /**
     * Category words matched against the second part of a CategoryFilter string; typeShouldAdd
     * maps attractions to the metadata category attraction.
     */
    private static final String FILTER_SHOP = "shop";
    private static final String FILTER_DINE = "dine";
    private static final String FILTER_ATTRACTIONS = "attractions";

    /**
     * Second-part value that makes CategoryFilter list the Gate, Checkin and Belt items; the three
     * sub-filters below are those titles lowercased, as stored in as_type.
     */
    private static final String FILTER_AIRPORT_SERVICES = "airport services";
    private static final String SUB_FILTER_AIRPOT_GATE = "gate";
    private static final String SUB_FILTER_AIRPOT_CHECKIN = "checkin";
    private static final String SUB_FILTER_AIRPOT_BELT = "belt";

    /**
     * Set to null by onViewDetach; search and both publishResults methods skip their work when it
     * is null.
     */
    private SmartSearchContractor.View mView;
    private MyFilter mFilter;
    private CategoryFilter mCategoryFilter;

    /**
     * Route data scanned by CategoryFilter when browsing by terminal and category.
     */
    private final List<Metadata> metadatas;
    /**
     * Titles of the first airport-services menu; a click on one of them is caught by
     * proceedIfAirportServices.
     */
    private final String[] as_array;
    /**
     * Titles of the terminal menu; generateAsMetaItems turns each into a mapname such as T2.
     */
    private final String[] as_terminal_array;

    /**
     * Static, so shared by every presenter instance. Set true when an item is clicked; while true,
     * search clears results and MyFilter.publishResults shows nothing. It returns to false when a
     * level list or terminal result is shown, when generateAsMetaItems builds a menu, or when
     * generateLevel finds no match.
     */
    public static boolean isSelected = false;
    private boolean isSpecial = false;
    /**
     * Supplies the current floor (getLevel) and position (getLocation) for level choice and
     * distance ranking; registered in the constructor and removed in onViewDetach.
     */
    private final MyLocationTracker mLocationTracker;

    /**
     * Last non-empty keyword, set by MyFilter before the web call so the response handler can
     * report it to analytics.
     */
    CharSequence search_keyword = "";
    /**
     * Lowercased title of the chosen airport service (gate, checkin or belt), kept between the two
     * menu steps and used as the category part of the second filter string.
     */
    private String as_type;
    /**
     * Per key from generateSpecialKey: comma-separated distinct level labels of a grouped place
     * type, such as L1,B2. Replaced by a new empty array when MyFilter is built and again when
     * CategoryFilter is built.
     */
    private SparseArrayCompat<String> sLevels;
    /**
     * Same key as sLevels: comma-separated list of every id seen for that title and terminal,
     * which handleOnItemClick scans for ids containing a chosen level.
     */
    private SparseArrayCompat<String> sLevelIDs;

    /**
     * Fresh fragment instance used only to ask whether the user is inside a transit area when
     * adding distance penalties.
     */
    LanleTorFragment fragment = new LanleTorFragment();

    /**
     * Casts the view to the contract type, so a view of another type throws ClassCastException
     * here. Location updates start at once; until a fix arrives, calculateDistance returns 0 for
     * every place.
     */
    public SmartSearchPresenter(Object view) {
        mView = (SmartSearchContractor.View) view;
        metadatas = MapUtils.getInstance().getRouteData();
        as_array = new String[]{"Gate", "Checkin", "Belt"};
        as_terminal_array = new String[]{"Terminal 1", "Terminal 2", "Terminal 3", "Terminal 4"};
        // MyFilter's constructor creates sLevels and sLevelIDs, so it has to run before any level
        // lookup.
        mFilter = new MyFilter();
        mLocationTracker = new MyLocationTracker(TAG);
        // Balanced by onViewDetach, which removes this same tracker.
        FusedLocationProviderApi.Api.get().requestLocationUpdates(mLocationTracker);
    }

    /**
     * Entry point for typed text; does nothing once the view is detached. Empty text still runs
     * the filter so its buckets and sLevels are emptied, then an empty list is shown. While an
     * item is selected, the buckets are cleared and nothing is shown, with no web call. Otherwise
     * progress is shown and the asynchronous filter starts; its publishResults replaces the list.
     */
    @Override
    public void search(String keyword) {
        if (mView != null) {
            if (keyword.length() == 0) {
                getFilter().filter(keyword);
                mView.displaySuggestions(Collections.<IMetaItem>emptyList());
                return;
            }

            // isSelected is static, so a selection made through any instance suppresses searching
            // here.
            if (isSelected) {
                mFilter.clearFilteredResult();
                mView.displaySuggestions(Collections.<IMetaItem>emptyList());
                return;
            }

            mView.showProgress();
            getFilter().filter(keyword);
        }
    }

    /**
     * Handles a picked suggestion in three kinds: grouped place types (MetaItem.isSpecialType on
     * the title), items of type 1 such as levels, terminals and airport-service entries, and
     * everything else, including Back and plain Metadata. It sends analytics, sets isSelected so
     * late search results are dropped, and ends by clearing the list unless a branch returns early
     * to show a level list, a category result or the Back behaviour.
     */
    @Override
    public void handleOnItemClick(IMetaItem item) {
        // Handle Omniture
            HashMap<String, Object> omniture_data = new HashMap<>();
            // The same description - title string fills both the eVar and the prop slot of the
            // analytics action.
            omniture_data.put("s.evar19", item.getMetaDesc() + " - " + item.getMetaTitle());
            omniture_data.put("s.prop19", item.getMetaDesc() + " - " + item.getMetaTitle());
            Analytics.trackAction("s.event1", omniture_data);

        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("name", item.getMetaTitle());
        params.put("type", item.getCategory());
        FlurryHelper.sendFlurryEvent("Counts of people searching via the search bar in Getting Around",params);
        // Handle Normal
        mView.removeFocus();
        // Set before any branch runs, so a search result published while this click is handled is
        // dropped by MyFilter.publishResults.
        isSelected = true;

        if (MetaItem.isSpecialType(item.getMetaTitle())) {
            // Toilets and ATMs may get a level chosen from the user's floor; every other grouped
            // type goes straight to the level list in the else branch below.
            if(item.getCategory().equals("Toilets") || item.getCategory().equals("Automated Teller Machine (ATM)")){
                //Get current level
                String tbuilding = ShopHelper.getToiletBuilding(item.getMetaMapname());
                String abuilding = ShopHelper.getATMBuilding(item.getMetaMapname());
                int userlevel = mLocationTracker.getLevel();
                List<String> listlevel = new ArrayList<>();
                String mapname = "";
                String id = "";
                int levels = 0;
                if("no-building".equals(tbuilding) || "no-building".equals(abuilding)){
                    // Maps the tracker's floor number to a level label: -3, -2 and -1 give B3, B2
                    // and B1, and 0 to 3 give L1 to L4, so floor 2 gives L3. Any other floor
                    // leaves mapname empty.
                    switch (userlevel){
                        case -3:
                            levels = -3;
                            mapname = "B"+String.valueOf(levels*-1);
                            break;
                        case -2:
                            levels = -2;
                            mapname = "B"+String.valueOf(levels*-1);
                            break;
                        case -1:
                            levels = -1;
                            mapname = "B"+String.valueOf(levels*-1);
                            break;
                        case 0:
                            levels = 0;
                            mapname = "L"+String.valueOf(levels+1);
                            break;
                        case 1:
                            levels = 1;
                            mapname = "L"+String.valueOf(levels+1);
                            break;
                        case 2:
                            levels = 2;
                            mapname = "L"+String.valueOf(levels+1);
                            break;
                        case 3:
                            levels = 3;
                            mapname = "L"+String.valueOf(levels+1);
                    }

                    // Looks up that label among the levels stored for this title and terminal. On
                    // null the user's floor has no entry, so the full level list is shown and
                    // isSelected is cleared so later searches can show again.
                    IMetaItem imetaitem = generateLevel(item.getMetaTitle(), item.getMetaMapname(),mapname);
                    if (imetaitem == null) {
                        isSelected = false;
                        mView.displaySuggestions(generateLevels(item.getMetaTitle(), item.getMetaMapname()));
                        mView.removeFocus();
                        return;
                    }
                    isSpecial = true;
                    // Gives the airport-services menu the first chance to take the item, as in the
                    // type-1 branch below.
                    if (proceedIfAirportServices(imetaitem)) {
                        return;
                    }
                    // The level item's mapname is title-terminal-label, so Toilets-T2-L3 splits
                    // into Toilets, T2 and L3; the first two form the key and the third is the
                    // label searched for.
                    String[] array = imetaitem.getMetaMapname().split("-");
                    int key = generateSpecialKey(array[0].toLowerCase(), array[1]);
                    listlevel = new ArrayList<>();
                    list = new ArrayList<>();
                    // Keeps ids from sLevelIDs that contain the label after their first character
                    // (indexOf > 0). For each map feature whose localRef equals such an id, the
                    // matching Metadata is collected with a distance.
                    for (String level : sLevelIDs.get(key).split(",")) {
                        if (level.indexOf(array[2]) > 0) {
                            listlevel.add(level);
                            for (Feature feature : MapUtils.geojson) {
                                if (feature.hasProperty("localRef")) {
                                    String locref = feature.getStringProperty("localRef");
                                    if (level.equals(locref)) {
                                        Position position = (Position) feature.getGeometry().getCoordinates();
                                        // Straight-line metres from the user, or 0 without a fix.
                                        // 200 is added when the user's and the feature's transit
                                        // status differ, so 35 m becomes 235 m and ranks behind
                                        // places on the user's side.
                                        Double distance = calculateDistance(position);
                                        boolean isTransit = feature.getProperty("tags").toString().contains("transit");
                                        boolean isLocationTransit = fragment.isUserLocationInAnyTransitArea();
                                        if (isLocationTransit && !isTransit) {
                                            distance += 200;
                                        }
                                        if (!isLocationTransit && isTransit) {
                                            distance += 200;
                                        }
                                        // The distance is written onto the Metadata returned for
                                        // that localRef, so the value stays on that object after
                                        // this call.
                                        Metadata m = MapUtils.getInstance().getMetadataValue(locref);
                                        m.setDistance(distance);
                                        list.add(m);
                                    }
                                }
                            }
                        }
                    }

                    // Nearest first; the id of the head of the list is taken when at least one
                    // feature matched.
                    list = sortByDistance(list);
                    if (!list.isEmpty()) {
                        Metadata h = (Metadata) list.get(0);
                        id = h.getIdForApp();
                    }
                }

                // When neither building helper returned no-building, the floor-based path did not
                // run, and the user picks from the level list instead.
                if (!"no-building".equals(tbuilding) && !"no-building".equals(abuilding)) {
                    isSelected = false;
                    mView.displaySuggestions(generateLevels(item.getMetaTitle(), item.getMetaMapname()));
                    mView.removeFocus();
                    return;
                }
            }else {
                // Grouped types other than toilets and ATMs open the level list and clear
                // isSelected.
                isSelected = false;
                mView.displaySuggestions(generateLevels(item.getMetaTitle(), item.getMetaMapname()));
                mView.removeFocus();
                return;
            }
        } else if (item.getItemType() == 1) {

            // Must run before the split below: airport-service and terminal items have mapnames
            // such as Gate or T1 with no dashes, so array[1] would not exist for them.
            if (proceedIfAirportServices(item)) {
                return;
            }

            // Level items built by generateLevels carry title-terminal-label mapnames; whether any
            // stored id holds that label decides if focus is removed.
            String[] array = item.getMetaMapname().split("-");
            int key = generateSpecialKey(array[0].toLowerCase(), array[1]);
            List<String> listlevel = new ArrayList<>();
            for (String level : sLevelIDs.get(key).split(",")) {
                if (level.indexOf(array[2]) > 0) {
                    listlevel.add(level);
                }
            }

            if (listlevel.size() > 0) {
                mView.removeFocus();
            }
        } else {
            // The Back entry from generateLevels returns focus to the search box and leaves the
            // current list on screen.
            if (item.getMetaTitle().equals("Back")) {
                mView.setFocus();
                return;
            } else {
                if (item instanceof Metadata) {
                    mView.removeFocus();
                }
            }
        }

        // Final step for every path that did not return early: hides the suggestion list.
        mView.displaySuggestions(Collections.<IMetaItem>emptyList());

    }

    /**
     * Runs the two-step airport-services menu and reports whether it consumed the item. A Gate,
     * Checkin or Belt title stores its lowercased form in as_type and asks CategoryFilter for the
     * terminal menu with all-as_terminal. A terminal title then filters by that terminal's mapname
     * and the stored type, so Terminal 2 after Gate gives t2-gate, which lists gate items in T2.
     * Other titles return false.
     */
    private boolean proceedIfAirportServices(IMetaItem item) {
        String title = item.getMetaTitle();

        if (Arrays.asList(as_array).contains(title)) {
            as_type = title.toLowerCase();
            performLocalFilter(FILTER_ALL, "as_terminal");

            return true;
        }
        if (Arrays.asList(as_terminal_array).contains(title)) {

            // Clears the selection flag before the result list replaces the terminal menu.
            isSelected = false;
            performLocalFilter(item.getMetaMapname(), as_type);

            return true;
        }
        return false;
    }

    /**
     * Builds the level picker for a grouped place type: a terminal header, a Back entry, then one
     * type-1 item per level stored in sLevels for this title and terminal. Terminal J1 is labelled
     * JEWEL, and for others T becomes Terminal, so T3 gives Terminal 3. A label such as B2 shows
     * as Basement 2 and L1 as Level 1, with mapname title-terminal-label for handleOnItemClick to
     * split. With no stored levels, only the header and Back are returned.
     */
    private List<IMetaItem> generateLevels(String title, String mapname) {
        String[] tandl = MetaItem.getTerminalAndLevel(mapname);
        List<IMetaItem> list = new ArrayList<>();
        int key = generateSpecialKey(title, tandl[0]);
        //Customized for JEWEL
        if (tandl[0].equals("J1")) {
            list.add(MetaItem.getTerminalInstance(tandl[0].replace("J1", "JEWEL")));
        } else {
            list.add(MetaItem.getTerminalInstance(tandl[0].replace("T", "Terminal ")));
        }
        list.add(MetaItem.getBackInstance("Back"));
        if (sLevels != null) {
            if (sLevels.get(key, null) != null) {
                for (final String level : sLevels.get(key).split(",")) {
                    list.add(new MetaItem() {
                        @Override
                        public String getMetaTitle() {
                            return level.replace("B", "Basement ").replace("L", "Level ");
                        }

                        @Override
                        public String getMetaMapname() {
                            return String.format("%s-%s-%s", title, tandl[0], level);
                        }

                        @Override
                        public int getItemType() {
                            return 1;
                        }
                    });
                }
            }
        }
        return list;
    }

    /**
     * Finds the stored level label equal to mapsearch for this title and terminal and wraps it the
     * way generateLevels does, returning null when no label matches. With Toilets, terminal T2 and
     * stored L1,L3, mapsearch L3 yields Level 3 with mapname Toilets-T2-L3. sLevels must hold an
     * entry for the key, because its value is split directly.
     */
    private IMetaItem generateLevel(String title, String mapname, String mapsearch) {
        String[] tandl = MetaItem.getTerminalAndLevel(mapname);
        int key = generateSpecialKey(title, tandl[0]);
        String filterString = sLevels.get(key);
        String[] values = filterString.split(",");
        MetaItem metaItem = null;
        for (String label: values) {
            if (label.equals(mapsearch)) {
                metaItem = new MetaItem() {
                    @Override
                    public String getMetaTitle() {
                        return label.replace("B", "Basement ").replace("L", "Level ");
                    }

                    @Override
                    public String getMetaMapname() {
                        return String.format("%s-%s-%s", title, tandl[0], label);
                    }

                    @Override
                    public int getItemType() {
                        return 1;
                    }
                };
            }
        }
        return metaItem;
    }

    /**
     * Drops the view so later searches and keyword results are ignored, and unregisters the
     * tracker added in the constructor.
     */
    @Override
    public void onViewDetach() {
        mView = null;
        FusedLocationProviderApi.Api.get().removeLocationUpdates(mLocationTracker);
    }

    /**
     * Starts a category filter with the string choice1-choice2, both lowercased, so All and Shop
     * give all-shop. The filter is created on first use, and its constructor replaces sLevels and
     * sLevelIDs with empty arrays, discarding levels gathered by earlier searches. The list is
     * cleared at once and filled later by CategoryFilter.publishResults. The view must be
     * attached, because mView is used directly.
     */
    @Override
    public void performLocalFilter(CharSequence choice1, CharSequence choice2) {
        if (mCategoryFilter == null) {
            mCategoryFilter = new CategoryFilter();
        }

        mView.displaySuggestions(Collections.<IMetaItem>emptyList());
        mCategoryFilter.filter(String.format("%s-%s", choice1.toString().toLowerCase(), choice2.toString().toLowerCase()));
    }

    /**
     * Ends category browsing by clearing the list on screen.
     */
    @Override
    public void onStopLocalFilter() {

        mView.displaySuggestions(Collections.<IMetaItem>emptyList());
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Keyword search backed by the web service. performFiltering runs on the Filter's worker
     * thread: it clears the buckets, makes a web call whose handler parses the JSON into
     * filteredData and the level maps, then returns the collected list. publishResults runs on the
     * UI thread and shows that list unless an item is selected.
     */
    private class MyFilter extends Filter {

        private FilterResults mFilterResults;

        /**
         * Reads one SmartItem per array element straight from the JSON stream.
         */
        private final Gson mSmartGson;
        /**
         * Result buckets keyed by the hashCode of T1 to T4 and no-building; addToTerminal puts
         * every item into the no-building bucket.
         */
        private final SparseArrayCompat<List<IMetaItem>> filteredData = new SparseArrayCompat<>();

        private MyFilter() {

            // initialize the sequence of special items
            sLevels = new SparseArrayCompat<>();
            sLevelIDs = new SparseArrayCompat<>();

            // initialize the sequence
            filteredData.put("T1".hashCode(), new ArrayList<IMetaItem>());
            filteredData.put("T2".hashCode(), new ArrayList<IMetaItem>());
            filteredData.put("T3".hashCode(), new ArrayList<IMetaItem>());
            filteredData.put("T4".hashCode(), new ArrayList<IMetaItem>());
            filteredData.put("no-building".hashCode(), new ArrayList<IMetaItem>());

            mSmartGson = new GsonBuilder().create();
        }

        /**
         * Empties sLevels and every bucket before a new search. sLevelIDs is left as is, but
         * concatOrAddToSpecialType overwrites an entry the first time its key is met after sLevels
         * was emptied, so old ids are not appended to.
         */
        private void clearFilteredResult() {
            sLevels.clear();
            for (int i = 0; i < filteredData.size(); i++) {
                filteredData.get(filteredData.keyAt(i)).clear();
            }
        }

        /**
         * Builds the suggestion list for one keyword. Empty text yields an empty list. Otherwise
         * the keyword goes to the web service, and the code after that call reads filteredData, so
         * the handler must have filled it by the time the call returns.
         */
        @Override
        protected FilterResults performFiltering(CharSequence keyword) {

            clearFilteredResult();
            if (keyword.length() == 0) {
                FilterResults emptyResults = new FilterResults();
                emptyResults.values = Collections.<IMetaItem>emptyList();
                return emptyResults;
            }
            // Stored before the call so the response handler can send the typed text to analytics.
            search_keyword = keyword;
            keyword = keyword.toString();

            // Car park searches are sent without spaces, so Car Park 3A becomes CarPark3A; the
            // later carpa checks also strip spaces, so they match either form.
            if(keyword.toString().toLowerCase().contains("car pa"))
                keyword = keyword.toString().replace(" ", "");

            mFilterResults = new FilterResults();

            // Sync mode is forced because the buckets are read right after the request call
            // returns.
            WSHelper wsHelper = new WSHelper(String.format("SmartSearch#%s", keyword));
            wsHelper.setForceSyncMode(true);

            wsHelper.getSearchResultFromSearchString(new SearchRequestHandler(Application.getInstance()), keyword.toString().trim(), "");

            List<IMetaItem> listItem = new ArrayList<>();

            // Maps the tracker floor to a level key prefixed with no-building: 0 gives
            // no-buildingL1, 2 gives no-buildingL2, -2 gives no-buildingB2, -1 gives
            // no-buildingB-2 and -4 gives no-buildingB-7. Floor 4 and floors outside -7 to 6 leave
            // key null. The distance helpers compare it with each item's mapname.
            int int_userlevel = mLocationTracker.getLevel();
            String key = null;

            switch (int_userlevel){
                case -7:
                case -6:
                case -5:
                case -4:
                    key = "no-building" + "B"+String.valueOf((int_userlevel-1)-2);
                    break;
                case -3:
                    if("no-building".contains("J1")){
                        key = "no-building" + "B"+String.valueOf((int_userlevel - 1) - 1)+"M";
                    }else{
                        key = "no-building" + "B"+String.valueOf(int_userlevel*-1);
                    }
                    break;
                case -2:
                    if("no-building".contains("J1") || "no-building".contains("T2")){
                        key = "no-building" + "B"+String.valueOf((int_userlevel-1)-1);
                    }else{
                        key = "no-building" +"B"+String.valueOf(int_userlevel*-1);
                    }
                    break;
                case -1:
                    if("no-building".contains("J1")){
                        key = "no-building" +"B"+String.valueOf(int_userlevel-1)+"M";
                    }else{
                        key = "no-building"+"B"+String.valueOf(int_userlevel-1);
                    }
                    break;
                case 0:
                    key = "no-building" +"L"+String.valueOf(int_userlevel+1);
                    break;
                case 1:
                    if("no-building".contains("J1")){
                        key = "no-building" + "L"+String.valueOf(int_userlevel)+"M";
                    }else {
                        key = "no-building" + "L"+String.valueOf(int_userlevel + 1);
                    }
                    break;
                case 2:
                    if("no-building".contains("J1")){
                        key = "no-building"+"L"+String.valueOf(int_userlevel+1);
                    }else{
                        key = "no-building"+"L"+String.valueOf(int_userlevel);
                    }
                    break;
                case 3:
                    if ("no-building".contains("J1")) {
                        key = "no-building" +"L"+String.valueOf(int_userlevel+1);
                    }else if("no-building".contains("T4")){
                        key = "no-building" + "L"+String.valueOf((int_userlevel-1))+"M";
                    }else{
                        key = "no-building" +"L"+String.valueOf(int_userlevel);
                    }
                    break;
                case 4:
                    if("no-building".contains("J1")){
                        key = "no-building" + "L"+String.valueOf(int_userlevel)+"M";
                    }else{
                        if ("no-building".contains("T3")) {
                            key = "no-building" +"L"+String.valueOf((int_userlevel));
                        }else if("no-building".contains("T2")){
                            key = "no-building"+"L"+String.valueOf((int_userlevel-1));
                        }
                    }
                    break;
                case 5:
                    key = "no-building"+"L"+String.valueOf((int_userlevel));
                    break;
                case 6:
                    key = "no-building" + "L"+String.valueOf((int_userlevel-1))+"D";
                    break;
            }

            int key_id = "no-building".hashCode();
            boolean has_building = false, has_buildingT1 = false, has_buildingT2 = false, has_buildingT3 = false, has_buildingT4 = false;

            List<IMetaItem> list_defnobuilding = filteredData.get(key_id);

            if("no-building".equals("no-building")){
                List<IMetaItem> listItemsam = new ArrayList<>();
                // temp is the bucket itself, so sortCarpark reorders the bucket in place; for car
                // park searches, items come out in mapname order, with the A suffix from
                // addToTerminal before B.
                List<IMetaItem> temp = list_defnobuilding;
                if (keyword.toString().replace(" ", "").toLowerCase().contains("carpa")) {
                    temp = sortCarpark(temp);
                }
                listItemsam.addAll(temp);
                listItem.addAll(listItemsam);
            }else{
                if (list_defnobuilding.size() > 0) {
                    has_building = true;

                    for (IMetaItem m : list_defnobuilding) {
                        if (m.getMetaTitle().toLowerCase(Locale.getDefault()).contains(keyword.toString().toLowerCase(Locale.getDefault()))) {
                            has_building = false;
                        }
                    }

                    if (has_building) {
                        listItem.addAll(getExact(filteredData, keyword.toString(), "no-building",key));
                        Collection<? extends IMetaItem> temp = getSortedByDistanceFiltered(list_defnobuilding, keyword.toString().trim(), key);
                        if (temp.size() > 0) {
                            listItem.add(MetaItem.getTerminalInstance("no-building".replace("T", "Terminal ")));
                            listItem.addAll(temp);
                        }
                    } else {
                        Collection<? extends IMetaItem> temp = getSortedByDistance(list_defnobuilding, keyword.toString().trim(), key);
                        if (temp.size() > 0) {
                            listItem.add(MetaItem.getTerminalInstance("no-building".replace("T", "Terminal ")));
                            listItem.addAll(temp);
                        }
                    }
                }

                switch (("no-building").hashCode()) {
                    case 2653: //T1
                        if (("no-building").equals("T1")) {
                            if (filteredData.get("T2".hashCode()).size() > 0 || filteredData.get("T3".hashCode()).size() > 0 || filteredData.get("T4".hashCode()).size() > 0) {
                                has_buildingT1 = true;
                            } else {
                                has_buildingT1 = false;
                            }
                            break;
                        }
                    case 2654: //T2
                        if (("no-building").equals("T2")) {
                            if (filteredData.get("T1".hashCode()).size() > 0 || filteredData.get("T3".hashCode()).size() > 0 || filteredData.get("T4".hashCode()).size() > 0) {
                                has_buildingT2 = true;
                            } else {
                                has_buildingT2 = false;
                            }
                            break;
                        }
                    case 2655: //T3
                        if (("no-building").equals("T3")) {
                            if (filteredData.get("T1".hashCode()).size() > 0 || filteredData.get("T2".hashCode()).size() > 0 || filteredData.get("T4".hashCode()).size() > 0) {
                                has_buildingT3 = true;
                            } else {
                                has_buildingT3 = false;
                            }
                            break;
                        }
                    case 2656: //T4
                        if (("no-building").equals("T4")) {
                            if (filteredData.get("T1".hashCode()).size() > 0 || filteredData.get("T2".hashCode()).size() > 0 || filteredData.get("T3".hashCode()).size() > 0) {
                                has_buildingT4 = true;
                            } else {
                                has_buildingT4 = false;
                            }
                            break;
                        }
                }
                if (has_buildingT1 || has_buildingT2 || has_buildingT3 || has_buildingT4) {
                    listItem.add(MetaItem.getTerminalInstance("Other terminals"));
                }

                for (int i = 0; i < filteredData.size(); i++) {
                    int id = filteredData.keyAt(i);
                    if (id != "no-building".hashCode()) {
                        Collection<IMetaItem> temp = filteredData.get(id);
                        List<IMetaItem> list = new ArrayList<>();

                        for (IMetaItem inititem : temp) {
                            list.add(inititem);
                        }

                        if (keyword.toString().toString().replace(" ", "").toLowerCase().contains("carpa")) {
                            list = sortCarpark(list);
                        }
                        if (has_building) {
                            List<IMetaItem> listItemsam = new ArrayList<>();
                            for (IMetaItem m : list) {
                                if (!m.getMetaTitle().toLowerCase(Locale.getDefault()).contains(keyword.toString().toLowerCase(Locale.getDefault()))) {
                                    listItemsam.add(m);
                                }
                            }
                            listItem.addAll(listItemsam);
                        } else {
                            listItem.addAll(list);
                        }
                    }
                }
            }

            mFilterResults.values = listItem;
            mFilterResults.count = listItem.size();
            return mFilterResults;
        }

        /**
         * Results are dropped when the view is gone or when an item was selected while the search
         * ran, so a late response cannot replace the list shown for that selection.
         */
        @Override
        protected void publishResults(CharSequence keyword, FilterResults filterResults) {

            if (mView != null && filterResults.values != null && !isSelected) {
                mView.displaySuggestions((List<IMetaItem>) filterResults.values);

            }
        }

        /**
         * Walks the response token by token, looking for a results field whose value is an array,
         * and hands that array to handleResultArray. Entering objects and arrays lets it reach
         * nested fields; other names are consumed and their primitive values skipped.
         * JsonReader.hasNext is false at the end of the current object or array, so the walk stops
         * at the first closing bracket it meets.
         */
        private void handleResult(JsonReader reader) throws IOException {

            final String RESULTS = "results";

            while (reader.hasNext()) {
                JsonToken peek = reader.peek();
                switch (peek) {
                    case NAME:
                        final String name = reader.nextName();

                        if (name.equals(RESULTS)) {
                            if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                                handleResultArray(reader);
                            }
                        }

                        break;

                    case END_DOCUMENT:
                        reader.close();
                        Timber.d(TAG, "Token [" + peek + "]");
                        break;

                    case BEGIN_ARRAY:
                        reader.beginArray();
                        break;

                    case END_ARRAY:
                        reader.endArray();
                        break;

                    case BEGIN_OBJECT:
                        reader.beginObject();
                        break;

                    case END_OBJECT:
                        reader.endObject();
                        break;

                    default:
                        reader.skipValue();
                        Timber.d(TAG, "Token [" + peek + "]");
                        break;
                }
            }
        }

        /**
         * Adjusts car park mapnames and stores the item in the no-building bucket. A name
         * containing T1 Car has T2 in its mapname changed to T1. Car Park or Car park 3A/4A and
         * 3B/4B get A or B appended when the mapname is exactly four characters long. Because of
         * that length test, an item already suffixed by an earlier search is left alone.
         * setMapname changes the Metadata object itself.
         */
        private void addToTerminal(Metadata metadata) {
            int key;
            String bkey = metadata.getMetaMapname();

            if (metadata.getName().contains("T1 Car")) {
                bkey = metadata.getMetaMapname().replace("T2", "T1");
                metadata.setMapname(bkey);
            } else if (metadata.getName().contains("Car Park 3A") || metadata.getName().contains("Car Park 4A")) {

                if (bkey.length() == 4) {
                    bkey = metadata.getMetaMapname().toString() + "A";
                    metadata.setMapname(bkey);
                }
            } else if (metadata.getName().contains("Car Park 3B") || metadata.getName().contains("Car Park 4B")) {
                if (bkey.length() == 4) {
                    bkey = metadata.getMetaMapname().toString() + "B";
                    metadata.setMapname(bkey);
                }
            } else if (metadata.getName().contains("Car park 3A") || metadata.getName().contains("Car park 4A")) {
                if (bkey.length() == 4) {
                    bkey = metadata.getMetaMapname().toString() + "A";
                    metadata.setMapname(bkey);
                }
            } else if (metadata.getName().contains("Car park 3B") || metadata.getName().contains("Car park 4B")) {
                if (bkey.length() == 4) {
                    bkey = metadata.getMetaMapname().toString() + "B";
                    metadata.setMapname(bkey);
                }
            }

            MetaItem.getTerminalAndLevel(bkey);
            key = "no-building".hashCode();
            filteredData.get(key).add(metadata);
        }

        /**
         * Reads the results array one element at a time, turning each into a SmartItem and passing
         * it on unless its type is on the ignore list. The reader must be positioned at the start
         * of the array.
         */
        private void handleResultArray(JsonReader reader) throws IOException {

            reader.beginArray();

            while (reader.hasNext()) {
                SmartItem smartItem = mSmartGson.fromJson(reader, SmartItem.class);
                if (typeShouldIgnore(smartItem.getType())) {
                    continue;
                }
                addToFilteredResult(smartItem);
            }

            reader.endArray();
        }

        /**
         * Turns one search hit into bucket entries. A grouped place type, found by its title, is
         * merged into sLevels and sLevelIDs, and only the first hit per title and terminal becomes
         * a Metadata row, so five toilet hits in one terminal show as one row. Otherwise the
         * trimmed id is looked up in MapUtils.metamap and each match is added, shops only when
         * they have a unit number. Failing that, the title is looked up, and for airline lounges
         * only entries whose localRef equals the id are kept.
         */
        private void addToFilteredResult(SmartItem smartItem) {

            Metadata metadata;
            String smartKey = smartItem.getTitle();
            String smartId = smartItem.getId().trim();
            boolean proceed = false;

            if (MetaItem.isSpecialType(smartKey)) {

                proceed = concatOrAddToSpecialType(smartItem.getTitle(), smartItem.getId());

                if (proceed) {
                    metadata = Metadata.getInstance(smartItem);
                    addToTerminal(metadata);
                }

                return;
            }

            if (MapUtils.metamap.containsKey(smartId)) {

                for (Metadata m : MapUtils.metamap.get(smartId)) {
                    // shops are only added when they have a unit number
                    if (!m.getCategory().equals("shop")) {
                        addToTerminal(m);
                    } else {
                        if (m.getUnitNo() == null) {
                            continue;
                        } else {
                            addToTerminal(m);
                        }
                    }
                }

            } else if (MapUtils.metamap.containsKey(smartKey)) {

                if (smartItem.getType().equals("airline_lounge")) {

                    for (Metadata m : MapUtils.metamap.get(smartKey)) {
                        if (m.getLocalRef().equals(smartId)) {
                            addToTerminal(m);
                        }
                    }

                    return;
                }

                for (Metadata m : MapUtils.metamap.get(smartKey)) {
                    addToTerminal(m);
                }
            }
        }

        /**
         * Receives the raw search response, fills the buckets through handleResult, then reports
         * the keyword to analytics along with whether the results array was empty. Parse errors
         * are printed, and whatever was parsed before the error stays in the buckets.
         */
        private class SearchRequestHandler extends WSListener {

            private SearchRequestHandler(Context context) {
                super(context);
            }

            @Override
            public void onSmartSearchReceived(String keyword, String data) {
                super.onSmartSearchReceived(keyword, data);

                JsonReader jsonReader = new JsonReader(new StringReader(data));

                try {
                    handleResult(jsonReader);

                    // Handle Omniture
                    HashMap<String, Object> omniture_data = new HashMap<>();
                    omniture_data.put("s.evar11", search_keyword);
                    // The body is parsed again with org.json just to count results; an empty array
                    // gives Value Not Found - followed by the keyword.
                    omniture_data.put("s.evar13", ((new JSONObject(data).getJSONArray("results").length() == 0)? "Value Not Found - ":"Value Found - ") + search_keyword);
                    omniture_data.put("s.prop11", search_keyword);
                    omniture_data.put("s.prop13", ((new JSONObject(data).getJSONArray("results").length() == 0)? "Value Not Found - ":"Value Found - ") + search_keyword);
                    Analytics.trackAction("s.event24", omniture_data);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Browses local data without the web service, driven by strings of the form terminal-category
     * built by performLocalFilter.
     */
    private class CategoryFilter extends Filter {

        private FilterResults mFilterResults;

        /**
         * Runs once, on the first performLocalFilter call, and resets the shared level maps.
         */
        CategoryFilter() {
            sLevels = new SparseArrayCompat<>();
            sLevelIDs = new SparseArrayCompat<>();
        }

        /**
         * Picks the list for the category part: airport services gives the Gate, Checkin and Belt
         * items, as_terminal gives the four terminal items, and anything else scans the route data
         * with typeShouldAdd and sorts matches by title. The FilterResults object is created once
         * and reused on every run.
         */
        @Override
        protected FilterResults performFiltering(CharSequence keyword) {

            if (mFilterResults == null) {
                mFilterResults = new FilterResults();
            }

            List<IMetaItem> metaitems = new ArrayList<>();

            // Throws IllegalArgumentException when the string has no dash, as with shop alone.
            String[] choices = getFilterComponent(keyword.toString());

            // airport services
            if (choices[1].toLowerCase().equals(FILTER_AIRPORT_SERVICES)) {

                metaitems = generateAsMetaItems(as_array);
            } else if (choices[1].toLowerCase().equals("as_terminal")) {
                // airport terminals
                metaitems = generateAsMetaItems(as_terminal_array);

                if (!metaitems.get(0).getMetaTitle().toLowerCase().contains("terminal")) {
                    metaitems = sortByMetaTitle(metaitems);
                }
            } else {

                // The catch covers getFilterComponent inside typeShouldAdd; on that exception the
                // list keeps what was added so far.
                try {
                    for (Metadata m : metadatas) {
                        if (typeShouldAdd(m, keyword.toString())) {
                            metaitems.add(m);
                        }
                    }

                    metaitems = sortByMetaTitle(metaitems);
                } catch (IllegalArgumentException e) {
                    Timber.w(TAG, "performFiltering: ", e);
                }
            }

            mFilterResults.values = metaitems;
            mFilterResults.count = metaitems.size();

            return mFilterResults;
        }

        /**
         * Builds type-1 menu items from titles. Each mapname is the title with Terminal replaced
         * by T, so Terminal 4 gives T4 and Gate stays Gate. Clearing isSelected lets keyword
         * results appear again once a menu is shown.
         */
        private List<IMetaItem> generateAsMetaItems(String[] data) {

            isSelected = false;
            List<IMetaItem> list = new ArrayList<>();
            for (final String title : data) {
                list.add(new MetaItem() {
                    @Override
                    public String getMetaTitle() {
                        return title;
                    }

                    @Override
                    public String getMetaMapname() {
                        return title.replace("Terminal ", "T");
                    }

                    @Override
                    public int getItemType() {
                        return 1;
                    }
                });
            }
            return list;
        }

        /**
         * Matches one route item against a terminal-category string. The category part must match
         * the item's category: attractions maps to attraction, all to shop, dine or attraction,
         * and gate, checkin and belt to themselves. The terminal part must be all or contain the
         * item's lowercased terminal. So t2-dine keeps dine items in T2, and an unknown category
         * gives false.
         */
        private boolean typeShouldAdd(Metadata metadata, String categoryTerminal) {
            boolean matchWith = false;

            String[] choices = getFilterComponent(categoryTerminal);
            String category = metadata.getCategory();
            String[] tl = MetaItem.getTerminalAndLevel(metadata.getMapname());

            String metaTerminal = tl[0].toLowerCase();

            switch (choices[1]) {
                case FILTER_SHOP:
                    matchWith = category.equals("shop");
                    break;

                case FILTER_DINE:
                    matchWith = category.equals("dine");
                    break;

                case FILTER_ATTRACTIONS:
                    matchWith = category.equals("attraction");
                    break;

                case FILTER_ALL:
                    matchWith = category.equals("shop") || category.equals("dine") || category.equals("attraction");
                    break;

                case SUB_FILTER_AIRPOT_GATE:
                    matchWith = category.equals("gate");
                    break;

                case SUB_FILTER_AIRPOT_CHECKIN:
                    matchWith = category.equals("checkin");
                    break;

                case SUB_FILTER_AIRPOT_BELT:
                    matchWith = category.equals("belt");
                    break;
            }

            boolean moreMatch = choices[0].equals(FILTER_ALL) || choices[0].contains(metaTerminal);

            return matchWith && moreMatch;
        }

        /**
         * Splits on dashes. Fewer than two parts throws; extra parts are allowed, and callers read
         * only the first two.
         */
        private String[] getFilterComponent(String keyword) {
            String[] choices = keyword.split("-");
            if (choices.length < 2) {
                throw new IllegalArgumentException("Incomplete filter string: " + keyword);
            }
            return choices;
        }

        /**
         * Unlike the keyword filter, this ignores isSelected, so category lists appear even after
         * a selection.
         */
        @Override
        protected void publishResults(CharSequence keyword, FilterResults filterResults) {

            if (filterResults != null && mView != null) {
                mView.displaySuggestions((List<IMetaItem>) filterResults.values);
            }
        }
    }

    /**
     * Records a grouped-type hit per title and terminal, using the id passed as mapname and
     * splitting it into terminal and level with MetaItem.getTerminalAndLevel. The first hit stores
     * its level and id and returns true. Later hits add the level only if it is new and always
     * append the id, returning false. Ids at L1, L3, L1 leave sLevels as L1,L3 and three ids in
     * sLevelIDs.
     */
    private boolean concatOrAddToSpecialType(String title, String mapname) {

        String[] tandl = MetaItem.getTerminalAndLevel(mapname);
        String terminal = tandl[0];
        String level = tandl[1];

        int key = generateSpecialKey(title, terminal);
        String values = sLevels.get(key, "");

        if (values.isEmpty()) {
            sLevels.put(key, level);
            sLevelIDs.put(key, mapname);

            return true;
        }

        if (!Arrays.asList(values.split(",")).contains(level)) {
            sLevels.put(key, String.format("%s,%s", values, level));
        }

        sLevelIDs.put(key, String.format("%s,%s", sLevelIDs.get(key), mapname));
        return false;
    }

    /**
     * Key shared by sLevels and sLevelIDs: the hashCode of tag in lower case, a dash and tid
     * unchanged. Toilets and toilets therefore share a key, while t2 and T2 do not.
     */
    private int generateSpecialKey(String tag, String tid) {
        return String.format("%s-%s", tag.toLowerCase(), tid).hashCode();
    }

    // collect items of all terminals whose title contains the keyword, sorted by distance
    private Collection<? extends IMetaItem> getExact(SparseArrayCompat<List<IMetaItem>> listCollection, String keyword, String terminal,String level) {

        // The keyword is lowercased with the default locale, as the titles are, so matching
        // ignores case. The named terminal's bucket must exist, because its list is passed
        // straight to addAll.
        List<IMetaItem> listItemsam2 = new ArrayList<>();
        keyword = keyword.toLowerCase(Locale.getDefault());
        List<IMetaItem> listcomplete = new ArrayList<>();
        listcomplete.addAll(listCollection.get(terminal.hashCode()));

        for (int i = 0; i < listCollection.size(); i++) {
            int id = listCollection.keyAt(i);
            if (id != terminal.hashCode()) {
                listcomplete.addAll(listCollection.get(id));
            }
        }

        for (IMetaItem m : listcomplete) {
            if (m.getMetaTitle().toLowerCase(Locale.getDefault()).contains(keyword)) {
                listItemsam2.add(m);
            }
        }

        return getSortedByDistanceForExact(listItemsam2, keyword, level);

    }

    /**
     * Ranks by distance the items whose title does not contain the keyword. Each map feature with
     * a localRef is paired with items whose getLocalRef_noA equals it. Distance is metres from the
     * user, plus 200 when transit status differs from the user's, plus 20 when the item's mapname
     * differs from level, so an item 80 m away on the user's side but another level scores 100.
     * Only paired items are returned, once per matching feature.
     */
    private Collection<? extends IMetaItem> getSortedByDistanceFiltered(List<IMetaItem> listcurrent, String keyword, String level) {
        keyword = keyword.toLowerCase(Locale.getDefault());

        List<IMetaItem> newImetaitem = new ArrayList<>();

        for (Feature feature : MapUtils.geojson) {

            if (feature.hasProperty("localRef")) {
                String localRef = feature.getStringProperty("localRef");

                for (IMetaItem m : listcurrent) {
                    if (m instanceof Metadata) {
                        Metadata metadata = (Metadata) m;
                        if (metadata.getLocalRef_noA().equals(localRef)) {

                            if (metadata.getMetaTitle().toLowerCase(Locale.getDefault()).contains(keyword)) {
                                continue;
                            }
                            Position _pos = (Position) feature.getGeometry().getCoordinates();

                            Double distance = calculateDistance(_pos);
                            boolean isLocationTransit = fragment.isUserLocationInAnyTransitArea();
                            boolean isTransit;
                            // An item counts as transit only when the keyword mentions trans, with
                            // a null area taken as transit. For other keywords every item is
                            // non-transit, so a user inside transit gets +200 on all of them.
                            if (keyword.toLowerCase().contains("trans")) {
                                if (metadata.getArea() != null)
                                    isTransit = metadata.getArea().toString().equals("transit");
                                else
                                    isTransit = true;
                            } else
                                isTransit = false;

                            if (isLocationTransit && !isTransit) {
                                distance += 200;
                            }
                            if (!isLocationTransit && isTransit) {
                                distance += 200;
                            }
                            if (!metadata.getMetaMapname().equals(level)) {
                                distance += 20;
                            }
                            metadata.setDistance(distance);
                            newImetaitem.add(m);

                        }
                    }

                }
            }
        }

        return sortByDistance(newImetaitem);
    }

    /**
     * Uses the same distance rule as getSortedByDistanceFiltered, but keeps the whole list and
     * sorts it in place. Items whose space-free title contains the keyword get d - 1000 instead,
     * so 150 m becomes -850 and they lead the list. Items with no matching feature keep whatever
     * distance they last had.
     */
    private Collection<? extends IMetaItem> getSortedByDistance(List<IMetaItem> listcurrent, String keyword, String level) {

        for (Feature feature : MapUtils.geojson) {

            if (feature.hasProperty("localRef")) {
                String localRef = feature.getStringProperty("localRef");

                for (IMetaItem m : listcurrent) {
                    if (m instanceof Metadata) {
                        Metadata metadata = (Metadata) m;
                        if (metadata.getLocalRef_noA().equals(localRef)) {
                            Position _pos = (Position) feature.getGeometry().getCoordinates();

                            Double distance = calculateDistance(_pos);

                            boolean isLocationTransit = fragment.isUserLocationInAnyTransitArea();
                            boolean isTransit;
                            if (keyword.toLowerCase().contains("trans")) {
                                if (metadata.getArea() != null)
                                    isTransit = metadata.getArea().toString().equals("transit");
                                else
                                    isTransit = true;
                            } else
                                isTransit = false;

                            if (isLocationTransit && !isTransit) {
                                distance += 200;
                            }
                            if (!isLocationTransit && isTransit) {
                                distance += 200;
                            }

                            if (!metadata.getMetaMapname().equals(level)) {
                                distance += 20;
                            }

                            // Stripping spaces on both sides makes CarPark3A match a title like
                            // Car Park 3A.
                            keyword = keyword.replace(" ", "");
                            keyword = keyword.toLowerCase();
                            if (metadata.getMetaTitle().replace(" ", "").toLowerCase().contains(keyword.toLowerCase())) {
                                // Negating 1000 - d keeps nearer title matches ahead of farther
                                // ones: 50 m gives -950, which sorts before -850.
                                distance = 1000 - distance;
                                distance = distance * (-1);
                            }
                            metadata.setDistance(distance);
                        }
                    }

                }
            }
        }

        return sortByDistance(listcurrent);
    }

    /**
     * Same distance rule as the other helpers, without the title bonus, for items already known to
     * contain the keyword. Sorts the given list in place and returns it.
     */
    private Collection<? extends IMetaItem> getSortedByDistanceForExact(List<IMetaItem> listcurrent, String keyword, String level) {

        for (Feature feature : MapUtils.geojson) {

            if (feature.hasProperty("localRef")) {
                String localRef = feature.getStringProperty("localRef");

                for (IMetaItem m : listcurrent) {
                    if (m instanceof Metadata) {
                        Metadata metadata = (Metadata) m;
                        if (metadata.getLocalRef_noA().equals(localRef)) {
                            Position _pos = (Position) feature.getGeometry().getCoordinates();

                            Double distance = calculateDistance(_pos);

                            boolean isLocationTransit = fragment.isUserLocationInAnyTransitArea();
                            boolean isTransit;
                            if (keyword.toLowerCase().contains("trans")) {
                                if (metadata.getArea() != null)
                                    isTransit = metadata.getArea().toString().equals("transit");
                                else
                                    isTransit = true;
                            } else
                                isTransit = false;

                            if (isLocationTransit && !isTransit) {
                                distance += 200;
                            }
                            if (!isLocationTransit && isTransit) {
                                distance += 200;
                            }


                            if (!metadata.getMetaMapname().equals(level)) {
                                distance += 20;
                            }

                            metadata.setDistance(distance);
                        }
                    }

                }
            }
        }
        return sortByDistance(listcurrent);
    }


    /**
     * Straight-line metres from the tracker's last location to the position, via
     * Location.distanceTo. Returns 0 before any location is known, so every item ties before
     * penalties are added.
     */
    public double calculateDistance(Position pos) {
        Location location = mLocationTracker.getLocation();
        if (location == null)
            return 0;

        Location shopLocation = new Location("Shop Location");
        shopLocation.setLatitude(pos.getLatitude());
        shopLocation.setLongitude(pos.getLongitude());

        return location.distanceTo(shopLocation);
    }

    /**
     * Haversine distance on a 6371 km sphere, converted to metres and combined with the altitude
     * difference by Pythagoras. The arguments are both latitudes, then both longitudes, then both
     * altitudes. Points 0.001 degrees of latitude apart at equal altitude come out about 111 m
     * apart; the same point at altitudes 10 and 4 gives 6.
     */
    public double calculateDistance(double lat1, double lat2, double lng1, double lng2, double alt1, double alt2) {
        double earthRadius = 6371; //km

        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);

        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);

        double a = sindLat * sindLat + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sindLng * sindLng;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;
        // Converting to metres lets the altitude difference, taken as metres, be combined in the
        // same unit.
        dist = (dist * 1000);

        return Math.sqrt(Math.pow(dist, 2) + Math.pow(alt1 - alt2, 2));
    }

    /**
     * Hit types that never become suggestions. Every comparison ignores case except flightData,
     * which is a case-sensitive substring test, so flightDataArrival is dropped but flightdata is
     * kept.
     */
    private boolean typeShouldIgnore(String type) {
        return type.equalsIgnoreCase("airlines")
                || type.equalsIgnoreCase("shop_offer")
                || type.equalsIgnoreCase("dine_offer")
                || type.equalsIgnoreCase("city")
                || type.equalsIgnoreCase("highlight")
                || type.equalsIgnoreCase("itineraries")
                || type.equalsIgnoreCase("airport_info")
                || type.contains("flightData");
    }

    /**
     * Sorts in place by mapname in plain string order, so B2 comes before L1, and returns the same
     * list.
     */
    private List<IMetaItem> sortCarpark(List<IMetaItem> data) {

        Collections.sort(data, new Comparator<IMetaItem>() {
            @Override
            public int compare(IMetaItem o1, IMetaItem o2) {
                return o1.getMetaMapname().toString().compareTo(o2.getMetaMapname().toString());
            }
        });
        return data;
    }

    /**
     * Sorts in place by title, case-sensitive. Every element must be a Metadata, or the cast
     * throws ClassCastException.
     */
    private List<IMetaItem> sortByMetaTitle(List<IMetaItem> data) {
        Collections.sort(data, new Comparator<IMetaItem>() {
            @Override
            public int compare(IMetaItem o1, IMetaItem o2) {
                Metadata b1 = (Metadata) o1;
                Metadata b2 = (Metadata) o2;

                return b1.getMetaTitle().compareTo(b2.getMetaTitle());
            }
        });
        return data;
    }

    /**
     * Sorts in place, nearest first, by each Metadata's stored distance, so negative values from
     * the title bonus come first. Every element must be a Metadata.
     */
    private List<IMetaItem> sortByDistance(List<IMetaItem> data) {
        Collections.sort(data, new Comparator<IMetaItem>() {
            @Override
            public int compare(IMetaItem o1, IMetaItem o2) {
                Metadata b1 = (Metadata) o1;
                Metadata b2 = (Metadata) o2;

                return Double.compare(b1.getDistance(), b2.getDistance());
            }
        });
        return data;
    }
    /**
     * Scratch list that handleOnItemClick refills with the Metadata for the chosen level before
     * sorting it by distance.
     */
    List<IMetaItem> list;
}
