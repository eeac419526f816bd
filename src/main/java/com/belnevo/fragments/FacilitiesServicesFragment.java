/*
 * Shows a searchable grid of facility and service entries read from a locally stored file, with
 * terminal and area filters and a location feed for the grid adapter. onCreateView binds the views
 * and calls setData, which loads and sorts mItems, builds the grid and the two option lists, and
 * wires the search box and the chooser buttons. Picking a filter runs mItems through
 * getFilterItem, while typed text sends a remote search whose reply ListenerImplementation matches
 * back to mItems by id. Location updates run only between onStart and onStop, and the chosen
 * terminal and area are static, so they carry over to later instances of the fragment.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.adapters.ServiceAdapter;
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
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Serves as click listener both for grid entries (onItemClick) and for the terminal and area
 * option lists (onSortingItemClick), which are told apart by the type string passed to
 * setClickListener.
 */
public class FacilitiesServicesFragment extends RootFragment implements ServiceAdapter.ItemClickListener, SortingAdapter.ItemClickListener {
    public static final String TAG = "ServicesFragment";
    @BindView(R.id.titleBar)
    RelativeLayout titleBar;
    @BindView(R.id.txtSearch)
    EditText txtSearch;
    @BindView(R.id.btnClear)
    ImageView btnClear;
    @BindView(R.id.gridView)
    RecyclerView gridView;
    ServiceAdapter serviceAdapter;
    ListenerImplementation impl;
    /**
     * Last building reported by the tracker; it starts at a placeholder, so the first fix with any
     * other building value counts as a change.
     */
    String currentBuilding = "no-building";
    private MyLocationTracker myLocationTracker;
    int numberOfColumns;

    /**
     * Full service list from the local file, sorted ascending; filters and search replies both
     * draw from it, and it is never narrowed itself.
     */
    ArrayList<HashMap<String, String>> mItems = new ArrayList<HashMap<String, String>>();
    static boolean isGrid;

    @BindView(R.id.btnTerminal)
    LinearLayout btnTerminal;

    @BindView(R.id.btnArea)
    LinearLayout btnArea;

    @BindView(R.id.txtTerminal)
    TextView txtTerminal;

    @BindView(R.id.txtArea)
    TextView txtArea;

    @BindView(R.id.filterTerminalView)
    LinearLayout filterTerminalView;

    @BindView(R.id.terminalListView)
    RecyclerView terminalListView;

    @BindView(R.id.filterAreaView)
    LinearLayout filterAreaView;

    @BindView(R.id.areaListView)
    RecyclerView areaListView;

    SortingAdapter terminalAdapter, areaAdapter;
    /**
     * Each flag is true while its chooser panel is open; opening one chooser closes the other, and
     * a second click on the same chooser closes it.
     */
    private boolean isTerminalClicked = false;
    private boolean isAreaClicked = false;
    /**
     * These values must match the strings in the option arrays in setData and the "All ..." checks
     * in getFilterItem, or no option is shown as selected and the filter matches differently.
     */
    private static String selectedTerminal = "All Terminals";
    private static String selectedArea = "All Areas";

