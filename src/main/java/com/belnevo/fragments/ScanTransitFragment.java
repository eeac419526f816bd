/*
 * Guides a transiting passenger through setting an arriving and a departing flight, each taken
 * from a scanned boarding-pass barcode or typed into a flight-number dialog, and then registers
 * the departing flight. A barcode result goes through generateFlightInfo to a flight-detail
 * request, and a typed number goes to a flight-list request. Both responses arrive in
 * WSListenerImpl, which picks the leg by whether the JSON has an "origin" key and updates that
 * half of the screen. The done flags, fromTyping and the per-leg flight numbers and dates are
 * state shared by click handlers, dialogs and web-service callbacks. Once both legs are set and
 * fromTyping is true, setStepCount calls gotoNextPage, which fetches the departure again. That
 * second detail response stores a local alert and asks for eligibility; the flight is then added,
 * and the add callback shows the success dialog.
 */
package com.belnevo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.belnevo.R;
import com.belnevo.activities.ScannerViewActivity;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SmartAlertDataHndler;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * State is kept in fields rather than passed along because web-service callbacks, dialog buttons
 * and click listeners all run later and read or change the same values; local, used throughout for
 * localized text, comes from RootFragment.
 */
public class ScanTransitFragment extends RootFragment {

    private LinearLayout layoutInbound, layoutOutbound;
    private TextView txtNoOfPassesScan, txtInboundStep, txtInbound, txtOutboundStep, txtScan, txtOutbound, txtScan2;

    private RelativeLayout layoutBorderInbound, layoutBorderOutbound;
    private ImageView imgInbound, imgOutbound, imgScan, imgScan2;
    /**
     * True once an arrival is shown on screen; set only by updateArrivalFlightView. It picks the
     * leg in the barcode-failure dialog and makes a new arrival ask for override confirmation.
     */
    private boolean doneInbound;
    /**
     * True once a departure is shown; set by updateDepartureFlightView and cleared by
     * setDepartureFree when the departure's status rules it out.
     */
    private boolean doneOutbound = false;

    /**
     * Set true when the departing flight is already in the local alert database;
     * onGetEligibilityInfo then skips adding the flight.
     */
    boolean doAgain = false;
    boolean hadItinerary = false;

    /**
     * Per-leg flight number and date, as "yyyy-MM-dd" from a scan or the server's scheduled_date;
     * the eligibility request sends all four.
     */
    String arrFlightno;
    String arrSchedule;
    String deptFlightno;
    String deptSchedule;
    String deptTime;
    /**
     * Current leg: "1" for arriving, "2" for departing, null after a barcode parse fails; it picks
     * callback branches and goes into the analytics maps.
     */
    String flow;
    String origin;
    String destination;

    /**
     * Values of the most recent lookup, whichever leg it was; the override dialogs in
     * onGetFlightListReceived read fdFlightno only when OK is pressed, so a later lookup changes
     * what they show.
     */
    String fdFlightno;
    String fdSchedule;
    String fdtoShare;

    SmartAlertDataHndler smartAlertDataHndler;
    String device_id;
    /**
     * Cleared by a scan and set by a typed lookup of that leg; they choose between the scan and
     * manual-entry analytics event names.
     */
    private boolean isManualArr = false;
    private boolean isManualDep = false;
    private String flightData = "";
    SharedPreferences prefs;
    TextView txtDoNoHaveOne, txtDoNotHaveTwo;
    WSListenerImpl impl;
    private String strEligibility = "";
    /**
     * Gate for moving on to registration: setStepCount calls gotoNextPage only while it is true,
     * and a departure detail response with it false just shows the flight and then sets it. Every
     * successful scan clears it.
     */
    boolean fromTyping = false;
    private TextView title;
    private boolean isFromFlight = false;
    /**
     * True from sending a lookup in the manual-entry dialog until its list response; it selects
     * the 43 analytics keys instead of the 41 and 59 ones and is reset after tracking.
     */
    private boolean doNotHaveClicked;

    public ScanTransitFragment() {
        // Required empty public constructor
    }

    /**
     * Only the value "FlightSearchFragment" changes behaviour: it makes the success dialog open
     * MyTripsFragment instead of popping back to the profile menu entry.
     */
    public static ScanTransitFragment newInstance(String from) {
        ScanTransitFragment fragment = new ScanTransitFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_transit_scan, null, false);
        // Shows an alert if there is no connection; building the screen goes on either way.
        Helpers.checkConnectionAndShowAlert(getActivity());
        MaintenanceMsgListener listener = new MaintenanceMsgListener(getActivity());
        // Fetches the flight maintenance message up front; MaintenanceMsgListener stores it in
        // Prefs.
        WSHelper helper = new WSHelper("Check Maintenacne");
        helper.getMaintenanceMsgForFlight(listener);
        // Top padding equals the status bar height, keeping the toolbar clear of it.
        v.findViewById(R.id.top).setPadding(0, Helpers.getStatusBarHeight(getActivity()), 0, 0);
        setCustomToolbarWithWhiteText(v, local.getNameLocalized("Transiting Passenger"), ContextCompat.getColor(getContext(), R.color.blue_indicator));

