/*
 * Lists the user's saved itineraries and offers entry points to build new ones. onCreateView
 * places the title bar, may show a tutorial, and picks the header text and image from the "from"
 * argument. setSavedItineraryView then loads the saved itineraries, sorts their names and fills a
 * swipe-to-delete RecyclerView whose adapter gets live location and building updates. The two
 * buttons open the dynamic or personalised itinerary screens, with the dynamic one depending on
 * the static from. An EventBus subscription, live between onAttach and onDetach, opens the pin map
 * for a posted list of locations.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.activities.RootActivity;
import com.belnevo.adapters.SavedPIListAdapter;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SavedItineraryHelper;
import com.belnevo.helpers.SavedPITouchHelper;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.smartsearch.MyLocationTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class YourDynamicItineraryFragment extends RootFragment implements SavedPITouchHelper.RecyclerItemTouchHelperListener {

    /**
     * Static, so one value is shared by all instances and outlives this fragment;
     * onCreateDIClicked reads it on each tap.
     */
    static String from;
    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.DILayout)
    LinearLayout DILayout;
    @BindView(R.id.PILayout)
    LinearLayout PILayout;
    @BindView(R.id.savedItinearyLayout)
    LinearLayout savedItinearyLayout;
    @BindView(R.id.containerSavedItinerary)
    LinearLayout containerSavedItinerary;
    @BindView(R.id.headerImageView)
    ImageView headerImageView;
    @BindView(R.id.loadingProgressBar)
    ProgressBar loadingProgressBar;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    SavedPIListAdapter piAdapter;

    /**
     * Recreated on every setSavedItineraryView call; its location callback pushes the latest
     * building and location into piAdapter.
     */
    private MyLocationTracker myLocationTracker;

    private SavedItineraryHelper savedItineraryHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_your_dynamic_itinerary, container, false);
        ButterKnife.bind(this, view);

        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        // A top margin equal to the status bar height moves the title bar below the status bar.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,statusBarHeight,0,0);
        titleBar.setLayoutParams(params);

        savedItineraryHelper = new SavedItineraryHelper(getActivity());

        // The tutorial is shown only when at least one itinerary is saved and the preference flag
        // is set.
        if (savedItineraryHelper.getAllSavedItineraryList().size() > 0 && Prefs.getPrefTutoSavedItinerary()){
            ((RootActivity) getActivity()).showTuto("your_itinerary");
        }

        // Whichever of the two host activities holds this fragment shows its main menu; other
        // hosts are left unchanged.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showMainMenu();
        }
        if (getActivity() instanceof MyProfileActivity) {
            ((MyProfileActivity) getActivity()).showMainMenu();
        }

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // "changi" and "jewel" pick the title and header image; any other value keeps the
            // layout defaults, and the create button then opens the jewel screen.
            from = bundle.getString("from");
            if (from.equals("changi")) {
                setCustomToolbarWithWhiteText(view, local.getNameLocalized("YOUR ITINERARY"), ContextCompat.getColor(getContext(), R.color.transparent));
                headerImageView.setImageResource(R.drawable.di_header_changi);
            } else if (from.equals("jewel")) {
                setCustomToolbarWithWhiteText(view, local.getNameLocalized("PLAN ITINERARY"), ContextCompat.getColor(getContext(), R.color.transparent));
                headerImageView.setImageResource(R.drawable.di_header_jewel);
            }
        }
        setSavedItineraryView();

        DILayout.setOnClickListener(new onCreateDIClicked());
        PILayout.setOnClickListener(new onCreatePIClicked());

        return view;
    }

    /**
     * Public so the list can be rebuilt; each call creates a new tracker, helper and adapter from
     * the stored itineraries.
     */
    public void setSavedItineraryView() {
        Timber.d("Jordan : " + "setSavedItineraryView () called!");
        // Created before the adapter so that its current location and building can seed the
        // adapter when it is constructed.
        myLocationTracker = new MyLocationTracker("shopDineFragment") {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                if (null != piAdapter) {
                    piAdapter.updateBuilding(myLocationTracker.getBuilding());
                }
                piAdapter.updateLocation(myLocationTracker.getLocation());
            }
        };
        savedItineraryHelper = new SavedItineraryHelper(getActivity());
        HashMap<String, ArrayList<HashMap<String, String>>> listSavedItinerary;
        ArrayList<String> LocationName = new ArrayList<>();
        listSavedItinerary = savedItineraryHelper.getAllSavedItineraryList();

        // Collects every itinerary name, which are the map keys, so the names can be sorted
        // alphabetically and shown in that order.
        Iterator<String> iterator = listSavedItinerary.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            System.out.println("Key: " + key + ", Value: " + listSavedItinerary.get(key));
            LocationName.add(key);
        }

        ShopHelper.sortByKey(listSavedItinerary);
        Collections.sort(LocationName);

        mRecyclerView.setHasFixedSize(false);

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        piAdapter = new SavedPIListAdapter(getContext(), LocationName, listSavedItinerary, this, myLocationTracker.getLocation(), myLocationTracker.getBuilding());

        mRecyclerView.setAdapter(piAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(piAdapter);

        // Drag is disabled (0) and only a right swipe is handled; a right swipe reaches onSwiped.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new SavedPITouchHelper(getActivity(), 0, ItemTouchHelper.RIGHT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mRecyclerView);
        // With no saved itineraries the whole saved section is hidden.
        if (LocationName.size() < 1) {
            savedItinearyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * "changi" replaces this screen with the dynamic itinerary builder. Any other value adds the
     * jewel builder on top, so this fragment stays in the container beneath it. Either way the
     * chosen type is recorded globally in Constant.ITINERARY_TYPE.
     */
    private class onCreateDIClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (from.equals("changi")) {
                DynamicItineraryFragment fragment = new DynamicItineraryFragment();

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            } else {
                JewelDynamicItineraryFragment fragment = new JewelDynamicItineraryFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.frameLayout, fragment);
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }
            Constant.ITINERARY_TYPE = "Dynamic Itinerary";
        }
    }

    private class onCreatePIClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Replaces this screen with the personalised builder and records "Customized
            // Itinerary" as the current type.
            PersonalisedItineraryFragment piFragment = new PersonalisedItineraryFragment();
            FragmentTransaction fragmentTransactionPI = getFragmentManager().beginTransaction();
            fragmentTransactionPI.replace(R.id.frameLayout, piFragment);
            fragmentTransactionPI.addToBackStack(piFragment.getClass().getName());
            fragmentTransactionPI.commit();
            Constant.ITINERARY_TYPE = "Customized Itinerary";
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is paired with unregister in onDetach, so events reach this fragment only
        // while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus matches events by class and generics are erased, so any posted ArrayList is
     * delivered here and treated as a list of location maps.
     */
    @Subscribe
    public void onEvent(ArrayList<HashMap<String, String>> mListHashMap) {
        launchLanleTor(mListHashMap, true);
    }

    private void launchLanleTor(ArrayList<HashMap<String, String>> mListHashMap, boolean fromSaved) {
        loadingProgressBar.setVisibility(View.VISIBLE);
        // The pin view gets the full list and its size; the fragment is added on top of this
        // screen and put on the back stack.
        LanleTorFragment lanleTorFragment = LanleTorFragment.newPinInstance(mListHashMap, mListHashMap.size(), true);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frameLayout, lanleTorFragment);
        fragmentTransaction.addToBackStack(lanleTorFragment.getClass().getName());
        fragmentTransaction.commit();
        loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof SavedPIListAdapter.ViewHolder) {
            // The name must be read before removeItem, because removal shifts later items; storage
            // is updated first, then the list.
            String name = piAdapter.getItem(viewHolder.getAdapterPosition());
            savedItineraryHelper.deleteItineraryList(name);
            piAdapter.removeItem(viewHolder.getAdapterPosition());

            // Removing the last entry hides the saved section, matching the empty case in
            // setSavedItineraryView.
            if (piAdapter.getItemCount() < 1) {
                savedItinearyLayout.setVisibility(View.GONE);
            }
        }
    }
}
