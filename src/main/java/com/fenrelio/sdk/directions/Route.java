package com.fenrelio.sdk.directions;

import android.location.Location;

import java.util.List;

import org.json.JSONObject;

/**
 * A data structure containing the full navigation path instructions.
 */
public interface Route {
    /**
     * Returns the destination {@link Location} which the route leads to.
     *
     * @return the destination to this route
     */
    Location getDestination();

    /**
     * Route line geometry, returned as a JSON object rather than a list of points.
     */
    JSONObject getPolyline();

    List<RouteStep> getSteps();
}
