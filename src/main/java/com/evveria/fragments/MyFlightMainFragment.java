/*
 * Shows the user's saved flights as a list, with an empty-state panel, a maximum-reached banner
 * and buttons to add a flight by search or by boarding-pass scan. onCreateView wires the widgets,
 * checks connectivity and the maintenance flag, then asks the web service for the saved list using
 * the push token; WSListenerImpl.onMyAddedFlightList parses the JSON into row maps in
 * myFlightList, with a parallel flow code per position in tmp, and picks which panels to show.
 * Tapping a row stores its flight number, date and flow in fields so onFlightDetailReceived can
 * open the detail screen. Deleting goes through RemoveFlight, which sets the remove flag so that
 * the next list callback refreshes instead of rendering.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.MyTripsMainListAdapter;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.MyFlightDataHandler;
import com.evveria.helpers.Prefs;
import com.evveria.helpers.SmartAlertDataHndler;
import com.evveria.model.FlightAddRemoveEvent;
import com.evveria.model.MyFlight;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses isTablet and local unqualified, which are inherited rather than declared here; local
 * supplies the translated strings and the localized key for city names.
 */
public class MyFlightMainFragment extends RootFragment {

    private FragmentActivity activity;
    private MyTripsMainListAdapter adapter;
    String device_id;
    LinearLayout btnAddFlightSchedule, btnAddFlightScheduleByScan;

    /**
     * Starts at 5 but is overwritten by the server's "maxflight" value on every parsed list
     * response, and decides when the maximum banner replaces the add buttons.
     */
    public static int FLIGHT_MAX_COUNT = 5;
    /**
     * Set to the length of the "results" array on each parsed response, counting entries even if
     * parsing stops partway.
     */
    public static int FLIGHT_COUNT = 0;
    private SharedPreferences prefs;
    List<MyFlight> list;
    MyFlight flight;
    ImageView btnMap;
    private TextView title;
    /**
     * Raised by removeFromMyTrackingFlight just before the remove request; onMyAddedFlightList
     * consumes it once, lowers it and triggers a fresh fetch.
     */
    Boolean remove = false;
    ScanBoardingPassFragment scanFragment;
    View noFlightList;
    View flightList;

    private ListView lstMyFlight;
    NotificationFragment fragmennoti;

    /**
     * Flow code ("1" or "2") for each list position, written during parsing at the same index as
     * the matching row in myFlightList; read on tap to pass the flow to the detail request.
     * Allocated with 30 slots in onCreateView.
     */
    String[] tmp;

    LinearLayout btnAddFlightScheduleMF;
    LinearLayout btnAddFlightScheduleMFByScan;
    /**
     * Listener for web-service callbacks; a new instance is made before most requests, and the
     * detail and remove calls use whichever instance is current.
     */
    WSListenerImpl impl;

