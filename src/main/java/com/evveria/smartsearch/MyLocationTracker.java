/*
 * Tracks the device's latest location and turns it into a building title and a floor level. The
 * constructor seeds the location from the fused provider and passes a loader callback that
 * replaces the building feature list. onLocationChanged only stores the new location, while
 * getBuilding and getLevel recompute from it on every call. Until the loader callback runs, the
 * feature list is empty, so getBuilding returns NO_BUILDING.
 */
package com.evveria.smartsearch;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.lanletor.helpers.FeatureQuery;
import com.evveria.main.Application;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyLocationTracker implements LocationListener {
    public static final String NO_BUILDING = "no-building";
    private static final String TAG = "MyLocationTracker";
    private Location lastLocation;
    private String building;
    /**
     * Cached by getLevel and stays 0 until a location has been read.
     */
    private int level;

    /**
     * Starts empty so that getBuilding can loop without a null check before the loader callback
     * swaps in the real list.
     */
    private List<MetaFeature> mFeatureBuildings = new ArrayList<>(3);

    public MyLocationTracker() {
        this.lastLocation = FusedLocationProviderApi.Api.get().getUserLocation();

        FeatureQuery.getInstance().loadBuildings(Application.getInstance(), new FeatureQuery.FeatureLoader() {
            @Override
            public void onLoaded(List<MetaFeature> pFeatures) {
                mFeatureBuildings = pFeatures;
            }
        });

    }


    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;

        Log.i(TAG, "onLocationChanged: " + location);
        // These fields hold whatever the getters last computed, so they may be stale relative to
        // the location just stored.
        Log.i(TAG, "... " + building);
        Log.i(TAG, "... " + level);

    }

    public String getBuilding() {
        // With no location, the previously cached building reference is kept.
        if (lastLocation != null)
            building = Utils.getBuildingFromLocation(lastLocation, NO_BUILDING);

        // Only reached when no reference has ever been computed, because no location was ever
        // available.
        if (building == null) return NO_BUILDING;

        String buildingName = NO_BUILDING;

        // Map the building reference to its display title
        for (MetaFeature feature : mFeatureBuildings) {
            // The loop does not break, so the last matching feature's title wins. A reference with
            // no match yields NO_BUILDING, not the reference itself.
            if (feature.getBuildingReference().equals(building)) {
                buildingName = feature.getTitle();
            }
        }
        return buildingName;
    }

    public int getLevel() {
        if (lastLocation != null)
            level = Utils.getLevelFromLocation(lastLocation, -10);

        return level;
    }

    public Location getLocation() {
        return lastLocation;
    }


    public int getBuildingHash() {
        // The hash is of the display title, so every unmatched location shares NO_BUILDING's hash.
        return getBuilding().hashCode();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // not used.
    }

    @Override
    public void onProviderEnabled(String provider) {
        // not used.
    }

    @Override
    public void onProviderDisabled(String provider) {
        // not used.
    }
}
