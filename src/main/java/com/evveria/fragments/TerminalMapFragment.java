/*
 * Displays one level of a terminal tile map and positions it from the fragment arguments: one leg
 * of a multi-map route, a shop or amenity pin, or plain coordinates. onCreateView picks the map
 * name and passes the cached map file through the listener's handleData. FrameToCertainPoint then
 * tests the argument keys in a fixed order to decide where the view starts. For a route it parses
 * the route JSON into per-leg point lists and sets the current and neighbouring map names, which
 * drawPath and the arrow listeners read; each arrow opens a new instance with the same route text
 * and a moved position. The terminal and category buttons each open a filter dialog that reads the
 * index the other dialog last stored, so every filter string joins a terminal code and a category.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galterio.cagapp.R;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, adapters, helper, mapName, selLevel and frameTo are inherited from the base class and are
 * used right after super.onCreateView returns, so they must be ready by then.
 */
public class TerminalMapFragment extends TileViewFragment {

    /**
     * Created in onCreateView; its handleData also processes the cached map file when the map
     * loads.
     */
    WSListenerImpl impl;
    Bundle bundle;
    Paint paint;

    /**
     * Holds the last point of each route leg, keyed "row1" to "row3" by leg number, with that
     * leg's map name added under "mapName"; the prev/next lookups in FrameToCertainPoint read only
     * these rows.
     */
    private HashMap<String, HashMap<String, Object>> routeRow = new HashMap<>();
    /**
     * Map names and direction texts of the current leg and its neighbours; an empty map name means
     * there is no leg on that side, which drawPath shows as the disabled arrow.
     */
    private String prevMapName, nextMapName, prevDirection, nextDirection,
            strDirection, strOverallRoute;
    /**
     * intRouteNum is the number of legs in the route JSON and stays 0 until a route is parsed;
     * selRowIndex copies position.
     */
    private int selRowIndex, intRouteNum;

    /**
     * Leg position from the arguments: 0 and 1 both select leg 1 and 2 selects leg 2; 3 or more
     * selects leg 3 on three-leg routes, while on two legs anything above 1 is leg 2. The arrow
     * listeners change it and pass it on.
     */
    private int position;

    /**
     * Per-point maps for legs 1, 2 and 3, holding the raw JSON object, the direction and x and y
     * as strings; any leg index above 2 also lands in arrRoute3.
     */
    private ArrayList<HashMap<String, Object>> arrRoute1, arrRoute2, arrRoute3;

    /**
     * Last row picked in the category and terminal dialogs. Each filter button reads the other
     * one's value to build its filter string, and 0 in both means no narrowing.
     */
    int seleCatPosition = 0;
    int seleTerminalPosition = 0;
    /**
     * Compared in drawPath to choose which end of a leg to frame.
     */
    private int selDirectionIndex;

    /**
     * Coordinates of each leg in route order, kept parallel to arrRoute1 to arrRoute3.
     */
    private List<double[]> points1, points2, points3;

    /**
     * FrameToCertainPoint reads tempX and tempY from these preferences when HomeFragment holds no
     * shop x.
     */
    SharedPreferences pref;

    /**
     * Set from the "from" argument and forwarded unchanged to each fragment the route arrows open.
     */
    String stringtoreplace = "null";

