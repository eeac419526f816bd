/*
 * Shows a searchable, sortable and filterable grid or list of shop or dining outlets, picked by
 * the type string passed to the constructor. onCreateView reads the outlet JSON from a local file
 * and passes it to ListenerImplementation, which fills mItems; the same listener later receives
 * smart-search responses. Each user action (typing, Near Me, sorting, filters read back from
 * SharedPreferences in onResume) rebuilds finalItems from mItems, filteredItems or nearbyList and
 * hands it to ShopDineAdapter. A MyLocationTracker, registered in onStart and removed in onStop,
 * feeds location and building into the adapter and turns the Near Me button on or off. Filter
 * choices go to FilterActivity as an intent extra and are read back under the same preference key,
 * which onDestroyView deletes.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanletor.helpers.FeatureQuery;
import com.facebook.FacebookSdk;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.belnevo.PrefDB;
import com.belnevo.R;
import com.belnevo.activities.FilterActivity;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.adapters.ShopDineAdapter;
import com.belnevo.adapters.SortingAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.model.ShopDine;
import com.belnevo.smartsearch.MyLocationTracker;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.meta.MetaFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Serves as the click listener for both RecyclerViews, so the outlet adapter calls onItemClick and
 * the sort-option adapter calls onSortingItemClick.
 */
public class ShopDineFragment extends RootFragment implements ShopDineAdapter.ItemClickListener, SortingAdapter.ItemClickListener {