    public FacilitiesServicesFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_facilities_services, container, false);
        ButterKnife.bind(this, view);

        // Padding the title bar by the status bar height keeps its content below the status bar.
        int statusBarHeight = com.belnevo.helpers.Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, statusBarHeight, 0, 0);

        setCustomToolbar(view, local.getNameLocalized(getString(R.string.facilities_services)).toUpperCase(), ContextCompat.getColor(getContext(), R.color.white));

        // The permission check runs only on Android M and later, where location permission is
        // granted at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            com.belnevo.helpers.Helpers.checkLocationPermission(getContext(), getActivity());

        setData();

        return view;
    }

    private void setData() {
        txtTerminal.setText(local.getNameLocalized(selectedTerminal));
        txtArea.setText(local.getNameLocalized(selectedArea));

        // The tracker pushes to the adapter only when the building changes, so fixes within the
        // same building leave the adapter's location as it was.
        myLocationTracker = new MyLocationTracker("servicesFragment") {

            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                if (!currentBuilding.equals(myLocationTracker.getBuilding())) {
                    currentBuilding = myLocationTracker.getBuilding();
                    if (serviceAdapter != null) {
                        serviceAdapter.updateBuilding(myLocationTracker.getBuilding());
                        serviceAdapter.updateLocation(myLocationTracker.getLocation());
                    }
                }
            }
        };
        // If reading, parsing or sorting throws, the error is only printed and mItems keeps what
        // it held, the empty list on first creation, so the grid starts empty.
        String data = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
        try {
            mItems = ShopHelper.getServiceList(new JSONArray(data));
            mItems = ShopHelper.sortByAscending(mItems);
        } catch (Exception e) {
            e.printStackTrace();
        }

        isGrid = true;
        numberOfColumns = 2;

        //Grid view
        gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        // mItems must be loaded before this line, because the adapter starts from getFilterItem,
        // which already applies any terminal or area kept from an earlier instance.
        serviceAdapter = new ServiceAdapter(this, getFilterItem(), myLocationTracker.getLocation(), myLocationTracker.getBuilding());
        serviceAdapter.setClickListener(this);
        gridView.setAdapter(serviceAdapter);
        gridView.setNestedScrollingEnabled(false);
        gridView.setHasFixedSize(false);

        // impl is created before the search watcher is attached, because requestSearch passes it
        // as the reply listener.
        impl = new ListenerImplementation(getContext());

        // add search text changed handler
        txtSearch.addTextChangedListener(searchTextWatcher);

        //Terminal
        String[] terminals = {"All Terminals", "Terminal 1", "Terminal 2", "Terminal 3", "Terminal 4"};
        String[] areas = {"All Areas", "Public", "Transit"};

        // The same field is reused: one column for the option lists after two for the grid.
        numberOfColumns = 1;
        terminalAdapter = new SortingAdapter(this, terminals, 0);
        // List.indexOf gives -1 when the kept value is not among the options.
        terminalAdapter.setSelectedIndex(Arrays.asList(terminals).indexOf(selectedTerminal));
        terminalListView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        terminalAdapter.setClickListener(this, "terminal");
        terminalListView.setAdapter(terminalAdapter);

        areaAdapter = new SortingAdapter(this, areas, 0);
        areaAdapter.setSelectedIndex(Arrays.asList(areas).indexOf(selectedArea));
        areaListView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        areaAdapter.setClickListener(this, "area");
        areaListView.setAdapter(areaAdapter);

        btnTerminal.setOnClickListener(new terminalChooserClicked());
        btnArea.setOnClickListener(new areaChooserClicked());
    }

    /**
     * Holds the most recent trimmed query sent by requestSearch; the reply handler reads it to
     * decide on the rest-area re-sort.
     */
    String inputText = "";

    // text was changed, search right away
    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A search request goes out on every text change. Clearing the text shows the
            // mItems list again, with the terminal and area filter applied.
            if (s.length() > 0) {
                btnClear.setVisibility(View.VISIBLE);

                Helpers.checkConnectionAndShowAlert(getContext());
                final HashMap<String, String> map = new HashMap<>();
                map.put("queryData", s.toString());
                // The query is trimmed, but the length test above uses the raw text, so input of
                // only spaces still sends a search with an empty string.
                requestSearch(s.toString().trim());
            } else if (s.length() == 0) {
                btnClear.setVisibility(View.GONE);
                serviceAdapter.updateData(getFilterItem());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onSortingItemClick(View v, int position, String type) {
        if (type.equals("terminal")) {
            isTerminalClicked = false;
            terminalAdapter.setSelectedIndex(position);
            selectedTerminal = terminalAdapter.getItem(position);
            txtTerminal.setText(local.getNameLocalized(selectedTerminal));
            filterTerminalView.setVisibility(View.GONE);
            serviceAdapter.updateData(getFilterItem());
        } else {
            isAreaClicked = false;
            areaAdapter.setSelectedIndex(position);
            selectedArea = areaAdapter.getItem(position);
            txtArea.setText(local.getNameLocalized(selectedArea));
            filterAreaView.setVisibility(View.GONE);
            serviceAdapter.updateData(getFilterItem());
        }

        final HashMap<String, String> map = new HashMap<>();
        map.put("terminals", selectedTerminal);
        map.put("area", selectedArea);
        FlurryHelper.sendFlurryEvent("Facilities_&_Services_Filter", map);
        Timber.d("Facilities_&_Services_Filter", map.toString());
        AdobeHelper.TrackSearchResultAA("Facilites&ServicesFilter", "", type.equals("terminal") ? selectedTerminal : selectedArea, getFilterItem().size() + "");
    }

    /**
     * Toggles the terminal panel; opening it forces the area panel shut and clears its flag so the
     * next area click opens it.
     */
    private class terminalChooserClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isTerminalClicked) {
                isTerminalClicked = true;
                isAreaClicked = false;
                filterTerminalView.setVisibility(View.VISIBLE);
                filterAreaView.setVisibility(View.GONE);
            } else {
                isTerminalClicked = false;
                filterTerminalView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Mirror of terminalChooserClicked for the area panel.
     */
    private class areaChooserClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isAreaClicked) {
                isAreaClicked = true;
                isTerminalClicked = false;
                filterAreaView.setVisibility(View.VISIBLE);
                filterTerminalView.setVisibility(View.GONE);
            } else {
                isAreaClicked = false;
                filterAreaView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns mItems itself, not a copy, when neither filter is set; otherwise it builds a new
     * list in mItems order, with each item added at most once because every loop breaks at its
     * first matching location.
     */
    private ArrayList<HashMap<String, String>> getFilterItem() {
        ArrayList<HashMap<String, String>> myItems = new ArrayList<>();
        if (selectedArea.equals("All Areas") && selectedTerminal.equals("All Terminals")) {

            return mItems;
        } else {
            for (HashMap<String, String> item : mItems) {
                try {
                    // Each item's location field is parsed as a JSON array into location maps; an
                    // item whose field is not valid JSON is skipped after its stack trace is
                    // printed.
                    JSONArray location = new JSONArray(item.get("location").toString());
                    ArrayList<HashMap<String, String>> maplist = ShopHelper.getAttractionLocationList(location);
                    if (selectedArea.equals("All Areas")) {
                        for (int i = 0; i < maplist.size(); i++) {
                            // Example: "Terminal 2" lowercases to "terminal 2", and replacing
                            // "terminal " gives "T2", so an item stays if any location's mapname
                            // contains "T2".
                            if (maplist.get(i).get("mapname").contains(selectedTerminal.toLowerCase().replace("terminal ", "T"))) {
                                myItems.add(item);
                                break;
                            }
                        }
                    } else if (selectedTerminal.equals("All Terminals")) {
                        for (int i = 0; i < maplist.size(); i++) {
                            // Example: "Public" becomes "public" and is matched against each
                            // location's lowercased area.
                            if (maplist.get(i).get("area").toLowerCase().contains(selectedArea.toLowerCase())) {
                                myItems.add(item);
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < maplist.size(); i++) {
                            // With both filters set, a single location must meet both the terminal
                            // and the area test; matches spread over two locations do not count.
                            if (maplist.get(i).get("mapname").contains(selectedTerminal.toLowerCase().replace("terminal ", "T")) && maplist.get(i).get("area").toLowerCase().contains(selectedArea.toLowerCase())) {
                                myItems.add(item);
                                break;
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return myItems;
    }

    @Override
    public void onItemClick(View view, int position) {
        Timber.i(TAG, "You clicked number " + serviceAdapter.getItem(position) + ", which is at cell position " + position);

        HashMap<String, String> tmp = serviceAdapter.getItem(position);

        if (tmp.get("attraction_id").contains("crowne plaza")) {
            com.belnevo.helpers.Helpers.openInternalBrowser(getActivity(), tmp.get("link").toString());
        } else {
            TemplateWebViewFragment cartmenu = new TemplateWebViewFragment();
            Bundle args = new Bundle();
            args.putString("url", tmp.get("content_filename").toString());

            // The title comes from the field for the current language via getKeyLocalized, while
            // the name and link go in both language variants.
            args.putString("title", tmp.get(local.getKeyLocalized("name")).toString());
            args.putString("name", tmp.get("name").toString());
            args.putString("name_zh", tmp.get("name_zh").toString());
            args.putString("location", tmp.get("location").toString());
            args.putString("link", tmp.get("link").toString());
            args.putString("link_zh", tmp.get("link_zh").toString());
            args.putString("from", getString(R.string.facilities_services));

            cartmenu.setArguments(args);
            FragmentManager manager = getFragmentManager();
            FragmentTransaction fts = manager.beginTransaction();
            // add, rather than replace, keeps this fragment under the detail view, and the back
            // stack entry lets Back close it and return here.
            fts.add(R.id.frameLayout, cartmenu);
            fts.addToBackStack(null);
            fts.commit();

            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", args.getString("name"));
            FlurryHelper.sendFlurryEvent("Facilities_&_Services_Detail_Opened", map);
            Timber.d("Facilities_&_Services_Detail_Opened", map.toString());
            AdobeHelper.ClickSearchResult(args.getString("name"), "Facilites&Services_Search");
        }
    }

    @SuppressLint("LongLogTag")
    private void requestSearch(String search) {
        inputText = search;
        WSHelper wsHelper = new WSHelper("SmartSearch#" + search);
        wsHelper.getSearchResultFromSearchString(impl, search, "services");

        final HashMap<String, String> map = new HashMap<>();
        map.put("keyword", inputText);
        FlurryHelper.sendFlurryEvent("Facilities_&_Services_Search", map);
        Timber.d("Facilities_&_Services_Search", map.toString());
    }

    /**
     * onWSError does nothing, so after a failed search the grid keeps its last content.
     */
    class ListenerImplementation extends WSListener {

        public ListenerImplementation(Context _context) {
            super(_context);
        }

        @Override
        public void onWSError(String source, String params, String errorMessage, String errorDetails) {

        }

        @Override
        public void onSmartSearchReceived(String url, String data) {
            // Results keep the reply's order: for each result id, every mItems entry with an equal
            // attraction_id is appended, and ids with no local entry are dropped. Terminal and
            // area filters do not apply here. Example: results [b, a] with both in mItems show b
            // then a.
            ArrayList<HashMap<String, String>> mSearchItems = new ArrayList<HashMap<String, String>>();
            Timber.d("onSmartSearchReceived", "--> " + data.toString());
            JSONObject jObject;
            try {
                jObject = new JSONObject(data.toString());
                JSONArray jsonArray = jObject.getJSONArray("results");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String tmpId = jsonArray.getJSONObject(i).getString("id");
                    for (int j = 0; j < mItems.size(); j++) {
                        if (tmpId.equals(mItems.get(j).get("attraction_id").toString())) {
                            Timber.d("onSearchReceived", tmpId + " = " + mItems.get(j).get("name").toString());
                            mSearchItems.add(mItems.get(j));
                        }
                    }

                }

                // The matches are shown first; for the exact, case-sensitive queries listed below
                // they are then replaced by what ShopHelper.resortList returns for "rest area" and
                // the same matches.
                serviceAdapter.updateData(mSearchItems);
                if (inputText.equals("snooze") || inputText.equals("snooze lounge") || inputText.equals("rest")
                        || inputText.equals("nap") || inputText.equals("free rest") || inputText.equals("free nap")
                        || inputText.equals("free to use")) {
                    serviceAdapter.updateData(ShopHelper.resortList("rest area", mSearchItems));
                }
            } catch (Exception e) {
                // A reply that fails to parse before updateData leaves the grid unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        // Removing updates here pairs with the request in onStart, so the tracker gets fixes only
        // while the fragment is started.
        super.onStop();

        //Stop updating the location;
        FusedLocationProviderApi.Api.get().removeLocationUpdates(myLocationTracker);
    }

    @Override
    public void onStart() {
        super.onStart();

        // myLocationTracker already exists here, because onCreateView, which calls setData, runs
        // before onStart.
        FusedLocationProviderApi.Api.get().requestLocationUpdates(myLocationTracker);
    }
}
