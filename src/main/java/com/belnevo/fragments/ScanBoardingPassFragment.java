/*
 * Drives a boarding-pass screen with two paths: departing passengers scan a pass, and transiting
 * passengers are handed to a separate transit screen. For a departing scan, a maintenance-message
 * request runs first, and its reply starts the scanner. The scanned text returns through
 * onActivityResult and is parsed into flight number, route and date, then looked up with a
 * flight-detail request. The reply stores a local alert and then sends the add-flight request,
 * whose reply saves the flight list and shows a success dialog. When the scan text cannot be used,
 * a manual-entry dialog runs a flight-list search that joins the same add step. The callbacks
 * share state through the fragment's fields, such as status, fdFlightno, fdSchedule and flow, and
 * each request is given a freshly built WSListenerImpl stored in impl.
 */
package com.belnevo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.common.base.Strings;
import com.belnevo.R;
import com.belnevo.activities.ScannerViewActivity;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SmartAlertDataHndler;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Screen fragment holding the scan flow's shared state. The inner listener classes read and
 * overwrite these fields as web-service replies arrive, so their values depend on which request
 * answered last.
 */
public class ScanBoardingPassFragment extends RootFragment {
    private LinearLayout layoutDeparting;
    private LinearLayout layoutTransit;
    private ScanTransitFragment transitFragment;
    private FragmentActivity activity;
    private boolean flightingadding = false;

    // Add Flight
    private WSListenerImpl impl, impl2;

    /**
     * Token sent with the add-flight request, read once in onCreateView.
     */
    private String device_id;

    private SmartAlertDataHndler smartalerthandler;

    /**
     * Set from the scan in generateFlightInfo, then overwritten by the detail or list reply.
     * fdSchedule is a yyyy-MM-dd date, and flow is "1" when the route ends at SIN and "2"
     * otherwise.
     */
    String fdFlightno, fdtoShare, flow, fdSchedule;

    SharedPreferences prefs;
    /**
     * Chooses which analytics event name sentFlurryEvent sends. It is set only by
     * addFlightToTrackingList: true on the manual-search path, false on the scan path.
     */
    private boolean isManual = false;
    /**
     * Raw JSON of the last flight-detail reply or of the first flight-list result.
     */
    private String flightData = "";
    private String resultTerminal = "";
    private String resultIty = "";
    private int maxFLight;
    private RelativeLayout titleBar;
    /**
     * Flight status from the latest reply. addFlightToTrackingList reads it to decide whether to
     * send the add request.
     */
    private String status = "";

    /**
     * True when the screen was opened with the "FlightSearchFragment" argument. It changes where
     * the success dialog navigates and what the transit fragment receives.
     */
    private boolean isFromFlight = false;

