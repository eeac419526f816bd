/*
 * Shows a list of arrival or departure flights, fetched page by page from a web service, along
 * with entry points for calendar import, flight search and boarding-pass scanning. Tab taps, swipe
 * refresh and string events posted on the event bus each start a request through a new WSHelper
 * kept in wsHelperNew. The reply arrives in WSListenerImpl.onGetFlightListReceived, which reads
 * the prev and next paging cursors, merges the results into arrivalList or departList according to
 * flow, and passes flightList to the adapter. The loadEarlier and loadNext flags are set before a
 * paging request and cleared after its reply, so the merge knows whether to prepend or append.
 * Calendar permission results and calendar objects posted on the bus drive the import dialogs in
 * FlightEventHelper.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.activities.RootActivity;
import com.belnevo.adapters.FlightListAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlightEventHelper;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.FlightData;
import com.belnevo.model.FlightModel;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FlightFragment extends RootFragment {

    @BindView(R.id.listviewSwipreLayout)
    SwipeRefreshLayout listviewSwipreLayout;
    @BindView(R.id.txtArrival)
    TextView txtArrival;
    @BindView(R.id.txtDeparture)
    TextView txtDeparture;
    @BindView(R.id.imgSearch)
    ImageView imgSearch;
    @BindView(R.id.txt_search)
    AutoCompleteTextView txtSearch;
    @BindView(R.id.toolbarView)
    Toolbar toolbarView;
    @BindView(R.id.top)
    View top;
    @BindView(R.id.dummyView)
    RelativeLayout dummyView;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    /**
     * Today's date plus timeFormatURL. refresh falls back to this as the reload start time when no
     * visible flight gives a better anchor.
     */
    String currentDate;
    /**
     * Cursor for the following page, taken from the reply's "next" field. Null, or the literal
     * text "null", means there is no further page.
     */
    String next;
    /**
     * Cursor for the preceding page, taken from the reply's "prev" field. It is also passed to the
     * adapter on every reply.
     */
    String prev;
    /**
     * True only while a "load more" request is outstanding. The reply handler then updates only
     * next and appends the results.
     */
    boolean loadNext;
    /**
     * True only while a "load earlier" request is outstanding. The list builders then prepend the
     * results, and the reply handler scrolls to keep the user's place.
     */
    boolean loadEarlier;
    ProgressDialog pDialog;
    boolean actionPrev;
    boolean actionNext;
    WSHelper wsHelperNew;
    Context mContext;
    WSListenerImpl impl;
    Gson gson;
    String TAG = "FlightFragment";
    /**
     * Both objects come from the two tabs' initial layout params in onCreateView. The tab handlers
     * swap them between txtArrival and txtDeparture to show which tab is selected.
     */
    LinearLayout.LayoutParams selectParems;
    LinearLayout.LayoutParams unselectParems;
    String today;
    private String ref_time = "";
    private String REFRESH_FLIGHT = "";
    private SharedPreferences prefs;
    private String device_id = "";
    TimeZone zone = TimeZone.getTimeZone("GMT+8");
    Date d = new Date();
    @BindView(R.id.rv_calendar)
    RecyclerView mRVCalandar;
    @BindView(R.id.rv_flight_list)
    RecyclerView mRVFlightList;
    /**
     * Request code used for the calendar permission prompt. onRequestPermissionsResult matches it
     * with a literal case 1.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {
            android.Manifest.permission.WRITE_CALENDAR,
            android.Manifest.permission.READ_CALENDAR
    };
    @BindView(R.id.root_layout)
    RelativeLayout root_layout;

    @BindView(R.id.flightListHeader)
    LinearLayout mListHeader;
    @BindView(R.id.layout_scan)
    LinearLayout mLayoutScan;
    @BindView(R.id.layout_import)
    LinearLayout mLayoutImport;

    @BindView(R.id.flight_calendar_layout)
    LinearLayout mFlightCalendarLayout;

    @BindView(R.id.calendar_import_layout)
    LinearLayout mCalendarImportLayout;

    @BindView(R.id.tv_import_description)
    TextView mImportDesc;
    List<FlightData> mFlightArr = new ArrayList<>();
    List<FlightData> mFlightDep = new ArrayList<>();
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference flightArr = database.getReference("FlightDataArr");
    DatabaseReference flightDep = database.getReference("FlightDataDep");
    private ArrayList<FlightModel> departList;
    private ArrayList<FlightModel> arrivalList;
    private ArrayList<FlightModel> flightList;
    /**
     * "1" selects arrivals and "2" selects departures. The reply handler reads it to decide which
     * list receives the results.
     */
    private String flow;
    FlightListAdapter flightAdapter;
    private FlightHelper flightHelper;
    private FlightEventHelper flightEventHelper;
    private static AlertDialog dialog;
    private boolean isRefreshing = false;
    private boolean isScrolling = false;
    private String fromPage;
    /**
     * Appended to a date string to form midnight at UTC+08:00. For a date D the result is D +
     * "T00:00:00+08:00".
     */
    private final String timeFormatURL = "T00:00:00+08:00";
    private String prefSelectedEvents = "";

    Calendar c;
    /**
     * Holds the most recent batch of prepended flights. The reply handler uses its size to choose
     * the scroll position after a "load earlier".
     */
    private ArrayList<FlightModel> tmpResultFlights = new ArrayList<>();
    /**
     * Tells the adapter whether the current list came from a date search. clearList resets it to
     * false, so handleFutureFlightResult must set it after calling clearList.
     */
    private boolean searchByDate = false;

    public FlightFragment() {
    }

    @SuppressLint("ValidFragment")
    public FlightFragment(String fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * The flow set here is replaced by "1" when onCreateView loads the arrival tab, unless
     * maintenance mode is on.
     */
    public static FlightFragment newInstance(String fromPage, String flow) {
        FlightFragment fragment = new FlightFragment();
        fragment.fromPage = fromPage;
        fragment.flow = flow;
        return fragment;
    }

    /**
     * EventBus delivers this overload only for calendar objects; plain strings go to
     * onEvent(String). It first dismisses any dialog still showing, then either reports that no
     * events were found or opens the event picker.
     */
    @Subscribe
    public void onEvent(me.everything.providers.android.calendar.Calendar calendar) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (flightEventHelper.getAllCalendarEvents(calendar).size() == 0) {
            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("No flights found in your calendar"), getString(R.string.ok_button));
        } else {
            flightEventHelper.showEventListDialog();
        }
    }

    /**
     * Binds the views, creates the helpers and sizes the toolbar around the status bar. In
     * maintenance mode it returns a separate message view instead of the flight list. Otherwise it
     * triggers the first arrival load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_flight, container, false);
        ButterKnife.bind(this, rootView);

        if (Prefs.getPrefTutoFlight())
            ((RootActivity) getActivity()).showTuto("flight");

        gson = new GsonBuilder().create();
        flightHelper = new FlightHelper(getActivity());
        flightEventHelper = new FlightEventHelper(getActivity(), this, FlightEventHelper.FlightType.FLIGHT_EVENT, mRVCalandar);
        flightEventHelper.setFlightCalendarLayout(mFlightCalendarLayout);
        flightEventHelper.setCalendarImportLayout(mCalendarImportLayout);

        mContext = getActivity();

        setCustomToolbar(rootView, local.getNameLocalized("FLIGHTS"), ContextCompat.getColor(getContext(), R.color.white));
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        top.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbarView.getLayoutParams();
        // The toolbar height is the status bar height plus 50dp, and the spacer view below uses
        // the status bar height plus 20dp.
        layoutParams.height = statusBarHeight + Helpers.convertDpToPixel(50);
        toolbarView.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams1 = dummyView.getLayoutParams();
        layoutParams1.height = statusBarHeight + +Helpers.convertDpToPixel(20);
        dummyView.setLayoutParams(layoutParams1);

        imgSearch.setColorFilter(ContextCompat.getColor(getContext(), R.color.member_color));

        selectParems = (LinearLayout.LayoutParams) txtArrival.getLayoutParams();
        unselectParems = (LinearLayout.LayoutParams) txtDeparture.getLayoutParams();

        pDialog = new ProgressDialog(mContext);
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        flightList = new ArrayList<>();
        impl = new WSListenerImpl(getActivity());
        MakeClickableSpanText();
        initCalendarImport();

        // currentDate becomes today + "T00:00:00+08:00", which is the default start time for
        // refresh.
        today = Prefs.getTodayDate();

        currentDate = today + timeFormatURL;

        arrivalList = new ArrayList<>();
        departList = new ArrayList<>();

        listviewSwipreLayout.setOnRefreshListener(new onSwipeListview());
        listviewSwipreLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.red);

        // A status of 1 shows the maintenance layout. The stored message is JSON with "msg" and
        // "msg_zh" keys, chosen by the "LOCAL" preference. If parsing fails, the layout's default
        // text stays.
        if (Prefs.getFlightMaintenanceStatus() == 1) {

            View rootViewUM = inflater.inflate(R.layout.flight_undermaintenance, null);
            setCustomToolbar(rootViewUM, "FLIGHTS", ContextCompat.getColor(getContext(), R.color.white));
            TextView txtMsg = rootViewUM.findViewById(R.id.txtmsg);

            String mMsg = Prefs.getFlightMaintenanceMsg();
            try {
                JSONObject jsonObject = new JSONObject(mMsg);
                String lcl = Prefs.getPrefs().getString("LOCAL","en");
                if (lcl.equalsIgnoreCase("zh")) {
                    txtMsg.setText(jsonObject.getString("msg_zh"));
                } else {
                    txtMsg.setText(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rootViewUM;
        } else {
            // Loads arrivals first, which also sets flow to "1". This runs only for the normal
            // layout, so maintenance mode sends no request.
            arrivalOnClick();
            return rootView;
        }
    }

    public void initCalendarImport() {
        flightEventHelper.initCalendarImport();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets up the adapter and scroll listener before any reply can arrive and call
        // setFlightList.
        populateFlightList();
        txtSearch.clearFocus();
        // The search box works as a button: gaining focus opens the search screen. Focus is
        // cleared first so the box starts out unfocused.
        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    txtSearchOnClick();
            }
        });

    }

    /**
     * Converts each result object to a FlightModel tagged with flow "1". When loading earlier
     * pages, it collects them in order and inserts the block at index 0. For example, [C, D] with
     * earlier results [A, B] becomes [A, B, C, D]. If parsing fails partway, items already
     * appended stay, but an earlier batch is not inserted.
     */
    public void getArrivalList(JSONArray jsonArray) {
        Timber.d("Kim : arrival flight list array >> " + jsonArray.toString());
        try {
            tmpResultFlights = new ArrayList<>();
            tmpResultFlights.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                FlightModel flightModel = gson.fromJson(data.toString(), FlightModel.class);
                flightModel.setFlow("1");

                if (loadEarlier)
                    tmpResultFlights.add(flightModel);
                else
                    arrivalList.add(flightModel);
            }

            if (loadEarlier)
                arrivalList.addAll(0, tmpResultFlights);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The departure version of getArrivalList: results are tagged "2" and merged into departList
     * with the same prepend or append rule.
     */
    private void getDepartureList(JSONArray jsonArray) {
        Timber.d("Kim : departure flight list array >> " + jsonArray.toString());

        tmpResultFlights = new ArrayList<>();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);

                FlightModel flightModel = gson.fromJson(data.toString(), FlightModel.class);
                flightModel.setFlow("2");

                if (loadEarlier)
                    tmpResultFlights.add(flightModel);
                else
                    departList.add(flightModel);

            }

            if (loadEarlier)
                departList.addAll(0, tmpResultFlights);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "name,chinese name" and builds a map with "cityname" and "cityname_zh" keys. It
     * returns the entry for the key given by local.getKeyLocalized; any other key yields null. For
     * "A,B" with key "cityname" the result is "A". Input with fewer than two parts throws, and the
     * original text is returned.
     */
    private String getCityName(String city) {
        try {
            HashMap<String, String> cityname = new HashMap<>();
            List<String> items = Arrays.asList(city.split(","));
            cityname.put("cityname", items.get(0).toString());
            cityname.put("cityname_zh", items.get(1).toString());
            return cityname.get(local.getKeyLocalized("cityname"));
        } catch (Exception e) {
            return city;
        }

    }

    /**
     * Replaces the contents of root_layout with the scan screen and adds it to the back stack, so
     * Back returns here.
     */
    @OnClick(R.id.layout_scan)
    void onClickScan() {
        ScanBoardingPassFragment scanBoardingPassFragment = ScanBoardingPassFragment.newInstance("FlightSearchFragment");
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.root_layout, scanBoardingPassFragment);
        transaction.addToBackStack("FlightSearchFragment");
        transaction.commit();
    }

    /**
     * Does nothing when offline. clearList runs while flow still holds the previously selected
     * value, so it resets that flow's list. Only then is flow set to "1" and an arrival request
     * sent under its own tag.
     */
    @OnClick(R.id.txtArrival)
    public void arrivalOnClick() {
        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;

        hideKeyboard(txtSearch);
        clearList();

        // The adapter is null on the first call from onCreateView, because populateFlightList runs
        // later in onViewCreated.
        if (flightAdapter != null)
            flightAdapter.setRefDate(Prefs.getTodayDate());
        txtDeparture.setBackgroundResource(R.drawable.my_bordering);
        txtDeparture.setLayoutParams(unselectParems);
        txtDeparture.setTextColor(getResources().getColor(R.color.default_gray));

        txtArrival.setTextColor(getResources().getColor(R.color.black));
        txtArrival.setBackgroundResource(R.drawable.my_bording_white);
        txtArrival.setLayoutParams(selectParems);
        flow = "1";

        HashMap<String, String> flightFlowChange = new HashMap<>();
        flightFlowChange.put("flow", flow);
        FlurryHelper.sendFlurryEvent("Flight_Flow_Change", flightFlowChange);

        wsHelperNew = new WSHelper("GetFlightListArr");
        wsHelperNew.getFlightList(impl, "1", "", "", "", "", "", true);

    }

    /**
     * Mirror of arrivalOnClick: it swaps the tab styling, sets flow to "2" and requests departures
     * under a separate tag.
     */
    @OnClick(R.id.txtDeparture)
    public void departureOnClick() {
        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;

        hideKeyboard(txtSearch);
        clearList();

        if (flightAdapter != null)
            flightAdapter.setRefDate(Prefs.getTodayDate());
        txtDeparture.setBackgroundResource(R.drawable.my_bording_white);
        txtDeparture.setLayoutParams(selectParems);
        txtDeparture.setTextColor(getResources().getColor(R.color.black));

        txtArrival.setTextColor(getResources().getColor(R.color.default_gray));
        txtArrival.setBackgroundResource(R.drawable.my_bordering);
        txtArrival.setLayoutParams(unselectParems);
        flow = "2";

        HashMap<String, String> flightFlowChange = new HashMap<>();
        flightFlowChange.put("flow", flow);
        FlurryHelper.sendFlurryEvent("Flight_Flow_Change", flightFlowChange);
        wsHelperNew = new WSHelper("GetFlightListDep");
        wsHelperNew.getFlightList(impl, "2", "", "", "", "", "", true);

    }

    /**
     * The scroll listener hides the host activity's main menu when dy is positive, and shows it
     * for any other dy, including 0. Only HomeActivity and MyProfileActivity hosts are affected.
     */
    private void populateFlightList() {
        mRVFlightList.setHasFixedSize(false);

        mRVFlightList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        this.flightAdapter = new FlightListAdapter(mContext, getFragmentManager(), R.id.root_layout);

        mRVFlightList.setAdapter(flightAdapter);

        mRVFlightList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    Timber.d("Kim", "RecyclerView scrolled: scroll up!");
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).hideMainMenu();
                    }
                    if (getActivity() instanceof MyProfileActivity) {
                        ((MyProfileActivity) getActivity()).hideMainMenu();
                    }
                } else {
                    Timber.d("Kim", "RecyclerView scrolled: scroll down!");
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).showMainMenu();
                    }
                    if (getActivity() instanceof MyProfileActivity) {
                        ((MyProfileActivity) getActivity()).showMainMenu();
                    }
                }
            }
        });
    }


    /**
     * Registration is tied to attachment, so both onEvent methods receive posts only between
     * onAttach and onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tapping the calendar layout, the import layout or the import text all lead here. Without
     * calendar permission it asks for read and write access with code 1; otherwise it goes
     * straight to the account chooser.
     */
    @OnClick(R.id.flight_calendar_layout)
    public void CircleCalenderOnClick() {
        FlurryHelper.sendFlurryEvent("Flight_Import_Calendar", null);
        // Check device permission
        if (!FlightHelper.hasPermissions(mContext)) {
            requestPermissions(PERMISSIONS, PERMISSION_ALL);
        } else {
            flightEventHelper.showAccountListDialog();
        }
    }

    @OnClick(R.id.layout_import)
    void clickLayoutImport() {
        CircleCalenderOnClick();
    }

    @OnClick(R.id.importText)
    public void importTextOnClick() {
        CircleCalenderOnClick();
    }

    private void MakeClickableSpanText() {
        Helpers.setSpannableString(getActivity(), mImportDesc, local.getNameLocalized("Auto import your flights from your calendar and get alerts. Enable Access >"), local.getNameLocalized("Enable Access >"), "", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The account chooser opens only if both results exist and neither is denied. A cancelled
        // request gives an empty array, so nothing happens.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1 && grantResults[0] != PackageManager.PERMISSION_DENIED && grantResults[1] != PackageManager.PERMISSION_DENIED) {
                    flightEventHelper.showAccountListDialog();
                }
            }
        }
    }

    /**
     * Records the search action for analytics, then puts SearchFragment into root_layout with a
     * back-stack entry.
     */
    @OnClick(R.id.txt_search)
    void txtSearchOnClick() {

        String page_name = "Flight Search";
        AdobeHelper.AddStateActionAA(page_name, "Search", "Home|Flights:"+page_name, "Flights");

        SearchFragment searchFragment = SearchFragment.newInstance("FlightSearchFragment");
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.root_layout, searchFragment);
        transaction.addToBackStack("FlightSearchFragment");
        transaction.commit();
    }

    /**
     * Acts only when the activity has a focused view, whose window token is used to hide the
     * keyboard. It also clears focus from both the given view and the search box.
     */
    public void hideKeyboard(View view) {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            view.clearFocus();
            txtSearch.clearFocus();
        }
    }

    /**
     * LOAD_MORE and LOAD_EARLIER are matched ignoring case, and REFRESH must match exactly. A
     * FUTURE_FLIGHT prefix is stripped before the rest is passed on, so "FUTURE_FLIGHTxyz" passes
     * "xyz".
     */
    @Subscribe
    public void onEvent(String event) {
        Timber.d("Kim", "onEvent ... " + event);
        if (event.equalsIgnoreCase("LOAD_MORE")) {
            loadMoreFlightList();
        } else if (event.equalsIgnoreCase("LOAD_EARLIER")) {
            loadEarlierFlightList();
        } else if (event.startsWith("FUTURE_FLIGHT")) {
            handleFutureFlightResult(event.replace("FUTURE_FLIGHT", ""));
        } else if (event.equals("REFRESH")) {
            refresh();
        }
    }

    public void loadEarlierFlightList() {
        Timber.d("Kim Tan Load previous flight list ... " + prev);
        // org.json returns the text "null" for a JSON null, so that text counts as no earlier
        // page.
        if (prev == null || prev.equals("null"))
            return;
        loadEarlier = true;
        wsHelperNew = new WSHelper("GetFlightListMore");
        wsHelperNew.getFlightList1(impl, prev, true);
    }

    /**
     * Sets loadNext before the request so the reply appends the page and updates only the next
     * cursor.
     */
    public void loadMoreFlightList() {
        Timber.d("Kim Tan Load more flight list ... " + next);
        if (next == null || next.equals("null"))
            return;
        loadNext = true;
        wsHelperNew = new WSHelper("GetFlightListMore");
        wsHelperNew.getFlightList1(impl, next, true);
    }

    /**
     * Reloads the current flow starting at the adapter's reference date.
     */
    private void handleFutureFlightResult(String dateAt) {
        actionNext = false;
        actionPrev = false;
        clearList();

        // Set after clearList, because clearList resets this flag to false.
        searchByDate = true;

        wsHelperNew = new WSHelper("GetFlightList");
        // The start time is the adapter's reference date plus FlightHelper.TIME_FORMAT.
        wsHelperNew.getFlightList(impl, flow, "", "", "", "", flightAdapter.getRefdate() + FlightHelper.TIME_FORMAT, true);

    }

    /**
     * Ignored while isScrolling is true. Without an adapter it does a plain reload. Otherwise it
     * reloads from the first visible flight's scheduled time, so the list reopens near where the
     * user was.
     */
    private void refresh() {
        if(isScrolling)
            return;

        if(mRVFlightList.getAdapter() == null) {
            wsHelperNew = new WSHelper("GETFlightlistRefresh");
            wsHelperNew.getFlightList(impl, flow, "", "", "", "", "", true);
        }else {
            // Default start time, kept when the list is empty or the first visible flight has no
            // scheduled date.
            ref_time = currentDate;

            if(flightList.size() > 0) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRVFlightList.getLayoutManager();
                int position = mLayoutManager.findFirstVisibleItemPosition();
                Timber.d("Refreshing", "first pos >> " + position);
                FlightModel model = flightList.get(position);
                String schedule_date = model.getScheduledDate();
                Timber.d("Refreshing", "schedule_date >> " + schedule_date);
                String schedule_time = "00:00";
                try {
                    // Turns a four-digit time such as "0930" into "09:30". Shorter or null values
                    // leave "00:00". A date D with time "09:30" gives ref_time D +
                    // "T09:30:00+08:00".
                    schedule_time = model.getScheduledTime().substring(0, 2) + ":" + model.getScheduledTime().substring(2, 4);
                } catch (Exception e) {
                }
                Timber.d("Refreshing", "schedule_time >> " + schedule_time);

                if (schedule_date != null && !schedule_date.equalsIgnoreCase("") && !schedule_time.equalsIgnoreCase("null")) {
                    if (schedule_time == null || schedule_time.equalsIgnoreCase("") || schedule_time.equalsIgnoreCase("null")) {
                        ref_time = schedule_date + timeFormatURL;
                    } else {
                        ref_time = schedule_date + "T" + schedule_time + ":00+08:00";
                    }
                }

                // Key made of flight number, date and raw time, for example "X1_D_0930", which
                // names the anchored flight.
                REFRESH_FLIGHT =model.getFlightno() + "_" + schedule_date + "_" + model.getScheduledTime();

                Timber.d("Refreshing", "ref_time >> " + ref_time);
                Timber.d("Refreshing", "REFRESH_FLIGHT >> " + REFRESH_FLIGHT);
            }

            // Both cursors are dropped so the reply is treated as a fresh first page and supplies
            // new prev and next values.
            isRefreshing = true;
            actionPrev = false;
            actionNext = false;
            prev = null;
            next = null;
            clearList();
            wsHelperNew = new WSHelper("GetFlightListRefresh");
            wsHelperNew.getFlightList(impl, flow, "", "", "", "", ref_time, true);

        }
    }

    /**
     * Resets paging state and clears the flight lists
     */
    public void clearList() {
        // With both paging flags false, the next reply counts as a fresh page: it takes both
        // cursors and appends to an empty list.
        searchByDate = false;
        prev = null;
        next = null;
        loadEarlier = false;
        loadNext = false;

        flightList.clear();

        flightList = new ArrayList<>();

        if (flow == "1") {
            arrivalList.clear();
            arrivalList = new ArrayList<>();
        } else {
            departList.clear();
            departList = new ArrayList<>();
        }
    }

    /**
     * Reloads the current flow from the top and resets the adapter's reference date to today.
     */
    private class onSwipeListview implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            actionPrev = false;
            actionNext = false;
            clearList();

            wsHelperNew = new WSHelper("GetFlightListSwipeRefresh");
            wsHelperNew.getFlightList(impl, flow, "0", "", "", "", "", false);

            flightAdapter.setRefDate(Prefs.getTodayDate());
        }

    }

    /**
     * Receives web-service replies on behalf of the fragment. It works on the fragment's fields
     * directly: flow, the cursors, the paging flags and the lists.
     */
    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }


        @Override
        public void onGetFlightListReceived(String returned, String tag) {
            super.onGetFlightListReceived(returned, tag);

            Timber.d("Kim", "get flight list result >>" + returned);

            // The swipe spinner stops for every reply, including replies that are then ignored.
            if (listviewSwipreLayout.isRefreshing())
                listviewSwipreLayout.setRefreshing(false);
            // Only the latest request's reply is applied: flow, which picks the list below, may
            // already belong to a later request (a tab tapped before this reply came).
            if (!tag.equals(wsHelperNew.getTag()))
                return;

            try {
                JSONObject object = new JSONObject(returned);

                // On a fresh page both cursors are read, and "null" values leave them as they are.
                // An earlier page updates only prev. A later page updates next even to "null",
                // which loadMoreFlightList then treats as the end.
                if (!loadEarlier && !loadNext) {
                    Timber.d("onGetFlightListReceived", "loadEarlier " + loadEarlier);
                    if (object.has("next") && !object.getString("next").equals("null")) {
                        next = object.getString("next");
                    }
                    if (object.has("prev") && !object.getString("prev").equals("null")) {
                        prev = object.getString("prev");
                    }
                } else {
                    if (loadEarlier && object.has("prev") && !object.getString("prev").equals("null"))
                        prev = object.getString("prev");

                    if (loadNext && object.has("next"))
                        next = object.getString("next");
                }

                // flightList is rebuilt in full from the selected flow's list, so the adapter
                // always gets every page loaded so far in order.
                if (flow.equals("1")) {
                    JSONArray jsonArray = object.getJSONArray("results");
                    getArrivalList(jsonArray);
                    flightList.clear();
                    flightList.addAll(arrivalList);
                } else if (flow.equals("2")) {
                    JSONArray jsonArray = object.getJSONArray("results");
                    getDepartureList(jsonArray);
                    flightList.clear();
                    flightList.addAll(departList);
                }

                // An empty result after the merge shows the no-results dialog, but the adapter is
                // still updated.
                if (flightList.size() == 0) {
                    flightHelper.showNoResultFoundMsgDialog();
                }

                flightAdapter.setFlightList(flightList, flightAdapter.getRefdate(), searchByDate, prev);

                // After more than one earlier flight is prepended, the app bar collapses and the
                // list scrolls to the prepended count plus one. For example, 10 new flights scroll
                // to position 11, keeping the previously viewed rows near the top.
                if(loadEarlier) {
                    try {
                        if (tmpResultFlights != null && tmpResultFlights.size() > 1) {
                            appbar.setExpanded(false, true);
                            mRVFlightList.scrollToPosition(tmpResultFlights.size() + 1);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Cleared last, because the block above still needs loadEarlier to decide whether
                // to scroll.
                if (loadEarlier)
                    loadEarlier = false;

                if (loadNext)
                    loadNext = false;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Both error overloads reset the spinner and paging flags, so a later request can page
         * again, and then show a general error dialog.
         */
        @Override
        public void onWSError(String error_description, String error_msg, String tag, String requestTag) {
            super.onWSError(error_description, error_msg, tag, requestTag);
            resetLoadingState();
            Helpers.showErrorAlertDialogWithGeneralMsg(getActivity());
        }

        @Override
        public void onWSError(String error_description, String error_msg) {
            super.onWSError(error_description, error_msg);
            resetLoadingState();
            Helpers.showErrorAlertDialogWithGeneralMsg(getActivity());
        }

        /**
         * Clearing the flags makes the next reply count as a fresh page instead of a pending
         * prepend or append.
         */
        private void resetLoadingState() {
            if (listviewSwipreLayout != null && listviewSwipreLayout.isRefreshing())
                listviewSwipreLayout.setRefreshing(false);
            loadEarlier = false;
            loadNext = false;
        }
    }
}
