/*
 * Turns a search-bar keyword or a category tap into map suggestions and route targets for either
 * the start field or the destination field. search runs MyFilter on the Filter worker thread.
 * MyFilter makes a web search in forced-sync mode, sorts the parsed hits into per-building buckets
 * in filteredData, and orders them by distance from the location tracker, adding weight for a
 * transit mismatch or a different map. Category taps go through performLocalFilter to
 * CategoryFilter, which filters the route metadata by type and terminal. handleOnItemClick turns a
 * tapped suggestion into either a new list of levels, services or terminals, or a localRef
 * published to the view. State from a search carries into the taps that follow through sLevels,
 * sLevelIDs, list, isSpecial and the static isSelected.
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

public class MapSmartSearchPresenter implements MapSmartSearchContractor.Interactor,Filterable{

  /**
   * Being static, this is shared by every presenter instance. search runs the remote filter only
   * while this is false, and MyFilter.publishResults shows results only while it is false. A pick
   * sets it true; showing a level, service or terminal list sets it back to false.
   */
  public static boolean isSelected = true;
  private static final String TAG = "MapSmartSearchPresenter";
  /**
   * Route metadata read once at construction; CategoryFilter filters this list, not the web
   * results.
   */
  private final List<Metadata> metadatas;
  /**
   * Set to null by onViewDetach; search and both publishResults methods check it for null.
   */
  private MapSmartSearchContractor.View mView;
  /**
   * A single instance reused by every search; its constructor creates sLevels and sLevelIDs.
   */
  private MyFilter mFilter;
  /**
   * Created on the first performLocalFilter call; its constructor replaces sLevels and sLevelIDs
   * with new empty arrays.
   */
  private CategoryFilter mCategoryFilter;

  /**
   * Toilet or ATM candidates on the user's level, sorted nearest first; the isSpecial branch of
   * handleOnItemClick publishes its first entry.
   */
  List<IMetaItem> list;
  /**
   * Keyed by generateSpecialKey(type, terminal); holds a comma-joined list of every result id of
   * that special type in that terminal, filled by concatOrAddToSpecialType.
   */
  private SparseArrayCompat<String> sLevelIDs;
  /**
   * Passed unchanged with every view call, so the view knows which search field the suggestions
   * and refs belong to.
   */
  private boolean isStartLocation;
  /**
   * Set in the toilet/ATM path and cleared when a new search is filtered. Until then, taps on
   * Metadata items publish the first entry of list instead of the tapped item's own localRef.
   */
  private boolean isSpecial = false;

  private static final String FILTER_SHOP = "shop";
  private static final String FILTER_DINE = "dine";
  private static final String FILTER_ATTRACTIONS = "attractions";
  private static final String FILTER_AIRPORT_SERVICES = "airport services";
  private static final String FILTER_ALL = "all";
  private static final String SUB_FILTER_AIRPOT_BELT = "belt";
  private static final String SUB_FILTER_AIRPOT_CHECKIN = "checkin";
  private static final String SUB_FILTER_AIRPOT_GATE = "gate";

  /**
   * Uses the same keys as sLevelIDs and holds the comma-joined level codes, without duplicates,
   * found for that type and terminal, such as B1 or L2; generateLevels and generateLevel build
   * their level choices from it.
   */
  private SparseArrayCompat<String> sLevels;
  private final String[] as_array;
  /**
   * The lowercased service title from the first service tap, used as the filter type once a
   * terminal is tapped.
   */
  private String as_type;
  private final String[] as_terminal_array;

  /**
   * Registered for location updates in the constructor and removed in onViewDetach; supplies the
   * building, the level and the location used by every distance calculation.
   */
  private final MyLocationTracker mLocationTracker;

  /**
   * Raw text of the last remote search, sent with the search analytics event.
   */
  CharSequence search_keyword = "";

  /**
   * Used only for isUserLocationInAnyTransitArea in the distance weighting.
   */
  LanleTorFragment fragment = new LanleTorFragment();

  /**
   * Constructing starts location updates, so onViewDetach is the call that stops them.
   */
  public MapSmartSearchPresenter(Object view, boolean isStart) {
    mView = (MapSmartSearchContractor.View) view;
    metadatas = MapUtils.getInstance().getRouteData();
    as_array = new String[]{"Gate", "Checkin", "Belt"};
    as_terminal_array = new String[]{"Terminal 1", "Terminal 2", "Terminal 3", "Terminal 4"};
    mFilter = new MyFilter();
    mLocationTracker = new MyLocationTracker("MapSmartSearchPresenter");
    FusedLocationProviderApi.Api.get().requestLocationUpdates(mLocationTracker);
    isStartLocation = isStart;
  }

  /**
   * Empty text, or any text while isSelected is true after a pick, clears the result buckets and
   * the list instead of searching. Otherwise isSpecial is reset so a tap publishes the tapped item
   * again, progress is shown, and MyFilter runs asynchronously, delivering its results through
   * publishResults.
   */
  @Override
  public void search(String keyword) {
    if (mView != null) {
      if (keyword.length() == 0) {
        mFilter.clearFilteredResult();
        mView.displaySuggestions(Collections.<IMetaItem>emptyList(),isStartLocation);
      } else if (isSelected) {
        mFilter.clearFilteredResult();
        mView.displaySuggestions(Collections.<IMetaItem>emptyList(),isStartLocation);
      } else {
        isSpecial = false;
        mView.showProgress(isStartLocation);
        getFilter().filter(keyword);
      }
    }
  }

  /**
   * Sends two analytics events, clears focus and marks a pick, then branches. Special-type titles
   * go to the level logic, type-1 items are levels, services or terminals, Back returns focus, and
   * a Metadata item is published as a route target. Every branch that does not return ends by
   * clearing the suggestions.
   */
  @Override
  public void handleOnItemClick(IMetaItem item) {

    HashMap<String, Object> data = new HashMap<>();
    data.put("s.evar19", item.getMetaDesc() + " - " + item.getMetaTitle());
    data.put("s.prop19", item.getMetaDesc() + " - " + item.getMetaTitle());
    Analytics.trackAction("s.event1", data);

    HashMap<String, String> params = new HashMap<String, String>(1);
    params.put("name", item.getMetaTitle());
    params.put("type", item.getCategory());
    FlurryHelper.sendFlurryEvent("Counts of people searching via the search bar in Getting Around", params);
    mView.removeFocus();
    isSelected = true;

    if (MetaItem.isSpecialType(item.getMetaTitle())) {

      // For toilets and ATMs, the nearest one on the user's current level is chosen directly when
      // the user is in the building that holds it; every other special type gets the level list.
      if (item.getCategory().equals("Toilets") ||item.getCategory().equals("Automated Teller Machine (ATM)")) {
        String buildingTemp = ShopHelper.getToiletBuilding(item.getMetaMapname());
        String buildingTemp2 = ShopHelper.getATMBuilding(item.getMetaMapname());
        String building = mLocationTracker.getBuilding();
        int level = mLocationTracker.getLevel();
        // getToiletBuilding and getATMBuilding both resolve the same mapname; matching either
        // result counts as being in the item's building.
        if (building.equals(buildingTemp) || building.equals(buildingTemp2)) {
          String code = "";

          // Maps the tracker level to a level code: -3, -2 and -1 give B3, B2 and B1, and 0 to 3
          // give L1 to L4. Any other level keeps an empty code, which generateLevel matches only
          // if such a level was stored, so the level list is shown instead.
          switch(level) {
            case -3:
            case -2:
              code = "B" + String.valueOf(-1 * level);
              break;
            case -1:
              code = "B" + String.valueOf(-1 * level);
              break;
            case 0:
            case 1:
            case 2:
            case 3:
              code = "L" + String.valueOf(level+1);
              break;
          }

          // Null when the user's level has none of this type in this terminal, so the user picks a
          // level instead.
          IMetaItem selectLevel = generateLevel(item.getMetaTitle(), item.getMetaMapname(), code);
          if (selectLevel == null) {
            isSelected = false;
            mView.displaySuggestions(generateLevels(item.getMetaTitle(), item.getMetaMapname()),isStartLocation);
            mView.removeFocus();
            return;
          }

          // From here on, taps on Metadata items publish the nearest entry of list rather than the
          // tapped ref, until the next search resets this flag.
          isSpecial = true;
          if (proceedIfAirportServices(selectLevel)) {
            return;
          }

          // The part before the dash is passed as the type when building the key, and the part
          // after it holds terminal and level; the loop below keeps ids whose text contains that
          // second part.
          String[] mapValues = selectLevel.getMetaMapname().split("-");
          String[] terminalAndLevel = MetaItem.getTerminalAndLevel(mapValues[1]);
          // Take the value of ToiletType-Terminal and hash it.
          int key = generateSpecialKey(mapValues[0].toLowerCase(), terminalAndLevel[0]);
          // retrieve all the ID's from the sparseArray available in memory.
          ArrayList<String> levelPathIds = new ArrayList<>();
          list = new ArrayList<>();
          // Each stored id on the chosen level is looked up among the geojson features by
          // localRef. A match adds its Metadata with the distance from the user, plus 200 when the
          // user's transit state differs from the feature's transit tag. Example: 80 m away, with
          // the user in transit and the feature not tagged transit, gives 280.
          for (String levelId : sLevelIDs.get(key).split(",")) {
            if (levelId.contains(mapValues[1])) {
              levelPathIds.add(levelId);
              for (Feature feature : MapUtils.geojson) {
                if (feature.hasProperty("localRef")) {
                  String localRef = feature.getStringProperty("localRef");
                  if (levelId.equals(localRef)) {
                    Position pos = (Position) feature.getGeometry().getCoordinates();
                    Double distance = calculateDistance(pos);
                    boolean isTransit = fragment.isUserLocationInAnyTransitArea();

                    boolean metaTransit = feature.getProperty("tags").toString().contains("transit");
                    if (isTransit && !metaTransit) {
                      distance = distance + 200;
                    }
                    if (!isTransit && metaTransit) {
                      distance = distance + 200;
                    }

                    Metadata metamap = MapUtils.getInstance().getMetadataValue(localRef);
                    metamap.setDistance(distance);
                    list.add(metamap);
                  }
                }
              }
            }
          }
          // sort by distance
          list = sortByDistance(list);

          // After the sort, index 0 is the nearest candidate; its app id is published as the
          // single route target.
          String target = ((Metadata) list.get(0)).getIdForApp();

          mView.publishLocalRef(target,isStartLocation);
        }
        // When the user is in another building or outside any building, the level list for the
        // item's terminal is shown and the click returns without clearing it.
        if (!building.equals(buildingTemp) && !building.equals(buildingTemp2)) {
          isSelected = false;
          mView.displaySuggestions(generateLevels(item.getMetaTitle(), item.getMetaMapname()),isStartLocation);
          mView.removeFocus();
          return;
        }
      } else {

        isSelected = false;
        mView.displaySuggestions(generateLevels(item.getMetaTitle(), item.getMetaMapname()),isStartLocation);
        mView.removeFocus();
        return;
      }

    } else if (item.getItemType() == 1) {
      // Service and terminal choices are also type 1, so they are handled first and never reach
      // the level lookup.
      if (proceedIfAirportServices(item)) {
        return;
      }
      // A level item from generateLevels carries the special type as its description and the
      // rewritten mapname. Every id of that type and terminal whose text contains the chosen
      // terminal-and-level part is published in one call. Nothing is published when none match.
      String[] mapValues = item.getMetaMapname().split("-");
      String[] terminalAndLevel = MetaItem.getTerminalAndLevel(mapValues[1]);
      // Take the value of ToiletType-Terminal and hash it.
      int key = generateSpecialKey(item.getMetaDesc(), terminalAndLevel[0]);
      // retrieve all the ID's from the sparseArray available in memory.
      ArrayList<String> levelPathIds = new ArrayList<>();

      if (sLevelIDs.get(key) != null) {
        for (String levelId : sLevelIDs.get(key).split(",")) {
          if (levelId.contains(mapValues[1])) {
            levelPathIds.add(levelId);
          }
        }
      }

      if (levelPathIds.size() > 0) {
        mView.publishLocalRef(levelPathIds.toArray(new String[levelPathIds.size()]),isStartLocation);
        mView.removeFocus();
      }

    } else if (item.getMetaTitle().equals("Back")){  // if user tap Back
      // Back only restores focus and returns before the suggestions are cleared, so the level list
      // stays on screen.
      mView.setFocus(isStartLocation);
      return;
    } else {

      // A plain result puts its title into the field and publishes its own localRef. While
      // isSpecial is still set, the nearest toilet or ATM from the last level pick is published
      // instead.
      if (item instanceof Metadata) {
        if(!isSpecial) {
          mView.fillSearchQuery(item.getMetaTitle(),isStartLocation);
          isSelected = true;
          mView.publishLocalRef(((Metadata) item).getLocalRef(),isStartLocation);
        } else if (isSpecial) {
          String target = ((Metadata) list.get(0)).getIdForApp();
          mView.publishLocalRef(target,isStartLocation);
        }
        mView.removeFocus();
      }
    }
    mView.displaySuggestions(Collections.<IMetaItem>emptyList(),isStartLocation);
  }

  /**
   * Returns true when the tap was consumed. A service title (Gate, Checkin or Belt) is remembered
   * in as_type and opens the terminal list through the constraint all-as_terminal; a terminal tap
   * then filters by that service. Example: tapping Gate, then Terminal 2 (mapname T2), gives the
   * constraint t2-gate, so CategoryFilter keeps the gate entries whose mapname terminal is t2.
   */
  private boolean proceedIfAirportServices(IMetaItem item) {
    String metaTitle = item.getMetaTitle();
    if (Arrays.asList(as_array).contains(metaTitle)) {
      as_type = metaTitle.toLowerCase();
      // trigger filter at level 1
      performLocalFilter("all", "as_terminal");
      return true;
    } else if (Arrays.asList(as_terminal_array).contains(metaTitle)) {
      isSelected = false;
      performLocalFilter(item.getMetaMapname(), as_type);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Builds the level picker for a special type: a header for the terminal (T2 becomes Terminal 2,
   * J1 gets a fixed label), then a Back item, then one type-1 item per level code stored in
   * sLevels. Each level item turns codes into words, so B1 reads Basement 1 and L3 reads Level 3.
   * Its mapname has the terminal-plus-level text replaced by the terminal plus that level. With no
   * stored levels, only the header and Back are returned.
   */
  private List<IMetaItem> generateLevels(final String toilet, final String buildingName) {
    String[] array = MetaItem.getTerminalAndLevel(buildingName);
    List<IMetaItem> levels = new ArrayList<>();
    int key = generateSpecialKey(toilet, array[0]);
    if (!array[0].equals("J1")) {
      levels.add(MetaItem.getTerminalInstance(array[0].replace("T", "Terminal ")));
    } else {    // for jewel
      levels.add(MetaItem.getTerminalInstance(array[0].replace("J1", "JEWEL")));
    }
    levels.add(MetaItem.getBackInstance("Back"));
    if (sLevels != null && sLevels.get(key, null) != null) {
      for (final String level: sLevels.get(key).split(",")) {

        levels.add(new MetaItem() {

          @Override
          public String getMetaTitle() {
            return level.replace("B", "Basement ").replace("L", "Level ");
          }

          @Override
          public String getMetaMapname() {
            return buildingName.replace(array[0] + array[1], array[0] + level);
          }

          @Override
          public String getMetaDesc() {
            return toilet;
          }

          @Override
          public int getItemType() {
            return 1;
          }
        });
      }
    }

    return levels;
  }

  /**
   * Builds the same kind of level item as generateLevels, but only for the given code, and returns
   * null when the code is not among the stored levels. Expects sLevels to hold an entry for this
   * type and terminal.
   */
  private IMetaItem generateLevel(final String toilet, final String buildingName, final String level) {
    String[] array = MetaItem.getTerminalAndLevel(buildingName);
    int key = generateSpecialKey(toilet, array[0]);
    IMetaItem item = null;
    String levelsTemp[]  = sLevels.get(key).split(",");
    for(String lv: levelsTemp){
      if(lv.equals(level)) {
        item = new MetaItem() {

          @Override
          public String getMetaTitle() {
            return level.replace("B", "Basement ").replace("L", "Level ");
          }

          @Override
          public String getMetaMapname() {
            return buildingName.replace(array[0] + array[1], array[0] + level);
          }

          @Override
          public String getMetaDesc() {
            return toilet;
          }

          @Override
          public int getItemType() {
            return 1;
          }
        };
      }
    }

    return item;
  }

  /**
   * Clears the list, drops the view and stops the location updates started in the constructor.
   */
  @Override
  public void onViewDetach() {
    mView.displaySuggestions(Collections.<IMetaItem>emptyList(),isStartLocation);
    mView = null;
    FusedLocationProviderApi.Api.get().removeLocationUpdates(mLocationTracker);
  }

  /**
   * Clears the current list, then filters asynchronously on a lowercased building-type string; for
   * example, T2 and Dine give t2-dine. The first call creates CategoryFilter, which resets the
   * level maps built by the last search.
   */
  @Override
  public void performLocalFilter(CharSequence buildingName, CharSequence type) {
    if (mCategoryFilter == null) {
      mCategoryFilter = new CategoryFilter();
    }

    mView.displaySuggestions(Collections.<IMetaItem>emptyList(),isStartLocation);
    mCategoryFilter.filter(String.format("%s-%s", buildingName.toString().toLowerCase(), type.toString().toLowerCase()));
  }

  /**
   * Only clears the list; a category filter that is already running still publishes its results
   * afterwards, because CategoryFilter does not check isSelected.
   */
  @Override
  public void onStopLocalFilter() {
    mView.displaySuggestions(Collections.<IMetaItem>emptyList(),isStartLocation);
  }

  @Override
  public Filter getFilter() {
    return mFilter;
  }

  /**
   * Records one special-type result under its type and terminal, and returns true only for the
   * first one, so the caller adds a single entry per type and terminal. Later ids are always
   * appended to sLevelIDs, and their level is appended to sLevels when it is not already there.
   * Example: ids on T2 L1, T2 L2 and T2 L1 give levels L1,L2 and all three ids.
   * clearFilteredResult empties only sLevels, so the first id of a new search overwrites any
   * sLevelIDs entry left from the last one.
   */
  private boolean concatOrAddToSpecialType(String toiletType, String id) {
    String[] targets = MetaItem.getTerminalAndLevel(id);
    String terminal = targets[0];
    String level = targets[1];

    int key = generateSpecialKey(toiletType, terminal);

    String toiletLevel = sLevels.get(key, "");
    if (!toiletLevel.isEmpty()) {
      // concat value if the value is not available in the sparseArray
      if (!toiletLevel.contains(level))
        sLevels.put(key, String.format("%s,%s", toiletLevel, level));
      // always append the id
      sLevelIDs.put(key, String.format("%s,%s", sLevelIDs.get(key), id));
      return false;
    }
    sLevels.put(key, level);
    sLevelIDs.put(key, id);

    return true;
  }

  /**
   * Ignores case in the type but not in the terminal: (Toilets, T2) and (toilets, T2) both give
   * the hash of toilets-T2.
   */
  private int generateSpecialKey(String keyword, String terminal) {
    return String.format("%s-%s", keyword.toLowerCase(), terminal).hashCode();
  }

  /**
   * Returns the items whose title contains the search value, sorted by distance
   *
   * @param filteredData
   * @param searched_keyword
   * @return list
   */
  private Collection<? extends IMetaItem> getExact(SparseArrayCompat<List<IMetaItem>> filteredData,
                                                   String searched_keyword, String building, String mapname) {

    // filteredData must hold a list for building, that is, one of the six seeded keys. The current
    // building's bucket goes first, then the others, and only items whose English title contains
    // the keyword are kept. The final distance sort then reorders the whole list.
    List<IMetaItem> list = new ArrayList<>();
    String keywordLowerCase = searched_keyword.toLowerCase(Locale.getDefault());

    List<IMetaItem> combinedList = new ArrayList<>();

    combinedList.addAll(filteredData.get(building.hashCode()));

    for (int i = 0; i < filteredData.size(); i++) {
      int key = filteredData.keyAt(i);
      if ( key != building.hashCode()) {
        combinedList.addAll(filteredData.get(key));
      }
    }

    for(IMetaItem item : combinedList){
      if(item.getEngMetaTitle().toLowerCase(Locale.getDefault()).contains(keywordLowerCase)){
        list.add(item);
      }
    }

    return getSortedByDistanceForExact(list,searched_keyword, mapname);
  }

  /**
   * Returns the items whose title contains the search value first, followed by the rest
   *
   * @param list
   * @param searched_keyword
   * @return list
   */
  private Collection<? extends IMetaItem> getSortedFiltered(List<IMetaItem> list, String searched_keyword) {
    // A stable split: matching titles keep their order at the front and the rest follow. Every
    // item must be a Metadata because of the cast.
    String keywordLowerCase = searched_keyword.toLowerCase(Locale.getDefault());
    List<IMetaItem> start = new ArrayList<>();
    List<IMetaItem> withLocalRef = new ArrayList<>();

    for(IMetaItem item : list){
      if(((Metadata)item).getEngMetaTitle().toLowerCase(Locale.getDefault()).contains(keywordLowerCase)) {
        start.add(item);
      } else {
        withLocalRef.add(item);
      }
    }
    start.addAll(withLocalRef);
    return start;
  }

  /**
   * Used when no title in the current building contains the keyword. Keeps only the items whose
   * title does not contain it and whose getLocalRef_noA matches a geojson feature; an item
   * matching several features is added once per feature. Weights are 200 for a transit mismatch
   * and 20 for another map. Example: 50 m, user in transit, item not transit, on another map,
   * gives 270.
   */
  private Collection<? extends IMetaItem> getSortedByDistanceFiltered(List<IMetaItem> list, String searched_keyword, String mapname) {
    String keywordLowerCase = searched_keyword.toLowerCase(Locale.getDefault());

    List<IMetaItem> filtered = new ArrayList<>();
    // Add extra weight to the item if mismatch with the mapname

    for (Feature feature: MapUtils.geojson) {
      if (feature.hasProperty("localRef")) {
        String localRef = feature.getStringProperty("localRef");
        for (IMetaItem item : list) {
          if (item instanceof Metadata) {
            Metadata metamap = (Metadata) item;
            if (metamap.getLocalRef_noA().equals(localRef)) {

              if (!metamap.getMetaTitle().toLowerCase(Locale.getDefault()).contains(keywordLowerCase)) {

                Position pos = (Position) feature.getGeometry().getCoordinates();
                Double distance = calculateDistance(pos);
                boolean isTransit = fragment.isUserLocationInAnyTransitArea();
                boolean metaTransit = false;

                // An item counts as transit only when the keyword contains trans, and then a null
                // area also counts as transit. For any other keyword metaTransit stays false, so a
                // user inside a transit area adds 200 to every item.
                if (keywordLowerCase.toLowerCase().contains("trans")) {
                  if (metamap.getArea() != null) {
                    metaTransit = metamap.getArea().toString().equals("transit");
                  } else {
                    metaTransit = true;
                  }
                }

                if (isTransit && !metaTransit) {
                  distance = distance + 200;
                }
                if (!isTransit && metaTransit) {
                  distance = distance + 200;
                }

                // add additional weight is different mapname
            if (!metamap.getMetaMapname().equals(mapname)) {
                  distance = distance + (20);
                }
                // setDistance writes onto the Metadata object itself; keyword results come from
                // MapUtils.metamap, so the value stays on those objects after this search.
                metamap.setDistance(distance);
                filtered.add(item);
              }
            }
          }
        }
      }
    }
    return sortByDistance(filtered);
  }

  /**
   * Returns the items sorted by distance, ranking the titles that contain the search value first
   *
   * @param list
   * @param searched_keyword
   * @return list
   */
  private Collection<? extends IMetaItem> getSortedByDistance(List<IMetaItem> list, String searched_keyword, String mapname) {
    // get local ref from Path and check with search location.

    for (Feature feature: MapUtils.geojson) {
      // Weights each Metadata that has a geojson feature the same way as
      // getSortedByDistanceFiltered, then pulls keyword matches ahead. Items without a feature
      // stay in the list and keep the distance they already carry when sorted.
      if (feature.hasProperty("localRef")) {
        String localRef = feature.getStringProperty("localRef");
        for (IMetaItem item : list) {
          if (item instanceof Metadata) {
            Metadata metamap = (Metadata) item;
            if (metamap.getLocalRef_noA().equals(localRef)) {
              Position pos = (Position) feature.getGeometry().getCoordinates();
              Double distance = calculateDistance(pos);
              boolean isTransit = fragment.isUserLocationInAnyTransitArea();
              boolean metaTransit = false;

              if (searched_keyword.toLowerCase().contains("trans")) {
                if (metamap.getArea() != null) {
                  metaTransit = metamap.getArea().toString().equals("transit");
                } else {
                  metaTransit = true;
                }
              }

              if (isTransit && !metaTransit) {
                distance = distance + 200;
              }
              if (!isTransit && metaTransit) {
                distance = distance + 200;
              }

              // add additional weight if the item is on the different map
              if (!metamap.getMetaMapname().equals(mapname)) {
                distance = distance + (20);
              }

              // Spaces are removed so spaced and unspaced forms match. The parameter is
              // reassigned, so later items compare against the squeezed keyword.
              searched_keyword = searched_keyword.replace(" ", "").toLowerCase();
              // To rank higher to the list that contain the search keyword but far from current location
              if (metamap.getMetaTitle().replace(" ", "").toLowerCase().contains(searched_keyword.toLowerCase())) {
                // A title match maps a weighted distance d to d - 1000; for example, 120 becomes
                // -880. Any match under 1000 therefore sorts ahead of every non-match weighted
                // here, since those are never negative.
                distance = (1000 - distance) * -1;
              }

              metamap.setDistance(distance);
            }
          }
        }
      }
    }

    return sortByDistance(list);
  }

  /**
   * Applies the same weighting as getSortedByDistance without the keyword bonus, since getExact
   * passes only matching titles. Items without a feature keep their earlier distance.
   */
  private Collection<? extends IMetaItem> getSortedByDistanceForExact(List<IMetaItem> list, String searched_keyword, String mapname) {
    for (Feature feature: MapUtils.geojson) {
      if (feature.hasProperty("localRef")) {
        String localRef = feature.getStringProperty("localRef");
        for (IMetaItem item : list) {
          if (item instanceof Metadata) {
            Metadata metamap = (Metadata) item;
            if (metamap.getLocalRef_noA().equals(localRef)) {
              Position pos = (Position) feature.getGeometry().getCoordinates();
              Double distance = calculateDistance(pos);
              boolean isTransit = fragment.isUserLocationInAnyTransitArea();
              boolean metaTransit = false;

              if (searched_keyword.toLowerCase().contains("trans")) {
                if (metamap.getArea() != null) {
                  metaTransit = metamap.getArea().toString().equals("transit");
                } else {
                  metaTransit = true;
                }
              }

              if (isTransit && !metaTransit) {
                distance = distance + 200;
              }
              if (!isTransit && metaTransit) {
                distance = distance + 200;
              }

              // add additional weight is different mapname
              if (!metamap.getMetaMapname().equals(mapname)) {
                distance = distance + (20);
              }

              metamap.setDistance(distance);

            }
          }
        }
      }
    }

    return sortByDistance(list);
  }

  /**
   * Returns the straight-line distance in meters from the last tracked location. With no location
   * it returns 0 for every item, leaving only the 200 and 20 weights to order them.
   */
  public double calculateDistance(Position currentLocation) {

    Location baseLocation = mLocationTracker.getLocation();
    if (baseLocation == null)
      return 0;

        Location targetLocation = new Location("Shop Location");
        targetLocation.setLatitude(currentLocation.getLatitude());
        targetLocation.setLongitude(currentLocation.getLongitude());

    return baseLocation.distanceTo(targetLocation);
  }

  /**
   * Haversine distance: R is the earth radius in km, and the arc is turned into meters before the
   * height difference is added by Pythagoras, so el1 and el2 must also be in meters. Example:
   * equal coordinates with heights 10 and 7 give 3.
   */
  public double calculateDistance(double lat1, double lat2,
                                  double lon1, double lon2, double el1, double el2) {

    final int R = 6371;

    double distance = 0;

    Double latDistance = Math.toRadians(lat2 - lat1);
    Double lonDistance = Math.toRadians(lon2 - lon1);

    Double a = Math.sin(latDistance/2)
        * Math.sin(latDistance/2)
        + Math.cos(Math.toRadians(lat1))
        * Math.cos(Math.toRadians(lat2))
        * Math.sin(lonDistance/2)
        * Math.sin(lonDistance/2);

    Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

    distance = R * c * 1000; // convert to meters

    double height = el1 - el2;
    distance = Math.pow(distance, 2) + Math.pow(height, 2);
    return Math.sqrt(distance);

  }

  /**
   * Result types from the smart search that are not added to the suggestions.
   */
  private boolean typeShouldIgnore(String type){
    // Only flightData is matched by a case-sensitive contains; every other type must match whole,
    // ignoring case.
    return type.equalsIgnoreCase("airlines") || type.equalsIgnoreCase("shop_offer") || type.equalsIgnoreCase("dine_offer") ||
        type.equalsIgnoreCase("city") || type.equalsIgnoreCase("highlight") || type.equalsIgnoreCase("itineraries") ||
        type.equalsIgnoreCase("airport_info") || type.contains("flightData");
  }

  // for sorting Id which is mapname
  private List<IMetaItem> sortCarpark(List<IMetaItem> list) {
    // Sorts in place by mapname text and returns the same list, so a caller may ignore the result;
    // within one terminal prefix, B codes come before L codes.
    Collections.sort(list, new Comparator<IMetaItem>() {
      @Override
      public int compare(IMetaItem a, IMetaItem b) {

        return a.getMetaMapname().toString().compareTo(b.getMetaMapname().toString());
      }
    });
    return list;
  }
  // For sorting the object name
  private List<IMetaItem> sortByMetaTitle(List<IMetaItem> list) {
    // Sorts in place by title; every item must be a Metadata because of the cast.
    Collections.sort(list, new Comparator<IMetaItem>() {
      @Override
      public int compare(IMetaItem a, IMetaItem b) {

        return ((Metadata)a).getMetaTitle().compareTo(((Metadata)b).getMetaTitle());
      }
    });
    return list;
  }

  private List<IMetaItem> sortByDistance(List<IMetaItem> list) {
    // Sorts in place by the distance each Metadata carries, smallest first; Collections.sort is
    // stable, so equal distances keep their order.
    Collections.sort(list, new Comparator<IMetaItem>() {
      @Override
      public int compare(IMetaItem a, IMetaItem b) {

          return Double.compare((((Metadata)a).getDistance()), (((Metadata)b).getDistance()));
      }
    });
    return list;
  }

  /**
   * Filters locally, without a web call, on a building-type constraint. The type selects the
   * service list, the terminal list, or a category filter over metadatas, whose result is sorted
   * by title.
   */
  private class CategoryFilter extends Filter {

    private FilterResults mFilterResults;

    CategoryFilter() {
      sLevels = new SparseArrayCompat<>();
      sLevelIDs = new SparseArrayCompat<>();
    }


    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

      // The same FilterResults object is reused across calls.
      if (mFilterResults == null) {
        mFilterResults = new FilterResults();
      }

      List<IMetaItem> filteredMetadatas = new ArrayList<>();
      String[] split = getFilterComponent(constraint.toString());
      // split[1] is the type; for airport services and as_terminal the building part is ignored.
      if (split[1].toLowerCase().equals(FILTER_AIRPORT_SERVICES)) {
        filteredMetadatas = generateAsMetaItems(as_array);
      } else if (split[1].toLowerCase().equals("as_terminal")) {
        filteredMetadatas = generateAsMetaItems(as_terminal_array);
        // Every entry of as_terminal_array contains Terminal, so this check is false and the order
        // Terminal 1 to 4 is kept.
        if (!(filteredMetadatas.get(0).getMetaTitle().toLowerCase()).contains("terminal")) {
          filteredMetadatas = sortByMetaTitle(filteredMetadatas);
        }
      } else {
        try {
          for (Metadata metadata : metadatas) {
            // Need to include terminal value into metadata, use the metaMapname to reverse check the precious requested filter
            if (typeShouldAdd(metadata, constraint.toString())) {
              filteredMetadatas.add(metadata);
            }
          }
          filteredMetadatas = sortByMetaTitle(filteredMetadatas);
        } catch (IllegalArgumentException ex){
          Timber.w(TAG, "performFiltering: ", ex);
        }
      }

      mFilterResults.values = filteredMetadatas;
      mFilterResults.count = filteredMetadatas.size();

      return mFilterResults;
    }


    /**
     * Builds type-1 buttons from titles, each with a mapname that drops the Terminal prefix:
     * Terminal 2 gives T2, while Gate stays Gate. It also sets isSelected to false, so typing in
     * the field searches again.
     */
    private List<IMetaItem> generateAsMetaItems(final String[] collection) {
      isSelected = false;
      ArrayList<IMetaItem> items = new ArrayList<IMetaItem>();
      for (final String mapTerminal : collection) {
        items.add(new MetaItem() {
          @Override
          public String getMetaTitle() {
            return mapTerminal;
          }
          @Override
          public String getMetaMapname() {
            return mapTerminal.replace("Terminal ", "T");
          }

          @Override
          public int getItemType() {
            return 1;
          }
        });
      }
      return items;
    }

    /*
     * Check the sub filter type, filter list accordingly
     */
    private boolean typeShouldAdd(Metadata metadata, String constraint) {
      // Keeps an item when its category fits the type and its mapname terminal appears in the
      // building part, or the building part is all. Example: t2-dine keeps a dine item whose
      // terminal is t2, and all-all keeps every shop, dine or attraction. The switch is
      // case-sensitive, and an unlisted type adds nothing.
      boolean shouldAdd = false;
      String[] split = getFilterComponent(constraint);
      String category = metadata.getCategory();
      // Additional handling to include all the other terminal into the search, by comparing terminal available within the mapname.
      String mapTerminal = MetaItem.getTerminalAndLevel(metadata.getMapname())[0].toLowerCase();

      switch (split[1]) {

        case FILTER_SHOP:
          shouldAdd = category.equals("shop");
          break;

        case FILTER_DINE:
          shouldAdd = category.equals(FILTER_DINE);
          break;

        case FILTER_ATTRACTIONS:
          shouldAdd = category.equals("attraction");
          break;

          // Airport services

        case SUB_FILTER_AIRPOT_BELT:
          shouldAdd = category.equals("belt");
          break;
        case SUB_FILTER_AIRPOT_CHECKIN:
          shouldAdd = category.equals("checkin");
          break;
        case SUB_FILTER_AIRPOT_GATE:
          shouldAdd = category.equals("gate");
          break;

        case FILTER_ALL:
          shouldAdd = category.equals(FILTER_SHOP) || category.equals(FILTER_DINE) || category.equals("attraction");
          break;
      }

      return shouldAdd && (split[0].equals(FILTER_ALL) || split[0].contains(mapTerminal));
    }

    /**
     * Splits on every dash and needs at least two parts; a constraint without a dash throws
     * IllegalArgumentException.
     */
    private String[] getFilterComponent(String constraint) {
      String[] split = constraint.split("-");
      if (split.length < 2) {
        throw new IllegalArgumentException("Incomplete filter string: " + constraint);
      }
      return split;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // Shows results whenever the view is attached, regardless of isSelected.
      if (mView != null && results != null) {
        mView.displaySuggestions((List<IMetaItem>) results.values,isStartLocation);
      }
    }
  }

  /**
   * Remote search. Each run clears the buckets and fetches results synchronously into
   * filteredData. It then builds one ordered list: the items of the user's building under a
   * terminal header, an optional Other terminals header, then the items from every other bucket.
   */
  private class MyFilter extends Filter {

    /**
     * One list per building key (T1 to T4, J1 and no-building), keyed by String.hashCode. The
     * lists are cleared but never removed, so get on these keys always finds a list.
     */
    private final SparseArrayCompat<List<IMetaItem>> filteredData;

    private final Gson mSmartGson;


    private FilterResults mFilterResults;

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

      clearFilteredResult();
      // Stored before the car-park rewrite, so analytics records the text the user typed.
      search_keyword = constraint;
      constraint = constraint.toString();

      // A car park search loses its spaces before the web request; for example, Car Park 3 becomes
      // CarPark3.
      if (constraint.toString().toLowerCase().contains("car pa")) {
        constraint = constraint.toString().replace(" ", "");
      }

      mFilterResults = new FilterResults();

      WSHelper wsHelper = new WSHelper("SmartSearch#" + constraint.toString());
      // filteredData is read right after this call, so the code relies on forced sync mode running
      // the handler, which fills the buckets, before the call returns.
      wsHelper.setForceSyncMode(true);
      Application app = Application.getInstance();
      SearchRequestHandler handler = new SearchRequestHandler(app);

      wsHelper.getSearchResultFromSearchString(handler, constraint.toString().trim(), "");
      List<IMetaItem> filtered = new ArrayList<>();
      boolean noExactMatch = false;

      String building = mLocationTracker.getBuilding();
      int level = mLocationTracker.getLevel();
      String mapname = "";
      // Builds the user's current map name from building and level; items on any other map get 20
      // added. Examples: T1 at level 0 gives T1L1, T1 at -3 gives T1B3, J1 at 1 gives J1L1M, and
      // T4 at 3 gives T4L2M. Levels outside -7 to 6, and level 4 in buildings other than J1, T3
      // and T2, leave it empty.
      switch (level) {
        case -7:
        case -6:
        case -5:
        case -4:
          mapname = building + "B" + String.valueOf(level - 1 - 2);
          break;
        case -3:
          if (building.contains("J1")) {
            mapname = building + "B" + String.valueOf(level - 1 - 1) + "M";
          } else {
            mapname = building + "B" + String.valueOf((-1) * level);
          }
          break;
        case -2:
          if (building.contains("J1") || building.contains("T2")) {
            mapname = building + "B" + String.valueOf(level - 1 - 1);
          } else {
            mapname = building + "B" + String.valueOf((-1) * level);
          }
          break;
        case -1:
          if (building.contains("J1")) {
            mapname = building + "B" + String.valueOf(level - 1) + "M";
          } else {
            mapname = building + "B" + String.valueOf(level - 1);
          }
          break;
        case 0:
          mapname = building + "L" + String.valueOf(level + 1);
          break;
        case 1:
          if (building.contains("J1")) {
            mapname = building + "L" + String.valueOf(level) + "M";
          } else {
            mapname = building + "L" + String.valueOf(level + 1);
          }
          break;
        case 2:
          if (building.contains("J1")) {
            mapname = building + "L" + String.valueOf(level + 1);
          } else {
            mapname = building + "L" + String.valueOf(level);
          }
          break;
        case 3:
          if (building.contains("J1")) {
            mapname = building + "L" + String.valueOf(level + 1);
          } else if (building.contains("T4")) {
            mapname = building + "L" + String.valueOf(level - 1) + "M";
          } else {
            mapname = building + "L" + String.valueOf(level);
          }
          break;
        case 4:
          if (building.contains("J1")) {
            mapname = building + "L" + String.valueOf(level) + "M";
          } else if (building.contains("T3")) {
            mapname = building + "L" + String.valueOf(level);
          } else if (building.contains("T2")) {
            mapname = building + "L" + String.valueOf(level - 1);
          }
          break;
        case 5:
          mapname = building + "L" + String.valueOf(level);
          break;
        case 6:
          mapname = building + "L" + String.valueOf(level - 1) + "D";
          break;
      }

      // Outside any building, every result was put into the no-building bucket, so only that list
      // is used: car parks sorted by mapname, then titles containing the keyword first.
      List<IMetaItem> metaItems = filteredData.get(building.hashCode());
      if (building.equals("no-building")) {
        if (constraint.toString().replace(" ", "").toLowerCase().contains("carpa")) {
          sortCarpark(metaItems);
        }
        List<IMetaItem> itemList;
        if (MetaItem.isFreeArea(constraint.toString())) {
          itemList = MetaItem.resortList("Free-to-use rest areas", metaItems);
        } else {
          itemList = metaItems;
        }
        filtered.addAll(getSortedFiltered(itemList, constraint.toString().trim()));
      } else {
        // noExactMatch becomes true only when the building has results and none of their titles
        // contains the keyword.
        if (metaItems.size() > 0) {
          noExactMatch = true;
          for (IMetaItem metaItem : metaItems) {
            if (metaItem.getMetaTitle().toLowerCase(Locale.getDefault())
                .contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
              noExactMatch = false;
              break;
            }
          }
          // With no local match, matches from all buckets come first, ordered by distance,
          // followed by the building header and the building's non-matching items by distance.
          if (noExactMatch) {
            // Sort all the Exact key into list
            filtered.addAll(getExact(filteredData, constraint.toString(), building, mapname));

            Collection<? extends IMetaItem> itemList = getSortedByDistanceFiltered(metaItems, constraint.toString().trim(), mapname);

            if (MetaItem.isFreeArea(constraint.toString())) {
              itemList = MetaItem.resortList("Free-to-use rest areas", (List<IMetaItem>) itemList);
            }
            if (itemList.size() > 0) {
              if (building.equals("J1")) {
                filtered.add(MetaItem.getTerminalInstance(building.replace("J1", "JEWEL"))); // show the main terminal
              } else {
                filtered.add(MetaItem.getTerminalInstance(building.replace("T", "Terminal "))); // show the main terminal
              }
              filtered.addAll(itemList);                                               // follow by the filtered result
            }

          } else {

            // With a local match, the list is the header, then every item in the building, with
            // the matches pulled ahead.
            Collection<? extends IMetaItem> itemList = getSortedByDistance(metaItems, constraint.toString().trim(), mapname);

            if (MetaItem.isFreeArea(constraint.toString())) {
              itemList = MetaItem.resortList("Free-to-use rest areas", (List<IMetaItem>) itemList);
            }

            if (itemList.size() > 0) {
              if (building.equals("J1")) {
                filtered.add(MetaItem.getTerminalInstance(building.replace("J1", "JEWEL"))); // show the main terminal
              } else {
                filtered.add(MetaItem.getTerminalInstance(building.replace("T", "Terminal "))); // show the main terminal
              }
              filtered.addAll(itemList);                                               // follow by the filtered result
            }
          }
        }


        // Other terminals is shown when any bucket among T1 to T4 and J1, other than the user's
        // own, has results; for any other building value it stays false.
        boolean otherTerminal = false;
        switch (building) {
          case "T1" :
            if (this.filteredData.get("T2".hashCode()).size() <= 0  &&
                this.filteredData.get("T3".hashCode()).size() <= 0  &&
                this.filteredData.get("T4".hashCode()).size() <= 0 &&
                this.filteredData.get("J1".hashCode()).size() <= 0) {
              otherTerminal = false;
            } else {
              otherTerminal = true;
            }
            break;
          case "T2" :
            if (this.filteredData.get("T1".hashCode()).size() <= 0  &&
                this.filteredData.get("T3".hashCode()).size() <= 0  &&
                this.filteredData.get("T4".hashCode()).size() <= 0 &&
                this.filteredData.get("J1".hashCode()).size() <= 0) {
              otherTerminal = false;
            } else {
              otherTerminal = true;
            }
            break;
          case "T3" :
            if (this.filteredData.get("T1".hashCode()).size() <= 0  &&
                this.filteredData.get("T2".hashCode()).size() <= 0  &&
                this.filteredData.get("T4".hashCode()).size() <= 0 &&
                this.filteredData.get("J1".hashCode()).size() <= 0) {
              otherTerminal = false;
            } else {
              otherTerminal = true;
            }
            break;
          case "T4" :
            if (this.filteredData.get("T1".hashCode()).size() <= 0  &&
                this.filteredData.get("T2".hashCode()).size() <= 0  &&
                this.filteredData.get("T3".hashCode()).size() <= 0 &&
                this.filteredData.get("J1".hashCode()).size() <= 0) {
              otherTerminal = false;
            } else {
              otherTerminal = true;
            }
            break;
          case "J1" :
            if (this.filteredData.get("T1".hashCode()).size() <= 0  &&
                this.filteredData.get("T2".hashCode()).size() <= 0  &&
                this.filteredData.get("T3".hashCode()).size() <= 0 &&
                this.filteredData.get("T4".hashCode()).size() <= 0) {
              otherTerminal = false;
            } else {
              otherTerminal = true;
            }
            break;
        }

        if (otherTerminal) {
          filtered.add(MetaItem.getTerminalInstance("Other terminals"));
        }


        // Appends every other bucket, including no-building, in the sparse array's ascending key
        // order rather than terminal order.
        for (int ind = 0; ind < this.filteredData.size(); ind++) {
          // Run the filter through the rest of key in the filtered data
          int key = this.filteredData.keyAt(ind);

          if (key == building.hashCode()) {
            continue;
          }

          Collection<IMetaItem> values = this.filteredData.get(key);
          List<IMetaItem> valueArrayList = new ArrayList<>();

          for (IMetaItem metadata : values) {
            valueArrayList.add(metadata);
          }
          if (constraint.toString().replace(" ", "").toLowerCase().contains("carpa")) {
            valueArrayList = sortCarpark(valueArrayList);
          }
          // When there was no local match, titles containing the keyword are left out here, since
          // getExact already listed the matches by English title.
          if (noExactMatch) {

            List<IMetaItem> temp = new ArrayList<>();

            for (IMetaItem item : valueArrayList) {
              if (!item.getMetaTitle().toLowerCase(Locale.getDefault())
                  .contains(constraint.toString().toLowerCase(Locale.getDefault())))
                temp.add(item);
            }

            if (MetaItem.isFreeArea(constraint.toString())) {
              temp = MetaItem.resortList("Free-to-use rest areas", temp);
            }

            filtered.addAll(temp);
          } else {

            if (MetaItem.isFreeArea(constraint.toString())) {
              valueArrayList = MetaItem.resortList("Free-to-use rest areas", valueArrayList);
            }

            filtered.addAll(valueArrayList);

          }
        }
      }

      mFilterResults.values = filtered;
      mFilterResults.count = filtered.size();

      return mFilterResults;
    }

    /**
     * Seeds the six bucket lists, which addToTerminal and performFiltering expect to exist.
     */
    private MyFilter() {
      sLevels = new SparseArrayCompat<>();
      sLevelIDs = new SparseArrayCompat<>();

      filteredData = new SparseArrayCompat<>();
      filteredData.put("T1".hashCode(), new ArrayList<IMetaItem>());
      filteredData.put("T2".hashCode(), new ArrayList<IMetaItem>());
      filteredData.put("T3".hashCode(), new ArrayList<IMetaItem>());
      filteredData.put("T4".hashCode(), new ArrayList<IMetaItem>());
      filteredData.put("J1".hashCode(), new ArrayList<IMetaItem>());
      // Holder for the results while the user is not inside any building
      filteredData.put("no-building".hashCode(), new ArrayList<IMetaItem>());

      mSmartGson = new GsonBuilder().create();
    }

    /**
     * Empties every bucket and sLevels; sLevelIDs keeps its entries until concatOrAddToSpecialType
     * overwrites them.
     */
    private void clearFilteredResult() {
      sLevels.clear();
      for (int idx = 0; idx < filteredData.size(); idx++) {
        filteredData.get(filteredData.keyAt(idx)).clear();
      }
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // Skips results while isSelected is true, so a search that finishes after a pick does not
      // reopen the list.
      if (mView != null && results.values != null) {
        if (!isSelected) {
          mView.displaySuggestions((List<IMetaItem>) results.values,isStartLocation);
        }
      }
    }

    /**
     * Walks the whole token stream, entering every object and array, and parses a results array
     * found under a results name at any depth; other primitive values are skipped.
     */
    private void handleResult(JsonReader jr) throws IOException {
      while (jr.hasNext()) {
        JsonToken token = jr.peek();
        switch (token) {
          case BEGIN_ARRAY:
            jr.beginArray();
            break;
          case END_ARRAY:
            jr.endArray();
            break;
          case BEGIN_OBJECT:
            jr.beginObject();
            break;
          case END_OBJECT:
            jr.endObject();
            break;
          case NAME:
            String name = jr.nextName();
            if (name.equals("results") && jr.peek().equals(JsonToken.BEGIN_ARRAY)){
              handleResultArray(jr);
            }
            break;
          case END_DOCUMENT:
            jr.close();
            Timber.d(TAG, "Token [" + token + "]");
            break;
          default:
            jr.skipValue();
            Timber.d(TAG, "Token [" + token + "]");
        }
      }
    }

    /**
     * Adjusts car-park mapnames on the shared Metadata, then adds the item to its terminal's
     * bucket, or to no-building while the user is outside any building. A T1 Car name has T2
     * changed to T1 in its mapname. Car Park or Car park 3A or 4A appends A, and 3B or 4B appends
     * B, but only while the mapname has 4 characters, so a repeat search does not append twice.
     * The terminal must be one of the six seeded keys.
     */
    private void addToTerminal(Metadata item) {
      String mapname = item.getMetaMapname();
      if (item.getName().contains("T1 Car")) {
        mapname = item.getMetaMapname().replace("T2", "T1");

        item.setMapname(mapname);
      } else if (item.getName().contains("Car Park 3A") || item.getName().contains("Car Park 4A")) {

        if (mapname.length() == 4) {
          mapname = item.getMetaMapname().toString() + "A";
          item.setMapname(mapname);
        }
      } else if (item.getName().contains("Car Park 3B") || item.getName().contains("Car Park 4B")) {
        if (mapname.length() == 4) {
          mapname = item.getMetaMapname().toString() + "B";
          item.setMapname(mapname);
        }
      } else if (item.getName().contains("Car park 3A") || item.getName().contains("Car park 4A")) {
        if (mapname.length() == 4) {
          mapname = item.getMetaMapname().toString() + "A";
          item.setMapname(mapname);
        }
      } else if (item.getName().contains("Car park 3B") || item.getName().contains("Car park 4B")) {
        if (mapname.length() == 4) {
          mapname = item.getMetaMapname().toString() + "B";
          item.setMapname(mapname);
        }
      }
      String targetMapname = MetaItem.getTerminalAndLevel(mapname)[0];
      if (MapSmartSearchPresenter.this.mLocationTracker.getBuilding().equals("no-building")) {
        targetMapname = "no-building";
      }
      filteredData.get(targetMapname.hashCode()).add(item);
    }

    /**
     * Each element is read straight from the stream into a SmartItem, and ignored types are
     * dropped before matching.
     */
    private void handleResultArray(JsonReader jr) throws IOException {
      jr.beginArray();
      while (jr.hasNext()) {
        SmartItem item = mSmartGson.fromJson(jr,SmartItem.class);

        if (!typeShouldIgnore(item.getType())) {
          addToFilteredResult(item);
        }
      }
      jr.endArray();
    }

    /**
     * Matches a result to local metadata: special types merge through concatOrAddToSpecialType,
     * then ids found in MapUtils.metamap are tried, then titles found there. Shops without a unit
     * number are skipped. For lounges, only the entry whose localRef equals the result id is
     * added; other title matches add every entry.
     */
    private void addToFilteredResult(SmartItem item) {
      String name = item.getTitle();
      String id = item.getId().trim();
      if (MetaItem.isSpecialType(name)) {
        // only the first entry of a special type is added, the others are merged into its levels
        if (concatOrAddToSpecialType(item.getTitle(), item.getId())) {
          addToTerminal(Metadata.getInstance(item));
        }
      } else if (MapUtils.metamap.containsKey(id)) {
        // Check and get value into the SparseArray for any id that matched with the original APIs
        for (Metadata m : MapUtils.metamap.get(id)) {

          switch (m.getCategory()) {
            case "shop":
              if (m.getUnitNo() == null) {
                continue;
              }
              addToTerminal(m);
              break;
            default:
              addToTerminal(m);
          }

        }
      } else if (MapUtils.metamap.containsKey(name)) {
        // Check and get value into the SparseArray for any name that matched with the original APIs
        if (item.getType().equals("airline_lounge")) {
          for (Metadata m : MapUtils.metamap.get(name)) {
            if (m.getLocalRef().equals(id)) {
              addToTerminal(m);
            }
          }
        } else {
          for (Metadata m : MapUtils.metamap.get(name)) {
            addToTerminal(m);
          }
        }
      }
    }

    private class SearchRequestHandler extends WSListener {

      private SearchRequestHandler(Context application) {
        super(application);
      }

      @Override
      public void onSmartSearchReceived(String tag, final String jsonString) {
        super.onSmartSearchReceived(tag,jsonString);
        // Fills the buckets first, then logs the keyword as found or not found from the length of
        // the raw results array, which still counts ignored types. IO and JSON errors are printed
        // and swallowed, leaving whatever was parsed before the error.
        JsonReader jsonReader = new JsonReader(new StringReader(jsonString));

        try {
          handleResult(jsonReader);
          HashMap<String, Object> data = new HashMap<>();
          data.put("s.evar11", search_keyword);
          data.put("s.evar13", ((new JSONObject(jsonString).getJSONArray("results").length() == 0) ? "Value Not Found - " : "Value Found - ") + search_keyword);
          data.put("s.prop11", search_keyword);
          data.put("s.prop13", ((new JSONObject(jsonString).getJSONArray("results").length() == 0) ? "Value Not Found - " : "Value Found - ") + search_keyword);
          Analytics.trackAction("s.event24", data);
        } catch (IOException exc) {
          exc.printStackTrace();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

    }
  }

}
