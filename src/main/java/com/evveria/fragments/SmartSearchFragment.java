/*
 * Runs a search screen. Text typed in the search field is sent as a query, and the parsed results
 * fill a list. Tapping a row opens a detail or map screen chosen by the row's doc_type.
 * requestSearch records inputText and starts a WSHelper request with WSListenerImpl as its
 * listener. onSmartSearchReceived rebuilds searchList and mapSearchResult, and onItemClick later
 * reads both by row position and by title. Shop, dine, highlight, itinerary, attraction, travel
 * and retail selections read local JSON files and find the matching entry by serverId or
 * serverTitle. Amenity selections slide in a second list that drills from terminal to level, or
 * straight to car parks, using the route destinations parsed when the view is first created.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.evveria.activities.Main;
import com.evveria.adapter.SmartSearchAdapter;
import com.evveria.adapter.TerminalListAdapter;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own item-click listener and touch listener for the result list, so
 * onItemClick and onTouch below both serve listViewSearch; the terminal list has its own click
 * listener set up in addWidgets.
 */
public class SmartSearchFragment extends RootFragment implements AdapterView.OnItemClickListener,
                                                                 View.OnTouchListener
{
    private SmartSearchAdapter searchAdapter;
    private EditText txtSearch;
    private TextView txtTitle;
    private TextView txtDone;
    private ListView listViewSearch, listViewTerminal;
    private ProgressDialog pDialog;
    private View root, rootView;
    private TextView tvNoResultFound;
    /**
     * Holds the instance most recently built by newInstance; each call replaces it.
     */
    private static SmartSearchFragment fragment;
    private LinearLayout tabHost;
    /**
     * Set only for flight results; its numeric value becomes flow.
     */
    private FlightType flightType;
    /**
     * Id of the tapped dine result, compared against shop_id in onFoodReceived.
     */
    private String shopDineId;
    /**
     * Starts as the tapped flight result's id and is then replaced by the flightno of the first
     * flight returned, before the detail screen opens.
     */
    private String fligtNo;
    /**
     * String form of FlightType's number: "1" for arrival, "2" for departure.
     */
    private String flow;
    /**
     * First a yyyy-MM-dd string for the current day, used in the flight request; then overwritten
     * by the scheduled_date of the returned flight.
     */
    private String todayStr;
    private Animation slide_down;
    WSListenerImpl impl;
    private Animation slide_up;
    /**
     * Set true on the first inflation, so a later onCreateView reuses rootView instead of
     * inflating and wiring the widgets again.
     */
    private boolean mAlreadyLoaded = false;
    /**
     * Time of the last close action from SystemClock.elapsedRealtime; the Done handler ignores
     * taps that come less than 1000 ms after it.
     */
    private long lastClickTime = 0;
    /**
     * Diagonal size threshold, in inches, used by isDeviceIsLarge.
     */
    private final double checkDeviceInch = 5.5;
    SharedPreferences pref;
    private Context context;
    /**
     * Amenity entries whose name marks them as a car park and whose localRef contains "carpark";
     * shown with adapter type 3.
     */
    ArrayList<HashMap<String, String>> carparkNameList;
    HashMap<String, String> terminalMap;
    /**
     * Entries of one terminal, sorted by mapname and shown with adapter type 2; row positions
     * index into it.
     */
    ArrayList<HashMap<String, String>> levelList;
    /**
     * Flat route destination entries parsed by setTerminalList; null until a non-empty route file
     * has been parsed.
     */
    ArrayList<HashMap<String, String>> route_destination;
    /**
     * Terminal key to its amenity entries. A LinkedHashMap keeps keys in first-seen order until
     * terminalList sorts them.
     */
    HashMap<String, List<HashMap<String, String>>> terminals;
    /**
     * Sorted entries of terminals; the row position in the type 1 list indexes into it.
     */
    List<Map.Entry<String, List<HashMap<String, String>>>> terminalList;
    private TerminalListAdapter terminalAdapter;
    /**
     * While true, the key listener consumes every key event and uses back to step out of the
     * terminal drill-down instead of closing the screen.
     */
    boolean isShowTerminalList = false;
    /**
     * Id of the last tapped result. Several lookups compare it to a field of the local JSON data
     * (shop_id, name, title, attraction_id).
     */
    private String serverId = "";
    /**
     * Title of the last tapped result; it is the key into mapSearchResult and the name matched for
     * promotions.
     */
    private String serverTitle = "", strSnippet = "";
    /**
     * Latest query sent. A search response is used only when its message matches "SmartSearch#"
     * plus this value, so replies to older queries are dropped.
     */
    String inputText;
    String str_route_destination;
    /**
     * Adapter type read from the terminal list on each click: 1 terminals, 2 levels, 3 car parks.
     */
    int type = 0;
    String currentTerminal, currentLevel;
    /**
     * isTextClear is set true when the field is emptied and false when a query is sent; while
     * true, arriving search results are ignored.
     */
    boolean isLevelShow = false, isCarparkShow = false, isTextClear;
    /**
     * Measure spec of size 0 in UNSPECIFIED mode, which lets a view measure itself at its natural
     * size with no limit.
     */
    private static final int UNBOUNDED =
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    /**
     * Appended to the yyyy-MM-dd date string to form a midnight timestamp with a +08:00 offset for
     * the flight request.
     */
    private final String timeFormatURL = "T00:00:00+08:00";
    /**
     * Set by focus, layout and keyboard calls. When true, a back key does not close the screen and
     * a touch on the list only closes the keyboard.
     */
    private boolean iskeyboardShowing;
    private HomeFragment homeFragment;
    /**
     * Rows shown in the result list, built in onSmartSearchReceived; list positions index into it
     * directly.
     */
    ArrayList<HashMap<String, Object>> searchList;
    private Animation animation, animation2;
    ArrayList<String> mapNameList;
    /**
     * Result title to all result ids grouped under it; amenity results with the same title share
     * one list.
     */
    HashMap<String, ArrayList<String>> mapSearchResult;
    /**
     * Cleared when a touch on the list only closes the keyboard, and set again otherwise or when
     * the keyboard is hidden.
     */
    private boolean isEnableItemClick;
    private ImageView btnCross;
    private int limitRowCount = 0;
    private final int row3 = 3;
    private final int row5 = 5;
    /**
     * Shown while a query is in flight; hidden when a matching response arrives or when the field
     * is emptied.
     */
    private RelativeLayout loadingBar;

    /**
     * Display categories that translateDocTypeToDisplayType maps doc_type strings onto;
     * SearchDisplayTypeGeneral is the fallback for any unknown string.
     */
    public enum SEARCH_DISPLAY_TYPE
    {
        SearchDisplayTypeGeneral, SearchDisplayTypeFlightDep, SearchDisplayTypeFlightArr, SearchDisplayTypeShop, SearchDisplayTypeDine, SearchDisplayTypeShopOffer, SearchDisplayTypeDineOffer, SearchDisplayTypeAmenities, SearchDisplayTypeCity, SearchDisplayTypeAirline, SearchDisplayTypeHighlight, SearchDisplayTypeAirportInfo, SearchDisplayTypeAttraction, SearchDisplayTypeAirportServices, SearchDisplayTypeServices, SearchDisplayTypeItineraries, SearchDisplayTypeTravel, SearchDisplayTypeRetail
    };

    /**
     * Builds a new fragment and stores the tab bar and home fragment on it before it is shown;
     * onCreateView later hides the tab bar and stops the home fragment's handlers. Both may be
     * null, and each use checks for that.
     */
    public static SmartSearchFragment newInstance(LinearLayout tabHost, HomeFragment homeFragment)
    {
        // Always want new/different instance of fragment
        fragment = new SmartSearchFragment();
        fragment.tabHost = tabHost;
        fragment.homeFragment = homeFragment;
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // Marks the app as away from home while search is open; the Done handler sets it back to
        // true.
        com.evveria.activities.Main.isHome = false;
        // A new listener is built on every view creation. It must exist before getRouteDestination
        // runs below, because that method calls it.
        impl = new WSListenerImpl(getActivity());

        // Reuse path: the view survives in rootView after a back-stack return, so only focus and
        // the result list are restored. The watcher is removed here, and onResume adds it back, so
        // exactly one copy stays registered.
        if ((savedInstanceState != null || mAlreadyLoaded) && rootView != null)
        {
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            txtSearch.removeTextChangedListener(searchTextWatcher);
            if (listViewSearch.getAdapter() != null)
            {
                // A new adapter over the current searchList shows the last results again when the
                // user returns from a detail screen.
                searchAdapter = new SmartSearchAdapter(context, searchList);
                listViewSearch.setAdapter(searchAdapter);
                listViewSearch.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // First-creation path: inflate, attach the entry animation, parse route destinations
            // and wire every widget.
            mAlreadyLoaded = true;
            slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.detail_slide_up);
            rootView = inflater.inflate(R.layout.fragment_smart_search, container, false);
            // Work that waits for the slide-up to finish: a connection check and hiding the tab
            // bar.
            slide_up.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    try
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {

                                // With no connection, a dialog is shown that the user cannot
                                // cancel; its OK button runs the Done handler and so closes the
                                // search screen.
                                if (!Helpers.checkConnection(getActivity()))
                                {
                                    AlertDialog dialognoconnection =
                                        new AlertDialog.Builder(getActivity())
                                            .setTitle(com.fenrelio.sdk.R.string.app_name)
                                            .setMessage(R.string.alert_no_connection)
                                            .setPositiveButton(getString(R.string.ok_button),
                                                               new DialogInterface.OnClickListener()
                                                               {
                                                                   public void onClick(DialogInterface dialog,
                                                                                       int which)
                                                                   {
                                                                       txtDone.performClick();
                                                                   }
                                                               }).create();
                                    dialognoconnection.show();
                                    // Turning off cancel and outside-touch dismissal leaves OK as
                                    // the only way out of the dialog.
                                    dialognoconnection.setCancelable(false);
                                    dialognoconnection.setCanceledOnTouchOutside(false);
                                }
                                // Hides the tab bar while search is on screen; tabHost is null
                                // when newInstance received none.
                                if (null != tabHost)
                                {
                                    tabHost.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            rootView.setAnimation(slide_up);
            root = rootView;
            // The application context outlives the activity and is used for the adapters rebuilt
            // from searchList.
            context = getActivity().getApplicationContext();
            pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Parses the local route destination file now, so amenity taps can group entries by
            // terminal without waiting.
            getRouteDestination();
            // Binds every view and listener. It has to run before the txtSearch focus listener
            // below and before onResume adds the text watcher.
            addWidgets(rootView);

            rootView.setFocusableInTouchMode(true);
            // A finger lifted on the empty screen area closes the keyboard; returning true
            // consumes the touch.
            rootView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_UP:
                        {
                            hideKeyboard();
                            return true;
                        }
                    }

                    return false;
                }
            });
            try
            {
                // Pauses the home fragment's handlers through static calls while search is open,
                // but only when a home fragment was passed in; any failure is swallowed.
                getActivity().runOnUiThread(new Runnable() {
                    public void run()
                    {
                        if (homeFragment != null)
                        {
                            HomeFragment.stopmHandler();
                            HomeFragment.stopTimmerHandler();
                        }
                    }
                });

            }
            catch (Exception ex)
            {

            }

        }

        if (null != rootView)
        {
            // Back handling has two modes. Inside the terminal drill-down, back steps up one
            // level. Otherwise it closes the screen.
            rootView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    Log.e("SmartSearch", "back1");

                    // Every key event is consumed here, but the step back happens only for
                    // non-down events, so one press moves up one level. The order is: car parks go
                    // back to the level list, levels go back to the terminal list, and the
                    // terminal list slides out so the results return.
                    if (isShowTerminalList)
                    {
                        if (event.getAction() != KeyEvent.ACTION_DOWN)
                        {
                            if (isCarparkShow)
                            {
                                terminalAdapter = new TerminalListAdapter(SmartSearchFragment.this,
                                                                          levelList,
                                                                          2);
                                listViewTerminal.setAdapter(terminalAdapter);
                                isCarparkShow = false;
                            }
                            else if (isLevelShow)
                            {
                                terminalAdapter = new TerminalListAdapter(SmartSearchFragment.this,
                                                                          terminalList,
                                                                          1);
                                listViewTerminal.setAdapter(terminalAdapter);
                                isLevelShow = false;
                            }
                            else
                            {
                                Log.d("RemoveTerminalList", "remove terminal list");
                                RemoveTerminalList(listViewTerminal, false);
                            }
                        }
                        return true;
                    }
                    // Outside the drill-down, only a back key release closes the screen, and only
                    // when the keyboard is not flagged as showing; otherwise false lets other
                    // handlers take the event.
                    if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK))
                    {
                        if (!iskeyboardShowing)
                        {
                            // Records the close time, so a Done tap within the next 1000 ms is
                            // ignored instead of popping the back stack a second time.
                            lastClickTime = SystemClock.elapsedRealtime();
                            if (null != homeFragment)
                            {
                                homeFragment.BackFromSmartSearch();
                            }
                            // The slide-down animation is attached before the pop so the view
                            // animates out as it is removed.
                            root.setAnimation(slide_down);
                            getFragmentManager().popBackStack();
                            return true;
                        }
                    }

                    return false;
                }
            });
        }

        if (txtSearch != null)
        {
            // Set on every view creation because the reused view keeps the same EditText.
            txtSearch.setOnFocusChangeListener(new OnFocusChanged());
        }

        return rootView;
    }

    /**
     * Sets the keyboard flag as soon as the search field gains focus, before detectKeyboard's next
     * layout check confirms it.
     */
    private class OnFocusChanged implements View.OnFocusChangeListener
    {

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                txtSearch.requestFocus();
                iskeyboardShowing = true;
            }

        }
    }

    /**
     * Sorts the list in place, ascending by key with String.compareTo, and returns the same list.
     * The order is plain text order, so "T10" sorts before "T2". Equal keys compare as 0, and the
     * sort is stable, so they keep their order.
     */
    public List<Map.Entry<String, List<HashMap<String, String>>>> sortTerminalList(List<Map.Entry<String, List<HashMap<String, String>>>> list)
    {
        Collections.sort(list, new Comparator<Map.Entry<String, List<HashMap<String, String>>>>()
        {
            @Override
            public int compare(Map.Entry<String, List<HashMap<String, String>>> firstEntry,
                               Map.Entry<String, List<HashMap<String, String>>> secondEntry)
            {
                if (!firstEntry.getKey().toString().equals(secondEntry.getKey().toString()))
                    return (firstEntry.getKey().toString().compareTo(secondEntry.getKey()
                        .toString()));
                return 0;
            }
        });
        return list;
    }

    /**
     * Sorts levels in place by mapname text order and returns the same list. Every entry must
     * carry a mapname, or toString on the missing value throws.
     */
    public ArrayList<HashMap<String, String>> sortLevelList(ArrayList<HashMap<String, String>> list)
    {
        Collections.sort(list, new Comparator<HashMap<String, String>>()
        {

            @Override
            public int compare(HashMap<String, String> firstEntry,
                               HashMap<String, String> secondEntry)
            {
                if (!firstEntry.get("mapname").toString()
                    .equals(secondEntry.get("mapname").toString()))
                    return firstEntry.get("mapname").toString()
                        .compareTo(secondEntry.get("mapname").toString());
                return 0;
            }
        });
        return list;
    }

    /**
     * Same mapname text order as sortLevelList, without the equality shortcut, which gives the
     * same result; car park entries must also all carry a mapname.
     */
    public ArrayList<HashMap<String, String>> sortCarparkList(ArrayList<HashMap<String, String>> list)
    {
        Collections.sort(list, new Comparator<HashMap<String, String>>()
        {

            @Override
            public int compare(HashMap<String, String> firstEntry,
                               HashMap<String, String> secondEntry)
            {
                return firstEntry.get("mapname").toString()
                    .compareTo(secondEntry.get("mapname").toString());
            }
        });
        return list;
    }

    /**
     * Finds each view, sets its starting visibility and attaches click, touch and text handling.
     * It ends by scheduling the keyboard to open. The terminal list and loading bar start hidden,
     * and the cross button stays hidden until text is typed.
     */
    private void addWidgets(View rootView)
    {
        tvNoResultFound = (TextView)rootView.findViewById(R.id.tvNoResultFound);
        tvNoResultFound.setVisibility(View.GONE);
        // Loaded here because both the Done handler and the back key attach it before popping the
        // fragment.
        slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.detail_slide_down);
        txtTitle = (TextView)rootView.findViewById(R.id.lblTopbar);
        txtDone = (TextView)rootView.findViewById(R.id.lbl_done);
        txtDone.setVisibility(View.VISIBLE);
        txtTitle.setText(local.getNameLocalized("Search"));
        txtSearch = (EditText)rootView.findViewById(R.id.txtSmartSearch);
        listViewSearch = (ListView)rootView.findViewById(R.id.lstSmartsearch);
        listViewSearch.setOnItemClickListener(this);

        listViewTerminal = (ListView)rootView.findViewById(R.id.lstTerminal);
        listViewTerminal.setClickable(true);
        // Drill-down clicks on the terminal list. The adapter's type tells whether the row is a
        // terminal, a level or a car park.
        listViewTerminal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long l)
            {
                if (listViewTerminal.getAdapter() != null)
                {
                    // Without an adapter the previous type stays in effect.
                    type = ((TerminalListAdapter)listViewTerminal.getAdapter()).getType();
                }
                // Terminal row: the terminal label comes from the row position, not the map key,
                // so position 0 gives "T1". That terminal's entries become levelList, which is
                // sorted and shown as type 2.
                if (type == 1)
                {
                    currentTerminal = "T" + String.valueOf(position + 1);
                    levelList = (ArrayList<HashMap<String, String>>)terminalList.get(position).getValue();
                    sortLevelList(levelList);
                    terminalAdapter = new TerminalListAdapter(SmartSearchFragment.this,
                                                              levelList,
                                                              2);
                    listViewTerminal.setAdapter(terminalAdapter);
                    isLevelShow = true;
                }
                else if (type == 2)
                {
                    // Level row: opens the map screen for this level, with pins for every grouped
                    // result id on that map.
                    HashMap<String, String> selectHashMap = levelList.get(position);
                    String map_name = selectHashMap.get("mapname").toString();
                    // mapname must have at least four characters. For a mapname "ABCDEF",
                    // currentLevel is "CDEF" and level is "CD".
                    currentLevel = map_name.substring(2);
                    isLevelShow = true;
                    String level = map_name.substring(2, 4);
                    String ids_for_app = "";
                    // Collects the ids grouped under the tapped title that contain this map name,
                    // each followed by a comma. With ids "x_M1_a" and "y_M2_b" and map name "M1",
                    // the result is "x_M1_a,".
                    for (String id : mapSearchResult.get(serverTitle))
                    {
                        if (id.contains(map_name))
                        {
                            ids_for_app += id + ",";
                        }
                    }
                    // HomeFragment's static selection fields are set before the map fragment is
                    // created; the shop names are blanked.
                    HomeFragment.sShopMapName = map_name;
                    HomeFragment.sShopName = "";
                    HomeFragment.sShopName_zh = "";

                    Bundle mBundle = new Bundle();
                    mBundle.putString("mapName", map_name);
                    mBundle.putString("selLevel", level);
                    mBundle.putString("plotPin", "yes");
                    mBundle.putString("setSearchText", "yes");
                    mBundle.putString("fromService", "amenities");
                    mBundle.putString("map_item_id", ids_for_app);
                    mBundle.putString("name", selectHashMap.get("name"));
                    mBundle.putBoolean("smart_search", true);
                    mBundle.putString("id_for_map", ids_for_app);
                    // The id array is added only when at least one id matched. split drops the
                    // trailing empty piece, so "x,y," gives two ids.
                    if (ids_for_app.length() > 0)
                    {
                        mBundle.putStringArray("ids_for_app", ids_for_app.split(","));
                    }
                    // Replaces the main content container and adds the change to the back stack,
                    // so back returns to this search screen.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.realtabcontent, LanleTorFragment
                        .newBundleInstance(mBundle));
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
                else if (type == 3)
                {

                    // Car park row: opens the map for one car park entry directly. Its own
                    // map_item_id and localRef go into the bundle.
                    HashMap<String, String> selectCarPark = carparkNameList.get(position);
                    String map_name = selectCarPark.get("mapname").toString();
                    // These name checks reverse the terminal or suffix change that setTerminalList
                    // made to mapname, so the map receives the name it would have received without
                    // that change. The first matching check wins.
                    if (selectCarPark.get("name").contains("T1 Car"))
                    {
                        map_name = map_name.replace("T1", "T2");
                    }
                    else if (selectCarPark.get("name").contains("3A")
                        || selectCarPark.get("name").contains("4A"))
                    {
                        map_name = map_name.replace("A", "");
                    }
                    else if (selectCarPark.get("name").contains("3B")
                        || selectCarPark.get("name").contains("4B"))
                    {
                        map_name = map_name.replace("B", "");
                    }
                    // Everything after the first two characters of the adjusted map name is used
                    // as the level.
                    String level = map_name.substring(2);
                    HomeFragment.sShopMapName = map_name;
                    HomeFragment.sShopName = "";
                    HomeFragment.sShopName_zh = "";

                    Bundle mBundle = new Bundle();
                    mBundle.putString("mapName", map_name);
                    mBundle.putString("selLevel", level);
                    mBundle.putString("plotPin", "yes");
                    mBundle.putString("setSearchText", "yes");
                    mBundle.putString("fromService", "amenities");
                    mBundle.putString("map_item_id", selectCarPark.get("map_item_id"));
                    mBundle.putString("name", selectCarPark.get("name"));
                    mBundle.putBoolean("smart_search", true);
                    mBundle.putString("id_for_app", selectCarPark.get("localRef"));
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.realtabcontent, LanleTorFragment
                        .newBundleInstance(mBundle));
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            }

        });
        // Hidden until an amenity result is tapped; isShowTerminalList follows it so back closes
        // the screen at first.
        listViewTerminal.setVisibility(View.GONE);
        isShowTerminalList = false;

        loadingBar = (RelativeLayout)rootView.findViewById(R.id.loadingPanel);
        loadingBar.setVisibility(View.GONE);
        // Shown during shop, dine, highlight, attraction and services lookups. It can be cancelled
        // by the user, and each handler dismisses it when done.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(com.fenrelio.sdk.R.string.loading));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);

        btnCross = (ImageView)rootView.findViewById(R.id.btnCross);
        // Clears the field, which makes the watcher take its empty-text path, and drops the result
        // adapter; nothing happens when the field is already empty.
        btnCross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (txtSearch != null)
                {
                    if (txtSearch.getText().toString().equalsIgnoreCase("") == false)
                    {
                        txtSearch.setText("");
                        if (listViewSearch != null)
                        {
                            try
                            {
                                listViewSearch.setAdapter(null);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // The watcher's onTextChanged shows the button whenever the field has text.
        btnCross.setVisibility(View.GONE);

        // Closes search. A tap less than 1000 ms after the last close is ignored. For example,
        // taps at 5000 ms and 5600 ms leave only the first one acting. Main.isHome is set even for
        // an ignored tap.
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                com.evveria.activities.Main.isHome = true;
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                hideKeyboard();
                if (null != homeFragment)
                {
                    homeFragment.BackFromSmartSearch();
                }
                // The slide-down is attached before popping, as in the back key path.
                root.setAnimation(slide_down);
                getFragmentManager().popBackStack();
            }
        });

        // Touches on the result list go to onTouch, which decides whether the touch only closes
        // the keyboard.
        listViewSearch.setOnTouchListener(this);
        isEnableItemClick = true;
        // After 350 ms the keyboard is opened, with its own 8 ms delay, and keyboard detection
        // starts on the laid-out view.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run()
            {
                showKeyboard();
                detectKeyboard(rootView);
            }
        }, 350);
        // Starts with no query, so no response can match until the user types.
        inputText = "";
    }

    /**
     * Posts an 8 ms delayed request that focuses the root and asks the input method to show the
     * keyboard. Any failure, such as a fragment no longer attached to its activity, is caught and
     * only printed.
     */
    public void showKeyboard()
    {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run()
            {
                try
                {
                    InputMethodManager imm =
                        (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    root.requestFocus();
                    imm.showSoftInput(root, 0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 8);
    }

    /**
     * Acts only when some view has focus. It hides the keyboard from that view's window and resets
     * both the keyboard flag and the item-click flag.
     */
    public void hideKeyboard()
    {
        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm =
                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            iskeyboardShowing = false;
            isEnableItemClick = true;
        }
    }

    /**
     * Measures the first row of the field's adapter with no size limit and returns its natural
     * height in pixels. The adapter must exist and have at least one item.
     */
    public int getItemHeightofAutoCompleteTextView(AutoCompleteTextView acTextView)
    {
        ListAdapter mListAdapter = acTextView.getAdapter();
        int itemHeight = 0;
        View mView = mListAdapter.getView(0, null, null);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                              RelativeLayout.LayoutParams.WRAP_CONTENT));
        mView.measure(UNBOUNDED, UNBOUNDED);
        itemHeight = mView.getMeasuredHeight();
        return itemHeight;
    }

    /**
     * Lower-cases the doc type and matches it exactly, so "Gate" maps to
     * SearchDisplayTypeAirportServices. "event" and "events" share Highlight, and belt, gate and
     * row share AirportServices. Any other string stays General.
     */
    private SEARCH_DISPLAY_TYPE translateDocTypeToDisplayType(String docType)
    {
        SEARCH_DISPLAY_TYPE displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeGeneral);
        String d = docType.toLowerCase();
        if (d.equals("flightdatadep"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeFlightDep);
        }
        else if (d.equals("flightdataarr"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeFlightArr);
        }
        else if (d.equals("shop"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeShop);
        }
        else if (d.equals("dine"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeDine);
        }
        else if (d.equals("shop_offer"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeShopOffer);
        }
        else if (d.equals("dine_offer"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeDineOffer);
        }
        else if (d.equals("amenities"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeAmenities);
        }
        else if (d.equals("city"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeCity);
        }
        else if (d.equals("airlines"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirline);
        }
        else if (d.equals("event") || d.equals("events"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeHighlight);
        }
        else if (d.equals("airport_info"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportInfo);
        }
        else if (d.equals("attraction"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeAttraction);
        }
        else if (d.equals("belt") || d.equals("gate") || d.equals("row"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportServices);
        }
        else if (d.equals("services"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeServices);
        }
        else if (d.equals("itineraries"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeItineraries);
        }
        else if (d.equals("travel_deal"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeTravel);
        }
        else if (d.equals("retail_promo"))
        {
            displayType = (SEARCH_DISPLAY_TYPE.SearchDisplayTypeRetail);
        }

        return displayType;
    }

    /**
     * Routes a tapped result by its display type. Some branches open a screen at once, others read
     * a local JSON file or send a request first. position indexes searchList directly because the
     * adapter is built over that same list.
     */
    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long l)
    {
        // The tapped result's id and title are kept in fields because the listener callbacks and
        // helper methods match against them later.
        HashMap<String, Object> selectedSuggestion = searchList.get(position);
        String docType = (String)selectedSuggestion.get("doc_type");
        serverId = (String)selectedSuggestion.get("id");
        serverTitle = (String)selectedSuggestion.get("title");
        String title = serverTitle;

        SEARCH_DISPLAY_TYPE displayType = translateDocTypeToDisplayType(docType);

        // supported formats:
        // id - shops(could be dine),
        // cities , attraction , flight data (arr and dep ) , airlines,
        // amenities, highlights, airport info, services

        HashMap<String, String> selectItem = new HashMap<String, String>();
        selectItem.put("id", serverId);
        selectItem.put("docType", docType);
        // Records the id, the doc type and the current search text for analytics.
        selectItem.put("search_value", txtSearch.getText().toString());
        FlurryHelper.sendFlurryEvent("Smart queryData cell click", selectItem);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("s.evar9", docType);
        data.put("s.prop9", docType);
        Analytics.trackAction("s.event22", data);

        // Only today is ever chosen here, so the flight branch always sends the request for the
        // current day.
        PeriodMode period = PeriodMode.kToday;

        // Flight results: the result id is taken as the flight number and looked up for today in
        // the chosen direction.
        if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeFlightArr
            || displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeFlightDep)
        {
            flightType = null;
            if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeFlightArr)
            {
                flightType = FlightType.kArrival;
            }
            else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeFlightDep)
            {
                flightType = FlightType.kDeparture;
            }

            fligtNo = "";
            fligtNo = serverId;
            // With kArrival this gives "1", with kDeparture "2".
            flow = String.valueOf(flightType.getNumVal());
            if (period == PeriodMode.kToday)
            {
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                todayStr = simpleDateFormat.format(date);
                // The reply comes back through the listener's onGetFlightListReceived, which opens
                // the detail screen for the first flight returned.
                new WSHelper("GETFLIGHTDETAIL").getFlightList(impl,
                                                              flow,
                                                              "",
                                                              fligtNo,
                                                              "",
                                                              "1",
                                                              todayStr + timeFormatURL,
                                                              true);
            }
        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeShop)
        {
            // Shop and dine data come from a local file and are passed straight to the listener
            // callback, with no network request.
            pDialog.show();
            shopDineId = serverId;
            String contents = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
            impl.onShopListReceived(contents);
        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeDine)
        {
            pDialog.show();
            shopDineId = serverId;
            String contents = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");
            impl.onFoodReceived(contents);
        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeShopOffer)
        {
            // Offers are matched against the same shop or dine file by title in
            // onPromotionItemClick.
            String contents = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
            onPromotionItemClick(contents, "shop");
        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeDineOffer)
        {
            String contents = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");
            onPromotionItemClick(contents, "dine");
        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeAmenities)
        {
            // title with carpark amenity
            mapNameList = new ArrayList<String>();
            // Amenities: the grouping collections are rebuilt on every tap, so data from an
            // earlier selection never carries over.
            levelList = new ArrayList<HashMap<String, String>>();
            terminalMap = new HashMap<String, String>();
            terminals = new LinkedHashMap<String, List<HashMap<String, String>>>();
            carparkNameList = new ArrayList<HashMap<String, String>>();

            // Ids grouped under the tapped title by onSmartSearchReceived.
            ArrayList<String> resultList = mapSearchResult.get(serverTitle);
            if (null != route_destination)
            {
                String hashMapEntry = "";
                String terminalNum = "";
                // Only entries in the amenities category are considered. Car park entries are
                // collected whether or not their id was returned by the search. All other
                // amenities are grouped under their terminal.
                for (HashMap<String, String> item : route_destination)
                {
                    if (item.get("category").toString().equalsIgnoreCase("amenities"))
                    {
                        if (false == item.get("name").contains("Car Park")
                            && false == item.get("name").contains("Car park"))
                        {
                            // An item matches only when its id equals one of the result ids.
                            if (resultList.contains(item.get("map_item_id").toString()))
                            {
                                hashMapEntry = item.get("mapname").toString();
                                // One entry per map name: a second entry on a map already seen is
                                // skipped.
                                if (mapNameList.contains(hashMapEntry) == false)
                                    mapNameList.add(hashMapEntry);
                                else
                                    continue;
                                // The display_terminal key is written into the shared
                                // route_destination entry itself, so it stays there for later
                                // taps.
                                item.put("display_terminal", hashMapEntry);
                                terminalNum = ShopHelper.getTerminal(hashMapEntry, 1);
                                addToMap(terminals, terminalNum, item);
                            }
                        }
                        else if (item.get("localRef").contains("carpark"))
                        {
                            // Car park entries come from the route data as a whole, not from the
                            // search result ids.
                            carparkNameList.add(item);
                        }
                    }

                }
            }
            // A title containing "Carpark" skips the terminal step and shows the car park list;
            // any other title shows terminals first.
            if (title.contains("Carpark"))
            {
                sortCarparkList(carparkNameList);
                terminalAdapter = new TerminalListAdapter(SmartSearchFragment.this,
                                                          carparkNameList,
                                                          3);
                listViewTerminal.setAdapter(terminalAdapter);
                isLevelShow = false;
            }
            else
            {
                terminalList = new ArrayList<Map.Entry<String, List<HashMap<String, String>>>>(terminals.entrySet());
                sortTerminalList(terminalList);

                terminalAdapter = new TerminalListAdapter(SmartSearchFragment.this,
                                                          terminalList,
                                                          1);
                listViewTerminal.setAdapter(terminalAdapter);
                isLevelShow = false;
            }

            // Both lists slide left over 500 ms, by the width of the tapped row: results move out
            // and the terminal list moves in from the right. setFillAfter keeps each list at its
            // end position.
            animation = new TranslateAnimation(0, -v.getWidth(), 0, 0);
            animation.setDuration(500);
            animation.setFillAfter(true);

            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Once the slide ends, the result list loses its adapter and is hidden behind
                    // the terminal list.
                    listViewSearch.setAdapter(null);
                    listViewSearch.setVisibility(View.GONE);
                    isShowTerminalList = true;
                }
            });
            animation2 = new TranslateAnimation(v.getWidth(), 0, 0, 0);
            animation2.setDuration(500);
            animation2.setFillAfter(true);
            listViewSearch.startAnimation(animation);
            listViewTerminal.setVisibility(View.VISIBLE);
            listViewTerminal.startAnimation(animation2);
            // Set before the animation ends as well, so a back press during the slide is already
            // handled as a drill-down step.
            isShowTerminalList = true;
        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeCity
            || displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirline)
        {

            // City and airline results open the flight list screen. Its auto search runs on the
            // result title with flow "1".
            Bundle mFlightDetailBundle = new Bundle();
            mFlightDetailBundle.putString("from", "here");
            mFlightDetailBundle.putBoolean("isAutoSearch", true);
            mFlightDetailBundle.putString("flow", "1");
            mFlightDetailBundle.putString("searchString", serverTitle);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            MyMainFragment fragment = new MyMainFragment();
            fragment.setArguments(mFlightDetailBundle);
            transaction.replace(R.id.realtabcontent, fragment);
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.commit();
        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeHighlight)
        {
            pDialog.show();
            String contents = FileReadWriteHelper.readAutoUpdateFile("highlight.json");
            impl.onPromotionsReceived(contents);
        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportInfo)
        {

            // For airport information the result id itself is passed as the page URL.
            String id = serverId;
            String titleLocalized = serverTitle;

            TemplateWebViewFragment aInstance = new TemplateWebViewFragment();
            Bundle aBundleInstance = new Bundle();
            aBundleInstance.putString("name", titleLocalized);
            aBundleInstance.putString("title", titleLocalized);
            aBundleInstance.putInt("imgHeader", R.drawable.header_passengerguide);
            String website_url = id;
            aBundleInstance.putString("url", website_url);
            aInstance.setArguments(aBundleInstance);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.realtabcontent, aInstance);
            transaction.addToBackStack(null);
            transaction.commit();

        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeAttraction)
        {

            // Attraction and services results both read Constant.FILE_ATTRACTION. The dialog is
            // dismissed right after the lookup, and an empty file opens nothing.
            pDialog.show();
            Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            String contents = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
            if (contents != null && !contents.equals(""))
            {
                GotoAttractionOrServices(contents, "attraction");
            }
            pDialog.dismiss();

        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportServices)
        {
            // Get id, snippet part and Type to show
            String id = (String)selectedSuggestion.get("keyword");
            // The snippet is split on commas into floor level names.
            strSnippet = (String)selectedSuggestion.get("snippet");
            List<String> floorLevelName = Arrays.asList(strSnippet.split(","));

            HomeFragment.sShopMapName = id;
            HomeFragment.sShopMapName = "" + serverTitle;
            HomeFragment.sShopName = "" + serverTitle;
            HomeFragment.sShopName_zh = "" + serverTitle;

            // The raw doc type picks the LanleTorFragment factory for a belt, a check-in row or a
            // gate. Each one receives the result keyword and the result id.
            if (docType.equals("belt"))
            {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.realtabcontent, LanleTorFragment
                    .newBeltGatePinInstance(id, docType, ((String)selectedSuggestion.get("id"))));
                transaction.addToBackStack(null);
                transaction.commit();
            }
            else if (docType.equals("row"))
            {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.realtabcontent, LanleTorFragment
                    .newCheckinRowPinInstance(id, ((String)selectedSuggestion.get("id"))));
                transaction.addToBackStack(null);
                transaction.commit();
            }
            else if (docType.equals("gate"))
            {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction
                    .replace(R.id.realtabcontent, LanleTorFragment
                        .newGatePinInstance(id, ((String)selectedSuggestion.get("id"))));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeServices)
        {

            // Same lookup as attraction, except that the web view gets no "from" label.
            pDialog.show();
            Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            String contents = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
            if (contents != null && !contents.equals(""))
            {
                GotoAttractionOrServices(contents, "services");
            }
            pDialog.dismiss();

        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeItineraries)
        {

            // The listener builds every itinerary category, but opens the detail only for the
            // category whose name matches the result id.
            String contents = FileReadWriteHelper.readAutoUpdateFile("itineraries.json");
            if (contents != null && !contents.equals(""))
            {
                impl.onItineraryReceived(contents);
            }

        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeTravel)
        {
            // The file array goes to toTravelOrRetailDetail with 0 for travel and 1 for retail. A
            // parse error is only printed.
            String contents = FileReadWriteHelper.readAutoUpdateFile("travel_deal.json");
            JSONArray array = null;
            try
            {
                array = new JSONArray(contents);
                toTravelOrRetailDetail(array, 0);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeRetail)
        {

            String contents = FileReadWriteHelper.readAutoUpdateFile("retail.json");
            JSONArray array = null;
            try
            {
                array = new JSONArray(contents);
                toTravelOrRetailDetail(array, 1);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        else if (displayType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeGeneral)
        {
            // For a general result, only transfer, airline lounge and city train doc types open a
            // map pin. They are compared exactly as received, without lower-casing; all other doc
            // types do nothing.
            if (selectedSuggestion.containsKey("doc_type"))
            {
                if (selectedSuggestion.get("doc_type").equals("transfer")
                    || selectedSuggestion.get("doc_type").equals("airline_lounge")
                    || selectedSuggestion.get("doc_type").equals("citytrain"))
                {

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.realtabcontent, LanleTorFragment
                        .newPinInstance(((String)selectedSuggestion.get("id"))));
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            }
        }
    }

    /**
     * Works out the diagonal in inches from pixel counts and dpi. For example, 1080 by 1920 pixels
     * at 400 dpi is 2.7 by 4.8 inches, about 5.51 diagonally, which is at least 5.5 and so counts
     * as large.
     */
    private boolean isDeviceIsLarge()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        return diagonalInches >= checkDeviceInch;
    }

    /**
     * Infers keyboard state on every layout pass by comparing the root view height with the
     * visible window frame. A gap of more than 100 pixels is taken as the keyboard being open.
     */
    private void detectKeyboard(final View activityRootView)
    {
        final View contentView1 = activityRootView.findViewById(R.id.layoutSmartSearch);
        contentView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that
                // area still visible.
                contentView1.getWindowVisibleDisplayFrame(r);

                // For example, a root height of 1920 with a visible frame from 63 to 1200 leaves
                // 1920 minus 1137, which is 783, and counts as keyboard showing.
                int heightDiff = contentView1.getRootView().getHeight() - (r.bottom - r.top);

                // When open, focus moves from the root back to the search field so typed
                // characters reach it.
                if (heightDiff > 100)
                {

                    Log.d("detectKB", "Keyboard showing ###");
                    iskeyboardShowing = true;
                    // remove the cursor from edittext in the layout
                    root.clearFocus();
                    // give the focus back to the edittext to show input
                    // character
                    // on the edittext
                    txtSearch.requestFocus();
                }
                else
                {
                    // When closed, focus returns to the root, which has the key listener that
                    // handles back.
                    Log.d("detectKB", "Keyboard not show ###");
                    iskeyboardShowing = false;
                    root.clearFocus();
                    root.requestFocus();
                }
            }
        });
    }

    /**
     * When a press starts on the list while the keyboard is showing, that press only closes the
     * keyboard. The selector becomes transparent, so the row does not look selected. Otherwise the
     * normal selector is restored.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (iskeyboardShowing)
            {
                hideKeyboard();
                isEnableItemClick = false;
                listViewSearch.setSelector(new ColorDrawable(0));
            }
            else
            {
                isEnableItemClick = true;
                listViewSearch.setSelector(R.drawable.list_selector_white);
            }

            // Always returns false so the list still processes the touch, which means item clicks
            // still fire.
            return false;
        }
        return false;
    }

    /**
     * Appends value to the list stored under key, creating the list the first time a key appears.
     * With a LinkedHashMap target, keys keep the order in which they first appeared.
     */
    public void addToMap(HashMap<String, List<HashMap<String, String>>> target,
                         String key,
                         HashMap<String, String> value)
    {
        if (!target.containsKey(key))
        {
            target.put(key, new ArrayList<HashMap<String, String>>());
        }
        List<HashMap<String, String>> group = target.get(key);
        group.add(value);
    }

    /**
     * Reads the local route destination file and passes it straight to the listener, which parses
     * it into route_destination. impl must be set before this runs.
     */
    private void getRouteDestination()
    {
        str_route_destination = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
        impl.onRouteDestinationsReceived(str_route_destination);
    }

    /**
     * Parses the route JSON array into flat string maps. category, name and mapname are required:
     * if any is missing, the exception ends the loop, and only the entries already parsed stay in
     * route_destination. Other fields are optional, and a missing one is simply left out.
     */
    private void setTerminalList(String content)
    {
        // A fresh list each time, so a second parse replaces the earlier entries instead of adding
        // to them.
        route_destination = new ArrayList<HashMap<String, String>>();

        try
        {
            JSONArray route_desArray = new JSONArray(content);
            for (int i = 0; i < route_desArray.length(); i++)
            {
                HashMap<String, String> route_desHashMap = new HashMap<String, String>();
                JSONObject entry = route_desArray.getJSONObject(i);

                route_desHashMap.put("category", entry.get("category").toString());
                String map_name = "";
                // Car park names get a changed mapname. "T1 Car" names have "T2" replaced by "T1",
                // and 3A/4A or 3B/4B names get "A" or "B" appended. For example, "XY3" for a "3A"
                // name becomes "XY3A". The terminal list click handler reverses these changes
                // before it opens the map.
                if (entry.get("name").toString().contains("T1 Car"))
                {
                    map_name = entry.get("mapname").toString().replace("T2", "T1");
                    route_desHashMap.put("mapname", map_name);
                }
                else if (entry.get("name").toString().contains("3A")
                    || entry.get("name").toString().contains("4A"))
                {
                    map_name = entry.get("mapname").toString() + "A";
                    route_desHashMap.put("mapname", map_name);
                }
                else if (entry.get("name").toString().contains("3B")
                    || entry.get("name").toString().contains("4B"))
                {
                    map_name = entry.get("mapname").toString() + "B";
                    route_desHashMap.put("mapname", map_name);
                }
                else
                {
                    route_desHashMap.put("mapname", entry.get("mapname").toString());
                }
                // Each optional field has its own try, so a missing key skips only that field.
                try
                {
                    route_desHashMap.put("localRef", entry.get("localRef").toString());
                }
                catch (Exception e)
                {
                }

                try
                {
                    route_desHashMap.put("name", entry.get("name").toString());
                }
                catch (Exception e)
                {
                }
                // id_for_app is stored first under map_item_id. A map_item_id present in the entry
                // then overwrites it, so map_item_id wins when both exist.
                try
                {
                    route_desHashMap.put("map_item_id", entry.get("id_for_app").toString());
                }
                catch (Exception e)
                {
                }
                try
                {
                    route_desHashMap.put("map_item_id", entry.get("map_item_id").toString());
                }
                catch (Exception e)
                {
                }

                try
                {
                    route_desHashMap.put("name_zh", entry.get("name_zh").toString());
                }
                catch (Exception e)
                {
                }

                // Entries are added in file order.
                route_destination.add(route_desHashMap);
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The watcher is added here, after the view exists. Any copy already registered is
        // removed first so only one copy is registered.
        txtSearch.removeTextChangedListener(searchTextWatcher);
        txtSearch.addTextChangedListener(searchTextWatcher);
    }

    /**
     * Slides the terminal list out to the right and the result list back in, each over 100 ms.
     * Results become visible when the slide ends. The flag is false from the start of the slide.
     * When isShowAutoCompleteList is false, the results are rebuilt from searchList; when it is
     * true, the adapter is left as it is.
     */
    private void RemoveTerminalList(View v, boolean isShowAutoCompleteList)
    {

        // The tapped view's width sets the slide distance; the key listener passes the terminal
        // list itself.
        animation = new TranslateAnimation(0, v.getWidth(), 0, 0);
        animation.setDuration(100);
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation)
            {
                isShowTerminalList = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                listViewSearch.setVisibility(View.VISIBLE);
            }
        });
        animation2 = new TranslateAnimation(v.getWidth(), 0, 0, 0);
        animation2.setDuration(100);
        animation2.setFillAfter(true);
        listViewTerminal.startAnimation(animation);
        listViewSearch.startAnimation(animation2);

        // The back key path passes false, so the last results reappear. The typing and
        // empty-result paths pass true because new results come from the query.
        if (!isShowAutoCompleteList)
        {
            listViewSearch.setAdapter(new SmartSearchAdapter(context, searchList));
        }
    }

    /**
     * Finds each entry whose title equals the tapped result's id. The second argument picks travel
     * (0) or retail (1). Every matched entry must carry all the fields read below, or the
     * exception stops the search. The loop does not stop at the first match.
     */
    private void toTravelOrRetailDetail(JSONArray array, int isTravelOrReatail)
    {

        JSONObject categoryObject;
        try
        {
            for (int i = 0; i < array.length(); i++)
            {
                categoryObject = array.getJSONObject(i);

                // Object equality is used, so the JSON title must be a string for it to equal
                // serverId.
                if (categoryObject.get("title").equals(serverId))
                {

                    String id = "";
                    if (categoryObject.has("id"))
                        id = categoryObject.get("id").toString();
                    String titleEN = categoryObject.get("title").toString();
                    String titleCN = categoryObject.get("title_zh").toString();
                    String descEN = categoryObject.get("description").toString();
                    String descCN = categoryObject.get("description_zh").toString();
                    String start_date = categoryObject.get("start_date").toString();
                    String end_date = categoryObject.get("end_date").toString();
                    String image = categoryObject.get("img").toString();
                    String urlEN = categoryObject.get("link").toString();
                    String urlCN = categoryObject.get("link_zh").toString();
                    String order = categoryObject.get("order").toString();

                    // Travel deals open in an external browser rather than in a fragment.
                    if (isTravelOrReatail == 0)
                    {
                        // Replacing urlCN with urlEN in English makes the chosen URL the English
                        // link in English and the Chinese link otherwise.
                        if (LocalizationHelper.isEnglish())
                        {
                            urlCN = urlEN;
                        }
                        String url = urlCN;
                        // The browser is opened only when the English link has an http or https
                        // scheme, even when the Chinese link is the one opened.
                        if (urlEN.startsWith("http://") || urlEN.startsWith("https://"))
                        {
                            try
                            {
                                Intent browse = new Intent(Intent.ACTION_VIEW);
                                browse.setData(Uri.parse(url));
                                // The flag is cleared before launching and set back when no
                                // activity can handle the intent; in that case a toast is shown.
                                Main.SHOW_BLACK_SCREEN = false;
                                startActivity(browse);
                            }
                            catch (android.content.ActivityNotFoundException ex)
                            {
                                Main.SHOW_BLACK_SCREEN = true;
                                Toast.makeText(getActivity(),
                                               "No application can handle this request."
                                                   + " Please install a webbrowser",
                                               Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            }
                        }

                    }
                    else
                    {
                        // Retail deals open a highlight detail screen carrying both language
                        // versions of each field.
                        HighlightDetailFragment HighlightDetailFragment = new HighlightDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("highlight_id", id);
                        bundle.putString("title", titleEN);
                        bundle.putString("title_zh", titleCN);
                        bundle.putString("image", image);
                        bundle.putString("desc", descEN);
                        bundle.putString("desc_zh", descCN);
                        bundle.putString("url", urlEN);
                        bundle.putString("url_zh", urlCN);
                        bundle.putString("start_date", start_date);
                        bundle.putString("end_date", end_date);
                        bundle.putString("order", order);
                        HighlightDetailFragment.setArguments(bundle);

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.realtabcontent, HighlightDetailFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }

                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    };

    /**
     * Only kToday is used, in onItemClick.
     */
    enum PeriodMode
    {
        kYesterday(0), kToday(1), kTomorrow(2);
        private int numVal;

        PeriodMode(int numVal)
        {
            this.numVal = numVal;
        }

        public int getNumVal()
        {
            return numVal;
        }
    }

    /**
     * The numbers 1 and 2 are sent to the flight request, and stored, as flow.
     */
    enum FlightType
    {
        kArrival(1), kDeparture(2);
        private int numVal;

        FlightType(int numVal)
        {
            this.numVal = numVal;
        }

        public int getNumVal()
        {
            return numVal;
        }
    }

    /**
     * Each callback calls the base implementation first, then updates this fragment. Callbacks are
     * invoked both when WSHelper requests reply and directly from onItemClick with local file
     * contents.
     */
    private class WSListenerImpl extends WSListener
    {
        public WSListenerImpl(Context context)
        {
            super(context);
        }

        @Override
        public void onMessagesReceived(String message)
        {
            super.onMessagesReceived(message);
        }

        /**
         * Turns a search reply into rows. It drops a reply whose message does not match the
         * current query tag, or one that arrives after the field was cleared. When the field is
         * empty, inputText is "", so a reply tagged "SmartSearch#abc" no longer matches
         * "SmartSearch#" and is dropped.
         */
        @Override
        public void onSmartSearchReceived(String message, String content)
        {
            super.onSmartSearchReceived(message, content);
            // Only a reply for the latest query may replace the list; replies to earlier
            // keystrokes are ignored.
            if (message.equals("SmartSearch#" + inputText))
            {
                Log.d("onSmartSearch", ">>> " + content);
                loadingBar.setVisibility(View.GONE);
                // The loading bar is hidden for any matching reply, but rows are built only while
                // the field still has text.
                if (isTextClear == false)
                {
                    // searchList and mapSearchResult are replaced together, so row positions and
                    // title groups always come from the same reply.
                    searchList = new ArrayList<HashMap<String, Object>>();
                    try
                    {
                        JSONObject jsonObj = new JSONObject(content);
                        JSONArray resultArray = jsonObj.getJSONArray("results");
                        Log.d("onSearchReceived", "---> " + resultArray.toString() + " ");
                        JSONObject sectionDic;
                        String docType;
                        String id;
                        HashMap<String, Object> searchDic;
                        String title;
                        String title_Zh;
                        String snippet;
                        String keyword;
                        String keyword_Zh;
                        mapSearchResult = new HashMap<String, ArrayList<String>>();
                        ArrayList<String> tempList = new ArrayList<String>();
                        ArrayList<String> tempIDList = null;
                        for (int i = 0; i < resultArray.length(); i++)
                        {
                            sectionDic = resultArray.getJSONObject(i);
                            // Every listed key is read with getString, so a result missing any of
                            // them throws, and the reply is only logged.
                            docType = sectionDic.getString("doc_type");
                            id = sectionDic.getString("id");

                            title = sectionDic.getString("title");
                            title_Zh = sectionDic.getString("title_zh");
                            snippet = sectionDic.getString("snippet");
                            keyword = sectionDic.getString("keyword");
                            keyword_Zh = sectionDic.getString("keyword_zh");

                            searchDic = new HashMap<String, Object>();
                            searchDic.put("id", id);
                            searchDic.put("doc_type", docType);
                            searchDic.put("title", title);
                            searchDic.put("title_zh", title_Zh);
                            searchDic.put("snippet", snippet);
                            searchDic.put("keyword", keyword);
                            searchDic.put("keyword_zh", keyword_Zh);
                            // Rows are collapsed only for amenities. A non-amenity result always
                            // adds a row, even when its title repeats, and replaces that title's
                            // id list in mapSearchResult. A repeated amenity title adds no row.
                            // Its id is appended to that title's id list in mapSearchResult.
                            // For example, two consecutive amenity results
                            // titled "Toilet" with ids a and b give one row and mapSearchResult
                            // {"Toilet": [a, b]}.
                            if (!tempList.contains(title) || !docType.equalsIgnoreCase("amenities"))
                            {
                                tempIDList = new ArrayList<String>();
                                tempIDList.add(id);
                                tempList.add(title);
                                mapSearchResult.put(title, tempIDList);
                                searchList.add(searchDic);
                            }
                            else
                            {
                                mapSearchResult.get(title).add(id);
                            }
                        }
                        // A new adapter over the new list; onItemClick relies on the list and
                        // adapter positions matching.
                        searchAdapter = new SmartSearchAdapter(getActivity(), searchList);
                        listViewSearch.setAdapter(searchAdapter);

                        // An empty reply shows the no-result label and slides the terminal list
                        // away, keeping the empty adapter in place.
                        if (searchList.size() == 0)
                        {
                            tvNoResultFound.setVisibility(View.VISIBLE);
                            if (listViewTerminal.isShown() == true)
                            {
                                RemoveTerminalList(listViewTerminal, true);
                            }
                        }
                        else
                        {
                            tvNoResultFound.setVisibility(View.GONE);
                        }

                    }
                    catch (JSONException error)
                    {
                        Log.d("error", "Exception : " + error.getLocalizedMessage().toString());
                    }
                }
            }
        }

        /**
         * Receives the shop JSON from the local file. It closes the dialog and opens the first
         * distinct shop whose shop_id matches the tapped result id, ignoring case. The match is
         * saved through ShopHelper before the detail screen is created.
         */
        @Override
        public void onShopListReceived(String message)
        {
            super.onShopListReceived(message);

            pDialog.dismiss();
            try
            {
                JSONArray allShopArray = new JSONArray(message);
                ArrayList<HashMap<String, Object>> shopList = new ArrayList<HashMap<String, Object>>();

                // Builds the distinct shop list from the whole array; only its shop_id values are
                // compared.
                shopList = ShopHelper.getDistinctShopList(allShopArray, "shop");

                Bundle bundle = new Bundle();
                bundle.putString("from", "smartsearch");

                for (int i = 0; i < shopList.size(); i++)
                {
                    HashMap<String, Object> shpItem = shopList.get(i);
                    // Only the first match opens a screen because of the break; without a match
                    // nothing opens.
                    if (shpItem.get("shop_id").toString().equalsIgnoreCase(serverId) == true)
                    {

                        ShopHelper.saveSimpleSelShop(shopList.get(i));

                        TerminalMapShopDetailsFragment shopDetailFragment = new TerminalMapShopDetailsFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.realtabcontent, shopDetailFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        /**
         * Same flow as the shop callback, for dine entries, matched against shopDineId.
         */
        @Override
        public void onFoodReceived(String message)
        {
            super.onFoodReceived(message);

            pDialog.dismiss();
            try
            {
                JSONArray allFoodArray = new JSONArray(message);
                ArrayList<HashMap<String, Object>> dineList = new ArrayList<HashMap<String, Object>>();

                dineList = ShopHelper.getDistinctShopList(allFoodArray, "dine");

                Bundle bundle = new Bundle();
                bundle.putString("from", "smartsearch");

                for (int i = 0; i < dineList.size(); i++)
                {
                    HashMap<String, Object> shpItem = dineList.get(i);
                    // shopDineId is set to serverId just before this callback is called, so the
                    // value matches the tapped result.
                    if (shpItem.get("shop_id").toString().equalsIgnoreCase(shopDineId) == true)
                    {

                        ShopHelper.saveSimpleSelShop(dineList.get(i));
                        TerminalMapShopDetailsFragment dineDetail = new TerminalMapShopDetailsFragment();
                        FragmentTransaction fragmentTransaction =
                            getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.realtabcontent, dineDetail);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        /**
         * Receives highlight JSON. For every entry whose name equals the tapped result id, it
         * opens a highlight detail screen with both language versions; it does not stop at the
         * first match.
         */
        @Override
        public void onPromotionsReceived(String message)
        {
            super.onPromotionsReceived(message);

            pDialog.dismiss();;
            JSONArray array = null;
            try
            {
                array = new JSONArray(message);

                JSONObject categoryObject;
                for (int i = 0; i < array.length(); i++)
                {
                    categoryObject = array.getJSONObject(i);

                    // Object equality is used, so the JSON name must be a string to match
                    // serverId.
                    if (categoryObject.get("name").equals(serverId))
                    {
                        String url = categoryObject.get("link").toString();

                        String id = "";
                        if (categoryObject.has("id"))
                            id = categoryObject.get("id").toString();
                        String nameEN = categoryObject.get("name").toString();
                        String nameCN = categoryObject.get("name_zh").toString();
                        String endDate = categoryObject.get("end_date").toString();
                        String image = categoryObject.get("img").toString();
                        String descEN = categoryObject.get("description").toString();
                        String descCN = categoryObject.get("description_zh").toString();
                        String urlEN = categoryObject.get("link").toString();
                        String urlCN = categoryObject.get("link_zh").toString();
                        String startDate = categoryObject.get("start_date").toString();
                        String order = categoryObject.get("order").toString();

                        HighlightDetailFragment HighlightDetailFragment =
                            new HighlightDetailFragment();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("highlight_id", id);
                        mBundle.putString("title", nameEN);
                        mBundle.putString("title_zh", nameCN);
                        mBundle.putString("image", image);
                        mBundle.putString("desc", descEN);
                        mBundle.putString("desc_zh", descCN);
                        mBundle.putString("url", url);
                        mBundle.putString("url_zh", urlCN);
                        mBundle.putString("start_date", startDate);
                        mBundle.putString("end_date", endDate);
                        mBundle.putString("order", order);
                        HighlightDetailFragment.setArguments(mBundle);

                        FragmentTransaction transaction =
                            getFragmentManager().beginTransaction();
                        transaction.replace(R.id.realtabcontent, HighlightDetailFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

                    }
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        /**
         * An empty message skips parsing and leaves route_destination as it was, which is null on
         * the first load; amenity taps then find no entries. The amenity list is filled through
         * ShopHelper only when HomeFragment has none yet.
         */
        @Override
        public void onRouteDestinationsReceived(String message)
        {
            super.onRouteDestinationsReceived(message);

            // update route_destination list for terminal and level

            if (message.equalsIgnoreCase("") == false)
                setTerminalList(message);

            try
            {
                if (HomeFragment.mAmenitiesItems.size() <= 0)
                {
                    ShopHelper.getDestinationListByType(message, SmartSearchFragment.this.local);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        /**
         * Converts each itinerary category and its detail entries into nested maps. The category
         * whose name equals the tapped result id, ignoring case, is opened as a serializable
         * bundle. Any missing required key or bad JSON aborts the whole pass through the catch.
         */
        @Override
        public void onItineraryReceived(String message)
        {
            super.onItineraryReceived(message);

            try
            {
                JSONArray categoryArray = new JSONArray(message);
                JSONObject jsonObjectCategory;
                JSONObject jsonObjectDetails;
                JSONArray arrayDetails;

                // Every category is fully built, even those that do not match, because the match
                // check comes after the build.
                for (int i = 0; i < categoryArray.length(); i++)
                {
                    jsonObjectCategory = categoryArray.getJSONObject(i);

                    HashMap<String, Object> mFinalHash = new HashMap<String, Object>();

                    mFinalHash.put("name", jsonObjectCategory.getString("name"));
                    mFinalHash.put("name_zh", jsonObjectCategory.getString("name_zh"));
                    mFinalHash.put("description", jsonObjectCategory.getString("description"));
                    mFinalHash.put("description_zh",
                                   jsonObjectCategory.getString("description_zh"));
                    mFinalHash.put("img", jsonObjectCategory.getString("img"));
                    mFinalHash.put("category", jsonObjectCategory.getString("category"));

                    String display_category = "" + jsonObjectCategory.getString("category");

                    arrayDetails = jsonObjectCategory.getJSONArray("details");
                    ArrayList<HashMap<String, Object>> details_list =
                        new ArrayList<HashMap<String, Object>>();

                    for (int j = 0; j < arrayDetails.length(); j++)
                    {
                        HashMap<String, Object> mHashMap = new HashMap<String, Object>();

                        String jsonDetailStr = "" + arrayDetails.get(j).toString();
                        jsonObjectDetails = new JSONObject(jsonDetailStr);

                        mHashMap.put("name", jsonObjectDetails.getString("name"));
                        mHashMap.put("name_zh", jsonObjectDetails.getString("name_zh"));
                        mHashMap.put("description", jsonObjectDetails.getString("description"));
                        mHashMap.put("description_zh",
                                     jsonObjectDetails.getString("description_zh"));
                        mHashMap.put("category_type", jsonObjectDetails.getString("category_type"));
                        mHashMap.put("itinerary_link",
                                     jsonObjectDetails.getString("itinerary_link"));
                        String walking_time = jsonObjectDetails.getString("walking_time");
                        mHashMap.put("walking_time", walking_time);
                        String order = jsonObjectDetails.getString("order");
                        mHashMap.put("order", order);
                        mHashMap.put("itineraries", jsonObjectDetails.getString("itineraries"));
                        // img is optional on a detail; without it the key is left out.
                        try
                        {
                            mHashMap.put("img", jsonObjectDetails.getString("img"));
                        }
                        catch (Exception e)
                        {
                        }

                        // A walking_time of the text "null" marks the detail as having no walking
                        // time.
                        if (walking_time.equalsIgnoreCase("null"))
                        {
                            mHashMap.put("is_walking_time", false);
                        }
                        else
                        {
                            mHashMap.put("is_walking_time", true);
                        }

                        // An order of "0" marks the detail as top.
                        if (order.equalsIgnoreCase("0"))
                        {
                            mHashMap.put("isTop", true);
                        }
                        else
                        {
                            mHashMap.put("isTop", false);
                        }

                        details_list.add(mHashMap);
                    }

                    mFinalHash.put("details", details_list);

                    mFinalHash.put("T1_is_public", jsonObjectCategory.getBoolean("T1_is_public"));
                    mFinalHash.put("T2_is_public", jsonObjectCategory.getBoolean("T2_is_public"));
                    mFinalHash.put("T3_is_public", jsonObjectCategory.getBoolean("T3_is_public"));

                    mFinalHash.put("T1_is_transit", jsonObjectCategory.getBoolean("T1_is_transit"));
                    mFinalHash.put("T2_is_transit", jsonObjectCategory.getBoolean("T2_is_transit"));
                    mFinalHash.put("T3_is_transit", jsonObjectCategory.getBoolean("T3_is_transit"));

                    String result = "" + jsonObjectCategory.getString("name").toString();
                    // Compared without case to the tapped result id; each matching category opens
                    // its own screen.
                    if (result.equalsIgnoreCase(serverId))
                    {

                        ItineraryDetailListFragment fragment = new ItineraryDetailListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ItineraryDetails", mFinalHash);
                        fragment.setArguments(bundle);

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.realtabcontent, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

                    }

                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        /**
         * Uses only the first flight in the reply. Its flightno and scheduled_date replace the
         * values used in the request before the detail screen opens. An empty result array opens
         * nothing.
         */
        @Override
        public void onGetFlightListReceived(String message)
        {
            super.onGetFlightListReceived(message);
            try
            {

                JSONObject jsonObj = new JSONObject(message);
                JSONArray resultArray = jsonObj.getJSONArray("results");

                if (resultArray.length() > 0)
                {

                    JSONObject flightDataJSON = resultArray.getJSONObject(0);
                    // These two fields go into the detail bundle, so they must be set before
                    // onFlightDetailReceived runs.
                    fligtNo = flightDataJSON.get("flightno").toString();
                    todayStr = flightDataJSON.get("scheduled_date").toString();
                    onFlightDetailReceived(flightDataJSON.toString());
                }
            }
            catch (JSONException error)
            {
                error.printStackTrace();
            }

        }

        /**
         * Packs the flight JSON, the direction, the flight number and the schedule date for the
         * flight detail screen, which is added to the back stack.
         */
        @Override
        public void onFlightDetailReceived(String message)
        {
            super.onFlightDetailReceived(message);

            FlightDetailFragment fragment = new FlightDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("FLIGHTDATA", message);
            bundle.putString("flow", flow);
            bundle.putString("flightno", fligtNo);
            bundle.putString("schedule", todayStr);
            bundle.putString("FromWhichFlow", "Smart Search");
            fragment.setArguments(bundle);

            FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
            fragmentManager.replace(R.id.realtabcontent, fragment);
            fragmentManager.addToBackStack(null);
            fragmentManager.commit();

        }

    }

    /**
     * Drives searching from the field's text. Any text sends the trimmed text as a query and
     * retracts the drill-down. An empty field clears the query, the results and the no-result
     * label. Text of spaces only is still sent, as an empty trimmed query.
     */
    TextWatcher searchTextWatcher = new TextWatcher()
    {
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The cross button is visible exactly while the field has any text.
            if (s.length() > 0)
            {
                btnCross.setVisibility(View.VISIBLE);
            }
            else
            {
                btnCross.setVisibility(View.GONE);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        // Runs after every edit, so each keystroke sends a new query; onSmartSearchReceived keeps
        // only the reply that matches the latest one.
        public void afterTextChanged(Editable s)
        {
            final String status = ("" + s.toString());
            Log.d("AfterTextChanged", "called >> " + s.toString().length());
            // Every non-empty edit is also sent to analytics with the raw text.
            if (status.length() > 0)
            {
                try
                {
                    final HashMap<String, String> selectItem = new HashMap<String, String>();
                    selectItem.put("queryData", status);
                    FlurryHelper.sendFlurryEvent("Smart Search", selectItem);

                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("s.evar7", status);
                    data.put("s.prop7", status);
                    Analytics.trackAction("s.event22", data);
                    try
                    {
                        // The watcher already runs on the UI thread, where runOnUiThread runs the
                        // task at once. isTextClear is cleared after the request starts.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run()
                            {
                                requestSearch(status.trim());
                                isTextClear = false;
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Typing while the drill-down is open slides it away and keeps the current
                    // adapter, since new results are on their way.
                    if (listViewTerminal.isShown() == true)
                    {
                        RemoveTerminalList(listViewTerminal, true);
                    }

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            // Clearing inputText makes any reply still on its way fail the tag check.
            if (s.toString().length() == 0)
            {
                inputText = "";
                if (loadingBar.getVisibility() == View.VISIBLE)
                {
                    loadingBar.setVisibility(View.GONE);
                }
                if (listViewSearch != null)
                {
                    try
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                listViewSearch.setAdapter(null);
                                isTextClear = true;
                                tvNoResultFound.setVisibility(View.GONE);
                                if (listViewTerminal.isShown() == true)
                                {
                                    RemoveTerminalList(listViewTerminal, true);
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Stores the query before sending so the reply tag can be matched. The request is tagged
     * "SmartSearch#" plus the query, and the query is trimmed again before it is sent.
     */
    private void requestSearch(String query)
    {
        inputText = query;
        loadingBar.setVisibility(View.VISIBLE);
        WSHelper wsHelper = new WSHelper("SmartSearch#" + query);
        wsHelper.getSearchResultFromSearchString(impl, query.trim(), "");
    }

    /**
     * Back from the host goes through the Done handler, including its 1000 ms debounce, before the
     * base handling.
     */
    @Override
    public boolean onBackPressed()
    {
        txtDone.performClick();
        return super.onBackPressed();
    }

    /**
     * Runs the Done handler while being destroyed. Exceptions, such as an IllegalStateException
     * from the fragment manager, are caught and printed so super.onDestroy still runs.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            txtDone.performClick();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Finds the promotion named like the tapped title, ignoring case, and opens its detail.
     * Entries with the special integration id instead ask before opening an external shop. Only
     * the first match acts.
     */
    public void onPromotionItemClick(String content, String from)
    {
        try
        {
            ArrayList<HashMap<String, Object>> promotionList = new ArrayList<HashMap<String, Object>>();
            JSONArray promotionArray = null;
            HashMap<String, Object> promotionHashMap = new HashMap<String, Object>();
            // The promotion lists already loaded on HomeFragment are used first: shop promotions
            // for "shop", dine promotions for anything else.
            promotionList = HomeFragment.sShopPromo;
            if (!from.equalsIgnoreCase("shop"))
            {
                promotionList = HomeFragment.sDinePromo;
            }
            // If the chosen list is empty, the promotions are built from the file contents and
            // sorted with Helpers.OrderComparator; this rebuilt list is used only for this call.
            if (promotionList.size() == 0)
            {
                promotionArray = new JSONArray(content);
                JSONArray promo = ShopHelper.getPromotionJSONArray(promotionArray);
                promotionList = ShopHelper.getAllShopPromotion(promo, from);
                Collections.sort(promotionList, Helpers.OrderComparator);
            }
            for (int j = 0; j < promotionList.size(); j++)
            {
                if (promotionList.get(j).get("name").toString().equalsIgnoreCase(serverTitle))
                {
                    promotionHashMap = promotionList.get(j);
                    // An integration id of "999999999" leads to the confirmation dialog instead of
                    // the promotion detail.
                    if (promotionHashMap.containsKey("integration_id")
                        && promotionHashMap.get("integration_id").toString()
                            .equalsIgnoreCase("999999999"))
                    {
                        goToiShop();
                        return;
                    }
                    ShopHelper.saveSimpleSelShop(promotionHashMap);
                    PromotionDetailsFragment promotionDetails = new PromotionDetailsFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.realtabcontent, promotionDetails);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return;
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Asks for confirmation before leaving the app. Yes opens the shop site in an external
     * browser, choosing the link by language, and No only closes the dialog.
     */
    private void goToiShop()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        String title = "belneVo";
        alertDialog
            .setTitle(title)
            .setMessage(getString(R.string.ISCToExternalAlertMsg))
            .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    String url = "";
                    // The link depends on the language setting.
                    if (LocalizationHelper.isEnglish())
                    {
                        url = "http://www.shop.example/";
                    }
                    else
                    {
                        url = "http://zh.shop.example/";
                    }
                    // A failed launch sets the black-screen flag back and shows a toast, as in the
                    // travel deal path.
                    if (url.startsWith("http://") || url.startsWith("https://"))
                    {
                        try
                        {
                            Intent browse = new Intent(Intent.ACTION_VIEW);
                            browse.setData(Uri.parse(url));
                            Main.SHOW_BLACK_SCREEN = false;
                            startActivity(browse);
                        }
                        catch (android.content.ActivityNotFoundException ex)
                        {
                            Main.SHOW_BLACK_SCREEN = true;
                            Toast.makeText(getActivity(),
                                           "No application can handle this request."
                                               + " Please install a webbrowser",
                                           Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                        }
                    }
                }
            })
            .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * Finds the entry in the attraction file whose attraction_id equals the tapped result id and
     * opens its page in a web view. The bundle holds both language names and links. Every field
     * read is required, and a missing one aborts through the catch.
     */
    private void GotoAttractionOrServices(String contents, String from)
    {
        JSONObject categoryObject;
        JSONArray array = null;
        try
        {
            array = new JSONArray(contents);
            for (int i = 0; i < array.length(); i++)
            {
                categoryObject = array.getJSONObject(i);

                // Object equality is used, so the JSON attraction_id must be a string for it to
                // equal serverId.
                if (categoryObject.get("attraction_id").equals(serverId))
                {
                    String urlEN = categoryObject.getString("content_filename");

                    TemplateWebViewFragment aInstance = new TemplateWebViewFragment();
                    Bundle aBundleInstance = new Bundle();
                    // Only attraction results get the "from" label; services open without one.
                    if (from.equalsIgnoreCase("attraction"))
                    {
                        aBundleInstance.putString("from", getString(R.string.Attraction));
                    }
                    aBundleInstance.putString("name", categoryObject.get("name").toString());
                    aBundleInstance.putString("title", categoryObject.get("name").toString());
                    aBundleInstance.putString("name_zh", categoryObject.get("name_zh").toString());
                    aBundleInstance.putString("url", urlEN);
                    aBundleInstance.putString("Locations", categoryObject.get("locations")
                        .toString());
                    aBundleInstance.putString("link", categoryObject.get("link").toString());
                    aBundleInstance.putString("link_zh", categoryObject.get("link_zh").toString());

                    aInstance.setArguments(aBundleInstance);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.realtabcontent, aInstance);
                    transaction.addToBackStack(null);
                    transaction.commit();

                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
