/*
 * Inflates the fragment_create_dynamic_itinerary layout as this fragment's view, with no binding
 * or further setup.
 */
package com.belnevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnevo.R;

public class CreateDynamicItineraryFragment extends RootFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment machinery.
        return inflater.inflate(R.layout.fragment_create_dynamic_itinerary, container, false);
    }
}
