/*
 * Lets the user reorder and trim the points of interest already chosen in
 * PersonalisedItineraryFragment, then opens a map with them. The list shown is that fragment's
 * static selectedPI itself, so drags and right-swipe deletions through ConsolidatedPIListAdapter
 * change the shared list. A location tracker passes the current location and building to the
 * adapter as they change. Collapsing the app bar drives the blur view's opacity. Continue logs
 * analytics, replaces the content frame with a LanleTorFragment built from the list, and resets
 * the shared list for the next itinerary.
 */
package com.belnevo.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanletor.LanleTorFragment;
import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.PrefDB;
import com.belnevo.R;
import com.belnevo.activities.RootActivity;
import com.belnevo.adapters.ConsolidatedPIListAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.RecyclerItemTouchHelper;
import com.belnevo.smartsearch.MyLocationTracker;

import java.util.ArrayList;
import java.util.HashMap;

import me.rishabhkhanna.recyclerswipedrag.RecyclerHelper;

public class PersonalisedItineraryConsolidateFragment extends RootFragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    @BindView(R.id.btnContinue) Button btnContinue;
    @BindView(R.id.titleBar) View titleBar;
    @BindView(R.id.blurView) RealtimeBlurView blurView;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.toolbarView) Toolbar toolbarView;
    @BindView(R.id.appBar) AppBarLayout appBar;

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    ConsolidatedPIListAdapter piAdapter;

    /**
     * Same object as PersonalisedItineraryFragment.selectedPI while this screen is open.
     */
    ArrayList<HashMap<String, String>> selectedPI;

    private MyLocationTracker myLocationTracker;

    PrefDB prefDB;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_personalised_itinerary_consolidate, container, false);
        ButterKnife.bind(this, view);

        // Shows the consolidated-itinerary tutorial when the preference flag is set; the host must
        // be a RootActivity.
        if(Prefs.getPrefTutoConsolidatedItinerary())
            ((RootActivity) getActivity()).showLongTuto("consolidated_itinerary");

        int top = Helpers.getStatusBarHeight(getActivity());
        // Pushes the title bar below the status bar with a top margin equal to the status bar
        // height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, top, 0, 0);
        titleBar.setLayoutParams(params);

        ViewGroup.LayoutParams lp = toolbarView.getLayoutParams();
        // The toolbar is made 50dp tall plus the status bar height, for example 24px + 150px =
        // 174px, so its visible part stays 50dp.
        lp.height = top + Helpers.convertDpToPixel(50);
        toolbarView.setLayoutParams(lp);


        setCustomToolbarWithWhiteText(view, local.getNameLocalized("Customised Itinerary"), ContextCompat.getColor(getContext(), R.color.transparent));

        // Each location update refreshes both the building and the location in the adapter so
        // distances or order can follow the user.
        myLocationTracker = new MyLocationTracker("shopDineFragment") {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                if(piAdapter != null) {
                    piAdapter.updateBuilding(myLocationTracker.getBuilding());
                }
                piAdapter.updateLocation(myLocationTracker.getLocation());
            }
        };

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // As the bar scrolls up its Y goes from 0 toward minus the scroll range, so
                // negating the ratio gives blur opacity from 0 to 1. For example, Y = -150 with a
                // range of 300 gives an alpha of 0.5.
                float alpha = (appBarLayout.getY() / appBar.getTotalScrollRange());
                blurView.setAlpha(-1 * alpha);
            }
        });

        selectedPI = PersonalisedItineraryFragment.selectedPI;

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));

        // The adapter starts with whatever location and building the tracker holds at creation.
        piAdapter = new ConsolidatedPIListAdapter(getContext(), selectedPI, this, myLocationTracker.getLocation(), myLocationTracker.getBuilding());
        mRecyclerView.setAdapter(piAdapter);

        // Handles drag-to-reorder on selectedPI itself; its swipe is switched off so that the
        // second touch helper below owns right swipes.
        RecyclerHelper recyclerHelper = new RecyclerHelper(selectedPI, piAdapter);
        recyclerHelper.setRecyclerItemDragEnabled(true);
        recyclerHelper.setRecyclerItemSwipeEnabled(false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(recyclerHelper);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(piAdapter);

        // Right swipes only, reported to onSwiped through this fragment as listener.
        RecyclerItemTouchHelper swipeCallback = new RecyclerItemTouchHelper(getActivity(), 0, ItemTouchHelper.RIGHT,this);
        ItemTouchHelper swipeTouchHelper = new ItemTouchHelper(swipeCallback);
        swipeTouchHelper.attachToRecyclerView(mRecyclerView);

        return view;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof ConsolidatedPIListAdapter.ViewHolder) {
            // remove the item from recycler view
            piAdapter.removeItem(viewHolder.getAdapterPosition());
        }
    }

    @OnClick(R.id.btnContinue)
    public void btnContinue(){

        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> map = new HashMap<>();
        // The count is the list size after any reorders and deletions made on this screen.
        map.put("count", String.valueOf(selectedPI.size()));
        FlurryHelper.sendFlurryEvent("Customised_Itinerary_Created", map);

        String adobeCode = "";

        if(selectedPI != null){
            for(int i = 0; i < selectedPI.size(); i++){
                // Joins names with " | " and no trailing separator. For example, names A, B and C
                // give "A | B | C".
                adobeCode += selectedPI.get(i).get("name") + (i == selectedPI.size() - 1 ? "" : " | ");
            }
        }

        AdobeHelper.AddCustomisedItineraryAA(adobeCode);

        // Hands the current list and its size to the map fragment, which replaces this screen in
        // frameLayout.
        LanleTorFragment lanleTorFragment = LanleTorFragment.newPinInstance(selectedPI, selectedPI.size(), false);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, lanleTorFragment);
        ft.commit();

        AdobeHelper.AddStateActionAA("Changi Map", "Map", "Home:My Profile:My Changi Itinerary:Customized Itinerary", "Customized Itinerary");

        // Assigns a new empty list instead of clearing the old one, so the list object just passed
        // to LanleTorFragment is not emptied by this line.
        PersonalisedItineraryFragment.selectedPI = new ArrayList<>();
    }
}
