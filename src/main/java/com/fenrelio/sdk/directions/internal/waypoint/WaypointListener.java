/*
 * Callbacks a WaypointRouter raises about the leg that ends at its waypoint: route loaded or
 * failed, step entered, progress, arrival, reroute start and end, waiting for a location, snapped
 * location, location timeout and accuracy change. WaypointRouteFinder implements it and passes
 * most of these calls on to its routing or map callbacks.
 */
package com.fenrelio.sdk.directions.internal.waypoint;

import android.location.Location;

import com.fenrelio.sdk.directions.DirectionsException;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteTrackerProgress;

interface WaypointListener {
    void onWaypointLoaded(WaypointRouter waypointRouter);
    void onWaypointDirectionsError(WaypointRouter waypointRouter, DirectionsException exception);
    void onWaypointStepEntered(WaypointRouter waypointRouter, RouteStep routeStep);
    void onWaypointProgress(WaypointRouter waypointRouter, RouteTrackerProgress progress);
    void onWaypointReached(WaypointRouter router);
    void onWaypointReRouteRecommended(WaypointRouter router);
    void onReRouteStarted(WaypointRouter router);
    void onReRouteEnded(WaypointRouter router, RouteStep routeStep);
    void onWaitingForLocation(WaypointRouter waypointRouter, boolean isBlocking);
    void onSnappedLocationUpdate(WaypointRouter router, Location snapLocation);
    void onLocationTimeout();
    void onAccuracyRadiusChanged(float accuracyRadius);
}
