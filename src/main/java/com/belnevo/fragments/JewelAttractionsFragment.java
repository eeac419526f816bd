/*
 * Shows a searchable, sortable list of attractions, either as a two-column grid or as a one-column
 * list, with a filter for those in the building the user is in. onCreate reads the full list from
 * a stored file, and the nested listener parses it into mItems. Every other view is built from
 * mItems and handed to shopDineAdapter: search results, the near-me filter, a sort order, or the
 * full list again after a search is cleared. Typing sends a keyed smart-search request, and its
 * reply is matched back against mItems by id. Location updates, active between onStart and onStop,
 * turn the near-me button on or off, and tapping an entry opens a web-view detail fragment on the
 * back stack.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class JewelAttractionsFragment extends RootFragment implements ShopDineAdapter.ItemClickListener, SortingAdapter.ItemClickListener {

    /**
     * Static, so the grid or list choice is shared by every instance of this class. onCreateView
     * resets it to true (grid) each time the view is built.
     */
    static boolean isGrid;
    public static final String TAG = "attractionsFragment";
    /**
     * The full attraction list parsed from the stored file. Search, near-me and sort results are
     * built from it, and it is shown again when a search is cleared or near-me is turned off.
     */
    ArrayList<HashMap<String, String>> mItems = new ArrayList<HashMap<String, String>>();
    /**
     * Column count for the next GridLayoutManager built: 2 for the grid, and 1 for the list and
     * for the sort options.
     */
    int numberOfColumns;
    @BindView(R.id.gridView)
    RecyclerView gridView;
    @BindView(R.id.btnGrid)
    ImageButton btnGrid;
    @BindView(R.id.btnSort)
    ImageButton btnSort;
    @BindView(R.id.sortingListView)
    RecyclerView sortingListView;
    SortingAdapter sortingAdapter;
    @BindView(R.id.filterView)
    LinearLayout filterView;

    @BindView(R.id.btnNearMe)
    LinearLayout btnNearMe;
    @BindView(R.id.txtNearMe)
    TextView txtNearMe;
    @BindView(R.id.iconNearMe)
    ImageView iconNearMe;
    @BindView(R.id.txtSearch)
    EditText txtSearch;
    @BindView(R.id.btnClear)
    ImageButton btnClear;
    private boolean isSortedClicked = false;
    private boolean isNearMeClicked = false;
    /**
     * True while the tracker reports a building. It lets onLocationChanged restyle the near-me
     * button only when the button turns from disabled to enabled, not on every fix.
     */
    private boolean isNearMeEnable = false;
    @BindView(R.id.titleBar)
    View titleBar;
    /**
     * Compared against "no-building", the value the tracker gives when the user is not inside a
     * building.
     */
    String currentBuilding = "no-building";
    private MyLocationTracker myLocationTracker;
    ShopDineAdapter shopDineAdapter;
    ListenerImplementation impl;
    TextWatcher searchTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Each non-empty change sends a new search for the trimmed text, and onSmartSearchReceived
        // drops replies to older texts. An empty field restores the full list without sending a
        // request.
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                btnClear.setVisibility(View.VISIBLE);
                Helpers.checkConnectionAndShowAlert(getContext());
                Map<String, Object> smartSearchParams = new HashMap<>();
                smartSearchParams.put("queryData", s.toString());

                requestSearch(s.toString().trim());
            } else if (s.length() == 0) {
                btnClear.setVisibility(View.GONE);
                shopDineAdapter.updateData(mItems);
            }
        }
    };
    /**
     * The last query sent, reported together with the result count when its reply arrives.
     */
    String inputText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the view exists, so the listener fills mItems while shopDineAdapter is
        // still null. onCreateView then builds the adapter over the parsed list.
        String jsonResult = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
        impl = new ListenerImplementation(getContext());
        impl.onAttractionListReceived(jsonResult);
        AdobeHelper.AddStateActionAA("Play", "Jewel", "Home:Jewel:Play", "Jewel");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_jewel_attractions,
                container, false);
        ButterKnife.bind(this, rootView);
        //set up height for status bar
        int statusbarHeight = com.belnevo.helpers.Helpers.getStatusBarHeight(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A top margin equal to the status bar height keeps the title bar below the status bar.
        params.setMargins(0,statusbarHeight,0,0);
        titleBar.setLayoutParams(params);

        setCustomToolbarWithWhiteText(rootView,local.getNameLocalized("PLAY"), ContextCompat.getColor(getContext(), R.color.transparent));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            com.belnevo.helpers.Helpers.checkLocationPermission(FacebookSdk.getApplicationContext(), getActivity());
        }

        // Each fix pushes the building and location into the adapter and enables or disables
        // near-me. A fix outside any building while the filter is on also drops the filter and
        // shows the full list.
        myLocationTracker = new MyLocationTracker(TAG) {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);

                // Fixes that arrive before onCreateView has set the adapter change nothing.
                if (shopDineAdapter != null) {

                    shopDineAdapter.updateBuilding(myLocationTracker.getBuilding());
                    shopDineAdapter.updateLocation(myLocationTracker.getLocation());

                    //enable near me
                    currentBuilding = myLocationTracker.getBuilding();
                    if (currentBuilding.equals("no-building")) {
                        disableButton(btnNearMe, txtNearMe, iconNearMe);
                        isNearMeEnable = false;
                        if (isNearMeClicked) {
                            isNearMeClicked = false;
                            shopDineAdapter.updateData(mItems);
                        }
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

        btnNearMe.setOnClickListener(new nearMeButtonClicked());


        btnSort.setOnClickListener(new sortButtonClicked());

        btnGrid.setOnClickListener(new gridButtonClicked());

        btnClear.setOnClickListener(new clearButtonClicked());

        isGrid = true;
        numberOfColumns = 2;
        gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        // The adapter starts with the tracker's current location and building, before any new fix
        // arrives.
        shopDineAdapter = new ShopDineAdapter(this, isGrid, "attraction", mItems, myLocationTracker.getLocation(), myLocationTracker.getBuilding());
        shopDineAdapter.setClickListener(this);
        gridView.setAdapter(shopDineAdapter);


        // The order of these labels must match the positions handled in onSortingItemClick: 0 is
        // open now, 1 is A-Z and 2 is Z-A.
        String[] sorting = new String[]{
                local.getNameLocalized("Open Now"),
                local.getNameLocalized("Alphabetical: A-Z"),
                local.getNameLocalized("Alphabetical: Z-A")};

        numberOfColumns = 1;


        sortingAdapter = new SortingAdapter(this, sorting,1);
        sortingListView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        sortingAdapter.setClickListener(this);
        sortingListView.setAdapter(sortingAdapter);

        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AdobeHelper.AddMyTripsInteractionAA("Jewel Play Search");
            }
        });
        txtSearch.addTextChangedListener(searchTextWatcher);

        return rootView;
    }

    /**
     * One of three button looks, with removedSelected and disableButton. This one is selected
     * (orange, white text), removedSelected is enabled but unselected, and disableButton is grey.
     */
    private void setSelected(LinearLayout btnButton, TextView txtButton, ImageView iconButton) {
        btnButton.setBackground(getResources().getDrawable(R.drawable.rounded_orange_background));
        txtButton.setTextColor(getResources().getColor(R.color.white));
        iconButton.setColorFilter(getResources().getColor(R.color.white));
    }

    private void removedSelected(LinearLayout btnButton, TextView txtButton, ImageView iconButton) {
        btnButton.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
        txtButton.setTextColor(getResources().getColor(R.color.gray_44));
        iconButton.setColorFilter(getResources().getColor(R.color.gray_AA));
    }

    /**
     * This is the only one of the three that changes clickability, so re-enabling in
     * onLocationChanged must call setClickable(true) itself.
     */
    private void disableButton(LinearLayout btnButton, TextView txtButton, ImageView iconButton) {
        btnButton.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
        txtButton.setTextColor(getResources().getColor(R.color.gray_BB));
        iconButton.setColorFilter(getResources().getColor(R.color.gray_BB));
        btnButton.setClickable(false);
    }

    @Override
    public void onItemClick(View view, int position) {
        Timber.i("You clicked number " + shopDineAdapter.getItem(position) + ", which is at cell position " + position);

        // position indexes the adapter's current data, which may be filtered or sorted, so the
        // item comes from the adapter and not from mItems.
        HashMap<String, String> item = shopDineAdapter.getItem(position);
        TemplateWebViewFragment attractionDetailFragment = new TemplateWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", item.get("content_filename").toString());
        // "title" uses the localized name key, while "name" and "name_zh" pass both language
        // versions to the detail fragment.
        bundle.putString("title", item.get(local.getKeyLocalized("name")).toString());
        bundle.putString("name", item.get("name").toString());
        bundle.putString("name_zh", item.get("name_zh").toString());
        bundle.putString("location", item.get("location").toString());
        bundle.putString("link", item.get("link").toString());
        bundle.putString("link_zh", item.get("link_zh").toString());
        bundle.putString("from", "attractions");
        bundle.putString("jewel", "play");
        attractionDetailFragment.setArguments(bundle);


        // The detail replaces this fragment in R.id.frameLayout and goes on the back stack, so
        // Back returns to this list.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, attractionDetailFragment);
        ft.addToBackStack(null);
        ft.commit();

        AdobeHelper.AddStateActionAA("Play", "Jewel", "Home:Jewel:Play:" + item.get("name"), "Play");

        Map<String, String> shopDineParams = new HashMap<>();
        shopDineParams.put("name", item.get(local.getKeyLocalized("name")));
        FlurryHelper.sendFlurryEvent("Explore_Attraction_List_Detail_Opened", shopDineParams);
        Timber.d("Explore_Attraction_List_Detail_Opened", shopDineParams.toString());

    }

    /**
     * Receives both the stored attraction list and smart-search replies. As an inner class it
     * writes the fragment's mItems and adapter directly.
     */
    class ListenerImplementation extends WSListener {


        public ListenerImplementation(Context context) {
            super(context);
        }

        @Override
        public void onSmartSearchReceived(String jsonKey, String searchResultData) {

            // A reply to a query that the field no longer holds (cleared or typed on) is dropped.
            if (!jsonKey.equals("SmartSearch#" + txtSearch.getText().toString().trim())) {
                return;
            }

            // This local list shadows the fragment's mItems: it collects the matches, while
            // JewelAttractionsFragment.this.mItems stays the full list. Result order is kept, so
            // ids [7, 3] give the item with attraction_id 7 and then the item with 3. An id that
            // matches no attraction adds nothing.
            ArrayList<HashMap<String, String>> mItems = new ArrayList<>();

            Timber.d("onSmartSearchReceived", "--> " + searchResultData.toString());

            try {
                JSONObject resultObject = new JSONObject(searchResultData);
                JSONArray results = resultObject.getJSONArray("results");

                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    String id = result.getString("id");
                    for (int j = 0; j < JewelAttractionsFragment.this.mItems.size(); j++) {
                        if (id.equals(JewelAttractionsFragment.this.mItems.get(j).get("attraction_id").toString())) {
                            Timber.d("onSearchReceived", id +  " = " + JewelAttractionsFragment.this.mItems.get(j).get("name").toString());
                            mItems.add(JewelAttractionsFragment.this.mItems.get(j));
                        }
                    }
                }

                AdobeHelper.TrackSearchResultAA("Jewel Play", inputText, "", mItems.toArray().length + "");
                // Only the displayed data changes. mItems is left as it is, so clearing the search
                // can restore it.
                shopDineAdapter.updateData(mItems);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }

        @Override
        public void onAttractionListReceived(String result) {

            super.onAttractionListReceived(result);

            Timber.d("onShopListReceived", "--> " + result.toString());

            // The steps run in order: parse, sort ascending, then resortList on the already sorted
            // list. An exception at any step is printed and skips the rest, so mItems keeps
            // whatever was last assigned.
            try {
                JSONArray attractions = new JSONArray(result);
                mItems = ShopHelper.getJewelAttractionList(attractions);
                mItems = ShopHelper.sortByAscending(mItems);
                mItems = ShopHelper.resortList("Changi Experience Studio", mItems);

                // The adapter is null during the call from onCreate; later calls refresh the list
                // on screen.
                if (shopDineAdapter != null) {
                    shopDineAdapter.updateData(mItems);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Errors are ignored, so a failed search leaves the shown list unchanged.
         */
        @Override
        public void onWSError(String jsonKey, String errorCode, String errorMessage, String errorDetails) {

        }



    }

    /**
     * Toggles the near-me filter. When it turns on, it keeps items whose first location entry has
     * a mapname containing the current building. For example, with building "X", "X Level 1" is
     * kept and "Y Level 2" is dropped. Only entry 0 of each item's location list is checked.
     */
    private class nearMeButtonClicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            AdobeHelper.EnableNearMe();

            if (isNearMeClicked == false) {
                //requesting location access permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.belnevo.helpers.Helpers.checkLocationPermission(getContext(), getActivity());
                }

                FlurryHelper.sendFlurryEvent("Explore_Attraction_List_Near_Me", null);
                try {

                    // Outside any building the click only checks permission and sends the event,
                    // and the toggle stays off.
                    if (myLocationTracker.getBuilding().equals("no-building") == false) {
                        ArrayList<HashMap<String, String>> listFiltered = new ArrayList<HashMap<String, String>>();
                        for (HashMap<String, String> item : mItems) {
                            JSONArray locationArray = new JSONArray(item.get("location").toString());

                            ArrayList<HashMap<String, String>> locationList = ShopHelper.getAttractionLocationList(locationArray);

                            String mapLocation = locationList.get(0).get("mapname");

                            if (mapLocation.contains(myLocationTracker.getBuilding())) {
                                listFiltered.add(item);
                            }
                        }

                        shopDineAdapter.updateData(listFiltered);

                        setSelected(btnNearMe, txtNearMe, iconNearMe);

                        isNearMeClicked = true;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                isNearMeClicked = false;
                shopDineAdapter.updateData(mItems);

                removedSelected(btnNearMe, txtNearMe, iconNearMe);
            }

        }
    }

    private class gridButtonClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The same adapter is attached again to the new layout manager. The icon shows the
            // mode the next tap switches to, so the list icon appears while in grid mode.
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

    private class sortButtonClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This button only shows or hides the options panel; the sorting itself happens in
            // onSortingItemClick.
            if (isSortedClicked==false) {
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

    private class clearButtonClicked implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            // setText("") also fires the watcher's empty-text branch, which does the same two
            // steps.
            txtSearch.setText("");
            btnClear.setVisibility(View.GONE);
            shopDineAdapter.updateData(mItems);

        }
    }

    private void requestSearch(String input) {

        inputText =  input;
        // The key "SmartSearch#" plus the query is what onSmartSearchReceived compares against the
        // field, so both must use the same format and trimmed text.
        WSHelper wsHelper = new WSHelper("SmartSearch#" + input);
        wsHelper.getSearchResultFromSearchString(impl, input, "");

        Map<String, String> flurryParams = new HashMap<>();
        flurryParams.put("keyword", inputText);
        FlurryHelper.sendFlurryEvent("Explore_Attraction_List_search", flurryParams);
        Timber.d("Explore_Attraction_List_search", flurryParams.toString());

    }

    @Override
    public void onSortingItemClick(View view, int position, String item) {
        String sorting = "";
        sortingAdapter.setSelectedIndex(position);

        // Each sort starts from mItems, so it replaces any search or near-me result on screen. A
        // position outside 0-2 leaves the list as it is and reports an empty order name.
        switch (position) {
            case 0:
                shopDineAdapter.updateData(ShopHelper.sortByOpenHourStatus(mItems));
                sorting = "sortByOpenHourStatus";
                break;
            case 1:
                shopDineAdapter.updateData(ShopHelper.sortByAscending(mItems));
                sorting = "sortByAscending";
                break;

            case 2:
                shopDineAdapter.updateData(ShopHelper.sortByDescending(mItems));
                sorting = "sortByDescending";
                break;

        }

        // Choosing an option also closes the panel and resets the sort button, as a second tap on
        // it would.
        isSortedClicked = false;
        filterView.setVisibility(View.GONE);
        btnSort.setBackground(getResources().getDrawable(R.drawable.circle_white_background));
        btnSort.setColorFilter(getResources().getColor(R.color.gray_AA));

        Map<String, String> flurryParams = new HashMap<>();
        flurryParams.put("order_name", sorting);
        FlurryHelper.sendFlurryEvent("Explore_Attraction_List_Sort", flurryParams);
        Timber.d("Explore_Attraction_List_Sort", flurryParams.toString());
    }


    @Override
    public void onStop() {
        super.onStop();
        FusedLocationProviderApi.Api.get().removeLocationUpdates(myLocationTracker);
    }

    @Override
    public void onStart() {

        super.onStart();
        // Updates are requested here and removed in onStop, so the tracker gets fixes only while
        // the fragment is started.
        FusedLocationProviderApi.Api.get().requestLocationUpdates(myLocationTracker);
    }
}
