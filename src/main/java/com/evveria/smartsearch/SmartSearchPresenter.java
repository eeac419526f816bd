/*
 * Drives a search box over airport map data. Typed text goes through a Filter that calls a search
 * web service, sorts the hits into per-building lists and orders them by distance from the user's
 * current location. Category taps go through a second Filter over locally loaded route metadata.
 * Tapped items either publish map references to the view or replace the suggestions with terminal,
 * level or service choices. Both filters and the tap handler share the level tables sLevels and
 * sLevelIDs, the static isSelected flag that decides whether text results reach the view, and the
 * location tracker registered in the constructor. After onViewDetach clears the view, neither
 * filter publishes results.
 */
package com.evveria.smartsearch;

import android.content.Context;
import android.location.Location;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.widget.Filter;
import android.widget.Filterable;

import com.adobe.mobile.Analytics;
import com.belnevo.smartsearch.IMetaItem;
import com.belnevo.smartsearch.MetaItem;
import com.belnevo.smartsearch.SmartItem;
import com.lanletor.LanleTorFragment;
import com.lanletor.helpers.MapUtils;
import com.lanletor.models.Metadata;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.models.Position;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.ShopHelper;
import com.evveria.main.Application;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the interactor for the search view and as a Filterable whose filter is the text filter;
 * the category filter is kept apart and reached only through performLocalFilter.
 */
public class SmartSearchPresenter implements SmartSearchContractor.Interactor,Filterable {
    private static final String TAG = "SmartSearchPresenter";

    /**
     * Static and public, so every instance and any outside code share it. search() skips the web
     * request while it is true, and MyFilter.publishResults drops results while it is true. A tap
     * sets it; showing level, service or terminal choices clears it.
     */
    public static boolean isSelected = true;

    private SmartSearchContractor.View mView;
    /**
     * Route metadata taken once at construction; CategoryFilter scans it for category and terminal
     * matches.
     */
    private final List<Metadata> metadatas;
    private MyFilter mFilter;
    private final MyLocationTracker mLocationTracker;
    /**
     * Service titles, matched by exact title in proceedIfAirportServices, as are the terminal
     * titles below.
     */
    private final String[] as_array;
    private final String[] as_terminal_array;
    /**
     * Lowercased service title, for example "gate", remembered from the service tap so the later
     * terminal tap can build a composite such as "t1-gate".
     */
    private String as_type;
    /**
     * Per type-and-terminal key (see generateSpecialKey), a comma-separated list of the distinct
     * levels at which a special-type item was found, e.g. "L1,L2".
     */
    private SparseArrayCompat<String> sLevels;
    /**
     * Same keys as sLevels, but a comma-separated list of every id seen for that key, including
     * several on one level; handleOnItemClick splits it to find the ids on a chosen level.
     */
    private SparseArrayCompat<String> sLevelIDs;
    /**
     * Set when a special-type tap has computed a nearest-first list; cleared by each new text
     * search and each category filter.
     */
    private boolean isSpecial = false;
    /**
     * Query of the running search, kept so the web-service listener can send it to analytics.
     */
    CharSequence search_keyword = "";
    /**
     * Created here rather than obtained from a host; it is used only to ask whether the user's
     * location is in a transit area when weighting distances.
     */
    LanleTorFragment fragment = new LanleTorFragment();
    /**
     * Candidates from the last special-type tap, sorted by distance; index 0 is what gets
     * published.
     */
    List<IMetaItem> list;

    /**
     * The cast means any object that is not the contract's View fails here with a
     * ClassCastException.
     */
    public SmartSearchPresenter(Object view) {

        // while set, search() does not call the web service
        isSelected = true;
        mView = (SmartSearchContractor.View) view;
        metadatas = MapUtils.getInstance().getRouteData();
        as_array    = new String[]{"Gate", "Checkin", "Belt"};
        as_terminal_array = new String[]{"Terminal 1", "Terminal 2", "Terminal 3", "Terminal 4"};
        // MyFilter's constructor assigns sLevels and sLevelIDs, so this must run before any search
        // or tap reads them.
        mFilter = new MyFilter();
        mLocationTracker = new MyLocationTracker();
        // Keeps the tracker's location, building and level current; onViewDetach removes this
        // registration.
        FusedLocationProviderApi.Api.get().requestLocationUpdates(mLocationTracker);
    }

    /**
     * Three outcomes: an empty string clears the filter's stored results and the suggestions;
     * while isSelected is set, the stale per-building results are dropped without a request;
     * otherwise the web search runs on the filter's worker thread and its results arrive in
     * MyFilter.publishResults.
     */
    @Override
    public void search(String searchString) {
        if (mView != null) {
            mView.showFilterArea(false);
            if (searchString.length() == 0) {
                getFilter().filter(searchString);
                mView.displaySuggestions(Collections.<IMetaItem>emptyList());
            }

            else  if(isSelected)
            {
                ((MyFilter) getFilter()).clearFilteredResult();
                mView.displaySuggestions(Collections.<IMetaItem>emptyList());
            }
            else {
                {
                    // A new text search ends the special-type mode, so Metadata taps publish their
                    // own local ref again.
                    isSpecial = false;
                    mView.showProgress();
                getFilter().filter(searchString);}
            }

        }
    }


