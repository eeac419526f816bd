/*
 * Shows a searchable, sortable list of attractions read from a locally stored file, switchable
 * between a two-column grid and a one-column list. ListenerImplementation.onAttractionListReceived
 * builds the full list in mItems, first in onCreate and again whenever the location tracker
 * reports a new building. Search, near-me filtering and sorting each hand a derived list to the
 * shared ShopDineAdapter. Web-service search replies arrive on the same listener and are matched
 * back to mItems by attraction id. Location updates run from onStart to onStop, and tapping an
 * item opens a web-view fragment on the back stack.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.belnevo.R;
import com.belnevo.adapters.ShopDineAdapter;
import com.belnevo.adapters.SortingAdapter;
import com.belnevo.autoupdate.Helpers;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.smartsearch.MyLocationTracker;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.fenrelio.sdk.location.FusedLocationProviderApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Serves as the click listener for both adapters: item taps from the attraction adapter and sort
 * choices from the sorting adapter.
 */
public class AttractionsFragment extends RootFragment implements ShopDineAdapter.ItemClickListener, SortingAdapter.ItemClickListener {
    public final static String TAG = "attractionsFragment";
    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.filterView)
    LinearLayout filterView;
    @BindView(R.id.gridView)
    RecyclerView gridView;
    @BindView(R.id.sortingListView)
    RecyclerView sortingListView;
    @BindView(R.id.btnSort)
    ImageButton btnSort;
    @BindView(R.id.btnGrid)
    ImageButton btnGrid;
    @BindView(R.id.btnNearMe)
    LinearLayout btnNearMe;
    @BindView(R.id.iconNearMe)
    ImageView iconNearMe;
    @BindView(R.id.txtNearMe)
    TextView txtNearMe;
    @BindView(R.id.txtSearch)
    EditText txtSearch;
    @BindView(R.id.btnClear)
    ImageButton btnClear;
    ShopDineAdapter shopDineAdapter;
    SortingAdapter sortingAdapter;
    int numberOfColumns;
    /**
     * Static, so the grid or list choice is shared by every instance of this fragment;
     * onCreateView resets it to true each time a view is built.
     */
    static boolean isGrid;
    /**
     * The full attraction list; it is replaced when the attraction file is reparsed and when
     * location callbacks reorder it, while filters and sorts hand new lists to the adapter.
     */
    ArrayList<HashMap<String, String>> mItems = new ArrayList<>();
    ListenerImplementation impl;
    //===request location functions===
    private MyLocationTracker myLocationTracker;
    private boolean isSortedClicked = false;
    /**
     * True while the near-me filter is applied; reported by search analytics and cleared when the
     * list is rebuilt.
     */
    private boolean isNearMeClicked = false;
    /**
     * Records whether the near-me button currently has its enabled look, so location callbacks
     * restyle it only when that changes.
     */
    private boolean isNearMeEnable = false;
    /**
     * Chooses the order used when the list is rebuilt: true moves a fixed attraction to the front,
     * false keeps plain ascending order.
     */
    private boolean isCES = true;
    private String strFile = "";
    /**
     * Building code from the last location callback that changed it; the sentinel no-building
     * means the device is inside no known building.
     */
    String currentBuilding = "no-building";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and kept, so later rebuilds on a building change reparse the same text
        // instead of reading the file again.
        strFile = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
        impl = new ListenerImplementation(getContext());
        // Runs before onCreateView, while shopDineAdapter is still null, so this call only fills
        // mItems; the adapter is created later with that list.
        impl.onAttractionListReceived(strFile);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View returningView = inflater.inflate(R.layout.fragment_attractions, container, false);
        ButterKnife.bind(this, returningView);

        int statusBarHeightPt = com.belnevo.helpers.Helpers.getStatusBarHeight(getActivity());
        FrameLayout.LayoutParams marginParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the title bar down by the status bar height so that it sits below the status bar.
        marginParams.setMargins(0, statusBarHeightPt, 0, 0);
        titleBar.setLayoutParams(marginParams);

        setCustomToolbarWithWhiteText(returningView, local.getNameLocalized("Attractions").toUpperCase(Locale.getDefault()), ContextCompat.getColor(getContext(), R.color.transparent));

        //===== Startup location
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            com.belnevo.helpers.Helpers.checkLocationPermission(FacebookSdk.getApplicationContext(), getActivity());
        }
        // Each fix passes the new building and location to the adapter, then updates the near-me
        // button and, on a building change, rebuilds the list.
        myLocationTracker = new MyLocationTracker(TAG) {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                if (shopDineAdapter != null) {
                    shopDineAdapter.updateBuilding(myLocationTracker.getBuilding());
                    shopDineAdapter.updateLocation(myLocationTracker.getLocation());

                    // This check uses the building stored on the previous callback, because
                    // currentBuilding is only updated below. With no building, the list is
                    // reordered and near-me is shown greyed out and made unclickable.
                    if (currentBuilding.equals("no-building")){
                        mItems = ShopHelper.resortList("Changi Experience Studio", mItems);
                        disableButton(btnNearMe, txtNearMe, iconNearMe);
                        isNearMeEnable = false;
                    } else {
                        if (!isNearMeEnable) {
                            removedSelected(btnNearMe, txtNearMe, iconNearMe);
                            isNearMeEnable = true;
                        }
                    }

                    if (!currentBuilding.equals(myLocationTracker.getBuilding())) {
                        currentBuilding = myLocationTracker.getBuilding();

                        // Building J1 and no building both use the front-loaded order, and any
                        // other building gets plain ascending order. The rebuild also clears an
                        // active near-me filter.
                        if (currentBuilding.equals("J1") || currentBuilding.equals("no-building")) {
                            isCES = true;
                            impl.onAttractionListReceived(strFile);
                        } else {
                            isCES = false;
                            impl.onAttractionListReceived(strFile);
                        }
                    }
                }
            }
        };

        //====== Add button click listener event
        btnNearMe.setOnClickListener(new nearMeButtonClicked());
        btnSort.setOnClickListener(new sortButtonClicked());
        btnGrid.setOnClickListener(new gridButtonClicked());
        btnClear.setOnClickListener(new clearButtonClicked());

        //====== Initial grid view
        isGrid = true;
        numberOfColumns = 2;
        gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        // Created after myLocationTracker so the adapter starts with the tracker's current
        // location and building.
        shopDineAdapter = new ShopDineAdapter(this, isGrid, "attraction", mItems, myLocationTracker.getLocation(), myLocationTracker.getBuilding());
        shopDineAdapter.setClickListener(this);
        gridView.setAdapter(shopDineAdapter);

        //====== Sorting list view
        String[] sortingList = {local.getNameLocalized("Open Now"), local.getNameLocalized("Alphabetical: A-Z"),
                local.getNameLocalized("Alphabetical: Z-A")};
        // Reusing numberOfColumns for the one-column sort list leaves the grid unaffected, because
        // its layout manager was already built with a count of 2.
        numberOfColumns = 1;
        // The order of sortingList matches the switch in onSortingItemClick: 0 is open now, 1 is
        // A-Z and 2 is Z-A.
        sortingAdapter = new SortingAdapter(this, sortingList, 1);
        sortingListView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        sortingAdapter.setClickListener(this);
        sortingListView.setAdapter(sortingAdapter);

        //====== Search bar
        txtSearch.addTextChangedListener(searchTextWatcher);

        return returningView;
    }

    private class nearMeButtonClicked implements View.OnClickListener {
        public void onClick(View view) {
            AdobeHelper.EnableNearMe();

            // The filter is applied only when the tracker reports a building; otherwise the tap
            // changes nothing apart from sending the analytics events.
            if (!isNearMeClicked) { //--> Start filter
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.belnevo.helpers.Helpers.checkLocationPermission(getContext(), getActivity());
                }

                // send flurry
                FlurryHelper.sendFlurryEvent("Explore_Attraction_List_Near_Me", null );

                try {
                    if (!myLocationTracker.getBuilding().equals("no-building")) {
                        ArrayList<HashMap<String, String>> mItemsFiltered = new ArrayList<>();
                        // Keeps items whose first location has a map name containing the building
                        // code. For example, building T3 keeps an item whose first map name
                        // includes T3; the item's other locations are not checked.
                        for (HashMap<String, String> itemMap : mItems) {
                            ArrayList<HashMap<String, String>> locationList = ShopHelper.getAttractionLocationList(new JSONArray(itemMap.get("location").toString()));
                            String mapName = locationList.get(0).get("mapname");

                            if (mapName.contains(myLocationTracker.getBuilding())) {
                                mItemsFiltered.add(itemMap);
                            }
                        }

                        shopDineAdapter.updateData(mItemsFiltered);

                        setSelected(btnNearMe, txtNearMe, iconNearMe);
                        isNearMeClicked = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { //--> Remove filter
                // Removing the filter shows mItems again, not any earlier search or sort result.
                isNearMeClicked = false;
                shopDineAdapter.updateData(mItems);
                removedSelected(btnNearMe, txtNearMe, iconNearMe);
            }
        }
    }

    private class sortButtonClicked implements View.OnClickListener {
        public void onClick(View view) {
            // The first tap opens the sort panel and gives the button an orange background with a
            // white icon; the next tap closes the panel and restores the white and grey look.
            if (!isSortedClicked) {
                isSortedClicked = true;
                btnSort.setBackground(getResources().getDrawable(R.drawable.circle_orange_background));
                btnSort.setColorFilter(getResources().getColor(R.color.white));
                filterView.setVisibility(View.VISIBLE);
            } else {
                isSortedClicked = false;
                filterView.setVisibility(View.GONE);
                btnSort.setBackground(getResources().getDrawable(R.drawable.circle_white_background));
                btnSort.setColorFilter(getResources().getColor(R.color.gray_AA));
            }
        }
    }

    private void setSelected(LinearLayout btn, TextView text, ImageView icon) {
        btn.setBackground(getResources().getDrawable(R.drawable.rounded_orange_background));
        text.setTextColor(getResources().getColor(R.color.white));
        icon.setColorFilter(getResources().getColor(R.color.white));
    }

    private void removedSelected(LinearLayout btn, TextView text, ImageView icon) {
        btn.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
        text.setTextColor(getResources().getColor(R.color.gray_44));
        icon.setColorFilter(getResources().getColor(R.color.gray_AA));
        btn.setClickable(true);
    }

    /**
     * Uses the same white background as removedSelected but with lighter grey text and icon. It
     * also turns clicks off, which removedSelected turns back on.
     */
    private void disableButton(LinearLayout btn, TextView text, ImageView icon) {
        btn.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
        text.setTextColor(getResources().getColor(R.color.gray_BB));
        icon.setColorFilter(getResources().getColor(R.color.gray_BB));
        btn.setClickable(false);
    }

    private class gridButtonClicked implements View.OnClickListener {
        public void onClick(View view) {
            // Flips between two columns and one, resetting the adapter after each layout manager
            // change; setStyle tells the adapter which item look to use. The icon shows the mode
            // the next tap switches to.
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

    @Override
    public void onItemClick(View view, int position) {
        Timber.tag(TAG).i("You clicked number " + shopDineAdapter.getItem(position) + ", which is at cell position " + position);
        HashMap<String, String> hashMap = shopDineAdapter.getItem(position);

        TemplateWebViewFragment fragment = new TemplateWebViewFragment();
        Bundle mBundle = new Bundle();
        // Passes content_filename, the localized name, name, name_zh, location, link and link_zh
        // from the tapped item on to the web-view fragment.
        mBundle.putString("url", hashMap.get("content_filename").toString());
        mBundle.putString("title", hashMap.get(local.getKeyLocalized("name")).toString());
        mBundle.putString("name", hashMap.get("name").toString());
        mBundle.putString("name_zh", hashMap.get("name_zh").toString());
        mBundle.putString("location", hashMap.get("location").toString());
        mBundle.putString("link", hashMap.get("link").toString());
        mBundle.putString("link_zh", hashMap.get("link_zh").toString());
        mBundle.putString("from", "attractions");
        fragment.setArguments(mBundle);

        // Replaces the container's content and adds the step to the back stack, so pressing back
        // returns to this list.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

        HashMap<String, String> flurryMap = new HashMap<>();
        flurryMap.put("name", hashMap.get(local.getKeyLocalized("name")));
        FlurryHelper.sendFlurryEvent("Explore_Attraction_List_Detail_Opened", flurryMap);
        Timber.d("Explore_Attraction_List_Detail_Opened", flurryMap.toString());
    }

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Every non-empty change sends a search request at once, while an empty field restores
            // the full list.
            if (charSequence.length() > 0) {
                btnClear.setVisibility(View.VISIBLE);
                Helpers.checkConnectionAndShowAlert(getContext());
                HashMap<String, String> nameValueList = new HashMap<>();
                nameValueList.put("queryData", charSequence.toString());

                requestSearch(charSequence.toString().trim());

                if (charSequence.length() > 0){
                    // Captures the length now and checks the same CharSequence again after 1500
                    // ms. The event is recorded only if the length is unchanged, so only a pause
                    // in typing logs it. The count sent is the size of the full list mItems.
                    int length = charSequence.length();
                    (new Handler()).postDelayed(() -> {
                        if (length == charSequence.length()){
                            if (mItems != null){
                                AdobeHelper.TrackSearchResultAA("Attraction Search", charSequence.toString(), isNearMeClicked ? "Near me" : "", mItems.size()+"");
                            } else {
                                AdobeHelper.TrackSearchResultAA("Attraction Search", charSequence.toString(), isNearMeClicked ? "Near me" : "", "");
                            }
                        }
                    }, 1500);
                }
            } else if (charSequence.length() == 0) {
                btnClear.setVisibility(View.GONE);
                shopDineAdapter.updateData(mItems);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private class clearButtonClicked implements View.OnClickListener {
        public void onClick(View view) {
            txtSearch.setText("");
            btnClear.setVisibility(View.GONE);
            shopDineAdapter.updateData(mItems);
        }
    }

    String inputText = "";
    private void requestSearch(String input) {
        inputText  = input;
        // The tag SmartSearch# plus the trimmed input lets onSmartSearchReceived drop replies to
        // older queries.
        WSHelper wsHelper = new WSHelper("SmartSearch#" + input);
        wsHelper.getSearchResultFromSearchString(impl, input, "");

        // send flurry
        HashMap<String, String> flurryMap = new HashMap<>();
        flurryMap.put("keyword", inputText);
        FlurryHelper.sendFlurryEvent("Explore_Attraction_List_search", flurryMap );
        Timber.d("Explore_Attraction_List_search", flurryMap.toString());
    }

    //====== Implementation ======//
    class ListenerImplementation extends WSListener {

        public ListenerImplementation(Context context) {
            super(context);
        }

        @Override
        public void onSmartSearchReceived(String s, String result) {
            // A reply to a query that the field no longer holds (cleared or typed on) is dropped.
            if (!s.equals("SmartSearch#" + txtSearch.getText().toString().trim())) {
                return;
            }

            // Builds results in the service's order. For each returned id, every mItems entry with
            // that attraction_id is added, so ids 7 then 3 put the item with id 7 first; ids with
            // no local match are skipped.
            ArrayList<HashMap<String, String>> getMItems = new ArrayList<>();
            Timber.d("onSmartSearchReceived", "--> " + result.toString());
            try {

                JSONObject responseJO = new JSONObject(result);
                JSONArray jsonArray = responseJO.getJSONArray("results");

                for (int i=0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    String idFromFireBase = itemObject.getString("id");

                    for (int j=0; j < mItems.size(); j++) {
                        if (idFromFireBase.equals(mItems.get(j).get("attraction_id").toString())) {
                            Timber.d("onSearchReceived", idFromFireBase + " = " + mItems.get(j).get("name").toString());

                            getMItems.add(mItems.get(j));
                        }
                    }
                }

                // Reached only if parsing succeeds; a failure leaves the adapter with its previous
                // data.
                shopDineAdapter.updateData(getMItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAttractionListReceived(String s) {
            super.onAttractionListReceived(s);

            Timber.d("onShopListReceived", "--> " + s.toString());
            try {
                // Sorted ascending first; the isCES branch then either moves a fixed attraction to
                // the front or sorts ascending again.
                JSONArray jsonArray = new JSONArray(s);
                mItems = ShopHelper.getAttractionList(jsonArray);
                mItems = ShopHelper.sortByAscending(mItems);

                if (isCES) {
                    mItems = ShopHelper.resortList("Changi Experience Studio", mItems);
                } else {
                    mItems = ShopHelper.sortByAscending(mItems);
                }

                // Null only during the call from onCreate. Once the adapter exists, the rebuilt
                // list replaces any near-me filter, so the button's selected state is cleared to
                // match.
                if (shopDineAdapter != null) {
                    if (isNearMeClicked) {
                        isNearMeClicked = false;
                        removedSelected(btnNearMe, txtNearMe, iconNearMe);
                    }
                    shopDineAdapter.updateData(mItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWSError(String s, String s1, String s2, String s3) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the updates started in onStart, so the tracker receives no callbacks while the
        // fragment is stopped.
        FusedLocationProviderApi.Api.get().removeLocationUpdates(myLocationTracker);
    }

    @Override
    public void onStart() {
        super.onStart();
        // myLocationTracker is created in onCreateView, which runs before onStart.
        FusedLocationProviderApi.Api.get().requestLocationUpdates(myLocationTracker);
    }

    @Override
    public void onSortingItemClick(View view, int position, String sortBy) {
        String orderName = "";
        sortingAdapter.setSelectedIndex(position);
        // Each option sorts the full mItems list, so an active search or near-me filter is
        // replaced in the adapter. A position outside 0 to 2 leaves the adapter as it is and sends
        // an empty order name.
        switch (position) {
            case 0:
                shopDineAdapter.updateData(ShopHelper.sortByOpenHourStatus(mItems));
                orderName = "sortByOpenHourStatus";
                break;
            case 1:
                shopDineAdapter.updateData(ShopHelper.sortByAscending(mItems));
                orderName = "sortByAscending";
                break;
            case 2:
                shopDineAdapter.updateData(ShopHelper.sortByDescending(mItems));
                orderName = "sortByDescending";
                break;
        }

        // Closes the sort panel and restores the button's look, the same as the second tap in
        // sortButtonClicked.
        isSortedClicked = false;
        filterView.setVisibility(View.GONE);
        btnSort.setBackground(getResources().getDrawable(R.drawable.circle_white_background));
        btnSort.setColorFilter(getResources().getColor(R.color.gray_AA));

        // send flurry
        HashMap<String, String> flurryMap = new HashMap<>();
        flurryMap.put("order_name", orderName);
        FlurryHelper.sendFlurryEvent("Explore_Attraction_List_Sort", flurryMap );
        Timber.d("Explore_Attraction_List_Sort", flurryMap.toString());
    }
}
