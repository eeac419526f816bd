/*
 * Shows the Explore hub with two rows, each leading to a deeper explore screen. A tap logs a
 * FlurryHelper event and an Adobe Analytics action, then swaps the scanfragment container to the
 * chosen fragment and records the swap on the back stack so Back returns here. The two listeners
 * differ only in their labels and target fragment.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.FlurryHelper;

import java.util.HashMap;

/**
 * <h1>Description:</h1>
 * ExploreTabFragment is a fragment class contains views related to exploration operations
 */
public class ExploreTabFragment extends RootFragment {
    /**
     * Shared by both listeners and replaced with a new map on each click, so each Flurry event
     * carries only its own page_name.
     */
    private HashMap<String, String> hashMap;
    private RelativeLayout relExploreChangi, relExploreSingapore;
    private FragmentActivity activity;
    private String device_id;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // addWidgets runs before the activity field is set, so it must not read that field.
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        device_id = MyFirebaseInstanceIdService.getRegisteredToken();

        addWidgets(view);
        activity = getActivity();

        return view;
    }

    /**
     * Method to initialize the references of the fragment
     *
     * @param view - reference of the view
     */
    private void addWidgets(View view) {
        TextView title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText(R.string.Explore);

        relExploreSingapore = (RelativeLayout) view.findViewById(R.id.relExploreSingapore);
        relExploreChangi = (RelativeLayout) view.findViewById(R.id.relExploreChangi);

        // On tablets the header is set GONE, which also frees its space; isTablet is inherited
        // from RootFragment.
        ImageView imgHeadeExplr = (ImageView) view.findViewById(R.id.imgHeader);
        if (isTablet){
            imgHeadeExplr.setVisibility(View.GONE);
        }

        relExploreSingapore.setOnClickListener(new GotoExploreSingapore());
        relExploreChangi.setOnClickListener(new GotoExploreChangi());

    }

    /**
     * Class which is used to redirect to Explore Changi page
     */
    private class GotoExploreChangi implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // The Flurry page name here is "Explore Changi" while the Analytics values are
            // "Explore Changi Airport", so the two tools label this row differently.
            hashMap = new HashMap<>();
            hashMap.put("page_name", "Explore Changi");
            FlurryHelper.sendFlurryEvent("Explore page click", hashMap);

            HashMap<String, Object> hckeval = new HashMap<>();
            hckeval.put("s.evar6", "Explore Changi Airport");
            hckeval.put("s.prop6", "Explore Changi Airport");
            Analytics.trackAction("s.event19", hckeval);

            // A new fragment is created on every tap, so each visit starts with fresh state;
            // addToBackStack keeps this hub restorable with Back.
            ExploreChangiFragment exploreChangiFragment = new ExploreChangiFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.scanfragment, exploreChangiFragment);
            transaction.addToBackStack(null);

            transaction.commit();

        }
    }

    /**
     * Class which is used to redirect to Explore Singapore page
     */
    private class GotoExploreSingapore implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            hashMap = new HashMap<>();
            hashMap.put("page_name", "Explore Singapore");
            FlurryHelper.sendFlurryEvent("Explore page click", hashMap);

            HashMap<String, Object> hckeval = new HashMap<>();
            hckeval.put("s.evar6", "Explore Singapore");
            hckeval.put("s.prop6", "Explore Singapore");
            Analytics.trackAction("s.event19", hckeval);

            // Same flow as GotoExploreChangi, but here the Flurry and Analytics labels are
            // identical.
            ExploreSingaporeFragment exploreSingaporeFragment = new ExploreSingaporeFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.scanfragment, exploreSingaporeFragment);
            transaction.addToBackStack(null);

            transaction.commit();
        }
    }
}