    /**
     * Dispatches on the tapped item. Special-type titles (see MetaItem.isSpecialType) lead to a
     * level choice or to the nearest instance. Items of type 1 are level, service or terminal
     * choices. "Back" refocuses the box. Plain Metadata publishes a local ref. Branches that do
     * not return end by clearing the suggestions.
     */
    @Override
    public void handleOnItemClick(IMetaItem metaItem) {
        HashMap<String, String> _flurryParams = new HashMap<String, String>(1);

        HashMap<String, Object> search_map = new HashMap<>();
        search_map.put("s.evar19", metaItem.getMetaDesc() + " " + "-" + " " + metaItem.getMetaTitle());
        search_map.put("s.prop19", metaItem.getMetaDesc() + " " + "-" + " " + metaItem.getMetaTitle());
        Analytics.trackAction("s.event1", search_map);
        _flurryParams.put("name", metaItem.getMetaTitle());
        _flurryParams.put("type", metaItem.getCategory());
        // The analytics calls run before any branching, so every tap is counted, "Back" included.
        FlurryHelper.sendFlurryEvent("Counts of people searching via the search bar in Getting Around", _flurryParams);

        mView.removeFocus();
        // Set before the branches so a text result still being computed is not shown over what
        // this tap displays; branches that show a new choice list clear it again.
        isSelected = true;

        if(MetaItem.isSpecialType(metaItem.getMetaTitle()))
        {
            // Only these two categories try to jump straight to the user's current level; any
            // other special type gets the level list from the else branch.
            if(metaItem.getCategory().equals("Toilets")||metaItem.getCategory().equals("Automated Teller Machine (ATM)")) {
                String toiletBuilding = ShopHelper.getToiletBuilding(metaItem.getMetaMapname());
                String atmBuilding = ShopHelper.getATMBuilding(metaItem.getMetaMapname());
                // Building and level come from the location tracker, so the outcome depends on its
                // last update.
                String currentBuilding = mLocationTracker.getBuilding();
                int currentLevel = mLocationTracker.getLevel();
                String levelStr = "";

                // When the user stands in the building that holds this item, the level they are on
                // is picked instead of asking.
                if (currentBuilding.equals(toiletBuilding) || currentBuilding.equals(atmBuilding)) {
                    // Maps the tracker's level index to the labels stored in sLevels: -3 to -1
                    // become "B3" to "B1" and 0 to 3 become "L1" to "L4", e.g. -2 gives "B2" and 1
                    // gives "L2". Any other index leaves the label empty, and generateLevel then
                    // looks for an empty level.
                    switch (currentLevel) {
                        case -3:
                            levelStr = "B" + String.valueOf(currentLevel * -1);
                            break;
                        case -2:
                            levelStr = "B" + String.valueOf(currentLevel * -1);
                            break;
                        case -1:
                            levelStr = "B" + String.valueOf(currentLevel * -1);
                            break;
                        case 0://TERMINAL LEVEL L1
                            levelStr = "L" + String.valueOf(currentLevel + 1);
                            break;
                        case 1://TERMINAL LEVEL L2
                            levelStr = "L" + String.valueOf(currentLevel + 1);
                            break;
                        case 2://TERMINAL LEVEL L3
                            levelStr = "L" + String.valueOf(currentLevel + 1);
                            break;
                        case 3://TERMINAL LEVEL L4
                            levelStr = "L" + String.valueOf(currentLevel + 1);
                            break;
                    }
                    // generateLevel expects sLevels to hold this type and terminal, which
                    // concatOrAddToSpecialType fills while search results are parsed.
                    IMetaItem selectedItem = generateLevel(metaItem.getMetaTitle(), metaItem.getMetaMapname(), levelStr);
                    // The user's level has no such item, so the full level list is shown for the
                    // user to choose.
                    if (selectedItem == null) {
                        isSelected = false;
                        mView.displaySuggestions(generateLevels(metaItem.getMetaTitle(), metaItem.getMetaMapname()));
                        mView.removeFocus();
                        return;
                    }
                    // Marks that list now holds the nearest candidates computed below.
                    isSpecial = true;

                    if (proceedIfAirportServices(selectedItem)) return;

                    // The level item's mapname is "type-terminal-level" as built in generateLevel,
                    // so the parts are the type, a terminal such as "T2" and a level such as "L1".
                    final String[] building = selectedItem.getMetaMapname().split("-");
                    int specialKey = generateSpecialKey(building[0].toLowerCase(), building[1]);
                    final List<String> matchingLocalRefIDs = new ArrayList<>();
                    list = new ArrayList<>();
                    // Requires an sLevelIDs entry for this key. Each id is kept when the level
                    // label appears in it after its first character, because indexOf > 0 rejects
                    // both no match and a match at index 0.
                    for (String localRefID : sLevelIDs.get(specialKey).split(",")) {
                        if (localRefID.indexOf(building[2]) > 0) {
                            matchingLocalRefIDs.add(localRefID);
                            // Every geojson feature whose localRef equals the id becomes a
                            // candidate with its distance from the user.
                            for (Feature feature : MapUtils.geojson) {
                                if (feature.hasProperty("localRef")) {
                                    String localRefFromFile = feature.getStringProperty("localRef");
                                    if (localRefID.equals(localRefFromFile)) {
                                        // calculateDistance returns 0 without a location fix, so
                                        // candidates then differ only by the 200 m transit
                                        // penalty.
                                        Double _distance = calculateDistance((Position) feature.getGeometry().getCoordinates());
                                        boolean isInTransit = fragment.isUserLocationInAnyTransitArea();
                                        boolean localRefInTransit = feature.getProperty("tags").toString().contains("transit");
                                        // Adds 200 m when the user's transit status and the
                                        // feature's transit tag differ; e.g. a feature 50 m away
                                        // on the other side counts as 250 m and sorts after one
                                        // 120 m away on the same side.
                                        if (isInTransit && !localRefInTransit) _distance = _distance + 200;
                                        if (!isInTransit && localRefInTransit) _distance = _distance + 200;
                                        Metadata m = MapUtils.getInstance().getMetadataValue(localRefFromFile);
                                        m.setDistance(_distance);
                                        list.add(m);
                                    }
                                }
                            }
                        }
                    }
                    list = sortByDistance(list);
                    // The list is sorted ascending, so index 0 is the nearest. With no matching
                    // feature nothing is published.
                    if (!list.isEmpty()) {
                        String item = ((Metadata) list.get(0)).getIdForApp();
                        mView.publishLocalRef(item);
                    }

                }
                // After the same-building path this condition is false and the method goes on to
                // clear the suggestions; only a user in neither building gets the level list here.
                if (!currentBuilding.equals(toiletBuilding) && !currentBuilding.equals(atmBuilding))
                {
                    isSelected = false;
                    mView.displaySuggestions(generateLevels(metaItem.getMetaTitle(), metaItem.getMetaMapname()));
                    mView.removeFocus();
                    return;
                }
            }
            else
            {
                isSelected = false;
                mView.displaySuggestions(generateLevels(metaItem.getMetaTitle(), metaItem.getMetaMapname()));
                mView.removeFocus();
                return;
            }

        }
        else  if (metaItem.getItemType() == 1) {

            // Service and terminal choices are also of item type 1, so they are diverted to the
            // category filter before the mapname is split.
            if (proceedIfAirportServices(metaItem)) return;
            // a level item was selected, publish the matching local refs of that level
            final String[] building = metaItem.getMetaMapname().split("-");
            // Same key layout as in the special-type path; the mapname here comes from
            // generateLevels.
            final int specialKey = generateSpecialKey(building[0].toLowerCase(), building[1]);
            final List<String> matchingLocalRefIDs = new ArrayList<>();
            for (String localRefID : sLevelIDs.get(specialKey).split(",")) {
                if (localRefID.indexOf(building[2]) > 0)
                    matchingLocalRefIDs.add(localRefID);
            }
            // With no ids on that level nothing is published and focus is kept, but the
            // suggestions are still cleared below.
            if (matchingLocalRefIDs.size() > 0) {
                mView.publishLocalRef(matchingLocalRefIDs.toArray(new String[matchingLocalRefIDs.size()]));
                mView.removeFocus();
            }
        } else if (metaItem.getMetaTitle().equals("Back")) {
            // Returns before the final clear, so the level list stays visible while the box
            // regains focus.
            mView.setFocus();
            return;
        } else if (metaItem instanceof Metadata) {
            // isSpecial stays set until the next search or category filter. Until then, Metadata
            // taps publish the nearest entry of the last computed list instead of the tapped item.
            if(!isSpecial) {
                mView.fillSearchQuery(metaItem.getMetaTitle());
                isSelected = true;
                mView.publishLocalRef(((Metadata) metaItem).getLocalRef());
            }
            else if(isSpecial)
            {
                String item = ((Metadata) list.get(0)).getIdForApp();
                mView.publishLocalRef(item);
            }
            mView.removeFocus();
        }
        // Reached after the Metadata and level branches and after the same-building special path;
        // every returning branch skips it.
        mView.displaySuggestions(Collections.<IMetaItem>emptyList());
    }