    /**
     * Stores the caller's name under the "from" key, which onCreateView reads to set isFromFlight.
     */
    public static ScanBoardingPassFragment newInstance(String from) {

        ScanBoardingPassFragment fragment = new ScanBoardingPassFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;

        v = inflater.inflate(R.layout.fragment_scanboardingpass, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        titleBar = v.findViewById(R.id.titleBar);
        // Top padding equal to the status bar height keeps the title bar content below the status
        // bar.
        int statusBarH = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, statusBarH, 0, 0);
        setCustomToolbarWithWhiteText(v, local.getNameLocalized("SCAN BOARDING PASS"), ContextCompat.getColor(getContext(), R.color.blue_indicator));
        maxFLight = FlightHelper.getMaxFlight();
        device_id = MyFirebaseInstanceIdService.getRegisteredToken();

        smartalerthandler = new SmartAlertDataHndler(getActivity()); // Create new instance of the class.
        Helpers.checkConnectionAndShowAlert(getActivity());
        addWidgets(v);
        activity = getActivity();
        Bundle bundle = getArguments();
        // A missing bundle or key leaves isFromFlight false, so navigation falls back to the
        // profile path.
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                String from = bundle.getString("from");
                if (from.equals("FlightSearchFragment")) {
                    isFromFlight = true;
                }
            }
        }
        return v;
    }

    private void addWidgets(View v) {
        layoutDeparting = v.findViewById(R.id.layoutDepartingPassenger);
        layoutTransit = v.findViewById(R.id.layoutTransitPassenger);

        layoutDeparting.setOnClickListener(new OnDepartingPassengerScan());
        layoutTransit.setOnClickListener(new OnTransitPassengerScan());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("Orin scan onAct Result >> " + requestCode);
        // Only a RESULT_OK reply to request code 101, the code the maintenance listener uses to
        // start the scanner, is handled. Cancelled scans and other request codes do nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 101:
                        Bundle bundle = data.getExtras();
                        Bundle scanResult = new Bundle();
                        if (bundle.containsKey("SCAN_TYPE")) {

                            String scanType = bundle.getString("SCAN_TYPE", "");

                            // A departing result is parsed here. Any other scan type is forwarded
                            // to transitFragment, which is assigned only when the transit option
                            // has been opened.
                            if (scanType.equals("DEPT")) {
                                if (bundle.containsKey("FLIGHT_MSG")) {

                                    generateFlightInfo(bundle.getString("FLIGHT_MSG"));
                                }
                            } else {
                                transitFragment.onActivityResult(requestCode, resultCode, data);
                            }
                        }
                        break;
                }
        }
    }

    /**
     * Reads fields from fixed character positions of the scanned text: origin at 30–32,
     * destination at 33–35, airline at 36–38, number at 39–43 and day of year at 44–46. Text that
     * is too short or has non-numeric number or day fields throws, and the catch falls back to the
     * manual-entry dialog.
     */
    private void generateFlightInfo(String result) {
        Timber.d("Orin scan result " + result);

        try {
            String flightNo;
            String from = result.substring(30, 33);
            String to = result.substring(33, 36);
            String airline = result.substring(36, 39);
            // Station other than SIN, passed to the flight detail lookup
            String station;
            // A route ending at SIN gives flow "1" and uses the origin as the lookup station. Any
            // other destination gives flow "2", shares as "SIN > destination" and uses the
            // destination as the station.
            if (to.equals("SIN")) {
                flow = "1";
                fdtoShare = from + " > SIN";
                station = from;
            } else {
                flow = "2";
                fdtoShare = "SIN > " + to;
                station = to;
            }
            Timber.d("Orin scan from > " + from);
            Timber.d("Orin scan to > " + to);
            // Parsing the number as an int drops padding and leading zeros: airline "SQ " with
            // number "0012 " becomes "SQ12".
            flightNo = airline.trim() + Integer.parseInt(result.substring(39, 44).trim());
            fdFlightno = flightNo;
            Timber.d("Orin scan flight no > " + flightNo);


            String date_ = result.substring(44, 47);
            Timber.d("Orin scan date > " + date_);

            // set the day of the year
            Calendar calendar = new GregorianCalendar();
            // Only the day of year is set, so the year and time come from the device clock. Day
            // "045" becomes 14 February of the current year, formatted by the next lines as
            // yyyy-MM-dd. If that date is out of range, the previous and next years are tried.
            calendar.set(Calendar.DAY_OF_YEAR, Integer.parseInt(date_));
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            String outputText = outputFormat.format(calendar.getTime());
            // The loop stops as soon as the helper accepts the date. It tries offset -1, then +1,
            // each time starting from the current date. If neither year passes, fdSchedule ends up
            // holding the next-year date, so the check below fails and the landed dialog is shown.
            for (int yearOffset = -1; yearOffset <= 1 && !Helpers.isTodayTomorrowYesterdayCheck(outputText); yearOffset += 2) {
                Calendar other = new GregorianCalendar();
                other.add(Calendar.YEAR, yearOffset);
                other.set(Calendar.DAY_OF_YEAR, Integer.parseInt(date_));
                outputText = outputFormat.format(other.getTime());
            }
            fdSchedule = outputText;
            impl = new WSListenerImpl(getActivity());
            impl2 = new WSListenerImpl(getActivity());
            Timber.d("Orin scan check range >> " + Helpers.isTodayTomorrowYesterdayCheck(fdSchedule));
            if (!Helpers.isTodayTomorrowYesterdayCheck(fdSchedule)) {
                showLandedDialog();
            } else {
                // A date in range with flow "1" goes straight to the manual-entry dialog, with no
                // lookup. Only flow "2" continues to the duplicate check and the detail request.
                if (flow.equals("1")) {
                    Timber.d("Orin scan >>> generateFlightInfo arrival flight error");
                    showErrorDialog();
                } else {
                    SmartAlertDataHndler mFlightHndler = new SmartAlertDataHndler(getActivity());
                    // A flight already stored with the same number and date stops here and shows
                    // the "already added" dialog, with no request sent.
                    boolean isDuplicate = mFlightHndler.isInDataBase(flightNo, fdSchedule);
                    if (isDuplicate) {
                        showFlightAddedDialog();
                    } else {
                        String mCurrentEpoch = "";
                        WSHelper mFlightDetail = new WSHelper("SCANFLIGHTDETAIL");
                        // The reply arrives in impl.onFlightDetailReceived, or in its onWSError
                        // methods on failure.
                        mFlightDetail.getFlightDetail(impl, flightNo, flow, fdSchedule, mCurrentEpoch, station, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.d("Orin scan >>> generateFlightInfo error");
            showErrorDialog();
        }
    }

    /**
     * Sends the flight number, flow and a "1"/"0" success flag. The event name follows whatever
     * isManual was last set to.
     */
    private void sentFlurryEvent(boolean success) {
        HashMap<String, String> paramsnParceiro = new HashMap<>();
        paramsnParceiro.put("flightno", fdFlightno);
        paramsnParceiro.put("flow", flow);
        paramsnParceiro.put("success", success ? "1" : "0");
        if (isManual) {
            FlurryHelper.sendFlurryEvent("Boarding Pass Scan Departing manual entry", paramsnParceiro);
        } else {
            FlurryHelper.sendFlurryEvent("Boarding Pass Scan Departing scan", paramsnParceiro);
        }
    }

    private class OnDepartingPassengerScan implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With no connection the helper shows its alert and the click ends, so neither the
            // limit check nor the analytics call runs.
            if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
                return;
            }

            // When the saved-flight limit is reached, a dialog quoting maxFLight is shown instead
            // of starting a scan.
            if (FlightHelper.isMoreThanMaxFlight()) {
                showRemoveFlightDialog(getActivity(),
                        local.getNameLocalized("My Flights already " + maxFLight + " flights."),
                        getString(R.string.ScanningError));
            } else {
                // The scanner is not opened here. MaintenanceMsgListener opens it only after the
                // maintenance message has been fetched and stored.
                MaintenanceMsgListener mUpdateFlightList = new MaintenanceMsgListener(getActivity());
                WSHelper mFlightList = new WSHelper("Check Maintenacne");
                mFlightList.getMaintenanceMsgForFlight(mUpdateFlightList);
            }

            // Adobe analytics
            AdobeHelper.ScanBoardingPassTypeAA("Departing");
        }
    } // Class Click Departing Pg

    /**
     * Opens the transit screen after the same connection and flight-limit checks used for
     * departing passengers. Its scan result comes back through this fragment's onActivityResult
     * and is forwarded to it.
     */
    private class OnTransitPassengerScan implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
                return;
            }

            // Check max flight count
            if (FlightHelper.isMoreThanMaxFlight()) {
                showRemoveFlightDialog(getActivity(),
                        local.getNameLocalized("My Flights already " + maxFLight + " flights."),
                        getString(R.string.ScanningError));
            } else {
                if (isFromFlight) {
                    // The transit screen gets the same origin argument, so it can also tell that
                    // it was opened from the flight search.
                    transitFragment = ScanTransitFragment.newInstance("FlightSearchFragment");
                } else {
                    transitFragment = new ScanTransitFragment();
                }
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction =
                        fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.scanfragment, transitFragment);
                // Adding the replacement to the back stack lets Back return to this screen.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

            // Adobe analytics
            AdobeHelper.ScanBoardingPassTypeAA("Transiting");
            AdobeHelper.AddStateActionAA("Transiting Passenger", "TransitingPassenger",
                    isFromFlight ? "Home:FlighList:Scan Boarding Pass:Transiting" : "Home:My Profile:My Trips:Scan Boarding Pass:Transiting",
                    "Transiting");
        }
    }

    /**
     * Reads errorCode as JSON and shows its "detail" text. When that text looks like a JSON array,
     * the loop keeps only the last element, so ["a","b"] shows "b". If errorCode is not JSON, has
     * no "detail" key or gives empty text, a generic message is shown. errorMessage is not used.
     */
    private void showAPIErrorDialog(String errorCode, String errorMessage) {
        String errorDetail = "";
        if (errorCode != null) {
            try {
                JSONObject errAPIResponse = new JSONObject(errorCode);
                String status = errAPIResponse.getString("detail");

                if (status != null) {
                    if (status.length() > 0) {
                        errorDetail = status;
                        if (status.trim().startsWith("[") && status.trim().endsWith("]")){
                            JSONArray arr = errAPIResponse.getJSONArray("detail");
                            for (int i=0;i<arr.length();i++) {
                                String err = arr.get(i).toString();
                                errorDetail = err;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (Strings.isNullOrEmpty(errorDetail)) {
            errorDetail = "An error has occurred. Please try again.";
        }
        Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(errorDetail), getResources().getString(R.string.ok_button));
    }

    // SHOW dialog that add flight success
    private void goToSummaryPage(final String flightObj, final String terminalName, final String cityID) {

        final SuccessDialogFragment successDialogFragment = SuccessDialogFragment.newInstance(SuccessDialogFragment.CNType.SCAN_BOARDING);
        successDialogFragment.setOnSelectListener(new SuccessDialogFragment.OnSelectListener() {
            @Override
            public void onSelected(View v, SuccessDialogFragment.CNType type) {
                // From flight search, the stack is popped through the "FlightSearchFragment" entry
                // and MyTripsFragment is pushed under the "ProfileMenuFragment" name. Otherwise it
                // pops back to "ProfileMenuFragment" and keeps that entry, since the flag is 0.
                // With an empty back stack, the click does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    if (isFromFlight) {
                        getFragmentManager().popBackStack("FlightSearchFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        MyTripsFragment myTripsFragment = new MyTripsFragment();
                        getFragmentManager().beginTransaction().replace(R.id.frameLayout, myTripsFragment).addToBackStack("ProfileMenuFragment").commit();
                    } else {
                        getFragmentManager().popBackStack("ProfileMenuFragment", 0);
                    }
                }
            }
        });
        successDialogFragment.show(Objects.requireNonNull(getFragmentManager()), SuccessDialogFragment.CNType.SCAN_BOARDING.getSuccessObj().getTitle());
    }

    /**
     * Manual-entry fallback. The user types a flight number, and OK sends a flight-list search
     * whose reply is handled by onGetFlightListReceived. Cancel, the close icon and a touch
     * outside the dialog only dismiss it.
     */
    private void showErrorDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        // The title is removed and the window background made transparent, so only the inflated
        // scan_error layout is visible.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater dlgInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = dlgInflater.inflate(R.layout.scan_error, null, false);

        Button btnOk = (Button) convertView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        final EditText txtFlightno = (EditText) convertView.findViewById(R.id.txtFlightNo);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // A new listener is created so that this search's reply, and the add request that
                // follows from it, use a fresh instance.
                impl = new WSListenerImpl(getActivity());
                WSHelper mAddATC = new WSHelper("GETFLIGHTAGAIN");
                mAddATC.getFlightList(impl, "2", "", txtFlightno.getText()
                        .toString(), "", "1", "", true);
            }
        });


        ImageView closeButton = (ImageView) convertView.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.setCanceledOnTouchOutside(true);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dlg.setView(convertView);

        dlg.show();

    }

    private void showFlightNotFoundDialog2() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.app_name)
                .setMessage(local.getNameLocalized("Flight Not Found"))
                .setNegativeButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();
    }

    private void showFlightAddedDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.ScanningError)
                .setMessage(local.getNameLocalized("This flight has already been added to My Trips."))
                .setPositiveButton(getString(R.string.OKAY).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();
    }


    /**
     * Handles every flight reply in the scan flow. The detail and list callbacks each store an
     * alert and then call addFlightToTrackingList, whose add reply ends in onMyAddedFlightList.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onWSError(String errorCode, String errorMessage, String errorDetail, String errorCode2) {
            super.onWSError(errorCode, errorMessage, errorDetail, errorCode2);
        }

        @Override
        public void onFlightDetailReceived(String flightObj) {
            super.onFlightDetailReceived(flightObj);
            flightData = flightObj;
            try {
                JSONObject jsonObject = new JSONObject(flightObj);
                // Both get() and getString() throw JSONException on a missing key. The catch then
                // skips the alert and the add below.
                status = jsonObject.get("status").toString();
                String propertTerminal = "terminal " + jsonObject.get("display_terminal").toString();
                fdFlightno = jsonObject.getString("flightno");
                resultTerminal = propertTerminal;
                // For a landed, departed or cancelled flight, only the dialog is shown. Execution
                // still reaches addFlightToTrackingList, which returns at its own status check.
                if (status.equalsIgnoreCase("landed") || status.equalsIgnoreCase("departed") || status.equalsIgnoreCase("Cancelled")) {
                    showLandedDialog();
                } else {
                    SmartAlertDataHndler mPush = new SmartAlertDataHndler(getActivity());
                    // The alert's tracking flag is 1 when the terminal text is found by
                    // isPROMOInDataBase and 2 otherwise, passed as a string.
                    boolean isExistPromo = mPush.isPROMOInDataBase(propertTerminal);
                    int isTrackFlight = 2;
                    if (isExistPromo) {
                        isTrackFlight = 1;
                    }
                    String ap = "";
                    String distance = "0";
                    String reminder = "0";
                    String mDateTime = Long.toString(System.currentTimeMillis());

                    mPush.addALERT(fdFlightno, fdSchedule, "2", distance,
                            reminder, propertTerminal, ap, mDateTime,
                            isTrackFlight + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sentFlurryEvent(false);
                showErrorDialog();
                return;
            }

            // A fresh listener receives the add-flight reply. addFlightToTrackingList runs once the
            // reply parsed and applies its own status check.
            impl = new WSListenerImpl(getActivity());
            addFlightToTrackingList(false);
        }

        @Override
        public void onGetFlightListReceived(String s, String source) {
            super.onGetFlightListReceived(s, source);
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray results = jsonObject.getJSONArray("results");
                if (results.length() > 0) {
                    JSONObject jsonArray = results.getJSONObject(0);
                    flightData = jsonArray.toString();
                    fdtoShare = "SIN" + " > " + jsonArray.get("destination").toString();
                    flow = "2";
                    status = jsonArray.get("status").toString();
                    fdFlightno = jsonArray.get("flightno").toString();
                    fdSchedule = jsonArray.get("scheduled_date").toString();
                    String propertTerminal = "terminal " + jsonArray.get("display_terminal").toString();
                    resultTerminal = propertTerminal;
                    // Cancelled is not excluded here, so a cancelled flight still gets a local
                    // alert, but addFlightToTrackingList then stops before the add request. A
                    // landed or departed flight shows no dialog on this path.
                    if (!status.equalsIgnoreCase("landed") && !status.equalsIgnoreCase("departed")) {
                        boolean mDatabaseFlightTracking = smartalerthandler.isPROMOInDataBase(propertTerminal);
                        int isTrackFlight = 2;
                        if (mDatabaseFlightTracking) {
                            isTrackFlight = 1;
                        }
                        String mDateTime = Long.toString(System.currentTimeMillis());

                        smartalerthandler.addALERT(fdFlightno, fdSchedule, "2", "0",
                                "0", "terminal " + jsonArray.get("display_terminal").toString(), "", mDateTime, isTrackFlight + "");
                    }
                    // Add flight to user database here!
                    impl = new WSListenerImpl(getActivity());
                    addFlightToTrackingList(true);
                } else {
                    // An empty result list shows "not found", as does a reply that fails to parse.
                    showFlightNotFoundDialog2();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showFlightNotFoundDialog2();
            }
        }

        @Override
        public void onMyAddedFlightList(String s) {
            super.onMyAddedFlightList(s);
            sentFlurryEvent(true);
            Prefs.setMyFlight(s);
            goToSummaryPage(flightData, resultTerminal, resultIty);


        }

        @Override
        public void onWSError(String errorCode, String errorMessage) {
            super.onWSError(errorCode, errorMessage);
            sentFlurryEvent(false);
            showAPIErrorDialog(errorCode, errorMessage);
        }
    }

    /**
     * Listens for the maintenance reply that gates the departing scanner.
     */
    private class MaintenanceMsgListener extends WSListener {

        public MaintenanceMsgListener(Context context) {
            super(context);
        }

        @Override
        public void onGetMaintenanceMsgFlight(String mMsg) {
            super.onGetMaintenanceMsgFlight(mMsg);
            // Check Status Maintenance.
            try {
                // A reply that is not JSON, or lacks an integer "status", throws before the
                // scanner starts. The catch only logs, so the user sees nothing further.
                JSONObject isDown = new JSONObject(mMsg);
                Prefs.setFlightMaintenanceStatus(isDown.getInt("status"));
                Prefs.setFlightMaintenanceMsg(mMsg);


                Intent intent = new Intent(getActivity(), ScannerViewActivity.class);
                intent.putExtra("SCAN_TYPE", "DEPT");
                // Request code 101 is the one onActivityResult matches. The "DEPT" extra is
                // expected back as SCAN_TYPE in the result.
                startActivityForResult(intent, 101);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onWSError(String errorCode, String errorMessage) {
            super.onWSError(errorCode, errorMessage);
            showAPIErrorDialog(errorCode, errorMessage);
        }

        @Override
        public void onWSError(String errorCode, String errorMessage, String errorDetail, String errorCode2) {
            super.onWSError(errorCode, errorMessage, errorDetail, errorCode2);
            showAPIErrorDialog(errorCode, errorMessage);
        }
    }

    /**
     * Sends the add-flight request using the shared fields, so the callers set fdFlightno,
     * fdSchedule, flow and impl first. Any status containing landed, cancelled or departed makes
     * it return without sending anything. A missing connection shows an alert and also returns.
     */
    private void addFlightToTrackingList(boolean manual) {
        isManual = manual;
        // This comparison ignores case, as the callers do.
        String lowerStatus = status.toLowerCase();
        if (lowerStatus.contains("landed") || lowerStatus.contains("cancelled") || lowerStatus.contains("departed")) {
            // disable add flight
            return;
        }
        boolean checkConnectionAddFlight = Helpers.checkConnectionAndShowAlert(getActivity());
        if (!checkConnectionAddFlight) {
            return;
        }
        WSHelper wsHelper = new WSHelper("REgisterSCAN");
        // The reply goes to impl, a WSListenerImpl, which calls onMyAddedFlightList on success or
        // onWSError on failure.
        wsHelper.addFlight(impl, device_id, fdFlightno, fdSchedule, flow, false);
    }

    // Check Max X Flight or No
    public void showRemoveFlightDialog(final Context context, String message, String title) {
        // Nothing is shown when the context is not an Activity or the Activity is finishing. This
        // keeps the builder from being used with a window that is going away.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                new AlertDialog.Builder(context)
                        .setTitle(title + "")
                        .setMessage(message)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }

    }

    // Check LandedStatus
    private void showLandedDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.app_name)
                .setMessage(local.getNameLocalized("Flight has departed or landed or has been cancelled."))
                .setNegativeButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();
    }

    /**
     * Only repeats the connection check, which shows an alert when offline. No screen state is
     * reloaded.
     */
    public void refresh() {
        Helpers.checkConnectionAndShowAlert(getActivity());
    }
}
