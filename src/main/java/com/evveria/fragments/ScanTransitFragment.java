/*
 * Runs a two-step transit check-in screen. The user supplies an arriving flight and a departing
 * flight, either by scanning a boarding pass or by typing a flight number, and the departing
 * flight is then registered. Scan results go through generateFlightInfo into a flight detail
 * request, and typed numbers go through a flight list request. Both answer on WSListenerImpl
 * callbacks, which mark a leg done and call setStepCount. Once both legs are done and fromTyping
 * is set, the chain runs gotoNextPage, then a departure detail, then an eligibility request, then
 * addFlight, and finally goToSummaryPage. Every step reads and writes the same instance fields, so
 * each callback depends on values left by the steps before it.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.activities.ScannerViewActivity;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.helpers.SmartAlertDataHndler;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all progress for one transit check-in in instance fields, so a new fragment instance
 * starts with neither leg filled.
 */
public class ScanTransitFragment extends RootFragment {
    TextView txtInbound, txtOutbound, txtNoOfPassesScan, title, txtDoNoHaveOne, txtDoNotHaveTwo;
    LinearLayout layoutInbound, layoutOutbound;
    ImageView imgInbound, imgOutbound;

    /**
     * doneInbound and doneOutbound record whether each leg has been accepted, and setStepCount
     * reads both to pick the counter text and to decide when to move on. doAgain is set when the
     * departure is already stored, and it then stops onGetEligibilityInfo from registering it
     * again. hadItinerary is true when the last departure detail counted a new itinerary alert;
     * goToSummaryPage adds its eligibility alert only when it is false.
     */
    boolean doneInbound, doneOutbound = false, doAgain = false, hadItinerary = false;
    SharedPreferences prefs;
    /**
     * Shared listener for typed-number lookups, the retry in the scan error dialog, the
     * eligibility request and addFlight. onFlightDetailReceived replaces it with a fresh instance
     * just before the eligibility request.
     */
    WSListenerImpl impl;

    // flow: 1 for arrival, 2 for departure
    String fdFlightno, fdSchedule, arrFlightno, deptFlightno;
    /**
     * fdtoShare holds route text such as "SIN > " plus the destination and reaches the summary as
     * "FT". device_id is the token sent with addFlight.
     */
    String arrSchedule, deptSchedule, flow, fdtoShare, device_id;

    SmartAlertDataHndler smartAlertDataHndler;

    /**
     * isManualArr and isManualDep choose between the manual and the scan event names in the event
     * senders at the end. doNotHaveClicked switches the analytics keys for one flight list result
     * and is cleared after it.
     */
    private boolean isManualArr = false, isManualDep = false, doNotHaveClicked;
    /**
     * flightData is the departure JSON passed on as FLIGHTDATA. strEligibility is the raw
     * eligibility response, and the empty string makes goToSummaryPage skip its parsing.
     */
    private String flightData = "", strEligibility = "";

