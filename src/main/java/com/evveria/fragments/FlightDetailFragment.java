/*
 * Shows one flight's detail screen: it renders a flight JSON from the arguments into route, time,
 * status, terminal, belt or gate, door, check-in row and carpark views, and lets the user save or
 * unsave the flight, share it, or open map pins and related screens. When flight maintenance
 * status is 1 it returns a maintenance message view instead. The inner listener receives every
 * web-service reply. Detail replies fill the views and post a one-minute refresh through the
 * static handler and runnable. Saved-list replies update shared counters and the stored list
 * according to the addorremove state set by the add and remove actions. Throughout, flow "1" is an
 * arrival and "2" a departure.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.lanletor.models.Metadata;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.activities.Main;
import com.evveria.adapter.ScanDetailAdapter;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.helpers.DestinationImageHelper;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.LogoHelper;
import com.evveria.helpers.MyFlightDataHandler;
import com.evveria.helpers.Prefs;
import com.evveria.helpers.SmartAlertDataHndler;
import com.evveria.helpers.SocialShareHelper;
import com.evveria.model.FlightAddRemoveEvent;
import com.evveria.views.BounceListener;
import com.evveria.views.BounceScroller;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to display flight detail
 */
public class FlightDetailFragment extends RootFragment {

    /**
     * Tag passed to WSHelper for the add-flight call; both onWSError overloads compare CallingStr
     * against it, so the server's 'detail' message is shown only when an add fails.
     */
    private static String ADD_FLIGHT = "AddFlight";
    ImageLoader imLoader;
    TextView title;
    private SharedPreferences prefs;
    View bounceView;
    private LinearLayout layoutInfo;
    private GridView gridView;
    private SocialShareHelper socialShareHelper;
    private SmartAlertDataHndler smartAlertDataHandler;
    WSListenerNewImpl impl;
    WSHelper helperNew;
    private TextView lblStart_key, lblend_key, lblend, lblTransit1Key, lblTransit2Key;
    private TextView lblflightno;
    private TextView lblTransit1;
    private TextView lblTransit2;
    private ImageView imgTransit2, imgTransit1;
    private SmartImageView imgDestination;
    private TextView lblStart;
    private TextView lblBelt;
    private TextView lblGate;
    private TextView txtTerminal;
    private TextView txtBelt;
    private TextView txtcheckInRow, txtcheckInRowValue;
    private TextView txtCarparkValue;
    private TextView txtCarpark;
    private LinearLayout layoutEstimated;
    private LinearLayout layoutFlight;
    private TextView lblBeltValue;
    private TextView lblGateValue;
    private LinearLayout layoutBelt;
    private TextView lblEstimated;
    private TextView lblEstimatedValue;
    private TextView lblDoor;
    private TextView lblDoorValue;
    private TextView lblTerminalValue;
    private LinearLayout layoutCheckin;
    private LinearLayout lblAddRemove;
    private LinearLayout layoutInfoText;
    private LinearLayout viewtoShare;
    private LinearLayout moreViewtoShare;
    private TextView lblDate;
    TextView lblStatus;
    private LinearLayout layoutTapHereRefresh;
    private ImageView imgBack;
    private ImageView imgRefresh;
    private Button btnSave;
    private ViewGroup transit1Container;
    private ViewGroup transit2Container;
    private SmartImageView imgAirlogo;
    /**
     * x and y come from the flight JSON and feed the belt or gate pin. mapname is taken from the
     * first belt or gate entry in Main.resultHashMap. Cmapname is taken from the first check-in
     * entry whose mapname contains the terminal label. Both map names stay unset until
     * onRouteDestinationsReceived finds a match.
     */
    private String x, y, mapname, Cmapname;
    /**
     * Raw flight JSON from the FLIGHTDATA argument; onCreateView feeds it straight into
     * onFlightDetailReceived, so the first render needs no network round trip.
     */
    private String flightData;
    /**
     * Compared as a string everywhere, so it must be read from the arguments before addWidgets
     * runs, because addWidgets calls flow.equals on it.
     */
    String flow;
    private String layer;

    /**
     * With flightno and flow, this identifies the flight for the refresh, add, remove and
     * saved-list calls.
     */
    String schedule;
    String flightno;
    private TextView txtLastUpdateTime;
    /**
     * globalSchedule_date holds scheduled_date converted with the "en" locale for the share text.
     * airlineName prefers the preference keyed by the flight number's first two characters and
     * falls back to display_airline.
     */
    String globalSchedule_date = "", airlineName;
    /**
     * Raw scheduled_date and scheduled_time from the reply. The time is expected as at least four
     * digits, which the add branch splits into HH:mm.
     */
    String checkpromo_Schedule_time = "", checkpromo_Schedule_date = "";
    /**
     * True while the flight is in the stored saved list; the save button reads it to choose
     * between add and remove.
     */
    boolean marked = false;
    private String status = "";
    /**
     * Drives onMyAddedFlightList. The user actions set 'adding' or 'removing'. The first reply
     * after that records the change locally, then sets 'getting by adding' or 'getting by
     * removing' and refetches the list. The final branch tests these values with contains.
     */
    String addorremove = "";
    ProgressBar loadingSpinner;
    /**
     * Raw display_belt for arrivals or display_gate otherwise, kept before any 'N/A' substitution,
     * so an empty value stays empty here even when the label shows 'N/A'.
     */
    private String display_belt = "";
    private boolean add_to_fight_detail = false;
    private boolean check_eligibility = false;
    /**
     * display_date and display_time joined by a space; it is handed to Main.setItineraryAlert when
     * adding and to the share helper.
     */
    private String disTime;
    String device_id;
    private JSONObject doorJObj = null;
    private boolean isFromMyFlight = false;
    /**
     * Alerts counted for this flight during an add. It is 1 for the flight itself, plus one when
     * an itinerary alert applies that is not yet stored.
     */
    int alertCount = 0;
    /**
     * Shared by the check-in, belt/gate and door click handlers, so a tap on any of them blocks
     * all three for 2000 ms.
     */
    private long lastClickTime = 0;