    public static final String TAG = "ShopDineFragment";
    @BindView(R.id.btnGrid)
    ImageButton btnGrid;
    @BindView(R.id.btnSort)
    ImageButton btnSort;
    @BindView(R.id.gridView)
    RecyclerView gridView;
    @BindView(R.id.sortingListView)
    RecyclerView sortingListView;
    @BindView(R.id.txtSearch)
    EditText txtSearch;
    @BindView(R.id.btnClear)
    ImageButton btnClear;
    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.btnNearMe)
    LinearLayout btnNearMe;
    @BindView(R.id.btnFilter)
    LinearLayout btnFilter;
    @BindView(R.id.txtNearMe)
    TextView txtNearMe;
    @BindView(R.id.iconNearMe)
    ImageView iconNearMe;
    @BindView(R.id.txtFilter)
    TextView txtFilter;
    @BindView(R.id.iconFilter)
    ImageView iconFilter;
    @BindView(R.id.filterView)
    LinearLayout filterView;

    @BindView(R.id.loadingProgressBar)
    ProgressBar loadingProgressBar;

    /**
     * Building name from the location tracker. The literal "no-building" means the user is not
     * inside a known building, and it keeps Near Me disabled.
     */
    String currentBuilding = "no-building";
    /**
     * Set once Near Me has been enabled for a building, so later location fixes in that building
     * do not reset its styling and wipe a selected state.
     */
    private boolean isNearMeEnable = false;
    /**
     * Static, so every instance of this fragment shares one value. onCreateView sets it back to
     * true each time a view is built.
     */
    static boolean isGrid;
    /**
     * Full list of distinct outlets, sorted A–Z, parsed from the local JSON file. The other lists
     * are derived from it, and only onShopListReceived replaces it.
     */
    ArrayList<HashMap<String, String>> mItems = new ArrayList<>();
    /**
     * Outlets from mItems that matched the last nearby-feature query. It is kept so that filters
     * applied in onResume can narrow the nearby results.
     */
    ArrayList<HashMap<String, String>> nearbyList = new ArrayList<>();
    /**
     * mItems narrowed by the saved location, area and category filters. Search, clearing and Near
     * Me use it as their base while isFilterClicked is true.
     */
    ArrayList<HashMap<String, String>>  filteredItems = new ArrayList<>();
    /**
     * Nearby counterpart of filteredItems, built in onResume while Near Me is active.
     */
    ArrayList<HashMap<String, String>> nearbyFilteredItems = new ArrayList<>();
    /**
     * The list currently shown by the adapter. Delayed search tracking reads its size and sorting
     * works on it, and each action assigns a new list to it.
     */
    ArrayList<HashMap<String, String>> finalItems = new ArrayList<>();
    /**
     * Raw JSON text of the outlet file chosen by TYPE in onCreateView.
     */
    private String strFile;
    ShopDineAdapter shopDineAdapter;
    SortingAdapter sortingAdapter;
    PrefDB prefDB;
    /**
     * Reused for the outlet grid (2 or 1 columns) and for the single-column sort list.
     */
    int numberOfColumns;
    private Dialog dialog = null;
    /**
     * Only the exact lowercase "shop" selects retail data and the shop file. Analytics labels
     * compare case-insensitively against "dine", and anything else counts as shop there.
     */
    private String TYPE;
    /**
     * True while the sort panel (filterView) is open; closeFilterView clears it.
     */
    private boolean isSortedClicked = false;
    /**
     * True only after a Near Me query has returned at least one feature. A search result or a
     * second tap on Near Me clears it.
     */
    private boolean isNearMeClicked = false;
    /**
     * True while at least one saved filter (location, area or category) holds a real value, as set
     * in onResume.
     */
    private boolean isFilterClicked = false;
    /**
     * Comma-split values from the saved filter map. An empty string or "Location", "Category" or
     * "All" in the first slot means nothing is selected.
     */
    String locations[];
    String categories[];
    String area[];
    boolean isShop = false;
    /**
     * Label of the screen that opened this fragment. It is used in analytics and passed on to the
     * detail fragment.
     */
    private String FROM = "";
    private Handler handler = new Handler();
    private Runnable workRunnable;

    /**
     * Filter selections sent to FilterActivity. onResume replaces it with the map stored in
     * default SharedPreferences.
     */
    HashMap<String,String> filterKeywordList = new HashMap<>();

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            closeFilterView();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                btnClear.setVisibility(View.VISIBLE);
                Helpers.checkConnectionAndShowAlert(getContext());
                new HashMap<String, String>().put("queryData", s.toString());
                requestSearch(s.toString().trim());
            } else if (s.length() == 0) {
                btnClear.setVisibility(View.GONE);
                if (isFilterClicked) {
                    finalItems = new ArrayList<>(filteredItems);
                } else {
                    finalItems = new ArrayList<>(mItems);
                }
                shopDineAdapter.updateData(finalItems);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. TYPE stays
     * unset and FROM stays empty.
     */
    public ShopDineFragment() {
    }

    /**
     * Sets only the outlet type, so FROM stays "" and the Home page-state event in onCreateView is
     * not sent.
     */
    @SuppressLint("ValidFragment")
    public ShopDineFragment(String type) {
        super();
        this.TYPE = type;
    }

    @SuppressLint("ValidFragment")
    public ShopDineFragment(String type,String from) {
        super();
        this.TYPE = type;
        this.FROM = from;
    }

    private MyLocationTracker myLocationTracker;

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sends a page-state event only for the Home entry point. The label is "Home:DineList",
        // "Home:ShopList" or "Home:" plus TYPE in upper case; for example, "events" gives
        // "Home:EVENTS".
        if (FROM == "Home"){
            String detailType = "";
            if (TYPE.equalsIgnoreCase("dine")) {
                detailType = "DineList";
            } else if (TYPE.equalsIgnoreCase("shop")) {
                detailType = "ShopList";
            } else {
                detailType = TYPE.toUpperCase();
            }
            AdobeHelper.AddStateActionAA(TYPE.toUpperCase(), TYPE,FROM+":"+detailType, "Home");
        }

        View view = inflater.inflate(R.layout.fragment_shop_dine, container, false);
        ButterKnife.bind(this, view);

        // The title bar is moved down by the status-bar height so that it is not drawn under the
        // status bar.
        int widthStatusBar = Helpers.getStatusBarHeight(getActivity());
        FrameLayout.LayoutParams lpTitleBar = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpTitleBar.setMargins(0, widthStatusBar, 0, 0);
        this.titleBar.setLayoutParams(lpTitleBar);

        // Runtime location permissions exist only from Android M onward, so the check is skipped
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Helpers.checkLocationPermission(FacebookSdk.getApplicationContext(), getActivity());
        }

        prefDB = new PrefDB(context);
        // On each location fix, passes the building and location to the adapter for distance
        // display. "no-building" greys out Near Me and makes it unclickable. The first fix inside
        // a building restores its normal look and makes it clickable again. Fixes are ignored
        // until the adapter exists.
        myLocationTracker = new MyLocationTracker("shopDineFragment") {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                if (shopDineAdapter != null) {
                    shopDineAdapter.updateBuilding(myLocationTracker.getBuilding());
                    shopDineAdapter.updateLocation(myLocationTracker.getLocation());
                    currentBuilding = myLocationTracker.getBuilding();
                    if (currentBuilding.equals("no-building")) {
                        disableButton(btnNearMe,txtNearMe,iconNearMe);
                        isNearMeEnable = false;
                    } else {
                        if (!isNearMeEnable) {
                            removedSelected(btnNearMe,txtNearMe,iconNearMe);
                            btnNearMe.setClickable(true);
                            isNearMeEnable = true;
                        }

                    }
                }
            }
        };


        // The exact "shop" type loads the retail file and the shopping title; any other type loads
        // the dining file.
        if (TYPE.equals("shop")) {
            isShop = true;
            setCustomToolbarWithWhiteText(view,local.getNameLocalized("Shopping").toUpperCase(Locale.getDefault()), ContextCompat.getColor(getContext(),R.color.transparent));
            strFile = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
        } else {
            isShop = false;
            setCustomToolbarWithWhiteText(view, local.getNameLocalized("Dining").toUpperCase(Locale.getDefault()), ContextCompat.getColor(getContext(),R.color.transparent));
            strFile = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");
        }


        // Starts in a two-column grid. The adapter receives mItems while it is still empty; the
        // list is filled by the impl call further down.
        isGrid = true;
        numberOfColumns = 2;
        gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        shopDineAdapter = new ShopDineAdapter(this, isGrid, TYPE, mItems, myLocationTracker.getLocation(), myLocationTracker.getBuilding());
        shopDineAdapter.setClickListener(this);
        gridView.setAdapter(shopDineAdapter);

        // Any change in scroll state hides the keyboard. While dragging, the host activity's main
        // menu is hidden, and in any other state it is shown again. This works only for the two
        // host activities checked here.
        gridView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Helpers.hideKeyboard(getActivity());
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (getActivity() instanceof HomeActivity)
                        ((HomeActivity) getActivity()).hideMainMenu();
                    if (getActivity() instanceof MyProfileActivity)
                        ((MyProfileActivity) getActivity()).hideMainMenu();

                } else {
                    if (getActivity() instanceof HomeActivity)
                        ((HomeActivity) getActivity()).showMainMenu();
                    if (getActivity() instanceof MyProfileActivity)
                        ((MyProfileActivity) getActivity()).showMainMenu();
                }
            }
        });

        // Three sort options. Their indexes 0, 1 and 2 match the cases in onSortingItemClick, and
        // index 1 (A–Z) is the one reset by Near Me and filters.
        String sortItems[] = {local.getNameLocalized("Open Now"), local.getNameLocalized("Alphabetical: A-Z"), local.getNameLocalized("Alphabetical: Z-A")};
        numberOfColumns = 1;
        sortingAdapter = new SortingAdapter(this, sortItems, numberOfColumns);
        sortingListView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        sortingAdapter.setClickListener(this);
        sortingListView.setAdapter(sortingAdapter);

        btnNearMe.setOnClickListener(new nearMeButtonClicked());
        btnFilter.setOnClickListener(new filterButtonClicked());
        btnSort.setOnClickListener(new sortButtonClicked());
        btnGrid.setOnClickListener(new gridButtonClicked());
        btnClear.setOnClickListener(new clearButtonClicked());

        // impl must exist before any search runs, because requestSearch passes it to WSHelper.
        // Calling onShopListReceived directly parses the local file at once, so mItems is filled
        // before the view is returned.
        impl = new ListenerImplementation(getContext());
        impl.onShopListReceived(strFile);
        txtSearch.addTextChangedListener(new searchShopDineTextWatcher());
        // Pressing the keyboard search key hides the keyboard and sends the trimmed query again.
        // Returning false lets the default editor handling go on.
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Helpers.dismissKeyboard(getActivity(), txtSearch);

                    if (txtSearch != null && txtSearch.getText().length() > 0) {
                        String query = txtSearch.getText()
                                .toString()
                                .trim();
                        requestSearch(query);
                    }
                }
                return false;
            }
        });

        // Any touch on the empty background closes the sort panel. Returning true consumes the
        // touch so it does not reach views underneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    closeFilterView();
                }

                return true;
            }
        });
        return view;
    }

    ListenerImplementation impl;

    /**
     * Runs a smart search on every change to non-empty text and schedules delayed tracking. Empty
     * text brings back the unfiltered list.
     */
    private class searchShopDineTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {

                btnClear.setVisibility(View.VISIBLE);
                Helpers.checkConnectionAndShowAlert(getContext());

                requestSearch(s.toString().trim());

                final int _charCount = s.length();

                // Track the search result 1.2 seconds later if the text length has not changed since.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (_charCount == s.length()) {

                            // The tracked term is inputText, the last query sent, not s.
                            // Whitespace-only queries and offline states are not tracked. Example:
                            // typing "caf" and then "e" within 1.2 s makes the first runnable see
                            // 4 ≠ 3 and stop, and the second tracks "cafe".
                            if (inputText.trim().length() == 0) {
                                return;
                            }

                            if (!Helpers.checkConnectionAndShowAlert(getActivity()))
                                return;

                            if (finalItems != null) {
                                AdobeHelper.TrackSearchResultAA((TYPE.equalsIgnoreCase("dine") ? "Dine Search" : "Shop Search"), inputText, (isNearMeClicked ? "Near Me| " : ""), finalItems.size() + "");
                            } else {
                                AdobeHelper.TrackSearchResultAA((TYPE.equalsIgnoreCase("dine") ? "Dine Search" : "Shop Search"), inputText, (isNearMeClicked ? "Near Me| " : ""), "");
                            }
                        }
                    }
                }, 1200);
            } else if (s.length() == 0) {
                // Empty text shows the full mItems list, whatever isFilterClicked is.
                btnClear.setVisibility(View.GONE);
                finalItems = new ArrayList<>(mItems);
                shopDineAdapter.updateData(finalItems);

            }


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    /**
     * Last query sent to the search service, read by the delayed tracking runnable.
     */
    String inputText = "";

    /**
     * The request is tagged "SmartSearch#" plus the query, and onSmartSearchReceived compares that
     * tag with the current text to drop stale replies. Example: typing "ab" sends tags for "a" and
     * "ab"; if the "a" reply arrives after the text is "ab", it is discarded. Each call also logs
     * a Flurry keyword event.
     */
    private void requestSearch(String query) {

        inputText = query;

        WSHelper wsHelper = new WSHelper("SmartSearch#" + query);
        if(isShop){
            wsHelper.getSearchResultFromSearchString(impl, query,"shop");
        }else
            wsHelper.getSearchResultFromSearchString(impl, query,"dine");

        String detailType = "";
        if (TYPE.equalsIgnoreCase("dine")) {
            detailType = "Dine_Search";
        } else {
            detailType = "Shop_Search";
        }

        HashMap<String ,String > flurryMap = new HashMap<>();
        flurryMap.put("keyword", inputText);
        FlurryHelper.sendFlurryEvent(detailType,flurryMap);
        Timber.d(detailType,flurryMap.toString());
    }


    @Override
    public void onItemClick(View view, int position) {
        Timber.i(TAG, "You clicked number " + shopDineAdapter.getItem(position) + ", which is at cell position " + position);

        // The detail fragment gets the tapped row's map, its "type" value and a source label such
        // as "Home|DINE" when FROM is "Home" and TYPE is "dine".
        Fragment fragment = new ShopDineDetailsFragment(shopDineAdapter.getItem(position), shopDineAdapter.getItem(position).get("type"),FROM +"|"+TYPE.toUpperCase());

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // add rather than replace keeps this fragment and its list state underneath. The
        // back-stack entry is named after the detail fragment class, so Back returns here.
        fragmentTransaction.add(R.id.frameLayout, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();

        closeFilterView();

        String detailType = "";
        if (TYPE.equalsIgnoreCase("dine")) {
            detailType = "Dine_Detail_Opened";
        } else {
            detailType = "Shop_Detail_Opened";
        }

        HashMap<String ,String > flurryMap = new HashMap<>();
        flurryMap.put("name", shopDineAdapter.getItem(position).get("name"));
        FlurryHelper.sendFlurryEvent(detailType,flurryMap);
        Timber.d(detailType,flurryMap.toString());
    }

    /**
     * Highlights the chosen option, then sorts finalItems into the adapter: 0 shows open outlets
     * first by open-hour status, 1 sorts A–Z, and 2 sorts Z–A. The option name is sent as a Flurry
     * sort-change event.
     */
    @Override
    public void onSortingItemClick(View view, int position, String value) {
        String detailType = "";
        sortingAdapter.setSelectedIndex(position);
        switch (position) {
            case 0:
                shopDineAdapter.updateData(ShopHelper.sortByOpenHourStatus(finalItems));
                detailType = "OpenHour";
                break;
            case 1:
                shopDineAdapter.updateData(ShopHelper.sortByAscending(finalItems));
                detailType = "Ascending";
                break;
            case 2:
            case 3:
                shopDineAdapter.updateData(ShopHelper.sortByDescending(finalItems));
                detailType = "Descending";
                break;
        }

        closeFilterView();

        String type = "";
        if (TYPE.equalsIgnoreCase("dine")) {
            type = "Dine_Sort_Order_Changed";
        } else {
            type = "Shop_Sort_Order_Changed";
        }

        HashMap<String ,String > flurryMap = new HashMap<>();
        flurryMap.put("name", detailType);
        FlurryHelper.sendFlurryEvent(type,flurryMap);
        Timber.d(type,flurryMap.toString());
    }

    /**
     * Rebuilds the layout manager with 2 or 1 columns and attaches the same adapter again so every
     * cell is rebound. The icon shows the mode the next tap switches to: a list icon while in grid
     * mode.
     */
    private class gridButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            closeFilterView();

            isGrid = !isGrid;
            if (isGrid) {
                numberOfColumns = 2;
                gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
                gridView.setAdapter(shopDineAdapter);
                btnGrid.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_list));
            } else {
                numberOfColumns = 1;
                gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
                gridView.setAdapter(shopDineAdapter);
                btnGrid.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_grid));
            }

            // The adapter uses this flag to pick the grid or the row item layout.
            shopDineAdapter.setStyle(isGrid);
        }
    }

    /**
     * The first tap opens the sort panel and colours the button orange; a second tap closes the
     * panel through closeFilterView.
     */
    private class sortButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (!isSortedClicked) {
                isSortedClicked = true;
                btnSort.setBackground(getResources().getDrawable(R.drawable.circle_orange_background));
                btnSort.setColorFilter(getResources().getColor(R.color.white));
                filterView.setVisibility(View.VISIBLE);
            } else {
                closeFilterView();
            }
        }
    }

    /**
     * Sends the current selections so FilterActivity can preset them. The outcome is applied in
     * onResume when this fragment comes back to the foreground.
     */
    private class filterButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            closeFilterView();
            Intent intent = new Intent(getContext(), FilterActivity.class);
            intent.putExtra("from", TYPE);
            intent.putExtra("filterKeywordList",filterKeywordList);
            startActivity(intent);
        }
    }

    /**
     * Does nothing unless the sort panel is open. Nearly every action calls it so the panel never
     * stays open behind other changes.
     */
    private void closeFilterView() {
        if (isSortedClicked) {
            isSortedClicked = false;
            filterView.setVisibility(View.GONE);
            btnSort.setBackground(getResources().getDrawable(R.drawable.circle_white_background));
            btnSort.setColorFilter(getResources().getColor(R.color.gray_AA));
        }
    }

    /**
     * Toggles Near Me. Turning it on needs a location fix and a non-empty nearby result. Turning
     * it off rebuilds the list from mItems, with the saved filters applied again when they are
     * active.
     */
    private class nearMeButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
                closeFilterView();
                AdobeHelper.EnableNearMe();
                if (!isNearMeClicked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Helpers.checkLocationPermission(getContext(), getActivity());
                }

                // Without a location fix, the tap only closes the panel and sends the AdobeHelper
                // event, and Near Me stays off.
                if (myLocationTracker.getLocation() != null) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    String searchFeatures[];

                    if (isShop) {
                        searchFeatures = new String[1];
                        searchFeatures[0] = "category_retail";
                    } else {
                        searchFeatures = new String[1];
                        searchFeatures[0] = "category_food";
                    }
                    // Asks FeatureQuery for nearby features in the retail or food category. The
                    // progress bar stays visible until the callback runs.
                    FeatureQuery.loadNearbyFeatures(searchFeatures, myLocationTracker.getLocation(), new FeatureQuery.FeatureLoader() {
                        @Override
                        public void onLoaded(List<MetaFeature> features) {
                            // An empty result hides the progress bar and shows a no-result dialog,
                            // leaving isNearMeClicked false.
                            if (features.size() == 0) {
                                loadingProgressBar.setVisibility(View.GONE);
                                Helpers.showMapDialogAlert(getActivity(), getResources().getString(R.string.NoResultFound));
                            } else {
                                isNearMeClicked = true;

                                // nearbyList always holds the nearby matches from mItems; with a
                                // filter active, the shown nearby matches come from filteredItems.
                                nearbyList = ShopHelper.getNearbyShops(features, mItems);
                                if(isFilterClicked) {
                                    finalItems = ShopHelper.getNearbyShops(features, filteredItems);
                                } else {
                                    finalItems = new ArrayList<>(nearbyList);
                                }

                                shopDineAdapter.updateData(finalItems);

                                setSelected(btnNearMe, txtNearMe, iconNearMe);
                                loadingProgressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else {
                isNearMeClicked = false;

                // Switching Near Me off resets the sort highlight to A–Z.
                sortingAdapter.setSelectedIndex(1);

                if(isFilterClicked) {
                    // Rebuilds filteredItems from mItems in stages. If one stage leaves nothing,
                    // the next stage starts again from mItems instead of the empty list. Example:
                    // a location that matches nothing with area "Level 2" gives the area filter
                    // applied to all of mItems.
                    filteredItems = shopDineAdapter.getFilteredList(locations, "location", mItems);
                    if (area.length > 0 && !area[0].equals("") && !area[0].equals("All")) {
                        if (filteredItems.size()==0) {
                            filteredItems = shopDineAdapter.getFilteredList(locations, area, mItems);
                        } else {
                            filteredItems = shopDineAdapter.getFilteredList(locations, area, filteredItems);
                        }
                    }

                    if (categories.length > 0 && !categories[0].equals("") && !categories[0].equals("Category")) {
                        if (filteredItems.size()==0) {
                            filteredItems = shopDineAdapter.getFilteredList(categories, "category", mItems);
                        } else {
                            filteredItems = shopDineAdapter.getFilteredList(categories, "category", filteredItems);
                        }
                    }

                    finalItems = new ArrayList<>(filteredItems);
                } else {
                    finalItems = new ArrayList<>(mItems);
                }
                shopDineAdapter.updateData(finalItems);
                removedSelected(btnNearMe, txtNearMe, iconNearMe);
            }
        }
    }

    private class clearButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
                closeFilterView();
                // setText("") fires the text watcher at once, which loads mItems. The lines after
                // it then override that result with filteredItems when a filter is active.
                txtSearch.setText("");
                btnClear.setVisibility(View.GONE);

                if(isFilterClicked) {
                    finalItems = new ArrayList<>(filteredItems);
                } else {
                    finalItems = new ArrayList<>(mItems);
                }
                shopDineAdapter.updateData(finalItems);
        }
    }

    private View getRecommendView(ShopDine shopDine) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View shopDineView = inflater.inflate(R.layout.layout_shop_dine_template, null, false);
        TextView txtTitle = shopDineView.findViewById(R.id.txtTitle);
        TextView txtStatus = shopDineView.findViewById(R.id.txtStatus);
        TextView txtDistance = shopDineView.findViewById(R.id.txtDistance);
        TextView txtDescription = shopDineView.findViewById(R.id.txtDescription);
        txtTitle.setText(shopDine.getName());
        txtStatus.setText(shopDine.getStatus());
        txtDistance.setText(shopDine.getDistance());
        txtDescription.setText(shopDine.getDescription());
        return shopDineView;
    }

    /**
     * Receives both the local outlet file and smart-search responses, and writes its results into
     * this fragment's lists.
     */
    class ListenerImplementation extends WSListener {

        public ListenerImplementation(Context context) {
            super(context);
        }

        @Override
        public void onWSError(String action, String method, String requestData, String error) {
        }

        /**
         * Removes duplicate outlets for TYPE and sorts them A–Z into mItems. It shows the list
         * only if the adapter exists; when parsing fails, the stack trace is printed and mItems
         * keeps its previous contents.
         */
        @Override
        public void onShopListReceived(String responseData) {
            super.onShopListReceived(responseData);
            Timber.d("onShopListReceived", "--> " + responseData);
            try {
                JSONArray jarray = new JSONArray(responseData);
                mItems = ShopHelper.getDistinctShopList(jarray,TYPE);
                mItems = ShopHelper.sortByAscending(mItems);
                if (shopDineAdapter != null) {
                    finalItems = new ArrayList<>(mItems);
                    shopDineAdapter.updateData(finalItems);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onSmartSearchReceived(String query, String responseData) {
            ArrayList<HashMap<String, String>> filterItems =  new ArrayList<HashMap<String, String>>();
            Timber.d("onSmartSearchReceived", "--> " + responseData);
            // Drops any reply whose tag does not match the text currently in the search box, so
            // only the latest query updates the list.
            if (!query.equals("SmartSearch#" + txtSearch.getText().toString().trim())) {
                return;
            }
            try {
                JSONObject jobject = new JSONObject(responseData);

                JSONArray array = jobject.getJSONArray("results");

                // Keeps result order: each result id, in the order received, adds every base row
                // whose "shop_id" equals it. Example: ids ["12","7"] show outlet 12 before 7. The
                // base is filteredItems when a filter is active and mItems otherwise.
                if(isFilterClicked) {
                    for (int i = 0; i < array.length(); i++) {
                        String id = array.getJSONObject(i).getString("id");
                        for (int j = 0; j < filteredItems.size(); j++) {
                            if (id.equals(filteredItems.get(j).get("shop_id"))) {
                                Timber.d("onSearchReceived", id + " = " + filteredItems.get(j).get("name"));
                                filterItems.add(filteredItems.get(j));
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < array.length(); i++) {
                        String id = array.getJSONObject(i).getString("id");
                        for (int j = 0; j < mItems.size(); j++) {
                            if (id.equals(mItems.get(j).get("shop_id"))) {
                                Timber.d("onSearchReceived", id + " = " + mItems.get(j).get("name"));
                                filterItems.add(mItems.get(j));
                            }
                        }
                    }
                }

                finalItems = new ArrayList<>(filterItems);
                shopDineAdapter.updateData(finalItems);
                // Search results are never limited to nearby outlets, so Near Me is switched off
                // and unstyled to match.
                isNearMeClicked = false;
                removedSelected(btnNearMe, txtNearMe, iconNearMe);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orange background with white text and icon marks an active toggle (Near Me or Filter).
     */
    private void setSelected(LinearLayout layout, TextView txt, ImageView icon) {
        layout.setBackground(getResources().getDrawable(R.drawable.rounded_orange_background));
        txt.setTextColor(getResources().getColor(R.color.white));
        icon.setColorFilter(getResources().getColor(R.color.white));
    }

    /**
     * White background with black text restores the default look, but does not change
     * clickability.
     */
    private void removedSelected(LinearLayout layout, TextView txt, ImageView icon) {
        layout.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
        txt.setTextColor(getResources().getColor(R.color.black));
        icon.setColorFilter(getResources().getColor(R.color.gray_AA));
    }

    /**
     * Grey text and icon, and the button becomes unclickable. Only the location tracker's
     * "no-building" branch calls this.
     */
    private void disableButton(LinearLayout layout, TextView txt, ImageView icon) {
        layout.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
        txt.setTextColor(getResources().getColor(R.color.gray_BB));
        icon.setColorFilter(getResources().getColor(R.color.gray_BB));
        layout.setClickable(false);
    }

    /**
     * Applies the filters saved in preferences each time the fragment resumes, including on return
     * from FilterActivity. A missing entry gives an empty string, which Gson parses as null, so
     * the block is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            Gson gson = new Gson();
            filterKeywordList = gson.fromJson(sharedPreferences.getString("filterKeywordList", ""), new TypeToken<HashMap<String, String>>() {
            }.getType());
            if (filterKeywordList != null) {

                sortingAdapter.setSelectedIndex(1);

                // Values are comma-separated. The checks below look only at the first element,
                // against "", "Location", "All" or "Category".
                locations = filterKeywordList.get("location").split(",");
                categories = filterKeywordList.get("category").split(",");

                if(filterKeywordList.get("area")!=null)
                 area = filterKeywordList.get("area").split(",");

                // Each stage starts from fresh copies of mItems and nearbyList, so filters from an
                // earlier resume never build on each other.
                filteredItems = new ArrayList<>(mItems);
                nearbyFilteredItems = new ArrayList<>(nearbyList);
                // Location stage, with area passed along. Nearby results are narrowed when Near Me
                // is active, and mItems otherwise.
                if (locations.length > 0 && !locations[0].equals("") && !locations[0].equals("Location")) {
                    isFilterClicked = true;
                    if(isNearMeClicked) {
                        nearbyFilteredItems = shopDineAdapter.getFilteredList(locations, area, nearbyList);
                        finalItems = new ArrayList<>(nearbyFilteredItems);
                    } else {
                        filteredItems = shopDineAdapter.getFilteredList(locations, area, mItems);
                        finalItems = new ArrayList<>(filteredItems);
                    }
                } else {
                    isFilterClicked = false;
                    if(isNearMeClicked) {
                        finalItems = new ArrayList<>(nearbyList);
                    } else {
                        finalItems = new ArrayList<>(mItems);
                    }
                }

                // Area stage, which narrows whatever the location stage left. Example: area "All"
                // skips it, while "Level 2" keeps only rows matched by "area".
                if (area.length > 0 && !area[0].equals("") && !area[0].equals("All")) {
                    isFilterClicked = true;
                        if(isNearMeClicked) {
                            nearbyFilteredItems = shopDineAdapter.getFilteredList(area, "area", nearbyFilteredItems);
                            finalItems = new ArrayList<>(nearbyFilteredItems);
                        } else {
                            filteredItems = shopDineAdapter.getFilteredList(area, "area", filteredItems);
                            finalItems = new ArrayList<>(filteredItems);
                        }
                }

                // Category stage, applied last to the output of the earlier stages.
                if (categories.length > 0 && !categories[0].equals("") && !categories[0].equals("Category")) {
                    isFilterClicked = true;
                    if(isNearMeClicked) {
                        nearbyFilteredItems = shopDineAdapter.getFilteredList(categories, "category", nearbyFilteredItems);
                        finalItems = new ArrayList<>(nearbyFilteredItems);
                    } else {
                        filteredItems = shopDineAdapter.getFilteredList(categories, "category", filteredItems);
                        finalItems = new ArrayList<>(filteredItems);
                    }
                }

                shopDineAdapter.updateData(finalItems);

                // The Filter button is highlighted unless all three filters are at their defaults:
                // an empty location, an empty category and area "All".
                if(locations[0].equals("") && categories[0].equals("") && area[0].equals("All")){
                    removedSelected(btnFilter, txtFilter, iconFilter);
                }else{
                    setSelected(btnFilter, txtFilter, iconFilter);
                }


                String type = "";
                if (TYPE.equalsIgnoreCase("dine")) {
                    type = "Dine_Filter";
                } else {
                    type = "Shop_Filter";
                }

                HashMap<String,String> flurryMap = new HashMap<>();
                flurryMap.put("filter_by",filterKeywordList.toString());
                FlurryHelper.sendFlurryEvent(type,flurryMap);
                Timber.d(type,flurryMap.toString());
            }
        } catch (Exception e){

        }

    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the caller treats Back as handled here after the base class has
        // processed it.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops location updates while the fragment is not visible. This is paired with the
        // request in onStart.
        FusedLocationProviderApi.Api.get().removeLocationUpdates(myLocationTracker);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts location updates each time the fragment becomes visible, which drives the
        // tracker's onLocationChanged.
        FusedLocationProviderApi.Api.get().requestLocationUpdates(myLocationTracker);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext()).edit();
        // Deletes the saved filters when the view is destroyed, so the next opening starts
        // unfiltered. commit writes synchronously.
        editor.remove("filterKeywordList").commit();
    }
}
