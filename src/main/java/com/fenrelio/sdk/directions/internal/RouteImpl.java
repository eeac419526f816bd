/*
 * Wraps a destination and its ordered route steps, and builds one GeoJSON Feature whose LineString
 * joins the polylines of all the steps. It also tags each RouteStepImpl that has coordinates with
 * the building reference looked up at its first coordinate. A resolver must already be registered
 * in DirectionsServices before such a route is built.
 */
package com.fenrelio.sdk.directions.internal;

import android.location.Location;
import android.text.TextUtils;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.fenrelio.sdk.directions.Route;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link Route}.
 */
public class RouteImpl implements Route {

    private final Location mDestination;
    private final List<RouteStep> mSteps;
    private final JSONObject mPolylineJson;

    public RouteImpl(Location destination, List<RouteStep> steps) throws JSONException {
        mDestination = destination;
        mSteps = steps;
        // The polyline is built eagerly, so a step polyline missing "geometry" or "coordinates"
        // makes this constructor throw JSONException.
        mPolylineJson = generatePolyline(steps);

        for (RouteStep step : steps) {
            if (step instanceof RouteStepImpl) {
                List<LatLng> coords = step.getCoordinates();
                if (!coords.isEmpty()) {
                    // The first coordinate and floor of the step are turned into a Location used
                    // only as the lookup point for the resolver. A step with no coordinates keeps
                    // its current building ref.
                    Location location = Utils.toFakeLocation(coords.get(0), "", step.getFloor());

                    String buildingRef = DirectionsServices.getBuildingRefResolver().resolveBuildingRef(location);
                    ((RouteStepImpl) step).setBuildingRef(buildingRef);
                }
            }
        }
    }

    @Override
    public Location getDestination() {
        return mDestination;
    }

    @Override
    public List<RouteStep> getSteps() {
        return mSteps;
    }

    @Override
    public JSONObject getPolyline() {
        return mPolylineJson;
    }

    /**
     * Example: steps with coordinates [A,B,C] and [C,D] give [A,B,C,D]. The first step that has
     * points adds its point 0, and then every step adds its points from index 1 on. Steps whose
     * polyline is null are skipped.
     */
    private static JSONObject generatePolyline(final List<RouteStep> steps) throws JSONException {
        JSONArray coordinatesArray = new JSONArray();
        boolean pointAdded = false;

        for (RouteStep step : steps) {
            JSONObject route = step.getPolyline();
            if (route == null) {
                continue;
            }

            JSONObject geometry = route.getJSONObject("geometry");
            JSONArray coordinates = geometry.getJSONArray("coordinates");

            // The first point of each step is shared with the previous step, so it is added only once.
            int start = 1;
            if (pointAdded == false && coordinates.length() > 0) {
                coordinatesArray.put(coordinates.get(0));
                pointAdded = true;
            }

            for (int i = start; i < coordinates.length(); i++) {
                coordinatesArray.put(coordinates.get(i));
            }
        }

        JSONObject polyline = new JSONObject();
        JSONObject geometry = new JSONObject();
        JSONObject properties = new JSONObject();

        polyline.put("type", "Feature");
        polyline.put("properties", properties);

        geometry.put("type", "LineString");
        geometry.put("coordinates", coordinatesArray);
        polyline.put("geometry", geometry);

        return polyline;
    }

    @Override
    public String toString() {
        return "<Route " + TextUtils.join(", ", mSteps) + ">";
    }
}