    /**
     * Names the screen that opened this one. 'Summary' switches the grid to summary items, and the
     * value labels the add analytics event.
     */
    private String FromWhichFlow = "";
    ArrayList<HashMap<String, Object>> mRouteList;
    /**
     * fst, ctp, promotion and ity_type stay empty unless the matching argument was passed; each
     * non-empty one adds an item to the summary grid.
     */
    private String fst = "";
    private String ctp = "";
    private String promotion = "";
    private String ity_type = "";
    /**
     * Written as a side effect of parseDateToddMMyyyy and read right after it when the share text
     * is built.
     */
    private String schedule_dayofWeek = "";
    /**
     * Static so that a later detail reply, even from another instance, can cancel the runnable
     * posted by an earlier one; at most the latest runnableFlightDetail is removed.
     */
    public static Handler handlerFlightDetail;
    public static Runnable runnableFlightDetail;
    private Dialog dialog;
    boolean eperiences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_flightdetail, container,
                false);

        // Registered before the maintenance check, so Main sees this fragment as current even when
        // only the maintenance message is shown.
        Main.CURRENTFRAGMENT = FlightDetailFragment.this;

        viewtoShare = new LinearLayout(getActivity());

        moreViewtoShare = (LinearLayout) view.findViewById(R.id.moreViewtoShare);

        loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
        // The spinner starts hidden; nothing in this screen shows it again.
        loadingSpinner.setVisibility(View.GONE);

        LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewtoShare.setLayoutParams(paramsView);

        imLoader = ImageLoader.getInstance();
        smartAlertDataHandler = new SmartAlertDataHndler(getActivity());
        socialShareHelper = new SocialShareHelper(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The push token may still be empty here. The add and remove paths fetch it again and show
        // a dialog if it is still empty.
        device_id = MyFirebaseInstanceIdService.getRegisteredToken();

        // Maintenance mode replaces the whole screen. The message JSON has 'msg' and 'msg_zh',
        // picked by the LOCAL preference defaulting to "en". A parse failure is logged and leaves
        // the layout's own text.
        if (Prefs.getFlightMaintenanceStatus() == 1) {
            View vv = inflater.inflate(R.layout.flight_undermaintenance, null);
            TextView txtmsg = (TextView) vv.findViewById(R.id.txtmsg);
            String maintenance = Prefs.getFlightMaintenanceMsg();
            try {
                JSONObject obj = new JSONObject(maintenance);
                if (Prefs.getPrefs().getString("LOCAL", "en").equalsIgnoreCase("zh")) {
                    txtmsg.setText(obj.getString("msg_zh"));
                } else {
                    txtmsg.setText(obj.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return vv;
        } else {
            Bundle arg = getArguments();
            if (null != arg) { // in case there is a need from other screens to
                // pass in the following parameters...
                flightData = arg.getString("FLIGHTDATA");
                flow = arg.getString("flow");
                schedule = arg.getString("schedule");
                flightno = arg.getString("flightno");
                if (arg.containsKey("add_to_fight_detail")) {
                    add_to_fight_detail = arg.getBoolean("add_to_fight_detail");
                }
                if (arg.containsKey("check_eligibility")) {
                    check_eligibility = arg.getBoolean("check_eligibility");
                }
                if (arg.containsKey("CTP")) {
                    ctp = "ctp";
                }
                if (arg.containsKey("FST")) {
                    fst = "fst";
                }
                // 'ity' is kept only when it is neither empty nor 'no' in any case, so a value of
                // 'No' leaves ity_type empty and no things-to-do item appears.
                if (arg.containsKey("ity")) {
                    if (!arg.getString("ity").equalsIgnoreCase("") && !arg.getString("ity").equalsIgnoreCase("no")) {
                        ity_type = arg.getString("ity");
                    }
                }
                // A non-empty 'terminal' argument becomes the filter later handed to the
                // promotions screen.
                if (arg.containsKey("terminal")) {
                    if (!arg.getString("terminal").equalsIgnoreCase("")) {
                        promotion = arg.getString("terminal");
                    }
                }
            }

            // Replaces the activity's intent with one carrying only flow, so getIntent on the
            // activity returns none of the earlier extras.
            Intent intent = new Intent();
            intent.putExtra("flow", flow);
            getActivity().setIntent(intent);

            // Must run before the listener renders anything: it binds every view that
            // onFlightDetailReceived writes, and it reads flow, which must already be set.
            addWidgets(view);

            impl = new WSListenerNewImpl(getActivity());

            // Renders the passed-in JSON through the same callback used for network replies, which
            // also posts the first one-minute refresh.
            impl.onFlightDetailReceived(flightData);

            // With addorremove still empty, this reply takes the final branch: it changes no
            // counters and only stores the list. CheckMarkorNot already ran against the previously
            // stored list, so the button label reflects that earlier copy until the next detail
            // reply.
            new WSHelper("GETFlightlist").getMyAddedFlights(impl, device_id);

            bounceView = view.findViewById(R.id.bounceView);
            scroller = new BounceScroller(getActivity());
            // Only the pull-down header is enabled; the listener bl snaps it back 1200 ms after it
            // reaches STATE_FIT_EXTRAS.
            scroller.setListener(bl).enableHeader(true).enableFooter(false);
            scroller.attach(bounceView);

            imgRefresh = (ImageView) view.findViewById(R.id.imgRefresh);
            imgRefresh.setVisibility(View.VISIBLE);
            // Tints the refresh icon with the brown colour resource; a tap refreshes now and logs
            // the icon as the trigger.
            imgRefresh.setColorFilter(getResources().getColor(R.color.brown_color));
            imgRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Log.d("FlightDetail", "refresh clicked!!");
                    refreshFlightDetail();
                    sentFlurryWhenRefresh("Flight Detail Refresh");
                }
            });

            // FromWhichFlow is filled inside addWidgets, so this check works only because
            // addWidgets ran above. Summary mode takes priority over FromMyFlight.
            if (FromWhichFlow.equalsIgnoreCase("Summary")) {
                generateInformation();
                title.setText(local.getNameLocalized("Summary"));
            } else if (getArguments() != null) {
                // The three-item grid is built whenever the FromMyFlight key is present. Only the
                // exact value 'FromMyFlight', ignoring case, sets isFromMyFlight, which enables
                // the dialogs shown after an add or remove.
                if (getArguments().containsKey("FromMyFlight")) {
                    if (getArguments().getString("FromMyFlight").equalsIgnoreCase("FromMyFlight")) {
                        isFromMyFlight = true;
                    }

                    // Generate informations
                    ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

                    HashMap<String, Object> mMap = new HashMap<String, Object>();
                    mMap.put("key", "Experience Near Me");
                    mMap.put("title", getString(R.string.ExperienceNearMe));
                    mMap.put("type", "nearme");
                    mData.add(mMap);

                    String arilValue = "";
                    String arivalInformation = "";
                    // Any flow other than '1' gets the departure item; the same test picks the
                    // screen in gotoArrivalInformation, so label and target agree.
                    if ("1".equalsIgnoreCase(flow)) {
                        arilValue = "Arrival Information";
                        arivalInformation = getString(R.string.ArrivalInformation);
                    } else {
                        arilValue = "Departure Information";
                        arivalInformation = getString(R.string.DepartureInformation);
                    }

                    HashMap<String, Object> aMap = new HashMap<String, Object>();
                    aMap.put("key", arilValue);
                    aMap.put("title", arivalInformation);
                    aMap.put("type", "information");
                    mData.add(aMap);

                    String transportOptions = getString(R.string.TransportOptions);
                    HashMap<String, Object> bMap = new HashMap<String, Object>();
                    bMap.put("key", "Transport Options");
                    bMap.put("title", transportOptions);
                    bMap.put("type", "transportoption");
                    mData.add(bMap);

                    ScanDetailAdapter adapter = new ScanDetailAdapter(getActivity(), getActivity(), mData, local);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> gridView, View v,
                                                int position, long arg3) {
                            // Positions follow the fixed insertion order above (near-me,
                            // information, transport), so changing that order requires changing
                            // these cases too.
                            switch (position) {
                                case 0:
                                    gotoExperiencenerame();
                                    // click on experience near me
                                    break;
                                case 1:
                                    gotoArrivalInformation();
                                    // click on arrival or departure information
                                    break;
                                case 2:
                                    gotoTransportOptions();
                                    // click on transport options
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    layoutInfo.setVisibility(View.VISIBLE);
                }
            }

        }

        return view;
    }

    /**
     * The refresh timer is cleared before the commit so no detail refresh fires after this screen
     * is replaced.
     */
    private void gotoTransportOptions() {
        TransportOptionsFragment transportOptionsFragment = new TransportOptionsFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.experiences, transportOptionsFragment);
        fragmentTransaction.addToBackStack(null);
        removeRefreshHandler();
        fragmentTransaction.commit();
    }

    private void gotoArrivalInformation() {
        // Arrival flow opens the arrival screen and every other flow the departure screen; both
        // clear the refresh timer before committing.
        if ("1".equalsIgnoreCase(flow)) {
            ArrivalInformationFragment arrivalInformationFragment = new ArrivalInformationFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.experiences, arrivalInformationFragment);
            fragmentTransaction.addToBackStack(null);
            removeRefreshHandler();
            fragmentTransaction.commit();
        } else {
            DepartureInformationFragment departureInformationFragment = new DepartureInformationFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.experiences, departureInformationFragment);
            fragmentTransaction.addToBackStack(null);
            removeRefreshHandler();
            fragmentTransaction.commit();
        }
    }

    /**
     * Geter on the Experience flag
     */
    public boolean hasExperiences(){
        return eperiences;
    }

    /**
     * Departures check the gate label and arrivals the belt label. An empty label gets the plain
     * dialog. A label filled with 'N/A' passes this check and is caught by the second one below.
     * For example, an arrival reply without display_belt leaves the belt label empty and gets the
     * first dialog.
     */
    private void gotoExperiencenerame() {
        // Check on belt or gate value is empty or not
        if (flow.equals("2")) {
            if (lblGateValue.getText().toString().equalsIgnoreCase("")) {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setPositiveButton(getString(R.string.OKAY), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setMessage(getString(R.string.NoExperienceNearMe)).create().show();
                return;
            }
        } else {
            if (lblBeltValue.getText().toString().equalsIgnoreCase("")) {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setPositiveButton(getString(R.string.OKAY), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setMessage(getString(R.string.NoExperienceNearMe)).create().show();
                return;
            }
        }

        ExperienceNearMeFragment experienceFragment = new ExperienceNearMeFragment();

        Bundle bundle = new Bundle();
        String beltNo = "";
        if (flow.equals("2")) {
            beltNo = lblGateValue.getText().toString();
            bundle.putString("belt", lblGateValue.getText().toString());
        } else {
            beltNo = lblBeltValue.getText().toString();
            bundle.putString("belt", lblBeltValue.getText().toString());
        }
        bundle.putString("flow", flow);

        // Catches the 'N/A' case from onFlightDetailReceived and uses the custom error dialog;
        // only a real belt or gate value reaches the navigation, with that value and flow as
        // arguments.
        if (beltNo.equalsIgnoreCase("") || beltNo.equalsIgnoreCase(local.getNameLocalized("N/A"))) {
            // Display dialog to mention that no experience near me for this
            Helpers.showCustomErrorDialog(getActivity(), getActivity().getString(R.string.EvveRia), local.getNameLocalized("Sorry, No Experience Near Me for this."), getActivity().getString(R.string.ok_button));
            return;
        } else {
            experienceFragment.setArguments(bundle);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.experiences, experienceFragment);
            fragmentTransaction.addToBackStack(null);
            removeRefreshHandler();
            fragmentTransaction.commit();
        }
    }

    /**
     * Receives every web-service reply for this screen and writes the results into the outer
     * fragment's views and fields. refreshFlightDetail replaces impl with a new instance. The add,
     * remove and list calls pass impl, so their replies arrive here.
     */
    private class WSListenerNewImpl extends WSListener {

        public WSListenerNewImpl(Context mContext) {
            super(mContext);
        }

        @Override
        public void onMyAddedFlightList(String str) {
            super.onMyAddedFlightList(str);

            Log.d("Mirelle", "onMyAddedFLight >>> str " + str);

            // Branch on the pending action. After an add or remove, the first reply records the
            // change in Main, MyFlightMainFragment and the alert database. It then sets a 'getting
            // by ...' state and refetches, and that second reply, like any reply with no pending
            // action, takes the final branch.
            if ("adding".equals(addorremove)) {
                Main.myFlightCount = Main.myFlightCount + 1;
                // alertCount ends at 1 here for the flight's own alert, whatever it held before;
                // the itinerary check below may raise it to 2.
                alertCount = 0;
                alertCount++;
                Main.setAlertCount();
                MyFlightMainFragment.FLIGHT_COUNT = MyFlightMainFragment.FLIGHT_COUNT + 1;
                marked = true;
                addorremove = "getting by adding";
                String terminal = lblTerminalValue.getText().toString();
                String mTerminal = "";

                // Maps the terminal label back to a name. Any label other than 'T1' or 'T2',
                // including 'N/A' or 'T4', becomes terminal 3.
                if (terminal.equals("T1")) {
                    mTerminal = "terminal 1";
                } else if (terminal.equals("T2")) {
                    mTerminal = "terminal 2";
                } else {
                    mTerminal = "terminal 3";
                }

                String time = "";
                // scheduled_time must have at least four characters. For example, '0930' becomes
                // '09:30', which is joined to the scheduled date for the promotion check.
                if (null != checkpromo_Schedule_time && !checkpromo_Schedule_time.equals("")) {
                    time = checkpromo_Schedule_time.substring(0, 2) + ":"
                            + checkpromo_Schedule_time.substring(2, 4);
                }

                // mit is the itinerary alert for the display time, with 'no' meaning none. When
                // the promotion check passes, mit is not 'no' and the alert database lacks it,
                // alertCount goes from 1 to 2.
                String mit = Main.setItineraryAlert(disTime);
                if (Helpers.showPromotionOrNot(flow, checkpromo_Schedule_date
                        + " " + time)) {

                    if (!mit.equalsIgnoreCase("no")) {
                        if (!smartAlertDataHandler.isITYInDataBase(mit)) {
                            alertCount++;
                        }
                    }
                }

                // Add to alert

                Main.addFlightToPref(flightno, schedule, flow, 2);

                // The same promotion check decides the stored alert. When it passes, the terminal
                // name and mit are stored; otherwise the literal strings 'null' and 'no'. The
                // current time in milliseconds and alertCount are stored as strings.
                if (Helpers.showPromotionOrNot(flow,
                        checkpromo_Schedule_date + " " + time)) {

                    new SmartAlertDataHndler(getActivity()).addALERT(flightno,
                            schedule, flow, "0", "0", mTerminal, mit,
                            Long.toString(System.currentTimeMillis()), alertCount
                                    + "");

                } else {
                    new SmartAlertDataHndler(getActivity()).addALERT(flightno,
                            schedule, flow, "0", "0", "null", "no",
                            Long.toString(System.currentTimeMillis()), alertCount
                                    + "");

                }

                // Refetches with addorremove now 'getting by adding', so the reply takes the final
                // branch, where a show_alert of 1 adds this add's alertCount to Main.alertCount.
                new WSHelper("GETFlightlist").getMyAddedFlights(impl, device_id);

                // Only when opened from the saved trips. The positive button pops back to the
                // back-stack entry named MyTripsFragment and keeps that entry; an empty back stack
                // pops nothing.
                if (isFromMyFlight) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    String message_addFlight = "%@ is added to 'My Trips'. You will now receive alerts for this flight.";
                    // Localized templates use '%@' placeholders, converted to '%s' for
                    // String.format and filled with the flight number label.
                    String formatted_message_addFlight = String.format(local.getNameLocalized(message_addFlight).replace("%@", "%s"), lblflightno.getText().toString());
                    builder.setTitle(R.string.app_name)
                            .setMessage(formatted_message_addFlight)
                            .setNegativeButton(
                                    local.getNameLocalized("Cancel"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            )
                            .setPositiveButton(local.getNameLocalized("Back to My Trips"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //open My Trips
                                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                                        getFragmentManager().popBackStack("MyTripsFragment", 0);
                                    }
                                }
                            })
                            .create().show();
                }

            } else if ("removing".equals(addorremove)) {
                // The shared trip count is floored at zero. The removal is recorded in preferences
                // and the alert database before the list is refetched with addorremove 'getting by
                // removing'.
                if (MyFlightMainFragment.FLIGHT_COUNT > 0)
                    MyFlightMainFragment.FLIGHT_COUNT = MyFlightMainFragment.FLIGHT_COUNT - 1;
                Main.removeFlightFromPref(flightno, schedule, flow);

                new SmartAlertDataHndler(getActivity()).removeALERT(flightno,
                        schedule, flow);

                marked = false;
                addorremove = "getting by removing";
                new WSHelper("GETFlightlist").getMyAddedFlights(impl, device_id);

                if (isFromMyFlight) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    String message_removeFlight = "%@ is removed from 'My Trips'.";
                    String formatted_message_removeFlight = String.format(local.getNameLocalized(message_removeFlight).replace("%@", "%s"), lblflightno.getText().toString());
                    builder.setTitle(R.string.app_name)
                            .setMessage(formatted_message_removeFlight)
                            .setNegativeButton(
                                    local.getNameLocalized("Cancel"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            )
                            .setPositiveButton(local.getNameLocalized("Back to My Trips"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Open My Trips
                                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                                        getFragmentManager().popBackStack("MyTripsFragment", 0);
                                    }
                                }
                            })
                            .create().show();
                }
            } else {
                // Final branch: takes show_alert from the entry whose flightno matches ignoring
                // case. With duplicates the last match wins; a missing flag or an unparsable reply
                // leaves 0.
                int showAlert = 0;
                try {
                    JSONObject myFlightObj = new JSONObject(str);
                    JSONArray alertcount = myFlightObj
                            .getJSONArray("results");

                    for (int j = 0; j < alertcount.length(); j++) {
                        JSONObject single = alertcount.getJSONObject(j);
                        if (single.get("flightno").toString()
                                .equalsIgnoreCase(flightno)) {
                            if (single.has("show_alert")) {
                                showAlert = single.getInt("show_alert");
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Log.d("Mirelle", "onMyAddedFLight >>> flight no = " + flightno + ", show_alert = " + showAlert + " flow >> " + flow);

                // Only the follow-up to an add or remove with show_alert 1 changes
                // Main.alertCount. Departures add the alertCount computed during the add, 1 or 2;
                // arrivals reset it to 1 and add 1.
                if ((showAlert == 1) && (addorremove.contains("adding"))) {
                    if ("2".equals(flow)) {
                        Log.d("Mirelle", "flow >> " + flow + ", alertCount = " + alertCount);
                        Main.alertCount = Main.alertCount + alertCount;
                        Main.setAlertCount();
                    } else {
                        Log.d("Mirelle", "flow >> " + flow);
                        alertCount = 1;
                        Main.alertCount = Main.alertCount + alertCount;
                        Main.setAlertCount();
                    }
                } else {
                    if ((showAlert == 1) && (addorremove.contains("removing"))) {
                        // This local shadows the field and holds the alert count stored for the
                        // flight. It is subtracted only when Main.alertCount is at least as large,
                        // so the shared total stays at zero or above.
                        int alertCount = new SmartAlertDataHndler(
                                getActivity()).getalertCount(flightno, schedule,
                                flow);
                        if (Main.alertCount >= alertCount) {
                            Main.alertCount = Main.alertCount - alertCount;
                            Main.setAlertCount();
                        }

                    }
                }
                // Each final-branch reply replaces the stored list that CheckMarkorNot reads on
                // the next detail render.
                Prefs.setMyFlight(str);

            }
        }

        @Override
        public void onWSError(String error, String CallingStr) {
            super.onWSError(error, CallingStr);
            // Any failed call resets the button to the add label. Only a failed add whose error
            // body is JSON with 'detail' shows that text, passed through localization. Non-JSON
            // bodies are logged.
            btnSave.setText(local.getNameLocalized("Add to My Trips"));
            try {
                JSONObject errorObj = new JSONObject(error);
                if (errorObj.has("detail")) {
                    if (CallingStr.equalsIgnoreCase(ADD_FLIGHT)) {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setPositiveButton(getString(R.string.OKAY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setMessage(local.getNameLocalized("" + errorObj.getString("detail"))).create().show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWSError(String error, String CallingStr, String errorCode, String errorMessage) {
            super.onWSError(error, CallingStr, errorCode, errorMessage);
            // Same handling as the two-argument overload; errorCode and errorMessage go only to
            // the superclass.
            btnSave.setText(local.getNameLocalized("Add to My Trips"));
            try {
                JSONObject errorObj = new JSONObject(error);
                if (errorObj.has("detail")) {
                    if (CallingStr.equalsIgnoreCase(ADD_FLIGHT)) {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setPositiveButton(getString(R.string.OKAY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setMessage(local.getNameLocalized("" + errorObj.getString("detail"))).create().show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onGetEligibilityInfo(String eligibilityStr) {
            super.onGetEligibilityInfo(eligibilityStr);
            try {
                // Requires a 'results' object with 'ctp' and 'fst' strings; any missing key throws
                // and is logged.
                JSONObject eligibilityData = new JSONObject(eligibilityStr).getJSONObject("results");
                Boolean.valueOf(eligibilityData.getString("ctp")).booleanValue();
                Boolean.valueOf(eligibilityData.getString("fst")).booleanValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFlightDetailReceived(String str) {
            super.onFlightDetailReceived(str);
            Log.d("FlightDetail", str);
            // The stamp uses the device clock when the reply is handled. English gives '<day>
            // <month name> at <HH:mm>'. Other languages use the month-day pattern followed by the
            // time.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat formatterChinese = new SimpleDateFormat("M月dd日");
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM");
            SimpleDateFormat timeformatter = new SimpleDateFormat("HH:mm");
            String lastUpdatedDate;
            if (LocalizationHelper.isEnglish()) {
                lastUpdatedDate = local.getNameLocalized("Last updated") + " " + formatter.format(cal.getTime()) + " at " + timeformatter.format(cal.getTime());
            } else {
                // Chinese support
                lastUpdatedDate = local.getNameLocalized("Last updated") + ": " + formatterChinese.format(cal.getTime()) + " " + timeformatter.format(cal.getTime());
            }

            txtLastUpdateTime.setText(lastUpdatedDate);
            try {
                // flightno, display_airline, display_time, display_date, scheduled_time,
                // scheduled_date and display_terminal are required. A missing key throws and skips
                // the rest of this block, including the save-button label, but the route file and
                // refresh timer below still run.
                JSONObject jsonOBJ = new JSONObject(str);
                String flightno = jsonOBJ.get("flightno").toString();

                String airline = jsonOBJ.get("display_airline").toString();

                // x and y are read together only when x exists, so a reply with x must also carry
                // y.
                if (jsonOBJ.has("x")) {
                    x = jsonOBJ.get("x").toString();
                    y = jsonOBJ.get("y").toString();
                }

                String destination;
                // The far-end airport code comes from 'destination' when present, else 'origin'.
                // It labels the start for arrivals and the end for departures, and selects the
                // destination image.
                if (jsonOBJ.has("destination")) {
                    destination = jsonOBJ.get("destination").toString();
                } else {
                    destination = jsonOBJ.get("origin").toString();
                }
                DestinationImageHelper dih = DestinationImageHelper.getInstance();
                dih.loadDestinationImage(imgDestination, destination);

                String estimate = jsonOBJ.get("display_time")
                        .toString();

                disTime = jsonOBJ.getString("display_date") + " "
                        + jsonOBJ.get("display_time").toString();

                String checkpromo_time = jsonOBJ
                        .get("scheduled_time").toString();
                String checkpromo_date = jsonOBJ
                        .get("scheduled_date").toString();
                checkpromo_Schedule_date = checkpromo_date;
                checkpromo_Schedule_time = checkpromo_time;

                String startDate = jsonOBJ.get("display_date")
                        .toString();

                String terminal = jsonOBJ.get("display_terminal")
                        .toString();

                String status_zh = "";
                if (jsonOBJ.has("status")) {
                    status = jsonOBJ.get("status").toString();
                }
                if (jsonOBJ.has("status_zh")) {
                    status_zh = jsonOBJ.get("status_zh").toString();
                }
                // A reply with display_belt fills the belt label; otherwise display_gate fills the
                // gate label. An empty value shows localized 'N/A' without the map icon, while
                // display_belt keeps the raw empty string.
                if (jsonOBJ.has("display_belt")) {
                    display_belt = jsonOBJ.get("display_belt")
                            .toString();
                    lblBeltValue.setText(display_belt);
                    if (lblBeltValue.getText().toString().equals("")) {
                        lblBeltValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        lblBeltValue.setText(local.getNameLocalized("N/A"));
                    }
                } else {
                    display_belt = jsonOBJ.get("display_gate")
                            .toString();
                    lblGateValue.setText(display_belt);
                    if (lblGateValue.getText().toString().equals("")) {
                        lblGateValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        lblGateValue.setText(local.getNameLocalized("N/A"));
                    }
                }

                String checkrow = "";
                if (jsonOBJ.has("display_checkinrowctr")) {
                    checkrow = jsonOBJ.get("display_checkinrowctr")
                            .toString();
                }

                // For arrivals with a carpark id, the name is read from the key returned by
                // getKeyLocalized; displayCarpark checks the id against Main.resultHashMap.
                if (flow.equals("1")) {
                    if (jsonOBJ.has("carpark")) {
                        String carpark = jsonOBJ.get("carpark")
                                .toString();
                        String carparkName = jsonOBJ.get(local.getKeyLocalized("carpark_name")).toString();
                        displayCarpark(carpark, carparkName);
                    }
                }
                // The door object is kept for the click handler. An empty or absent localized name
                // shows 'N/A' but still leaves the label clickable. Without a door object the
                // label shows 'N/A' and no listener is set here.
                if (jsonOBJ.has("door")) {
                    doorJObj = jsonOBJ.getJSONObject("door");
                    String doorName = "";
                    if (doorJObj.has(local.getKeyLocalized("name"))) {
                        doorName = doorJObj.getString(local.getKeyLocalized("name"));
                    }
                    lblDoorValue.setText("" + doorName);
                    if (doorName.equals("")) {
                        lblDoorValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        lblDoorValue.setText(local.getNameLocalized("N/A"));
                    }
                    lblDoorValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayDoor(doorJObj);
                        }
                    });
                } else {
                    lblDoorValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    lblDoorValue.setText(local.getNameLocalized("N/A"));
                }

                lblflightno.setText(flightno);

                // Arrivals show the far airport as start and SIN as end; departures the reverse.
                // Preferences keyed by airport code hold 'english,chinese'. A value with no comma
                // throws at get(1) and falls back to the upper-cased code. For example, an arrival
                // with no stored name uses the empty default, whose split has one element.
                if (flow.equals("1")) {
                    lblStart_key.setText(destination);
                    try {
                        HashMap<String, String> mMapCityname = new HashMap<String, String>();
                        String strPrefCityname = prefs.getString(destination, "");
                        List<String> cityNAme = Arrays.asList(strPrefCityname.split(","));
                        mMapCityname.put("cityname", cityNAme.get(0).toString());
                        mMapCityname.put("cityname_zh", cityNAme.get(1).toString());
                        String getCtiyName = mMapCityname.get(local.getKeyLocalized("cityname")).toUpperCase();
                        lblStart.setText(getCtiyName);
                    } catch (Exception e) {
                        lblStart.setText(destination.toUpperCase());
                    }
                    lblend_key.setText("SIN");
                    lblend.setText(local.getNameLocalized("Singapore").toUpperCase());
                } else {
                    lblStart_key.setText("SIN");
                    lblStart.setText(local.getNameLocalized("Singapore").toUpperCase());
                    lblend_key.setText(destination);
                    try {
                        HashMap<String, String> mMapCityname = new HashMap<String, String>();
                        String strPrefCityname = prefs.getString(destination, destination);
                        List<String> cityNAme = Arrays.asList(strPrefCityname.split(","));
                        mMapCityname.put("cityname", cityNAme.get(0).toString());
                        mMapCityname.put("cityname_zh", cityNAme.get(1).toString());
                        String getCtiyName = mMapCityname.get(local.getKeyLocalized("cityname")).toUpperCase();
                        lblend.setText(getCtiyName);
                    } catch (Exception e) {
                        lblend.setText(destination.toUpperCase());
                    }
                }

                // A first transit stop makes the transit-1 view visible and sets every route label
                // to 20 sp codes and 15 sp names. An empty city falls back to the code.
                String destination2 = jsonOBJ.optString("transit1", "");

                if (!destination2.equals("")) {
                    lblTransit1Key.setText(destination2);
                    // Here the preference is upper-cased before splitting, and an empty preference
                    // ends with the code shown, either through the catch or the empty-text check.
                    String cityname = prefs.getString(destination2, "").toUpperCase();

                    try {
                        HashMap<String, String> mMapCityname = new HashMap<String, String>();
                        List<String> cityNAme = Arrays.asList(cityname.split(","));
                        mMapCityname.put("cityname", cityNAme.get(0).toString());
                        mMapCityname.put("cityname_zh", cityNAme.get(1).toString());
                        String getCtiyName = mMapCityname.get(local.getKeyLocalized("cityname")).toUpperCase();
                        lblTransit1.setText(getCtiyName);
                    } catch (Exception e) {
                        lblTransit1.setText(destination2);
                    }

                    if (lblTransit1.getText().toString().equals("")) {
                        lblTransit1.setText(destination2);
                    }
                    lblStart_key.setTextSize(20);
                    lblStart.setTextSize(15);
                    lblTransit1Key.setTextSize(20);
                    lblTransit1.setTextSize(15);
                    lblTransit2Key.setTextSize(20);
                    lblTransit2.setTextSize(15);
                    lblend_key.setTextSize(20);
                    lblend.setTextSize(15);
                    imgTransit1.setVisibility(View.VISIBLE);
                    transit1Container.setVisibility(View.VISIBLE);
                }

                // A second transit shrinks every label further, to 15 sp codes and 10 sp names.
                // Because it runs after the first block, these sizes win when both transits exist.
                String gettransit2 = jsonOBJ.optString("transit2", "");
                if (!gettransit2.equals("")) {
                    String cityname = pref.getString(gettransit2, "").toUpperCase();
                    lblTransit2Key.setText(gettransit2);
                    try {
                        HashMap<String, String> mMapCityname = new HashMap<String, String>();
                        List<String> cityNAme = Arrays.asList(cityname.split(","));
                        mMapCityname.put("cityname", cityNAme.get(0).toString());
                        mMapCityname.put("cityname_zh", cityNAme.get(1).toString());
                        String getCtiyName = mMapCityname.get(local.getKeyLocalized("cityname")).toUpperCase();
                        lblTransit2.setText(getCtiyName);
                    } catch (Exception e) {
                        lblTransit2.setText(gettransit2);
                    }
                    if (lblTransit2.getText().toString().equals("")) {
                        lblTransit2.setText(gettransit2);
                    }
                    lblStart_key.setTextSize(15);
                    lblStart.setTextSize(10);
                    lblTransit1Key.setTextSize(15);
                    lblTransit1.setTextSize(10);
                    lblTransit2Key.setTextSize(15);
                    lblTransit2.setTextSize(10);
                    lblend_key.setTextSize(15);
                    lblend.setTextSize(10);
                    imgTransit2.setVisibility(View.VISIBLE);
                    transit2Container.setVisibility(View.VISIBLE);
                }

                // Single-word names are held to one line. If either end still reports two lines,
                // both ends are set to two so start and end stay aligned.
                if (!(lblStart.getText().toString().contains(" "))) {
                    lblStart.setLines(1);
                }
                if (!(lblTransit1.getText().toString().contains(" "))) {
                    lblTransit1.setLines(1);
                }
                if (!(lblTransit2.getText().toString().contains(" "))) {
                    lblTransit2.setLines(1);
                }
                if (!(lblend.getText().toString().contains(" "))) {
                    lblend.setLines(1);
                }

                if (lblStart.getLineCount() == 2 || lblend.getLineCount() == 2) {
                    lblStart.setLines(2);
                    lblend.setLines(2);
                }

                // With a non-empty display_time, the header always ends as localized 'ESTIMATED'
                // because 'Scheduled' is replaced at once. Cancelled flights show no time and all
                // others show display_time.
                if (!estimate.equals("")) {
                    lblEstimated.setText(local.getNameLocalized("Scheduled").toUpperCase());
                    if (!estimate.equals("") && status.contains("Landed")) {
                        lblEstimated.setText(local.getNameLocalized("Estimated").toUpperCase());
                        lblEstimatedValue.setText("" + estimate);
                    } else if (!estimate.equals("") && status.contains("Departed")) {
                        lblEstimated.setText(local.getNameLocalized("Estimated").toUpperCase());
                        lblEstimatedValue.setText("" + estimate);
                    } else if (!estimate.equals("") && status.contains("Cancelled")) {
                        lblEstimated.setText(local.getNameLocalized("Estimated").toUpperCase());
                        lblEstimatedValue.setText("");
                    } else if (!estimate.equals("")) {
                        lblEstimated.setText(local.getNameLocalized("Estimated").toUpperCase());
                        lblEstimatedValue.setText("" + estimate);
                    } else {
                        lblEstimated.setText(local.getNameLocalized("Estimated").toUpperCase());
                        lblEstimatedValue.setText(local.getNameLocalized("N/A"));
                    }
                    // When display_date differs from scheduled_date and converts to a non-empty
                    // string, the converted date is appended on a second line in brackets after
                    // the time.
                    if (!startDate.equals(checkpromo_Schedule_date)
                            && (!Helpers.timeConverter2(startDate, local.getLocal()).equalsIgnoreCase(""))) {
                        lblEstimatedValue.setText(lblEstimatedValue.getText() + "\n(" + Helpers.timeConverter2(startDate, local.getLocal()) + ")");
                    }

                } else {
                    // Reached only with an empty display_time. The header here is the unlocalized
                    // 'ESTIMATED' with a localized 'N/A' value.
                    if (estimate.equals("")) {
                        lblEstimated.setText("Estimated".toUpperCase());
                        lblEstimatedValue.setText(local.getNameLocalized("N/A"));
                    }
                }

                // The label text follows the language, but the background colour is always derived
                // from the English status string.
                if (!LocalizationHelper.isEnglish()) {
                    lblStatus.setText(status_zh);
                } else {
                    lblStatus.setText(status.toUpperCase());
                }

                lblStatus.setBackgroundColor(Helpers.getFlightStatusColor(status));

                // Terminal '0' shows 'N/A'; any other value is prefixed, so '2' becomes 'T2', the
                // form the add branch maps back to a terminal name.
                if (terminal.equals("0"))
                    lblTerminalValue.setText(local.getNameLocalized("N/A"));
                else
                    lblTerminalValue.setText(String.format("T%s", terminal));

                // The English form feeds the share text; the current-locale form is shown on
                // screen upper-cased.
                globalSchedule_date = Helpers.timeConverter(checkpromo_date, "en");
                String scheduleDate = Helpers.timeConverter(checkpromo_date, local.getLocal());

                // Departures need display_checkinrowctr. The first two characters are taken, and
                // numeric ones lose a leading zero. For example, '05-08' gives 'Row 5', while
                // 'AB12' fails the parse and gives 'Row AB'.
                if (flow.equals("2")) {
                    if (jsonOBJ.getString("display_checkinrowctr").length() > 0) {
                        String row = jsonOBJ.getString("display_checkinrowctr")
                                .substring(0, Math.min(2, jsonOBJ.getString("display_checkinrowctr").length()));
                        try {
                            int getRow = Integer.parseInt(row);
                            row = "" + getRow;
                        } catch (Exception e) {
                        }
                        txtcheckInRowValue.setText(String.format("Row %s", row));
                    }
                }

                // Arrivals, and departures with an empty value, get an unlocalized 'N/A' and lose
                // the map icon. A row set by an earlier reply stays because the label is not
                // cleared between replies.
                if (txtcheckInRowValue.getText().toString().equals("")) {
                    txtcheckInRowValue.setText("N/A");
                    txtcheckInRowValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                lblDate.setText(scheduleDate.toUpperCase());

                // The logo loads only while the fragment is attached and is keyed by the flight
                // number's first two characters, so the flight number must have at least two
                // characters.
                if (!airline.equals("") && isAdded()) {
                    String airlineshortname = flightno.substring(0, 2);
                    LogoHelper lh = LogoHelper.getInstance();
                    lh.loadAirlineLogo(imgAirlogo, airlineshortname);
                }

                airlineName = prefs.getString(flightno.substring(0, 2), "");

                if ("".equalsIgnoreCase(airlineName)) {
                    airlineName = airline;
                }

                if (check_eligibility) {
                    new WSHelper("Eligibility");
                }

                // Matches against the stored saved list using the raw scheduled_date. It sets
                // marked and the button label together so they never disagree.
                if (CheckMarkorNot(flightno, checkpromo_date, flow)) {
                    btnSave.setText(local.getNameLocalized("Remove from My Trips"));
                    marked = true;
                } else {
                    marked = false;
                    btnSave.setText(local.getNameLocalized("Add to My Trips"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even when parsing above failed. It reads the cached route file and calls
            // onRouteDestinationsReceived, which resolves map names and icons from
            // Main.resultHashMap using the labels just filled.
            String resultstring = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
            onRouteDestinationsReceived(resultstring);

            // Keeps one pending refresh at a time: a runnable already posted, possibly by another
            // instance, is removed before the new one is posted.
            if (handlerFlightDetail == null) {
                handlerFlightDetail = new Handler();
            } else {
                handlerFlightDetail.removeCallbacks(runnableFlightDetail);
            }

            runnableFlightDetail = new Runnable() {
                @Override
                public void run() {
                    Log.d("Mirelle", "flight detail runable is running");
                    // Once the fragment is no longer added, the cycle ends here and the shared
                    // reference to it is dropped. onCreateView starts it again when it returns.
                    if (!isAdded()) {
                        if (runnableFlightDetail == this) {
                            runnableFlightDetail = null;
                        }
                        return;
                    }
                    refreshFlightDetail();
                    // Drops only a still-queued copy of this runnable; the next run is posted by
                    // the reply to the refresh just started.
                    handlerFlightDetail.removeCallbacks(this);
                }
            };

            // Each detail response schedules one refresh 60 * 1000 = 60000 ms (one minute) later.
            // The refresh leads to another response, which schedules the next one, so the timer
            // keeps going until removeRefreshHandler() clears it or the fragment is no longer
            // added.
            handlerFlightDetail.postDelayed(runnableFlightDetail, 60 * 1000);
        }

        /**
         * Looks up the check-in row label and the belt or gate label in Main.resultHashMap, whose
         * values parse as JSON arrays of map entries. A belt or gate hit takes the first entry's
         * mapname and adds the map icon. A check-in hit takes the first entry whose mapname
         * contains the terminal label, such as 'T2'. Misses leave mapname and Cmapname unchanged.
         */
        @Override
        public void onRouteDestinationsReceived(String result) {
            super.onRouteDestinationsReceived(result);

            mRouteList = new ArrayList<HashMap<String, Object>>();

            try {

                String mCapacity = "";
                String mBK = "";

                try {
                    if (Main.resultHashMap.containsKey(txtcheckInRowValue.getText().toString())) {
                        mCapacity = Main.resultHashMap.get(txtcheckInRowValue.getText().toString()).toString();
                    }

                    // The flow picks which label is the key, matching how onFlightDetailReceived
                    // filled them; an 'N/A' label is looked up literally.
                    if (flow.equals("2")) {
                        if (Main.resultHashMap.containsKey(lblGateValue.getText().toString())) {
                            mBK = Main.resultHashMap.get(lblGateValue.getText().toString()).toString();
                        }
                    } else {
                        if (Main.resultHashMap.containsKey(lblBeltValue.getText().toString())) {
                            mBK = Main.resultHashMap.get(lblBeltValue.getText().toString()).toString();
                        }
                    }

                    try {
                        if (!mBK.equalsIgnoreCase("")) {
                            JSONArray jsonArray = new JSONArray(mBK);
                            if (jsonArray.length() > 0) {
                                JSONObject bkFirstObj = jsonArray.getJSONObject(0);
                                mapname = bkFirstObj.getString("mapname");

                                if (flow.equals("2")) {
                                    lblGateValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_map, 0);
                                } else {
                                    lblBeltValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_map, 0);
                                }
                            }
                        }

                        if (!mCapacity.equalsIgnoreCase("")) {
                            JSONArray jsonArray = new JSONArray(mCapacity);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int j = i;
                                JSONObject jsonObj = jsonArray.getJSONObject(j);
                                String termi = jsonObj.getString("mapname");
                                // contains runs on the terminal label text, so with a label of
                                // 'N/A' only a mapname containing 'N/A' would match.
                                if (termi.contains(lblTerminalValue.getText())) {
                                    Cmapname = jsonObj.getString("mapname");
                                    txtcheckInRowValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_map, 0);
                                    break;
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Build the summary information grid and handle its item clicks
     */
    private void generateInformation() {
        // Items are added in a fixed order: free tours, transit programme, promotions, the
        // shopping item, things to do, near-me. Only the shopping item is unconditional.
        Log.d("Mirelle", "generateInformation reach ");
        ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

        if (!fst.equals("")) {
            HashMap<String, Object> aMap = new HashMap<String, Object>();
            aMap.put("key", "Free Singapore Tours");
            aMap.put("title", getString(R.string.FreeSgTour));
            aMap.put("type", "fst");
            mData.add(aMap);
        }

        if (!ctp.equals("")) {
            HashMap<String, Object> cMap = new HashMap<String, Object>();
            cMap.put("key", "Changi Transit Programme");
            cMap.put("title", getString(R.string.ChangiTransitProgramme));
            cMap.put("type", "ctp");
            mData.add(cMap);
        }

        if (!promotion.equals("")) {
            HashMap<String, Object> pMap = new HashMap<String, Object>();
            pMap.put("key", "Promotions");
            pMap.put("title", getString(R.string.Promotions));
            pMap.put("type", "promotions");
            mData.add(pMap);
        }

        // Always show ishopchangi
        HashMap<String, Object> iMap = new HashMap<String, Object>();
        iMap.put("key", "iShopChangi");
        iMap.put("title", getString(R.string.iShopChangi));
        iMap.put("type", "iShopChangi");
        mData.add(iMap);


        if (!ity_type.equals("")) {
            HashMap<String, Object> cMap = new HashMap<String, Object>();
            cMap.put("key", "Things to do");
            cMap.put("title", getString(R.string.ThingsToDo));
            cMap.put("type", "thingstodo");
            mData.add(cMap);
        }

        Log.d("Mirelle", "gate value = " + lblBeltValue.getText().toString());

        // Called after the initial render, so the gate label already holds a gate or 'N/A'.
        // Near-me appears only when the reply filled the gate label with a real value.
        if (!(lblGateValue.getText().toString().equalsIgnoreCase("")) && !(lblGateValue.getText().toString().equalsIgnoreCase(local.getNameLocalized("N/A")))) {
            HashMap<String, Object> nMap = new HashMap<String, Object>();
            nMap.put("key", "Experience Near Me");
            nMap.put("title", getString(R.string.ExperienceNearMe));
            nMap.put("type", "nearme");
            mData.add(nMap);
        }

        final ScanDetailAdapter adapter = new ScanDetailAdapter(getActivity(), getActivity(), mData, local);
        gridView.setAdapter(adapter);

        // With four or more items the grid scrolls toward position 4, the fifth item.
        if (mData != null && mData.size() > 3) {
            gridView.smoothScrollToPosition(4);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Dispatch uses each item's type instead of its position, because the set of items
                // changes with the arguments.
                String screenName = adapter.getMap(position).get("type").toString();

                switch (screenName) {
                    case "ctp":
                        setFlurry("ctp");
                        gotoChangiTransitProgram();
                        break;
                    case "fst":
                        setFlurry("fst");
                        gotoFreeSingaporeTour();
                        break;
                    case "nearme":
                        setFlurry("Experience Near Me");
                        gotoExperienceNearMe();
                        break;
                    case "thingstodo":
                        setFlurry("Things To Do");
                        gotoItinerary();
                        break;
                    case "promotions":
                        setFlurry("Promotions");
                        gotoPromotion();
                        break;
                    case "iShopChangi":
                        setFlurry("iShopChangi");
                        gotoIshopChangi();
                        break;
                }
            }
        });

        layoutInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the summary-item click event with the item name and the flight number label.
     */
    private void setFlurry(String itemName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", itemName);
        params.put("flightno", lblflightno.getText().toString());
        FlurryHelper.sendFlurryEvent("Summary Page item click", params);
    }

    private void gotoChangiTransitProgram() {
        // Loads a web page whose URL comes from a localized key lookup, under a generic header
        // image, and adds a named back-stack entry.
        TemplateWebViewFragment browseFragment = new TemplateWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", local.getNameLocalized("Changi Transit Programme"));
        bundle.putString("url", local.getKeyLocalized("ctp"));
        bundle.putInt("imgHeader", R.drawable.header_generic);
        browseFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.experiences, browseFragment);
        fragmentTransaction.addToBackStack("ChangiTransit");
        fragmentTransaction.commit();
    }

    /**
     * Handle go to ishopchangi click
     */
    private void gotoIshopChangi() {
        // Opens an external browser on the English or Chinese site by language.
        // Main.SHOW_BLACK_SCREEN is cleared before leaving the app and set back when no activity
        // handles the view intent, in which case a toast asks for a browser.
        String url = "http://www.retailhub.example/";
        try {
            Intent i;
            if (LocalizationHelper.isEnglish()) {
                url = "http://www.retailhub.example/";
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
            } else {
                url = "http://zh.retailhub.example/";
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
            }

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("page name", "main");
            FlurryHelper.sendFlurryEvent("iShopChangi Go Shopping click", params);

            Main.SHOW_BLACK_SCREEN = false;
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            Main.SHOW_BLACK_SCREEN = true;
            Toast.makeText(getActivity(), "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            anfe.printStackTrace();
        }
    }

    private void gotoPromotion() {
        // Hands the 'terminal' argument received at creation to the promotions listing as its
        // filter.
        PromotionListingFragment promotionsFragment = new PromotionListingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("terminal", promotion);
        promotionsFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.experiences, promotionsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void gotoExperienceNearMe() {
        // Check whether display_belt is empty or not
        if (display_belt.isEmpty()) {
            if (lblBeltValue.getText().toString().equalsIgnoreCase("")) {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setPositiveButton(getString(R.string.OKAY), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setMessage(getString(R.string.NoExperienceNearMe)).create().show();
            }
            return;
        }
        ExperienceNearMeFragment experienceFragment = new ExperienceNearMeFragment();

        Bundle bundle = new Bundle();
        bundle.putString("belt", display_belt);
        // The flight's flow tells whether display_belt holds a belt ("1") or a gate.
        bundle.putString("flow", flow);
        experienceFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.experiences, experienceFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void gotoItinerary() {
        // Passes the stored 'ity' argument as the itinerary type.
        ItineraryFragment ity = new ItineraryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ityType", ity_type);
        ity.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.experiences, ity);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void gotoFreeSingaporeTour() {
        // Same web page pattern as the transit programme, with a localized title and URL key, but
        // without a named back-stack entry.
        TemplateWebViewFragment browseFragment = new TemplateWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", local.getNameLocalized("Free Singapore Tour"));
        bundle.putString("url", local.getKeyLocalized("free_singapore_tour"));
        bundle.putInt("imgHeader", R.drawable.header_generic);
        browseFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.experiences, browseFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Acts only for the flight number shown and only for the 'remove' action, running the same
     * removal as the button.
     */
    public void onEvent(FlightAddRemoveEvent flightEvent) {
        if (flightEvent.getFlight_no().equals(lblflightno.getText().toString())) {
            if (flightEvent.getAction().equals("remove")) {
                removeFromMyTrackingFlight();
            }
        }
    }

    public void addWidgets(View view) {
        // layer, x and y start empty for each inflate; x and y are refilled only when a reply
        // carries them.
        layer = "";
        y = "";
        x = "";
        imgDestination = (SmartImageView) view
                .findViewById(R.id.destinationImage);
        lblflightno = (TextView) view.findViewById(R.id.txtFlightNoValue);
        lblStart_key = (TextView) view.findViewById(R.id.start_key);
        lblend_key = (TextView) view.findViewById(R.id.end_key);

        lblend = (TextView) view.findViewById(R.id.end);

        lblAddRemove = (LinearLayout) view.findViewById(R.id.lblAddRemove);

        transit1Container = (LinearLayout) view.findViewById(R.id.transit1Container);
        imgTransit1 = (ImageView) view.findViewById(R.id.imgTransit1);
        lblTransit1 = (TextView) view.findViewById(R.id.lblTransit1);
        lblTransit1Key = (TextView) view.findViewById(R.id.lblTransit1Key);

        transit2Container = (LinearLayout) view.findViewById(R.id.transit2Container);
        imgTransit2 = (ImageView) view.findViewById(R.id.imgTransit2);
        lblTransit2 = (TextView) view.findViewById(R.id.lblTransit2);
        lblTransit2Key = (TextView) view.findViewById(R.id.lblTransit2Key);
        title = (TextView) view.findViewById(R.id.lblTopbar);

        txtcheckInRow = (TextView) view.findViewById(R.id.txtCheckInRow);
        txtTerminal = (TextView) view.findViewById(R.id.txtTerminal);
        txtcheckInRowValue = (TextView) view.findViewById(R.id.txtCheckInRowValue);
        layoutCheckin = (LinearLayout) view.findViewById(R.id.layoutCheckin);

        txtCarpark = (TextView) view.findViewById(R.id.txtCarPark);
        txtCarparkValue = (TextView) view.findViewById(R.id.txtCarParkValue);

        layoutInfoText = (LinearLayout) view.findViewById(R.id.layoutInfoText);

        // Arrivals hide the check-in row and info text and show carpark; departures do the
        // reverse. Any other flow value leaves the layout's own visibility.
        if (flow.equals("1")) {
            title.setText(local.getNameLocalized("Arrival"));
            txtcheckInRowValue.setVisibility(View.INVISIBLE);
            txtcheckInRow.setVisibility(View.GONE);
            layoutCheckin.setVisibility(View.GONE);

            txtCarpark.setVisibility(View.VISIBLE);
            txtCarparkValue.setVisibility(View.VISIBLE);

            layoutInfoText.setVisibility(View.GONE);
        } else if (flow.equals("2")) {
            title.setText(local.getNameLocalized("Departure"));
            txtcheckInRowValue.setVisibility(View.VISIBLE);
            txtcheckInRow.setVisibility(View.VISIBLE);
            layoutCheckin.setVisibility(View.VISIBLE);

            txtCarpark.setVisibility(View.GONE);
            txtCarparkValue.setVisibility(View.GONE);

            layoutInfoText.setVisibility(View.VISIBLE);
        }

        Log.e("LIne count", txtcheckInRow.getLineCount() + " ******");

        if (txtcheckInRow.getVisibility() == View.INVISIBLE) {
            txtcheckInRow.setLines(1);
        }

        lblBelt = (TextView) view.findViewById(R.id.txtBelt);
        lblGate = (TextView) view.findViewById(R.id.txtGate);
        lblStart = (TextView) view.findViewById(R.id.start);
        lblBeltValue = (TextView) view.findViewById(R.id.txtBeltValue);
        lblGateValue = (TextView) view.findViewById(R.id.txtGateValue);
        layoutBelt = (LinearLayout) view.findViewById(R.id.layoutBelt);

        layoutEstimated = (LinearLayout) view.findViewById(R.id.layoutEstimated);
        layoutFlight = (LinearLayout) view.findViewById(R.id.layoutFlight);

        lblDoor = (TextView) view.findViewById(R.id.txtDoor);
        lblDoorValue = (TextView) view.findViewById(R.id.txtDoorValue);

        // Departures give the estimated and flight blocks layout weights of 1.0 and 1.05.
        if (flow.equals("2")) {
            LinearLayout.LayoutParams paramsEstimate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.0);
            layoutEstimated.setLayoutParams(paramsEstimate);

            LinearLayout.LayoutParams paramsFlight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.05);
            layoutFlight.setLayoutParams(paramsFlight);
        }

        // Both belt and gate rows start hidden. The flow then shows one of them and sets the door
        // header to drop-off for departures or pick-up otherwise.
        lblGate.setVisibility(View.GONE);
        lblGateValue.setVisibility(View.GONE);

        lblBelt.setVisibility(View.GONE);
        layoutBelt.setVisibility(View.GONE);

        if (flow.equals("2")) {
            lblGate.setVisibility(View.VISIBLE);
            lblGateValue.setVisibility(View.VISIBLE);
            lblGate.setText(local.getNameLocalized("GATE"));
            lblDoor.setText(local.getNameLocalized("DROP-OFF"));
        } else {
            lblBelt.setVisibility(View.VISIBLE);
            layoutBelt.setVisibility(View.VISIBLE);
            lblDoor.setText(local.getNameLocalized("PICK-UP"));
        }

        lblEstimated = (TextView) view.findViewById(R.id.txtEstimated);
        lblEstimatedValue = (TextView) view
                .findViewById(R.id.txtEstimatedValue);
        lblStatus = (TextView) view.findViewById(R.id.txtStatus);
        lblTerminalValue = (TextView) view
                .findViewById(R.id.txtTerminalValue);
        lblDate = (TextView) view.findViewById(R.id.txtDateValue);

        // Both labels share one handler class, which reads the tapped label's own text.
        lblBeltValue.setOnClickListener(new OnMapIconClick());

        lblGateValue.setOnClickListener(new OnMapIconClick());

        // Read here so that onCreateView's summary check, which runs after addWidgets, sees it.
        if (null != getArguments())
            if (getArguments().containsKey("FromWhichFlow"))
                FromWhichFlow = getArguments().getString("FromWhichFlow");

        gridView = (GridView) view.findViewById(R.id.lstInformations);
        layoutInfo = (LinearLayout) view.findViewById(R.id.layoutInfo);

        btnSave = (Button) view.findViewById(R.id.btnSave);
        Button btnShare = (Button) view.findViewById(R.id.btnShare);

        imgAirlogo = (SmartImageView) view.findViewById(R.id.imageLogo);

        OnCheckinMapIconClick oncheck = new OnCheckinMapIconClick();
        txtcheckInRowValue.setOnClickListener(oncheck);

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns while the share dialog is showing, so repeated taps open one dialog.
                if (socialShareHelper.isDialogshowing()) {
                    return;
                }

                HashMap<String, Object> mapS = new HashMap<String, Object>();
                mapS.put("s.evar20", "1");
                mapS.put("s.prop20", "1");
                Analytics.trackAction("s.event6", mapS);
                viewtoShare.setBackgroundColor(Color.parseColor("#efeff4"));

                String initMsgAir = "", initMsgAir_tw = "";
                String firstLineMsg = "";
                String ArrServiceMsg = "";
                firstLineMsg += getString(R.string.My_Itinerary);

                // Called before the templates are filled because it also sets schedule_dayofWeek,
                // which is read in the same String.format call.
                String dateStr = parseDateToddMMyyyy(globalSchedule_date);
                if (flow.equals("1")) {
                    // Seven values fill each template in order: heading, flight, airline, far
                    // city, weekday, date, time. A second variant of the template with a bare link
                    // is built and passed separately to the share helper.
                    ArrServiceMsg = "%@\n\nFlight %@ %@ to Singapore\n\nArriving from %@\n%@ %@ at %@.";
                    String formatted_ArrServiceMsg_2 = String.format(local.getNameLocalized(ArrServiceMsg).replace("%@", "%s"), firstLineMsg, lblflightno.getText().toString(), Helpers.CapitalizeUpperCase(airlineName), Helpers.CapitalizeUpperCase(lblStart.getText().toString()), schedule_dayofWeek.trim(), dateStr, lblEstimatedValue.getText().toString());
                    initMsgAir += formatted_ArrServiceMsg_2;
                    initMsgAir += "\n\nTrack my flight: www.flightapp.example/en/download-app.html";
                    String formatted_ArrServiceMsg_3 = String.format(local.getNameLocalized("%@\n\nFlight %@ %@ to @GalteRio\n\nArriving from %@\n%@ %@ at %@.").replace("%@", "%s"), firstLineMsg, lblflightno.getText().toString(), Helpers.CapitalizeUpperCase(airlineName), Helpers.CapitalizeUpperCase(lblStart.getText().toString()), schedule_dayofWeek.trim(), dateStr, lblEstimatedValue.getText().toString());
                    initMsgAir_tw += formatted_ArrServiceMsg_3;
                    initMsgAir_tw += "\n\nwww.flightapp.example/en/download-app.html";
                } else if (flow.equals("2")) {
                    ArrServiceMsg = "%@\n\nFlight %@ %@ from Singapore\n\nDeparture to %@\n%@ %@ at %@.";
                    String formatted_ArrServiceMsg_2 = String.format(local.getNameLocalized(ArrServiceMsg).replace("%@", "%s"), firstLineMsg, lblflightno.getText().toString(), Helpers.CapitalizeUpperCase(airlineName), Helpers.CapitalizeUpperCase(lblend.getText().toString()), schedule_dayofWeek.trim(), dateStr, lblEstimatedValue.getText().toString());
                    initMsgAir += formatted_ArrServiceMsg_2;
                    initMsgAir += "\n\nTrack my flight: www.flightapp.example/en/download-app.html";
                    String formatted_ArrServiceMsg_3 = String.format(local.getNameLocalized("%@\n\nFlight %@ %@ from @GalteRio\n\nDeparture to %@\n%@ %@ at %@.").replace("%@", "%s"), firstLineMsg, lblflightno.getText().toString(), Helpers.CapitalizeUpperCase(airlineName), Helpers.CapitalizeUpperCase(lblend.getText().toString()), schedule_dayofWeek.trim(), dateStr, lblEstimatedValue.getText().toString());
                    initMsgAir_tw += formatted_ArrServiceMsg_3;
                    initMsgAir_tw += "\n\nwww.flightapp.example/en/download-app.html";
                }

                // The shared bitmap is moreViewtoShare's drawing cache, built after its background
                // is set to the light grey.
                imgDestination.setDrawingCacheEnabled(true);
                imgDestination.buildDrawingCache();

                moreViewtoShare.setBackgroundColor(Color.parseColor("#efeff4"));
                moreViewtoShare.buildDrawingCache();

                socialShareHelper.ShareFlight(moreViewtoShare.getDrawingCache(),
                        flow, initMsgAir, "My Flight - " + lblflightno.getText().toString(), initMsgAir_tw, disTime);
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // marked picks the action. Adding shows a confirmation first, whose positive
                // button calls addFlightToTrackingList. Removing logs analytics and removes at
                // once without a dialog.
                if (!marked) {
                    // Show confirmation pop up message
                    HashMap<String, Object> addMap = new HashMap<String, Object>();
                    addMap.put("s.evar26", "Add - " + flightno);
                    addMap.put("s.prop26", "Add - " + flightno);
                    Analytics.trackAction("s.event14", addMap);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    String add_to_my_trips = "You are adding %@ to 'My Trips'. You will now receive alerts for this flight.";
                    String formatted_addMyTrips = String.format(local.getNameLocalized(add_to_my_trips).replace("%@", "%s"), lblflightno.getText().toString());
                    builder.setTitle(R.string.app_name)
                            .setMessage(formatted_addMyTrips)
                            .setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.lblAdd), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    addFlightToTrackingList();
                                }
                            })
                            .create().show();
                } else {
                    HashMap<String, Object> removeMap = new HashMap<String, Object>();
                    removeMap.put("s.evar28", "Remove - " + flightno);
                    removeMap.put("s.prop28", "Remove - " + flightno);
                    Analytics.trackAction("s.event5", removeMap);

                    removeFromMyTrackingFlight();
                }
            }
        });

        txtLastUpdateTime = (TextView) view.findViewById(R.id.txtLastUpdateTime);
        layoutTapHereRefresh = (LinearLayout) view.findViewById(R.id.layoutTapHereRefresh);
        // The tap-to-update bar runs the same refresh as the icon, tagged differently for
        // analytics.
        layoutTapHereRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFlightDetail();
                sentFlurryWhenRefresh("Flight Detail Tap to update");
            }
        });
    }

    /**
     * Opens the map pin for the check-in row shown, using the Cmapname resolved in
     * onRouteDestinationsReceived. Before navigating it stores the pin name in default preferences
     * and HomeFragment statics, then clears the refresh timer.
     */
    private class OnCheckinMapIconClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // mis-clicking prevention, using threshold of 2000 ms
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            String tag = txtcheckInRowValue.getText().toString();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "Checkin");
            params.put("name", tag);
            FlurryHelper.sendFlurryEvent("Flight Detail go map", params);

            // The stored name is 'Checkin ' plus the label, for example 'Checkin Row 5'. It is
            // used for both the English and Chinese names.
            String selShopName = "Checkin " + tag;
            editor.putString("selShopName", selShopName);
            editor.putString("fromService", "belt");
            editor.apply();
            HomeFragment.sShopName = selShopName;
            HomeFragment.sShopName_zh = selShopName;

            // The check-in pin is built from the check-in row's map, Cmapname, and the row text.
            HomeFragment.sShopMapName = Cmapname;

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.experiences, LanleTorFragment.newCheckinRowPinInstance(Cmapname, txtcheckInRowValue.getText().toString()));
            fragmentTransaction.addToBackStack(null);
            removeRefreshHandler();
            fragmentTransaction.commit();
        }
    }

    /**
     * Opens the belt pin for arrivals or the gate pin otherwise. The tag comes from the tapped
     * label, and the 2000 ms guard is shared with the other map handlers.
     */
    private class OnMapIconClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // mis-clicking prevention, using threshold of 2000 ms
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            String tag = ((TextView) v).getText().toString();
            HashMap<String, String> params = new HashMap<String, String>();
            String title = "Gate";
            if (flow.equals("1")) {
                title = "Belt";
            }
            params.put("type", title);
            params.put("name", tag);
            FlurryHelper.sendFlurryEvent("Flight Detail go map", params);
            String selShopName = "";
            if (flow.equals("1")) {
                // For example, belt '3' gives 'Baggage Claim, Belt 3' and gate 'B5' gives 'Gate
                // B5'.
                selShopName = "Baggage Claim, Belt " + tag;
            } else {
                selShopName = "Gate " + tag;
            }
            editor.putString("selShopName", selShopName);
            editor.putString("fromService", "belt");
            editor.apply();
            HomeFragment.sShopX = x;
            HomeFragment.sShopY = y;
            HomeFragment.sShopName = selShopName;
            HomeFragment.sShopName_zh = selShopName;

            HomeFragment.sShopMapName = mapname;

            String searchformat = "";

            if (title.toLowerCase().equals("belt")) {
                searchformat = "belt-%s-transit-%s";
            } else {
                searchformat = "gate-%s-transit-%s";
            }

            // Combines the map name with the raw belt or gate value. For example, mapname 'M' and
            // display_belt '3' give 'belt-M-transit-3'.
            String pinName = String.format(searchformat, mapname, display_belt);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.experiences, LanleTorFragment.newPinInstance(pinName));
            fragmentTransaction.addToBackStack(null);
            removeRefreshHandler();
            fragmentTransaction.commit();
        }
    }

    /**
     * Remove the flight from My Tracking List
     */
    private void removeFromMyTrackingFlight() {
        new MyFlightDataHandler(getActivity());

        // When this flight is the scanned one, the scan marker is set to the string 'null' and its
        // alerts are removed by flight number.
        if (flightno.equals(Prefs.getPrefSCanFlightno())) {
            Prefs.setScanFlightno("null");
            new SmartAlertDataHndler(getActivity()).removeALERT(flightno);
        }

        if (device_id.equalsIgnoreCase("")) {
            device_id = MyFirebaseInstanceIdService.getRegisteredToken();
        }

        // The server removal needs a push token; without one a dialog explains and no request is
        // sent.
        if (device_id.equalsIgnoreCase("")) {
            Helpers.showSimpleDialogAlert(getActivity(), local.getNameLocalized("Unable to retrieve user settings. Please ensure that push notifications have been enabled on your device."));
        } else {
            new WSHelper("RemoveFLight").removeFlight(impl, device_id, flightno, schedule, flow);
        }

        // All clicked-data preferences are wiped. The clicked-flight key is flightno, flow and
        // schedule concatenated without separators.
        Prefs.getPrefsClickedData().edit().clear().commit();
        String tempKey = flightno + flow + schedule;
        if (Prefs.getPrefsClickedFlight().contains(tempKey)) {
            Prefs.getPrefsClickedFlight().edit().remove(tempKey).commit();
        }

        // addorremove becomes 'removing' and the button shows the add label in either case, so the
        // next list reply takes the removing branch.
        addorremove = "removing";
        btnSave.setText(local.getNameLocalized("Add to My Trips"));
    }

    /**
     * Add the flight to My Tracking List
     */
    private void addFlightToTrackingList() {
        // Returns after the helper's connectivity alert when offline.
        if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
            return;
        }

        // Landed, cancelled or departed flights cannot be added. The message lower-cases status
        // into the sentence before localization, so 'Landed' gives 'Your flight has landed and
        // cannot be added.'
        if (status.contains("Landed") || status.contains("Cancelled")
                || status.contains("Departed")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name)
                    .setMessage(local.getNameLocalized("Your flight has " + status.toLowerCase() + " and cannot be added."))
                    .setNegativeButton(local.getNameLocalized(getString(R.string.ok_button)), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {

            HashMap<String, String> addParams = new HashMap<String, String>();
            addParams.put("flightno", flightno);
            addParams.put("flow", flow);

            // Check if its from My Trips
            if (isFromMyFlight) {
                addParams.put("from", "My Trips");
            } else if (FromWhichFlow.equalsIgnoreCase("Smart Search")) {
                addParams.put("from", "Smart Search");
            } else if (FromWhichFlow.equalsIgnoreCase("Home Panel")) {
                addParams.put("from", "Home Panel");
            } else if (FromWhichFlow.equalsIgnoreCase("Flight Info")) {
                addParams.put("from", "Flight Info");
            } else if (FromWhichFlow.equalsIgnoreCase("Alerts")) {
                addParams.put("from", "Alerts");
            } else if (FromWhichFlow.equalsIgnoreCase("Summary")) {
                addParams.put("from", "Scan Pass");
            }

            // isFromMyFlight takes priority. 'Summary' is reported as 'Scan Pass', and an
            // unmatched FromWhichFlow sends no 'from' value.
            FlurryHelper.sendFlurryEvent("Flight added to My Trips click", addParams);

            if (device_id.equalsIgnoreCase("")) {
                device_id = MyFirebaseInstanceIdService.getRegisteredToken();
            }

            if (device_id.equalsIgnoreCase("")) {
                Helpers.showSimpleDialogAlert(getActivity(), local.getNameLocalized("Unable to retrieve user settings. Please ensure that push notifications have been enabled on your device."));
            } else {

                // The label flips before the reply arrives, and onWSError sets it back on failure.
                // addorremove 'adding' selects the add branch when the list reply arrives.
                btnSave.setText(local.getNameLocalized("Remove from My Trips"));

                new WSHelper(ADD_FLIGHT).addFlight(impl, device_id, flightno, schedule, flow, false);
                addorremove = "adding";
            }
        }

    }

    public Calendar getTimeline(String selDate) {
        // Parses 'dd MMM yyyy'; on a parse failure the calendar keeps the current time.
        Calendar calTime = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        try {
            calTime.setTime(formatter.parse(selDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calTime;
    }

    public int DpToPx(int dp) {
        // Converts with the display density and truncates; for example, 10 dp at density 2.0 gives
        // 20 px.
        Resources r = getActivity().getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Check whether the flight is marked or not
     *
     * @param mflight
     * @param scheDate
     * @param absFLOW
     * @return
     */
    private boolean CheckMarkorNot(String mflight, String scheDate,
                                   String absFLOW) {

        // Matches flight number, raw scheduled_date and flow, where a saved entry's flow is
        // inferred as '2' if it has display_checkinrowctr, else '1'. The stored string is either
        // an object with a results array or a single flight object. An empty string, an empty
        // array or any parse error counts as not saved.
        String myflightStr = Prefs.getMyFlight();
        Log.d("Mirelle", "my flight array >> " + myflightStr);

        if (myflightStr.equals(""))
            return false;

        try {
            JSONObject fobj = new JSONObject(myflightStr);
            JSONArray array = null;
            if (fobj.has("results")) {
                array = fobj.getJSONArray("results");
            }
            if (array != null) {
                if (array.length() == 0) {
                    return false;
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject flight = array.getJSONObject(i);
                    Log.d("Mirelle", "flight obj >>" + flight.toString());
                    String fi = flight.getString("flightno");
                    String sd = flight.getString("scheduled_date");
                    String FLOW = "1";

                    if (flight.has("display_checkinrowctr")) {
                        FLOW = "2";
                    }

                    if (fi.equals(mflight) && sd.equals(scheDate)
                            && FLOW.equals(absFLOW)) {
                        return true;
                    }
                }
            } else {
                JSONObject flight = new JSONObject(myflightStr);
                if (flight != null) {
                    Log.d("Mirelle", "flight obj >>" + flight.toString());
                    String fi = flight.getString("flightno");
                    String sd = flight.getString("scheduled_date");
                    String FLOW = "1";

                    if (flight.has("display_checkinrowctr")) {
                        FLOW = "2";
                    }

                    if (fi.equals(mflight) && sd.equals(scheDate)
                            && FLOW.equals(absFLOW)) {
                        return true;
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return false;

    }

    private BounceListener bl = new BounceListener() {
        @Override
        public void onState(boolean expanded, BounceScroller.State state) {
            // After the header reaches STATE_FIT_EXTRAS the scroller resets 1200 ms later; offset
            // changes are ignored.
            if (state == BounceScroller.State.STATE_FIT_EXTRAS) {
                scroller.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroller.resetState();
                    }
                }, 1200);
            }
        }

        @Override
        public void onOffset(boolean expanded, int offset) {

        }
    };

    private BounceScroller scroller;

    private void sentFlurryWhenRefresh(String option) {
        // Tags the refresh analytics event with the control that triggered it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("button name", option);
        FlurryHelper.sendFlurryEvent("Flight refresh button click", params);
    }

    public void refreshFlightDetail() {
        HashMap<String, Object> mapS = new HashMap<String, Object>();
        mapS.put("s.evar21", "1");
        mapS.put("s.prop21", "1");
        Analytics.trackAction("s.event15", mapS);

        // Each refresh replaces impl with a new listener, so later add, remove and list calls
        // report to the newest one; the detail reply re-renders and posts the next timed refresh.
        impl = new WSListenerNewImpl(getActivity());
        helperNew = new WSHelper("GETFLIGHTDETAIL");
        helperNew.getFlightDetail(impl, flightno, flow, schedule, true);
    }

    public Bitmap combineImages(Bitmap c, Bitmap s) {
        // Stacks c above s on a canvas as wide as the narrower image and as tall as both; wider
        // parts are clipped. For example, 100x50 over 80x30 gives 80x80.
        Bitmap cs = null;

        int width, height = 0;

        if (c.getWidth() < s.getWidth()) {
            width = c.getWidth();
            height = c.getHeight() + s.getHeight();
        } else {
            width = s.getWidth();
            height = c.getHeight() + s.getHeight();
        }

        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);
        comboImage.drawBitmap(s, 0f, c.getHeight(), null);

        return cs;
    }

    public String parseDateToddMMyyyy(String time) {
        // The input is read with 'ddMMMyy' and written with 'dd MMMM yyyy', or with the Chinese
        // month-day-year pattern when LOCAL is 'zh'. On a parse failure it returns null and the
        // weekday falls back to today's.
        boolean isZh = (Prefs.getPrefs().getString("LOCAL", "en").equals("zh"));
        String inputPattern;
        if (isZh) {
            inputPattern = "M月d日yyyy年";
        } else {
            inputPattern = "dd MMMM yyyy";
        }

        String outputPattern = "ddMMMyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(outputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(inputPattern);

        Calendar calTime = Calendar.getInstance();
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            calTime.setTime(date);
        }

        // Stores the localized weekday name for the share text as a side effect.
        schedule_dayofWeek = local.getNameLocalized(Helpers.getDay(calTime.get(Calendar.DAY_OF_WEEK)));

        return str;
    }

    /**
     * Method to display Carpark
     *
     * @param carpark
     * @param carparkName
     */
    private void displayCarpark(String carpark, String carparkName) {
        // The localized carpark name is shown only when the carpark id maps to a non-empty JSON
        // array in Main.resultHashMap. An unknown id or an empty name ends with 'N/A'.
        String result = "";
        if (Main.resultHashMap.containsKey(carpark)) {
            result = Main.resultHashMap.get(carpark).toString();
        }
        try {
            if (!result.equalsIgnoreCase("")) {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray.length() > 0) {
                    jsonArray.getJSONObject(0);

                    if (!carparkName.equalsIgnoreCase("")) {
                        txtCarparkValue.setText(carparkName);
                    } else {
                        txtCarparkValue.setText("N/A");
                    }

                }
            } else {
                txtCarparkValue.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (txtCarparkValue.getText().toString().equals("")) {
            txtCarparkValue.setText(local.getNameLocalized("N/A"));
        }
    }

    private void displayDoor(JSONObject doorObj) {

        // mis-clicking prevention, using threshold of 2000 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        try {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            String all = lblDoorValue.getText().toString();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "Door");
            params.put("name", all);
            FlurryHelper.sendFlurryEvent("Flight Detail go map", params);

            // The localized 'name' and 'mapname' keys are required; a missing one throws, is
            // logged, and nothing opens.
            String tag = doorObj.getString(local.getKeyLocalized("name"));

            String mapPath = "";
            String mapname = doorObj.getString("mapname");


            editor.putString("selShopName", tag);
            editor.putString("fromService", "belt");
            editor.apply();
            HomeFragment.sShopName = tag;
            HomeFragment.sShopName_zh = tag;
            HomeFragment.sShopMapName = mapname;

            // Names with a space use their first word, 'exit' in any case versus anything else as
            // 'entrance', plus the second word; for example, 'Exit 3' gives format 'exit' and code
            // 'exit3'. Single-word names use the 'door' format with the map name only.
            String[] foo = tag.split(" ");
            if (foo.length > 1) {
                String property = "";
                String formatcode = "";
                if (foo[0].equalsIgnoreCase("exit")) {
                    property = "exit";
                    formatcode = "exit" + foo[1];
                } else {
                    property = "entrance";
                    formatcode = "entrance" + foo[1];
                }
                mapPath = String.format(Metadata.getStringFormat(property), mapname, formatcode);
            } else {
                String property = "door";
                String formatcode = Metadata.getStringFormat(property);
                mapPath = String.format(formatcode, mapname);
            }

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.experiences, LanleTorFragment.newPinInstance(mapPath));
            fragmentTransaction.addToBackStack(null);
            removeRefreshHandler();
            fragmentTransaction.commit();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeRefreshHandler() {
        // Removes only the current static runnable and leaves the handler for the next detail
        // reply; it does nothing before a handler exists.
        try {
            if (handlerFlightDetail != null) {
                handlerFlightDetail.removeCallbacks(runnableFlightDetail);
                Log.d("Mirelle", "removed flight detail refresh handler");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
