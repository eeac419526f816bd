/*
 * Shows one category of a personalised itinerary as a tappable RecyclerView and opens a detail
 * screen for the tapped item. initView keeps only the items of the shared
 * PersonalisedItineraryFragment.list whose "type" contains this fragment's "type" argument, and
 * the button toggles between two columns and one. A MyLocationTracker feeds the adapter location
 * and building while the fragment is started. Items posted on the EventBus are added to or removed
 * from PersonalisedItineraryFragment.selectedPI, and taps navigate through mainFragment's fragment
 * manager.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.PrefDB;
import com.belnevo.R;
import com.belnevo.adapters.ItineraryListAdapter;
import com.belnevo.smartsearch.MyLocationTracker;
import com.fenrelio.sdk.location.FusedLocationProviderApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class ItineraryListFragment extends RootFragment implements ItineraryListAdapter.ItemClickListener {

    public static final String TAG = "itineraryListFragment";
    PrefDB prefDB;
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * The items shown by this instance; initView replaces it with a fresh filtered list, which is
     * then handed to the adapter.
     */
    ArrayList<HashMap<String, String>> shopList = new ArrayList<>();


    @BindView(R.id.btnGrid) ImageButton btnGrid;

    @BindView(R.id.gridView) RecyclerView gridView;

    /**
     * Either 2 or 1; gridButtonClicked reads it to decide which layout to switch to next.
     */
    int numberOfColumns ;
    ItineraryListAdapter adapter;
    /**
     * Static, so it is shared by every instance of this fragment, not kept per tab.
     */
    static boolean isGrid;
    /**
     * Static and rewritten by each instance's initView, so it holds the normalised type of
     * whichever instance ran initView last.
     */
    public static String type;
    /**
     * Created in onCreateView, receives updates between onStart and onStop.
     */
    private MyLocationTracker myLocationTracker;
    Fragment mainFragment;

    public ItineraryListFragment(){};

    /**
     * mainFragment is needed for navigation in onItemClick. The no-argument constructor, which the
     * system uses to re-create the fragment, leaves it null until onCreate takes the parent.
     */
    @SuppressLint("ValidFragment")
    public ItineraryListFragment(Fragment mainFragment){

        this.mainFragment = mainFragment;
    }

    /**
     * The type goes into the arguments bundle so initView can read it back after the system
     * re-creates the fragment.
     */
    public static ItineraryListFragment getInstance(Fragment mainFragment, String type){

        ItineraryListFragment fragment = new ItineraryListFragment(mainFragment);
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tab of the itinerary screen's pager: that screen is the parent fragment.
        if (mainFragment == null) {
            mainFragment = getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_itinerary_list, container, false);
        ButterKnife.bind(this, v);
        prefDB = new PrefDB(getContext());

        // On each fix, pushes the tracker's current building and location into the adapter so rows
        // can reflect them.
        myLocationTracker = new MyLocationTracker("shopDineFragment") {

            @Override
            public void onLocationChanged(Location location) {

                super.onLocationChanged(location);
                if (adapter != null) {
                    adapter.updateBuilding(myLocationTracker.getBuilding());
                }

                adapter.updateLocation(myLocationTracker.getLocation());
            }
        };

        // Must run after myLocationTracker is built, since initView may create an adapter from the
        // tracker's location and building.
        initView(PersonalisedItineraryFragment.list);

        // The screen always starts in two columns with a fresh adapter over shopList, whatever
        // layout initView chose.
        numberOfColumns = 2;
        isGrid = true;
        gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        adapter = new ItineraryListAdapter(getContext(), shopList,isGrid, this,
                myLocationTracker.getLocation(), myLocationTracker.getBuilding());
        adapter.setClickListener(this);
        gridView.setAdapter(adapter);
        btnGrid.setOnClickListener(new gridButtonClicked());

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(View view, int position) {
        Timber.tag(TAG).i("You clicked number " + adapter.getItem(position) + ", which is at cell position " + position);

        HashMap<String, String> map = adapter.getItem(position);


        // Categories are matched by substring in this order, so "attractions" takes the first
        // branch, and a category holding both words also goes there.
        if (map.get("category").contains("attraction")){

            TemplateWebViewFragment webViewFragment = new TemplateWebViewFragment();
            Bundle args = new Bundle();
            // Each of these keys must be present, because calling toString on a missing value
            // throws NullPointerException.
            args.putString("url", map.get("content_filename").toString());
            // The title is read under whatever key local.getKeyLocalized gives for "name", while
            // both raw name columns are passed as well.
            args.putString("title", map.get(local.getKeyLocalized("name")).toString());
            args.putString("name", map.get("name").toString());
            args.putString("name_zh", map.get("name_zh").toString());
            args.putString("location", map.get("location").toString());
            args.putString("link", map.get("link").toString());
            args.putString("link_zh", map.get("link_zh").toString());
            args.putString("from", "attractions");
            webViewFragment.setArguments(args);
            // Replaces the container's frameLayout and adds the step to the back stack, so Back
            // returns to the itinerary.
            FragmentTransaction fragmentTransaction = mainFragment.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, webViewFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }else if (map.get("category").contains("amenities")){
            TemplateWebViewFragment webViewFragment = new TemplateWebViewFragment();
            Bundle args = new Bundle();
            args.putString("url", map.get("content_filename").toString());
            args.putString("title", map.get(local.getKeyLocalized("name")).toString());
            args.putString("name", map.get("name").toString());
            args.putString("name_zh", map.get("name_zh").toString());
            args.putString("location", map.get("location").toString());
            args.putString("link", map.get("link").toString());
            args.putString("link_zh", map.get("link_zh").toString());
            // Unlike the literal above, "from" here is the localised string resource.
            args.putString("from", getString(R.string.facilities_services));
            webViewFragment.setArguments(args);
            FragmentTransaction fragmentTransaction = mainFragment.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, webViewFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }else if (map.get("category").contains("shop") ||
                map.get("category").contains("dine")) {

            ShopDineDetailsFragment shopDineDetailsFragment = new ShopDineDetailsFragment(map, map.get("category"), "Itinerary");
            FragmentTransaction fragmentTransaction = mainFragment.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, shopDineDetailsFragment);
            fragmentTransaction.addToBackStack(shopDineDetailsFragment.getClass().getName());
            fragmentTransaction.commit();


        } else {
            ShopDineDetailsFragment shopDineDetailsFragment = new ShopDineDetailsFragment(map, map.get("category"), "Itinerary");
            FragmentTransaction fragmentTransaction = mainFragment.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, shopDineDetailsFragment);
            fragmentTransaction.addToBackStack(shopDineDetailsFragment.getClass().getName());
            fragmentTransaction.commit();
        }
    }

    public void initView(ArrayList<HashMap<String, String>> list){

        // Normalises the argument, for example "Shop & Dine" becomes "shop & dine" and then
        // "shop_dine".
        type = getArguments().getString("type","").toLowerCase(Locale.getDefault());

        if (type.contains(" & ")){
            type = type.replace(" & " , "_");
        }

        shopList = new ArrayList<HashMap<String, String>>();

        // The match is a substring test, so type "dine" also picks an item whose type is
        // "shop_dine"; each item needs a "type" value.
        for (HashMap<String, String> hm : list) {
            if (hm.get("type").contains(type)) {
                shopList.add(hm);
            }
        }

        // With no match, the RecyclerView keeps whatever layout and adapter it already had.
        if (shopList.size() > 0) {
            numberOfColumns = 2;
            isGrid = false;
            gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
            adapter = new ItineraryListAdapter(getContext(), shopList, isGrid, this,
                    myLocationTracker.getLocation(), myLocationTracker.getBuilding());
            adapter.setClickListener(this);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart so the tracker gets updates only while the fragment is started.
        FusedLocationProviderApi.Api.get().removeLocationUpdates(myLocationTracker);
    }

    @Override
    public void onStart() {
        super.onStart();
        FusedLocationProviderApi.Api.get().requestLocationUpdates(myLocationTracker);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers on attach and unregisters on detach, so only attached instances receive
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every HashMap<String, String> posted on the default bus; Boolean.valueOf treats
     * "true" in any case as checked, and anything else, null included, as unchecked.
     */
    @Subscribe
    public void onEvent(HashMap<String, String> hm){

        if (Boolean.valueOf(hm.get("isChecked"))) {

            // contains and remove compare maps by content, so an equal item is added at most once
            // and its first equal copy is removed.
            if (!PersonalisedItineraryFragment.selectedPI.contains(hm)) {
                PersonalisedItineraryFragment.selectedPI.add(hm);
            }
        }else{
            PersonalisedItineraryFragment.selectedPI.remove(hm);
        }


    }

    private class gridButtonClicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {



            // Derives the next mode from the current column count: at 2 columns isGrid becomes
            // false and the list switches to 1 column with the grid icon; at 1 column it becomes
            // true and the list goes back to 2 columns with the list icon.
            isGrid = numberOfColumns != 2;
            if (isGrid){
                numberOfColumns = 2;
                gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
                // Setting the adapter again makes the rows lay out afresh under the new manager.
                gridView.setAdapter(adapter);
                btnGrid.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_list));
            } else {
                numberOfColumns = 1;
                gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
                gridView.setAdapter(adapter);
                btnGrid.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_grid));
            }

            // Lets the adapter pick the row style that matches the chosen mode.
            adapter.setStyle(isGrid);

        }
    }

}
