package com.fenrelio.sdk.directions.internal;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.directions.DirectionsException;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.Route;
import com.fenrelio.sdk.directions.RouteOptionsFactory;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteTrackerProgress;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.maps.FenrelioAnnotation;

import java.util.HashMap;
import java.util.List;

/**
 * Interface for route finders.
 *
 * The naming is slightly off, as "FinderWithMapSupport" would be more accurate.
 */
public interface RouteFinder {
    /**
     * Start the route finder with the given route request.
     */
    void start(@NonNull final RouteRequest routeRequest, @NonNull final RouteOptionsFactory routeOptionsFactory, @NonNull final MapCallback mapCallback, @NonNull final RoutingCallback routingCallback);

    /**
     * Accept a route request but do not start route generation.
     */
    void accept(@NonNull final RouteRequest routeRequest, @NonNull final RouteOptionsFactory routeOptionsFactory, @NonNull final RoutingCallback routingCallback);

    /**
     * Stop the current route finding.
     *
     * @param removeRoute true if current route should be removed.
     */
    void stop(final boolean removeRoute);

    /**
     * Query if route finder has already started.
     * @return True if started.
     */
    boolean isStarted();

    /**
     * Query if route finder is paused.
     * @return True if paused.
     */
    boolean isPaused();

    /**
     * Pause route finding.
     */
    void pause();

    /**
     * Resume paused route finding.
     */
    void resume();

    /**
     * Query is route finder showing route preview.
     * @return True if in preview state.
     */
    boolean isInPreview();

    /**
     * Update location to route finder.
     */
    void updateLocation(final Location location);

    /**
     * Nullable; callers must handle a finder with no progress to report.
     */
    @Nullable
    RouteTrackerProgress getProgress();

    /**
     * Nullable; callers must check before use.
     */
    @Nullable
    RoutePlan getRoutePlan();

    /**
     * Carries no nullness annotation, so callers should not assume a response exists.
     */
    DirectionsResponse getDirections();

    /**
     * Annotated non-null; callers may iterate it without a null check.
     */
    @NonNull
    List<RouteStep> getRouteSteps();

    /**
     * Annotated non-null, so implementations must supply a step whenever this is called.
     */
    @NonNull
    RouteStep getCurrentStep();

    /**
     * Update existing route request according to given parameters.
     *
     * @param routeRequest Parameters to be updated to current route request.
     */
    void update(RouteRequest routeRequest);

    /**
     * Update current route finding to navigate to given way point.
     *
     * @param destination to navigate to.
     */
    void navigateTo(Waypoint destination);

    /**
     * Query if the route finder is in the state where it is waiting for reroute
     * @return true if the route finder is waiting for reroute
     */
    boolean isCalculatingRoutes();

    /**
     * Callback interface for forwarding events to appropriate map instance.
     */
    public interface MapCallback {
        /**
         * Called when route can be updated into map. Certain parameters of the route are needed for
         * rendering the route into map.
         * @param route to be rendered into map.
         * @param routeRequest from which rendered route was defined.
         * @param routeOptionsFactory to be used when rendering route.
         * @return List of annotation that are presenting given route in map.
         *
         * @deprecated Use other add route call that takes in waypoint specific route options factories so that correct routeOptionsFactories can be used when rendering different parts of multi destination route.
         */
        @Deprecated
        List<FenrelioAnnotation> setRoute(Route route, RouteRequest routeRequest, RouteOptionsFactory routeOptionsFactory);

        /**
         * Called when route can be updated into map. Certain parameters of the route are needed for
         * rendering the route into map.
         * @param route to be rendered into map.
         * @param routeRequest from which rendered route was defined.
         * @param routeOptionsFactoriesMap specific routeOptionsFactories for multi destination route rendering.
         * @param defaultRouteOptionsFactory to be used if routeOptionsFactoriesMap does not have routeOptionsFactory for map defined.
         * @return List of annotation that are presenting given route in map.
         */
        List<FenrelioAnnotation> setRoute(Route route, RouteRequest routeRequest, @NonNull final HashMap<Waypoint, RouteOptionsFactory> routeOptionsFactoriesMap, RouteOptionsFactory defaultRouteOptionsFactory);

        /**
         * Called when route finder has started/paused and route is required to be removed from mapView.
         * @param annotations List of annotation that are presenting current route in map.
         */
        void removeAnnotations(List<FenrelioAnnotation> annotations);

        /**
         * Refresh map and all annotations as needed, parameters changed, etc. causing annotation icons and color changes.
         */
        void refresh();

        /**
         * Called when map is required to update location to mapView.
         * @param location is position which map should display
         */
        void snapToPath(Location location);

        /**
         * Called when map should update accuracy radius of blue dot.
         */
        void onAccuracyRadiusChanged(float accuracyRadius);

        /**
         * Called when location provider times out.
         */
        void onLocationTimeout();
    }

    /**
     * Callback interface for forwarding events to app listeners.
     */
    public interface RoutingCallback {
        /**
         * Reports tracking progress against routePlan.
         */
        void onProgress(RoutePlan routePlan, RouteTrackerProgress progress);
        /**
         * newStep is the step just entered, not the one left.
         */
        void onStepEntered(RoutePlan routePlan, RouteStep newStep);
        /**
         * The final destination, as opposed to onWaypointReached for intermediate ones.
         */
        void onDestinationReached(RoutePlan routePlan);
        void onWaypointReached(Waypoint waypoint);

        /**
         * @return true if the default re-route mechanism should be run, otherwise false to prevent any other acting.
         */
        boolean onReRouteRecommended(RoutePlan routePlan);
        /**
         * Opens a re-route; onReRouteEnded reports its outcome with the new response.
         */
        void onReRouteStarted(RoutePlan routePlan, RouteStep currentStep);
        void onReRouteEnded(RoutePlan currentRoutePlan, DirectionsResponse directionsResponse, RouteStep routeStep);
        /**
         * Failures arrive here with the plan they relate to.
         */
        void onError(RoutePlan routePlan, DirectionsException e);
        /**
         * First directions for a plan, distinct from onReRouteEnded.
         */
        void onDirections(RoutePlan routePlan, DirectionsResponse directionsResponse, RouteStep routeStep);

        /**
         * Signals that route finding has stopped.
         */
        void onStop();
    }
}