        Bundle bundle = getArguments();
        // A missing bundle or missing "from" key leaves isFromFlight false.
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                if (bundle.getString("from").equals("FlightSearchFragment")) {
                    isFromFlight = true;
                }
            }
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        layoutInbound = (LinearLayout) v.findViewById(R.id.layoutInbound);
        layoutOutbound = (LinearLayout) v.findViewById(R.id.layoutOutbound);

        imgInbound = (ImageView) v.findViewById(R.id.imgInbound);
        imgOutbound = (ImageView) v.findViewById(R.id.imgOutbound);
        layoutBorderInbound = (RelativeLayout) v.findViewById(R.id.layoutBorderInbound);
        layoutBorderOutbound = (RelativeLayout) v.findViewById(R.id.layoutBorderOutbound);

        smartAlertDataHndler = new SmartAlertDataHndler(getActivity());

        // Registered token sent as the device id when the departing flight is added.
        device_id = MyFirebaseInstanceIdService.getRegisteredToken();
        txtDoNoHaveOne = (TextView) v.findViewById(R.id.txtDonothave1);
        txtDoNotHaveTwo = (TextView) v.findViewById(R.id.txtDonothave2);
        txtDoNoHaveOne.setText(local.getNameLocalized("I don't have a boarding pass"));
        txtDoNotHaveTwo.setText(local.getNameLocalized("I don't have a boarding pass"));

        // Both "no boarding pass" links open the manual-entry dialog after their analytics action;
        // "1" asks for the arriving flight and "2" for the departing one.
        txtDoNoHaveOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.evar24", "Boarding Pass Scan Transiting Arrival manual entry");
                contextData.put("s.props24", "Boarding Pass Scan Transiting Arrival manual entry");
                Analytics.trackAction("s.event37", contextData);
                showDialog("1");
            }
        });

        txtDoNotHaveTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.evar24", "Boarding Pass Scan Transiting Departure manual entry");
                contextData.put("s.props24", "Boarding Pass Scan Transiting Departure manual entry");
                Analytics.trackAction("s.event39", contextData);

                showDialog("2");
            }
        });

        txtNoOfPassesScan = (TextView) v.findViewById(R.id.txtNoOfPassesScan);
        // Starts from the resource text; setStepCount later replaces its '0' characters with the
        // number of legs done.
        txtNoOfPassesScan.setText(R.string.OutOf2PassedScanned);
        txtInboundStep = (TextView) v.findViewById(R.id.txtInboundStep);
        txtInbound = (TextView) v.findViewById(R.id.txtInbound);
        txtOutboundStep = (TextView) v.findViewById(R.id.txtOutboundStep);
        txtOutbound = (TextView) v.findViewById(R.id.txtOutbound);

        imgScan = (ImageView) v.findViewById(R.id.imgScan);
        imgScan2 = (ImageView) v.findViewById(R.id.imgScan2);
        txtScan = (TextView) v.findViewById(R.id.txtScan);
        txtScan2 = (TextView) v.findViewById(R.id.txtScan2);

        // Shared listener for lookups started from the dialogs; onFlightDetailReceived replaces it
        // with a new instance before the eligibility request, and later calls use that one.
        impl = new WSListenerImpl(getActivity());

        // Both scan tiles start the scanner with request code 101 and differ only in the SCAN_TYPE
        // extra; the result handler decides the leg from the barcode's stations, not from the tile
        // tapped.
        layoutInbound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.sendFlurryEvent("Boarding Pass Scan Transiting Arrival click", null);

                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.evar42", "1");
                contextData.put("s.props42", "1");
                Analytics.trackAction("s.event36", contextData);

                Intent launchIntent = new Intent(getActivity(), ScannerViewActivity.class);
                launchIntent.putExtra("SCAN_TYPE", "TRANSIT_ARRIVAL");
                startActivityForResult(launchIntent, 101);
            }
        });

        layoutOutbound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.sendFlurryEvent("Boarding Pass Scan Transiting Departure click", null);

                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.evar42", "1");
                contextData.put("s.props42", "1");
                Analytics.trackAction("s.event38", contextData);

                Intent launchIntent = new Intent(getActivity(), ScannerViewActivity.class);
                launchIntent.putExtra("SCAN_TYPE", "TRANSIT_DEPARTURE");
                startActivityForResult(launchIntent, 101);
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, or one without FLIGHT_MSG, is ignored; requestCode is
        // not checked, so both tiles share this path.
        Timber.d("Avery scan onAct Result >> Transit" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            // A new scan restarts the chain: a departure response must again pass through
            // showStatusonPage before registration can begin.
            fromTyping = false;
            Bundle bundle = data.getExtras();
            if (bundle.containsKey("FLIGHT_MSG")) {
                String flightMsg = bundle.getString("FLIGHT_MSG");
                generateFlightInfo(flightMsg);
            }
        }
    }

    /**
     * Reads fixed character ranges: 30–32 origin station, 33–35 destination, 36–38 carrier, 39–43
     * flight number, 44–46 day of year. A string shorter than 47 characters or a non-numeric day
     * throws and falls into the catch, which opens the flight-number dialog instead.
     */
    private void generateFlightInfo(String mrtdInfo) {
        try {
            Timber.d("Avery scan result " + mrtdInfo);
            // Fixed positions of the fields in the boarding pass barcode
            String fromStation = mrtdInfo.substring(30, 33);
            String toStation = mrtdInfo.substring(33, 36);
            String flightno = mrtdInfo.substring(36, 39);

            String assignDate;
            // A pass whose destination is SIN is the arriving leg; any other is the departing leg,
            // labelled "SIN > " plus its destination. assignDate takes the station at the far end
            // and goes as getFlightDetail's sixth argument.
            if (toStation.equals("SIN")) {
                flow = "1";
                assignDate = fromStation;
                isManualArr = false;
            } else {
                flow = "2";
                assignDate = toStation;
                fdtoShare = "SIN > " + toStation;
                isManualDep = false;
            }
            Timber.d("Avery scan from > " + fromStation);
            Timber.d("Avery scan to > " + toStation);
            // Example: carrier field "AB " and number field "0123 " give "AB0123"; the trims drop
            // padding spaces.
            fdFlightno = flightno.trim() + mrtdInfo.substring(39, 44).trim();
            if (flow.equals("2")) {
                deptFlightno = fdFlightno;
            }
            if ("1".equals(flow)) {
                arrFlightno = fdFlightno;
            }
            Timber.d("Avery scan flight no > " + fdFlightno);
            String date = mrtdInfo.substring(44, 47);
            Timber.d("Avery scan date > " + date);
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            // Only the day of year comes from the pass; the year is always the device's current
            // year. For example, "032" resolves to 1 February of this year. When the same day of
            // the previous year is nearer to now, that year is used instead, so a pass for the last
            // days of the previous year keeps its year.
            gregorianCalendar.set(Calendar.DAY_OF_YEAR, Integer.parseInt(date));
            GregorianCalendar lastYear = new GregorianCalendar();
            lastYear.add(Calendar.YEAR, -1);
            lastYear.set(Calendar.DAY_OF_YEAR, Integer.parseInt(date));
            // Worked example: on 5 January with day 360, this year's date is about 355 days ahead
            // and last year's about 10 days back, so 355 > 10 picks last year. With day 3 this
            // year's date is already past, the left side is negative, and this year stays.
            if (gregorianCalendar.getTimeInMillis() - System.currentTimeMillis() > System.currentTimeMillis() - lastYear.getTimeInMillis()) {
                gregorianCalendar = lastYear;
            }

            // Formatting uses the device's default time zone, the same as the calendars above.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            fdSchedule = dateFormatter.format(gregorianCalendar.getTime());
            if (flow.equals("2")) {
                deptSchedule = fdSchedule;
            }
            if ("1".equals(flow)) {
                arrSchedule = fdSchedule;
            }

            String dateFlight = dateFormatter.format(Calendar.getInstance().getTime());
            Timber.d("DATE ans", fdSchedule);
            // When the helper rejects the date, only the landed dialog is shown, although the
            // leg's number and date fields already hold the scanned values; otherwise the response
            // arrives in onFlightDetailReceived.
            if (!Helpers.isTodayTomorrowYesterdayCheck(fdSchedule)) {
                showLandedDialog();
            } else {
                // A fresh listener, not the shared impl, receives this response.
                WSListenerImpl impl = new WSListenerImpl(getActivity());
                new WSHelper("GOTODetail").getFlightDetail(impl, fdFlightno, flow, fdSchedule, "", assignDate, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // flow is cleared because it may already be set when the parse fails later, for
            // example at a non-numeric day field.
            flow = null;
            showDialog();
        }
    }

    /**
     * Fallback after an unreadable barcode: the typed number is looked up for the arriving leg
     * while no arrival is set, otherwise for the departing one. Unlike showDialog(String), empty
     * input still sends the request and doNotHaveClicked is left unchanged, so the scan analytics
     * keys are used.
     */
    private void showDialog() {


        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.scan_error, null, false);
        final EditText txtFlightno = (EditText) dialogView.findViewById(R.id.txtFlightNo);

        Button btnOkay = (Button) dialogView.findViewById(R.id.btnOk);

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                WSHelper wsHelper = new WSHelper("GETFLIGHTAGAIN");
                if (!doneInbound) {
                    //if haven't do arriving flight yet
                    wsHelper.getFlightList(impl, "1", "", txtFlightno.getText().toString(),
                            "prev", "1", "", true);
                } else {
                    //if have done arriving then do departing
                    wsHelper.getFlightList(impl, "2", "", txtFlightno.getText().toString(),
                            "next", "1", "", true);
                }
            }
        });

        ImageView btnClose = (ImageView) dialogView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setView(dialogView);


        dialog.show();
    }

    /**
     * Called from setStepCount once both legs are set and fromTyping is true. It requests the
     * departing flight's detail again; with fromTyping already true, that response goes on to
     * registration. A flight and date already in the local alert database only get the
     * already-added dialog.
     */
    private void gotoNextPage() {
        SmartAlertDataHndler smartAlertDataHndler = new SmartAlertDataHndler(getActivity());
        boolean alreadyInDB = smartAlertDataHndler.isInDataBase(deptFlightno, deptSchedule);
        if (!alreadyInDB) {
                WSListenerImpl impl = new WSListenerImpl(getActivity());
                // Leg "2" is fixed here whatever flow currently holds, and destination is passed
                // as the sixth argument.
                new WSHelper("GOTODetail").getFlightDetail(impl, deptFlightno, "2", deptSchedule, "", destination, true);
        } else {
            showFlightAddedDialog();
        }
    }

    /**
     * Runs after the add-flight call succeeds and shows the scan-boarding success dialog.
     */
    private void goToSummaryPage() {
        SuccessDialogFragment successDialogFragment = SuccessDialogFragment.newInstance(SuccessDialogFragment.CNType.SCAN_BOARDING);
        successDialogFragment.setOnSelectListener(new SuccessDialogFragment.OnSelectListener() {
            @Override
            public void onSelected(View view, SuccessDialogFragment.CNType selected) {
                // With an empty back stack the selection changes no navigation.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    if (isFromFlight) {
                        // Pops every entry up to and including the FlightSearchFragment one, then
                        // shows MyTripsFragment in frameLayout under the back-stack name
                        // ProfileMenuFragment.
                        getFragmentManager().popBackStack("FlightSearchFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        MyTripsFragment prayerRoomFragment = new MyTripsFragment();
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.frameLayout, prayerRoomFragment)
                                .addToBackStack("ProfileMenuFragment")
                                .commit();
                    } else {
                        // Flag 0 pops the entries above the most recent ProfileMenuFragment entry
                        // and keeps that entry.
                        getFragmentManager().popBackStack("ProfileMenuFragment", 0);
                    }

                }
            }
        });
        // requireNonNull throws if the fragment is no longer attached to a manager.
        successDialogFragment.show(Objects.requireNonNull(getFragmentManager()), SuccessDialogFragment.CNType.SCAN_BOARDING.getSuccessObj().getTitle());
    }

    /**
     * detailTerminal is "terminal " plus display_terminal from the latest list or detail response;
     * it is stored with the alert and checked by isPROMOInDataBase.
     */
    String statustoAdd = "";
    String detailTransit = "";
    String detailTerminal = "";

    /**
     * Receives the responses started by this screen except the maintenance message; as an inner
     * class its callbacks read and write the fragment's fields directly.
     */
    private class WSListenerImpl extends WSListener {
        /**
         * Status string of the flight this listener instance last parsed.
         */
        String status;

        public WSListenerImpl(Context context) {
            super(context);
        }

        /**
         * Success of the add-flight call: saves the returned list in Prefs, reports the departing
         * leg as successful, then opens the success dialog.
         */
        @Override
        public void onMyAddedFlightList(String value) {
            super.onMyAddedFlightList(value);
            com.belnevo.helpers.Prefs.setMyFlight(value);
            sentFlurryEventForDep(true);
            Timber.d("Avery", "onMyAddedFlightList result");
            goToSummaryPage();
        }

        /**
         * Handles lookups from the dialogs. The first entry of results decides the leg: an origin
         * key means arriving, otherwise departing. Its status, number and date become the fd
         * fields, and the matching half of the screen is filled at once or, when that leg is
         * already set, after an override prompt.
         */
        @Override
        public void onGetFlightListReceived(String api, String json) {
            super.onGetFlightListReceived(api, json);
            try {
                JSONObject result = new JSONObject(api);
                JSONArray entities = result.getJSONArray("results");
                JSONObject flightDetail;
                HashMap<String, Object> areaAnalytics = new HashMap<>();
                if (entities.length() > 0) {
                    flightDetail = entities.getJSONObject(0);
                    // Read before the branch, so a missing display_terminal throws and the whole
                    // response is dropped, its analytics included.
                    detailTerminal = "terminal "+flightDetail.get("display_terminal").toString();
                    if (flightDetail.has("origin")) {
                        flow = "1";
                        fdtoShare = flightDetail.get("origin").toString() + " > SIN";
                        arrFlightno = flightDetail.get("flightno").toString();
                        arrSchedule = flightDetail.get("scheduled_date").toString();
                        isManualArr = true;
                        String evarKey = doNotHaveClicked ? "s.evar43" : "s.evar41";
                        String propsKey = doNotHaveClicked ? "s.props43" : "s.props41";
                        areaAnalytics.put(evarKey, "Success - " + arrFlightno);
                        areaAnalytics.put(propsKey, "Success - " + arrFlightno);
                    } else {
                        if (flightDetail.get("status").toString().equalsIgnoreCase("departed") ||
                                flightDetail.get("status").toString().equalsIgnoreCase("cancelled")) {
                            // Skips past flights that have departed or been cancelled. Example:
                            // statuses Departed, Cancelled, Scheduled pick index 2. If none
                            // qualifies, the loop ends on the last entry, which is still used.
                            for (int x = 1; x < entities.length(); x++) {
                                flightDetail = entities.getJSONObject(x);
                                if (!flightDetail.get("status").toString().equalsIgnoreCase("departed") &&
                                        !flightDetail.get("status").toString().equalsIgnoreCase("cancelled")) {
                                    break;
                                }
                            }
                        }
                        flow = "2";
                        flightData = flightDetail.toString();
                        fdtoShare = "SIN > " + flightDetail.get("destination").toString();
                        deptFlightno = flightDetail.get("flightno").toString();
                        deptSchedule = flightDetail.get("scheduled_date").toString();
                        isManualDep = true;
                        String evarKey = doNotHaveClicked ? "s.evar43" : "s.evar41";
                        String propsKey = doNotHaveClicked ? "s.props43" : "s.props41";
                        areaAnalytics.put(evarKey, "Success - " + deptFlightno);
                        areaAnalytics.put(propsKey, "Success - " + deptFlightno);
                    }

                    status = flightDetail.get("status").toString();
                    fdFlightno = flightDetail.get("flightno").toString();
                    fdSchedule = flightDetail.get("scheduled_date").toString();
                    if (status.equalsIgnoreCase("landed")) {
                    } else if (status.equalsIgnoreCase("departed")) {

                    }
                    // An arrival that is already set asks before being replaced. Arrivals don't
                    // set fromTyping here, so they move on to registration only if an earlier step
                    // left it true.
                    if (flow != null && flow.equals("1")) {
                        if (doneInbound) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setTitle(local.getNameLocalized("Duplicate"))
                                    .setMessage(local.getNameLocalized("Override arriving flight?"))
                                    .setNegativeButton(local.getNameLocalized(getString(R.string.cancel_button)), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setPositiveButton(local.getNameLocalized(getString(R.string.ok_button)), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            updateArrivalFlightView(fdFlightno);
                                            setStepCount();
                                        }
                                    });
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        } else {
                            updateArrivalFlightView(fdFlightno);
                            setStepCount();
                        }

                    } else if (flow != null && flow.equals("2")) {
                        // Set before the view update so setStepCount can call gotoNextPage when
                        // the arrival is already in place.
                        fromTyping = true;
                        if (doneOutbound) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setTitle(local.getNameLocalized("Duplicate"))
                                    .setMessage(local.getNameLocalized("Override departing flight?"))
                                    .setNegativeButton(getString(R.string.CANCEL).toUpperCase(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setPositiveButton(getString(R.string.OKAY).toUpperCase(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            updateDepartureFlightView(fdFlightno);
                                            setStepCount();
                                        }
                                    });
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        } else {
                            updateDepartureFlightView(fdFlightno);
                            setStepCount();
                        }

                    }

                } else {
                    // An empty results array shows the not-found dialog and records a failure.
                    showFlightNotFoundDialog();
                    String evarKey = doNotHaveClicked ? "s.evar43" : "s.evar41";
                    String propsKey = doNotHaveClicked ? "s.props43" : "s.props41";
                    areaAnalytics.put(evarKey, "Fail - " + fdFlightno);
                    areaAnalytics.put(propsKey, "Fail - " + fdFlightno);
                }

                // One action is tracked per parsed response whatever the outcome; clearing
                // doNotHaveClicked makes the next lookup use the scan keys unless the dialog sets
                // it again.
                String eventName = doNotHaveClicked ? "s.event43" : "s.event59";
                Analytics.trackAction(eventName, areaAnalytics);
                doNotHaveClicked = false;

            } catch (JSONException e) {
                // A missing key or bad JSON skips everything after the throw, including analytics
                // and the reset of doNotHaveClicked.
                e.printStackTrace();
            }
        }

        /**
         * Adds nothing to the base class handling.
         */
        @Override
        public void onWSError(String api, String error, String errorResponse, String errorJson) {
            super.onWSError(api, error, errorResponse, errorJson);
        }


        /**
         * Handles detail responses from a scan or from gotoNextPage. Arrival data updates the
         * screen and stops. Departure data is only shown while fromTyping is false; a response
         * that arrives with fromTyping true and both legs set registers the flight through a local
         * alert, then the eligibility request, then add-flight.
         */
        @Override
        public void onFlightDetailReceived(String api) {
            super.onFlightDetailReceived(api);
            Timber.d("Avery", "Flight detail >> " + api);
            try {
                JSONObject FlightJSON = new JSONObject(api);
                // A missing status or display_terminal throws, and the response is dropped after
                // logging.
                status = FlightJSON.get("status").toString();
                statustoAdd = status;
                detailTerminal = "terminal "+FlightJSON.get("display_terminal").toString();
                if (FlightJSON.has("origin")) {
                    flow = "1";
                    arrFlightno = FlightJSON.get("flightno").toString();
                    arrSchedule = FlightJSON.get("scheduled_date").toString();
                    origin = FlightJSON.get("origin").toString();
                    // With the departure already set, a new arrival may trigger gotoNextPage from
                    // setStepCount.
                    if (doneOutbound)
                        fromTyping = true;
                    setArrivalData();
                    // With both legs set, setStepCount, either now or after the override prompt,
                    // owns the next step, so this response stops.
                    if (doneInbound && doneOutbound)
                        return;
                } else {
                    flightData = api;

                    // deptStatus keeps the departure's status for the check below and for
                    // addFlightToTrackingList.
                    deptStatus = status;
                    deptFlightno = FlightJSON.get("flightno").toString();
                    deptSchedule = FlightJSON.get("scheduled_date").toString();
                    destination = FlightJSON.get("destination").toString();
                    flow = "2";
                    Timber.d("Avery", "fromTyping >> " + fromTyping);

                    // First departure response after a scan: only show it. Setting fromTyping
                    // first lets setStepCount, called from showStatusonPage, fetch the detail
                    // again when the arrival is already set.
                    if (!fromTyping) {
                        fromTyping = true;
                        showStatusonPage();
                        return;
                    }
                }

                // Arrivals reach this point only while a pass is missing. Registration continues
                // only when both passes are set; otherwise nothing more happens.
                if (doneInbound && doneOutbound) {
                    hadItinerary = false;
                    SmartAlertDataHndler smartAlertDataHndler = new SmartAlertDataHndler(getActivity());
                    // Matched by flight number and date; a match ends here with the already-added
                    // dialog and sets doAgain.
                    boolean alreadyInDB = smartAlertDataHndler.isInDataBase(deptFlightno, deptSchedule);
                    if (alreadyInDB) {
                        doAgain = true;
                        showFlightAddedDialog();
                        return;
                    } else {
                        doAgain = false;
                        // Case-insensitive status test: a landed, departed or cancelled departure
                        // is rejected and the departing half is reset so another can be entered.
                        if ((deptStatus.equalsIgnoreCase("landed") || deptStatus.equalsIgnoreCase("departed")) || deptStatus.equalsIgnoreCase("cancelled")) {
                            showLandedDialog();
                            setDepartureFree();
                            return;
                        } else {
                            // promoTerminal stays 2 unless isPROMOInDataBase finds detailTerminal,
                            // then it is 1; it is stored as a string along with the current time
                            // in milliseconds.
                            String timestamp = Long.toString(System.currentTimeMillis());
                            int promoTerminal = 2;

                            if (new SmartAlertDataHndler(getActivity()).isPROMOInDataBase(detailTerminal))
                                promoTerminal = 1;

                            if (!doAgain)
                                new SmartAlertDataHndler(getActivity()).addALERT(deptFlightno, deptSchedule, "2", "0", "0", detailTerminal, "", timestamp, "" + promoTerminal);
                        }
                    }
                } else {
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
                // The new listener is kept in impl, so the add-flight call made after eligibility
                // also reports to it.
                impl = new WSListenerImpl(getActivity());
            Timber.d("Avery", "call eligibility info api ");
            new WSHelper("GETELIG").getEligibilityInfo(impl, arrFlightno, arrSchedule, deptFlightno, deptSchedule);
            // Marks the eligibility request as outstanding so the two-argument onWSError can tell
            // its failure from others.
            gettingctp = true;
        }

        @Override
        public void onGetEligibilityInfo(String ctpInfo) {
            super.onGetEligibilityInfo(ctpInfo);
            gettingctp = false;
            if (!doAgain)
                addFlightToTrackingList();
            strEligibility = ctpInfo;
        }

        @Override
        public void onWSError(String errorJson, String errorMessage) {
            super.onWSError(errorJson, errorMessage);
            // An eligibility failure is not shown; registration goes on with empty eligibility.
            // Any other error shows the server message and reports failure for both legs.
            // gettingctp is also cleared when eligibility succeeds.
            if (gettingctp) {
                strEligibility = "";
                gettingctp = false;
                Timber.d("Avery", "onWSError when gettingctp is true");
                addFlightToTrackingList();
            } else {
                showAPIErrorDialog(errorJson, errorMessage);
                // Both legs are reported as failed whichever call failed.
                sentFlurryEventForArr(false);
                sentFlurryEventForDep(false);
            }
        }
    }

    /**
     * Shows the detail field of the error body, localized. When detail is a JSON array, the loop
     * leaves its last element, so ["x","y"] shows "y". A null body or unparseable JSON leaves the
     * message empty, and the dialog still appears.
     */
    private void showAPIErrorDialog(String errorJson, String errorMessage) {
        String msg = "";
        if (errorJson != null) {
            try {
                JSONObject json = new JSONObject(errorJson);
                msg = json.getString("detail");
                if (msg != null && msg.length() > 0) {
                    if (msg.trim().startsWith("[") && msg.trim().endsWith("]")) {
                        JSONArray errorArr = json.getJSONArray("detail");
                        for (int i = 0; i < errorArr.length(); i++) {
                            msg = errorArr.get(i).toString();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Helpers.showCustomErrorDialog(getActivity(),
                getResources().getString(R.string.EvveRia),
                local.getNameLocalized(msg),
                getResources().getString(R.string.ok_button));
    }

    /**
     * Empty until a departure detail response arrives; addFlightToTrackingList matches it
     * case-sensitively.
     */
    String deptStatus = "";
    boolean gettingctp = false;

    /**
     * Returns the departing half to its unscanned look and clears doneOutbound, so the next
     * departure is not treated as a duplicate.
     */
    private void setDepartureFree() {
        txtOutboundStep.setText(getActivity().getResources().getString(R.string.Step2));
        txtOutboundStep.setTextColor(getActivity().getResources().getColor(R.color.gray_44));

        txtOutbound.setText(getActivity().getResources().getString(R.string.DepartingFromGalteRio));
        txtOutbound.setTextColor(getActivity().getResources().getColor(R.color.gray_44));

        imgOutbound.setVisibility(View.GONE);
        layoutOutbound.setBackgroundResource(R.drawable.rounded_orange_background);
        imgScan2.setColorFilter(getActivity().getResources().getColor(R.color.white));
        txtScan2.setText(local.getNameLocalized("SCAN BOARDING PASS"));
        txtScan2.setTextColor(getActivity().getResources().getColor(R.color.white));

        //update border color
        layoutBorderOutbound.getBackground().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        doneOutbound = false;


    }

    /**
     * Stores the maintenance result in Prefs. getInt runs before either setter, so a response
     * without an integer status stores neither value.
     */
    private class MaintenanceMsgListener extends WSListener {
        public MaintenanceMsgListener(Context context) {
            super(context);
        }

        @Override
        public void onGetMaintenanceMsgFlight(String result) {
            super.onGetMaintenanceMsgFlight(result);
            try {
                JSONObject maintenanceJSON = new JSONObject(result);
                com.belnevo.helpers.Prefs.setFlightMaintenanceStatus(maintenanceJSON.getInt("status"));
                com.belnevo.helpers.Prefs.setFlightMaintenanceMsg(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used both for a scanned date the helper rejects and for a departure whose status rules it
     * out; it only informs.
     */
    private void showLandedDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.app_name)
                .setMessage(local.getNameLocalized("Flight has departed or landed or has been cancelled"))
                .setNegativeButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same prompt as the list callback but shows arrFlightno. For an arrival already set, the
     * update waits for OK; Cancel keeps the old flight and leaves doneInbound true.
     */
    private void setArrivalData() {
        if (doneInbound) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(local.getNameLocalized("Duplicate"))
                    .setMessage(local.getNameLocalized("Override arriving flight?"))
                    .setNegativeButton(local.getNameLocalized(getString(R.string.cancel_button)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(local.getNameLocalized(getString(R.string.ok_button)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            updateArrivalFlightView(arrFlightno);
                            setStepCount();
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } else {
            updateArrivalFlightView(arrFlightno);
            setStepCount();
        }
    }

    /**
     * Departure counterpart of setArrivalData, showing deptFlightno; each path that updates the
     * view then calls setStepCount.
     */
    private void showStatusonPage() {
        if (doneOutbound) {
            //if done departure then show this msg
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(local.getNameLocalized("Duplicate"))
                    .setMessage(local.getNameLocalized("Override departing flight?"))
                    .setNegativeButton(getString(R.string.CANCEL).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.OKAY).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            updateDepartureFlightView(deptFlightno);
                            setStepCount();
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } else {
            updateDepartureFlightView(deptFlightno);
            setStepCount();
        }
    }

    /**
     * Marks the departing half as done, in green with a rescan label; callers follow with
     * setStepCount, which reads doneOutbound.
     */
    private void updateDepartureFlightView(String flightNo) {
        txtOutboundStep.setText(local.getNameLocalized("DEPARTING FLIGHT"));
        txtOutboundStep.setTextColor(Color.parseColor("#07B08F"));

        txtOutbound.setText(flightNo);
        txtOutbound.setTextColor(Color.parseColor("#07B08F"));

        imgOutbound.setVisibility(View.VISIBLE);
        layoutOutbound.setBackgroundResource(R.drawable.rounded_orange_border_background);
        imgScan2.setColorFilter(getActivity().getResources().getColor(R.color.orange));
        txtScan2.setText(local.getNameLocalized("RESCAN BOARDING PASS"));
        txtScan2.setTextColor(getActivity().getResources().getColor(R.color.orange));

        doneOutbound = true;
    }

    /**
     * Error dialog for an empty lookup result; tapping outside also closes it.
     */
    private void showFlightNotFoundDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        AlertDialog ad = dialog.create();
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error)
                .setMessage(R.string.FlightNotFound)
                .setPositiveButton(getString(R.string.ok_button).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog builderd = builder.create();
        builderd.setCanceledOnTouchOutside(true);
        builderd.show();
    }

    /**
     * Shown when the departing flight and date are already stored as a local alert.
     */
    private void showFlightAddedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.ScanningError)
                .setMessage(local.getNameLocalized("This flight has already been added to My Trips."))
                .setPositiveButton(getString(R.string.OKAY).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the add-flight request for the departing leg with the registered token; the reply
     * arrives in onMyAddedFlightList. Without a connection the helper shows its alert and nothing
     * is sent.
     */
    private void addFlightToTrackingList() {
        // Case-sensitive substring match, so "Landed" stops the request but "landed" does not.
        if (deptStatus.contains("Landed") || deptStatus.contains("Cancelled") || deptStatus.contains("Departed")) {
        } else {
            if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
                return;
            }

            Timber.d("Avery", "addFlightToTrackingList");
            new WSHelper("REgisterSCAN").addFlight(impl, device_id, deptFlightno, deptSchedule, "2", false);
        }
    }

    /**
     * Manual entry for one leg: "1" looks up an arriving flight for today, "2" a departing one
     * without a date. The response comes to impl's onGetFlightListReceived.
     */
    private void showDialog(String arrOrdept) {

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.scan_error, null, false);

        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txttitle);
        TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtMsg);

        // Example: a visible frame 1080 pixels wide gives a minimum dialog width of 972 pixels.
        int dialogWidth = (int) (displayRectangle.width() * 0.9f);

        dialogView.setMinimumWidth(dialogWidth);

        final EditText txtFlightno = (EditText) dialogView.findViewById(R.id.txtFlightNo);
        txtTitle.setText(getString(R.string.BoardingPass));
        if (arrOrdept .equals("1")) {
            txtMsg.setText(getString(R.string.EnterArrivalFlight));

        } else {
            txtMsg.setText(getString(R.string.EnterDepartureFlight));
        }
        // The day is taken in the GMT+8 zone and followed by T00:00:00+08:00, giving midnight of
        // that zone's current day whatever the device's zone is.
        final TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
        DateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        date.setTimeZone(timeZone);
        String localTime = date.format(Calendar.getInstance(timeZone).getTime());
        final String currentDate = localTime + "T00:00:00+08:00";
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btnOkay = (Button) dialogView.findViewById(R.id.btnOk);

        Button btnCnfl = (Button) dialogView.findViewById(R.id.btnCancel);
        btnCnfl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ImageView btnClose = (ImageView) dialogView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Empty input just closes the dialog: no request is sent and doNotHaveClicked
                // keeps its value.
                if (txtFlightno.getText().toString().equals("")) {
                } else {
                    WSHelper wsHelper = new WSHelper("GETFLIGHTAGAIN");
                    if (arrOrdept.equals("1")) {
                        wsHelper.getFlightList(impl, "1", "", txtFlightno.getText().toString(),
                                "prev", "1", currentDate, true);
                    } else {
                        wsHelper.getFlightList(impl, "2", "", txtFlightno.getText().toString(),
                                "next", "1", "", true);
                    }
                    // Read by onGetFlightListReceived to choose the manual-entry analytics keys.
                    doNotHaveClicked = true;
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Keeps the keyboard open for typing the flight number.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setView(dialogView);


        dialog.show();
    }

    /**
     * Updates the pass count text and border colours from the two done flags, then starts the
     * departure fetch for registration when both are done and fromTyping is true.
     */
    private void setStepCount() {
        String stepSearch = getString(R.string.OutOf2PassedScanned);
        String finalString = "2";
        String finalStringZero = "0";
        if (doneInbound && doneOutbound) {
            // Example: with both done every '0' in the resource text becomes '2'; one done gives
            // '1'; none leaves it as it is. Any other '0' in that text is replaced too.
            finalString = stepSearch.replace(finalStringZero, finalString);
            txtNoOfPassesScan.setText(finalString);
            //update border color
            layoutBorderInbound.getBackground().setColorFilter(Color.parseColor("#07B08F"), PorterDuff.Mode.SRC_ATOP);
            layoutBorderOutbound.getBackground().setColorFilter(Color.parseColor("#07B08F"), PorterDuff.Mode.SRC_ATOP);
        } else if (!doneInbound && !doneOutbound) {
            finalString = finalStringZero;
            finalString = stepSearch.replace(finalStringZero, finalString);
            txtNoOfPassesScan.setText(finalString);
            //update border color
            layoutBorderInbound.getBackground().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
            layoutBorderOutbound.getBackground().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        } else {
            finalString = "1";
            // Arrival success is reported only when the arrival is the single leg done; the
            // borders keep their colours in this case.
            if (doneInbound)
                sentFlurryEventForArr(true);
            finalString = stepSearch.replace(finalStringZero, finalString);
            txtNoOfPassesScan.setText(finalString);
        }
        if (fromTyping) {
            if (doneInbound && doneOutbound) {
                gotoNextPage();
            }
        }
    }

    /**
     * The event name depends on isManualDep; the map carries the current value of flow and the
     * success flag as "1" or "0".
     */
    private void sentFlurryEventForDep(boolean status){
        HashMap<String, String> dictFin = new HashMap<>();
        dictFin.put("flightno", deptFlightno);
        dictFin.put("flow", flow);
        dictFin.put("success", status ? "1" :"0");
        if(isManualDep)
            FlurryHelper.sendFlurryEvent("Boarding Pass Scan Transiting Departure manual entry", dictFin);
        else
            FlurryHelper.sendFlurryEvent("Boarding Pass Scan Transiting Departure scan", dictFin);
    }
    /**
     * Arrival counterpart, with the event name chosen by isManualArr.
     */
    private void sentFlurryEventForArr(boolean status){
        HashMap<String, String> dictFin = new HashMap<>();
        dictFin.put("flightno", arrFlightno);
        dictFin.put("flow", flow);
        dictFin.put("success", status ? "1" :"0");

        if(isManualArr)
            FlurryHelper.sendFlurryEvent("Boarding Pass Scan Transiting Arrival manual entry", dictFin);
        else
            FlurryHelper.sendFlurryEvent("Boarding Pass Scan Transiting Arrival scan", dictFin);
    }
    /**
     * Marks the arriving half as done, in green with a rescan label; callers follow with
     * setStepCount, which reads doneInbound.
     */
    private void updateArrivalFlightView(String flightNo) {
        txtInboundStep.setText(local.getNameLocalized("ARRIVING FLIGHT"));
        txtInboundStep.setTextColor(Color.parseColor("#07B08F"));

        txtInbound.setText(flightNo);
        txtInbound.setTextColor(Color.parseColor("#07B08F"));

        imgInbound.setVisibility(View.VISIBLE);
        layoutInbound.setBackgroundResource(R.drawable.rounded_orange_border_background);
        imgScan.setColorFilter(getActivity().getResources().getColor(R.color.orange));
        txtScan.setText(local.getNameLocalized("RESCAN BOARDING PASS"));
        txtScan.setTextColor(getActivity().getResources().getColor(R.color.orange));
        doneInbound = true;
    }
}
