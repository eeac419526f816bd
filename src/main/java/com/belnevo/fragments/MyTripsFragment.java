/*
 * Shows the user's saved flights and offers three actions: scanning a boarding pass, importing
 * flights from a device calendar, and searching. onCreateView either returns a maintenance screen
 * or sets up the list, first drawing the flights cached in Prefs and then asking the web service
 * for fresh ones. Each web result is cached, redrawn through getArrayFlightsAndShow and schedules
 * another fetch a minute later on a static Handler, so polling goes on until removeRefreshHandler
 * cancels it or a fetch reports an error. Calendar import runs through FlightEventHelper, and the
 * chosen account comes back as an EventBus event that this fragment receives only between onAttach
 * and onDetach.
 */
package com.belnevo.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.adapters.MyTripsFlightListAdapter;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlightEventHelper;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.FlightModel;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.everything.providers.android.calendar.Calendar;
import me.everything.providers.android.calendar.CalendarProvider;
import me.everything.providers.android.calendar.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * local, setCustomToolbar and setCustomToolbarWithWhiteText are not declared in this class and
 * come from RootFragment.
 */
public class MyTripsFragment extends RootFragment {

    private final String TAG = "MyTripsFragment";
    private Context mContext;
    /**
     * Root view returned by onCreateView; the maintenance branch reassigns it to the maintenance
     * layout, while the bound fields keep pointing into the first layout.
     */
    private View view;