    /**
     * Builds a round-capped orange stroke 8 pixels wide once per fragment, before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.orange));
    }

    /**
     * Loads the map level named in the arguments, then positions the view and wires the filter and
     * route arrows. The order matters: FrameToCertainPoint reads the bundle field set here and
     * writes into the search box and lists, and the arrows depend on the route state it fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        impl = new WSListenerImpl(getActivity());

        bundle = this.getArguments();
        // The "from" value defaults to the empty string and is only passed on by the route arrows.
        stringtoreplace = bundle.getString("from", "");
        helper.flushMarkerIDs();
        if (bundle != null) {
            // An explicit "mapName" argument wins; Constant.Mapname is the fallback key, and
            // "T2L2" is used when neither is present.
            mapName = bundle.getString("mapName", null);
        }
        if (mapName == null) {
            mapName = bundle.getString(Constant.Mapname, "T2L2");
        }
        // The level is everything after the first two characters, e.g. "T2L2" gives "L2", so
        // mapName must be at least two characters long.
        selLevel = mapName.substring(2, mapName.length());

        // Clears HomeFragment's static callout id each time a map loads.
        HomeFragment.selCalloutId = 0;

        HashMap<String, String> flurryParams = new HashMap<String, String>(1);
        flurryParams.put("mapname", mapName);

        // Reports each map load with the map name as its single parameter.
        FlurryHelper.sendFlurryEvent("Terminal Map Loaded", flurryParams);

        // need to dismiss keyboard if it was shown from previous screen
        Helpers.dismissKeyboard(getActivity());

        try {
            // The cached file for this map is a bare JSON array of items, unlike the web-service
            // reply, which wraps the array in an object under "results"; both end up in
            // handleData.
            String jsonResponse = FileReadWriteHelper.readAutoUpdateFile(
                    mapName, "maps");
            JSONArray jsonArray = new JSONArray(jsonResponse);
            impl.handleData(jsonArray);

            // The metadata file is parsed only, so malformed content surfaces as the JSONException
            // caught below.
            String jsonResponse1 = FileReadWriteHelper
                    .readAutoUpdateFile("map_metadata");
            new JSONArray(jsonResponse1);

        } catch (JSONException e) {
            // A parse failure is only logged; the view is still positioned and the controls wired
            // below.
            e.printStackTrace();
        }
        // Runs after the cached data is handled and before the listeners are set, so route state
        // exists before an arrow can be tapped.
        FrameToCertainPoint();

        lblCategory.setOnClickListener(new OnCategoryFilterClicked());

        lblTerminal.setOnClickListener(new onTerminalFilterClicked());

        imgRoutePrev.setOnClickListener(new OnPrevNavClicked());

        imgRouteNext.setOnClickListener(new OnNextNavClicked());

        return rootView;
    }

    /**
     * Shows the route bar for the current leg: it frames to one end of the leg's points, sets the
     * direction text and shows a live or disabled arrow on each side. type selects the point list:
     * 1 and 4 share leg 1, 2 is leg 2 and 3 is leg 3. Any other value leaves the new empty list,
     * which has no first point.
     */
    private void drawPath(int type) {

        List<double[]> points = new ArrayList<double[]>();

        switch (type) {
            case 1:
            case 4:
                points = points1;
                break;
            case 2:
                points = points2;
                break;
            case 3:
                points = points3;
                break;
        }

        // Points are stored in route order, so index 0 is the leg's start and the last index its
        // end.
        double[] destination = points.get(0);
        double[] last = points.get(points.size() - 1);

        ArrayList<double[]> fromPoint = new ArrayList<double[]>(1);
        fromPoint.add(last);

        ArrayList<double[]> toPoint = new ArrayList<double[]>(1);
        toPoint.add(destination);

        Log.e("map", "============ type is " + type + ", selDirectionIndex="
                + selDirectionIndex);

        // Frames to the leg's end for these leg-count and direction pairs, otherwise to its start;
        // e.g. with intRouteNum 2 and selDirectionIndex 3 the view goes to the last point.
        if ((intRouteNum == 1 && selDirectionIndex == 2)
                || selDirectionIndex == 4
                || (selDirectionIndex == 3 && intRouteNum == 2)) {
            frameTo(last[0], last[1]);
        } else {
            frameTo(destination[0], destination[1]);
        }

        // Hides the level list and terminal selector so the route bar takes their place.
        relListLevel.setVisibility(View.GONE);
        relSelTerminal.setVisibility(View.GONE);

        lblRouteDesc.setText(strDirection);
        relRouteDesc.setVisibility(View.VISIBLE);

        ImageView imgPathNext = (ImageView) rootView
                .findViewById(R.id.imgRouteNext);
        ImageView imgPathPrev = (ImageView) rootView
                .findViewById(R.id.imgRoutePrev);
        ImageView imgRouteNoNext = (ImageView) rootView
                .findViewById(R.id.imgRouteNoNext);
        ImageView imgRouteNoPrev = (ImageView) rootView
                .findViewById(R.id.imgRouteNoPrev);

        // All four arrows are hidden first, so exactly one arrow of each pair ends up visible.
        imgPathNext.setVisibility(View.GONE);
        imgRouteNoNext.setVisibility(View.GONE);
        imgPathPrev.setVisibility(View.GONE);
        imgRouteNoPrev.setVisibility(View.GONE);
        // On the last leg the next map name is empty, so the disabled arrow shows instead.
        if (nextMapName != null && !nextMapName.isEmpty()) {
            imgPathNext.setVisibility(View.VISIBLE);
        } else {
            imgRouteNoNext.setVisibility(View.VISIBLE);
        }

        if (prevMapName != null && !prevMapName.isEmpty()) {
            imgPathPrev.setVisibility(View.VISIBLE);
        } else {
            imgRouteNoPrev.setVisibility(View.VISIBLE);
        }

        String dir = strDirection;

        if (intRouteNum == 1
                || (intRouteNum == 3 && selDirectionIndex == 4)
                || (intRouteNum == 2 && selDirectionIndex >= 2)) {
            dir = txtSearch.getText().toString();
        }

    }