    /**
     * Rows backing the adapter, each a map keyed by the JSON field names plus "city", "appendix",
     * "flow", "slaves" and possibly "is_valid"; rebuilt from scratch on each list response, so
     * ListView positions index straight into it.
     */
    private ArrayList<HashMap<String, Object>> myFlightList;
    /**
     * Separate layout holding a second pair of add buttons; it must be inflated before AddWidgets,
     * which looks those buttons up inside it.
     */
    View footer;
    LinearLayout layoutMaximumFlights;
    private TextView txtTitleTime, txtTitleFrom, txtTitleBelt, txtTitleStatus, txtMaximumFlights;
    private ImageView imgRefresh;
    SwipeRefreshLayout swipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myflightfragment_main, container, false);
        // Inflated here, ahead of AddWidgets, because AddWidgets calls findViewById on footer and
        // would fail on a null reference if the order were swapped.
        footer = inflater.inflate(R.layout.addbutton, null);
        ImageView imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
        if(isTablet)
        {
            imgHeader.setVisibility(View.GONE);
        }
        // Created before any request so the initial fetch below has a listener to call back into.
        impl = new WSListenerImpl(getActivity());
        imgRefresh = (ImageView)view.findViewById(R.id.imgRefresh);
        imgRefresh.setVisibility(View.VISIBLE);
        imgRefresh.setColorFilter(getResources().getColor(R.color.brown_color));
        // The refresh icon uses refresh2, which alerts when offline or without a token and records
        // an analytics action.
        imgRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               refresh2();
            }
        });
        swipe = (SwipeRefreshLayout)view.findViewById(R.id.swipe);
        // Pull-to-refresh uses the quiet refresh; the spinner is stopped straight after the
        // request is sent, not when the response arrives.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refresh();
                swipe.setRefreshing(false);
            }
        });
        // Resets the shared saved-flight counter held on Main; the remove branch of the list
        // callback decrements it.
        Main.myFlightCount = 0;
        activity = getActivity();
        // The registered push token identifies the user to the flight-list service; an empty token
        // blocks the fetch further down.
        device_id = MyFirebaseInstanceIdService.getRegisteredToken();
        list = new ArrayList<>();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        btnMap = (ImageView) view.findViewById(R.id.btnMap);
        flightList=view.findViewById(R.id.flightList);

        // The list stays hidden until a parsed response decides between the list, the empty panel
        // and the banner.
        flightList.setVisibility(View.GONE);

        myFlightList = new ArrayList<HashMap<String,Object>>();
        tmp = new String[30];
        // Besides looking up views and setting listeners, this replaces list with the flights held
        // in the local database.
        AddWidgets(view);

        // When the connectivity check fails, the empty panel is shown and no request is sent, so
        // only a later refresh can populate the list.
        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
        {
            noFlightList = view.findViewById(R.id.noflightList);
            noFlightList.setVisibility(View.VISIBLE);
            flightList = view.findViewById(R.id.flightList);
            flightList.setVisibility(View.GONE);
            return view;
        }
        else if (Prefs.getFlightMaintenanceStatus() == 1)
        {
            View view1 = inflater.inflate(R.layout.flight_undermaintenance, null);
            TextView txtTitle = (TextView) view1.findViewById(R.id.txttitle);
            TextView txtMsg = (TextView) view1.findViewById(R.id.txtmsg);

            String flightMaintenanceMsg = Prefs.getFlightMaintenanceMsg();
            JSONObject jsonObj = null;

            try {
                // The stored message is JSON with "msg" and "msg_zh"; a "zh" value under the
                // "LOCAL" preference (default "en") picks the Chinese text. If the JSON does not
                // parse, txtMsg keeps the layout's own text.
                jsonObj = new JSONObject(flightMaintenanceMsg);
                String lang = Prefs.getPrefs().getString("LOCAL", "en");
                if(lang.equalsIgnoreCase("zh")){
                    txtMsg.setText(jsonObj.getString("msg_zh"));
                }else{
                    txtMsg.setText(jsonObj.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view1;
        }
        // Without a token only an alert is shown; flightList stays hidden and noFlightList stays
        // gone, so neither panel is visible.
        if (device_id.equalsIgnoreCase(""))
        {
            Helpers.showSimpleDialogAlert(getActivity(),local.getNameLocalized("Unable to retrieve user settings. Please ensure that push notifications have been enabled on your device."));
        }
        else
        {
            new WSHelper("GETFlithlist").getMyAddedFlights(impl, device_id);
        }

        // The welcome dialog appears only while the stored flag is false; showFirstLoadDialog sets
        // it, so the dialog shows at most once per install state.
        if(!Prefs.isMyTripsAdded()){
            showFirstLoadDialog();
        }

        return view;
    }

    /**
     * One field serves both the welcome dialog and the flight-not-found dialog; each builder
     * dismisses an open one before creating its replacement, so at most one is on screen.
     */
    private Dialog maintenanceDialog;

    private void showFirstLoadDialog() {
        // Dismisses a dialog still open from an earlier call so the field can point at the new
        // one.
        if (maintenanceDialog != null && maintenanceDialog.isShowing()) {
            maintenanceDialog.dismiss();
            maintenanceDialog = null;
        }
        maintenanceDialog=new Dialog(getActivity());
        maintenanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view= ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_firstload_mytrip, null,false);
        ImageView btncross=(ImageView)view.findViewById(R.id.btnCross);
        btncross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maintenanceDialog.dismiss();
            }
        });
        TextView txtTitle= (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText(local.getNameLocalized("Welcome to My Trips"));

        TextView txtMsg= (TextView) view.findViewById(R.id.txtMsg);
        txtMsg.setText(local.getNameLocalized("You can now add your upcoming flights (up to 12 months in advance) to My Trips."));

        TextView txtBtn= (TextView) view.findViewById(R.id.btnOk);
        txtBtn.setText(local.getNameLocalized("Let's start!"));
        txtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maintenanceDialog.dismiss();
            }
        });

        maintenanceDialog.setContentView(view);
        // Back and outside taps do not close it; only the cross or the button do.
        maintenanceDialog.setCancelable(false);
        maintenanceDialog.show();
        // The flag is written when the dialog is shown, not when it is closed, so leaving the
        // screen with it open still counts as seen.
        Prefs.setMyTripsAdded(true);
    }

    /**
     * Quiet reload used by pull-to-refresh, by onEvent and after a removal. It empties and drops
     * the adapter first, then requests the list only when online, with no alert and no check for
     * an empty token.
     */
    public void refresh(){

        Main.myFlightCount= 0;
        if (adapter != null)
        {
            adapter.clearItems();
            adapter = null;
        }
        if (Helpers.checkConnection(getActivity())){
            impl=new WSListenerImpl(getActivity());
            new WSHelper("GETFlithlist2").getMyAddedFlights(impl, device_id);
        }

    }

    /**
     * Reload started by the refresh icon: it alerts when offline or when the token is empty and
     * passes an extra true flag to the list request. The analytics action is sent whether or not a
     * request went out.
     */
    public void refresh2(){
        Main.myFlightCount= 0;
        if (adapter != null)
        {
            adapter.clearItems();
            adapter = null;
        }
        if(Helpers.checkConnectionAndShowAlert(getActivity()))
        {
            if (device_id.equalsIgnoreCase(""))
                Helpers.showSimpleDialogAlert(getActivity(),local.getNameLocalized("Unable to retrieve user settings. Please ensure that push notifications have been enabled on your device."));
            else
            {
                impl=new WSListenerImpl(getActivity());
                new WSHelper("GETFlithlist2").getMyAddedFlights(impl, device_id,true);
            }
        }
        HashMap<String, Object> hashMap=new HashMap<String, Object>();
        hashMap.put("s.evar21", "1");
        hashMap.put("s.prop21", "1");
        Analytics.trackAction("s.event15",hashMap);
    }

    /**
     * Looks up the headers, panels and both sets of add buttons, sets their labels and listeners,
     * and sets the initial state of list, empty panel, banner and buttons.
     */
    private void AddWidgets(View view) {

        // Top bar
        title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText(getString(R.string.MyFlights));

        flightList = view.findViewById(R.id.flightList);
        noFlightList=view.findViewById(R.id.noflightList);

        btnAddFlightSchedule = (LinearLayout) view.findViewById(R.id.addFlightSchedule);
        btnAddFlightScheduleByScan = (LinearLayout) view.findViewById(R.id.addFlightScheduleByScan);
        // The footer's buttons get the same listener types as the main buttons, so both pairs
        // behave alike.
        btnAddFlightScheduleMF = (LinearLayout) footer.findViewById(R.id.addFlightScheduleMF);
        btnAddFlightScheduleMFByScan = (LinearLayout) footer.findViewById(R.id.addFlightScheduleMFByScan);

        txtTitleTime = (TextView) view.findViewById(R.id.txtTitleTime);
        txtTitleFrom = (TextView) view.findViewById(R.id.txtTitleFrom);
        txtTitleBelt = (TextView) view.findViewById(R.id.txtTitleBelt);
        txtTitleStatus = (TextView) view.findViewById(R.id.txtTitleStatus);
        txtMaximumFlights = (TextView) view.findViewById(R.id.txtMaximumFlights);
        layoutMaximumFlights = (LinearLayout) view.findViewById(R.id.layoutMaximumFlights);
        layoutMaximumFlights.setVisibility(View.GONE);


        txtTitleTime.setText(local.getNameLocalized("DATE"));
        txtTitleFrom.setText(local.getNameLocalized("TO/FROM"));
        txtTitleBelt.setText(local.getNameLocalized("FLIGHT NUMBER"));
        txtTitleStatus.setText(local.getNameLocalized("STATUS"));

        btnAddFlightSchedule.setOnClickListener(new AddFlightSchedule());
        btnAddFlightScheduleMF.setOnClickListener(new AddFlightSchedule());
        btnAddFlightScheduleByScan.setOnClickListener(new AddFlightScheduleByScan());
        btnAddFlightScheduleMFByScan.setOnClickListener(new AddFlightScheduleByScan());

        // Start state: empty panel and banner hidden and both add buttons visible; the list
        // callback changes these once data arrives.
        noFlightList.setVisibility(View.GONE);
        layoutMaximumFlights.setVisibility(View.GONE);
        btnAddFlightScheduleByScan.setVisibility(View.VISIBLE);
        btnAddFlightSchedule.setVisibility(View.VISIBLE);

        // The flights ListView sits inside the flightList container, not directly in the fragment
        // layout.
        lstMyFlight = (ListView)flightList.findViewById(R.id.lstArrival);
        // Builds a single red-orange delete item, 90 dp wide with an 18-size white "DELETE" title,
        // for each swipe menu.
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());

                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));

                deleteItem.setWidth(dp2px(90));

                deleteItem.setTitle("DELETE");

                deleteItem.setTitleSize(18);

                deleteItem.setTitleColor(Color.WHITE);

                menu.addMenuItem(deleteItem);
            }

            ;
        };
        // A long press asks for confirmation and deletes through RemoveFlight with the pressed
        // position; returning true consumes the press so the tap handler does not also run.
        lstMyFlight.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, final int pos, long id)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        getActivity());
                alert.setTitle(com.fenrelio.sdk.R.string.app_name).setMessage(getString(R.string.delete)+"?")
                        .setNegativeButton(getString(R.string.CANCEL),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(getString(R.string.delete),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which)
                                    {
                                        RemoveFlight(pos);
                                    }
                                });
                AlertDialog alert2=alert.create();
                alert2.show();
                return true;
            }
        });
        lstMyFlight.setOnItemClickListener(new OnDetailClicked());

        // Replaces list with the flights stored locally; the rows shown on screen still come from
        // the web response, not from this list.
        MyFlightDataHandler dataHandler = new MyFlightDataHandler(getActivity());
        list = dataHandler.getAllFlights();
    }

    /**
     * Converts density-independent pixels to pixels for this screen, truncating the result; for
     * example 90 dp at density 2.0 gives 180 px.
     */
    private int dp2px(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Time of the last accepted row tap, on the elapsed-realtime clock, used by OnDetailClicked to
     * drop repeat taps.
     */
    private long lastClickTime = 0;

    /**
     * Opens a row either as a detail request or, for rows flagged invalid, as the not-found
     * dialog.
     */
    private class OnDetailClicked implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Ignores taps within 2000 ms of the last accepted one; for example, accepted at 10000
            // ms, a tap at 11500 is dropped and one at 12100 goes through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            new FlightDetailFragment();
            WSHelper ws = new WSHelper("GETFLIGHTDETAIL");
            // Kept in fields because onFlightDetailReceived runs later and needs the same flight
            // number, date and flow to build the detail screen.
            fdFlightno = myFlightList.get(position).get("flightno").toString();
            fdSchedule = myFlightList.get(position).get("scheduled_date").toString();
            flow = tmp[position];
            // "is_valid" exists only on rows whose date fell inside the 30-day window during
            // parsing; false shows the not-found dialog, true asks for details, and a row without
            // the key always asks for details.
            if(myFlightList.get(position).containsKey("is_valid")){
                try {
                    if(!(Boolean)myFlightList.get(position).get("is_valid")){
                        showFlightNotFoundDialog(fdFlightno,fdSchedule,flow,position);
                    }else{
                        ws.getFlightDetail(impl, fdFlightno, flow, fdSchedule, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                ws.getFlightDetail(impl, fdFlightno, flow, fdSchedule, true);
            }
        }

    }

    /**
     * Carry the tapped row's flight number, scheduled date and flow from the tap handler to the
     * detail callback.
     */
    private String fdFlightno,fdSchedule,flow;

    /**
     * Each FlightAddRemoveEvent delivered here triggers the quiet reload, so adds and removals
     * made elsewhere show up in the list.
     */
    public void onEvent(FlightAddRemoveEvent event)
    {
        refresh();
    }

    /**
     * Offers Search or Remove for a saved flight the service no longer recognises; position is
     * captured so Remove deletes that same row.
     */
    private void showFlightNotFoundDialog(String fltNum,String schDT,String f,int position) {
        if (maintenanceDialog != null && maintenanceDialog.isShowing()) {
            maintenanceDialog.dismiss();
            maintenanceDialog = null;
        }
        maintenanceDialog=new Dialog(getActivity());
        maintenanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view= ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_flightnotfound, null,false);
        ImageView btncross=(ImageView)view.findViewById(R.id.btnCross);
        btncross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maintenanceDialog.dismiss();
            }
        });
        TextView txtFlightNo= (TextView) view.findViewById(R.id.txtFlightNo);
        txtFlightNo.setText(fltNum);

        TextView txtScheduleDate= (TextView) view.findViewById(R.id.txtScheduleDate);
        // Shows the stored yyyy-MM-dd schedule date as day, full month name and year.
        txtScheduleDate.setText(Helpers.phyoFormateDateFromstring("yyyy-MM-dd", "dd MMMM yyyy", schDT));

        TextView txtMsg= (TextView) view.findViewById(R.id.txtMsg);
        txtMsg.setText(local.getNameLocalized("We are unable to find your saved flight. Details may have been changed after it was saved"));

        TextView btnSearch= (TextView) view.findViewById(R.id.btnSearch);
        btnSearch.setText(local.getNameLocalized("Search"));
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.sendFlurryEvent("My Trips flight not found search click", null);
                // Search opens the flight search screen and then closes the dialog.
                gotoFlight();
                maintenanceDialog.dismiss();
            }
        });


        TextView btnRemove= (TextView) view.findViewById(R.id.btnRemove);
        btnRemove.setText(local.getNameLocalized("Remove"));
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics parameters are read from the row at the captured position before
                // it is removed.
                HashMap<String, String> flurryParam = new HashMap<String, String>();
                flurryParam.put("flightno", myFlightList.get(position).get("flightno").toString());
                flurryParam.put("flow", myFlightList.get(position).get("flow").toString());
                FlurryHelper.sendFlurryEvent("My Trips flight not found remove click", flurryParam);
                RemoveFlight(position);
                maintenanceDialog.dismiss();
            }
        });

        maintenanceDialog.setContentView(view);
        maintenanceDialog.setCancelable(false);
        maintenanceDialog.show();
    }

    /**
     * Builds the transit text: each non-empty transitN code is mapped through the stored
     * "city,city_zh" preference and getCityName into a "via" line, with lines joined by newlines.
     * All seven keys are read before anything is appended, so if any key is missing the
     * JSONException is caught and an empty string is returned.
     */
    private String getAppendix(JSONObject object)
    {
        String ret = "";
        try
        {
            String transit1 = object.get("transit1").toString();
            String transit2 = object.get("transit2").toString();
            String transit3 = object.get("transit3").toString();
            String transit4 = object.get("transit4").toString();
            String transit5 = object.get("transit5").toString();
            String transit6 = object.get("transit6").toString();
            String transit7 = object.get("transit7").toString();
            if (!transit1.equals(""))
            {
                // A code with no stored city gives an empty lookup value, which getCityName
                // returns unchanged, leaving "via " followed by nothing.
                ret = getString(R.string.via) + " " + getCityName(prefs.getString(transit1, ""));
            }

            if (!transit2.equals(""))
            {
                // Later entries always start with a newline, so if transit1 is empty but transit2
                // is not, the result begins with "\n".
                ret = ret + "\n" + getString(R.string.via) + " " + getCityName(prefs.getString(transit2, ""));
            }

            if (!transit3.equals(""))
            {
                ret = ret + "\n" + getString(R.string.via) + " " + getCityName(prefs.getString(transit3, ""));
            }

            if (!transit4.equals(""))
            {
                ret = ret + "\n" + getString(R.string.via) + " " + getCityName(prefs.getString(transit4, ""));
            }

            if (!transit5.equals(""))
            {
                ret = ret + "\n" + getString(R.string.via) + " " + getCityName(prefs.getString(transit5, ""));
            }

            if (!transit6.equals(""))
            {
                ret = ret + "\n" + getString(R.string.via) + " " + getCityName(prefs.getString(transit6, ""));
            }

            if (!transit7.equals(""))
            {
                ret = ret + "\n" + getString(R.string.via) + " " + getCityName(prefs.getString(transit7, ""));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ret;

    }

    /**
     * Copies the row's flight number, scheduled date and flow into the flight field, which
     * removeFromMyTrackingFlight reads; pos must be a valid index in myFlightList.
     */
    private void RemoveFlight(int pos)
    {
        flight = new MyFlight();
        flight.setFlightNumber(myFlightList.get(pos).get("flightno").toString());
        flight.setDateLine(myFlightList.get(pos).get("scheduled_date").toString());
        flight.setFlow(myFlightList.get(pos).get("flow").toString());
        removeFromMyTrackingFlight();
    }

    /**
     * Clears every local trace of the flight (database row, preferences, smart alerts and
     * clicked-flight marker), then asks the server to remove it. remove is set before the request
     * so that the following list callback refreshes instead of rendering.
     */
    private void removeFromMyTrackingFlight()
    {
        MyFlightDataHandler dataHandler = new MyFlightDataHandler(activity);
        dataHandler.deleteflight(flight, "true");
        timeConverter(flight.getDateLine());
        remove = true;
        WSHelper ws = new WSHelper("REMFlS");
        Prefs.setScanFlightno("null");
        Main.removeFlightFromPref(flight.getFlightNumber(), flight.getDateLine(), flight.getFlow());
        int count=new SmartAlertDataHndler(getActivity()).getalertCount(flight.getFlightNumber(), flight.getDateLine(), flight.getFlow());
        Log.e("Count", ""+count);
        // The global alert count is lowered only when it covers this flight's alerts; for example
        // 5 minus 2 gives 3, while a count of 1 with 2 alerts stays at 1, so it never goes
        // negative.
        if (Main.alertCount >= count)
        {
            Main.alertCount = Main.alertCount - count;
            Main.setAlertCount();
        }
        new SmartAlertDataHndler(getActivity()).removeALERT(flight.getFlightNumber(), flight.getDateLine(), flight.getFlow());
        // All stored clicked-data entries are wiped, not just those for this flight.
        Prefs.getPrefsClickedData().edit().clear().commit();
        // The clicked-flight key joins flight number, flow and schedule date with no separator,
        // such as flight "AB12" with flow "1" followed by its date.
        String key = flight.getFlightNumber()+flight.getFlow()+flight.getDateLine();
        if(Prefs.getPrefsClickedFlight().contains(key)){
            Prefs.getPrefsClickedFlight().edit().remove(key).commit();
        }

        Main.setAlertCount();
        ws.removeFlight(impl, device_id, flight.getFlightNumber(), flight.getDateLine(), flight.getFlow());
    }

    /**
     * Reformats yyyy-MM-dd as dd MMM yyyy; when parsing fails the input string is returned
     * unchanged.
     */
    private String timeConverter(String time)
    {
        try
        {
            SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdfOutput = new SimpleDateFormat("dd MMM yyyy");
            Date date = sdfInput.parse(time);
            String outTime = sdfOutput.format(date);
            return outTime;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Under maintenance it first fetches a fresh maintenance message, and the callback then opens
     * search; otherwise it records the analytics events and opens search straight away.
     */
    private class AddFlightSchedule implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            impl = new WSListenerImpl(getActivity());
            WSHelper ws=new WSHelper("GETMaintenanceflg");
            if (Prefs.getFlightMaintenanceStatus()==1)
            {

                ws.getMaintenanceMsgForFlight(impl);
            }
            else {
                FlurryHelper.sendFlurryEvent("My Trips search click", null);
                Analytics.trackAction("s.event54",null);
                gotoFlight();
            }
        }
    }

    /**
     * Receives web-service callbacks and updates this fragment's views and fields; it only
     * overrides the callbacks this screen uses.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context ctx) {
            super(ctx);
        }

        @Override
        public void onGetMaintenanceMsgFlight(String result) {
            super.onGetMaintenanceMsgFlight(result);
            JSONObject jObj=null;
            try {

                jObj = new JSONObject(result);
                Prefs.setFlightMaintenanceStatus(jObj.getInt("status"));
                Prefs.setFlightMaintenanceMsg(result);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            gotoFlight();
        }

        @Override
        public void onWSError(String code, String title, String message,String toDIsplay) {
            flightList.setVisibility(View.GONE);
            noFlightList.setVisibility(View.VISIBLE);

            layoutMaximumFlights.setVisibility(View.GONE);
            btnAddFlightScheduleByScan.setVisibility(View.VISIBLE);
            btnAddFlightSchedule.setVisibility(View.VISIBLE);

        }

        @Override
        public void onWSError(String msg1, String msg2)
        {
            // This variant null-checks flightList before hiding it; the other views are used
            // without a check.
            if(flightList !=null){
                flightList.setVisibility(View.GONE);
            }

            noFlightList.setVisibility(View.VISIBLE);

            layoutMaximumFlights.setVisibility(View.GONE);
            btnAddFlightScheduleByScan.setVisibility(View.VISIBLE);
            btnAddFlightSchedule.setVisibility(View.VISIBLE);

        }

        @Override
        public void onMyAddedFlightList(String results) {
            super.onMyAddedFlightList(results);

            // After a removal this reply is not rendered: the counter is lowered without going
            // below zero, the flag is cleared, and a fresh list is requested.
            if (remove)
            {
                if (Main.myFlightCount > 0)
                {
                    Main.myFlightCount--;
                }
                remove = false;
                refresh();

            }
            else
            {
                // The raw response is cached in preferences before parsing, so it is stored even
                // if parsing then fails.
                Prefs.setMyFlight(results);
                try {
                    Log.d("FlightListLog", "onMyAddedFlightList >>> "+results);

                    String scheduleTime = "", gate, status;
                    ArrayList<MyFlight> list1 = new ArrayList<MyFlight>();

                    MyFlight flights = new MyFlight();
                    JSONObject object = new JSONObject(results);
                    // The row list is replaced before parsing; if a JSONException stops the loop,
                    // the method returns early with a partial list and leaves the views as they
                    // were.
                    myFlightList = new ArrayList<HashMap<String,Object>>();
                    JSONArray ArrFlight = object.getJSONArray("results");
                    FLIGHT_MAX_COUNT = object.getInt("maxflight");
                    FLIGHT_COUNT = ArrFlight.length();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c1 = Calendar.getInstance(); // today
                    long todayTimeInMillis = 0;
                    try {
                        // Today comes from the stored date string, not from the device clock, and
                        // is parsed to midnight of that day; if parsing fails todayTimeInMillis
                        // stays 0 and c1 keeps the current time.
                        c1.setTime(sdf.parse(Prefs.getTodayDate()));

                        todayTimeInMillis = c1.getTimeInMillis();

                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                    // c1 now marks the window's exclusive end, today plus 30 days, which the range
                    // check below compares each flight against.
                    c1.add(Calendar.DATE, 30); // Adding 30 days

                    for (int i = 0; i < ArrFlight.length(); i++)
                    {
                        // This local flight hides the fragment's flight field inside the loop.
                        JSONObject flight = ArrFlight.getJSONObject(i);

                        String flightno = flight.get("flightno").toString();
                        String terminal = flight.get("display_terminal").toString();
                        String airline = flight.get("display_airline").toString();

                        String time = flight.get("display_time").toString();
                        scheduleTime = flight.get("scheduled_time").toString();
                        if(scheduleTime!=null && !scheduleTime.equals("")){
                            // A scheduled time such as "0930" becomes "Scheduled: 09:30"; it needs
                            // at least four characters.
                            scheduleTime =  "Scheduled: " + scheduleTime.substring(0,2) + ":" + scheduleTime.substring(2,4);
                        }

                        String displayDate = flight.get("display_date").toString();

                        status = flight.get("status").toString();

                        String scheduled_date = flight.get("scheduled_date").toString();

                        String chkRowCtr = "";
                        String item;
                        // A row carrying "display_checkinrowctr" gets flow "2" and takes its gate
                        // and destination; any other row gets flow "1" and takes its belt and
                        // origin. The same code is written to tmp at index i.
                        if (flight.has("display_checkinrowctr"))
                        {
                            chkRowCtr = flight.get("display_checkinrowctr").toString();
                            tmp[i] = "2";
                            gate = flight.get("display_gate").toString();

                            item = flight.getString("destination");
                            flights.setFlow("2");

                        }
                        else
                        {
                            tmp[i] = "1";
                            gate = flight.get("display_belt").toString();

                            item = flight.getString("origin");
                            flights.setFlow("1");
                        }

                        // An empty gate or belt is shown as "N/A".
                        if (gate.equals("")) {
                            gate = "N/A";
                        }

                        // An empty check-in row becomes the text "null"; otherwise only the first
                        // two characters are kept, for example "12-20" becomes "12".
                        if (chkRowCtr.equals(""))
                        {
                            chkRowCtr = "null";
                        } else {
                            chkRowCtr = chkRowCtr.subSequence(0, 2).toString();
                        }

                        flights.setFlightNumber(flightno);
                        flights.setAirline(airline);
                        flights.setScheduleTime(scheduleTime);

                        flights.setEstimatedTime("Estimated: " + time);
                        flights.setimgLogo(activity.getResources().getString(
                                R.string.airlogo)
                                + flightno.subSequence(0, 2) + ".gif");

                        flights.setFrom("");
                        flights.setTo("");
                        flights.setDate(displayDate);

                        flights.setimgLogo(activity.getResources().getString(
                                R.string.airlogo)
                                + prefs.getString(airline, "") + ".gif");

                        flights.setStatus( "Status: " + status);
                        flights.setDateLine(scheduled_date);

                        flights.setTerminal(terminal);
                        flights.setGate(gate);
                        if (chkRowCtr.length() > 2) {
                            flights.setCheckInRow(chkRowCtr.substring(0, 2));
                        } else {
                            flights.setCheckInRow(chkRowCtr);
                        }
                        flights.setSDnear("");
                        flights.setAttractionsNear("");

                        String appendix = getAppendix(flight);
                        // falls back to the raw airport code when no localized city is stored
                        String city = item;
                        String cityItem = prefs.getString(item, item);
                        // The stored value is expected as "city,city_zh"; the localized key picks
                        // one part. With fewer than two parts the exception is swallowed and city
                        // stays as set above.
                        try {
                            List<String> items = Arrays.asList(cityItem.split(","));
                            Map<String, Object> locationDataLocated = new HashMap<String, Object>();
                            locationDataLocated.put("cityname", items.get(0).toString());
                            locationDataLocated.put("cityname_zh", items.get(1).toString());
                            city = (String) locationDataLocated.get(local.getKeyLocalized("cityname"));
                        } catch (Exception e){}

                        // Linked flight numbers are copied as strings; the array stays null when
                        // "slaves" is absent.
                        String[] slaves = null;
                        if(flight.has("slaves")){
                            JSONArray sl= flight.getJSONArray("slaves");
                            slaves = new String[sl.length()];
                            for(int s=0;s<sl.length();s++){
                                slaves[s] = sl.get(s).toString();
                            }
                        }
                        // From here tmp names this row map, hiding the field array written earlier
                        // in the loop.
                        HashMap<String, Object> tmp=new HashMap<String, Object>();
                        tmp.put("display_date", displayDate);
                        tmp.put("scheduled_date", scheduled_date);

                       String schstring="";
                        if(scheduleTime!=null && !scheduleTime.equals("")){
                             // Cuts the 11-character "Scheduled: " prefix and the colon, so
                             // "Scheduled: 09:30" is stored as "0930"; the row keeps an empty
                             // string when there was no scheduled time.
                             schstring= flights.getScheduleTime().substring(11).replace(":", "");
                        }
                        Log.e("schstring", schstring);
                        tmp.put("scheduled_time", schstring);
                        tmp.put("display_time",time);
                        tmp.put("estimated_time", flights.getEstimatedTime());
                        tmp.put("city", city);
                        tmp.put("flightno", flights.getFlightNumber());
                        tmp.put("display_terminal", flights.getTerminal());
                        tmp.put("display_airline", flights.getAirline());
                        tmp.put("display_belt", gate);
                        tmp.put("appendix", appendix);
                        tmp.put("display_checkinrowctr", chkRowCtr);
                        tmp.put("status", status);
                        tmp.put("status_zh", flight.get("status_zh").toString());
                        tmp.put("flow", flights.getFlow());
                        tmp.put("slaves", slaves);
                        Calendar c2 = Calendar.getInstance(); // date

                        try {
                            c2.setTime(sdf.parse(scheduled_date));

                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }

                        long DateTimeInMillis = c2.getTimeInMillis(); // date

                        // Only flights dated from today up to, but not including, today plus 30
                        // days keep "is_valid"; a flight 29 days ahead qualifies and one 30 days
                        // ahead does not. If the date fails to parse, c2 keeps the current time.
                        if ((todayTimeInMillis <= DateTimeInMillis) && (DateTimeInMillis < c1.getTimeInMillis())) {
                            Log.d("FlightRangeLog", "is in range !!!");
                            if (flight.has("is_valid")) {
                                tmp.put("is_valid", flight.get("is_valid"));
                            }
                        }


                        myFlightList.add(tmp);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Error Here", e.toString());
                    return;
                }
                // An empty server list also removes every local smart alert and the saved-flight
                // preferences before the empty panel is shown.
                if (myFlightList.size() == 0)
                {
                    new SmartAlertDataHndler(getActivity()).removeAll();
                    Main.clearFlightPrefs();

                    flightList.setVisibility(View.GONE);
                    noFlightList.setVisibility(View.VISIBLE);
                    layoutMaximumFlights.setVisibility(View.GONE);
                    btnAddFlightScheduleByScan.setVisibility(View.VISIBLE);
                    btnAddFlightSchedule.setVisibility(View.VISIBLE);
                }
                else
                {
                    // At or above the limit, for example 5 rows with a maximum of 5, the list is
                    // shown with the banner and both add buttons are hidden.
                    if (myFlightList.size() >= FLIGHT_MAX_COUNT)
                    {
                        flightList.setVisibility(View.VISIBLE);
                        noFlightList.setVisibility(View.GONE);

                        adapter = new MyTripsMainListAdapter(MyFlightMainFragment.this,
                                activity, myFlightList, device_id, true);

                        lstMyFlight.setAdapter(adapter);
                        layoutMaximumFlights.setVisibility(View.VISIBLE);
                        // The localized text uses "%@" as its placeholder, which is turned into
                        // "%s" so String.format can insert the maximum count.
                        String val = String.format(local.getNameLocalized("Maximum (%@) saved flights reached. Kindly remove a flight to add another to the list").replace("%@","%s"), FLIGHT_MAX_COUNT);
                        txtMaximumFlights.setText(val);
                        btnAddFlightScheduleByScan.setVisibility(View.GONE);
                        btnAddFlightSchedule.setVisibility(View.GONE);


                    }
                    else
                    {

                        flightList.setVisibility(View.VISIBLE);
                        noFlightList.setVisibility(View.GONE);

                        // Below the limit the list is shown with both add buttons and no banner.
                        adapter = new MyTripsMainListAdapter(MyFlightMainFragment.this,
                                activity, myFlightList, device_id, true);

                        lstMyFlight.setAdapter(adapter);
                        layoutMaximumFlights.setVisibility(View.GONE);
                        btnAddFlightScheduleByScan.setVisibility(View.VISIBLE);
                        btnAddFlightSchedule.setVisibility(View.VISIBLE);

                    }

                }


            }

        }

        @Override
        public void onFlightDetailReceived(String result) {
            super.onFlightDetailReceived(result);
            HashMap<String, String> flurryParam = new HashMap<String, String>();
            flurryParam.put("flightno", fdFlightno);
            flurryParam.put("flow", flow);
            FlurryHelper.sendFlurryEvent("My Trips flight cell click", flurryParam);
            FlightDetailFragment flightfrg = new FlightDetailFragment();
            Bundle argument = new Bundle();
            argument.putString("FLIGHTDATA", result);
            argument.putString("FromMyFlight", "FromMyFlight");
            argument.putString("flow", flow);
            argument.putString("flightno", fdFlightno);
            argument.putString("schedule", fdSchedule);
            flightfrg.setArguments(argument);
            FragmentManager fragmentManager = MyFlightMainFragment.this.getFragmentManager();
            FragmentTransaction fragmentTx2 = fragmentManager.beginTransaction();
            fragmentTx2.replace(R.id.myflight, flightfrg);
            fragmentTx2.addToBackStack(null);
            fragmentTx2.commit();
        }
    }

    /**
     * Opens the notifications screen in the same container and keeps a reference in fragmennoti so
     * onActivityResult can pass results on to it.
     */
    private class NotificationClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            fragmennoti = new NotificationFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
            fragmentTx.replace(R.id.myflight, fragmennoti);
            fragmentTx.addToBackStack(null);
            fragmentTx.commit();
        }
    }

    /**
     * Parses a dd MMM yyyy string into a Calendar; when parsing fails the Calendar, created before
     * the parse, holds the current time instead of null.
     */
    public Calendar getTimeline(String time)
    {
        Calendar cal = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Date date;

        try
        {
            cal = Calendar.getInstance();
            date = sdf.parse(time);
            cal.setTime(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return cal;
    }

    /**
     * Activity results are forwarded to the notifications fragment only after it has been opened
     * from this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragmennoti != null) {
            fragmennoti.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Records the analytics events and opens the boarding-pass scanner in the myflight container,
     * with a back-stack entry.
     */
    private class AddFlightScheduleByScan implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            FlurryHelper.sendFlurryEvent("My Trips scan boarding pass click", null);
            scanFragment = new ScanBoardingPassFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
            fragmentTx.replace(R.id.myflight, scanFragment);
            fragmentTx.addToBackStack(null);
            fragmentTx.commit();
            Analytics.trackAction("s.event34",null);
        }
    }

    /**
     * Clears the search date stored on Main and sets it to show today, then opens the search
     * screen with flow "1" and origin "my" in the myflight container.
     */
    void gotoFlight(){
        Main.SEARCH_DATE = "";
        Main.DATE_TO_SHOW = "today";
        MyTripSearchFlight1 srchflightfrag = new MyTripSearchFlight1();
        Bundle argument = new Bundle();
        argument.putString("flow", "1");
        argument.putString("from","my");
        srchflightfrag.setArguments(argument);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
        fragmentTx.replace(R.id.myflight, srchflightfrag);
        fragmentTx.addToBackStack(null);
        fragmentTx.commit();
    }

    /**
     * Picks the localized city from a "city,city_zh" value; with fewer than two parts, such as an
     * empty string, the input is returned unchanged.
     */
    private String getCityName(String cityItem) {
        try {

            Map<String, Object> locationDataLocated = new HashMap<String, Object>();

            List<String> city = Arrays.asList(cityItem.split(","));
            locationDataLocated.put("cityname", city.get(0).toString());
            locationDataLocated.put("cityname_zh", city.get(1).toString());

            return (String) locationDataLocated.get(local.getKeyLocalized("cityname"));
        }
        catch (Exception e){}
        return cityItem;
    }
}
