package com.fenrelio.sdk.directions;

import com.fenrelio.sdk.location.LocationSource;

/**
 * A listener interface for tracking route progress.
 */
public interface OnRouteStatusUpdate extends LocationSource.OnLocationChangedListener {

    /**
     * Called when a navigation step is entered.
     *
     * @param routeStep Data of the step just entered.
     */
    void onStepEntered(RouteStep routeStep);

    /**
     * Called when a journey to the target is completed.
     * Navigation and route tracking is stopped automatically just before this method is called.
     */
    void onDestinationReached();

    /**
     * Called when user is not following the recommended route.
     */
    void onReRouteRecommended();

    /**
     * Called when the route progress is updated.
     *
     * @param routeTrackerProgress Data of the current route progress state.
     */
    void onProgress(RouteTrackerProgress routeTrackerProgress);
}
