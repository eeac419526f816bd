/*
 * Lists shops or restaurants as a grid or a one-column list, depending on whether the fragment was
 * built with type "shop". It starts from a JSON file, narrows the list by search, filter and Near
 * Me, and sorts what is shown. ListenerImplementation parses the local file into mItems and
 * matches smart-search replies against it. onResume rebuilds filteredItems or nearbyFilteredItems
 * from the filter map stored in default SharedPreferences. The Near Me handler builds nearbyList
 * from nearby map features. Every path puts its result in finalItems, which is what the adapter
 * shows and what the sort options reorder.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class JewelShopDineFragment extends RootFragment implements ShopDineAdapter.ItemClickListener, SortingAdapter.ItemClickListener {

    public final static String TAG = "ShopDineFragment";
    /**
     * Only the exact value "shop" selects the shop file and toolbar in onCreateView; any other
     * value takes the dining branch. The analytics names instead test equalsIgnoreCase("dine").
     */
    private String TYPE;
    /* Other variable */
    private Dialog dialog = null;
    /**
     * True while the sort panel (filterView) is open; closeFilterView is the only place that sets
     * it back to false.
     */
    private boolean isSortedClicked = false;
    /**
     * True while finalItems holds Near Me results; onResume reads it to choose between nearbyList
     * and mItems as the base for filtering.
     */
    private boolean isNearMeClicked = false;
    /**
     * Set by onResume when the stored location or category selection holds a real value; it makes
     * search, Near Me and the clear button start from filteredItems instead of mItems.
     */
    private boolean isFilterClicked = false;
    /**
     * Sent to FilterActivity as an extra, then replaced in onResume by the map parsed from
     * preferences, so it can become null there.
     */
    HashMap<String, String> filterKeywordList = new HashMap<>();
    String currentBuilding = "no-building";
    /**
     * Keeps the location callback from restyling the Near Me button on every fix; it flips only
     * when the building changes between "no-building" and a real one.
     */
    private boolean isNearMeEnable = false;

    ListenerImplementation impl;
    /**
     * Raw JSON text of the shop or dine file, parsed once through impl in onCreateView.
     */
    private String strFile;

    /**
     * Full list parsed from strFile; each other list here is derived from it, and finalItems is
     * the one currently shown and sorted.
     */
    ArrayList<HashMap<String, String>> mItems = new ArrayList<>();
    ArrayList<HashMap<String, String>> nearbyList = new ArrayList<>();
    ArrayList<HashMap<String, String>> filteredItems = new ArrayList<>();
    ArrayList<HashMap<String, String>> nearbyFilteredItems = new ArrayList<>();
    ArrayList<HashMap<String, String>> finalItems = new ArrayList<>();

    /* Variables for gridView */
    ShopDineAdapter shopDineAdapter;
    /**
     * Shared by the grid (2 or 1 columns) and the sorting list (1 column), so after onCreateView
     * it holds 1 even while the grid shows two columns.
     */
    int numberOfColumns;
    /**
     * Static, so all instances of this fragment share one value; onCreateView sets it back to true
     * each time a view is created.
     */
    static boolean isGrid;
    @BindView(R.id.gridView)
    RecyclerView gridView;
    /* Variables for Filter View */
    @BindView(R.id.filterView)
    LinearLayout filterView;

    @BindView(R.id.btnFilter)
    LinearLayout btnFilter;
    @BindView(R.id.btnNearMe)
    LinearLayout btnNearMe;
    @BindView(R.id.txtNearMe)
    TextView txtNearMe;
    @BindView(R.id.txtFilter)
    TextView txtFilter;
    @BindView(R.id.iconFilter)
    ImageView iconFilter;
    @BindView(R.id.iconNearMe)
    ImageView iconNearMe;

    /**
     * Filled in onResume by splitting the stored comma-separated values. They stay null until a
     * stored filter map is parsed, which is also the only place isFilterClicked becomes true.
     */
    String[] categories;
    String[] locations;

    /* Variables for Sorting */
    SortingAdapter sortingAdapter;
    @BindView(R.id.sortingListView)
    RecyclerView sortingListView;

    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.btnSort)
    ImageButton btnSort;
    @BindView(R.id.btnGrid)
    ImageButton btnGrid;
    @BindView(R.id.txtSearch)
    EditText txtSearch;
    @BindView(R.id.btnClear)
    ImageButton btnClear;

    @BindView(R.id.loadingProgressBar)
    ProgressBar loadingProgressBar;

    /* Variables for Near me feature */
    private MyLocationTracker myLocationTracker;

    boolean isShop;

    /**
     * The type string decides which JSON file is read and which analytics names are sent.
     */
    @SuppressLint("ValidFragment")
    public JewelShopDineFragment(String type) {
        this.TYPE = type;
    }

    /**
     * Leaves TYPE null, and onCreateView calls TYPE.equals before anything else uses it.
     */
    public JewelShopDineFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Order matters here: views are bound first, then the location tracker is created because the
     * adapter constructor takes its location and building. The adapter is built before
     * impl.onShopListReceived runs, because that callback pushes the parsed list only when
     * shopDineAdapter is non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_jewel_shop_dine, container, false);
        ButterKnife.bind(this, view);

        // Pushes the title bar down by the status bar height; with a 24-pixel status bar the bar
        // starts 24 pixels from the top.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, statusBarHeight, 0, 0); // substitute parameters for left, top, right, bottom
        titleBar.setLayoutParams(params);

        // The runtime permission check applies only on API 23 and later, where location permission
        // is granted at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /** Location Permission */
            Helpers.checkLocationPermission(FacebookSdk.getApplicationContext(), getActivity());
        }
        /** Setup LocationTracker */
        myLocationTracker = new MyLocationTracker("shopDineFragment") {
            // Fixes arrive only between onStart and onStop, when this tracker is registered. The
            // adapter check skips a fix that comes before the adapter exists.
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                if (shopDineAdapter != null) {
                    shopDineAdapter.updateBuilding(myLocationTracker.getBuilding());
                    shopDineAdapter.updateLocation(myLocationTracker.getLocation());
                    currentBuilding = myLocationTracker.getBuilding();
                    // "no-building" greys out Near Me and makes it unclickable. A real building
                    // restores the normal style and clickability only once, on the first fix after
                    // being disabled.
                    if (currentBuilding.equals("no-building")) {
                        disableButton(btnNearMe, txtNearMe, iconNearMe);
                        isNearMeEnable = false;
                    } else {
                        if (!isNearMeEnable) {
                            removedSelected(btnNearMe, txtNearMe, iconNearMe);
                            btnNearMe.setClickable(true);
                            isNearMeEnable = true;
                        }
                    }
                }
            }
        };
        if (TYPE.equals("shop")) {
            isShop = true;
            setCustomToolbarWithWhiteText(view, local.getNameLocalized("Shopping"), ContextCompat.getColor(getContext(), R.color.transparent));
            strFile = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
        } else {
            isShop = false;
            setCustomToolbarWithWhiteText(view, local.getNameLocalized("Dining"), ContextCompat.getColor(getContext(), R.color.transparent));
            strFile = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");
        }
        /** Setup grid layout **/
        isGrid = true;
        numberOfColumns = 2;
        // Starts in a two-column grid; gridButtonClicked later switches between two columns and
        // one.
        gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        shopDineAdapter = new ShopDineAdapter(this, isGrid, TYPE, mItems, myLocationTracker.getLocation(), myLocationTracker.getBuilding());
        shopDineAdapter.setClickListener(this);
        gridView.setAdapter(shopDineAdapter);
        gridView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Any scroll state change hides the keyboard. Dragging hides the host activity's main
            // menu, and any other state (idle or settling) shows it again. Only HomeActivity and
            // MyProfileActivity hosts are handled.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Helpers.hideKeyboard(getActivity());
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).hideMainMenu();
                    }
                    if (getActivity() instanceof MyProfileActivity) {
                        ((MyProfileActivity) getActivity()).hideMainMenu();
                    }
                } else {
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).showMainMenu();
                    }
                    if (getActivity() instanceof MyProfileActivity) {
                        ((MyProfileActivity) getActivity()).showMainMenu();
                    }
                }

            }

        });
        // The order of these labels matches the position cases 0 to 2 in onSortingItemClick.
        String[] listSortingName = {local.getNameLocalized("Open Now"), local.getNameLocalized("Alphabetical: A-Z"), local.getNameLocalized("Alphabetical: Z-A")};
        /** Setup sorting list **/
        numberOfColumns = 1;
        sortingAdapter = new SortingAdapter(this, listSortingName, numberOfColumns);
        sortingListView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        sortingAdapter.setClickListener(this);
        sortingListView.setAdapter(sortingAdapter);

        /** Setup clickListener for Filter and sort */
        btnNearMe.setOnClickListener(new nearMeButtonClicked());
        btnFilter.setOnClickListener(new filterButtonClicked());
        btnSort.setOnClickListener(new sortButtonClicked());
        btnGrid.setOnClickListener(new gridButtonClicked());
        btnClear.setOnClickListener(new clearButtonClicked());

        // The local file is fed through the same listener that later handles web search replies,
        // so mItems and finalItems are set before the view is returned.
        impl = new ListenerImplementation(getContext());
        impl.onShopListReceived(strFile);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Searches only for the keyboard's search action with non-empty text. The text
                // watcher has already searched on each keystroke, so this repeats the latest
                // query. Returning false lets the default editor handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Helpers.dismissKeyboard(getActivity(), txtSearch);
                    if (txtSearch != null) {
                        if (txtSearch.getText().length() > 0) {
                            requestSearch(txtSearch.getText().toString().trim());
                        }
                    }
                }
                return false;
            }
        });

        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires on focus gain and on focus loss, so one visit to the field logs two
                // interactions.
                AdobeHelper.AddMyTripsInteractionAA("Jewel " + (TYPE.equalsIgnoreCase("dine") ? "Dine" : "Shop") + " Search");
            }
        });

        txtSearch.addTextChangedListener(searchTextWatcher);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the fragment's root closes the sort panel; returning true consumes
                // the event so it goes no further.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeFilterView();
                }
                return true;
            }
        });
        return view;
    }

    /**
     * Opens the details screen for the tapped adapter item with add rather than replace, so this
     * list stays beneath it. The details screen gets the item map, its type, and a label built
     * from the type; for type "dine" the label is "Jewel|DINE". The transaction is put on the back
     * stack so Back returns here.
     */
    @Override
    public void onItemClick(View view, int position) {
        Timber.i(TAG, "You clicked number " + shopDineAdapter.getItem(position) + ", which is at cell position " + position);
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;

        ShopDineDetailsFragment fragment = new ShopDineDetailsFragment(
                shopDineAdapter.getItem(position),
                shopDineAdapter.getItem(position).get("type"), "Jewel|" + shopDineAdapter.getItem(position).get("type").toUpperCase());
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frameLayout, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
        closeFilterView();
        /** Flurry Events */
        String eventName = TYPE.equalsIgnoreCase("dine") ? "Dine_Detail_Opened" : "Shop_Detail_Opened";
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("name", shopDineAdapter.getItem(position).get("name"));

        FlurryHelper.sendFlurryEvent(eventName, articleParams);
        Timber.d(eventName, articleParams.toString());
    }

    /**
     * Last query sent to the smart search web service.
     */
    String inputText = "";

    /**
     * The service is called with the tag "SmartSearch#" plus the query. onSmartSearchReceived
     * compares that tag with the current search text to drop replies for older queries. The result
     * count sent to analytics is the size of finalItems when the request is made, so it reflects
     * the list shown before this query's reply.
     */
    private void requestSearch(String _inputText) {

        inputText = _inputText;
        WSHelper s = new WSHelper("SmartSearch#" + inputText);
        if (isShop) {
            s.getSearchResultFromSearchString(impl, inputText, "shop");
        } else {
            s.getSearchResultFromSearchString(impl, inputText, "dine");
        }

        String SearchCategory =
                Helpers.getStringFromArray(this.locations) + Helpers.getStringFromArray(this.categories);
        AdobeHelper.TrackSearchResultAA(TYPE.equalsIgnoreCase("dine") ? "Dine" : "Shop", inputText, SearchCategory, finalItems.toArray().length + "");

        /** Flurry Events */
        String eventName = TYPE.equalsIgnoreCase("dine") ? "Dine_Search" : "Shop_Search";
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("keyword", inputText);

        FlurryHelper.sendFlurryEvent(eventName, articleParams);
        Timber.d(eventName, articleParams.toString());
    }

    /**
     * Sorts finalItems, the list now shown, so search, filter and Near Me results are reordered
     * without changing which items appear. It also moves the highlight in the sort panel and
     * closes that panel.
     */
    @Override
    public void onSortingItemClick(View view, int position, String text) {

        String sortKey = "";
        sortingAdapter.setSelectedIndex(position);
        switch (position) {
            case 0:
                /** Open Now */
                shopDineAdapter.updateData(ShopHelper.sortByOpenHourStatus(finalItems));
                sortKey = "OpenHour";
                break;
            case 1:
                /** A-Z */
                shopDineAdapter.updateData(ShopHelper.sortByAscending(finalItems));
                sortKey = "Ascending";
                break;
            case 2:
                /** Z-A */
                shopDineAdapter.updateData(ShopHelper.sortByDescending(finalItems));
                sortKey = "Descending";
                break;
            case 3:
                shopDineAdapter.updateData(ShopHelper.sortByDescending(finalItems));
                sortKey = "Descending";
                break;
        }
        closeFilterView();
        /** Flurry Events */
        String eventName = TYPE.equalsIgnoreCase("dine") ? "Dine_Sort_Order_Changed" : "Shop_Sort_Order_Changed";
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("name", sortKey);

        FlurryHelper.sendFlurryEvent(eventName, articleParams);
        Timber.d(eventName, articleParams.toString());

    }

    /**
     * Inflates the template with no parent, so the returned view is unattached and the caller must
     * add it. Its four text views are filled from the ShopDine item's getters.
     */
    private View getRecommendView(ShopDine item) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View subItem = inflater.inflate(R.layout.layout_shop_dine_template, null, false);
        TextView txtTitle = (TextView) subItem.findViewById(R.id.txtTitle);
        TextView txtStatus = (TextView) subItem.findViewById(R.id.txtStatus);
        TextView txtDistance = (TextView) subItem.findViewById(R.id.txtDistance);
        TextView txtDescription = (TextView) subItem.findViewById(R.id.txtDescription);

        txtTitle.setText(item.getName());
        txtStatus.setText(item.getStatus());
        txtDistance.setText(item.getDistance());
        txtDescription.setText(item.getDescription());

        return subItem;
    }

    /**
     * The watcher searches on each keystroke and restores the unsearched list when the field is
     * cleared. Any edit closes the sort panel first.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            closeFilterView();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text shows the clear button, checks the connection, and sends a search for
            // the trimmed text. Typing "cake" therefore sends four requests, and only the reply
            // whose tag matches the field at arrival time is shown.
            if (s.length() > 0) {
                btnClear.setVisibility(View.VISIBLE);
                Helpers.checkConnectionAndShowAlert(getContext());
                HashMap<String, String> queryData = new HashMap<>();
                queryData.put("queryData", s.toString());
                requestSearch(s.toString().trim());
            } else if (s.length() == 0) {
                // An empty field goes back to filteredItems when a filter is active, otherwise to
                // mItems; Near Me results are not restored here.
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
     * setText("") also fires the watcher's empty-text branch, so the restore below runs twice with
     * the same result.
     */
    private class clearButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            closeFilterView();
            txtSearch.setText("");
            btnClear.setVisibility(View.GONE);
            if (isFilterClicked) {
                finalItems = new ArrayList<>(filteredItems);
            } else {
                finalItems = new ArrayList<>(mItems);
            }
            shopDineAdapter.updateData(finalItems);
        }
    }

    /**
     * Each tap flips between two columns and one, installs a new layout manager and reattaches the
     * adapter. The icon shows the mode the next tap switches to: ic_list while in grid mode,
     * ic_grid while in list mode. setStyle tells the adapter which item layout to use.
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
            shopDineAdapter.setStyle(isGrid);
        }
    }

    /**
     * Opens the sort panel and colours the sort button orange, or closes it if it is already open.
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
     * Does nothing when the panel is already closed, so every handler can call it before its own
     * work.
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
     * The selection is not returned as an activity result. onResume reads it from the
     * "filterKeywordList" preference when this fragment comes back to the front. The "from" extra
     * is "jewel-" plus TYPE, for example "jewel-shop".
     */
    private class filterButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            closeFilterView();
            Intent intent = new Intent(getContext(), FilterActivity.class);
            intent.putExtra("from", "jewel-" + TYPE);
            intent.putExtra("filterKeywordList", filterKeywordList);
            startActivity(intent);
        }
    }

    /**
     * Turning Near Me on needs a current location; without one nothing happens and the flag stays
     * false. The query asks for retail features for shops and food features for dining, and the
     * spinner is hidden again in both outcomes.
     */
    private class nearMeButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            closeFilterView();
            AdobeHelper.EnableNearMe();

            if (!isNearMeClicked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    /** Location Permission */
                    Helpers.checkLocationPermission(getContext(), getActivity());
                }
                if (myLocationTracker.getLocation() != null) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    FeatureQuery.loadNearbyFeatures(isShop ? new String[]{"category_retail"} : new String[]{"category_food"}, myLocationTracker.getLocation(), new FeatureQuery.FeatureLoader() {

                        @Override
                        public void onLoaded(List<MetaFeature> featureMetas) {
                            // An empty reply shows a no-results dialog and leaves Near Me off and
                            // the list unchanged.
                            if (featureMetas.size() == 0) {
                                Helpers.showMapDialogAlert(getActivity(), getResources().getString(R.string.NoResultFound));
                            } else {
                                isNearMeClicked = true;
                                // nearbyList is always matched against the full mItems so onResume
                                // can refilter it later. The shown list is matched against
                                // filteredItems when a filter is active, so both filters apply
                                // together.
                                nearbyList = ShopHelper.getNearbyJewelShops(featureMetas, mItems);
                                if (isFilterClicked) {
                                    finalItems = ShopHelper.getNearbyJewelShops(featureMetas, filteredItems);
                                } else {
                                    finalItems = new ArrayList<>(nearbyList);
                                }
                                shopDineAdapter.updateData(finalItems);
                                setSelected(btnNearMe, txtNearMe, iconNearMe);
                            }
                            loadingProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                // Turning Near Me off moves the sort highlight to A-Z (index 1). It rebuilds the
                // list from mItems, or from filteredItems with the location and category filters
                // applied again.
                isNearMeClicked = false;
                sortingAdapter.setSelectedIndex(1);
                if (isFilterClicked) {
                    filteredItems = new ArrayList<>(mItems);
                    // A first value of "" or of the placeholder "Location" means no location was
                    // chosen; the same rule with "Category" applies to categories.
                    if (locations.length > 0 && !locations[0].equals("") && !locations[0].equals("Location")) {
                        filteredItems = shopDineAdapter.getFilteredList(locations, "location", filteredItems);
                    }
                    if (categories.length > 0 && !categories[0].equals("") && !categories[0].equals("Category")) {
                        filteredItems = shopDineAdapter.getFilteredList(categories, "category", filteredItems);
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

    /**
     * Orange background with white text and icon marks a button as active.
     */
    private void setSelected(LinearLayout button, TextView txt, ImageView imageView) {
        button.setBackground(getResources().getDrawable(R.drawable.rounded_orange_background));
        txt.setTextColor(getResources().getColor(R.color.white));
        imageView.setColorFilter(getResources().getColor(R.color.white));
    }

    /**
     * White background, black text and grey icon mark a button as inactive but usable.
     */
    private void removedSelected(LinearLayout button, TextView txt, ImageView imageView) {
        button.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
        txt.setTextColor(getResources().getColor(R.color.black));
        imageView.setColorFilter(getResources().getColor(R.color.gray_AA));
    }

    /**
     * Greys the button and makes it unclickable; only the location callback's switch to a real
     * building makes Near Me clickable again.
     */
    private void disableButton(LinearLayout button, TextView txt, ImageView imageView) {
        button.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
        txt.setTextColor(getResources().getColor(R.color.gray_BB));
        imageView.setColorFilter(getResources().getColor(R.color.gray_BB));
        button.setClickable(false);
    }

    /**
     * Handles both the local shop file and smart-search replies, and writes straight into this
     * fragment's lists and adapter.
     */
    class ListenerImplementation extends WSListener {

        public ListenerImplementation(Context context) {
            super(context);
        }

        @Override
        public void onShopListReceived(String response) {
            super.onShopListReceived(response);
            Timber.d("onShopListReceived", "--> " + response);
            try {

                JSONArray json = new JSONArray(response);
                // Distinct Jewel shops of the current type, sorted A-Z
                mItems = ShopHelper.getDistinctJewelShopList(json, TYPE);
                mItems = ShopHelper.sortByAscending(mItems);
                // During onCreateView this is already non-null, so the parsed list is shown right
                // away.
                if (shopDineAdapter != null) {
                    finalItems = new ArrayList<>(mItems);
                    shopDineAdapter.updateData(finalItems);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onSmartSearchReceived(String inputData, String response) {
            ArrayList<HashMap<String, String>> searchItemsList = new ArrayList<>();
            Timber.d("onSmartSearchReceived", "--> " + response);
            try {
                JSONObject responseObj = new JSONObject(response);
                JSONArray data;
                String smartSearchID;
                data = responseObj.getJSONArray("results");

                if (isFilterClicked) {
                    for (int j = 0; j < data.length(); j++) {
                        JSONObject c = data.getJSONObject(j);

                        smartSearchID = c.getString("id");

                        for (int i = 0; i < filteredItems.size(); i++) {
                            if(smartSearchID.equals(filteredItems.get(i).get("shop_id"))) {
                                Timber.d("onSearchReceived", smartSearchID + " = " +filteredItems.get(i).get("name"));
                                searchItemsList.add (filteredItems.get(i));
                            }
                        }
                    }
                } else {
                    for (int j = 0; j < data.length(); j++) {
                        JSONObject c = data.getJSONObject(j);

                        smartSearchID = c.getString("id");

                        for (int i = 0; i < mItems.size(); i++) {
                            if(smartSearchID.equals(mItems.get(i).get("shop_id"))) {
                                Timber.d("onSearchReceived", smartSearchID + " = " +mItems.get(i).get("name"));
                                searchItemsList.add (mItems.get(i));
                            }
                        }
                    }
                }
                // Drops stale replies: if the user typed "ca" and then "cak", the reply tagged
                // "SmartSearch#ca" no longer matches the field and is ignored.
                if (!inputData.equals("SmartSearch#" + txtSearch.getText().toString().trim())) {
                    return;
                }
                finalItems = new ArrayList<>(searchItemsList);
                shopDineAdapter.updateData(finalItems);
                // Showing search results turns Near Me off and clears its highlight.
                isNearMeClicked = false;
                removedSelected(btnNearMe, txtNearMe, iconNearMe);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Web service errors are ignored, so the last shown list stays on screen.
         */
        @Override
        public void onWSError(String resource, String errorCode, String errorDesc, String msg) {
        }
    }

    @Override
    public boolean onBackPressed() {
        // Reports the back press as handled after the parent class has run.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops location fixes while the fragment is not visible; onStart registers the same
        // tracker again.
        FusedLocationProviderApi.Api.get().removeLocationUpdates(myLocationTracker);
    }

    @Override
    public void onStart() {
        super.onStart();
        FusedLocationProviderApi.Api.get().requestLocationUpdates(myLocationTracker);
    }

    /**
     * Rebuilds the list from the filter map stored in default SharedPreferences. When the parsed
     * map is null the whole block is skipped and all lists stay as they were.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Gson gson = new Gson();
        String json = sharedPreferences.getString("filterKeywordList", "");
        Type filterType = new TypeToken<HashMap<String, String>>() {
        }.getType();
        filterKeywordList = gson.fromJson(json, filterType);
        if (filterKeywordList != null) {
            // Any stored filter resets the sort highlight to A-Z (index 1), even though the new
            // list is not sorted here.
            sortingAdapter.setSelectedIndex(1);
            // The stored values are comma-separated; a location value of "A,B" becomes two
            // locations.
            locations = filterKeywordList.get("location").split(",");
            categories = filterKeywordList.get("category").split(",");
            // Both filtered lists start as full copies, so a category filter with no location
            // filter still narrows the full list or the full nearby list.
            filteredItems = new ArrayList<>(mItems);
            nearbyFilteredItems = new ArrayList<>(nearbyList);
            // The location filter runs first and the category filter narrows its result. The Near
            // Me state decides whether the base is nearbyList or mItems.
            if (locations.length > 0 && !locations[0].equals("") && !locations[0].equals("Location")) {
                isFilterClicked = true;
                if (isNearMeClicked) {
                    nearbyFilteredItems = shopDineAdapter.getFilteredList(locations, "location", nearbyList);
                    finalItems = new ArrayList<>(nearbyFilteredItems);
                } else {
                    filteredItems = shopDineAdapter.getFilteredList(locations, "location", mItems);
                    finalItems = new ArrayList<>(filteredItems);
                }
            } else {
                isFilterClicked = false;
                if (isNearMeClicked) {
                    finalItems = new ArrayList<>(nearbyList);
                } else {
                    finalItems = new ArrayList<>(mItems);
                }
            }
            if (categories.length > 0 && !categories[0].equals("") && !categories[0].equals("Category")) {
                isFilterClicked = true;
                if (isNearMeClicked) {
                    nearbyFilteredItems = shopDineAdapter.getFilteredList(categories, "category", nearbyFilteredItems);
                    finalItems = new ArrayList<>(nearbyFilteredItems);
                } else {
                    filteredItems = shopDineAdapter.getFilteredList(categories, "category", filteredItems);
                    finalItems = new ArrayList<>(filteredItems);
                }
            }

            shopDineAdapter.updateData(finalItems);

            // The filter button is highlighted unless both first values are empty text.
            if (locations[0].equals("") && categories[0].equals("")) {
                removedSelected(btnFilter, txtFilter, iconFilter);
            } else {
                setSelected(btnFilter, txtFilter, iconFilter);
            }
            /** FILTER FLURRY EVENT */
            String eventName = TYPE.equalsIgnoreCase("dine") ? "Dine_Filter" : "Shop_Filter";
            // The area saved under FILTER_AREA is added to filterKeywordList itself, so it is also
            // sent to FilterActivity on the next filter tap.
            PrefDB prefDB = new PrefDB(context);
            String FILTER_AREA = prefDB.getString("FILTER_AREA");
            filterKeywordList.put("area", FILTER_AREA);
            Map<String, String> loadParams = new HashMap<>();
            loadParams.put("filter_by", filterKeywordList.toString());

            FlurryHelper.sendFlurryEvent(eventName, loadParams);
            Timber.d(eventName, loadParams.toString());


        }
    }

    @Override
    public void onDestroyView() {
        // The stored filter is removed with a synchronous commit, so a view created later starts
        // with no filter.
        super.onDestroyView();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        sharedPreferences.edit().remove("filterKeywordList").commit();
    }

}
