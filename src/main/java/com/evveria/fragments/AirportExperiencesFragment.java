/*
 * Presents three tappable rows: attractions, things to do and services. Each click logs a Flurry
 * event and an Adobe Analytics action, then swaps the matching fragment into the frmExperiences
 * container. The three listener classes share one shape and differ only in label, analytics event
 * name and target fragment.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.belnevo.helpers.FlurryHelper;

import java.util.HashMap;

public class AirportExperiencesFragment extends RootFragment {

    private static final String TAG = "AirportExp";
    TextView title;

    RelativeLayout btnAttraction, btnItinerary, btnServices;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_airportexperiences, container, false);

        btnAttraction = (RelativeLayout) rootView.findViewById(R.id.btnAttraction);
        btnItinerary = (RelativeLayout) rootView.findViewById(R.id.btnItinerary);
        btnServices = (RelativeLayout) rootView.findViewById(R.id.btnServices);
        title = (TextView) rootView.findViewById(R.id.lblTopbar);
        title.setText(R.string.AirportExperience);

        // Each row gets its own listener instance; none of them reads the clicked view.
        btnAttraction.setOnClickListener(new OnAttractionClicked());
        btnItinerary.setOnClickListener(new OnItineraryClick());
        btnServices.setOnClickListener(new OnServiceClicked());
        return rootView;
    }

    private class OnAttractionClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // All three rows send the same Flurry event name; only the "name" parameter tells them
            // apart.
            HashMap<String, String> flurryParams = new HashMap<String, String>();
            flurryParams.put("name", "Attractions");
            FlurryHelper.sendFlurryEvent("Airport Experience cell click", flurryParams);

            // The same label goes into both evar15 and prop15, and the trackAction event name is
            // what distinguishes the three rows in Adobe Analytics.
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("s.evar15", "Attractions");
            contextData.put("s.prop15", "Attractions");
            Analytics.trackAction("s.event45", contextData);
            Fragment fragment = new AttractionFragment();
            // Uses getFragmentManager, so R.id.frmExperiences must be a container in the view
            // hierarchy that this manager controls.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frmExperiences, fragment);
            // Adding the transaction to the back stack with no name lets Back pop the child screen
            // and restore this menu.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private class OnItineraryClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            HashMap<String, String> flurryParams = new HashMap<String, String>();
            flurryParams.put("name", "Things To do");
            FlurryHelper.sendFlurryEvent("Airport Experience cell click", flurryParams);

            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("s.evar15", "Things To Do");
            contextData.put("s.prop15", "Things To Do");
            Analytics.trackAction("s.event48", contextData);
            // Same flow as the attractions row, with its own labels and event, opening
            // ItineraryFragment.
            Fragment fragment = new ItineraryFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frmExperiences, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private class OnServiceClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            HashMap<String, String> flurryParams = new HashMap<String, String>();
            flurryParams.put("name", "Services");
            FlurryHelper.sendFlurryEvent("Airport Experience cell click", flurryParams);

            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("s.evar15", "Services");
            contextData.put("s.prop15", "Services");
            Analytics.trackAction("s.event51", contextData);
            // Same flow again, opening ServicesFragment.
            Fragment fragment = new ServicesFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frmExperiences, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
