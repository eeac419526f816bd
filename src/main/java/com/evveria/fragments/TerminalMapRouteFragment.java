/*
 * Lets the user pick a start and an end point from a shared destination list, asks for a route
 * between them, and shows the result as a list of steps over an overview map with two pins. Typing
 * filters two autocomplete adapters, and the filtered list is stored in tmpFilteredList. The item
 * click handlers read that list, fill startMap/startX/startY or endMap/endX/endY, and call
 * displayRoute once both ends are set. displayRoute validates the input and sends two requests
 * with impl as listener. Its route callback builds the step cells, and its overview callback
 * places the pins and reveals the results. Tapping a step opens a TerminalMapFragment for that
 * position.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.adapter.CustomAutoCompleteAdapter;
import com.evveria.helpers.Helpers;
import com.evveria.wshelper.Mpas;
import com.evveria.wshelper.WSListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalMapRouteFragment extends RootFragment {
    private ViewGroup rootView;
    private AutoCompleteTextView txtRouteFrom, txtRouteTo;
    private CustomAutoCompleteAdapter adapterFrom, adapterTo;
    /**
     * Holds the same list object as HomeFragment.mRouteDestinations, and both adapters are built
     * on it.
     */
    private ArrayList<HashMap<String, Object>> mItems;
    /**
     * Last list reported by whichever adapter finished filtering most recently; the item click
     * handlers index into it with the clicked position.
     */
    private List<HashMap<String, Object>> tmpFilteredList;

    private LinearLayout relRouteResult;
    /**
     * Number of segments in the last route reply; arrMapName and arrDirection hold intRouteNum + 2
     * entries.
     */
    private int intRouteNum;
    WSListenerImpl impl;
    /**
     * Step cells in order: the start point at index 0, the last point of each segment after it,
     * and the end point last.
     */
    private ArrayList<HashMap<String, Object>> arrRoute;
    private String strOverallRoute;
    /**
     * Static, so the flag outlives this instance; it is set to true each time the view is created.
     */
    public static boolean isFromRouting = false;
    private ImageView imgStartPin, imgEndPin, imgClearFrom, imgClearTo, imgMapOverview;

    /**
     * Empty endMap or startMap means that end is not chosen; displayRoute and the auto-routing in
     * the click handlers test this.
     */
    private String endMap, endX, endY;
    private String startMap, startX, startY;

    private View routeWarning;
    /**
     * Index 0 is the start map, 1..intRouteNum the segment map names from the reply, and the last
     * index the end map; arrDirection is laid out the same way with direction texts.
     */
    private String[] arrMapName;
    private String[] arrDirection;

    /**
     * Only logs before delegating to RootFragment's back handling.
     */
    @Override
    public boolean onBackPressed() {
        Log.e("map", "================================= route: onBackPressed");

        return super.onBackPressed();
    }

    @SuppressWarnings("ALL")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.activity_terminal_map_route_copy, container, false);
        // Set before anything else so the flag is true even when the method returns null below for
        // lack of connection.
        isFromRouting = true;
        HomeFragment.selCalloutId = 0;

        impl = new WSListenerImpl(getActivity());

        ((TextView) rootView.findViewById(R.id.lblTopbar)).setText(R.string.lblGettingAround);
        strOverallRoute = "";

        endMap = "";
        startMap = "";

        tmpFilteredList = new ArrayList<HashMap<String, Object>>();
        txtRouteFrom = (AutoCompleteTextView) rootView
                .findViewById(R.id.txtRouteFrom);
        txtRouteTo = (AutoCompleteTextView) rootView
                .findViewById(R.id.txtRouteTo);
        relRouteResult = (LinearLayout) rootView
                .findViewById(R.id.relRouteResult);
        imgStartPin = (ImageView) rootView.findViewById(R.id.imgStartPin);
        imgEndPin = (ImageView) rootView.findViewById(R.id.imgEndPin);
        imgClearFrom = (ImageView) rootView.findViewById(R.id.imgClearFrom);
        imgClearTo = (ImageView) rootView.findViewById(R.id.imgClearTo);
        imgMapOverview = (ImageView) rootView.findViewById(R.id.imgMapOverview);
        ImageView imgSwitchRoute = (ImageView) rootView
                .findViewById(R.id.imgSwitchRoute);
        routeWarning = rootView.findViewById(R.id.routeWarning);

        imgSwitchRoute.bringToFront();

        // The watchers are attached before setDestination runs, so the text it writes into
        // txtRouteTo is filtered through adapterTo.
        txtRouteFrom.addTextChangedListener(new OnEditFromChanged());
        // Suggestions appear after a single typed character.
        txtRouteFrom.setThreshold(1);
        txtRouteTo.addTextChangedListener(new OnEditToChanged());
        txtRouteTo.setThreshold(1);

        imgSwitchRoute.setOnClickListener(new OnSwitchRoute());
        imgClearFrom.setOnClickListener(new OnClearTxtFromClicked());
        imgClearTo.setOnClickListener(new OnClearTxtToClicked());

        // Must run before setDestination: the adapters it creates are used by the text watcher
        // that setDestination's setText triggers.
        setShopSearchList();
        setDestination();

        // Passing true hides the result list, pins and overview until overview points arrive.
        toggleRouteResult(true);

        // Without a connection an alert is shown and no view is returned.
        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return null;

        Helpers.dismissKeyboard(getActivity());

        return rootView;
    }

    private void setShopSearchList() {
        // This empty list view is only a placeholder in relRouteResult; onRouteReceived removes
        // all children before adding step cells.
        ListView lstItems = new ListView(
                getActivity());
        lstItems.setBackgroundColor(getResources().getColor(R.color.white));
        lstItems.setSelector(lstItems.getContext().getResources()
                .getDrawable(R.drawable.lst_selector_terminal_clicked));
        lstItems.setFastScrollEnabled(true);
        relRouteResult.addView(lstItems);

        mItems = new ArrayList<HashMap<String, Object>>();
        // Replaces the list allocated on the line above, so both adapters share HomeFragment's
        // destination data.
        mItems = HomeFragment.mRouteDestinations;
        adapterFrom = new CustomAutoCompleteAdapter(
                getActivity(), 1, mItems);
        adapterTo = new CustomAutoCompleteAdapter(
                getActivity(), 1, mItems);

        txtRouteFrom.setAdapter(adapterFrom);
        txtRouteFrom.setOnItemClickListener(new OnSearchFromClick());

        txtRouteTo.setAdapter(adapterTo);
        txtRouteTo.setOnItemClickListener(new OnSearchToClick());
        txtRouteTo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the keyboard carry on with its default action after the
                // route request.
                displayRoute();
                return false;
            }
        });

        txtRouteFrom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                displayRoute();
                return false;
            }
        });
    }

    public void setDestination() {
        Bundle bundle = getArguments();
        // Fragment arguments take precedence; the shop fields on HomeFragment are only used when
        // no "endMap" argument is given.
        if (bundle != null && bundle.containsKey("endMap")) {
            endMap = bundle.getString("endMap");
            endX = bundle.getString("x");
            endY = bundle.getString("y");
            // The "map : name" form is required later: gotoRouteMap splits this text on ':' to
            // recover the destination name.
            txtRouteTo.setText(String.format("%s : %s", getProcessText(endMap), bundle.getString("name")));
        } else if (!HomeFragment.sShopX.isEmpty()) {
            endMap = HomeFragment.sShopMapName;
            endX = HomeFragment.sShopX;
            endY = HomeFragment.sShopY;

            imgClearTo.setVisibility(View.VISIBLE);
            txtRouteTo.setText(String.format("%s : %s", getProcessText(endMap),
                    HomeFragment.sShopName));
        } else {
            Log.e("map", "============== terminal route in else");
        }
    }

    /**
     * Builds a label from a map code with at least three characters, otherwise substring throws.
     * The character at index 1 names the terminal, index 2 is skipped, and everything from index 3
     * is the level. For "xy-3a" the parts are "y" and "3a"; since the level contains "a", every
     * "a" becomes " (Transit) ", giving the Terminal string + " y " + the Level string + " 3
     * (Transit) ".
     */
    private String getProcessText(String map) {
        String terminal = map.substring(0, 2);
        terminal = getResources().getString(R.string.Terminal) + " " + terminal.substring(1);
        String level = map.substring(3);
        boolean isTransit = level.contains("a");
        if (isTransit)
            level = level.replace("a", " (Transit) ");

        level = getResources().getString(R.string.Level) + " " + level;
        return String.format("%s %s", terminal, level);
    }

    /**
     * Checks run in order and stop at the first failure: no start, no end, identical field texts,
     * then no connection. Only after all pass are the two requests sent.
     */
    public void displayRoute() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(com.fenrelio.sdk.R.string.app_name);
        alertDialog.setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create();

        // check route from blank
        if (startMap.isEmpty()) {
            alertDialog.setMessage(R.string.msgEmptyRouteFrom);
            alertDialog.show();
            return;
        }

        // check route to blank
        if (endMap.isEmpty()) {
            alertDialog.setMessage(R.string.msgEmptyRouteTo);
            alertDialog.show();
            return;
        }

        String routeFromText = txtRouteFrom.getText().toString();
        String routeToText = txtRouteTo.getText().toString();
        // Compares the displayed texts ignoring case, not the coordinates, so two entries that
        // print the same are treated as the same place.
        if (routeFromText.equalsIgnoreCase(routeToText)) {
            alertDialog.setMessage(R.string.msgSameFromTo);
            alertDialog.show();
            return;
        }

        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;

        Mpas mpas = new Mpas("GETROUTESS");
        // Both requests take impl, whose onRouteReceived and onGetRouteOverviewPointsReceived
        // overrides parse the route and the overview points.
        mpas.getRoute(impl, true, startMap, endMap, startX, startY, endX, endY);

        mpas = new Mpas("GETROUTEPOINTESSSS");
        // Only the first two characters of each map code are passed here;
        // onGetRouteOverviewPointsReceived compares the same prefixes to decide on the terminal
        // warning.
        mpas.getRouteOverviewPoints(impl, false, startX, startY, startMap.substring(0, 2), endX, endY, endMap.substring(0, 2));
    }

    /**
     * nS is the index of the tapped step cell, from 0 for the start to arrRoute.size() - 1 for the
     * end, and it indexes the arrays filled by onRouteReceived.
     */
    public void gotoRouteMap(int nS) {
        Helpers.dismissKeyboard(getActivity());
        int pos = nS;
        Bundle args = new Bundle();
        args.putString("route", strOverallRoute);
        String strMap = "";
        String strMapNext = "";
        String strDir = "";
        String strDirNext = "";
        Log.e("map", "================= intRouteNum=" + intRouteNum);

        if (intRouteNum > 1) {
            if (nS > 1) {
                strMap = arrMapName[nS - 1];
                strDir = arrDirection[nS - 1];
                if (intRouteNum == 3 && nS + 1 < arrMapName.length) {
                    strMapNext = arrMapName[nS + 1];
                    strDirNext = arrDirection[nS + 1];
                }
            } else {
                strMapNext = arrMapName[nS + 1];
                strDirNext = arrDirection[nS + 1];
            }
        }

        strDir = arrDirection[nS];

        // Picks the direction text passed on. A one-segment route always uses arrDirection[1].
        // Otherwise cells 0-1 use index 1, cells 2-3 use index 2, and later cells use index 3.
        // With three segments, tapping the end cell (nS 4) gives arrDirection[3].
        String dest = "";
        if (intRouteNum == 1) {
            dest = arrDirection[1];
        } else {
            if (nS <= 1) {
                dest = arrDirection[1];
            } else if (nS <= 3) {
                dest = arrDirection[2];
            } else {
                dest = arrDirection[3];
            }
        }

        args.putString("routing", "yes");
        args.putString("mapName", arrMapName[pos]);
        args.putInt("position", pos);
        args.putString("direction", dest);
        // Takes the text between the first and second ':' of the "map : name" label; a To text
        // with no ':' throws ArrayIndexOutOfBoundsException here.
        String destinationName = txtRouteTo.getText().toString()
                .split(":")[1].trim();
        args.putString("destinationName", destinationName);

        TerminalMapFragment map = new TerminalMapFragment();
        map.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Added over the route screen with a back stack entry, so Back removes the map and shows
        // this list again.
        ft.add(R.id.mapContainer, map);
        ft.addToBackStack(null);
        ft.commit();
    }

    @SuppressWarnings("ResourceType")
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        /**
         * Resets the route state, then parses the "results" array. Each segment adds its map name
         * and only its last route point, whose direction fills arrDirection and whose total_time,
         * if present, replaces totalTime. The start and end points are wrapped in JSON objects at
         * both ends, and one clickable cell is inflated per entry.
         */
        @Override
        public void onRouteReceived(String str) {
            super.onRouteReceived(str);
            // Kept whole so gotoRouteMap can pass the raw reply on as the "route" argument.
            strOverallRoute = str;
            arrRoute = new ArrayList<HashMap<String, Object>>();
            intRouteNum = 0;
            Log.e("map", "================== TerminalMapRoute: onRouteReceived: str=" + str);

            try {
                JSONObject json = new JSONObject(str);
                JSONArray jsonRoute = new JSONArray(json.getString("results"));
                intRouteNum = jsonRoute.length();

                // An empty results array leaves the previous cells in relRouteResult untouched and
                // shows the no-route alert.
                if (intRouteNum == 0) {
                    // show message no route available
                    Helpers.showSimpleDialogAlert(getActivity(), getString(R.string.msgNoRoute));
                    return;
                }

                JSONObject objroute = new JSONObject();
                objroute.put("direction", txtRouteFrom.getText().toString());
                objroute.put("x", startX);
                objroute.put("y", startY);
                HashMap<String, Object> objR = new HashMap<String, Object>();

                objR.put("route", objroute);
                // The start entry is built from the From text and coordinates, so it has no
                // dist_time and its cell shows no time.
                arrRoute.add(0, objR);

                arrDirection = new String[intRouteNum + 2];
                arrMapName = new String[intRouteNum + 2];
                arrMapName[0] = startMap;
                arrDirection[0] = txtRouteFrom.getText().toString();

                double totalTime = 0;
                for (int i = 0; i < intRouteNum; i++) {
                    JSONObject objG = jsonRoute.getJSONObject(i);
                    arrMapName[i + 1] = objG.getString("mapname");
                    JSONArray arrR = objG.getJSONArray("route");
                    int num = arrR.length();

                    for (int j = 0; j < num; j++) {
                        HashMap<String, Object> objMapR = new HashMap<String, Object>();
                        if (j == num - 1) {
                            objMapR.put("route", arrR.getJSONObject(j));
                            // Inserting at i + 1 keeps segment points after the start entry in
                            // segment order.
                            arrRoute.add(i + 1, objMapR);

                            JSONObject obj = arrR.getJSONObject(j);
                            arrDirection[i + 1] = obj.getString("direction");

                            if (obj.has("total_time")) {
                                // Each segment with total_time overwrites the value, so the last
                                // such segment decides the total.
                                totalTime = Double.parseDouble(obj.getString("total_time"));
                            }
                        }
                    }
                }

                TextView txtTotalDuration = ((TextView) rootView.findViewById(R.id.total_time));
                txtTotalDuration.setText(String.format(
                        "Approximately %s minutes", String.valueOf(totalTime)));

                objroute = new JSONObject();
                objroute.put("direction", txtRouteTo.getText().toString());
                objroute.put("x", endX);
                objroute.put("y", endY);
                objR = new HashMap<String, Object>();

                objR.put("route", objroute);
                // The end entry also lacks dist_time, so the final cell shows no time.
                arrRoute.add(arrRoute.size(), objR);
                // The last index of both arrays is intRouteNum + 1, one past the segment entries.
                arrMapName[arrMapName.length - 1] = endMap;
                arrDirection[arrMapName.length - 1] = txtRouteTo.getText().toString();

                relRouteResult.removeAllViews();
                int cnt = arrRoute.size();
                for (int i = 0; i < cnt; i++) {
                    View view = getActivity().getLayoutInflater().inflate(
                            R.layout.cell_route, null);

                    final int position = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gotoRouteMap(position);
                        }
                    });

                    ImageView imgBackground = (ImageView) view.findViewById(R.id.imgRoute);
                    if (i == 0) {
                        imgBackground.setImageResource(R.drawable.direction_start);
                    } else {
                        imgBackground.setImageResource(R.drawable.direction_up);
                    }

                    // Odd-numbered cells get a transparent background and even ones keep the
                    // layout's, giving alternating rows.
                    if (i >= 1) {
                        if (i % 2 == 1)
                            view.setBackgroundColor(Color.TRANSPARENT);
                    }

                    HashMap<?, ?> routeItem = arrRoute.get(i);

                    try {
                        JSONObject obj = new JSONObject(routeItem.get("route").toString());

                        TextView tmp = (TextView) view.findViewById(R.id.lblRouteDesc);
                        String desc = obj.get("direction").toString();
                        tmp.setText(desc);

                        // time shown for this step; the remaining total keeps counting down
                        double time;
                        // Walks the total down as cells go by. With totalTime 10, a dist_time of
                        // "4" shows 4.0 and leaves 6; a following "0" shows the remaining 6.0. A
                        // cell without dist_time gets 0, so its label is left unset.
                        if (obj.has("dist_time")) {
                            String distanceTime = obj.getString("dist_time");
                            if (distanceTime.equals("0")) {
                                time = totalTime;
                            } else {
                                time = Double.parseDouble(distanceTime);
                                totalTime = totalTime - time;
                            }
                        } else {
                            time = 0;
                        }

                        if (time > 0) {
                            TextView lblApprox = (TextView) view.findViewById(R.id.lblRouteApprox);
                            lblApprox.setText(String.format("Approximately %s minutes",
                                    new DecimalFormat("#0.0").format(time)));
                        }

                        // Overrides the up arrow set earlier, so the last cell always shows the
                        // end icon.
                        if (cnt - 1 == i) {
                            ((ImageView) view.findViewById(R.id.imgRoute)).setImageResource(R.drawable.direction_end);
                        }
                    } catch (JSONException e) {

                    }

                    relRouteResult.addView(view);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Any parse error drops every cell and shows the same alert as an empty route.
                relRouteResult.removeAllViews();
                Helpers.showSimpleDialogAlert(getActivity(), getString(R.string.msgNoRoute));
            }
        }

        @Override
        public void onGetRouteOverviewPointsReceived(String str) {
            super.onGetRouteOverviewPointsReceived(str);

            JSONObject json;
            try {
                json = new JSONObject(str);

                // These local doubles shadow the String fields of the same names; startMap and
                // endMap below still read the fields.
                double startX, startY, endX, endY, ratioX, ratioY;
                startX = Double.parseDouble(json.getString("start_x"));
                startY = Double.parseDouble(json.getString("start_y"));
                endX = Double.parseDouble(json.getString("end_x"));
                endY = Double.parseDouble(json.getString("end_y"));

                double w = 1290.0;
                double h = 564.0;

                double[] sourceSize = new double[]{w, h};
                // If the image has not been laid out yet its size is 0, so both ratios and every
                // scaled point become 0.
                double[] destSize = new double[]{imgMapOverview.getWidth(), imgMapOverview.getHeight()};
                // For an image of 645 x 282 both ratios are 0.5, so a start of (200, 100) maps to
                // (100, 50).
                ratioX = destSize[0] / sourceSize[0];
                ratioY = destSize[1] / sourceSize[1];

                double rx1 = startX * ratioX;
                double ry1 = startY * ratioY;
                double rx2 = endX * ratioX;
                double ry2 = endY * ratioY;

                if (!startMap.substring(0, 2).equals(endMap.substring(0, 2))) {
                    routeWarning.setVisibility(View.VISIBLE);
                } else {
                    routeWarning.setVisibility(View.GONE);
                }

                // Half the start pin's size is subtracted so the pin is centered on its point; the
                // integer division drops any odd pixel.
                double pinWidth = imgStartPin.getWidth() / 2;
                double pinHeight = imgStartPin.getHeight() / 2;

                double startPinX = rx1 - pinWidth;
                double startPinY = ry1 - pinHeight;

                double endPinX = rx2 - imgEndPin.getWidth() / 2;
                // The end pin moves up its full height, so its bottom edge, at horizontal center,
                // sits on the point.
                double endPinY = ry2 - imgEndPin.getHeight();

                imgStartPin.setX((float) startPinX);
                imgStartPin.setY((float) startPinY);

                imgEndPin.setX((float) endPinX);
                imgEndPin.setY((float) endPinY);

                // Passing false reveals the result list, pins and overview image together.
                toggleRouteResult(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each of these two click handlers only hides the result area, as toggleRouteResult(true)
     * does.
     */
    private class OnEditFromClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggleRouteResult(true);
        }
    }

    private class OnEditToClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggleRouteResult(true);
        }
    }

    /**
     * Only places of type "attraction", or whose description contains "departure" in any case, are
     * accepted as a start. Coordinates that arrive as the text "null" are rejected first. Every
     * rejection clears the field and the start state.
     */
    private class OnSearchFromClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // position refers to the list from the last completed filter; tmpFilteredList is
            // shared with the To field, so it is whichever field filtered last.
            HashMap<?, ?> obj = tmpFilteredList.get(position);
            String desc = obj.get("desc").toString().toLowerCase();

            startX = obj.get("x").toString();
            startY = obj.get("y").toString();

            if (startX.equalsIgnoreCase("null") || startY.equalsIgnoreCase("null")) {
                Helpers.showSimpleDialogAlert(getActivity(), R.string.route_locate_error, R.string.routes_unavailable);
                txtRouteFrom.setText("");
                startMap = startX = startY = "";
                return;
            }

            if (!obj.get("type").toString().equalsIgnoreCase("attraction") && !desc.contains("departure")) {
                Helpers.showSimpleDialogAlert(getActivity(), R.string.outside_transit_msg, R.string.outside_transit_header);
                txtRouteFrom.setText("");
                startMap = startX = startY = "";
                return;
            }

            // The map code is terminal + level concatenated, the format getProcessText and the
            // substring(0, 2) calls expect.
            startMap = obj.get("terminal").toString()
                    + obj.get("level").toString();
            txtRouteFrom.setText(String.format("%s : %s", getProcessText(startMap), obj.get("name").toString()));
            Helpers.dismissKeyboard(getActivity());

            // Routing starts by itself once the other end is already chosen.
            if (!endMap.isEmpty())
                displayRoute();

            tmpFilteredList.clear();
        }
    }

    /**
     * Same rules as OnSearchFromClick, applied to the end point and its fields.
     */
    private class OnSearchToClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            HashMap<?, ?> obj = tmpFilteredList.get(position);
            String desc = obj.get("desc").toString().toLowerCase();
            endX = obj.get("x").toString();
            endY = obj.get("y").toString();

            if (endX.equalsIgnoreCase("null") || endY.equalsIgnoreCase("null")) {
                Helpers.showSimpleDialogAlert(getActivity(), R.string.route_locate_error, R.string.routes_unavailable);
                txtRouteTo.setText("");
                endMap = endX = endY = "";
                return;
            }

            if (!obj.get("type").toString().equalsIgnoreCase("attraction") && !desc.contains("departure")) {
                Helpers.showSimpleDialogAlert(getActivity(), R.string.outside_transit_msg, R.string.outside_transit_header);
                txtRouteTo.setText("");
                endMap = endX = endY = "";
                return;
            }

            endMap = obj.get("terminal").toString() + obj.get("level").toString();
            txtRouteTo.setText(String.format("%s : %s",
                    getProcessText(endMap), obj.get("name").toString()));
            Helpers.dismissKeyboard(getActivity());

            if (!startMap.isEmpty())
                displayRoute();

            tmpFilteredList.clear();
        }
    }

    /**
     * Refilters adapterTo on each change and shows the clear icon only while the field has text.
     * The filter runs asynchronously, so tmpFilteredList is updated only when onFilterComplete
     * fires.
     */
    private class OnEditToChanged implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence text, int start, int before,
                                  int count) {
            if (text.length() > 0)
                imgClearTo.setVisibility(View.VISIBLE);
            else
                imgClearTo.setVisibility(View.GONE);
            try {
                adapterTo.getFilter().filter(text,
                        new Filter.FilterListener() {

                            @Override
                            public void onFilterComplete(int count) {
                                tmpFilteredList = adapterTo.getMenuItems();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Counterpart for the From field, run in afterTextChanged instead of onTextChanged; exceptions
     * from filtering are swallowed here.
     */
    private class OnEditFromChanged implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0)
                imgClearFrom.setVisibility(View.VISIBLE);
            else
                imgClearFrom.setVisibility(View.GONE);
            try {
                adapterFrom.getFilter().filter(s,
                        new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                tmpFilteredList = adapterFrom.getMenuItems();
                            }
                        });
            } catch (Exception e) {
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

    /**
     * Swaps the two texts and each pair of map, x and y values, then routes if both ends are set.
     * The setText calls also fire both text watchers, which refilter each adapter.
     */
    private class OnSwitchRoute implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String tempRouteFrom, tempRouteTo;
            tempRouteFrom = txtRouteFrom.getText().toString();
            tempRouteTo = txtRouteTo.getText().toString();
            txtRouteFrom.setText(tempRouteTo);
            txtRouteTo.setText(tempRouteFrom);
            tempRouteFrom = startMap;
            tempRouteTo = endMap;
            startMap = tempRouteTo;
            endMap = tempRouteFrom;
            tempRouteFrom = startX;
            tempRouteTo = endX;
            startX = tempRouteTo;
            endX = tempRouteFrom;

            tempRouteFrom = startY;
            tempRouteTo = endY;
            startY = tempRouteTo;
            endY = tempRouteFrom;

            if (!startMap.isEmpty() && !endMap.isEmpty())
                displayRoute();
        }
    }

    /**
     * Returns the screen's density scale factor from the display metrics.
     */
    private double getDeviceDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the default display's full width in pixels, read from a fresh DisplayMetrics.
     */
    private int getDeviceWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    private int getDeviceHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden views keep their layout space and pin
     * positions stay valid.
     */
    public void toggleRouteResult(boolean show) {
        if (show) {
            relRouteResult.setVisibility(View.INVISIBLE);
            imgStartPin.setVisibility(View.INVISIBLE);
            imgEndPin.setVisibility(View.INVISIBLE);
            imgMapOverview.setVisibility(View.INVISIBLE);
        } else {
            relRouteResult.setVisibility(View.VISIBLE);
            imgStartPin.setVisibility(View.VISIBLE);
            imgEndPin.setVisibility(View.VISIBLE);
            imgMapOverview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing resets all three start values, so displayRoute and the auto-routing checks treat
     * the start as unset; the icon hides itself.
     */
    private class OnClearTxtFromClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            txtRouteFrom.setText("");
            startMap = startX = startY = "";
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Same reset for the end values and the end icon.
     */
    private class OnClearTxtToClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            txtRouteTo.setText("");
            endMap = endX = endY = "";
            v.setVisibility(View.GONE);
        }
    }
}
