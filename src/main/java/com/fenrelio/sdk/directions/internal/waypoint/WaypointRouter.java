/*
 * Plans and follows the route to a single waypoint. loadRoute sends a directions request from the
 * stored origin, and onDirections takes the first route and its first step and hands that route to
 * a private RouteTracker. While the router is activated, the tracker's callbacks (progress, step
 * entered, reroute recommended, destination reached, snapped location) are passed on to the
 * WaypointListener. The flags isLoading, isRerouting, isPaused and destinationReached are shared
 * by the request callbacks and the tracker callbacks, and they decide which listener method fires.
 * setOrigin and setMaxRetries must be called before loadRoute, and activate must be called before
 * tracker events reach this object.
 */
package com.fenrelio.sdk.directions.internal.waypoint;

import android.content.Context;
import android.location.Location;

import com.fenrelio.sdk.directions.DirectionsApi;
import com.fenrelio.sdk.directions.DirectionsException;
import com.fenrelio.sdk.directions.DirectionsListener;
import com.fenrelio.sdk.directions.DirectionsRequest;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.OnRouteStatusUpdate;
import com.fenrelio.sdk.directions.Route;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteTracker;
import com.fenrelio.sdk.directions.RouteTrackerProgress;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.utils.internal.Monitor;

import java.io.File;

class WaypointRouter implements DirectionsListener, OnRouteStatusUpdate {
    private final Waypoint waypoint;
    private Location origin = null;
    private WaypointListener listener;

    private DirectionsRequest request;
    /**
     * Set by activate and cleared by deactivate and cancel, so the tracker listener is registered
     * at most once.
     */
    private boolean isActive = false;
    private boolean isLoading = false;
    private boolean isPaused = false;
    /**
     * With the default of 0, the first directions error skips the retry branch in
     * onDirectionsError.
     */
    private int maxRetries = 0;
    private int retries = 0;

    /**
     * Once true, late directions and progress reports are dropped. It is cleared again only by
     * allowDirectionsAgain or onStepEntered.
     */
    private boolean destinationReached = false;

    private Route route;
    private RouteStep currentStep;
    /**
     * Each router owns its own tracker. Thresholds reach it only through
     * setRouteTrackerThresholds.
     */
    private RouteTracker routeTracker = new RouteTracker();
    private RouteTrackerProgress progress;
    private boolean isRerouting = false;

    WaypointRouter(Waypoint waypoint) {
        this.waypoint = waypoint;
    }

    @Override
    public String toString() {
        return WaypointRouter.class.getSimpleName() + "@" + Integer.toHexString(hashCode()) + " [" +
                this.waypoint +
                ", destinationReached=" + destinationReached +
                "]";
    }

    void setOrigin(Location origin) {
        this.origin = origin;
    }

    void setRouteTrackerThresholds(int goalDistanceThreshold, int reRouteEnableThreshold) {
        routeTracker.setGoalDistanceThreshold(goalDistanceThreshold);
        routeTracker.setReRouteThreshold(reRouteEnableThreshold);
    }

    void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * The origin comes from setOrigin, not from a parameter. The listener passed here replaces any
     * earlier one.
     */
    void loadRoute(Context context, RoutePlan plan, WaypointListener listener) {
        isLoading = true;
        this.listener = listener;
        DirectionsRequest.Builder requestBuilder = new DirectionsRequest.Builder()
                .setSource(this.origin)
                .addDestination(waypoint.getLocation(), waypoint.getName())
                .useAccessibility(plan.accessibility);
        DirectionsRequest request = requestBuilder.build();
        // The object returned by the API is stored, not the built one. cancel uses it to stop the
        // call, and onDirections treats a null value as cancelled.
        this.request = DirectionsApi.getInstance().startCalculatingDirections(context, request, this);
    }

    void setWaypointListener(WaypointListener listener) {
        this.listener = listener;
    }

    /**
     * Resets request and progress state but keeps route, destinationReached and the tracker
     * listener registration. Call deactivate to detach from the tracker.
     */
    void cancel() {
        if (request != null) {
            request.cancel();
        }
        request = null;
        retries = 0;
        currentStep = null;
        progress = null;
        isRerouting = false;
        isActive = false;
        isLoading = false;
    }

    void updateLocation(Location location) {
        // While a reroute is pending, locations are withheld so the old route raises no further
        // progress or reroute events until new directions arrive or the reroute fails.
        if (!isRerouting) {
            routeTracker.updateWithLocation(location);
        }
    }

    void activate() {
        if (!isActive) {
            isActive = true;
            routeTracker.addOnRouteStatusUpdateListener(this);
        }
    }

