/*
 * Tracks the device's latest location and turns it into a short building label and a floor label.
 * The constructor seeds the location from the fused provider and asks FeatureQuery to load
 * building features, and onLocationChanged replaces the location on each update. getBuilding
 * matches the location's building reference against the loaded features and shortens the title.
 * getLevelName maps the numeric level to a label, reading the building field that getBuilding last
 * stored, so getBuilding has to run first.
 */
package com.belnevo.smartsearch;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lanletor.helpers.FeatureQuery;
import com.belnevo.main.Application;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MyLocationTracker implements LocationListener {
    /**
     * Last level read from the location; it stays 0 until a location is available.
     */
    private int level;
    /**
     * Raw building reference from Utils, not the shortened title; getBuilding writes it and
     * getLevelName reads it.
     */
    private String building;
    private String level_name;
    private Location lastLocation;
    private String message;
    /**
     * Starts empty and is replaced whole by the loader callback; until then getBuilding finds no
     * match and returns NO_BUILDING.
     */
    private List<MetaFeature> mFeatureBuildings = new ArrayList<>(3);

    public static final String JEWEL = "J1";
    public static final String NO_BUILDING = "no-building";

    public MyLocationTracker(String message) {
        // Seeds the location so the getters can answer before the first onLocationChanged call.
        lastLocation = FusedLocationProviderApi.Api.get().getUserLocation();
        this.message = message;
        FeatureQuery.getInstance().loadBuildings(Application.getInstance(), new FeatureQuery.FeatureLoader() {
            @Override
            public void onLoaded(List<MetaFeature> metaFeatures) {
                mFeatureBuildings = metaFeatures;
            }
        });
    }

    private static final String TAG = "MyLocationTracker";

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        Timber.d("MyLocationTracker --> from: " + message);
        Timber.d("MyLocationTracker --> onLocationChanged: " + location);
        // String concatenation runs left to right, so getBuilding refreshes the building field
        // before getLevelName reads it.
        Timber.d("MyLocationTracker --> Current Location: " + getBuilding() + " , " + getLevelName());
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    public String getBuilding() {

        if (lastLocation != null) {
            // Without a location the building from the previous call is kept.
            building = Utils.getBuildingFromLocation(lastLocation, NO_BUILDING);
        }
        if (building == null) {
            return NO_BUILDING;
        } else {

            String bld = NO_BUILDING;
            // The loop has no break, so if several features share the reference, the last one in
            // the list decides the label.
            for (MetaFeature bld_ : mFeatureBuildings) {
                if (bld_.getBuildingReference().equals(building)) {

                    if (bld_.getTitle().contains("Terminal")) {
                        // For example, a title "Terminal 3" becomes "T3", and a title "Jewel"
                        // becomes "J1" in the next branch.
                        bld = bld_.getTitle().replace("Terminal ", "T");
                    } else if (bld_.getTitle().contains("Jewel")) {
                        bld = bld_.getTitle().replace("Jewel", JEWEL);
                    } else
                        bld = bld_.getTitle();


                }
            }
            return bld;
        }
    }

    public int getLevel() {
        // With no location this returns the last stored level, or 0 if none was ever read; -10 is
        // the fallback passed to Utils.
        if (lastLocation != null)
            level = Utils.getLevelFromLocation(lastLocation, -10);
        return level;
    }

    /**
     * Expects getBuilding to have run: if building is still null, the contains checks below throw
     * NullPointerException.
     */
    public String getLevelName() {
        if (lastLocation != null)
            level = Utils.getLevelFromLocation(lastLocation, -10);

        // A level that matches no case leaves level_name at its previous value, which is null
        // before any match.
        switch (level) {
            case -7:
            case -6:
            case -5:
            case -4:

                // For example, level -4 gives (-4 - 1) - 2 = -7, so the label is building + "B-7".
                level_name = building + "B" + String.valueOf((level - 1) - 2);
                break;
            case -3:
                // The JEWEL and terminal checks test the raw reference in building, not the
                // shortened title. For level -3 this gives "B-5M" when it matches and "B3" when it
                // does not.
                if (building.contains(JEWEL)) {
                    level_name = building + "B" + String.valueOf(((level - 1) - 1)) + "M";
                } else {
                    level_name = building + "B" + String.valueOf(level * -1);
                }
                break;
            case -2:
                if (building.contains(JEWEL) || (building.contains("T2"))) {
                    level_name = building + "B" + String.valueOf(((level - 1) - 1));
                } else {
                    level_name = building + "B" + String.valueOf(level * -1);
                }
                break;
            case -1:
                if (building.contains(JEWEL)) {
                    level_name = building + "B" + String.valueOf((level - 1)) + "M";
                } else {
                    // Level -1 gives "B-2" here, or "B-2M" in the branch above.
                    level_name = building + "B" + String.valueOf((level - 1));
                }
                break;
            case 1:
                if (building.contains(JEWEL)) {
                    level_name = building + "L" + String.valueOf(level) + "M";
                } else {
                    // For example, level 1 outside the JEWEL case gives "L2".
                    level_name = building + "L" + String.valueOf((level + 1));
                }
                break;
            case 2:
                if (building.contains(JEWEL)) {
                    level_name = building + "L" + String.valueOf((level + 1));
                } else {
                    level_name = building + "L" + String.valueOf(level);
                }
                break;
            case 3:
                if (building.contains(JEWEL)) {
                    level_name = building + "L" + String.valueOf((level + 1));
                } else if (building.contains("T4")) {
                    // Level 3 in a reference containing "T4" gives "L2M".
                    level_name = building + "L" + String.valueOf((level - 1)) + "M";
                } else {
                    level_name = building + "L" + String.valueOf(level);
                }
                break;
            case 4:
                if (building.contains(JEWEL)) {
                    level_name = building + "L" + String.valueOf(level) + "M";
                } else if (building.contains("T3")) {
                    level_name = building + "L" + String.valueOf((level));
                } else if (building.contains(("T2"))) {
                    // Level 4 in a reference containing "T2" gives "L3"; the earlier "T3" branch
                    // keeps "L4".
                    level_name = building + "L" + String.valueOf((level - 1));
                } else {
                    level_name = building + "L" + String.valueOf(level);
                }
                break;
            case 5:
                level_name = building + "L" + String.valueOf(level);
                break;
            case 0:
                level_name = building + "L" + String.valueOf((level + 1));
                break;
            case 6:
                // Level 6 gives "L5D".
                level_name = building + "L" + String.valueOf((level - 1)) + "D";
                break;

        }
        return level_name;
    }

    public Location getLocation() {
        return lastLocation;
    }

    public int getBuildingHash() {
        // Hashes the display title from getBuilding, so two buildings with equal titles give equal
        // values.
        return getBuilding().hashCode();
    }
}