    /**
     * Returns true when the tap was a service or terminal choice and the category filter has been
     * started. A service title first lists the terminals through the "all-as_terminal" composite;
     * a following terminal title filters that service by terminal, e.g. "Gate" then "Terminal 1"
     * gives "t1-gate".
     */
    private boolean proceedIfAirportServices(IMetaItem metaItem) {
        // No need to compute distance for Airport Services
        String metaTitle = metaItem.getMetaTitle();
        if (Arrays.asList(as_array).contains(metaTitle)) {
            as_type = metaTitle.toLowerCase();
            performLocalFilter(FILTER_ALL, "as_terminal");
            return true;
        } else if (Arrays.asList(as_terminal_array).contains(metaTitle)) {
            // CategoryFilter publishes without checking this flag, so clearing it only lets the
            // next typed query reach the web service.
            isSelected = false;
            performLocalFilter(metaItem.getMetaMapname(), as_type);
            return true;
        }
        return false;
    }

    /**
     * Builds the choice list for a special type in one terminal: a terminal header, a "Back" entry
     * and one type-1 item per level recorded in sLevels. E.g. levels "B1,L2" for terminal "T3"
     * give "Terminal 3", "Back", "Basement 1", "Level 2". With no sLevels entry only the header
     * and "Back" are returned.
     */
    private List<IMetaItem> generateLevels(final String type, final String mapname) {

        final String[] airportTerminalAndLevel = MetaItem.getTerminalAndLevel(mapname);

        List<IMetaItem> list = new ArrayList<IMetaItem>();
        int specialKey = generateSpecialKey(type, airportTerminalAndLevel[0]);
        list.add(MetaItem.getTerminalInstance(airportTerminalAndLevel[0].replace("T", "Terminal ")));
        list.add(MetaItem.getBackInstance("Back"));

        if (sLevels != null && sLevels.get(specialKey, null) != null) {
            for (final String level : sLevels.get(specialKey).split(",")) {
                IMetaItem metaItem = new MetaItem() {
                    @Override
                    public String getMetaTitle() {
                        return level.replace("B", "Basement ").replace("L", "Level ");
                    }

                    @Override
                    public String getMetaMapname() {
                        // handleOnItemClick splits this "type-terminal-level" string on "-" to
                        // rebuild the key and the level.
                        return String.format("%s-%s-%s", type, airportTerminalAndLevel[0], level);
                    }

                    @Override
                    public int getItemType() {
                        // Type 1 sends a tap on this item to the level branch of
                        // handleOnItemClick.
                        return 1;
                    }
                };
                list.add(metaItem);
            }
        }
        return list;
    }

