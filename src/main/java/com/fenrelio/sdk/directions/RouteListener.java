package com.fenrelio.sdk.directions;

/**
 * Only onDirections and onError must be implemented. Every other callback does nothing by default.
 */
public abstract class RouteListener {
    /**
     * Called when a navigation step is entered.
     *
     * @param routeStep The navigation step instruction which was just entered.
     */
    public void onStepEntered(RouteStep routeStep) { }

    /**
     * Called when a journey to the target is completed.
     * Navigation and route tracking is stopped automatically just before this method is called.
     */
    public void onDestinationReached() { }

    /**
     * Called when a navigation has reached one of its waypoints before the final destination.
     *
     * @param waypoint The waypoint reached.
     */
    public void onWaypointReached(Waypoint waypoint) { }

    /**
     * Called when the route progress is updated.
     *
     * @param routeTrackerProgress The current progress of a passed navigation.
     */
    public void onProgress(RouteTrackerProgress routeTrackerProgress) { }

    /**
     * Called if route calculation is finished successfully.
     *
     * @param directionsResponse A data structure describing the routes returned by the directions engine.
     */
    public abstract void onDirections(DirectionsResponse directionsResponse);

    /**
     * Called when the tracked movement progresses too far away from the determined route.
     *
     * @param routePlan A data structure containing route instructions and cancelling of which will stop following the route
     * @return True if the {@link RouteTracker} will stop following the current route on returning from this method. False if the tracker will still continue following the current route.
     */
    public boolean onReRouteRecommended(RoutePlan routePlan) {
        // The default keeps following the current route, so tracking stops only when a subclass
        // returns true.
        return false;
    }

    /**
     * Initiated if routing request by some reason fails.
     *
     * @param directionsException An exception thrown by the backend.
     */
    public abstract void onError(DirectionsException directionsException);

    public void onNavigationStopped() {
    }

}