    @BindView(R.id.top)
    View top;

    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.rv_flight_list)
    RecyclerView mRVFlightList;
    private MyTripsFlightListAdapter flightAdapter;
    private ListenerImplementation impl;

    @BindView(R.id.layoutFlightList)
    LinearLayout layoutFlightList;
    @BindView(R.id.imgSearch)
    ImageView imgSearch;
    @BindView(R.id.imgSearch1)
    ImageView imgSearch1;
    @BindView(R.id.imgScan)
    ImageView imgScan;
    @BindView(R.id.imgCalendar)
    ImageView imgCalendar;

    /**
     * Flight numbers of the current list joined with '|', rebuilt from scratch by each
     * getArrayFlightsAndShow call.
     */
    private String saved_flight_nos;
    private ArrayList<FlightModel> arrayFlights;
    private Gson gson;
    /**
     * Static, so shared by every instance; with runnableRefresh it holds the single pending list
     * refresh that removeRefreshHandler can cancel.
     */
    public static Handler handlerRefresh;
    public static Runnable runnableRefresh;

    @OnClick(R.id.layoutScanBoardingPass)
    public void OnCLickScanBoardingPass() {
        GotoScanBoardingPass();
    }

    @OnClick(R.id.layoutScanBoardingPass1)
    public void OnCLickScanBoardingPass1() {
        GotoScanBoardingPass();
    }


    /**
     * Replaces the content of frameLayout with the scanner and pushes the transaction under the
     * name "MyTripsFragment", so back navigation returns to this list.
     */
    private void GotoScanBoardingPass() {
        Helpers.hideKeyboard(getActivity(), view);
        ScanBoardingPassFragment scanBoardingPassFragment = new ScanBoardingPassFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, scanBoardingPassFragment);
        fragmentTransaction.addToBackStack("MyTripsFragment");
        fragmentTransaction.commit();

        AdobeHelper.AddMyTripsInteractionAA("Scan Boarding Pass");
        AdobeHelper.AddStateActionAA("Scan Boarding Pass", "ScanBoardingPass", "Home:My Profile:My Trips:Scan Boarding Pass", "My Trips");

        // The parameter map is empty, so the event is sent with no parameters.
        Map<String, String> eventParams = new HashMap<String, String>();
        FlurryHelper.sendFlurryEvent("My_Trips_Scan_Boarding_Pass", eventParams);
        Timber.e("My_Trips_Scan_Boarding_Pass", eventParams.toString());

    }

    @OnClick(R.id.layoutImportCalendar)
    public void OnCLickImportCalendar() {
        onCLickImportCalendar();
    }
    @OnClick(R.id.layoutImportCalendar1)
    public void OnCLickImportCalendar1() {
        onCLickImportCalendar();
    }

    /**
     * Both calendar permissions are needed: without them the system prompt appears and the account
     * picker opens later from onRequestPermissionsResult; with them it opens at once. The
     * analytics event is sent in both cases.
     */
    private void onCLickImportCalendar() {

        if (!FlightHelper.hasPermissions(mContext)) {
            requestPermissions(PERMISSIONS,PERMISSION_ALL);
        }else {
            flightEventHelper.getAllAccounts();
            flightEventHelper.showAccountListDialog();
        }

        AdobeHelper.AddMyTripsInteractionAA("Import your calendar");

        Map<String, String> eventParams = new HashMap<String, String>();
        FlurryHelper.sendFlurryEvent("My_Trips_Import_Calendar", eventParams);
        Timber.e("My_Trips_Import_Calendar", eventParams.toString());

    }

    /**
     * Requested together under request code PERMISSION_ALL; onRequestPermissionsResult reads one
     * result per entry, at indexes 0 and 1.
     */
    static String[] PERMISSIONS = {
            Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR
    };

    int PERMISSION_ALL = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any other request code get only the superclass handling.
        if (requestCode == PERMISSION_ALL) {

            // Both entries must be present and granted. A cancelled
            // request can return an empty array, and the length check keeps index 1 from throwing.
            if (grantResults.length > 1 && grantResults[0] != PackageManager.PERMISSION_DENIED && grantResults[1] != PackageManager.PERMISSION_DENIED) {
                flightEventHelper.getAllAccounts();
                flightEventHelper.showAccountListDialog();
            }

        }
    }

    public FlightEventHelper flightEventHelper;
    private CalendarProvider calendarProvider;
    private List<Calendar> accounts;
    private List<Calendar> calendars;
    private List<Event> events;
    private List<Event> flightEvents = new ArrayList<>();
    /**
     * Static and shared by all instances; onEvent dismisses it when it is set.
     */
    private static AlertDialog dialog;

    /**
     * Receives a Calendar account posted on the default EventBus, which reaches this method only
     * while the registration made in onAttach is active.
     */
    @Subscribe
    public void onEvent(Calendar account) {

        Timber.d("Robin", "onEvent in my tripsfragment!");

        if (dialog != null) {
            dialog.dismiss();
        }
        // Replaces flightEvents with the flight events FlightEventHelper finds in the chosen
        // account.
        flightEvents = flightEventHelper.getAllCalendarEvents(account);

        // The picked calendar's flight events decide between the message and the list to import.
        if (flightEvents.size() == 0) {
            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("No flights found in your calendar"), getString(R.string.ok_button));
        } else {
            flightEventHelper.showEventListDialog();
        }

    }

    @OnClick(R.id.txtSearch)
    void txtSearchOnClick() {
        GoToSearchPage();
    }
    @OnClick(R.id.txtSearch1)
    void txtSearchOnClick1() {
        GoToSearchPage();
    }

    /**
     * SearchFragment receives "MyTripsFragment" as its argument, the same name this transaction
     * uses on the back stack.
     */
    private void GoToSearchPage() {
        AdobeHelper.AddMyTripsInteractionAA("Airport Guide Search");
        AdobeHelper.AddStateActionAA("Flights", "SearchFlights", "Home:MyTrips:Airport Guide Search", "My Trips");

        SearchFragment searchFragment = SearchFragment.newInstance("MyTripsFragment");
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, searchFragment);
        fragmentTransaction.addToBackStack("MyTripsFragment");
        fragmentTransaction.commit();
    }

    /**
     * The argument is ignored; the ValidFragment lint check is suppressed because the framework
     * recreates fragments through the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public MyTripsFragment(String TAG) {

    }

    /**
     * Public no-argument constructor the framework uses when it recreates this fragment.
     */
    public MyTripsFragment() {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdobeHelper.AddStateActionAA("My Trips", "MyTrips", "Home:My Profile:My Trips", "My Profile");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.mytrips_fragment, container, false);
        // Binding happens on this layout, so every @BindView field points into it even when the
        // maintenance branch later swaps the returned view.
        ButterKnife.bind(this, view);

        // Both header views are padded by the status bar height so their content starts below it.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        top.setPadding(0, statusBarHeight,0, 0);
        titleBar.setPadding(0, statusBarHeight,0, 0);

        mContext = getActivity();

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideMainMenu();
        }
        if (getActivity() instanceof MyProfileActivity) {
            ((MyProfileActivity) getActivity()).hideMainMenu();
        }

        int maintenance = Prefs.getFlightMaintenanceStatus();
        // Status 1 shows the maintenance screen and returns early, so none of the list setup below
        // runs, including the web fetch and the refresh loop.
        if (maintenance == 1) {

            view = inflater.inflate(R.layout.flight_undermaintenance, null);

            View custom_toolbar = view.findViewById(R.id.top);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, statusBarHeight, 0, 0);

            setCustomToolbar(custom_toolbar, local.getNameLocalized("My Trips"), ContextCompat.getColor(getContext(), R.color.white));
            titleBar.setBackgroundResource(R.color.white);
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).hideMainMenu();
            }
            if (getActivity() instanceof MyProfileActivity) {
                ((MyProfileActivity) getActivity()).hideMainMenu();
            }

            TextView txtmsg = (TextView) view.findViewById(R.id.txtmsg);

            String MaintenanceMsg = Prefs.getFlightMaintenanceMsg();
            JSONObject jsonObj = null;
            try {
                // The stored message is JSON holding a "msg" text and a "msg_zh" text. The
                // language saved under "LOCAL" (default "en") selects "msg_zh" only when it equals
                // "zh" ignoring case. If parsing or the lookup fails, the stack trace is printed
                // and txtmsg keeps its layout text.
                jsonObj = new JSONObject(MaintenanceMsg);

                SharedPreferences prefs = Prefs.getPrefs();
                String selectedlanguage = prefs.getString("LOCAL", "en");

                if (selectedlanguage.equalsIgnoreCase("zh"))
                    txtmsg.setText(jsonObj.getString("msg_zh"));
                else
                    txtmsg.setText(jsonObj.getString("msg"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

        imgScan.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
        imgCalendar.setColorFilter(ContextCompat.getColor(getContext(), R.color.orange));
        imgSearch.setColorFilter(ContextCompat.getColor(getContext(), R.color.member_text_color));
        imgSearch1.setColorFilter(ContextCompat.getColor(getContext(), R.color.member_text_color));

        // gson and flightAdapter must be created here, before getArrayFlightsAndShow runs below,
        // because that method uses both.
        gson = new GsonBuilder().create();
        flightEventHelper = new FlightEventHelper(getActivity(), this, FlightEventHelper.FlightType.FLIGHT_EVENT);
        mRVFlightList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        flightAdapter = new MyTripsFlightListAdapter(getActivity(), getFragmentManager());
        mRVFlightList.setAdapter(flightAdapter);

        // device_id stays the empty string unless push notifications are enabled, and whatever it
        // holds is what the web request sends.
        if (Helpers.isPushNotiEnable(getActivity(), local)) {
            device_id = MyFirebaseInstanceIdService.getRegisteredToken();
        }
        // impl has to exist before refreshSavedFlightList, which passes it to the web helper as
        // the listener for the result.
        impl = new ListenerImplementation(getActivity());
        refreshSavedFlightList();
        // The cached result from the last fetch is drawn right away, and the fresh result replaces
        // it when onMyAddedFlightList runs.
        String my_flights = Prefs.getMyFlight();
        getArrayFlightsAndShow(my_flights);

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true after the superclass handling, which reports the back press as consumed.
     */
    @Override public boolean onBackPressed()
    {
        super.onBackPressed();

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach bound the window in which onEvent can be
        // called.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    private String device_id = "";

    /**
     * Starts an asynchronous fetch whose result arrives in
     * ListenerImplementation.onMyAddedFlightList, which in turn schedules the next call of this
     * method.
     */
    private void refreshSavedFlightList() {
        WSHelper helper = new WSHelper("GetFlightAdded");
        helper.getMyAddedFlights(impl, device_id, true);
    }

    /**
     * Keeps at most one refresh pending. On first use the static handler is created on the calling
     * thread's Looper; on later calls any runnable still queued is removed before a new one is
     * posted. With 1000 * 60, the next fetch starts 60000 ms after this call.
     */
    private void callRefreshHandler() {

        if (handlerRefresh == null)
            handlerRefresh = new Handler();
        else
            handlerRefresh.removeCallbacks(runnableRefresh);

        runnableRefresh = new Runnable() {
            @Override
            public void run() {

                Timber.d("Robin : my trip handler is running...");
                refreshSavedFlightList();
                // Removes any queued copy of this runnable; the next refresh is scheduled only
                // when the fetch result arrives.
                handlerRefresh.removeCallbacks(this);
            }
        };

        int interval = 1000 * 60; // 1 min

        handlerRefresh.postDelayed(runnableRefresh, interval);
    }

    /**
     * Cancels the pending refresh. Because both fields are static, it acts on the shared handler
     * whichever instance calls it, and any exception is printed rather than thrown.
     */
    public void removeRefreshHandler() {

        try {
            if (handlerRefresh != null) {
                handlerRefresh.removeCallbacks(runnableRefresh);
                Timber.d("Robin removed my trip flight list refresh handler");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON object whose "results" array holds flight objects. Each one is mapped to
     * FlightModel with Gson and given flow "1" when it has an origin, otherwise "2". For flights
     * AB1 and CD2 the loop builds "AB1|CD2", adding the separator after every item but the last. A
     * JSONException stops parsing but keeps the flights read so far, and those are still shown.
     */
    public void getArrayFlightsAndShow(String myFlights) {

        arrayFlights = new ArrayList<FlightModel>();

        saved_flight_nos = "";
        JSONObject jo;
        try {
            jo = new JSONObject(myFlights);
            JSONArray result = jo.getJSONArray("results");

            for (int i = 0; i < result.length(); i++) {

                JSONObject r = result.getJSONObject(i);
                FlightModel model = gson.fromJson(r.toString(), FlightModel.class);
                if (model.getOrigin() != null)
                    model.setFlow("1");
                else
                    model.setFlow("2");

                arrayFlights.add(model);
                saved_flight_nos += model.flightno + (i == result.length() - 1 ? "" : "|");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A non-empty list shows the list layout under a white toolbar; an empty one hides it and
        // puts a transparent toolbar with white text over the base layout.
        if (arrayFlights != null && arrayFlights.size() > 0) {

            flightAdapter.setFlightList(arrayFlights);
            layoutFlightList.setVisibility(View.VISIBLE);

            View custom_toolbar = layoutFlightList.findViewById(R.id.top);

            int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, statusBarHeight, 0, 0);

            setCustomToolbar(custom_toolbar, local.getNameLocalized("My Trips"), ContextCompat.getColor(getContext(), R.color.white));
            titleBar.setBackgroundResource(R.color.white);
        }
        else {
            layoutFlightList.setVisibility(View.GONE);

            setCustomToolbarWithWhiteText(view, local.getNameLocalized("My Trips"), ContextCompat.getColor(getContext(), R.color.transparent));
            titleBar.setBackgroundResource(R.color.transparent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Timber.d("Robin", "profile menu " + requestCode);
    }

    /**
     * Receives the web service callbacks for this fragment. onWSError does nothing, so after an
     * error no further refresh is scheduled.
     */
    private class ListenerImplementation extends WSListener {

        public ListenerImplementation(Context context) {
            super(context);
        }

        @Override
        public void onWSError(String errorcode, String errDescription, String path, String data) {
        }

        @Override
        public void onMyAddedFlightList(String results) {
            super.onMyAddedFlightList(results);

            Timber.d("Robin : my added flight list result >> " + results);

            // The raw result is cached before it is drawn, so the next onCreateView can show it at
            // once; the next fetch is then scheduled.
            Prefs.setMyFlight(results);
            getArrayFlightsAndShow(results);
            callRefreshHandler();
        }
    }

}
