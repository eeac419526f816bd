/*
 * Finds one feature's polygon in a GeoJSON collection and reads a point from that polygon.
 * getPolygonJson searches the "features" array for the entry whose id matches the given
 * MetaFeature and returns a new object with only "type" and "coordinates". getFirstLatLng takes
 * such an object and returns the first position of its outer ring as a LatLng.
 */
package com.fenrelio.sdk.utils;

import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.fenrelio.sdk.meta.MetaFeature;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoJsonHelper {

    private GeoJsonHelper() {

    }

    @Nullable
    public static JSONObject getPolygonJson(MetaFeature meta, JSONObject jsonObject) {
        JSONObject polygonJsonObject = null;
        // Without a "features" array the search is skipped and null is returned.
        if (jsonObject.has("features")) {
            try {
                // Features array contains all polygon features
                // Find correct polygon feature
                JSONArray jsonArray = jsonObject.getJSONArray("features");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj.has("id")) {
                        // Object.equals is used, so the id's JSON type must match the type of
                        // meta.getId(); for example, the number 5 does not match the string "5".
                        if (obj.get("id").equals(meta.getId())) {
                            // Prefer a Polygon geometry; otherwise fall back to the area in properties
                            if (obj.has("geometry") && obj.getJSONObject("geometry").optString("type", "invalid").equals("Polygon")) {
                                polygonJsonObject = new JSONObject();
                                polygonJsonObject.put("type", "Polygon");
                                polygonJsonObject.put("coordinates", obj.getJSONObject("geometry").getJSONArray("coordinates"));
                                return polygonJsonObject;
                            }

                            // Reached when the geometry is missing or not a Polygon; if
                            // "properties" or "area" is missing, the JSONException ends the whole
                            // search with null.
                            obj = obj.getJSONObject("properties").getJSONObject("area");

                            // If the area is not a Polygon either, the loop moves on to the next
                            // feature.
                            if (obj.getString("type").equals("Polygon")) {
                                polygonJsonObject = new JSONObject();
                                polygonJsonObject.put("type", "Polygon");
                                polygonJsonObject.put("coordinates", obj.getJSONArray("coordinates"));
                                return polygonJsonObject;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Still null here when no feature matched or none had a Polygon.
        return polygonJsonObject;
    }

    @Nullable
    public static LatLng getFirstLatLng(JSONObject jsonObject) {
        try {
            // Index 0 selects the outer ring and the second index 0 selects its first position.
            JSONArray coordinates = jsonObject.getJSONArray("coordinates").getJSONArray(0).getJSONArray(0);
            // GeoJSON positions are [longitude, latitude], so [24.9, 60.1] becomes LatLng(60.1,
            // 24.9).
            return new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
