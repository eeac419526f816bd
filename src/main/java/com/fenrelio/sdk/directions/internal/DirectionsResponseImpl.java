/*
 * Holds the source Location and the list of routes found by the directions task, and returns both
 * exactly as they were passed in, without copying them.
 */
package com.fenrelio.sdk.directions.internal;

import android.location.Location;

import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.Route;

import java.util.List;

public class DirectionsResponseImpl implements DirectionsResponse {
    private final Location source;
    private final List<Route> routes;

    public DirectionsResponseImpl(Location source, List<Route> routes) {
        this.source = source;
        this.routes = routes;
    }

    @Override
    public Location getSource() {
        return source;
    }

    @Override
    public List<Route> getRoutes() {
        return routes;
    }
}
