/*
 * Static helpers that read fields from GeoJSON objects with org.json. Each one catches
 * JSONException and returns a fallback instead of throwing: an empty string, false, the caller's
 * default, an empty array or null. Most property readers first require the type "Feature" through
 * getGeoJsonType. The asset tracking id requires subType "beacon", and the building floor readers
 * require subType "building". Coordinates are read in GeoJSON order, longitude at index 0 and
 * latitude at index 1.
 */
package com.fenrelio.sdk.meta.internal;

import android.util.Log;

import com.fenrelio.sdk.utils.internal.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONContract {

    private static final String TAG = "JSONContract";
    private static final String EMPTY = "";

    private JSONContract() {

    }

    public static JSONArray getFeatures(JSONObject parent){
        JSONArray features;
        try {
            // A missing or non-array "features" member yields an empty array, so callers can loop
            // without a null check.
            features = parent.getJSONArray("features");
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
        return features;
    }

    public static String getGeoJsonType(JSONObject parent){
        try {
            return parent.getString("type");
        } catch (JSONException e) {
            // An empty type never equals "Feature", so every Feature-gated reader below falls back
            // when "type" is absent.
            return EMPTY;
        }
    }

    public static String getId(JSONObject parent){
        if(getGeoJsonType(parent).equals("Feature")) {
            try {
                return parent.getString("id");
            } catch (JSONException e) {
                return EMPTY;
            }
        }
        return EMPTY;
    }

    public static String getTitle(JSONObject parent){
        if(getGeoJsonType(parent).equals("Feature")) {
            try {
                return parent.getJSONObject("properties").getString("title");
            } catch (JSONException e) {
                return EMPTY;
            }
        }
        return EMPTY;
    }

    public static String getIconUrl(JSONObject parent) {
        if(getGeoJsonType(parent).equals("Feature")) {
            try {
                return parent.getJSONObject("properties").getString("iconURL");
            } catch (JSONException e) {
                return EMPTY;
            }
        }
        return EMPTY;
    }

    public static String getSubType(JSONObject parent) {
        if(getGeoJsonType(parent).equals("Feature")) {
            try {
                return parent.getJSONObject("properties").getString("subType");
            } catch (JSONException e) {
                return EMPTY;
            }
        }
        return EMPTY;
    }

    public static boolean hasArea(JSONObject parent) {
        if(getGeoJsonType(parent).equals("Feature")) {
            try {
                // Only the presence of "area" is tested, so a feature whose area value is null or
                // 0 still reports true.
                return parent.getJSONObject("properties").has("area");
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    public static String getBuildingReference(JSONObject parent) {
        if(getGeoJsonType(parent).equals("Feature")) {
            try {
                return parent.getJSONObject("properties").getString("buildingRef");
            } catch (JSONException e) {
                return EMPTY;
            }
        }
        return EMPTY;
    }

    public static double getLatitude(JSONObject parent, double defaultValue) {
        return getCoordinate(parent, defaultValue, 1);
    }

    public static double getLongitude(JSONObject parent, double defaultValue) {
        return getCoordinate(parent, defaultValue, 0);
    }

    /**
     * Tries three places in order: properties.point.geometry.coordinates, then
     * properties.point.coordinates, then top-level geometry.coordinates, used only when properties
     * has no "point". Example: {"properties":{"point":{"coordinates":[8.5,47.3]}}} gives 47.3 for
     * index 1. A missing "properties" object throws at the first lookup, which is logged, and the
     * default is returned.
     */
    public static double getCoordinate(JSONObject parent, double defaultValue, int index) {
        try {
            JSONObject properties = parent.getJSONObject("properties");
            if(parent.has("properties")) {
                if(properties.has("point")){
                    JSONObject point = properties.getJSONObject("point");
                    if(point.has("geometry")) {
                        return Utils.toDouble(
                                point.getJSONObject("geometry")
                                        .getJSONArray("coordinates")
                                        .getString(index), defaultValue);
                    } else if(point.has("coordinates")) {
                        return Utils.toDouble(
                                point.getJSONArray("coordinates")
                                        .getString(index), defaultValue);
                    }
                } else if(parent.has("geometry")) {
                    JSONObject coordinate = parent.getJSONObject("geometry");
                    double value = Utils.toDouble(coordinate.getJSONArray("coordinates")
                            .getString(index), defaultValue);
                    return value;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "getCoordinate: " + e);
        }
        return defaultValue;
    }


    public static double getLatitudeFromMapboxGeoJson(JSONObject parent, double defaultValue) {
        double value = getCoordinateFromMapboxGeoJson(parent, defaultValue, 1);
        // A missing geometry and a real coordinate equal to the default look the same here, so
        // with default 0 a latitude of exactly 0 also falls back to the center property.
        if(value == defaultValue) {
            value = getCenter(parent, defaultValue, 1);
        }
        return value;
    }

    public static double getLongitudeFromMapboxGeoJson(JSONObject parent, double defaultValue) {
        double value = getCoordinateFromMapboxGeoJson(parent, defaultValue, 0);
        if(value == defaultValue) {
            value = getCenter(parent, defaultValue, 0);
        }
        return value;
    }

    public static double getCoordinateFromMapboxGeoJson(JSONObject parent, double defaultValue, int index) {
        try {
            JSONObject geometry  = parent.getJSONObject("geometry");
            JSONArray coordinate = geometry.getJSONArray("coordinates");
            String value = coordinate.getString(index);
            return Utils.toDouble(value, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static double getCenter(JSONObject parent, double defaultValue, int index) {
        try {
            // The center property holds JSON as a string, so it is parsed a second time before its
            // coordinates array is indexed.
            String centerProperty = parent.getJSONObject("properties").getString("center");
            JSONObject centerComponents = new JSONObject(centerProperty);
            return centerComponents.getJSONArray("coordinates").getDouble(index);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String[] getTags(JSONObject parent) {
        try {
            // Any failure, including a missing "tags" array, discards the partly filled array and
            // returns an empty one.
            JSONArray tags = parent.getJSONObject("properties").getJSONArray("tags");
            String[] stringTags = new String[tags.length()];
            for(int i = 0; i < tags.length(); i++) {
                stringTags[i] = tags.getString(i);
            }
            return stringTags;
        } catch (JSONException e) {

        }
        return new String[0];
    }

    public static ArrayList<String> getTagsList(JSONObject parent) {
        String[] tagsAsArray = getTags(parent);
        ArrayList<String> tagsAsList = new ArrayList<>();
        Collections.addAll(tagsAsList, tagsAsArray);
        return tagsAsList;
    }

    public static String getAssetTrackingId(JSONObject parent){
        // getSubType already requires a Feature, so only Features with subType "beacon" can return
        // an id.
        if(getSubType(parent).equals("beacon")) {
            try {
                return parent.getJSONObject("properties").getString("assetTrackingId");
            } catch (JSONException e) {
                return EMPTY;
            }
        }
        return EMPTY;
    }

    public static int getFloor(JSONObject parent, int defaultValue) {
        // A missing layerIndex reads as an empty string, which is then converted by Utils.toInt
        // with the given default.
        return Utils.toInt(getFloor(parent), defaultValue);
    }

    public static String getFloor(JSONObject parent) {
        try {
            return parent.getJSONObject("properties")
                    .optString("layerIndex");
        } catch (JSONException e) {
            Log.e(TAG, "getFloor: failed: " + e.getLocalizedMessage());
            return EMPTY;
        }
    }

    //Building

    public static String getLocalRef(JSONObject parent){
        if(getGeoJsonType(parent).equals("Feature")) {
            try {
                // optString makes a missing localRef an empty string; an exception occurs only
                // when "properties" is not an object.
                return parent.getJSONObject("properties").optString("localRef", "");
            } catch (JSONException e) {
                return EMPTY;
            }
        }
        return EMPTY;
    }

    public static int[] getFloorIndexList(JSONObject parent){
        if(getSubType(parent).equals("building")) {
            try {
                // A missing floorIndexList becomes "", and splitting it gives one empty entry, so
                // the parse below fails and an empty array is returned.
                String[] floorNameListAsStringArray = parent.getJSONObject("properties")
                        .optString("floorIndexList", "")
                        .split(",");
                int[] proposedFloorIndexList = new int[floorNameListAsStringArray.length];
                for(int i = 0; i < floorNameListAsStringArray.length; i++) {
                    try {
                        // Example: "0,1,2" becomes [0, 1, 2], but "0, 1" fails on " 1" because of
                        // the space, and the whole list becomes empty rather than partly parsed.
                        proposedFloorIndexList[i] = Integer.valueOf(floorNameListAsStringArray[i]);
                    } catch (NumberFormatException e) {
                        return new int[0];
                    }
                }
                return proposedFloorIndexList;
            } catch (JSONException e) {
                // Null here, as for non-building features, differs from the empty array returned
                // for unparsable indexes.
                return null;
            }
        }
        return null;
    }

    public static String[] getFloorNameList(JSONObject parent){
        if(getSubType(parent).equals("building")) {
            try {
                // Example: "G,1,2" splits to three names, and a missing key gives a one-element
                // array holding "" rather than an empty array.
                return parent.getJSONObject("properties")
                        .optString("floorNameList", "")
                        .split(",");
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public static JSONArray getFloors(JSONObject parent) {
        if(getSubType(parent).equals("building")) {
            try {
                // Returns null both for non-building features and when "floors" is missing or not
                // an array.
                return parent.getJSONObject("properties").getJSONArray("floors");
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public static JSONObject getGeometryJson(JSONObject parent) {
        // Null when "geometry" is absent or present but not a JSON object.
        if(parent.has("geometry")) {
            try {
                return parent.getJSONObject("geometry");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