    /**
     * When true, a departure detail result goes on to registration; when false, it only fills the
     * departure slot. setStepCount also needs it before calling gotoNextPage.
     */
    boolean fromTyping = false;
    /**
     * deptStatus is the status of the last departure detail and is what stops finished flights
     * from being registered. detailTerminal is "terminal " followed by display_terminal.
     * detailTransit holds what Main.setItineraryAlert returned.
     */
    String deptStatus = "", statustoAdd = "", detailTransit = "", detailTerminal = "";
    /**
     * True only between the eligibility request and its first answer or error.
     */
    boolean gettingctp = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transit_scan, null, false);
        // The maintenance lookup runs on every view creation, and its listener stores the result
        // in Prefs.
        Helpers.checkConnectionAndShowAlert(getActivity());
        MaintenanceMsgListener maintenanceListener = new MaintenanceMsgListener(getActivity());
        new WSHelper("Check Maintenacne").getMaintenanceMsgForFlight(maintenanceListener);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        title = (TextView) v.findViewById(R.id.lblTopbar);
        title.setText(R.string.Transiting_passenger);
        layoutInbound = (LinearLayout) v.findViewById(R.id.layoutInbound);
        layoutOutbound = (LinearLayout) v.findViewById(R.id.layoutOutbound);
        imgInbound = (ImageView) v.findViewById(R.id.imgInbound);
        imgOutbound = (ImageView) v.findViewById(R.id.imgOutbound);
        smartAlertDataHndler = new SmartAlertDataHndler(getActivity());
        // Read once here; a token that registers later is not picked up until the view is created
        // again.
        device_id = MyFirebaseInstanceIdService.getRegisteredToken();

        txtDoNoHaveOne = (TextView) v.findViewById(R.id.txtDonothave1);
        txtDoNotHaveTwo = (TextView) v.findViewById(R.id.txtDonothave2);
        txtDoNoHaveOne.setText(local.getNameLocalized("I don't have a boarding pass"));
        txtDoNotHaveTwo.setText(local.getNameLocalized("I don't have a boarding pass"));
        // Both "don't have a pass" links log an analytics action and open the typed-entry dialog,
        // with "1" for the arrival leg and "2" for the departure leg.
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
        // Starts from the template's zero state. setStepCount later rewrites it by replacing the
        // "0" in that same template.
        txtNoOfPassesScan.setText(R.string.OutOf2PassedScanned);

        txtInbound = (TextView) v.findViewById(R.id.txtInbound);
        txtOutbound = (TextView) v.findViewById(R.id.txtOutbound);

        // Created before any click handler can run, so typed lookups and the scan error retry
        // always have a listener to pass.
        impl = new WSListenerImpl(getActivity());

        // Both slots launch the same scanner and differ only in the SCAN_TYPE extra. The leg is
        // decided later by the parsed destination, not by which slot was tapped, so scanning a
        // departure pass from the arrival slot fills the departure leg.
        layoutInbound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.sendFlurryEvent("Boarding Pass Scan Transiting Arrival click", null);

                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.evar42", "1");
                contextData.put("s.props42", "1");
                Analytics.trackAction("s.event36", contextData);

                // The progress dialog is kept in the static Main.scanDialog, which lets code
                // outside this fragment dismiss it.
                Main.scanDialog = ProgressDialog.show(getActivity(), "", getString(R.string.pleasewait));

                Intent intent = new Intent(getActivity(), ScannerViewActivity.class);
                intent.putExtra("SCAN_TYPE", "TRANSIT_ARRIVAL");
                // Started through the activity, so Android delivers the result to the activity's
                // onActivityResult with this request code.
                getActivity().startActivityForResult(intent, 101);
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

                Main.scanDialog = ProgressDialog.show(getActivity(), "", getString(R.string.pleasewait));

                Intent intent = new Intent(getActivity(), ScannerViewActivity.class);
                intent.putExtra("SCAN_TYPE", "TRANSIT_DEPARTURE");
                getActivity().startActivityForResult(intent, 101);
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            fromTyping = false;
            Bundle mBundle = data.getExtras();
            if (mBundle.containsKey("FLIGHT_MSG")) {
                generateFlightInfo(mBundle.getString("FLIGHT_MSG"));
            }
        }
    }

    // Parses the fixed-position fields of a scanned boarding pass barcode
    private void generateFlightInfo(String msg) {
        try {
            // Fields are read at fixed offsets: 30 to 32, 33 to 35, 36 to 38, then 39 to 43 for
            // the number and 44 to 46 for the day of year. A message shorter than 47 characters
            // throws here, and the catch below handles it.
            String origin = msg.substring(30, 33);
            String destination = msg.substring(33, 36);
            String carrierCode = msg.substring(36, 39);

            // The destination field alone picks the leg: "SIN" makes it the arrival (flow "1"),
            // and anything else makes it the departure (flow "2") with route text for sharing.
            if (destination.equals("SIN")) {
                flow = "1";
                isManualArr = false;
            } else {
                flow = "2";
                fdtoShare = "SIN > " + destination;
                isManualDep = false;
            }

            // Both parts are trimmed before joining, so a carrier field "XY " and a number field "
            // 0123" give "XY0123".
            fdFlightno = carrierCode.trim() + msg.substring(39, 44).trim();
            if (flow.equals("2"))
                deptFlightno = fdFlightno;
            if ("1".equals(flow))
                arrFlightno = fdFlightno;

            // A non-numeric day field makes parseInt throw, which reaches the same catch as a
            // short message.
            String date = msg.substring(44, 47);
            Calendar calendar = new GregorianCalendar();
            // The day of year is applied to the current calendar year, so "045" gives 14 February
            // of this year. When the same day of the previous year is nearer to now, that year is
            // used instead, so a pass from late December scanned in January keeps its year.
            calendar.set(Calendar.DAY_OF_YEAR, Integer.parseInt(date));
            Calendar lastYear = new GregorianCalendar();
            lastYear.add(Calendar.YEAR, -1);
            lastYear.set(Calendar.DAY_OF_YEAR, Integer.parseInt(date));
            // Example: scanning on day 5 with a pass day of "360". This year's day 360 is about
            // 355 days ahead, while last year's is about 10 days back, so last year is used. A
            // date is never moved into next year.
            if (calendar.getTimeInMillis() - System.currentTimeMillis() > System.currentTimeMillis() - lastYear.getTimeInMillis()) {
                calendar = lastYear;
            }

            Date dt = calendar.getTime();

            // Formats in the device's default time zone, so fdSchedule is the device-local date of
            // the chosen day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            fdSchedule = sdf.format(calendar.getTime());

            if (flow.equals("2"))
                deptSchedule = fdSchedule;
            if ("1".equals(flow))
                arrSchedule = fdSchedule;

            String todayDate = sdf.format(Calendar.getInstance().getTime());
            String date_1 = sdf.format(calendar.getTime());

            Log.e("DATE ans", date_1);


            // A detail request is sent only when Helpers.isTodayTomorrowYesterdayCheck accepts the
            // schedule. Otherwise the landed dialog appears and no request is made, so the leg
            // stays empty.
            if (Helpers.isTodayTomorrowYesterdayCheck(fdSchedule)) {
                WSListenerImpl listenerImplementation = new WSListenerImpl(getActivity());
                new WSHelper("GOTODetail").getFlightDetail(listenerImplementation, fdFlightno, flow, fdSchedule, true);
            } else {
                showLandedDialog();
            }
        } catch (Exception e) {
            // Any exception lands here. flow is cleared so the later callbacks don't act on a leg
            // from this failed parse, and the scan error dialog lets the user type the flight
            // instead.
            flow = null;
            showDialog();
        }
    }

    /**
     * Error dialog for an unreadable scan. OK retries with the typed number: it searches the
     * arrival with "prev" while the arrival isn't done, and otherwise the departure with "next".
     * doNotHaveClicked is left unchanged, so the result is logged under the scan keys.
     */
    private void showDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.scan_error, null, false);
        final TextView txtFlightno = (TextView) v.findViewById(R.id.txtFlightNo);
        Button btnOk = (Button) v.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                WSHelper wsHelper = new WSHelper("GETFLIGHTAGAIN");
                if (!doneInbound)
                    wsHelper.getFlightList(impl, "1", "", txtFlightno.getText().toString(), "prev", "1", "", true);
                else
                    wsHelper.getFlightList(impl, "2", "", txtFlightno.getText().toString(), "next", "1", "", true);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(v);
        dialog.show();
    }

    /**
     * Dialog built from the scan_first layout; both the close icon and OK only dismiss it.
     */
    private void scanfirstdialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.scan_first, null, false);

        ImageView imgClose = (ImageView) v.findViewById(R.id.imgClose);
        Button btnOk = (Button) v.findViewById(R.id.btnOk);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Reached from setStepCount once both legs are done and fromTyping is set. A departure already
     * in the local store only shows the already-added dialog. Otherwise the departure detail is
     * fetched again with flow "2", and because fromTyping is now true, that result runs
     * registration.
     */
    private void gotoNextPage() {
        SmartAlertDataHndler smartAlertDataHndler = new SmartAlertDataHndler(getActivity());
        boolean isAlreadyAdded = smartAlertDataHndler.isInDataBase(deptFlightno, deptSchedule);

        if (isAlreadyAdded) {
            showFlightAddedDialog();
        } else {
            WSListenerImpl listenerImplementation = new WSListenerImpl(getActivity());
            new WSHelper("GOTODetail").getFlightDetail(listenerImplementation, deptFlightno, "2", deptSchedule, true);
        }
    }

    /**
     * Opens the flight detail for the departure leg, passing along the shared fields built by the
     * earlier callbacks.
     */
    private void goToSummaryPage() {
        FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FLIGHTDATA", flightData);
        bundle.putString("flow", flow);
        bundle.putString("flightno", deptFlightno);
        bundle.putString("schedule", deptSchedule);
        bundle.putString("FromWhichFlow", "Summary");
        bundle.putString("terminal", detailTerminal);
        bundle.putString("ity", detailTransit);
        bundle.putString("FT", fdtoShare);

        // Boolean.valueOf yields true only for "true" in any case, so other values add neither
        // tag. CTP and FST are each written to the store only when none is stored yet. A
        // JSONException, such as a missing "results", leaves "ity" already blanked but still opens
        // the summary.
        if (!strEligibility.equals("")) {
            try {
                bundle.putString("ity",  "");
                JSONObject obj = new JSONObject(strEligibility);
                JSONObject resultObj = obj.getJSONObject("results");
                if (Boolean.valueOf(resultObj.getString("ctp"))) {
                    bundle.putString("CTP", "CTP");
                    if (!smartAlertDataHndler.isCTPInDataBase()) {
                        smartAlertDataHndler.setCTP(deptFlightno, deptSchedule, "2");
                    }
                }
                if (Boolean.valueOf(resultObj.getString("fst"))) {
                    bundle.putString("FST", "FST");
                    if (!smartAlertDataHndler.isFSTInDataBase()) {
                        smartAlertDataHndler.setFST(deptFlightno, deptSchedule, "2");
                    }
                }

                // Adds one alert when the result has either key, even if its value is false, and
                // only when the last departure detail didn't count a new itinerary alert.
                if (!hadItinerary && (resultObj.has("ctp") || resultObj.has("fst"))) {
                    Main.alertCount++;
                    Main.setAlertCount();
                    hadItinerary = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        flightDetailFragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.scansecond, flightDetailFragment);
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the replacement go through even when it arrives from a
        // callback after the activity has saved its state.
        ft.commitAllowingStateLoss();
    }

    /**
     * Stores the maintenance status and the raw response in Prefs. getInt runs first, so a
     * response without an integer "status" stores neither of them.
     */
    private class MaintenanceMsgListener extends WSListener {
        public MaintenanceMsgListener(Context c) {
            super(c);
        }

        @Override
        public void onGetMaintenanceMsgFlight(String msg) {
            super.onGetMaintenanceMsgFlight(msg);

            try {
                JSONObject jMain = new JSONObject(msg);
                int status = jMain.getInt("status");
                Prefs.setFlightMaintenanceStatus(status);
                Prefs.setFlightMaintenanceMsg(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives every web-service answer this screen asks for. The instance variable status holds
     * the status from the last flight list or detail it parsed.
     */
    private class WSListenerImpl extends WSListener {
        String status;

        public WSListenerImpl(Context c) {
            super(c);
        }

        @Override
        public void onGetFlightListReceived(String result) {
            super.onGetFlightListReceived(result);
            try {
                JSONObject jMain = new JSONObject(result);
                JSONArray jResult = jMain.getJSONArray("results");
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                if (jResult.length() > 0) {
                    JSONObject jsonObject = jResult.getJSONObject(0);
                    // display_terminal is required; without it get throws, and the whole result is
                    // dropped before any field changes except flow-independent ones set earlier.
                    detailTerminal = "terminal " + jsonObject.get("display_terminal").toString();
                    if (jsonObject.has("origin")) {
                        flow = "1";
                        fdtoShare = jsonObject.get("origin").toString() + " > SIN";
                        arrFlightno = jsonObject.get("flightno").toString();
                        arrSchedule = jsonObject.get("scheduled_date").toString();
                        isManualArr = true;
                        contextData.put(doNotHaveClicked ? "s.evar43" : "s.evar41", "Success - " + arrFlightno);
                        contextData.put(doNotHaveClicked ? "s.props43" : "s.props41", "Success - " + arrFlightno);
                    } else {
                        // skip to the first flight that has not departed or been cancelled
                        if (jsonObject.get("status").toString().equalsIgnoreCase("departed") || jsonObject.get("status").toString().equalsIgnoreCase("cancelled")) {
                            // Example: statuses departed, cancelled, scheduled end at index 2. If
                            // every entry is departed or cancelled, the loop ends on the last
                            // entry and that one is used.
                            for (int i = 1; i < jResult.length(); i++) {
                                jsonObject = jResult.getJSONObject(i);
                                if (!jsonObject.get("status").toString().equalsIgnoreCase("departed") && !jsonObject.get("status").toString().equalsIgnoreCase("cancelled")) {
                                    break;
                                }
                            }
                        }
                        flow = "2";
                        flightData = jsonObject.toString();
                        fdtoShare = "SIN > " + jsonObject.get("destination").toString();
                        deptFlightno = jsonObject.get("flightno").toString();
                        deptSchedule = jsonObject.get("scheduled_date").toString();
                        isManualDep = true;
                        contextData.put(doNotHaveClicked ? "s.evar43" : "s.evar41", "Success - " + deptFlightno);
                        contextData.put(doNotHaveClicked ? "s.props43" : "s.props41", "Success - " + deptFlightno);
                    }

                    // Taken from the entry chosen above, so for a departure these may come from an
                    // entry after index 0.
                    status = jsonObject.get("status").toString();
                    fdFlightno = jsonObject.get("flightno").toString();
                    fdSchedule = jsonObject.get("scheduled_date").toString();

                    // On an already filled arrival, the user is asked before the label changes.
                    // Cancel only closes the dialog, because arrFlightno and arrSchedule were
                    // already set above.
                    if (flow != null && flow.equals("1")) {
                        if (doneInbound) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(local.getNameLocalized("Duplicate"))
                                    .setMessage(local.getNameLocalized("Override arriving flight?"))
                                    .setNegativeButton(local.getNameLocalized(getString(R.string.cancel_button)), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(local.getNameLocalized(getString(R.string.ok_button)), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String arrival = local.getNameLocalized("ARRIVAL") + "\n " + local.getNameLocalized("FLIGHT NO:") + fdFlightno;
                                            txtInbound.setText(arrival);
                                            txtInbound.setTextColor(Color.GREEN);
                                            imgInbound.setImageResource(R.drawable.after_scan);
                                            doneInbound = true;
                                            setStepCount();
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            String arrival = local.getNameLocalized("ARRIVAL") + "\n " + local.getNameLocalized("FLIGHT NO:") + fdFlightno;
                            txtInbound.setText(arrival);
                            txtInbound.setTextColor(Color.GREEN);
                            imgInbound.setImageResource(R.drawable.after_scan);
                            doneInbound = true;
                            setStepCount();
                        }
                    } else if (flow != null && flow.equals("2")) {
                        // Setting fromTyping here means that once both legs are done, setStepCount
                        // goes on to gotoNextPage and that departure detail registers the flight.
                        fromTyping = true;
                        if (doneOutbound) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(local.getNameLocalized("Duplicate"))
                                    .setMessage(local.getNameLocalized("Override departing flight?"))
                                    .setNegativeButton(getString(R.string.CANCEL).toUpperCase(), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(getString(R.string.OKAY).toUpperCase(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String departure = local.getNameLocalized("DEPARTURE") + "\n " + local.getNameLocalized("FLIGHT NO:") + fdFlightno;
                                            txtOutbound.setText(departure);
                                            txtOutbound.setTextColor(Color.GREEN);
                                            imgOutbound.setImageResource(R.drawable.after_scan);
                                            doneOutbound = true;
                                            setStepCount();
                                        }
                                    });
                            AlertDialog alertDialog2 = builder.create();
                            alertDialog2.show();
                        } else {
                            String departure = local.getNameLocalized("DEPARTURE") + "\n " + local.getNameLocalized("FLIGHT NO:") + fdFlightno;
                            txtOutbound.setText(departure);
                            txtOutbound.setTextColor(Color.GREEN);
                            imgOutbound.setImageResource(R.drawable.after_scan);
                            doneOutbound = true;
                            setStepCount();
                        }
                    }
                } else {
                    // An empty result changes no leg, and its Fail entry uses whatever fdFlightno
                    // was left by an earlier lookup.
                    showFlightNotFoundDialog();
                    contextData.put(doNotHaveClicked ? "s.evar43" : "s.evar41", "Fail - " + fdFlightno);
                    contextData.put(doNotHaveClicked ? "s.props43" : "s.props41", "Fail - " + fdFlightno);
                }
                Analytics.trackAction(doNotHaveClicked ? "s.event43" : "s.event59", contextData);
                // Reached only when parsing succeeded; after a JSONException the flag stays set
                // and the next result is logged as typed.
                doNotHaveClicked = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFlightDetailReceived(String result) {
            super.onFlightDetailReceived(result);
            Log.d("TransitScan", "Flight detail >> " + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                status = jsonObject.get("status").toString();
                statustoAdd = status;
                detailTerminal = "terminal " + jsonObject.get("display_terminal").toString();
                // For an arrival, fromTyping is set when the departure is already done, so
                // setArrivalData leads through setStepCount to gotoNextPage. Returning when both
                // legs are done leaves the eligibility request to the departure detail that
                // gotoNextPage asks for.
                if (jsonObject.has("origin")) {
                    flow = "1";
                    arrFlightno = jsonObject.get("flightno").toString();
                    arrSchedule = jsonObject.get("scheduled_date").toString();
                    if (doneOutbound)
                        fromTyping = true;
                    setArrivalData();
                    if (doneInbound && doneOutbound)
                        return;
                } else {
                    // On the first departure result after a scan, fromTyping is false: the slot is
                    // only filled, and the method returns before any eligibility or registration.
                    // setStepCount may then trigger gotoNextPage, whose second result takes the
                    // path below.
                    flightData = result;
                    deptStatus = status;
                    deptFlightno = jsonObject.get("flightno").toString();
                    deptSchedule = jsonObject.get("scheduled_date").toString();
                    flow = "2";
                    Log.d("TransitScan", "fromTyping >> " + fromTyping);
                    if (!fromTyping) {
                        fromTyping = true;
                        showStatusonPage();
                        return;
                    }
                }

                // Alerts are only set up when both legs are filled; otherwise the method skips
                // straight to the eligibility request.
                if (doneInbound && doneOutbound) {
                    hadItinerary = false;
                    SmartAlertDataHndler smartAlertDataHndler1 = new SmartAlertDataHndler(getActivity());

                    // An already stored departure sets doAgain, which stops onGetEligibilityInfo
                    // from registering it again. The eligibility request below is still sent.
                    if (smartAlertDataHndler1.isInDataBase(deptFlightno, deptSchedule)) {
                        doAgain = true;
                        showFlightAddedDialog();
                    } else {
                        doAgain = false;
                        // This comparison ignores case, as do the contains checks in
                        // addFlightToTrackingList. A finished flight frees the departure slot so
                        // another can be chosen.
                        if (deptStatus.equalsIgnoreCase("landed") || deptStatus.equalsIgnoreCase("departed") || deptStatus.equalsIgnoreCase("cancelled")) {
                            // After the landed dialog, setDepartureFree empties the departure
                            // slot, and doneOutbound becomes false.
                            showLandedDialog();
                            setDepartureFree();
                        } else {
                            int tempcount = Main.alertCount;
                            // add itinerary and promo alerts
                            String dateTime = jsonObject.get("display_date") + " " + jsonObject.get("display_time").toString();
                            String timeStamp = Long.toString(System.currentTimeMillis());
                            // The combined display date and time go to Main.setItineraryAlert; a
                            // return of "no" means no itinerary alert is counted for this flight.
                            detailTransit = Main.setItineraryAlert(dateTime);
                            int itycount;
                            // itycount is 1 when a promo alert for this terminal is already
                            // stored, and 2 otherwise, with one alert added. A new itinerary alert
                            // adds one more to both. Example: with no stored promo and a new
                            // itinerary, alertCount rises by 2 and itycount is 3.
                            if (new SmartAlertDataHndler(getActivity()).isPROMOInDataBase(detailTerminal)) {
                                itycount = 1;
                            } else {
                                Main.alertCount++;
                                itycount = 2;
                            }

                            if (!detailTransit.equals("no")) {
                                if (!smartAlertDataHndler.isITYInDataBase(detailTransit)) {
                                    Main.alertCount++;
                                    itycount++;
                                    hadItinerary = true;
                                } else {
                                    hadItinerary = false;
                                }
                            }
                            if (!doAgain) {
                                // The alert row stores itycount as a string together with the
                                // terminal, the itinerary result and the current time in
                                // milliseconds.
                                smartAlertDataHndler1.addALERT(deptFlightno, deptSchedule, "2", "0", "0", detailTerminal, detailTransit, timeStamp, "" + itycount);
                                Main.addFlightToPref(deptFlightno, deptSchedule, "2", 1);
                            } else {
                                Main.alertCount = tempcount;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Runs for both legs, but not after a JSON failure above. gettingctp is set so that a
            // web-service error from here on is treated as a failed eligibility lookup rather than
            // shown to the user.
            impl = new WSListenerImpl(getActivity());
            Log.d("TransitScan", "call eligibility info api ");
            new WSHelper("GETELIG").getEligibilityInfo(impl,
                    arrFlightno, arrSchedule, deptFlightno, deptSchedule);
            gettingctp = true;
        }

        @Override
        public void onGetEligibilityInfo(String result) {
            super.onGetEligibilityInfo(result);
            gettingctp = false;
            if (!doAgain) {
                addFlightToTrackingList();
            }
            strEligibility = result;
        }

        @Override
        public void onMyAddedFlightList(String result) {
            super.onMyAddedFlightList(result);
            Prefs.setMyFlight(result);
            sentFlurryEventForDep(true);
            Log.d("TransitScan", "onMyAddedFlightList result");
            goToSummaryPage();
        }

        @Override
        public void onWSError(String errorTitle, String errorMessage) {
            super.onWSError(errorTitle, errorMessage);

            if (gettingctp) {
                strEligibility = "";
                gettingctp = false;
                Log.d("TransitScan", "onWSError when gettingctp is true");
                addFlightToTrackingList();
            } else {
                showAPIErrorDialog(errorTitle, errorMessage);
                sentFlurryEventForArr(false);
                sentFlurryEventForDep(false);
            }
        }

        @Override
        public void onWSError(String errorCode, String errorTitle, String errorMessage, String detail) {
            super.onWSError(errorCode, errorTitle, errorMessage, detail);
        }

    }

    /**
     * The title is parsed as JSON and its "detail" is shown. When detail is an array, getString
     * returns its bracketed text, so the array is read again and its last element wins: ["A","B"]
     * shows "B". A null or non-JSON title shows an empty localized message.
     */
    private void showAPIErrorDialog(String errorTitle, String errorMessage) {
        String errorMsg = "";

        if (errorTitle != null) {
            try {
                JSONObject jObject = new JSONObject(errorTitle);
                errorMsg = jObject.getString("detail");

                if (errorMsg != null && errorMsg.length() > 0 && errorMsg.trim().startsWith("[") && errorMsg.trim().endsWith("]")) {
                    JSONArray jsonArray = jObject.getJSONArray("detail");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        errorMsg = jsonArray.get(i).toString();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(errorMsg), getResources().getString(R.string.ok_button));
    }

    /**
     * Resets the departure label, its colour and its icon, and clears doneOutbound so another
     * departure can be chosen.
     */
    private void setDepartureFree() {
        String departure = local.getNameLocalized("DEPARTURE");
        txtOutbound.setText(departure);
        txtOutbound.setTextColor(Color.BLACK);
        imgOutbound.setImageResource(R.drawable.before_scan);
        doneOutbound = false;
    }

    /**
     * Shown both for pass dates outside the accepted range and for finished departures.
     */
    private void showLandedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name).setMessage(local.getNameLocalized("Flight has departed or landed or has been cancelled"))
                .setNegativeButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fills the arrival slot from arrFlightno. When it is already filled, it asks first, and only
     * OK marks it done and calls setStepCount.
     */
    private void setArrivalData() {
        if (doneInbound) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(local.getNameLocalized("Duplicate"))
                    .setMessage(local.getNameLocalized("Override arriving flight?"))
                    .setNegativeButton(local.getNameLocalized(getString(R.string.cancel_button)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(local.getNameLocalized(getString(R.string.ok_button)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String arrival = local.getNameLocalized("ARRIVAL") + "\n " + local.getNameLocalized("FLIGHT NO:") + arrFlightno;
                            txtInbound.setText(arrival);
                            txtInbound.setTextColor(Color.GREEN);
                            imgInbound.setImageResource(R.drawable.after_scan);
                            doneInbound = true;
                            setStepCount();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            String arrival = local.getNameLocalized("ARRIVAL") + "\n " + local.getNameLocalized("FLIGHT NO:") + arrFlightno;
            txtInbound.setText(arrival);
            txtInbound.setTextColor(Color.GREEN);
            imgInbound.setImageResource(R.drawable.after_scan);
            doneInbound = true;
            setStepCount();
        }
    }

    /**
     * The departure counterpart of setArrivalData, labelled from deptFlightno, with the same
     * confirmation when the slot is already filled.
     */
    private void showStatusonPage() {
        if (doneOutbound) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(local.getNameLocalized("Duplicate"))
                    .setMessage(local.getNameLocalized("Override departing flight?"))
                    .setNegativeButton(getString(R.string.CANCEL).toUpperCase(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.OKAY).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String departure = local.getNameLocalized("DEPARTURE") + "\n " + local.getNameLocalized("FLIGHT NO:") + deptFlightno;
                            txtOutbound.setText(departure);
                            txtOutbound.setTextColor(Color.GREEN);
                            imgOutbound.setImageResource(R.drawable.after_scan);
                            doneOutbound = true;
                            setStepCount();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            String departure = local.getNameLocalized("DEPARTURE") + "\n " + local.getNameLocalized("FLIGHT NO:") + deptFlightno;
            txtOutbound.setText(departure);
            txtOutbound.setTextColor(Color.GREEN);
            imgOutbound.setImageResource(R.drawable.after_scan);
            doneOutbound = true;
            setStepCount();
        }
    }

    private void showFlightNotFoundDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Main.setItineraryAlert("nodata") is called before the dialog is built.
        Main.setItineraryAlert("nodata");

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.flightnotfound_error, null, false);
        // Widens the dialog to 90% of the visible frame, so a 1080-pixel-wide frame gives a
        // minimum width of 972.
        v.setMinimumWidth((int) (displayRectangle.width() * 0.9f));

        Button btnOk = (Button) v.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(v);
        dialog.show();
    }

    private void showFlightAddedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.ScanningError)
                .setMessage(local.getNameLocalized("This flight has already been added to My Trips."))
                .setPositiveButton(getString(R.string.OKAY).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the registration for the departure leg. A failed connection check sends nothing and
     * leaves the alert count as it was.
     */
    private void addFlightToTrackingList() {
        // These checks are substring matches, ignoring case, on the status from the last departure
        // detail. A finished flight is never registered. The alert counter only moves when the
        // connection check passes and the request is sent.
        if (deptStatus.toLowerCase().contains("landed") || deptStatus.toLowerCase().contains("cancelled") || deptStatus.toLowerCase().contains("departed")) {
            return;
        } else {
            if (Helpers.checkConnectionAndShowAlert(getActivity())) {
                Log.d("TransitScan", "addFlightToTrackingList");
                new WSHelper("REgisterSCAN").addFlight(impl, device_id, deptFlightno, deptSchedule, "2", false);
                Main.alertCount++;
                Main.setAlertCount();
            }
        }
    }

    /**
     * Typed-entry dialog: "1" asks for the arrival and any other value asks for the departure.
     */
    private void showDialog(final String arrordept) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.donothaveone_dialog, null, false);
        v.setMinimumWidth((int) (displayRectangle.width() * 0.9f));

        final TextView txtFlightno = (TextView) v.findViewById(R.id.txtFlightNo);
        TextView msg = (TextView)v.findViewById(R.id.msg);
        if (arrordept.equals("1")) {
            msg.setText(getString(R.string.EnterArrivalFlight));
        } else {
            msg.setText(getString(R.string.EnterDepartureFlight));
        }

        // Today's date is taken in GMT+8, not in device time, and sent as midnight +08:00. At
        // 20:00 UTC the GMT+8 date is already the next day. Only the arrival lookup sends this
        // value.
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(tz);
        final String localTime = sdf.format(Calendar.getInstance(tz).getTime())
                + "T00:00:00+08:00";

        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnOk = (Button) v.findViewById(R.id.btnOk);
        Button btnCancel2 = (Button) v.findViewById(R.id.btnCancel);
        btnCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Empty input just closes the dialog, sends no request and leaves doNotHaveClicked
                // unchanged. The flag is set after the request call, so the result handler reads
                // it as a typed entry.
                if (!txtFlightno.getText().toString().equals("")) {
                    WSHelper wsHelper = new WSHelper("GETFLIGHTAGAIN");
                    if (arrordept.equals("1")) {
                        wsHelper.getFlightList(impl, "1", "", txtFlightno.getText().toString(), "prev", "1", localTime, true);
                    } else {
                        wsHelper.getFlightList(impl, "2", "", txtFlightno.getText().toString(), "next", "1", "", true);
                    }
                    doNotHaveClicked = true;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(v);
        dialog.show();
        // Called after show, so it applies to the window that now exists and keeps the keyboard
        // open for typing the flight number.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Uses the same layout as the not-found dialog, with its text replaced by the ScanNotFound
     * string.
     */
    private void showDateNotInRange() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Main.setItineraryAlert("nodata");

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.flightnotfound_error, null, false);

        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText(getString(R.string.ScanNotFound));
        v.setMinimumWidth((int) (displayRectangle.width() * 0.9f));

        Button btnOk = (Button) v.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(v);
        dialog.show();
    }

    /**
     * The counter text comes from one template in which every "0" is replaced by the number of
     * legs done, so a template reading "0 of 2" becomes "1 of 2". The template must contain no
     * other zero.
     */
    private void setStepCount() {
        String temp = getString(R.string.OutOf2PassedScanned);
        if (doneInbound && doneOutbound) {
            String del = temp.replace("0", "2");
            txtNoOfPassesScan.setText(del);
        } else if (!doneInbound && !doneOutbound) {
            String del = temp.replace("0", "0");
            txtNoOfPassesScan.setText(del);
        } else {
            // The arrival success event is sent only in the one-leg state, and only when that leg
            // is the arrival.
            if (doneInbound) {
                sentFlurryEventForArr(true);
            }
            String del = temp.replace("0", "1");
            txtNoOfPassesScan.setText(del);
        }

        // Starts the departure check and registration chain once both legs are done and a path has
        // set fromTyping.
        if (fromTyping && doneInbound && doneOutbound) {
            gotoNextPage();
        }
    }

    /**
     * Sends flightno, flow and success as "1" or "0". isManualDep picks the manual or the scan
     * event name.
     */
    private void sentFlurryEventForDep(boolean s) {
        HashMap<String, String> contextData = new HashMap<>();
        contextData.put("flightno", deptFlightno);
        contextData.put("flow", flow);
        contextData.put("success", s ? "1" : "0");
        if (isManualDep) {
            FlurryHelper.sendFlurryEvent("Boarding Pass Scan Transiting Departure manual entry", contextData);
        } else {
            FlurryHelper.sendFlurryEvent("Boarding Pass Scan Transiting Departure scan", contextData);
        }
    }

    /**
     * Same as the departure sender, using arrFlightno and isManualArr.
     */
    private void sentFlurryEventForArr(boolean s) {
        HashMap<String, String> contextData = new HashMap<>();
        contextData.put("flightno", arrFlightno);
        contextData.put("flow", flow);
        contextData.put("success", s ? "1" : "0");
        if (isManualArr) {
            FlurryHelper.sendFlurryEvent("Boarding Pass Scan Transiting Arrival manual entry", contextData);
        } else {
            FlurryHelper.sendFlurryEvent("Boarding Pass Scan Transiting Arrival scan", contextData);
        }
    }

}
