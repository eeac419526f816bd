/*
 * Works out the area of a location from the building id and level extras the location SDK puts on
 * it and from a geofence hit test, then matches the building id against the buildings that init
 * loads through FeatureQuery. The helper is a lazily made singleton. Until the building load calls
 * back its list is empty, so getArea gives STATUS_NO_BUILDING for any location.
 */
package com.lanletor.helpers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.meta.MetaFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where the user's blue dot (or a given location) is: the terminal of its building, the public (1) or transit (2)
 * side (a location inside a registered transit geofence is transit), and the floor.
 */
public class BluedotHelper {
    public static final int STATUS_NO_LOCATION = 0;
    public static final int STATUS_NO_BUILDING = 1;
    public static final int STATUS_LOCATED = 3;
    public static final int SIDE_PUBLIC = 1;
    public static final int SIDE_TRANSIT = 2;

    /**
     * The first run of digits in a building's title becomes its terminal number: a title "Terminal
     * 3" gives 3, and a title without digits gives 0.
     */
    private static final Pattern DIGITS = Pattern.compile("(\\d+)");
    private static BluedotHelper instance;
    private List<MetaFeature> buildings = new ArrayList<>();

    /** The area of a location. */
    public static class Area {
        public int status = STATUS_NO_LOCATION;
        public int terminal;
        public int side;
        public int floorIndex;
        public String buildingRef;
    }

    public static synchronized BluedotHelper getInstance() {
        if (instance == null) {
            instance = new BluedotHelper();
        }
        return instance;
    }

    /** Loads the buildings that locations are matched to. */
    public void init(Context context) {
        FeatureQuery.getInstance().loadBuildings(context, new FeatureQuery.FeatureLoader() {
            @Override
            public void onLoaded(List<MetaFeature> features) {
                buildings = features;
            }
        });
    }

    /**
     * Uses the user location from the fused location provider; a null location gives an Area with
     * STATUS_NO_LOCATION and no other field set.
     */
    public Area getArea(Context context) {
        return getArea(context, FusedLocationProviderApi.Api.get().getUserLocation());
    }

    public Area getArea(Context context, Location location) {
        Area area = new Area();
        if (location == null) {
            return area;
        }
        Bundle extras = location.getExtras();
        Object building = extras == null ? null : extras.get("com.fenrelio.location.building_id");
        Object level = extras == null ? null : extras.get("com.fenrelio.location.level");
        area.buildingRef = building == null ? null : building.toString();
        // A missing level, or one that is not a number, counts as floor 0.
        area.floorIndex = level instanceof Number ? ((Number) level).intValue() : 0;
        area.side = GeofencingApi.getApi(context).hitTest(location).isEmpty() ? SIDE_PUBLIC : SIDE_TRANSIT;
        area.status = STATUS_NO_BUILDING;
        // The loop does not stop at a match, so if two buildings share the reference the last one
        // sets the terminal; a null reference matches none and leaves STATUS_NO_BUILDING.
        for (MetaFeature feature : buildings) {
            if (area.buildingRef != null && area.buildingRef.equals(feature.getBuildingReference())) {
                Matcher m = DIGITS.matcher(String.valueOf(feature.getTitle()));
                area.terminal = m.find() ? Integer.parseInt(m.group(1)) : 0;
                area.status = STATUS_LOCATED;
            }
        }
        return area;
    }
}
