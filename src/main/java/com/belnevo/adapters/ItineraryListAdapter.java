package com.belnevo.adapters;

import android.content.Context;
import android.location.Location;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The places of a personalised itinerary, shown as the shop and dine list shows outlets (grid or list, with the
 * distance from the user's location).
 */
public class ItineraryListAdapter extends ShopDineAdapter {

    public ItineraryListAdapter(Context context, ArrayList<HashMap<String, String>> itemList, boolean isGrid,
                                Fragment fragment, Location location, String building) {
        super(fragment, isGrid, "itinerary", itemList, location, building);
    }

    /** Told which place was tapped. */
    public interface ItemClickListener extends ShopDineAdapter.ItemClickListener {
    }
}