    /**
     * Returns the level item whose label equals levelStr, or null when the recorded levels don't
     * include it. It expects sLevels to hold an entry for the key.
     */
    private IMetaItem generateLevel(final String type, final String mapname, final String levelStr) {

        final String[] airportTerminalAndLevel = MetaItem.getTerminalAndLevel(mapname);
        IMetaItem metaItem = null;
        int specialKey = generateSpecialKey(type, airportTerminalAndLevel[0]);
        for (final String level : sLevels.get(specialKey).split(","))
        {
            if(level.equals(levelStr))
            {
                metaItem = new MetaItem() {
                    @Override
                    public String getMetaTitle() {
                        return level.replace("B", "Basement ").replace("L", "Level ");
                    }

                    @Override
                    public String getMetaMapname() {
                        return String.format("%s-%s-%s", type, airportTerminalAndLevel[0], level);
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
     * search() and both filters' publishResults check for the cleared view and do nothing after
     * this.
     */
    @Override
    public void onViewDetach() {
        mView = null;
        FusedLocationProviderApi.Api.get().removeLocationUpdates(mLocationTracker);
    }

    /**
     * Runs CategoryFilter on a composite "filter-subfilter" string, both parts lowercased; e.g.
     * ("T1", "gate") becomes "t1-gate". Creating CategoryFilter the first time replaces sLevels
     * and sLevelIDs with empty tables.
     */
    @Override
    public void performLocalFilter(CharSequence filter, CharSequence subFilter) {
        isSpecial = false;
        mView.showFilterArea(true);

        // create category filter object
        if (mCategoryFilter == null)
            mCategoryFilter = new CategoryFilter();

        // clear view
        mView.displaySuggestions(Collections.<IMetaItem>emptyList());

        // An empty subFilter leaves a trailing "-", which getFilterComponent rejects.
        String composite = String.format("%s-%s", filter.toString().toLowerCase(), subFilter.toString().toLowerCase());
        mCategoryFilter.filter(composite);

    }

    /**
     * Hides the filter area and clears the suggestions without touching either filter's stored
     * results.
     */
    @Override
    public void onStopLocalFilter() {
        mView.showFilterArea(false);
        mView.displaySuggestions(Collections.<IMetaItem>emptyList());
    }


    // MARK - inner class

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Text filter: performFiltering runs the web search on the filter's worker thread, whose
     * listener fills filteredData through handleResult, then assembles the ordered suggestion
     * list; publishResults hands it to the view.
     */
    private class MyFilter extends Filter
    {
        private Filter.FilterResults mFilterResults;
        /**
         * One list per building, keyed by the hashCode of "T1" to "T4" or "no-building";
         * addToTerminal and the ordering code look lists up by the same hash, so a terminal name
         * outside these five has no list.
         */
        private final SparseArrayCompat<List<IMetaItem>> filteredData = new SparseArrayCompat<>();
        private final Gson mSmartGson;

        private MyFilter() {
            sLevels = new SparseArrayCompat<>();
            sLevelIDs = new SparseArrayCompat<>();
            // one list of results per building
            filteredData.put("T1".hashCode(), new ArrayList<IMetaItem>());
            filteredData.put("T2".hashCode(), new ArrayList<IMetaItem>());
            filteredData.put("T3".hashCode(), new ArrayList<IMetaItem>());
            filteredData.put("T4".hashCode(), new ArrayList<IMetaItem>());
            filteredData.put("no-building".hashCode(), new ArrayList<IMetaItem>());
            // create gson object
            mSmartGson = new GsonBuilder()
                    .create();
        }

        /**
         * Empties sLevels and each building list but leaves sLevelIDs. In the next search
         * concatOrAddToSpecialType still rewrites each sLevelIDs entry on its first hit, because
         * it then finds the sLevels entry empty.
         */
        private void clearFilteredResult()
        {
            sLevels.clear();
            for (int i = 0; i < filteredData.size(); i++) {
                int key = filteredData.keyAt(i);
                filteredData.get(key).clear();
            }
        }
        @Override
        protected FilterResults performFiltering(CharSequence search_string) {

            // clear filter data
            clearFilteredResult();
            // The empty query makes no request and yields an empty list.
            if (search_string.length() == 0) {
                FilterResults emptyResults = new FilterResults();
                emptyResults.values = Collections.<IMetaItem>emptyList();
                return emptyResults;
            }

            // Saved before the request so the listener's analytics report this query.
            search_keyword = search_string;
            String s_string = search_string.toString();

           // Queries containing "car pa" in any case are sent without spaces, e.g. "Car Park 3"
           // becomes "CarPark3".
           if(search_string.toString().toLowerCase().contains("car pa"))
           {
               String temp_result = search_string.toString();
               s_string = temp_result.replace(" ","");
            }

            mFilterResults = new Filter.FilterResults();

            // The request is put in forced sync mode and filteredData is read right after the
            // call, so this relies on SearchRequestHandler having filled the lists by then.
            WSHelper request = new WSHelper(String.format("SmartSearch#%s", s_string));
            request.setForceSyncMode(true);
            SearchRequestHandler requestHandler = new SearchRequestHandler(Application.getInstance());
            // start the wsrequest
            request.getSearchResultFromSearchString(requestHandler,s_string.trim(),"");

            List<IMetaItem> filtered = new ArrayList<>();
            // The user's building decides which list comes first; the level gives the mapname used
            // for the 20 m off-level penalty.
            String terminal = mLocationTracker.getBuilding();
            int level = mLocationTracker.getLevel();
            String mapname = null;
            // Builds e.g. "T2L1" for level 0 in "T2" or "T2B3" for -3. Other levels leave mapname
            // null, so every item then takes the off-level penalty.
            switch (level) {
                case -3:
                    mapname = terminal + "B" + String.valueOf(level * -1);
                    break;
                case -2:
                    mapname = terminal + "B" + String.valueOf(level * -1);
                    break;
                case -1:
                    mapname = terminal + "B" + String.valueOf(level * -1);
                    break;
                case 0://TERMINAL LEVEL L1
                    mapname = terminal + "L" + String.valueOf(level + 1);
                    break;
                case 1://TERMINAL LEVEL L2
                    mapname = terminal + "L" + String.valueOf(level + 1);
                    break;
                case 2://TERMINAL LEVEL L3
                    mapname = terminal + "L" + String.valueOf(level + 1);
                    break;
                case 3://TERMINAL LEVEL L4
                    mapname = terminal + "L" + String.valueOf(level + 1);
                    break;
            }

            // The list for the user's current building; in the no-building case it is the
            // no-building list.
            List<IMetaItem> mTerminals_no_building = filteredData.get(terminal.hashCode());
            // Outside every building addToTerminal puts every result into this one list, so it is
            // shown alone, sorted by mapname for car-park queries.
            if (terminal.equals("no-building")) {
                //carpark
                if(s_string.toString().replace(" ", "" ).toLowerCase()
                        .contains("carpa"))
                {
                    sortCarpark(mTerminals_no_building);
                }
                filtered.addAll(mTerminals_no_building);

            } else {
                // Becomes true only when the current building has results and none of their titles
                // contains the query.
                boolean no_exact_match = false;
                if (mTerminals_no_building.size() > 0) {
                    no_exact_match = true;
                    for(IMetaItem ii : mTerminals_no_building)
                    {
                        if(ii.getMetaTitle().toLowerCase(Locale.getDefault()).contains(s_string.toString().toLowerCase(Locale.getDefault())))
                        {
                            no_exact_match = false;
                        }
                    }
                    // No title in this building matches, so matching titles from the other
                    // buildings come first via getExact, then a header and this building's items
                    // ordered by distance.
                    if(no_exact_match) {

                        filtered.addAll(getExact(filteredData, s_string.toString(),terminal,mapname));
                        List<IMetaItem> sortedlist = (List<IMetaItem>) getSortedByDistanceFiltered(mTerminals_no_building,s_string.toString().trim(),mapname);
                        if(sortedlist.size()>0)
                        {
                            filtered.add(MetaItem.getTerminalInstance(terminal.replace("T", "Terminal ")));
                            filtered.addAll(sortedlist);
                        }

                    }
                    else
                    {
                        // Some title here matches: a header, then the whole building list, with
                        // matches pulled ahead by the negative distances from getSortedByDistance.
                        List<IMetaItem> sortedlist = (List<IMetaItem>) getSortedByDistance(mTerminals_no_building,s_string.toString().trim(),mapname);
                        if(sortedlist.size()>0) {
                            filtered.add(MetaItem.getTerminalInstance(terminal.replace("T", "Terminal ")));
                            filtered.addAll(sortedlist);
                        }

                    }


                }

                // The "Other terminals" header appears when any of the other three terminal lists
                // has results; the no-building list is not counted, and a building outside "T1" to
                // "T4" never gets it.
                boolean addOtherTerminal = false;
                switch (terminal) {
                    case "T1":
                        addOtherTerminal = filteredData.get("T2".hashCode()).size() > 0 ||
                                filteredData.get("T3".hashCode()).size() > 0 ||
                                filteredData.get("T4".hashCode()).size() > 0;
                        break;

                    case "T2":
                        addOtherTerminal = filteredData.get("T1".hashCode()).size() > 0 ||
                                filteredData.get("T3".hashCode()).size() > 0 ||
                                filteredData.get("T4".hashCode()).size() > 0;
                        break;

                    case "T3":
                        addOtherTerminal = filteredData.get("T1".hashCode()).size() > 0 ||
                                filteredData.get("T2".hashCode()).size() > 0 ||
                                filteredData.get("T4".hashCode()).size() > 0;
                        break;

                    case "T4":
                        addOtherTerminal = filteredData.get("T1".hashCode()).size() > 0 ||
                                filteredData.get("T2".hashCode()).size() > 0 ||
                                filteredData.get("T3".hashCode()).size() > 0;
                        break;

                }

                if (addOtherTerminal)
                    filtered.add(MetaItem.getTerminalInstance("Other terminals"));

                // Appends every list except the current building's in SparseArrayCompat key order,
                // which is ascending hash value rather than terminal order.
                for (int i = 0; i < filteredData.size(); i++) {

                    int key = filteredData.keyAt(i);
                    if (key != terminal.hashCode()) {
                        Collection<IMetaItem> mList = filteredData.get(key);
                        List<IMetaItem> templist = new ArrayList<>();
                        for(IMetaItem ii : mList)
                        {
                            templist.add(ii);
                        }
                        if(s_string.toString().replace(" ", "" ).toLowerCase()
                                .contains("carpa"))
                        {
                            // Sorting the copy leaves the stored list in its order.
                            templist = sortCarpark(templist);
                        }
                        // Titles containing the query were already added through getExact, so they
                        // are left out here and appear only once.
                        if(no_exact_match) {
                            List<IMetaItem> temp = new ArrayList<>();
                            for (IMetaItem meta : templist) {
                                if (!meta.getMetaTitle().toLowerCase(Locale.getDefault()).contains(s_string.toString().
                                        toLowerCase(Locale.getDefault()))) {

                                    temp.add(meta);

                                }

                            }
                            filtered.addAll(temp);


                        }
                        else {
                            filtered.addAll(templist);
                        }
                    } // end of filtered

                }// end of fltered for loop


            }
            mFilterResults.values = filtered;
            mFilterResults.count = filtered.size();
            return mFilterResults;
        }//end of the performFiltering

        @Override
        protected void publishResults(CharSequence search_string, FilterResults results) {
            if (mView != null && results.values != null) {
                // Results computed before a tap are dropped once the tap has set isSelected.
                if(!isSelected) {
                    mView.displaySuggestions((List<IMetaItem>) results.values);
                }
            }
        }

        /**
         * Receives the web-service response; it must fill filteredData before performFiltering
         * reads the lists.
         */
        private class SearchRequestHandler extends WSListener {

            private SearchRequestHandler(Context context) {
                super(context);
            }

            @Override
            public void onSmartSearchReceived(String tag, String requestResult) {
                super.onSmartSearchReceived(tag, requestResult);
                // The response is parsed twice: streamed into filteredData first, then parsed
                // again as a JSONObject only to tell analytics whether "results" was empty.
                final JsonReader reader = new JsonReader(new StringReader(requestResult));
                try {
                    handleResult(reader);
                    HashMap<String, Object> search_map = new HashMap<>();
                    search_map.put("s.evar11", search_keyword);
                    JSONObject fields = new JSONObject(requestResult);
                    JSONArray array = fields.getJSONArray("results");
                    // Prefix for the analytics values; e.g. a query "atm" with an empty "results"
                    // array gives "Value Not Found - atm".
                    String not_found = array.length()==0?"Value Not Found - ":"Value Found - ";
                    search_map.put("s.evar13",  not_found +""+ search_keyword);
                    search_map.put("s.prop11", search_keyword);
                    search_map.put("s.prop13",  not_found +""+ search_keyword);
                    Analytics.trackAction("s.event24", search_map);
                } catch (IOException e) {
                    // A parse failure skips the analytics event; filteredData keeps whatever was
                    // added before the failure.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Walks the JSON token stream and hands each array found under a "results" name to
         * handleResultArray; other values are entered or skipped. JsonReader.hasNext() is false at
         * the end of the current array or object, so the walk ends at the first closing bracket it
         * reaches.
         */
        private void handleResult(JsonReader reader) throws IOException {
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                switch (token) {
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
                    // nextName consumes only the name; a value under any other name is handled by
                    // the next loop pass like any other token.
                    case NAME:
                        if (reader.nextName().equals("results")) {
                            if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                                handleResultArray(reader);
                            } // don't need to handle for other type when it is not array object
                        }
                        break;
                    case END_DOCUMENT:
                        reader.close();
                        Log.d(TAG, "Token [" + token + "]");
                        break;
                    default:
                        // Strings, numbers, booleans and nulls end up here and are skipped.
                        reader.skipValue();
                        Log.d(TAG, "Token [" + token + "]");

                }
            }
        } // end of the handleResult method

        /**
         * Normalises car-park mapnames, then adds the item to the list of its terminal, or to the
         * no-building list when the user is outside every building. Names containing "T1 Car" get
         * "T2" replaced by "T1"; the 3A, 4A, 3B and 4B car parks get their letter appended.
         * setMapname changes the object passed in, which may come from MapUtils.metamap.
         */
        private void addToTerminal(Metadata metadata) {
            String mapname = metadata.getMetaMapname();

            // reconstruct the mapname incase of carpark
            if (metadata.getName().contains("T1 Car") )
            {
                mapname = metadata.getMetaMapname().replace("T2","T1");
                metadata.setMapname(mapname);
            }
            else if((metadata.getName().contains("Car Park 3A")||metadata.getName().contains("Car Park 4A")))
            {
                // The length check keeps a mapname that already has its five characters from
                // gaining a second letter.
                if(mapname.length()==4)
                {
                    mapname = metadata.getMetaMapname().toString() + "A";
                    metadata.setMapname(mapname);
                }
            }
            else if(metadata.getName().contains("Car Park 3B")||metadata.getName().contains("Car Park 4B"))
            {
                if(mapname.length()==4)
                {
                    mapname = metadata.getMetaMapname().toString() + "B";
                    metadata.setMapname(mapname);
                }
            }
            else if(metadata.getName().contains("Car park 3A")||metadata.getName().contains("Car park 4A"))
            {
                if(mapname.length()==4)
                {
                    mapname = metadata.getMetaMapname().toString() + "A";
                    metadata.setMapname(mapname);
                }
            }
            else if (metadata.getName().contains("Car park 3B")||metadata.getName().contains("Car park 4B"))
            {
                if(mapname.length()==4)
                {
                    mapname = metadata.getMetaMapname().toString() + "B";
                    metadata.setMapname(mapname);
                }
            }

            // split the mapname into terminal and level
            String[] tAndL = MetaItem.getTerminalAndLevel(mapname);

            String terminal;

            // outside any building, everything goes into the no-building list
            if (mLocationTracker.getBuilding().equals("no-building")) {
                terminal = "no-building";
            } else {
                terminal = tAndL[0];
            }

            // A terminal outside the five keys created in MyFilter's constructor finds no list
            // here.
            int key1 = terminal.hashCode();
            List<IMetaItem> meta1 = filteredData.get(key1);
            meta1.add(metadata);
        }

        /**
         * Each array element is read as a SmartItem; types named in typeShouldIgnore are dropped
         * before any list is touched.
         */
        private void handleResultArray(JsonReader reader) throws IOException {
            reader.beginArray();
            while (reader.hasNext()) {
                SmartItem smartItem = mSmartGson.fromJson(reader, SmartItem.class);
                if (!typeShouldIgnore(smartItem.getType())) {
                    addToFilteredResult(smartItem);
                }
            }
            reader.endArray();
        } // end of the handleResultArray method

        /**
         * Resolves a search hit to map items in order: special types by title, then metamap by id,
         * then metamap by title; a hit matching none is dropped.
         */
        private void addToFilteredResult(SmartItem smartItem) {
            // check if the smartItem is a special type item such as toilet, atm, etc.
            String type = smartItem.getTitle();
            String id = smartItem.getId().trim();
            if (MetaItem.isSpecialType(type)) {
                // Only the first hit per type and terminal becomes a list item; later ones just
                // extend the level and id tables that handleOnItemClick uses.
                boolean shouldAdd = concatOrAddToSpecialType(smartItem.getTitle(), smartItem.getId());
                if (shouldAdd) {

                    // if should add then add to terminal list
                    addToTerminal(Metadata.getInstance(smartItem));
                }
                return;
            }

            if (MapUtils.metamap.containsKey(id)) {
                for (Metadata m : MapUtils.metamap.get(id)) {
                    switch (m.getCategory()) {
                        // Shop entries without a unit number are left out; every other category is
                        // added as is.
                        case "shop":
                            if (m.getUnitNo() == null)
                                continue;

                            addToTerminal(m);
                            break;
                        default:
                            addToTerminal(m);
                            break;
                    }
                }
                return; // stop here since it already contain the throughout data
            }

            if (MapUtils.metamap.containsKey(type)) {

                /*address the search with airline_lounge type*/
                if (smartItem.getType().equals("airline_lounge")) {
                    // A lookup by title can yield several entries, so for lounges only the one
                    // whose local ref equals the hit's id is added.
                    for (Metadata m : MapUtils.metamap.get(type)) {

                        if (m.getLocalRef().equals(id)) {
                            addToTerminal(m);
                        }
                    }
                    return; // stop here since it already contain the throughout data
                }

                // Any other type found by title adds every entry stored under that title.
                for (Metadata m : MapUtils.metamap.get(type)) {
                    addToTerminal(m);
                }
                return; // stop here since it already contain the throughout data
            }
        }

    }

//region Helper methods
    /**
     * @return true if this is new special object
     */

    private boolean concatOrAddToSpecialType(String type, String mapname) {
        // The id is split with MetaItem.getTerminalAndLevel, the same split used for mapnames.
        String[] terminalAndLevel = MetaItem.getTerminalAndLevel(mapname);
        String terminal = terminalAndLevel[0];
        String level = terminalAndLevel[1];
        int specialKey = generateSpecialKey(type, terminal);
        String existingLevel = sLevels.get(specialKey, "");
        // Example for one type in "T2": a first id at L1 stores "L1" and that id and returns true;
        // a second id at L2 gives "L1,L2" and appends its id; a third at L1 leaves the levels and
        // appends only the id. Both later calls return false.
        if (!existingLevel.isEmpty()) {
            if (!Arrays.asList(existingLevel.split(",")).contains(level))
                sLevels.put(specialKey, String.format("%s,%s", existingLevel, level));
            sLevelIDs.put(specialKey, String.format("%s,%s", sLevelIDs.get(specialKey), mapname));
            return false;
        }
        sLevels.put(specialKey, level);
        sLevelIDs.put(specialKey, mapname);
        return true;
    }

    /**
     * The key is the hashCode of "type-terminal" with only the type lowercased, e.g. "toilets-T2".
     */
    private int generateSpecialKey(String type, String terminal) {
        return String.format("%s-%s", type.toLowerCase(), terminal).hashCode();
    }

    // search function for exact text
    private Collection<? extends IMetaItem> getExact(SparseArrayCompat<List<IMetaItem>> staticArray,String s_s, String a1, String a2) {
        // Collects items from all building lists whose title contains the query, ignoring case,
        // with the current building's (a1) first, then sorts them by distance against the level
        // mapname a2. The sort is stable, so the building order only settles ties.
        List<IMetaItem> temp = new ArrayList<>();
        String prep = s_s.toLowerCase(Locale.getDefault());

        List<IMetaItem> temp2 = new ArrayList<>();
        temp2.addAll(staticArray.get(a1.hashCode()));
        // add the othr array
        for(int i=0;i<staticArray.size();i++)
        {
            int key = staticArray.keyAt(i);
            if(key!=a1.hashCode())
            {
                temp2.addAll(staticArray.get(key));
            }
        }

        for (IMetaItem metaItem : temp2) {
            String metaTitle = metaItem.getMetaTitle().toLowerCase(Locale.getDefault());
            if (metaTitle.contains(prep)) {
                temp.add(metaItem);
            }
        }
        return getSortedByDistanceForExact(temp, prep,a2);
    }

    /**
     * Returns, sorted by distance, the items whose title does not contain the query and whose
     * getLocalRef_noA() equals a feature's localRef. Items without such a feature are left out,
     * and an item is added once for each feature that matches.
     */
    private Collection<? extends IMetaItem> getSortedByDistanceFiltered(List<IMetaItem> mTerminals_no_building, String  s_string,String a2) {

        List<IMetaItem> returnArray = new ArrayList<>();
        String prep = s_string.toLowerCase(Locale.getDefault());
        for (Feature feature : MapUtils.geojson) {
            if (feature.hasProperty("localRef")) {
                String localRefFromFile = feature.getStringProperty("localRef");

                for(IMetaItem metaItem:mTerminals_no_building)
                {
                    if (metaItem instanceof Metadata) {
                        final Metadata matchedItem = (Metadata) metaItem;

                        if (matchedItem.getLocalRef_noA().equals(localRefFromFile)) {

                            // Matching titles are skipped; getExact has already placed them.
                            if(matchedItem.getMetaTitle().toLowerCase(Locale.getDefault()).contains(prep))
                            {

                            }
                            else {
                                Double distance = calculateDistance((Position) feature.getGeometry().getCoordinates());
                                // An item's transit side counts only for queries containing
                                // "trans", where an item is transit when its area is "transit" or
                                // unset. For other queries no item is transit, so a user in a
                                // transit area adds 200 m to every item alike.
                                boolean specialTransit = false;
                                boolean isInTransit = fragment.isUserLocationInAnyTransitArea();

                                // if get the area tag from the wayfinding item
                                if (prep.toLowerCase().contains("trans")) {
                                    if (matchedItem.getArea() != null) {
                                        specialTransit = matchedItem.getArea().toString().equals("transit");
                                    } else {
                                        specialTransit = true;

                                    }
                                }

                                // Example: user in transit, query "transfer": an item with no area
                                // counts as transit and gets no penalty, while an item with any
                                // other area gets +200.
                                if (isInTransit && !specialTransit)
                                    distance = distance + 200;

                                if (!isInTransit && specialTransit)
                                    distance = distance + 200;

                                // meaning if the point not in same level always add distance penalty of 20
                                if(!matchedItem.getMetaMapname().equals(a2))
                                {
                                    distance = distance + 20;
                                }

                                // The distance is stored on the item itself and stays there until
                                // another weighting overwrites it.
                                matchedItem.setDistance(distance);
                                returnArray.add(metaItem);
                            }




                        }
                    }
                }
            }
        }

        return sortByDistance(returnArray);
    }

    /**
     * Sorts the whole list in place by adjusted distance and returns that same list. Items whose
     * title, spaces removed, contains the query are moved ahead by giving them their distance
     * minus 1000. Items with no matching feature keep whatever distance they held before.
     */
    private Collection<? extends IMetaItem> getSortedByDistance(List<IMetaItem> mTerminals_no_building, String s_string,String a2) {

        String prep = s_string;
        for (Feature feature : MapUtils.geojson) {
            if (feature.hasProperty("localRef")) {
                String localRefFromFile = feature.getStringProperty("localRef");

                for(IMetaItem metaItem:mTerminals_no_building)
                {
                    if (metaItem instanceof Metadata) {
                        final Metadata matchedItem = (Metadata) metaItem;

                        if (matchedItem.getLocalRef_noA().equals(localRefFromFile)) {

                            Double distance = calculateDistance((Position) feature.getGeometry().getCoordinates());
                            boolean specialTransit = false;
                            boolean isInTransit = fragment.isUserLocationInAnyTransitArea();

                            // if get the area tag from the wayfinding item
                            if(prep.toLowerCase().contains("trans"))
                            {
                                if(matchedItem.getArea()!=null)
                                {
                                    specialTransit = matchedItem.getArea().toString().equals("transit");
                                }
                                else
                                {
                                    specialTransit = true;

                                }
                            }

                            if (isInTransit && !specialTransit)
                                distance = distance + 200;

                            if (!isInTransit && specialTransit)
                                distance = distance + 200;

                            // meaning if the point not in same level always add distance penalty of 20
                            if(!matchedItem.getMetaMapname().equals(a2))
                            {
                                distance = distance + 20;
                            }

                            // in order for the filter array to have the priority meaning parsed string always at front
                            prep = s_string.replace(" ","" ).toLowerCase();
                            String title = matchedItem.getMetaTitle().replace(" ","");
                            if(title.toLowerCase().contains(prep.toLowerCase()))
                            {
                                // Example: a matching item 150 m away becomes 150 - 1000 = -850
                                // and sorts before a non-matching item at 30 m. A match more than
                                // 1000 m away stays positive and can fall among non-matches.
                                double counter = 1000 - distance;
                                distance   = counter*-1;
                            }

                            matchedItem.setDistance(distance);

                        }
                    }
                }
            }
        }
        return (List<IMetaItem>) sortByDistance(mTerminals_no_building);
    }

    /**
     * Same weighting as getSortedByDistance without the match bonus, since every item passed in
     * already matches.
     */
    private Collection<? extends IMetaItem> getSortedByDistanceForExact(List<IMetaItem> temp,String s_s,String a2) {

        for (Feature feature : MapUtils.geojson) {
            if (feature.hasProperty("localRef")) {
                String localRefFromFile = feature.getStringProperty("localRef");

                for(IMetaItem metaItem:temp)
                {
                    if (metaItem instanceof Metadata) {
                        final Metadata matchedItem = (Metadata) metaItem;

                        if (matchedItem.getLocalRef_noA().equals(localRefFromFile)) {

                            Double distance = calculateDistance((Position) feature.getGeometry().getCoordinates());
                            boolean specialTransit = false;
                            boolean isInTransit = fragment.isUserLocationInAnyTransitArea();

                            // if get the area tag from the wayfinding item
                            if(s_s.toLowerCase().contains("trans"))
                            {
                                if(matchedItem.getArea()!=null)
                                {
                                    specialTransit = matchedItem.getArea().toString().equals("transit");
                                }
                                else
                                {
                                    specialTransit = true;

                                }
                            }

                            if (isInTransit && !specialTransit)
                                distance = distance + 200;

                            if (!isInTransit && specialTransit)
                                distance = distance + 200;

                            // meaning if the point not in same level always add distance penalty of 20
                            if(!matchedItem.getMetaMapname().equals(a2))
                            {
                                distance = distance + 20;
                            }
                            matchedItem.setDistance(distance);

                        }
                    }
                }
            }
        }
        return sortByDistance(temp);
    }

    public double calculateDistance(Position location) {
        final Location myLocation = mLocationTracker.getLocation();
        // With no fix yet the distance is 0, which sorts ahead of every positive distance.
        if (myLocation == null) return 0;
        return calculateDistance(location.getLatitude(), myLocation.getLatitude(), location.getLongitude(), myLocation.getLongitude(), 0, 0);
    }

    /**
     * Haversine great-circle distance in metres with an optional height difference; the callers
     * here pass 0 for both heights. The arguments run both latitudes first, then both longitudes.
     */
    public double calculateDistance(double startLatitude, double endLatitude, double startLongitude, double endLongitude, double startZ, double endZ) {
        final int EARTH_RADIUS = 6371; // Approx Earth radius
        double latDistance = Math.toRadians(endLatitude - startLatitude);
        double lonDistance = Math.toRadians(endLongitude - startLongitude);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) + Math.cos(Math.toRadians(startLatitude)) * Math.cos(Math.toRadians(endLatitude)) * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // With a 6371 km radius, a latitude change of 0.001 degrees gives 6371 × 0.001 × π/180 ≈
        // 0.1112 km, about 111 m.
        double distance = EARTH_RADIUS * c * 1000; // convert to meters

        double height = startZ - endZ;

        // Combines ground distance and height by Pythagoras; with equal heights the ground
        // distance comes back unchanged.
        distance = Math.pow(distance, 2) + Math.pow(height, 2);
        return Math.sqrt(distance);
    }

    /**
     * Result types dropped before parsing into lists. All except "flightData" are compared
     * ignoring case; "flightData" matches case-sensitively anywhere in the type.
     */
    private boolean typeShouldIgnore(String type) {
        return  type.equalsIgnoreCase("airlines") ||
                type.equalsIgnoreCase("shop_offer") ||
                type.equalsIgnoreCase("dine_offer") ||
                type.equalsIgnoreCase("city") ||
                type.equalsIgnoreCase("highlight") ||
                type.equalsIgnoreCase("itineraries") ||
                type.equalsIgnoreCase("airport_info") ||
                type.contains("flightData");
    }

    /**
     * Sorts in place by mapname in plain, case-sensitive string order and returns the same list.
     */
    private List<IMetaItem> sortCarpark(List<IMetaItem> c) {
        Collections.sort(c, new Comparator<IMetaItem>() {
            @Override
            public int compare(IMetaItem lhs, IMetaItem rhs) {
                String lmap = lhs.getMetaMapname().toString();
                String rmap = rhs.getMetaMapname().toString();
                return lmap.compareTo(rmap);
            }
        });
        return c;
    }

    /**
     * Case-sensitive title order; every item must be a Metadata or the cast throws.
     */
    private List<IMetaItem> sortByMetaTitle(List<IMetaItem> c) {
        Collections.sort(c, new Comparator<IMetaItem>() {
            @Override
            public int compare(IMetaItem lhs, IMetaItem rhs) {
                Metadata metaData1 = (Metadata) lhs;
                Metadata matchedMetaData = (Metadata) rhs;
                String metaTitle1 = metaData1.getMetaTitle();
                String metaTitle2 = matchedMetaData.getMetaTitle();

                return metaTitle1.compareTo(metaTitle2);
            }
        });
        return c;
    }

    /**
     * Ascending by stored distance, so negative match-boosted values come first and 0 (no location
     * fix) precedes positive ones; items must be Metadata with a distance set.
     */
    private List<IMetaItem> sortByDistance(List<IMetaItem> c) {
        Collections.sort(c, new Comparator<IMetaItem>() {

            @Override
            public int compare(IMetaItem metaItem, IMetaItem mTerminalmetaItem) {
                Metadata metaData1 = (Metadata) metaItem;
                Metadata matchedMetaData = (Metadata) mTerminalmetaItem;
                Double distance1 = metaData1.getDistance();
                Double distance2 = matchedMetaData.getDistance();

                if(distance1>0&&distance2>0)
                {
                    return distance1.compareTo(distance2);
                }
                else
                {
                    return distance1.compareTo(distance2);
                }
            }
        });
        return c;
    }
    /**
     * Created on the first category filter; see performLocalFilter.
     */
    private CategoryFilter mCategoryFilter;
    /**
     * These are compared with the lowercased parts of the composite string built in
     * performLocalFilter.
     */
    private static final String FILTER_ALL = "all";
    private static final String FILTER_SHOP = "shop";
    private static final String FILTER_DINE = "dine";
    private static final String FILTER_ATTRACTIONS = "attractions";
    /**
     * Handled in CategoryFilter.performFiltering before typeShouldAdd, whose switch has no case
     * for it.
     */
    private static final String FILTER_AIRPORT_SERVICES = "airport services";

    /**
     * Sub-filter values; they equal the lowercased service titles stored in as_type.
     */
    private static final String SUB_FILTER_AIRPOT_GATE = "gate";
    private static final String SUB_FILTER_AIRPOT_CHECKIN = "checkin";
    private static final String SUB_FILTER_AIRPOT_BELT = "belt";

    // added for category to filter search result in smartsearch
    private class CategoryFilter extends Filter {
        /**
         * Reused across runs; each run replaces its values and count.
         */
        private FilterResults mFilterResults;

        CategoryFilter() {

            // These assignments replace the tables MyFilter created, so levels gathered by earlier
            // text searches are lost when the first category filter is built.
            sLevels = new SparseArrayCompat<>();
            sLevelIDs = new SparseArrayCompat<>();
        }

        /**
         * Three cases on the second part of the composite: "airport services" lists the service
         * choices, "as_terminal" lists the terminals, and anything else selects route metadata
         * through typeShouldAdd, sorted by title.
         */
        @Override
        protected FilterResults performFiltering(CharSequence composite) {

            if (mFilterResults == null) {
                mFilterResults = new FilterResults();
            }

            List<IMetaItem> filtered = new ArrayList<>();
            // Split outside the try, so a malformed composite throws from here instead of being
            // logged below.
            String[] items = getFilterComponent(composite.toString());
            if (items[1].toLowerCase().equals(FILTER_AIRPORT_SERVICES)) {
                filtered = generateAsMetaItems(as_array);
            } else if (items[1].toLowerCase().equals("as_terminal")) {
                /*terminal number*/
                filtered = generateAsMetaItems(as_terminal_array);
                // Every terminal title contains "Terminal", so this check holds and the terminals
                // keep their array order.
                boolean test = filtered.get(0).getMetaTitle().toLowerCase().contains("terminal");
                if (!test) {
                    filtered = sortByMetaTitle(filtered);
                }
            } else {
           try {
               for (final Metadata metadata : metadatas) {
                   if (typeShouldAdd(metadata, composite.toString()))
                       filtered.add(metadata);
               }
               // If typeShouldAdd throws, the items added so far are published unsorted.
               filtered = sortByMetaTitle(filtered) ; }
           catch (IllegalArgumentException var) {
               Log.w(TAG, "performFiltering: ", var);
           }
            }
            mFilterResults.values = filtered;
            mFilterResults.count = filtered.size();
            return mFilterResults;
        }

        /**
         * Builds type-1 items titled from the array; the mapname turns "Terminal 2" into "T2" and
         * leaves service titles unchanged. Showing these choices clears isSelected.
         */
        private List<IMetaItem> generateAsMetaItems(final String[] data) {
            isSelected = false;
            List<IMetaItem> list = new ArrayList<>();
            for (final String title : data) {
                IMetaItem metaItem = new MetaItem() {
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
                };
                list.add(metaItem);
            }
            return list;
        }

        /**
         * Keeps an item when its category matches the second part and its terminal is contained in
         * the first part, or the first part is "all". E.g. "t1-gate" accepts a "gate" item in T1
         * and "all-shop" accepts any shop. An item with an empty terminal passes every terminal
         * filter, since every string contains "".
         */
        private boolean typeShouldAdd(Metadata metadata, String composite) {
            String cat = metadata.getCategory();
            String mapname = metadata.getMapname();
            String[] tAndL = MetaItem.getTerminalAndLevel(mapname);
            String terminal = tAndL[0].toLowerCase();

            boolean sameCategory = false;
            String[] items = getFilterComponent(composite);
            switch (items[1]) {
                case FILTER_SHOP:
                    sameCategory = cat.equals("shop");
                    break;

                case FILTER_DINE:
                    sameCategory = cat.equals("dine");
                    break;

                case FILTER_ATTRACTIONS:
                    sameCategory = cat.equals("attraction");
                    break;

                case SUB_FILTER_AIRPOT_BELT:
                    sameCategory = cat.equals("belt");
                    break;

                case SUB_FILTER_AIRPOT_CHECKIN:
                    sameCategory = cat.equals("checkin");
                    break;

                case SUB_FILTER_AIRPOT_GATE:
                    sameCategory = cat.equals("gate");
                    break;
                // The "all" category covers shop, dine and attraction only.
                case FILTER_ALL:
                    sameCategory = cat.equals("shop") ||
                            cat.equals("dine") || cat.equals("attraction");

            }
            boolean sameTerminal = true;
            if (sameCategory) {
                sameTerminal = items[0].equals(FILTER_ALL) || items[0].contains(terminal.toLowerCase());
            }
            return sameCategory && sameTerminal;
        }

        /**
         * String.split drops trailing empty strings, so "all-" yields one part and is rejected
         * along with any string without "-".
         */
        private String[] getFilterComponent(String composite) {
            String[] items = composite.split("-");
            if (items.length < 2) throw new IllegalArgumentException(
                    "Incomplete filter string: " + composite);
            return items;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults != null && mView != null) {
                // Unlike MyFilter, this publishes whatever isSelected holds.
                mView.displaySuggestions((List<IMetaItem>) filterResults.values);
            }
        }
    }


}
