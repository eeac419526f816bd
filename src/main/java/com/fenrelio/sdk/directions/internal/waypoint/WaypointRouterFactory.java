/*
 * Builds one WaypointRouter per waypoint of a RouteRequest's plan, chains their origins so that
 * each leg starts at the previous waypoint, and loads every leg. The Listener gets onDirections
 * once no router is still loading, or onError for an empty plan or a failed leg.
 * createWaypointRouters must come first, because it stores the context, request and listener that
 * the later steps read. Loading starts at once from the plan origin or the current user location;
 * if neither exists, it starts on the first updateLocation call. Later locations are ignored, and
 * cancel tears all routers down.
 */
package com.fenrelio.sdk.directions.internal.waypoint;

import android.content.Context;
import android.location.Location;

import com.fenrelio.sdk.directions.DirectionsException;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteTrackerProgress;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.directions.internal.RouteRequest;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.utils.internal.Monitor;

import java.util.ArrayList;
import java.util.List;

public class WaypointRouterFactory {

    private Context context;
    private RouteRequest request;
    private List<WaypointRouter> waypointRouters = new ArrayList<>();
    private Listener listener = null;

    /* Only the first location update sets the waypoint origins and loads the routes. */
    private boolean waitingForInitialLocation = true;

    interface Listener {
        void onError();
        void onDirections(List<WaypointRouter> routers);
    }

    /**
     * The fields must be set before initWaypointRouters, because it can call listener.onError, and
     * before load, which reads context and request.
     */
    void createWaypointRouters(Context context, RouteRequest request, Listener listener) {
        this.context = context;
        this.request = request;
        this.listener = listener;
        initWaypointRouters(request);
        load(request);
    }

    private void initWaypointRouters(RouteRequest request) {
        List<Waypoint> waypoints = request.getPlan().waypoints;
        RoutePlan plan = request.getPlan();
        // An empty plan is logged and reported to the listener through onError. No routers are
        // created.
        if (waypoints.isEmpty()) {
            Monitor.add("[ ERROR ]", "No Waypoints added, cannot route");
            listener.onError();
        }

        // With an empty plan the loop adds nothing, and load still runs on an empty list.
        for (int i = 0; i < waypoints.size(); i++) {
            WaypointRouter waypointRouter = new WaypointRouter(waypoints.get(i));
            waypointRouter.setRouteTrackerThresholds(plan.goalDistanceThreshold, plan.rerouteThreshold);
            // Retries are allowed only when the plan has no fixed origin. With a fixed origin,
            // maxRetries is 0 and the first error is reported.
            waypointRouter.setMaxRetries(plan.origin == null ? plan.retryCount : 0);
            waypointRouters.add(waypointRouter);
        }
    }

    private void load(RouteRequest request) {
        // The plan origin wins over the user location. If both are null, nothing loads until
        // updateLocation is called.
        if (request.getPlan().origin != null) {
            updateLocation(request.getPlan().origin);
        } else if (FusedLocationProviderApi.Api.get().getUserLocation() != null) {
            updateLocation(FusedLocationProviderApi.Api.get().getUserLocation());
        }
    }

    /**
     * Routers that have already reached their destination are skipped. For example, with waypoints
     * A, B and C where A is reached, B starts at the given location and C starts at B's waypoint
     * location.
     */
    private void updateWaypointOrigins(Location location) {
        List<WaypointRouter> incompleteWaypoints = new ArrayList<>();
        for (WaypointRouter router : waypointRouters) {
            if (!router.isDestinationReached()) {
                incompleteWaypoints.add(router);
            }
        }
        for (int i = 0; i < incompleteWaypoints.size(); i++) {
            if (i == 0) {
                incompleteWaypoints.get(i).setOrigin(location);
            } else {
                Waypoint p = incompleteWaypoints.get(i - 1)
                        .getWaypoint();
                incompleteWaypoints.get(i).setOrigin(p.getLocation());
            }
        }
    }

    /**
     * Each router gets its own anonymous listener, but all of them report to the single factory
     * Listener.
     */
    private void loadWaypoints() {
        for (WaypointRouter router : waypointRouters) {
            if (!router.isDestinationReached()) {
                router.loadRoute(context, request.getPlan(), createWaypointListener());
            }
        }
    }

    private WaypointListener createWaypointListener() {
        return new WaypointListener() {
            @Override
            public void onAccuracyRadiusChanged(float radius) {
                // not implemented
            }

            @Override
            public void onLocationTimeout() {
                // not implemented
            }

            @Override
            public void onReRouteStarted(WaypointRouter waypointRouter) {
                // not implemented
            }

            @Override
            public void onReRouteEnded(WaypointRouter waypointRouter, RouteStep newRouteStep) {
                // not implemented
            }

            @Override
            public void onSnappedLocationUpdate(WaypointRouter waypointRouter, Location snappedLocation) {
                // not implemented
            }

            @Override
            public void onWaitingForLocation(WaypointRouter waypointRouter, boolean waitingForLocationOnReroute) {
                // not implemented
            }

            @Override
            public void onWaypointDirectionsError(WaypointRouter waypoint, DirectionsException e) {
                // Fires once for each failing leg, so the Listener may get several onError calls.
                listener.onError();
            }

            @Override
            public void onWaypointLoaded(WaypointRouter waypoint) {
                // check if all waypoints are loaded
                boolean initialRouteUpdate = true;
                // Routers with isLoading false count as done, including those skipped because they
                // were reached. In practice the last router to finish triggers onDirections.
                // Reroutes arrive through onReRouteEnded, so they never trigger it.
                for (WaypointRouter router : waypointRouters) {
                    if (router.isLoading()) {
                        initialRouteUpdate = false;
                        break;
                    }
                }
                // The full router list is passed, in plan order.
                if (initialRouteUpdate) {
                    listener.onDirections(waypointRouters);
                }
            }

            @Override
            public void onWaypointProgress(WaypointRouter waypoint,
                                           RouteTrackerProgress trackerProgress) {
                // not implemented
            }

            @Override
            public void onWaypointReached(WaypointRouter waypoint) {
                // not implemented
            }

            @Override
            public void onWaypointReRouteRecommended(WaypointRouter waypoint) {
                // not implemented
            }

            @Override
            public void onWaypointStepEntered(WaypointRouter waypoint, RouteStep step) {
                // not implemented
            }
        };
    }

    public void updateLocation(Location location) {
        if (waitingForInitialLocation) {
            updateWaypointOrigins(location);
            loadWaypoints();
        }
        // Cleared even on the first call, so from then on only routers' own updateLocation drives
        // tracking.
        waitingForInitialLocation = false;
    }

    public void cancel() {
        for (WaypointRouter router : waypointRouters) {
            // Set all inactive and remove listeners
            router.deactivate();
            // cancels the pending directions request, if any
            router.cancel();
            // Detaching the listener stops late callbacks from reaching the factory Listener.
            // Clearing the list means later updates touch no router.
            router.setWaypointListener(null);
        }
        waypointRouters.clear();
    }
}
