package com.fenrelio.sdk.directions;

import android.location.Location;

import java.util.List;

/**
 * A data structure containing routes as the result of a routing request.
 */
public interface DirectionsResponse {

    List<Route> getRoutes();

    /**
     * The start point of the request that produced these routes.
     */
    Location getSource();

}
