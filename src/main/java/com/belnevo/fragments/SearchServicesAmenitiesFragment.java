/*
 * Shows a searchable two-column grid of facilities and services, read from a locally stored
 * attraction file, together with terminal and area filter pickers. onCreateView parses the file
 * into mItems, passes it through ShopHelper.sortByAscending and hands it to a ServiceAdapter. Text
 * typed in the search box is sent to a web search, and the result ids are matched back to entries
 * of mItems. The terminal and area choices live in static fields, so they carry over to later
 * instances, and getFilterItem combines them to pick the subset shown. A location tracker, active
 * between onStart and onStop, pushes position and building updates to the adapter, and tapping an
 * item opens a TemplateWebViewFragment with that item's details.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.belnevo.R;
import com.belnevo.adapters.ServiceAdapter;
import com.belnevo.adapters.SortingAdapter;
import com.belnevo.autoupdate.Helpers;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FileReadWriteHelper;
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

public class SearchServicesAmenitiesFragment extends RootFragment implements ServiceAdapter.ItemClickListener, SortingAdapter.ItemClickListener {

    @BindView(R.id.titleBar)
    RelativeLayout titleBar;
    @BindView(R.id.gridView)
    RecyclerView gridView;
    @BindView(R.id.txtSearch)
    EditText txtSearch;
    @BindView(R.id.btnClear)
    ImageView btnClear;

    public static final String TAG = "SearchServicesFragment";
    /**
     * Full list of services before any filter or search. Both filtering and search matching start
     * from it, and it is replaced in onCreateView and again in onAttractionListReceived.
     */
    ArrayList<HashMap<String, String>> mItems = new ArrayList<>();
    ServiceAdapter serviceAdapter;
    static boolean isGrid;
    /**
     * Reused for two layouts: 2 for the services grid, then 1 for the two filter lists.
     */
    int numberOfColumns;
    private MyLocationTracker myLocationTracker;

    ListenerImplementation impl;
    /**
     * Last search text that was sent. onSmartSearchReceived drops any reply tagged with different
     * text.
     */
    String inputText = "";

    @BindView(R.id.filterTerminalView)
    LinearLayout filterTerminalView;

    @BindView(R.id.filterAreaView)
    LinearLayout filterAreaView;

    @BindView(R.id.terminalListView)
    RecyclerView terminalListView;

    @BindView(R.id.areaListView)
    RecyclerView areaListView;

    @BindView(R.id.txtTerminal)
    TextView txtTerminal;

    @BindView(R.id.txtArea)
    TextView txtArea;

    SortingAdapter terminalAdapter;
    SortingAdapter areaAdapter;

    @BindView(R.id.btnTerminal)
    LinearLayout btnTerminal;

    @BindView(R.id.btnArea)
    LinearLayout btnArea;

    /**
     * Each flag mirrors whether its filter panel is open. The chooser buttons toggle it, and
     * picking an entry sets it back to false.
     */
    private boolean isTerminalClicked = false;
    private boolean isAreaClicked = false;

    /**
     * Static, so the selections are shared by all instances and survive recreation of the
     * fragment. The values must be entries of the arrays built in onCreateView, because their
     * positions are looked up there.
     */
    private static String selectedTerminal = "All Terminals";
    private static String selectedArea = "All Areas";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdobeHelper.AddStateActionAA("Airport Guide","airport guide","Home:Hamburg Menu:Airport Guide","Hamburg Menu");
    }

    /**
     * The order of steps matters here: load mItems, build the grid adapter, wire the search box,
     * build the filter lists, then apply the saved filter selections to the grid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View thisView = inflater.inflate(R.layout.fragment_search_services_amenities, container, false);
        ButterKnife.bind(this, thisView);

        // Top padding equal to the status bar height keeps the title bar below the status bar.
        int height = com.belnevo.helpers.Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, height, 0, 0);
        setCustomToolbar(thisView, local.getNameLocalized(getString(R.string.facilities_services)).toUpperCase(), ContextCompat.getColor(getContext(), R.color.white));

        // Location permission is checked only from API 23, where runtime permissions apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            com.belnevo.helpers.Helpers.checkLocationPermission(FacebookSdk.getApplicationContext(),getActivity());
        }
        // Each location fix is forwarded to the adapter as both a building and a location. The
        // null check covers a fix that arrives while no adapter has been created.
        myLocationTracker = new MyLocationTracker("servicesFragment") {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                if(serviceAdapter!=null)
                {
                    serviceAdapter.updateBuilding(myLocationTracker.getBuilding());
                    serviceAdapter.updateLocation(myLocationTracker.getLocation());
                }
            }
        };

        // If reading or parsing fails, the stack trace is printed and mItems keeps whatever it
        // held before, which is empty on first creation.
        String _dataResult = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);

        try {
            JSONArray jsonArray = new JSONArray(_dataResult);
            mItems = ShopHelper.getServiceList(jsonArray);
            mItems = ShopHelper.sortByAscending(mItems);

        } catch (Exception e) {
            e.printStackTrace();
        }

        { // grid
            isGrid = true;
            numberOfColumns = 2;
            gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
            // The adapter starts with the tracker's current location and building. Later fixes
            // reach it through onLocationChanged.
            serviceAdapter = new ServiceAdapter(this, mItems, myLocationTracker.getLocation(), myLocationTracker.getBuilding());
            serviceAdapter.setClickListener(this);
            gridView.setAdapter(serviceAdapter);

            gridView.setNestedScrollingEnabled(false);
            gridView.setHasFixedSize(false);
        }

        // The same file text is passed through the listener, which parses it again and pushes the
        // resulting list to the adapter.
        impl = new ListenerImplementation(getContext());
        impl.onAttractionListReceived(_dataResult);

        txtSearch.addTextChangedListener(searchTextWatcher);

        // Index 0 of each array means no filter, and getFilterItem compares these exact strings.
        // The terminal labels are also turned into mapname fragments there.
        String[] terminalDB = {"All Terminals", "Terminal 1", "Terminal 2", "Terminal 3", "Terminal 4", "JEWEL"};
        String[] areaDB = {"All Areas", "Public", "Transit"};

        numberOfColumns = 1;
        terminalAdapter = new SortingAdapter(this, terminalDB, 0);
        terminalListView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        // The tag string is what lets onSortingItemClick tell the two lists apart.
        terminalAdapter.setClickListener(this,"terminal");
        terminalListView.setAdapter(terminalAdapter);

        areaAdapter = new SortingAdapter(this, areaDB, 0);
        areaListView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        areaAdapter.setClickListener(this,"area");
        areaListView.setAdapter(areaAdapter);

        // Show the selection carried over from an earlier instance and apply it to the list.
        terminalAdapter.setSelectedIndex(Arrays.asList(terminalDB).indexOf(selectedTerminal));
        txtTerminal.setText(selectedTerminal);
        areaAdapter.setSelectedIndex(Arrays.asList(areaDB).indexOf(selectedArea));
        txtArea.setText(selectedArea);
        serviceAdapter.updateData(getFilterItem());

        btnTerminal.setOnClickListener(new terminalChooserClicked());

        btnArea.setOnClickListener(new areaChooserClicked());

        return thisView;
    }

    /**
     * Any tag other than "terminal" is treated as the area list. Each branch stores the label in
     * its static field, closes its panel and refilters from mItems. A filter change therefore
     * replaces any search results on screen.
     */
    @Override
    public void onSortingItemClick(View view, int position, String from)
    {
        if(from.equals("terminal"))
        {
            isTerminalClicked = false;
            terminalAdapter.setSelectedIndex(position);
            selectedTerminal = terminalAdapter.getItem(position);
            txtTerminal.setText(selectedTerminal);
            filterTerminalView.setVisibility(View.GONE);
            serviceAdapter.updateData(getFilterItem());
        }
        else
        {
            isAreaClicked = false;
            areaAdapter.setSelectedIndex(position);
            selectedArea = areaAdapter.getItem(position);
            txtArea.setText(selectedArea);
            filterAreaView.setVisibility(View.GONE);
            serviceAdapter.updateData(getFilterItem());
        }

    }

    /**
     * When both filters are at their "All" value, this returns mItems itself; otherwise it builds
     * a new list. An item is added once, at its first matching location entry. An item whose
     * location JSON fails to parse is skipped, with its stack trace printed.
     */
    private ArrayList<HashMap<String, String>> getFilterItem()
    {
        ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();
        if(selectedArea.equals("All Areas") && selectedTerminal.equals("All Terminals"))
        {
            filteredList = mItems;
            return filteredList;
        }

        for(HashMap<String, String> item : mItems)
        {
            try {
                ArrayList<HashMap<String, String>> details = ShopHelper.getAttractionLocationList(new JSONArray(item.get("location").toString()));
                if(selectedArea.equals("All Areas"))
                {
                    for (int i = 0; i < details.size(); i++) {
                        String terminal = details.get(i).get("mapname");
                        // Turns the terminal label into a fragment of mapname. "Terminal 2"
                        // lowercases to "terminal 2", and the replace turns that into "T2", which
                        // must then appear in mapname; mapname itself is not lowercased. "JEWEL"
                        // becomes "jewel", with nothing replaced.
                        if (terminal.contains(selectedTerminal.toLowerCase().replace("terminal ", "T"))) {
                            filteredList.add(item);
                            break;
                        }
                    }
                }
                else if(selectedTerminal.equals("All Terminals"))
                {
                    for (int i = 0; i < details.size(); i++) {
                        String areaInDetail = details.get(i).get("area");

                        // Area matching is a case-insensitive substring test, so "Transit" matches
                        // an area of "transit" or "Transit Zone".
                        if (areaInDetail.toLowerCase().contains(selectedArea.toLowerCase())) {
                            filteredList.add(item);
                            break;
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < details.size(); i++)
                    {
                        String terminal = details.get(i).get("mapname");
                        String areaInDetail = details.get(i).get("area");
                        {
                            // Both conditions must hold for the same location entry; a terminal
                            // match in one entry and an area match in another does not count.
                            if (terminal.contains(selectedTerminal.toLowerCase().replace("terminal ", "T")) && areaInDetail.toLowerCase().contains(selectedArea.toLowerCase()))
                            {
                                filteredList.add(item);
                                break;
                            }
                        }
                    }
                }
            }
            catch (JSONException jE)
            {
                jE.printStackTrace();
            }

        }

        return filteredList;

    }
    /**
     * The position indexes the adapter's current list, which may be filtered or searched. Every
     * key read below must be present in the item, because toString is called on each value. The
     * new fragment replaces the content of R.id.frameLayout and goes on the back stack, so Back
     * returns here.
     */
    @Override
    public void onItemClick(View view, int position) {
        Timber.i("%s: You clicked number %s, which is at cell position %d", TAG, serviceAdapter.getItem(position), position);

        HashMap<String, String> item = serviceAdapter.getItem(position);
        TemplateWebViewFragment fragment = new TemplateWebViewFragment();

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("url", item.get("content_filename").toString());
        // The title is read through the localized name key, so it follows the current language.
        bundle.putString("title", item.get(local.getKeyLocalized("name")).toString());
        bundle.putString("name", item.get("name").toString());
        bundle.putString("name_zh", item.get("name_zh").toString());
        bundle.putString("location", item.get("location").toString());
        bundle.putString("link", item.get("link").toString());
        bundle.putString("link_zh", item.get("link_zh").toString());
        bundle.putString("from", getString(R.string.facilities_services));
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * Only onTextChanged acts; the other two callbacks are left empty.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Every change that leaves text in the box sends a new search with the trimmed text.
            if(s.length() > 0)
            {
                btnClear.setVisibility(View.VISIBLE);
                Helpers.checkConnectionAndShowAlert(getContext());
                HashMap<String, String> searchData = new HashMap<>();
                searchData.put("queryData", s.toString());
                requestSearch(s.toString().trim());
            }
            else if(s.length()==0)
            {
                // Clearing the box restores the whole of mItems, without the terminal and area
                // filters.
                btnClear.setVisibility(View.GONE);
                serviceAdapter.updateData(mItems);
            }
        }
    };

    /**
     * Stores the text before sending. The request tag is built from the same text, so the reply
     * can be matched against inputText.
     */
    private void requestSearch(String searchString)
    {
        inputText = searchString;
        WSHelper wsHelper = new WSHelper("SmartSearch#" + searchString);
        wsHelper.getSearchResultFromSearchString(impl, searchString, "services");
    }

    /**
     * Receives web-service replies and the attraction list, and updates mItems and serviceAdapter
     * directly. onWSError is empty, so a failed search leaves the grid as it was.
     */
    class ListenerImplementation extends WSListener {

        public ListenerImplementation(Context context) {
            super(context);
        }

        @Override
        public void onWSError(String endPoint, String response, String dtryRQ, String type) {

        }

        @Override
        public void onSmartSearchReceived(String searchTxt, String response) {
            // For example, typing "caf" and then "cafe" sends two requests. If the reply for "caf"
            // arrives after inputText has become "cafe", its tag "SmartSearch#caf" fails this
            // check and the reply is dropped.
            if (!searchTxt.equals("SmartSearch#" + inputText))
                return;
            ArrayList<HashMap<String, String>> itemsToDisplay = new ArrayList<>();
            Timber.d("onSmartSearchReceived --> %s", response);

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray resultsArray = jsonObject.getJSONArray("results");

                // Results keep the server's order. Each id is compared with every item's
                // attraction_id, so all items sharing an id are shown. Search results skip the
                // terminal and area filters.
                for (int i = 0; i < resultsArray.length(); i++) {
                    JSONObject result = resultsArray.getJSONObject(i);
                    String id = result.getString("id");
                    for (int j = 0; j < mItems.size(); j++) {
                        if (id.equals(mItems.get(j).get("attraction_id").toString())) {
                            Timber.d("onSearchReceived %s = %s", id, mItems.get(j).get("name"));
                            itemsToDisplay.add(mItems.get(j));
                        }
                    }
                }

                serviceAdapter.updateData(itemsToDisplay);
            } catch (Exception e) {
                // On a parse error the grid keeps its previous contents.
                e.printStackTrace();
            }
        }

        /**
         * Replaces mItems with the parsed list after sortByAscending and shows it without filters.
         * onCreateView reapplies the saved filters after this call.
         */
        @Override
        public void onAttractionListReceived(String attractionJson) {
            super.onAttractionListReceived(attractionJson);
            Timber.d("onAttractionReceived", "--> " + attractionJson.toString());
            try {
                JSONArray jsonArray = new JSONArray(attractionJson);
                mItems = ShopHelper.getServiceList(jsonArray);
                mItems = ShopHelper.sortByAscending(mItems);

                if(serviceAdapter!=null)
                    serviceAdapter.updateData(mItems);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Location updates are removed here and requested again in onStart, so the tracker only
     * receives fixes while the fragment is started.
     */
    @Override
    public void onStop() {
        super.onStop();
        FusedLocationProviderApi.Api.get().removeLocationUpdates(myLocationTracker);
    }

    @Override
    public void onStart() {
        super.onStart();
        FusedLocationProviderApi.Api.get().requestLocationUpdates(myLocationTracker);
    }

    /**
     * Nothing extra is saved; the filter selections carry over through the static fields instead.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Toggles the terminal panel open or closed according to isTerminalClicked.
     */
    private class terminalChooserClicked implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if(!isTerminalClicked)
            {
                isTerminalClicked = true;
                filterTerminalView.setVisibility(View.VISIBLE);
            }
            else
            {
                isTerminalClicked = false;
                filterTerminalView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same toggle as the terminal chooser, applied to the area panel and isAreaClicked.
     */
    private class areaChooserClicked implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if(!isAreaClicked)
            {
                isAreaClicked = true;
                filterAreaView.setVisibility(View.VISIBLE);
            }
            else
            {
                isAreaClicked = false;
                filterAreaView.setVisibility(View.GONE);
            }
        }
    }

}
