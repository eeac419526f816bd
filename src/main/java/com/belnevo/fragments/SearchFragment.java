/*
 * Runs the flight search screen: typed text turns into server suggestions, and a picked suggestion
 * or a submitted text turns into arrival and departure flight lists that can be filtered by date,
 * airline and city. Typing is debounced in AutoCompleteSearchWatcher and sent to the suggestion
 * service. WSListenerImpl receives every web response and writes into fields shared across the
 * fragment: page links, the per-direction lists, and the airline and city filter sources.
 * searchOnItemClick or searchOnDoneClick resets the filter state, and todayOnClick then calls
 * searchFlight. Each flight-list response ends in displayFlightList, which merges, filters, sorts
 * and shows the rows. EventBus strings either load the next page or apply an airline filter.
 */
package com.belnevo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.adapters.AirlineFilterListAdapter;
import com.belnevo.adapters.FlightListAdapter;
import com.belnevo.adapters.FlightSearchSuggestionAdapter;
import com.belnevo.adapters.RecentSearchListAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.FutureFlightHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LogoHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.RecentSearchHelper;
import com.belnevo.model.Airline;
import com.belnevo.model.FlightModel;
import com.belnevo.views.ExpandableHeightGridView;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.loopj.android.image.SmartImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SearchFragment extends RootFragment {

    public static String DATE_TO_SHOW = "";
    public static String FLOW = "1";
    public static String SEARCH_STRING = "";

    @BindView(R.id.imgSearch)
    ImageView imgSearch;

    @BindView(R.id.layoutSearch)
    LinearLayout layoutSearch;

    @BindView(R.id.layoutRecent)
    LinearLayout layoutRecent;

    @BindView(R.id.txtClearAll)
    TextView txtClearAll;

    @BindView(R.id.rvRecent)
    RecyclerView rvRecent;

    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.search_arrival)
    TextView mSearchArrival;

    @BindView(R.id.layout_filter_type)
    LinearLayout mLayoutFilterType;

    @BindView(R.id.search_departure)
    TextView mSearchDeparture;

    @BindView(R.id.layout_filter_date)
    LinearLayout mLayoutFilterDate;

    @BindView(R.id.search_calendar)
    TextView searchCalendar;

    @BindView(R.id.search_today)
    TextView mToday;

    @BindView(R.id.search_yesterday)
    TextView mYesterday;

    @BindView(R.id.search_tomorrow)
    TextView mTomorrow;

    @BindView(R.id.layout_filter_airline)
    LinearLayout mLayoutFilterAirline;

    @BindView(R.id.gridAirlines)
    ExpandableHeightGridView gridAirlines;

    @BindView(R.id.layout_filter_city)
    LinearLayout mLayoutFilterCity;

    @BindView(R.id.cities)
    Spinner mCities;

    @BindView(R.id.layout_airline_info)
    LinearLayout mLayoutAirlineInfo;

    @BindView(R.id.airline_more)
    TextView mAirlineMore;

    @BindView(R.id.airline_logo)
    SmartImageView mAirlineLogo;

    @BindView(R.id.airline_name)
    TextView mAirlineName;

    @BindView(R.id.layout_scanner)
    LinearLayout mLayoutScanner;

    @BindView(R.id.rv_flight_list)
    RecyclerView mRVFlightList;

    @BindView(R.id.txt_search)
    AutoCompleteTextView txtSearch;

    @BindView(R.id.btnCross)
    ImageView mCross;

    private View view;
    Context mContext;
    ProgressDialog pDialog;
    FlightListAdapter flightAdapter;

    /**
     * Ten dp in pixels. Each chip gets this padding again after every background change, because
     * setBackground can replace a view's padding with the padding of the new drawable.
     */
    int px;
    private LinearLayoutManager mLayoutManager;
    private FlightHelper flightHelper;
    private FutureFlightHelper futureFlightHelper;
    private RecentSearchHelper recentSearchHelper;
    ArrayAdapter<String> autoCompleteadapter;
    private String[] suggestion;

    /**
     * mainAirlineList collects display airline names while responses are parsed; getMainAirline
     * later looks them up by name. The other three hold two-letter airline codes taken from
     * search-all-flight keys.
     */
    private ArrayList<String> arrAirlines, depAirlines, allAirlines, mainAirlineList;
    /**
     * City entries are labels of the form "Name (CODE)". The spinner listener cuts the code back
     * out of the parentheses.
     */
    private ArrayList<String> arrCities, depCities, allCities;

    private WSHelper wsHelperNew;
    private String period, next, nextArr, prev, prevArr, flow; //1 = arrival, 2 = departure
    boolean actionNext, actionPrev;
    String today, tomorrow, yesterday;
    private SharedPreferences prefs;
    private WSListenerImpl impl;

    String TAG = "SearchFragment";
    /**
     * Appended to every date in SEARCH_DATE and to each flight's scheduled date in filterByDate,
     * so both sides of that comparison share one format.
     */
    private final String timeFormatURL = "T00:00:00+08:00";
    Date d = new Date();
    String strAirline = "";


    /**
     * arrivalList and departList hold one direction each. flightList is rebuilt from them in
     * displayFlightList according to IS_ARRIVAL and IS_DEPARTURE.
     */
    private ArrayList<FlightModel> flightList, arrivalList, departList;
    private Gson gson;

    /**
     * Maps an airline code to a map with code, master, airlineName and airlineName_zh entries. It
     * is read by the airline sorting, the airline info header and the "more" dialog.
     */
    private HashMap<String, Object> mAirlineHashMap;
    ArrayList<JSONObject> listFlightJSONObj = new ArrayList<>();

    /**
     * SEARCH_TYPE is the upper-cased id prefix of the chosen suggestion and selects which filter
     * panel displayFlightList rebuilds. SEARCH_DATE is the date sent with requests and matched in
     * filterByDate.
     */
    private String SEARCH_TYPE = "", SEARCH_DATE = "";
    /**
     * Set by every date chip and by calendar results. It only affects whether the My Trips
     * analytics call in sentFlightSearchTypeAnalytic is sent.
     */
    private Boolean CHANGE_DATE = false;

    /**
     * An empty string means that filter is off. displayFlightList gives SEARCH_AIRLINE precedence
     * over SEARCH_CITY.
     */
    private String SEARCH_CITY = "", SEARCH_AIRLINE = "", SEARCH_FLIGHT = "";
    /**
     * Index into allCities of the last spinner choice. It is restored when populateCities rebuilds
     * the spinner while a city filter is active.
     */
    private int SEARCH_CITY_POSITION = 0;
    /**
     * IS_ARRIVAL and IS_DEPARTURE choose which directions are requested and shown. The other three
     * flags only gate analytics: the both-direction report is sent once, and a direction click is
     * reported once.
     */
    private Boolean IS_ARRIVAL = true, IS_DEPARTURE = true, IS_BOTH_ARRIVAL_DEPARTURE = false,
            DEPARTURE_CLICK = false, ARRIVAL_CLICK = false;
    private String searchTobeExact = "something";

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * The "from" argument is checked in onCreateView. The value "MyTripsFragment" switches the
     * analytics event names to their My Trips variants.
     */
    public static SearchFragment newInstance(String from) {
        SearchFragment advFragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        advFragment.setArguments(args);
        return advFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_search, container, false);
        // Binding has to happen before any @BindView field is used. Every view access below
        // depends on it.
        ButterKnife.bind(this, view);

        gson = new GsonBuilder().create();
        // The title bar is padded by the status bar height so its content sits below the system
        // bar.
        int statusHeight = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, statusHeight, 0, 0);
        imgSearch.setColorFilter(ContextCompat.getColor(getContext(), R.color.member_text_color));

        mContext = getActivity();
        setCustomToolbar(view, local.getNameLocalized("FLIGHTS"), ContextCompat.getColor(getContext(), R.color.white));

        // Either host activity hides its main menu while this screen is shown. Any other host is
        // left as it is.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideMainMenu();
        }

        if (getActivity() instanceof MyProfileActivity) {
            ((MyProfileActivity) getActivity()).hideMainMenu();
        }

        // The today, tomorrow and yesterday strings fetched here are the values the date chips put
        // into SEARCH_DATE.
        flightHelper = new FlightHelper(getActivity());
        futureFlightHelper = new FutureFlightHelper(this);

        today = flightHelper.getToday();
        tomorrow = flightHelper.getTomorrow();
        yesterday = flightHelper.getYesterday();

        impl = new WSListenerImpl(getActivity());
        suggestion = new String[0];

        pDialog = new ProgressDialog(mContext);
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        // Starts with an empty suggestion array. onSuggestionReceived replaces this adapter on
        // each response.
        autoCompleteadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, suggestion);
        txtSearch.setAdapter(autoCompleteadapter);

        AutoCompleteSearchWatcher autoCompleteSearchWatcher = new AutoCompleteSearchWatcher();
        txtSearch.addTextChangedListener(autoCompleteSearchWatcher);

        // actionId is not checked, so any editor action submits the trimmed text as a free-text
        // search. Returning true consumes the event.
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                hideKeyboard(v);
                searchOnDoneClick(txtSearch.getText().toString().trim());
                return true;
            }
        });

        px = Helpers.dpToPx(getActivity(), 10);
        // The list fields are null until this runs, so it must come before any search or response
        // handler touches them.
        CreateNewArrayList();

        impl = new WSListenerImpl(getActivity());

        mAirlineHashMap = new HashMap<>();
        // The empty map built on the line above is replaced by the helper's code-keyed map.
        mAirlineHashMap = flightHelper.getAirlineMapByCode();


        // Every filter panel starts hidden. searchOnItemClick and searchOnDoneClick show only the
        // ones that apply to the chosen search type.
        hideAllFilterLayout();

        mCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this cross button again because
                // the length becomes zero.
                txtSearch.setText("");
                Helpers.hideKeyboard(getActivity(), txtSearch);
            }
        });

        showRecentSearchList();

        // A caller can pass "searchString" with an "id" to start a search at once, taking the same
        // path as a tapped suggestion.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("searchString")) {
            String searchString = bundle.getString("searchString", "");
            txtSearch.setText(searchString);
            txtSearch.setSelection(txtSearch.getText().length());
            searchOnItemClick(bundle.getString("id", ""), searchString);
        }

        if (bundle != null && bundle.containsKey("from")) {
            if (bundle.getString("from").equals("MyTripsFragment"))
                isFromMyTrip = true;
        }



        return view;
    }

    private void CreateNewArrayList() {

        arrivalList = new ArrayList<>();
        departList = new ArrayList<>();
        flightList = new ArrayList<>();

        arrAirlines = new ArrayList<>();
        depAirlines = new ArrayList<>();
        allAirlines = new ArrayList<>();

        mainAirlineList = new ArrayList();

        arrCities = new ArrayList<>();
        depCities = new ArrayList<>();
        allCities = new ArrayList<>();
    }

    /**
     * Shows or hides the clear button on every change. After each edit it schedules a debounced
     * suggestion request and a delayed Adobe search tracking call, and it sends a Flurry keyword
     * event immediately.
     */
    private class AutoCompleteSearchWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                mCross.setVisibility(View.VISIBLE);
            } else {
                mCross.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(final Editable s) {

            if (txtSearch.isPerformingCompletion()) {
                // An item has been selected from the list. Ignore.
                return;
            }

            // inputText keeps the latest raw text for the Flurry event and for the delayed Adobe
            // call below.
            inputText = s.toString();
            // Removing the pending runnable before posting a new one means that only the last edit
            // within 500 ms sends a request. Typing "a", "ab", "abc" quickly sends one suggestion
            // request for "abc".
            handler.removeCallbacks(workRunnable);
            workRunnable = new Runnable() {
                public void run() {
                    //call your api for fetching data here
                    if (s.toString().trim().length() == 0) {
                        return;
                    }

                    if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
                        return;
                    }

                    // The "suggest-reskin/" name is the same value onWSError compares against to
                    // decide whether to show the error dialog.
                    WSHelper wsHelper = new WSHelper("suggest-reskin/");
                    wsHelper.getSuggestionFromSearchString(impl, s.toString().trim(), "");
                }
            };
            handler.postDelayed(workRunnable, 500);

            // isFromMyTrip picks the event name. The Flurry event is sent on every non-completion
            // edit, with no debounce.
            String EventName = "My_Trips_Search";
            if (!isFromMyTrip) {
                EventName = "Flight_Search";
            }

            // Flurry Implementation
            java.util.HashMap<String, String> articleParams = new java.util.HashMap<String, String>();
            articleParams.put("keyword", inputText);
            FlurryHelper.sendFlurryEvent(EventName, articleParams);
            Timber.d(EventName, articleParams.toString());

            // len is the length when the edit happened. The Editable is live, so after 1200 ms the
            // length check passes only if no further typing changed it. Typing "a" and then "ab"
            // within that time skips the first task, because it sees length 2 against 1.
            int len = s.length();
            new Handler().postDelayed(() -> {

                if (len == s.length()) {

                    String inputString = inputText.trim();

                    if (inputString.length() == 0) {
                        return;
                    }

                    if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
                        return;
                    }

                    String page_name = "";
                    if (!isFromMyTrip) {
                        page_name = "Flight_Search";
                    } else {
                        page_name = "My_Trips_Search";
                    }

                    AdobeHelper.TrackSearchResultAA(page_name, inputText, "", "");
                }
            }, 1200);
        }
    }

    /**
     * Rebuilds the recent list and its adapter from storage on every call. The delete listeners
     * call this method again so the view reflects storage, and the section is hidden when nothing
     * is stored.
     */
    private void showRecentSearchList() {

        recentSearchHelper = new RecentSearchHelper(getActivity(), RecentSearchHelper.RecentType.SMART_SEARCH);
        ArrayList recentList = recentSearchHelper.getFlightRecentSearchList();
        Timber.d("NayChi", "recent list size = " + recentList.size());
        if (recentList.size() > 0) {
            layoutRecent.setVisibility(View.VISIBLE);
            RecentSearchListAdapter itemAdapter = new RecentSearchListAdapter(getActivity(), recentList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            rvRecent.setLayoutManager(layoutManager);
            rvRecent.setAdapter(itemAdapter);

            itemAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecentSearchListAdapter.MyViewHolder holder = (RecentSearchListAdapter.MyViewHolder) v.getTag();
                    int position = holder.getAdapterPosition();
                    // The adapter position indexes the same recentList the adapter was built from.
                    // Both come from one load, so they stay aligned until the next rebuild.
                    HashMap<String, String> item = (HashMap<String, String>) recentList.get(position);
                    txtSearch.setText(item.get("suggestion").toString());
                    txtSearch.setSelection(txtSearch.getText().length());
                    searchOnItemClick(item.get("id").toString(), item.get("suggestion").toString());

                    String eventName = (!isFromMyTrip) ? "Flight_Search_Recent_Opened" : "My_Trips_Search_Recent_Opened";
                    // The first underscore-separated token of the stored id becomes the type, so
                    // "city_XYZ" is reported with type "city".
                    String[] flurryId = item.get("id").toString().split("_");
                    java.util.HashMap<String, String> flurryParam = new java.util.HashMap<String, String>();
                    flurryParam.put("type", flurryId[0]);
                    flurryParam.put("name", item.get("suggestion").toString());
                    FlurryHelper.sendFlurryEvent(eventName, flurryParam);
                }
            });


            itemAdapter.setItemClearClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecentSearchListAdapter.MyViewHolder holder = (RecentSearchListAdapter.MyViewHolder) v.getTag();
                    int position = holder.getAdapterPosition();
                    HashMap<String, String> item = (HashMap<String, String>) recentList.get(position);
                    recentSearchHelper.deleteRecentSearch(item);

                    showRecentSearchList();
                }
            });


            txtClearAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Deletes each stored entry one by one, then reloads, which leaves the section
                    // hidden once storage is empty.
                    for (HashMap<String, String> item : (ArrayList<HashMap<String, String>>) recentList) {
                        recentSearchHelper.deleteRecentSearch(item);
                    }


                    showRecentSearchList();
                }
            });

        } else {
            layoutRecent.setVisibility(View.GONE);
        }


    }

    private void hideAllFilterLayout() {

        mLayoutFilterType.setVisibility(View.GONE);
        mLayoutFilterDate.setVisibility(View.GONE);
        mLayoutFilterAirline.setVisibility(View.GONE);
        mLayoutFilterCity.setVisibility(View.GONE);
        mLayoutAirlineInfo.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Focusing the field and asking for the soft keyboard lets the user type at once.
        txtSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);

        // The flight adapter is created here, after onCreateView, and the result handlers write
        // into it.
        populateFlightList();
    }

    /**
     * Fills the city spinner from allCities and shows the city panel. The panel stays hidden while
     * the list is empty, which is the case until a search-all-flight response fills it.
     */
    private void populateCities() {

        if (allCities == null || allCities.size() == 0) {
            mLayoutFilterCity.setVisibility(View.GONE);
            return;
        }

        Timber.d("NayChi populateCities >> " + allCities.size());
        ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, allCities);
        citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mCities.setAdapter(citiesAdapter);
        mLayoutFilterCity.setVisibility(View.VISIBLE);

        if (SEARCH_CITY.length() > 0) {

            // Passing false restores the earlier city choice without animation.
            mCities.setSelection(SEARCH_CITY_POSITION, false);
        }

        mCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first selection callback after this listener is attached is only counted and
                // skipped, so only later user choices filter the list. Callers reset the counter
                // to 0 before each rebuild.
                if (mSpinnerSelectionCount == 0) {
                    mSpinnerSelectionCount++;
                } else {

                    try {
                        String cityname = allCities.get(position);
                        // The city code is the last token, wrapped in parentheses
                        String[] temp = cityname.split(" ");
                        // Position 0 is the localized "Select city" placeholder that
                        // onSearchAllFlight inserts, so choosing it turns the city filter off.
                        if (position == 0) {
                            SEARCH_CITY = "";
                        } else if (temp.length > 0) {
                            // For "Some Town (XYZ)" the last token is "(XYZ)": indexOf(")") is 4,
                            // lastIndexOf("(") is 0, and substring(1, 4) gives "XYZ".
                            String temp0 = temp[temp.length - 1];
                            int iFirst = temp0.indexOf(")");
                            int iSecond = temp0.lastIndexOf("(");

                            String city = temp0.substring(iSecond + 1, iFirst);
                            SEARCH_CITY = city;
                        }

                        SEARCH_CITY_POSITION = position;

                        Timber.d("NayChi all cityOnItemSelected " + flightList.size());
                        // The city filter is applied only when a city is set; then the date filter
                        // always runs. The airline filter is not applied on this path.
                        ArrayList<FlightModel> cityList = SEARCH_CITY.length() > 0 ? filterByCity(flightList) : flightList;
                        ArrayList<FlightModel> finalList = filterByDate(cityList);

                        try {

                            // Sorts by scheduled time parsed as "HHmm", so "0930" comes before
                            // "1415". A pair with an empty time compares as equal. A parse failure
                            // becomes an IllegalArgumentException, which the outer catch prints,
                            // and the list is then shown in whatever order it has.
                            Collections.sort(finalList, new Comparator<FlightModel>() {
                                DateFormat f = new SimpleDateFormat("HHmm");

                                @Override
                                public int compare(FlightModel o1, FlightModel o2) {
                                    try {

                                        if (o1.getScheduledTime().isEmpty())
                                            return 0;

                                        if (o2.getScheduledTime().isEmpty())
                                            return 0;

                                        return f.parse(o1.getScheduledTime()).compareTo(f.parse(o2.getScheduledTime()));
                                    } catch (ParseException e) {
                                        throw new IllegalArgumentException(e);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // searchByDate is true only after a calendar pick and is passed through to
                        // the adapter along with the calendar's reference date.
                        flightAdapter.setFlightList(finalList, futureFlightHelper.getRefdate(), searchByDate, "");
                        if (finalList.size() == 0) {
                            // An empty result after a city change opens the no-result dialog at
                            // once, with no wait for pending responses.
                            flightHelper.noResultFoundDialog(txtSearch);
                        }

                        sentFlightSearchTypeAnalytic(finalList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Counts spinner callbacks so the first one, after the listener is attached, can be ignored.
     */
    private int mSpinnerSelectionCount = 0;

    /**
     * Builds the sorted full airline list, then shows up to five airlines in the grid. When the
     * full list has more than five, a "+N" label opens a dialog with every airline.
     */
    private void populateAirlines() {

        sortMasterTransitAirline();
        ArrayList<Airline> mainAirlineList = getMainAirline();
        if (mainAirlineList == null || mainAirlineList.size() == 0) {
            mLayoutAirlineInfo.setVisibility(View.GONE);
            return;
        }

        AirlineFilterListAdapter FilterAirlineAdapter = new AirlineFilterListAdapter(mContext, getMainAirline());
        gridAirlines.setAdapter(FilterAirlineAdapter);

        // The label shows how many airlines the grid leaves out. With eight airlines in
        // mAirlineList and five shown, it reads "+3".
        if (mAirlineList.size() > 5) {
            int count_list = mainAirlineList.size();
            if (mainAirlineList.size() <= 5) {
                count_list = mainAirlineList.size();
            } else {
                count_list = 5;
            }
            int rest = mAirlineList.size() - count_list;

            mAirlineMore.setText("+" + (rest));
            mAirlineMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AirlinesDialogFragment fragment = AirlinesDialogFragment
                            .newInstance(AirlinesDialogFragment.CNType.Airlines, mAirlineList);
                    fragment.setOnSelectListener(new AirlinesDialogFragment.OnSelectListener() {
                        @Override
                        public void onSelected(String code, AirlinesDialogFragment.CNType cnType) {
                            // A choice in the dialog takes the same path as an EventBus airline
                            // code: airlineOnClick.
                            airlineOnClick(code);
                        }
                    });
                    fragment.show(Objects.requireNonNull(getFragmentManager()), CNPickerDialogFragment.CNType.COUNTRY.getTitle());
                }
            });
        }

        // The panel becomes visible only when getMainAirline returned at least one airline; the
        // early return above skips this line.
        mLayoutFilterAirline.setVisibility(View.VISIBLE);

    }

    /**
     * The full airline list sorted by name. sortMasterTransitAirline refills it, and the "+N"
     * count and the dialog read it.
     */
    private ArrayList<Airline> mAirlineList = new ArrayList<>();
    private String inputText = "";
    /**
     * handler and workRunnable carry the debounced suggestion request.
     * sentFlightSearchTypeAnalytic also reuses workRunnable, so the watcher's removeCallbacks
     * cancels whichever runnable was stored last.
     */
    private Handler handler = new android.os.Handler();
    private Runnable workRunnable;
    private boolean isFromMyTrip = false;

    /**
     * Removes duplicate names from mainAirlineList, then turns up to five of them into Airline
     * objects through the name-keyed airline map. The HashSet pass does not keep the original
     * order, so which five appear is not fixed by parse order.
     */
    private ArrayList<Airline> getMainAirline() {

        ArrayList<Airline> list = new ArrayList<Airline>();
        HashMap<String, Object> mainAirline = flightHelper.getAirlineMapByName();

        HashSet hs = new HashSet(mainAirlineList);
        Timber.d("NayChi", "main airline before clear >> " + mainAirlineList.size());
        mainAirlineList.clear();
        mainAirlineList.addAll(hs);


        Timber.d("NayChi", "main airline >> " + mainAirline.size());
        Timber.d("NayChi", "main airline >> " + mainAirlineList.size());
        int count = 0;
        for (String item : mainAirlineList) {
            Map<String, ?> map = (Map<String, ?>) mainAirline.get(item);

            Airline airline = new Airline();
            airline.setCode(map.get("code").toString());
            airline.setMaster(Boolean.valueOf(map.get("master").toString()));
            airline.setName(map.get("airlineName").toString());
            airline.setName_zh(map.get("airlineName_zh").toString());
            list.add(airline);

            // The loop stops after five airlines, the number of slots the grid shows.
            count++;
            if (count == 5)
                break;

        }

        return list;
    }

    /**
     * Converts each code in allAirlines into an Airline through mAirlineHashMap and stores the
     * result in mAirlineList sorted by name. The returned list keeps allAirlines order.
     */
    private ArrayList<Airline> sortMasterTransitAirline() {

        ArrayList<Airline> list = new ArrayList<Airline>();

        Timber.d("NayChi : mAirlineHashMap " + mAirlineHashMap.size());
        for (String serAirline : allAirlines) {
            Map<String, ?> map = (Map<String, ?>) mAirlineHashMap.get(serAirline);

            Airline airline = new Airline();
            Timber.d("NayChi : mAirlineHashMap sever airline code is " + serAirline);

            // A code with no entry in the airline map is skipped, so it appears neither in the
            // grid count nor in the dialog.
            if (map != null) {

                Timber.d("NayChi : mAirlineHashMap " + map.get("code").toString());
                airline.setCode(map.get("code").toString());
                airline.setMaster(Boolean.valueOf(map.get("master").toString()));
                airline.setName(map.get("airlineName").toString());
                airline.setName_zh(map.get("airlineName_zh").toString());

                Boolean mas = Boolean.valueOf(map.get("master").toString());


                list.add(airline);
            }

        }

        Timber.d("NayChi master airline list size " + list.size());
        mAirlineList.clear();
        mAirlineList.addAll(list);

        // Compares lower-cased English names, so case does not affect the order. Equal names
        // compare as 0.
        Comparator<Airline> airlineComparator = new Comparator<Airline>() {
            public int compare(Airline s1, Airline s2) {
                String stringName1 = s1.getName().toLowerCase();
                String stringName2 = s2.getName().toLowerCase();

                if (!stringName1.equals(stringName2)) {
                    return stringName1.compareTo(stringName2);
                }

                return 0;
            }
        };
        Collections.sort(mAirlineList, airlineComparator);

        return list;
    }

    /**
     * Applies an airline filter to the flights already loaded, with no new request. It shows the
     * airline header in place of the other filter panels, then filters by airline and date, sorts
     * and displays the rows.
     */
    private void airlineOnClick(String code) {
        Timber.d("NayChi", " airlineOnClick " + code);
        SEARCH_AIRLINE = code;

        // The logo is loaded by the airline code with "_s" appended. For "XY" the key is "XY_s".
        LogoHelper.getInstance().loadAirlineLogo(mAirlineLogo, code + "_s");
        Map<String, ?> map = (Map<String, ?>) mAirlineHashMap.get(code);
        strAirline = map.get("airlineName").toString();
        mAirlineName.setText(map.get("airlineName").toString() + " (" + code + ")");


        hideAllFilterLayout();
        mLayoutAirlineInfo.setVisibility(View.VISIBLE);

        Timber.d("NayChi all airlineOnClick " + flightList.size());
        // Only the airline and date filters apply here. Any SEARCH_CITY value is not used on this
        // path.
        ArrayList<FlightModel> airlineList = filterByAirline(flightList);
        ArrayList<FlightModel> finalList = filterByDate(airlineList);

        try {

            Collections.sort(finalList, new Comparator<FlightModel>() {
                DateFormat f = new SimpleDateFormat("HHmm");

                @Override
                public int compare(FlightModel o1, FlightModel o2) {
                    try {

                        if (o1.getScheduledTime().isEmpty())
                            return 0;

                        if (o2.getScheduledTime().isEmpty())
                            return 0;

                        return f.parse(o1.getScheduledTime()).compareTo(f.parse(o2.getScheduledTime()));
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        flightAdapter.setFlightList(finalList, futureFlightHelper.getRefdate(), searchByDate, "");
        if (finalList.size() == 0) {
            flightHelper.noResultFoundDialog(txtSearch);
        }

        sentFlightSearchTypeAnalytic(finalList);
    }

    /**
     * Keeps flights whose flight number starts with SEARCH_AIRLINE, ignoring case. "xy123" matches
     * SEARCH_AIRLINE "XY" because only the first two characters are compared.
     */
    private ArrayList<FlightModel> filterByAirline(ArrayList<FlightModel> list) {

        ArrayList<FlightModel> tempList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            String airline_code = list.get(i).getFlightno().substring(0, 2);
            if (SEARCH_AIRLINE.equalsIgnoreCase(airline_code)) {
                tempList.add(list.get(i));
            }
        }

        return tempList;
    }

    /**
     * Matches SEARCH_CITY against the origin, ignoring case. The destination is used only when the
     * origin is null, so an arrival is matched by where it came from.
     */
    private ArrayList<FlightModel> filterByCity(ArrayList<FlightModel> list) {

        ArrayList<FlightModel> tempList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            String city = "";
            if (list.get(i).getOrigin() != null) {
                city = list.get(i).getOrigin();
            } else if (list.get(i).getDestination() != null) {
                city = list.get(i).getDestination();
            }

            if (SEARCH_CITY.equalsIgnoreCase(city)) {
                tempList.add(list.get(i));
            }
        }

        return tempList;
    }

    /**
     * Keeps flights whose scheduled date plus the time suffix equals SEARCH_DATE. Flights with an
     * empty scheduled date pass for every date.
     */
    private ArrayList<FlightModel> filterByDate(ArrayList<FlightModel> list) {

        ArrayList<FlightModel> tempList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            Timber.d("NayChi filter By Today" + SEARCH_DATE + " = " + list.get(i).getScheduledDate() + timeFormatURL);
            if (SEARCH_DATE.equalsIgnoreCase(list.get(i).getScheduledDate() + timeFormatURL)
                    || list.get(i).getScheduledDate().equals("")) {
                tempList.add(list.get(i));
            }
        }

        Timber.d("NayChi", "temp flight size " + tempList.size());
        return tempList;
    }

    /**
     * Sorts alphabetically and then by length. Collections.sort is stable, so the second pass
     * keeps alphabetical order among strings of equal length: "bb", "aa", "c" becomes "c", "aa",
     * "bb".
     */
    private static void sortByLenghtAndAlpha(ArrayList<String> list) {

        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {

                if (!s1.equals(s2)) {
                    return s1.compareTo(s2);
                }

                return 0;
            }
        });

        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.length() - s2.length();
            }
        });
    }


    /**
     * Receives every web response this fragment requests. Each callback runs the base class
     * handling first and then updates the shared fields and views.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onSuggestionReceived(String suggestionReceived) {
            super.onSuggestionReceived(suggestionReceived);

            ArrayList<String> stringList = new ArrayList<String>();
            ArrayList<String> idList = new ArrayList<String>();

            try {
                JSONObject jsonObj = new JSONObject(suggestionReceived);
                JSONArray objectArray = jsonObj.getJSONArray("results");
                Timber.d("NayChi : Suggestion List : " + objectArray.toString());
                for (int i = 0; i < objectArray.length(); i++) {
                    JSONObject jsonjsonObject = objectArray.getJSONObject(i);
                    String id = jsonjsonObject.getString("id");
                    // Only airline, city and flight-direction suggestions are offered. An id with
                    // any other prefix is dropped from both lists, so they stay aligned.
                    if (id.startsWith("airlines_") ||
                            id.startsWith("city_") ||
                            id.startsWith("depflight_") ||
                            id.startsWith("arrflight_")) {
                        String code = jsonjsonObject.getString("suggestion").toString();
                        stringList.add(code);
                        idList.add(id);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The old adapter is emptied before a new suggestion adapter is built from both lists.
            // On a JSON error the lists hold only the entries parsed before the failure.
            autoCompleteadapter.clear();

            autoCompleteadapter = new FlightSearchSuggestionAdapter(getActivity(), R.layout.custom_spinner_item, stringList, idList);
            txtSearch.setDropDownBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.rounded10dp_gray_border_whitebg));
            txtSearch.setDropDownHorizontalOffset(Helpers.dpToPx(getContext(), 20));
            txtSearch.setDropDownWidth(layoutSearch.getWidth());

            txtSearch.setAdapter(autoCompleteadapter);

            // A threshold of 0 together with showDropDown opens the list immediately, whatever the
            // text length.
            txtSearch.setThreshold(0);
            txtSearch.showDropDown();
            // The click listener receives the same two lists as the adapter, so a clicked position
            // finds its matching id.
            txtSearch.setOnItemClickListener(new TxtSearchItemClick(stringList, idList));
        }


        @Override
        public void onGetFlightListReceived(String result, String type) {
            super.onGetFlightListReceived(result, type);
            Timber.d("NayChi >> onGetFlightListReceived tag>>>>" + type);
            Timber.d("NayChi >> arr = " + String.valueOf(IS_ARRIVAL) + ", dep = " + String.valueOf(IS_DEPARTURE) + " onGetFlightListReceived >>>>" + result);

            try {
                JSONObject mainObject = new JSONObject(result);
                Timber.d("NayChi onGetFlightListReceived loadEarlier " + loadEarlier + " loadNext " + loadNext);
                // A result closes any open suggestion dropdown and the keyboard so the list can be
                // seen.
                if (txtSearch.isPopupShowing()) {
                    txtSearch.dismissDropDown();
                }

                hideKeyboard(txtSearch);

                // When a page load is pending, its flag is consumed and only the matching link is
                // refreshed. Otherwise the links are stored per direction.
                if (loadEarlier || loadNext) {
                    if (loadEarlier) {
                        loadEarlier = false;

                        if (mainObject.has("prev")) {
                            // The server can send the text "null", which is not stored as a
                            // previous-page link.
                            if (!mainObject.getString("prev").equals("null")) {
                                prev = mainObject.getString("prev");
                            }

                        }
                    }

                    if (loadNext) {
                        loadNext = false;

                        if (mainObject.has("next"))
                            next = mainObject.getString("next");
                    }
                } else {
                    // Links from a first page are stored only when both "prev" and "next" are
                    // present. An "Arrival" type fills the arrival pair; any other type fills the
                    // departure pair.
                    if (mainObject.has("prev") && mainObject.has("next")) {
                        if (type.equalsIgnoreCase("Arrival")) {
                            prevArr = mainObject.getString("prev");
                            nextArr = mainObject.getString("next");

                            Timber.d("NayChi Lynn next arr = " + nextArr);
                        } else {
                            prev = mainObject.getString("prev");
                            next = mainObject.getString("next");

                            Timber.d("NayChi Lynn next = " + next);
                        }
                    }
                }

                // The same results array goes to both parsers when both directions are on. Each
                // one keeps only the items that have its own field (origin or destination).
                JSONArray parse = mainObject.getJSONArray("results");

                if (IS_ARRIVAL) {
                    getArrivalList(parse);
                }

                if (IS_DEPARTURE) {
                    getDepartureList(parse);
                }
                displayFlightList();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onSearchAllFlight(String result, String type) {
            super.onSearchAllFlight(result, type);

            Timber.d("NayChi on search tag >> " + type);
            Timber.d("NayChi", "on search all flight >> " + result);
            // Every source list is emptied first, so the lists reflect only this response.
            listFlightJSONObj.clear();
            arrAirlines.clear();
            depAirlines.clear();
            allAirlines.clear();
            arrCities.clear();
            depCities.clear();
            allCities.clear();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("results"))
                    jsonObject = jsonObject.getJSONObject("results");
                Iterator<String> iterator = jsonObject.keys();
                ArrayList<String> listFlight = new ArrayList<>();
                while (iterator.hasNext()) {
                    String value = iterator.next();

                    // The first two characters of the key are taken as the airline code. A key
                    // starting "XY" that contains "Arrival" adds "XY" to arrAirlines. A key
                    // containing neither word still has its place read but adds nothing.
                    if (value.contains("Arrival")) {
                        arrAirlines.add(value.substring(0, 2));
                    } else if (value.contains("Departure")) {
                        depAirlines.add(value.substring(0, 2));
                    }

                    JSONObject obj = jsonObject.getJSONObject(value);
                    String cityField = obj.get("place").toString();

                    if (value.contains("Arrival")) {
                        // The label joins the helper's city name with the code in parentheses, the
                        // format the spinner listener parses back.
                        arrCities.add(flightHelper.getCityName(cityField) + " (" + cityField + ")");
                    } else if (value.contains("Departure")) {
                        depCities.add(flightHelper.getCityName(cityField) + " (" + cityField + ")");
                    }

                    Timber.d("...", obj.toString());

                }

                // These lists are reset when the response arrives. The HashSet passes below only
                // remove duplicates.
                allAirlines.addAll(arrAirlines);
                allAirlines.addAll(depAirlines);

                allCities.addAll(arrCities);
                allCities.addAll(depCities);

                // Passing each list through a HashSet drops duplicates. Order is not kept.
                HashSet hs1 = new HashSet(arrAirlines);
                arrAirlines.clear();
                arrAirlines.addAll(hs1);

                HashSet hs2 = new HashSet(depAirlines);
                depAirlines.clear();
                depAirlines.addAll(hs2);

                HashSet hs3 = new HashSet(allAirlines);
                allAirlines.clear();
                allAirlines.addAll(hs3);

                HashSet hs4 = new HashSet(arrCities);
                arrCities.clear();
                arrCities.addAll(hs4);

                HashSet hs5 = new HashSet(depCities);
                depCities.clear();
                depCities.addAll(hs5);

                // Cities are sorted ignoring case before the placeholder is put in front of them.
                HashSet hs6 = new HashSet(allCities);
                ArrayList<String> sortLst = new ArrayList<>();
                sortLst.addAll(hs6);
                Collections.sort(sortLst, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });

                allCities.clear();
                // The placeholder sits at index 0. The spinner listener treats that position as
                // "no city filter".
                allCities.add(local.getNameLocalized("Select city"));
                allCities.addAll(sortLst);

                Timber.d("NayChi", type + " filtered size .. city = " + allCities.size() + " , airline = " + allAirlines.size());
                // The type of the search decides the panel: an airline search offers cities and a
                // city search offers airlines. The spinner counter is reset before its rebuild.
                if (type.toUpperCase().contains("AIRLINES")) {
                    mSpinnerSelectionCount = 0;
                    populateCities();
                }

                if (type.toUpperCase().contains("CITY")) {
                    populateAirlines();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onGetMaintenanceMsgFlight(String result) {
            super.onGetMaintenanceMsgFlight(result);
            try {
                JSONObject jsonObj = new JSONObject(result);
                int flightStatus = jsonObj.getInt("status");

                //Save maintenance status and msg
                Prefs.setFlightMaintenanceStatus(flightStatus);
                Prefs.setFlightMaintenanceMsg(result);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWSError(String error, String from) {
            super.onWSError(error, from);
            if (from.equals("suggest-reskin/")) {

                Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), "Fail to get Search Result From Search String.", getString(R.string.ok_button));
            }
        }

        @Override
        public void onWSError(String error, String from, String user, String pass) {
            super.onWSError(error, from, user, pass);
            if (from.equals("suggest-reskin/")) {
                Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), "Fail to get Search Result From Search String.", getString(R.string.ok_button));
            }
        }
    }

    /**
     * Keeps the display texts and ids of one suggestion response so a clicked position maps back
     * to its id.
     */
    private class TxtSearchItemClick implements AdapterView.OnItemClickListener {

        ArrayList<String> list;
        ArrayList<String> idlist;

        TxtSearchItemClick(ArrayList<String> list, ArrayList<String> idlist) {
            this.list = list;
            this.idlist = idlist;
        }

        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long mylng) {
            hideKeyboard(v);

            searchOnItemClick(idlist.get(position), list.get(position));

        }

    }

    /**
     * Starts a search from a suggestion or recent entry id of the form "type_value". It saves the
     * entry as a recent search and resets direction and date state. For airline and city ids it
     * also requests the filter sources, then searches today's flights through todayOnClick.
     */
    private void searchOnItemClick(String searchId, String searchText) {
        // "city_XYZ" splits into "city" and "XYZ". Later lines read txtid[1], so the id needs at
        // least one underscore.
        String[] txtid = searchId.split("_");
        String date_str = "";

        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        c.setTimeInMillis(System.currentTimeMillis());
        Timber.d("NayChi", "system mili time : " + c.getTime());

        try {
            // The stored date uses English month names, whatever the device locale.
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            date_str = df.format(c.getTime());
        } catch (Exception ex) {

        }

        // The same text is stored as both the default and the "_zh" suggestion. "order" holds the
        // current time in milliseconds.
        HashMap<String, Object> recentHashmap = new HashMap<>();
        recentHashmap.put("suggestion", searchText);
        recentHashmap.put("suggestion_zh", searchText);
        recentHashmap.put("date", date_str);
        recentHashmap.put("id", searchId);
        recentHashmap.put("order", System.currentTimeMillis() + "");
        recentHashmap.put("recent_search_type", "flight");

        String docType = txtid[0];
        // The type is upper-cased before matching, so any case maps to a doc type; any
        // other type is stored unchanged.
        switch (txtid[0].toUpperCase()) {
            case "FLIGHTDATAARR":
            case "ARRFLIGHT":
                docType = "flightdataarr";
                break;
            case "DEPFLIGHT":
            case "FLIGHTDATADEP":
                docType = "flightdatadep";
                break;
            default:
                break;

        }
        recentHashmap.put("doc_type", docType);
        // Text already stored is deleted and saved again, so it gets the new order value and is
        // not kept twice.
        if (recentSearchHelper.checkRecentSearch(searchText)) {
            recentSearchHelper.deleteRecentSearch(searchText);
            recentSearchHelper.saveRecentSearch(recentHashmap);

        } else {
            recentSearchHelper.saveRecentSearch(recentHashmap);

        }

        // Both directions and all date chips are reset before the new search, so the todayOnClick
        // call below starts from a clean state.
        resetFlow();
        resetAllDate();

        hideAllFilterLayout();
        mLayoutScanner.setVisibility(View.GONE);
        layoutRecent.setVisibility(View.GONE);

        SEARCH_TYPE = txtid[0].toUpperCase();
        IS_ARRIVAL = true;
        IS_DEPARTURE = true;
        IS_BOTH_ARRIVAL_DEPARTURE = false;

        Timber.d("NayChi", "search type > " + SEARCH_TYPE);
        Timber.d("NayChi", "search type city > " + txtid[1]);

        // The name carries the raw type after "#". The callback checks that type for "AIRLINES" or
        // "CITY".
        WSHelper wsHelper = new WSHelper("search-all-flight/#" + txtid[0].trim());

        // Flight-number ids make no search-all-flight request, because they have no airline or
        // city filters. Only their date filter panel is shown.
        switch (SEARCH_TYPE) {
            case "FLIGHTDATAARR":
            case "ARRFLIGHT":
            case "FLIGHTDATADEP":
            case "DEPFLIGHT":
                mLayoutFilterDate.setVisibility(View.VISIBLE);
                SEARCH_FLIGHT = txtSearch.getText().toString().trim();
                SEARCH_CITY = "";
                SEARCH_AIRLINE = "";
                break;

            case "AIRLINES":
                mLayoutFilterDate.setVisibility(View.VISIBLE);
                mLayoutFilterType.setVisibility(View.VISIBLE);
                SEARCH_CITY = "";
                SEARCH_AIRLINE = "";
                wsHelper.getSearchAllFlight(impl, false, Helpers.encodedURL(txtid[1].trim()));
                break;

            case "CITY":
                mLayoutFilterDate.setVisibility(View.VISIBLE);
                mLayoutFilterType.setVisibility(View.VISIBLE);
                SEARCH_AIRLINE = "";
                // For a city id the value after the underscore becomes the city filter at once, so
                // displayFlightList applies it before the spinner is used.
                SEARCH_CITY = txtid[1];
                wsHelper.getSearchAllFlight(impl, false, Helpers.encodedURL(txtid[1].trim()));
                break;

            default:
                break;
        }

        // Every type, including unknown ones, ends with a search for today in the directions set
        // above.
        todayOnClick();

        String eventName = (!isFromMyTrip) ? "Flight_Search_Result_Opened" : "My_Trips_Search_Result_Opened";
        java.util.HashMap<String, String> flurryParam = new java.util.HashMap<String, String>();
        flurryParam.put("type", SEARCH_TYPE);
        flurryParam.put("name", searchText);
        FlurryHelper.sendFlurryEvent(eventName, flurryParam);
    }

    /**
     * Searches the typed text as it is. It keeps SEARCH_TYPE, SEARCH_AIRLINE and SEARCH_CITY from
     * the previous search, so displayFlightList still applies them, and it saves no recent entry.
     */
    private void searchOnDoneClick(String searchText) {
        resetFlow();
        resetAllDate();

        hideAllFilterLayout();
        mLayoutScanner.setVisibility(View.GONE);
        layoutRecent.setVisibility(View.GONE);


        mLayoutFilterDate.setVisibility(View.VISIBLE);
        IS_ARRIVAL = true;
        IS_DEPARTURE = true;


        Timber.d("NayChi", "search type > " + SEARCH_TYPE);
        Timber.d("NayChi", "search type city > " + searchText);

        WSHelper wsHelper = new WSHelper("search-all-flight/#" + searchText);

        // The response goes to onSearchAllFlight, which rebuilds the filter panels only if the
        // stored type contains "AIRLINES" or "CITY".
        wsHelper.getSearchAllFlight(impl, false, Helpers.encodedURL(searchText));

        todayOnClick();
    }


    /**
     * Does nothing unless the activity has a focused view, because the window token comes from
     * that view.
     */
    public void hideKeyboard(View view) {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            view.clearFocus();
            txtSearch.clearFocus();
        }

    }

    /**
     * Makes both direction chips look unselected and turns both directions back on. It does not
     * start a search.
     */
    void resetFlow() {
        mSearchArrival.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_gray_border_background));
        mSearchArrival.setPadding(px, px, px, px);

        mSearchDeparture.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_gray_border_background));
        mSearchDeparture.setPadding(px, px, px, px);

        IS_ARRIVAL = true;
        IS_DEPARTURE = true;
    }

    /**
     * Replaces the search container with the scanner screen and adds a back stack entry, so Back
     * returns here.
     */
    @OnClick(R.id.layout_scanner)
    void onClickScanBoardingPass() {

        Helpers.hideKeyboard(getActivity(), view);
        FlurryHelper.sendFlurryEvent("Flight_Scan_Boarding_Pass", null);
        AdobeHelper.AddStateActionAA("Scan Boarding Pass", "belneVo", "Home:FlightList:Scan Boarding Pass", "Flights");
        ScanBoardingPassFragment fragment = ScanBoardingPassFragment.newInstance("FlightSearchFragment");

        FragmentTransaction replaceTransaction = getFragmentManager().beginTransaction();
        replaceTransaction.replace(R.id.frameSearchFlight, fragment);
        replaceTransaction.addToBackStack("FlightSearchFragment");
        replaceTransaction.commit();
    }

    /**
     * Limits the search to arrivals, highlights the chip and searches again with the current
     * SEARCH_DATE. ARRIVAL_CLICK lets the next My Trips analytics call report the change once.
     */
    @OnClick(R.id.search_arrival)
    void arrivalOnClick() {
        resetFlow();

        mSearchArrival.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_cyan_border_background));

        mSearchArrival.setPadding(px, px, px, px);

        IS_ARRIVAL = true;
        IS_DEPARTURE = false;

        searchByDate = false;

        ARRIVAL_CLICK = true;

        searchFlight();
    }

    @OnClick(R.id.search_departure)
    void departureOnClick() {
        resetFlow();
        mSearchDeparture.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_cyan_border_background));

        mSearchDeparture.setPadding(px, px, px, px);

        IS_ARRIVAL = false;
        IS_DEPARTURE = true;

        searchByDate = false;

        DEPARTURE_CLICK = true;

        searchFlight();
    }

    /**
     * Only highlights the chip and opens the calendar. The search runs when
     * handleCalendarFlightResult receives the chosen day.
     */
    @OnClick(R.id.search_calendar)
    void calendarOnClick() {
        resetAllDate();
        searchCalendar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_cyan_border_background));

        searchCalendar.setPadding(px, px, px, px);

        futureFlightHelper.ShowPopupCalendarAndSetText(searchCalendar, futureFlightHelper.getRefdate());

    }

    /**
     * True only after a calendar pick. Every chip click sets it back to false before searching.
     */
    boolean searchByDate = false;

    /**
     * Sets SEARCH_DATE to today plus the time suffix and searches. The yesterday and tomorrow
     * handlers below follow the same steps with their own dates.
     */
    @OnClick(R.id.search_today)
    void todayOnClick() {
        resetAllDate();

        mToday.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_cyan_border_background));

        mToday.setPadding(px, px, px, px);
        SEARCH_DATE = today + timeFormatURL;

        CHANGE_DATE = true;
        searchByDate = false;

        searchFlight();

    }

    @OnClick(R.id.search_yesterday)
    void yesterdayOnClick() {
        resetAllDate();

        mYesterday.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_cyan_border_background));

        mYesterday.setPadding(px, px, px, px);
        SEARCH_DATE = yesterday + timeFormatURL;

        CHANGE_DATE = true;
        searchByDate = false;

        searchFlight();

        Timber.d(TAG, "yesterday : " + yesterday);
    }

    @OnClick(R.id.search_tomorrow)
    void tomorrowOnClick() {
        resetAllDate();

        mTomorrow.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_cyan_border_background));

        mTomorrow.setPadding(px, px, px, px);
        SEARCH_DATE = tomorrow + timeFormatURL;

        searchByDate = false;
        CHANGE_DATE = true;

        searchFlight();

        Timber.d(TAG, "tomorrow : " + tomorrow);
    }

    /**
     * Clears the shown and collected results and sends one request per enabled direction with the
     * current text and date. Each response is then merged by displayFlightList.
     */
    void searchFlight() {

        ////For any search, the flight list will be cleared.
        flightList.clear();
        arrivalList.clear();
        departList.clear();
        mainAirlineList.clear();

        // Clearing these flags keeps the no-result dialog from appearing until the new responses
        // have been parsed.
        checkedArrival = false;
        checkedDeparture = false;

        Timber.d("NayChi : searchFlight api call for arrival = " + IS_ARRIVAL + " and departure = " + IS_DEPARTURE);
        // With both directions on, flow ends as "2". sentFlightSearchTypeAnalytic then reports
        // that value.
        if (IS_ARRIVAL) {
            flow = "1";
            wsHelperNew = new WSHelper("Arrival");
            wsHelperNew.getFlightList(impl, flow, period, Helpers.encodedURL(txtSearch.getText().toString().trim()), "", "1", SEARCH_DATE, true);
        }
        if (IS_DEPARTURE) {
            flow = "2";
            wsHelperNew = new WSHelper("Departure");
            wsHelperNew.getFlightList(impl, flow, period, Helpers.encodedURL(txtSearch.getText().toString().trim()), "", "1", SEARCH_DATE, true);
        }
    }

    /**
     * Makes all four date chips look unselected. The caller highlights the chosen one afterwards.
     */
    private void resetAllDate() {
        searchCalendar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_gray_border_background));

        searchCalendar.setPadding(px, px, px, px);

        mToday.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_gray_border_background));

        mToday.setPadding(px, px, px, px);

        mYesterday.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_gray_border_background));

        mYesterday.setPadding(px, px, px, px);

        mTomorrow.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_gray_border_background));

        mTomorrow.setPadding(px, px, px, px);
    }

    /**
     * Requests the next page of each direction whose link is not "null". A link equal to the one
     * saved last is not requested again. A repeated arrival link returns before the departure link
     * is checked.
     */
    public void loadMoreFlightList() {

        if (nextArr != null && !nextArr.equals("null")) {

            if (savedNextArrURL.equals(nextArr)) {
                return;
            }
            savedNextArrURL = nextArr;
            wsHelperNew = new WSHelper("Arrival");
            wsHelperNew.getFlightList1(impl, nextArr, false);
        }

        if (next != null && !next.equals("null")) {

            if (savedNextURL.equals(next)) {
                return;
            }

            savedNextURL = next;
            wsHelperNew = new WSHelper("Departure");
            wsHelperNew.getFlightList1(impl, next, false);
        }
    }

    private String savedNextURL = "", savedNextArrURL = "";

    private void populateFlightList() {

        // The adapter uses frameSearchFlight as its container id, the same one the scanner screen
        // replaces.
        flightAdapter = new FlightListAdapter(mContext, getFragmentManager(), false, R.id.frameSearchFlight);
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRVFlightList.setLayoutManager(mLayoutManager);
        mRVFlightList.setAdapter(flightAdapter);

        mRVFlightList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }


    /**
     * Returns the value's string form, or an empty string when the key is absent or maps to null.
     */
    private String valueToStringOrEmpty(Map<String, ?> jsonObject, String key) {
        Object value = jsonObject.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * Set by the direction parsers once a response was parsed. displayFlightList waits for them
     * before showing the no-result dialog.
     */
    boolean checkedArrival = false;
    boolean checkedDeparture = false;

    /**
     * Adds each item with a non-null origin to arrivalList, tagged with flow "1" and filtered by
     * the airline prefix when an airline is set. Every such item's display airline is recorded for
     * the airline grid.
     */
    public void getArrivalList(JSONArray parse) {

        try {

            // The checked flag becomes true once a response is parsed, even with an empty
            // results array.
            checkedArrival = true;
            for (int i = 0; i < parse.length(); i++) {
                JSONObject object = parse.getJSONObject(i);
                FlightModel item = gson.fromJson(object.toString(), FlightModel.class);
                if (item.getOrigin() != null) {
                    item.setFlow("1");
                    String flightno = item.getFlightno();
                    String airline = item.getDisplayAirline();
                    // The name is recorded before the airline check, so the grid lists every
                    // airline in the response and not only the filtered one.
                    mainAirlineList.add(airline);

                    if (SEARCH_AIRLINE.length() > 0) {

                        String airline_code = flightno.substring(0, 2);
                        if (SEARCH_AIRLINE.equalsIgnoreCase(airline_code)) {
                            arrivalList.add(item);
                        }
                    } else {
                        arrivalList.add(item);
                    }

                }


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * && binds tighter than ||, so the text matches exactly when it equals searchTobeExact, or
     * when SEARCH_STRING is non-empty and the text equals it.
     */
    private boolean searchExactly() {
        return txtSearch.getText().toString().equals(searchTobeExact) ||
                !SEARCH_STRING.equals("") &&
                        txtSearch.getText().toString().equals(SEARCH_STRING);
    }


    /**
     * Mirrors getArrivalList: items with a non-null destination go to departList with flow "2",
     * under the same airline rule.
     */
    private void getDepartureList(JSONArray parse) {
        ArrayList<FlightModel> list = new ArrayList<>();
        try {

            checkedDeparture = true;
            for (int i = 0; i < parse.length(); i++) {
                JSONObject object = parse.getJSONObject(i);

                FlightModel item = gson.fromJson(object.toString(), FlightModel.class);
                if (item.getDestination() != null) {
                    item.setFlow("2");
                    String flightno = item.getFlightno();
                    String airline = item.getDisplayAirline();

                    mainAirlineList.add(airline);
                    if (SEARCH_AIRLINE.length() > 0) {

                        String airline_code = flightno.substring(0, 2);
                        if (SEARCH_AIRLINE.equalsIgnoreCase(airline_code)) {
                            departList.add(item);
                        }

                    } else {
                        departList.add(item);
                    }


                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Merges the enabled direction lists, rebuilds the filter panel that fits the search type,
     * then filters by airline or city and by date. It sorts by time, shows the rows, and opens the
     * no-result dialog once every requested direction has answered.
     */
    void displayFlightList() {

        Timber.d("NayChi displayFlightList flight list >> " + flightList.size());
        Timber.d("NayChi displayFlightList arrival >> " + arrivalList.size());
        Timber.d("NayChi displayFlightList departure >> " + departList.size());
        // A new list is built on each call from the direction lists, so rows from an earlier
        // response are not counted twice.
        flightList = new ArrayList<FlightModel>();
        if (IS_ARRIVAL) {
            Timber.d("NayChi arrival checked ! " + arrivalList.size());
            flightList.addAll(arrivalList);

            if (arrivalList.size() > 0) {
                for (FlightModel item : arrivalList) {
                    Timber.d("NayChi : Arrival list orgin city >> " + item.getOrigin());
                }
            }

        }
        if (IS_DEPARTURE) {
            Timber.d("NayChi departure checked ! " + departList.size());
            flightList.addAll(departList);
        }

        Timber.d("NayChi displayFlightList final flight list >> " + flightList.size());

        Timber.d("NayChi Search airline >> " + SEARCH_AIRLINE);
        Timber.d("NayChi Search city >> " + SEARCH_CITY);

        Timber.d("NayChi SEARCH_TYPE >> SEARCH_TYPE " + SEARCH_TYPE);
        // An airline search rebuilds the city spinner and a city search rebuilds the airline grid.
        // Both depend on data onSearchAllFlight may already have filled.
        switch (SEARCH_TYPE) {

            case "AIRLINES":

                mSpinnerSelectionCount = 0;
                populateCities();

                break;

            case "CITY":
                populateAirlines();
                break;
        }


        // filter by airline or city, then by date

        ArrayList<FlightModel> flightAirlines = null;
        // Only one of the two filters applies: an airline filter wins over a city filter. With
        // neither set, all merged flights go on to the date filter.
        if (SEARCH_AIRLINE.length() > 0) {
            Timber.d("NayChi displayFlightList all SEARCH_AIRLINE " + SEARCH_AIRLINE);
            flightAirlines = filterByAirline(flightList);
        } else if (SEARCH_CITY.length() > 0) {
            Timber.d("NayChi displayFlightList all SEARCH_CITY " + SEARCH_CITY);
            flightAirlines = filterByCity(flightList);
        } else {
            flightAirlines = flightList;
        }

        Timber.d("NayChi displayFlightList all " + flightAirlines.size());
        ArrayList<FlightModel> finalList = filterByDate(flightAirlines);

        try {

            Collections.sort(finalList, new Comparator<FlightModel>() {
                DateFormat f = new SimpleDateFormat("HHmm");

                @Override
                public int compare(FlightModel o1, FlightModel o2) {
                    try {

                        if (o1.getScheduledTime().isEmpty())
                            return 0;

                        if (o2.getScheduledTime().isEmpty())
                            return 0;

                        return f.parse(o1.getScheduledTime()).compareTo(f.parse(o2.getScheduledTime()));
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (finalList != null) {
            flightAdapter.setFlightList(finalList, futureFlightHelper.getRefdate(), searchByDate, "");
        }

        // The no-result dialog appears only after each requested direction has delivered a
        // response.
        if (IS_ARRIVAL && IS_DEPARTURE) {
            if (checkedArrival && checkedDeparture) {
                if (finalList != null && finalList.size() == 0) {
                    flightHelper.noResultFoundDialog(txtSearch);
                }

            }

        } else if (IS_ARRIVAL && !IS_DEPARTURE) {
            if (checkedArrival) {
                if (finalList != null && finalList.size() == 0) {
                    flightHelper.noResultFoundDialog(txtSearch);
                }
            }
        } else if (IS_DEPARTURE && !IS_ARRIVAL) {
            if (checkedDeparture) {
                if (finalList != null && finalList.size() == 0) {
                    flightHelper.noResultFoundDialog(txtSearch);
                }
            }
        }

        // Analytics get the list that was shown, even while one direction is still pending.
        sentFlightSearchTypeAnalytic(finalList);
    }

    /**
     * Sends a Flurry event with the current filters on every call. For My Trips it posts an Adobe
     * call after 500 ms; otherwise it calls Adobe directly. With both directions on, the call is
     * made once until searchOnItemClick clears IS_BOTH_ARRIVAL_DEPARTURE.
     */
    private void sentFlightSearchTypeAnalytic(ArrayList<FlightModel> list) {
        java.util.HashMap<String, String> articleParams = new java.util.HashMap<String, String>();
        articleParams.put("flow", flow);
        articleParams.put("date", SEARCH_DATE);
        articleParams.put("airline", SEARCH_AIRLINE);
        articleParams.put("city", SEARCH_CITY);
        FlurryHelper.sendFlurryEvent("Flight_Search_Result_Filter_Change", articleParams);

        if (isFromMyTrip) {
            // This runnable takes the shared workRunnable slot. A text change before it runs
            // removes it from the handler.
            workRunnable = new Runnable() {
                public void run() {

                    String ArrDate = "";
                    String DepDate = "";
                    if (IS_ARRIVAL) {
                        ArrDate = SEARCH_DATE;
                    }

                    if (IS_DEPARTURE) {
                        DepDate = SEARCH_DATE;
                    }
                    // When only one direction is on, the report is sent only after a date change
                    // or a direction click. The click flags are cleared after use, but CHANGE_DATE
                    // stays set.
                    if (IS_ARRIVAL && IS_DEPARTURE) {
                        if (!IS_BOTH_ARRIVAL_DEPARTURE) {
                            AdobeHelper.SearchMyTripFlightResult("" + txtSearch.getText(), "", "");
                            IS_BOTH_ARRIVAL_DEPARTURE = true;
                        }

                    } else if (CHANGE_DATE || ARRIVAL_CLICK || DEPARTURE_CLICK) {
                        AdobeHelper.SearchMyTripFlightResult("" + txtSearch.getText(), DepDate, ArrDate);

                        if (DEPARTURE_CLICK) {
                            DEPARTURE_CLICK = false;
                        }

                        if (ARRIVAL_CLICK) {
                            ARRIVAL_CLICK = false;
                        }
                    }


                }
            };
            handler.postDelayed(workRunnable, 500);

        } else {

            // Outside My Trips, a one-direction search reports on every redraw, including each
            // filter change.
            if (IS_ARRIVAL && IS_DEPARTURE) {
                if (!IS_BOTH_ARRIVAL_DEPARTURE) {
                    AdobeHelper.SearchFlight(txtSearch.getText().toString(), list.size());
                    IS_BOTH_ARRIVAL_DEPARTURE = true;
                }
            } else {
                AdobeHelper.SearchFlight(txtSearch.getText().toString(), list.size());
            }
        }


    }

    /**
     * When set, the next flight-list response only updates the matching page link and is otherwise
     * handled like a normal page.
     */
    boolean loadEarlier, loadNext;

    /**
     * Takes the day chosen in the calendar, appends the time suffix, marks the search as
     * date-based and searches the current directions again.
     */
    public void handleCalendarFlightResult(String result) {
        SEARCH_DATE = result + timeFormatURL;
        searchByDate = true;
        CHANGE_DATE = true;

        searchFlight();
    }

    /**
     * Drops all page links and pending load flags and empties the merged list. It empties only the
     * direction list named by the last flow value.
     */
    public void clearList() {
        prev = null;
        next = null;
        prevArr = null;
        nextArr = null;
        loadEarlier = false;
        loadNext = false;
        flightList.clear();
        flightList = new ArrayList<FlightModel>();
        if (flow == "1") {
            arrivalList.clear();
            arrivalList = new ArrayList<FlightModel>();
        } else {
            departList.clear();
            departList = new ArrayList<FlightModel>();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //Register Event Bus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //Unregister Event Bus
        EventBus.getDefault().unregister(this);
    }

    /**
     * "LOAD_MORE_SEARCH", in any case, loads the next page. Any other string is taken as an
     * airline code and applied as a filter to the loaded flights.
     */
    @Subscribe
    public void onEvent(String valueText) {

        if (valueText.equalsIgnoreCase("LOAD_MORE_SEARCH")) {

            Timber.d("NayChi Lynn Load more method called!");

            loadMoreFlightList();
        } else {

            //Search By Airline Code
            airlineOnClick(valueText);

        }
    }

}