    /**
     * Opens a new map fragment whose arguments are marked for the enhance_plotpin branch of
     * FrameToCertainPoint, which expects "x" and "y" as decimal strings. That branch is tested
     * last, so arguments that also hold "routing", "plotPin" or "frame_x" take an earlier branch.
     */
    public static void PlotPin(Bundle args, FragmentManager mFragManager) {
        // marks the arguments so the new map frames to the given x/y
        args.putString("enhance_plotpin", "yes");
        MakeMap(args, mFragManager);
    }

    /**
     * Replaces whatever is in mapContainer with a fresh fragment and puts the change on the back
     * stack, so Back returns to the previous map.
     */
    private static void MakeMap(Bundle args, FragmentManager mFragManager) {
        TerminalMapFragment mFrag = new TerminalMapFragment();
        mFrag.setArguments(args);
        FragmentTransaction transaction = mFragManager.beginTransaction();
        transaction.replace(R.id.mapContainer, mFrag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Chooses how to position the map by testing argument keys in this order: "routing",
     * "plotPin", "frame_x", "enhance_plotpin". Only the first key present is used, and with no
     * bundle or none of these keys the map keeps its default view.
     */
    private void FrameToCertainPoint() {
        Helpers.dismissKeyboard(getActivity());
        if (bundle != null) {
            if (bundle.containsKey("routing")) {

                // "route" holds the full route JSON; each arrow tap passes the same text on, so
                // every leg re-parses it.
                strOverallRoute = bundle.getString("route");
                position = bundle.getInt("position");
                txtSearch.setText(bundle.getString("destinationName"));
                relSearchList.setVisibility(View.GONE);

                // position is the route position: route 1,2 or 3
                selRowIndex = position;
                // The leg lists are built fresh here, and each leg is a new fragment, so routeRow
                // also starts empty.
                intRouteNum = 0;
                arrRoute1 = new ArrayList<HashMap<String, Object>>();
                arrRoute2 = new ArrayList<HashMap<String, Object>>();
                arrRoute3 = new ArrayList<HashMap<String, Object>>();

                points1 = new ArrayList<double[]>();
                points2 = new ArrayList<double[]>();
                points3 = new ArrayList<double[]>();

                JSONObject jsonObj = null;

                try {
                    jsonObj = new JSONObject(strOverallRoute);
                    JSONArray mArray = new JSONArray(
                            jsonObj.getString("results"));
                    // Each element of results is one leg on one map, so the leg count is the array
                    // length.
                    intRouteNum = mArray.length();

                    for (int i = 0; i < intRouteNum; i++) {

                        JSONObject subObj = mArray.getJSONObject(i);

                        String mapname = subObj.getString("mapname");

                        JSONArray sArray = subObj.getJSONArray("route");

                        int count = sArray.length();

                        for (int j = 0; j < count; j++) {
                            JSONObject mObject = sArray.getJSONObject(j);

                            // x and y are read through toString so numeric and string JSON values
                            // both work, then parsed as doubles for the point list.
                            String x = mObject.get("x").toString();
                            String y = mObject.get("y").toString();
                            String direction = "";
                            double[] pos = {Double.parseDouble(x),Double.parseDouble(y)};

                            HashMap<String, Object> mMap = new HashMap<String, Object>();

                            // A point without a direction keeps the empty string in its map.
                            try {
                                direction = mObject.getString("direction");
                            } catch (Exception e) {
                                // do nothing; some does not have direction
                            }

                            mMap.put("route", mObject);
                            mMap.put("direction", direction);
                            mMap.put("x", x);
                            mMap.put("y", y);
                            // Leg indexes 0 and 1 fill lists 1 and 2, and every later index goes
                            // to list 3.
                            if (i == 0) {
                                arrRoute1.add(mMap);
                                points1.add(pos);
                            } else if (i == 1) {
                                arrRoute2.add(mMap);
                                points2.add(pos);
                            } else {
                                arrRoute3.add(mMap);
                                points3.add(pos);
                            }
                            // Only each leg's final point is stored in routeRow; e.g. a second leg
                            // of 5 points stores point index 4 under "row2" with that leg's map
                            // name.
                            if ((j == count - 1)) {
                                mMap.put("mapName", mapname);
                                routeRow.put("row" + (i + 1), mMap);
                            }
                        }
                    }

                    // With one leg there is no neighbour on either side, so every prev/next value
                    // is empty and both disabled arrows show.
                    if (intRouteNum == 1) { // single route
                        strDirection = routeRow.get("row1").get("direction")
                                .toString();
                        prevMapName = "";
                        prevDirection = "";
                        nextMapName = "";
                        nextDirection = "";
                    } else if (intRouteNum == 2) { // at most 2 routes
                        // Positions 0 and 1 both mean the first leg; e.g. position 2 on a two-leg
                        // route shows leg 2 with leg 1 as the previous map.
                        if (position <= 1) {
                            strDirection = routeRow.get("row1")
                                    .get("direction").toString();
                            nextMapName = routeRow.get("row2").get("mapName")
                                    .toString();
                            nextDirection = routeRow.get("row2")
                                    .get("direction").toString();
                            prevMapName = "";
                            prevDirection = "";
                        } else {
                            strDirection = routeRow.get("row2")
                                    .get("direction").toString();
                            prevMapName = routeRow.get("row1").get("mapName")
                                    .toString();
                            prevDirection = routeRow.get("row1")
                                    .get("direction").toString();
                            nextMapName = "";
                            nextDirection = "";
                        }

                    } else { // at most 3 routes
                        // Reached for any leg count other than 1 or 2, and reads rows 1 to 3 only:
                        // position 0 or 1 gives leg 1, 2 gives leg 2 with both neighbours, and 3
                        // or more gives leg 3.
                        if (position <= 1) {
                            strDirection = routeRow.get("row1")
                                    .get("direction").toString();
                            nextMapName = routeRow.get("row2").get("mapName")
                                    .toString();
                            nextDirection = routeRow.get("row2")
                                    .get("direction").toString();
                            prevMapName = "";
                            prevDirection = "";
                        } else if (position <= 2) {
                            strDirection = routeRow.get("row2")
                                    .get("direction").toString();
                            prevMapName = routeRow.get("row1").get("mapName")
                                    .toString();
                            prevDirection = routeRow.get("row1")
                                    .get("direction").toString();
                            nextMapName = routeRow.get("row3").get("mapName")
                                    .toString();
                            nextDirection = routeRow.get("row3")
                                    .get("direction").toString();
                        } else {
                            strDirection = routeRow.get("row3")
                                    .get("direction").toString();
                            prevMapName = routeRow.get("row2").get("mapName")
                                    .toString();
                            prevDirection = routeRow.get("row2")
                                    .get("direction").toString();
                            nextDirection = "";
                            nextMapName = "";
                        }
                    }
                } catch (JSONException e) {
                }
            } else if (bundle.containsKey("plotPin")) {
                // HomeFragment's shop name can hold several names separated by commas, and only
                // the first goes in the search box. For a name of just "," split returns no parts,
                // so the whole string is shown.
                if (HomeFragment.sShopName != null
                        && HomeFragment.sShopName.length() > 0) {
                    String[] strAry = HomeFragment.sShopName.split(",");
                    txtSearch.setText(strAry.length > 0 ? strAry[0]
                            : HomeFragment.sShopName);

                    if (bundle != null) {
                        // Belt lookups leave the search box empty even when a name is set.
                        if (bundle.containsKey("fromService")
                                && bundle.getString("fromService")
                                .equalsIgnoreCase("belt")) {
                            txtSearch.setText("");
                        }
                    }

                    relSearchList.setVisibility(View.GONE);
                }

                int xInt = 0, yInt = 0;

                try {
                    // A non-empty shop x is parsed as an integer together with its y and then
                    // framed; otherwise tempX and tempY are read, defaulting to 0, and nothing is
                    // framed. A parse error is only logged and keeps whatever values were already
                    // set.
                    if (!HomeFragment.sShopX.equals("")) {
                        xInt = Integer.parseInt(HomeFragment.sShopX);
                        yInt = Integer.parseInt(HomeFragment.sShopY);
                        double x = xInt;
                        double y = yInt;
                        frameTo(x, y);
                    } else {
                        // fall back to the stored position without framing
                        xInt = Integer.parseInt(pref.getString("tempX", "0"));
                        yInt = Integer.parseInt(pref.getString("tempY", "0"));
                    }
                } catch (Exception e) {
                    Log.d("numberfromat", e.toString());
                }

                double[] shopPosition = {xInt, yInt};

                String comingFrom = bundle.getString("fromService", "");

                // Amenity and service entries can arrive without a shop name, so the "name"
                // argument fills it; belt entries flag the helper instead.
                if (comingFrom.equalsIgnoreCase("amenities")
                        || comingFrom.equalsIgnoreCase("services")) {
                    if (HomeFragment.sShopName.length() == 0)
                        HomeFragment.sShopName = bundle.getString("name", "");
                } else if (comingFrom.equalsIgnoreCase("belt")) {
                    helper.setFrombelt("belt");
                }

            } else if (bundle.containsKey("frame_x")) {
                Log.e("map", "============== frameToCertainPoint: frame_x: ln 134");
                // frame_x and frame_y may be stored as any value whose text is an integer, such as
                // an Integer or "120"; decimal text throws NumberFormatException here.
                int xInt = Integer.parseInt(bundle.get("frame_x").toString());
                int yInt = Integer.parseInt(bundle.get("frame_y").toString());
                double x = xInt;
                double y = yInt;

                frameTo(x, y);
            } else if (bundle.containsKey("enhance_plotpin")) {

                // Coordinates from PlotPin arrive as strings and may be decimal, unlike the
                // integer parse of the frame_x branch.
                double x = Double.parseDouble(bundle.getString("x"));
                double y = Double.parseDouble(bundle.getString("y"));

                frameTo(x, y);

                if (bundle.getString(Constant.FromService, null) == null) {
                    String category = bundle.getString(Constant.Category, "");
                }
            }
        }
    }

    /**
     * For each amenity item held by HomeFragment, finds its pin view through the id the helper
     * derives for the item, and asks the helper to keep the pin's size at the given scale. The
     * outer loop runs once, for j equal to 0. Any exception ends the pass silently, so pins after
     * a failing item keep their current size.
     */
    private void KeepPinSizeWhenScale(double scale) {
        ArrayList<HashMap<String, Object>> arrItems = null;

        ImageView img = null;
        try {
            for (int j = 0; j < 1; j++) {

                if (j == 0)
                    arrItems = HomeFragment.mAmenitiesItems;

                if (arrItems != null) {
                    for (int i = 0; i < arrItems.size(); i++) {

                        HashMap<String, Object> mHashMap = arrItems.get(i);
                        int id = helper.getImageViewId(mHashMap,
                                "Amenities");
                        img = (ImageView) rootView.findViewById(id);

                        helper.KeepPinSize(img, scale);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Shows a single-choice list and filters the lists by the picked row. type 2 is the category
     * dialog; types 1, 3, 4, 5 and 6 are the terminal dialog aimed at the shop, attraction,
     * service, all and dine adapters. strMultiFilter names the fields matched, and each filter
     * string reads terminal:category; e.g. type 6, row 2 and strFilterValue "dine" filter
     * adapterDineList with "T2:dine".
     */
    public void displayDialogFilter(final EditText txtLabel, final int type,
                                    final String strMultiFilter, final String strFilterValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String[] finalArrFilter;
        // The position checks below treat terminal rows 1 to 4 as T1 to T4 and category rows 0 to
        // 4 as all, shop, dine, attraction and services.
        if (type == 2)
            finalArrFilter = getResources().getStringArray(R.array.arrCategory);
        else
            finalArrFilter = getResources().getStringArray(R.array.arrTerminal2);

        builder.setItems(finalArrFilter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        String seleFilterType = finalArrFilter[position];
                        if (type == 1 || type == 3 || type == 4 || type == 5 || type == 6) {
                            // Stored so the category button can put the picked terminal into its
                            // filter.
                            seleTerminalPosition = position;
                            if (position == 1) {
                                txtLabel.setText("T1");
                                if (type == 1)
                                    adapterShopList.getFilter(strMultiFilter)
                                            .filter("T1:".concat(strFilterValue));
                                else if (type == 3)
                                    adapterAttractionList.getFilter(
                                            strMultiFilter).filter(
                                            "T1:".concat(strFilterValue));
                                else if (type == 4)
                                    adapterServiceList.getFilter(strMultiFilter)
                                            .filter("T1:".concat(strFilterValue));
                                else if (type == 5)
                                    adapterAllList.getFilter(strMultiFilter)
                                            .filter("T1:".concat(strFilterValue));
                                else if (type == 6)
                                    adapterDineList.getFilter(strMultiFilter)
                                            .filter("T1:".concat(strFilterValue));

                            } else if (position == 2) {
                                txtLabel.setText("T2");
                                if (type == 1)
                                    adapterShopList.getFilter(strMultiFilter)
                                            .filter("T2:".concat(strFilterValue));
                                else if (type == 3)
                                    adapterAttractionList.getFilter(
                                            strMultiFilter).filter(
                                            "T2:".concat(strFilterValue));
                                else if (type == 4)
                                    adapterServiceList.getFilter(strMultiFilter)
                                            .filter("T2:".concat(strFilterValue));
                                else if (type == 5)
                                    adapterAllList.getFilter(strMultiFilter)
                                            .filter("T2:".concat(strFilterValue));
                                else if (type == 6)
                                    adapterDineList.getFilter(strMultiFilter)
                                            .filter("T2:".concat(strFilterValue));
                            } else if (position == 3) {
                                txtLabel.setText("T3");
                                if (type == 1)
                                    adapterShopList.getFilter(strMultiFilter)
                                            .filter("T3:".concat(strFilterValue));
                                else if (type == 3)
                                    adapterAttractionList.getFilter(
                                            strMultiFilter).filter(
                                            "T3:".concat(strFilterValue));
                                else if (type == 4)
                                    adapterServiceList.getFilter(strMultiFilter)
                                            .filter("T3:".concat(strFilterValue));
                                else if (type == 5)
                                    adapterAllList.getFilter(strMultiFilter)
                                            .filter("T3:".concat(strFilterValue));
                                else if (type == 6)
                                    adapterDineList.getFilter(strMultiFilter)
                                            .filter("T3:".concat(strFilterValue));
                            } else if (position == 4) {
                                txtLabel.setText("T4");
                                if (type == 1)
                                    adapterShopList.getFilter(strMultiFilter)
                                            .filter("T4:".concat(strFilterValue));
                                else if (type == 3)
                                    adapterAttractionList.getFilter(
                                            strMultiFilter).filter(
                                            "T4:".concat(strFilterValue));
                                else if (type == 4)
                                    adapterServiceList.getFilter(strMultiFilter)
                                            .filter("T4:".concat(strFilterValue));
                                else if (type == 5)
                                    adapterAllList.getFilter(strMultiFilter)
                                            .filter("T4:".concat(strFilterValue));
                                else if (type == 6)
                                    adapterDineList.getFilter(strMultiFilter)
                                            .filter("T4:".concat(strFilterValue));
                            } else {
                                // Row 0 and any row past 4 reset the label and filter across all
                                // terminals with the "all:" prefix.
                                txtLabel.setText(R.string.lblTerminal);
                                if (type == 1)
                                    adapterShopList.getFilter(strMultiFilter)
                                            .filter("all:".concat(strFilterValue));
                                else if (type == 3)
                                    adapterAttractionList.getFilter(
                                            strMultiFilter).filter(
                                            "all:".concat(strFilterValue));
                                else if (type == 4)
                                    adapterServiceList.getFilter(strMultiFilter)
                                            .filter("all:".concat(strFilterValue));
                                else if (type == 5)
                                    adapterAllList.getFilter(strMultiFilter)
                                            .filter("all:".concat(strFilterValue));
                                else if (type == 6)
                                    adapterDineList.getFilter(strMultiFilter)
                                            .filter("all:".concat(strFilterValue));
                            }
                        } else if (type == 2) {
                            // The "all" row, matched case-insensitively, restores the default
                            // label; other rows show their own text.
                            if (seleFilterType.toLowerCase().equalsIgnoreCase(
                                    "all"))
                                txtLabel.setText(R.string.lblCategory);
                            else
                                txtLabel.setText(seleFilterType);

                            // Stored so the terminal button knows which list and filter value to
                            // use next.
                            seleCatPosition = position;
                            // Each category row shows exactly one list and hides the terminal and
                            // service choosers, then filters that list with the terminal code
                            // first, e.g. "T3:shop".
                            if (position == 0) {
                                listAttraction.setVisibility(View.GONE);
                                listService.setVisibility(View.GONE);
                                listDine.setVisibility(View.GONE);
                                listShop.setVisibility(View.GONE);
                                listAll.setVisibility(View.VISIBLE);

                                lstChooseTerminal.setVisibility(View.GONE);
                                lstChooseServices.setVisibility(View.GONE);

                                adapterAllList.getFilter(strMultiFilter).filter(
                                        strFilterValue.concat(":any"));
                            } else if (position == 1) {
                                listAttraction.setVisibility(View.GONE);
                                listService.setVisibility(View.GONE);
                                listDine.setVisibility(View.GONE);
                                listShop.setVisibility(View.VISIBLE);
                                listAll.setVisibility(View.GONE);

                                lstChooseTerminal.setVisibility(View.GONE);
                                lstChooseServices.setVisibility(View.GONE);

                                adapterShopList.getFilter(strMultiFilter).filter(
                                        strFilterValue.concat(":shop"));
                            } else if (position == 2) {
                                listAttraction.setVisibility(View.GONE);
                                listService.setVisibility(View.GONE);
                                listDine.setVisibility(View.VISIBLE);
                                listShop.setVisibility(View.GONE);
                                listAll.setVisibility(View.GONE);

                                lstChooseTerminal.setVisibility(View.GONE);
                                lstChooseServices.setVisibility(View.GONE);

                                adapterDineList.getFilter(strMultiFilter).filter(
                                        strFilterValue.concat(":dine"));
                            } else if (position == 3) {
                                listAttraction.setVisibility(View.VISIBLE);
                                listService.setVisibility(View.GONE);
                                listDine.setVisibility(View.GONE);
                                listShop.setVisibility(View.GONE);
                                listAll.setVisibility(View.GONE);

                                lstChooseTerminal.setVisibility(View.GONE);
                                lstChooseServices.setVisibility(View.GONE);

                                // Attractions always filter on "terminal:name", whatever key the
                                // caller passed.
                                adapterAttractionList.getFilter("terminal:name")
                                        .filter(strFilterValue.concat(":all"));
                            } else if (position == 4) {
                                // The services row hides every list and shows the service chooser
                                // without filtering anything.
                                listAttraction.setVisibility(View.GONE);
                                listService.setVisibility(View.GONE);
                                listDine.setVisibility(View.GONE);
                                listShop.setVisibility(View.GONE);
                                listAll.setVisibility(View.GONE);

                                lstChooseTerminal.setVisibility(View.GONE);
                                lstChooseServices.setVisibility(View.VISIBLE);
                            }
                        }
                        // The dialog is closed after every pick, including rows that no branch
                        // handles.
                        dialog.dismiss();
                    }
                });
        if (type == 2)
            builder.setTitle(R.string.ChooseCategory);
        else
            builder.setTitle(R.string.ChooseTerminal);

        // Cancel has no action of its own; the dialog closes as AlertDialog buttons do.
        builder.setNegativeButton(R.string.lblCancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Receives map data from the web service and sends it through handleData, just like the cached
     * file.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onMapReceived(String mapName) {
            super.onMapReceived(mapName);

            try {
                JSONObject jsonObject = new JSONObject(mapName);
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                handleData(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Walks every item, acting only on those whose category is shop or dine,
         * case-insensitively; items without a category read as "null" and are passed over. Errors
         * are caught per item, so one bad entry does not stop the rest.
         */
        private void handleData(JSONArray jsonArray) {

            for (int i = 0; i < jsonArray.length(); i++) {

                try {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String category = jsonObject.optString("category", "null");

                    if (!category.equals("null")) {
                        if (category.equalsIgnoreCase("shop")
                                || category.equalsIgnoreCase("dine")) {
                            ArrayMap<String, String> mapProps = new ArrayMap<>();

                            Iterator<?> iterator = jsonObject.keys();

                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                String value = jsonObject.optString(key);
                                mapProps.put(key, value);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the category dialog filtered by the terminal last picked in the terminal dialog,
     * turned into T1 to T4 or "all".
     */
    private class OnCategoryFilterClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String type = getSelectedTerminal(seleTerminalPosition);
            if (type.toLowerCase().equalsIgnoreCase("Terminal"))
                type = "all";

            // Row 0 yields "Terminal", which is already mapped to "all"; the final else also
            // catches it and any unknown text.
            if (type.equalsIgnoreCase("terminal 1"))
                type = "T1";
            else if (type.equalsIgnoreCase("terminal 2"))
                type = "T2";
            else if (type.equalsIgnoreCase("terminal 3"))
                type = "T3";
            else if (type.equalsIgnoreCase("terminal 4"))
                type = "T4";
            else
                type = "all";
            displayDialogFilter(lblCategory, 2, "terminal:type",
                    type);
        }

    }

    /**
     * Opens the terminal dialog for the list matching the last category pick: shops use type 1,
     * dines 6, attractions 3 and the services entry 4, while anything else uses 5 with the all
     * list.
     */
    private class onTerminalFilterClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            String type = getSelectedCategory(seleCatPosition);

            if (type.equalsIgnoreCase("shops"))
                displayDialogFilter(lblTerminal, 1,
                        "terminal:type", "shop");
            else if (type.equalsIgnoreCase("dines"))
                displayDialogFilter(lblTerminal, 6,
                        "terminal:type", "dine");
            else if (type.equalsIgnoreCase("attractions"))
                displayDialogFilter(lblTerminal, 3,
                        "terminal:name", "all");
            else if (type.contains("Airport"))
                displayDialogFilter(lblTerminal, 4,
                        "terminal:name", "all");
            else
                displayDialogFilter(lblTerminal, 5,
                        "terminal:type", "any");

        }

    }

    /**
     * Maps a category row, as stored in seleCatPosition, to the word onTerminalFilterClicked
     * tests; rows outside 0 to 4 give "any".
     */
    private String getSelectedCategory(int index) {

        String type = "any";

        switch (index) {
            case 0:
                type = "any";
                break;
            case 1:
                type = "shops";
                break;
            case 2:
                type = "dines";
                break;
            case 3:
                type = "attractions";
                break;
            case 4:
                type = "Airport";
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Maps a terminal row to the text OnCategoryFilterClicked turns into a terminal code; rows
     * outside 0 to 4 give "Terminal", which becomes "all".
     */
    private String getSelectedTerminal(int index) {
        String type = "Terminal";
        switch (index) {
            case 0:
                type = "Terminal";
                break;
            case 1:
                type = "terminal 1";
                break;
            case 2:
                type = "terminal 2";
                break;
            case 3:
                type = "terminal 3";
                break;
            case 4:
                type = "terminal 4";
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Loads the previous leg as a new fragment, passing the whole route, the previous map name and
     * the lowered position; the change is not put on the back stack.
     */
    private class OnPrevNavClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Position trace: on two legs 3 drops to 1, which is leg 1; otherwise it drops by one,
            // e.g. 2 to 1 on two legs, or 3 to 2 and 2 to 1 on three legs.
            Bundle bundle = new Bundle();

            // next skips from 0 to 2 on a two-leg route, so step back by 2 here
            if (intRouteNum == 2 && position == 3)
                position = position - 2;
            else
                position--;
            bundle.putString("route", strOverallRoute);
            bundle.putString("mapName", prevMapName);
            bundle.putString("destinationName", txtSearch.getText()
                    .toString());
            bundle.putInt("position", position);

            // This will indicate that the page is load from path
            bundle.putString("routing", "yes");
            bundle.putString("from", stringtoreplace);

            TerminalMapFragment mFrag = new TerminalMapFragment();
            mFrag.setArguments(bundle);
            // Uses this fragment's child manager, so mapContainer is looked up in this fragment's
            // own view, unlike MakeMap, which uses the manager passed to it.
            FragmentTransaction transaction = getChildFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.mapContainer, mFrag);
            transaction.commit();

        }

    }

    /**
     * From position 0 on a two- or three-leg route it jumps to 2, because 0 and 1 both mean leg 1;
     * otherwise it adds one, e.g. 2 becomes 3 on three legs, which is leg 3.
     */
    private class OnNextNavClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();

            if (position == 0 && (intRouteNum == 2 || intRouteNum == 3))
                position = position + 2;
            else
                position++;
            bundle.putString("route", strOverallRoute);
            bundle.putString("mapName", nextMapName);
            bundle.putString("destinationName", txtSearch.getText()
                    .toString());
            bundle.putInt("position", position);

            // This will indicate that the page is load from path
            bundle.putString("routing", "yes");
            bundle.putString("from", stringtoreplace);

            TerminalMapFragment mFrag = new TerminalMapFragment();
            mFrag.setArguments(bundle);
            // Same child-manager swap as the previous arrow, here carrying the next map name.
            FragmentTransaction transaction = getChildFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.mapContainer, mFrag);
            transaction.commit();
        }

    }
}