    void deactivate() {
        isActive = false;
        routeTracker.removeOnRouteStatusUpdateListener(this);
    }

    void setPaused(boolean paused) {
        this.isPaused = paused;
    }

    Location getOrigin() {
        return origin;
    }

    Waypoint getWaypoint() {
        return waypoint;
    }

    Route getRoute() {
        return route;
    }

    RouteStep getCurrentRouteStep(){
        return currentStep;
    }

    RouteTrackerProgress getProgress() {
        return progress;
    }

    boolean isDestinationReached() {
        return destinationReached;
    }

    boolean isActive() {
        return isActive;
    }

    boolean isLoading() {
        return isLoading;
    }

    void allowDirectionsAgain() {
        destinationReached = false;
    }

    @Override
    public void onDirections(DirectionsResponse response) {
        if (destinationReached || request == null) {
            // Ignore directions that arrive after the destination was reached
            // or after the request was cancelled.
            return;
        }

        isLoading = false;
        retries = 0;
        // Assumes the response has at least one route with at least one step, since get(0) on an
        // empty list throws.
        route = response.getRoutes()
                .get(0);
        currentStep = route.getSteps().get(0);
        routeTracker.setRoute(route);
        // The same callback serves the initial load and a reroute. The flag picks onReRouteEnded
        // or onWaypointLoaded.
        if (isRerouting) {
            isRerouting = false;
            if (listener != null) {
                listener.onReRouteEnded(this, currentStep);
            }
        } else if (listener != null) {
            listener.onWaypointLoaded(this);
        }
    }

    @Override
    public void onCancelled(DirectionsRequest request) {
        // Only ends loading. The other request state is reset by cancel.
        isLoading = false;
    }

    @Override
    public void onProgress(RouteTrackerProgress progress) {
        // Stored before the destinationReached check, so getProgress stays current even while the
        // listener is no longer told.
        this.progress = progress;

        if (destinationReached) {
            return;
        }

        if (listener != null) {
            listener.onWaypointProgress(this, progress);
        }
    }

    @Override
    public void onStepEntered(RouteStep step) {
        this.currentStep = step;
        // Entering a new step reopens a waypoint that had reported arrival, so onWaypointReached
        // can fire again.
        destinationReached = false;

        if (listener != null) {
            listener.onWaypointStepEntered(this, step);
        }
    }

    @Override
    public void onReRouteRecommended() {
        // When paused, isRerouting is not set, so updateLocation keeps feeding the tracker on the
        // current route.
        if (!isPaused) {
            isRerouting = true;
            if (listener != null) {
                listener.onWaypointReRouteRecommended(this);
            }
        }
        else{
            Monitor.add("[ROUTING]", "Navigation is paused, not rerouting.");
        }
    }

    @Override
    public void onDirectionsError(DirectionsException e) {
        // This branch does not send a new request. It only counts and signals waiting. With
        // maxRetries 2, the first two errors land here (retries 1, then 2) and the third falls
        // through. File.separator is "/" on Android, so the log reads "1/2".
        if (retries < maxRetries) {
            if (listener != null) {
                listener.onWaitingForLocation(this, true);
            }
            retries++;
            Monitor.add("[ROUTING]", "error, retry: " + retries + File.separator +
                    maxRetries);
        } else if (!isRerouting) {
            isLoading = false;
            if (listener != null) {
                listener.onWaypointDirectionsError(this, e);
            }
        } else {
            // The directions API failed to provide re-route data,
            // so we will continue following the old route.
            Monitor.add("[ROUTING]", "reroute attempts failed. Keep old route and continue");
            // Clearing the flag lets updateLocation resume feeding the tracker on the old route.
            // Resetting retries gives the next reroute a full set of attempts.
            isRerouting = false;
            if (listener != null) {
                listener.onWaitingForLocation(this, false);
            }
            retries = 0;
        }
    }

    @Override
    public void onDestinationReached() {
        // Guards against repeat tracker reports, so arrival is announced once until the flag is
        // cleared.
        if (!destinationReached) {
            destinationReached = true;
            if (listener != null) {
                listener.onWaypointReached(this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) {
            listener.onSnappedLocationUpdate(this, location);
        }
    }

    @Override
    public void onLocationTimeout() {
        if (listener != null) {
            listener.onLocationTimeout();
        }
    }

    @Override
    public void onAccuracyRadiusChanged(float radius) {
        if (listener != null) {
            listener.onAccuracyRadiusChanged(radius);
        }
    }

    boolean isPaused() {
        return isPaused;
    }
}
