/*
 * Splits a RoutePlan into one WaypointRouter per waypoint, each loading and tracking the leg that
 * ends at its waypoint, and joins their steps into one Route drawn on the map. start builds the
 * routers and sets their origins, taken from the fixed plan origin or the first user location,
 * then loads each leg not yet reached. When no router is still loading, the first unreached router
 * becomes current, the route line is drawn and the routing callback receives directions. While
 * tracking, locations go only to the current router, and router events are passed on to the
 * routing and map callbacks. Reroutes are built by update through WaypointRouterFactory, done by
 * reloading the legs, or left to the app; the flags decide where each location goes.
 */
package com.fenrelio.sdk.directions.internal.waypoint;

import android.content.Context;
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
import com.fenrelio.sdk.directions.internal.RouteFinder;
import com.fenrelio.sdk.directions.internal.RouteImpl;
import com.fenrelio.sdk.directions.internal.RouteRequest;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.location.internal.FusedLocationProviderApiImpl;
import com.fenrelio.sdk.maps.FenrelioAnnotation;
import com.fenrelio.sdk.utils.internal.Monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class WaypointRouteFinder implements RouteFinder, WaypointListener {

    private static final String TAG = WaypointRouteFinder.class.getSimpleName();

    /**
     * Shared placeholder step returned by getCurrentStep and getRouteSteps while routes are being
     * calculated or no router is current, and passed to onReRouteStarted.
     */
    private static final RouteStep REROUTE_STEP = new ReRouteStep();

    private boolean isStarted;
    /**
     * Holds the app's answer from onReRouteRecommended; while true, locations neither start a
     * route load nor reach the current router.
     */
    private boolean isAbcRerouting;
    /**
     * When true, and the app is not rerouting, the next location becomes the origin of the first
     * unreached leg instead of being tracked.
     */
    private boolean waitingForInitialLocation;

    private RoutePlan plan;
    private Route fullRoute;
    private RouteRequest request;
    private RouteFinder.RoutingCallback routingCallback;
    private RouteFinder.MapCallback mapCallback;
    /**
     * Annotations returned by mapCallback.setRoute; doUpdateLocation does nothing while this list
     * is empty.
     */
    private List<FenrelioAnnotation> routeAnnotations;
    private RouteOptionsFactory defaultFactory;
    private ArrayList<RouteStep> steps;
    /**
     * Rebuilt by updateRouteLine and set to null by stop and replaceWaypointRouters.
     */
    private DirectionsResponse directions;

    private List<WaypointRouter> waypointRouters;
    private WaypointRouter currentWaypointRouter;
    /**
     * Reported by isCalculatingRoutes; while true, tracking stops and the step getters return
     * REROUTE_STEP.
     */
    private boolean isReRouting;
    private final Context context;
    /**
     * Non-null only while a reroute started by update is still pending.
     */
    private WaypointRouterFactory waypointRouterFactory;

    public WaypointRouteFinder(Context context) {
        isStarted = false;
        isAbcRerouting = false;
        waitingForInitialLocation = true;
        routeAnnotations = new ArrayList<>();
        steps = new ArrayList<>();
        directions = null;
        waypointRouters = new ArrayList<>();
        currentWaypointRouter = null;
        isReRouting = false;
        waypointRouterFactory = null;
        this.context = context;
    }

    @Override
    public String toString() {
        return TAG
                + "@" + Integer.toHexString(hashCode())
                + " [plan=" + plan
                + "]";
    }

    @Override
    public void start(@NonNull RouteRequest request, @NonNull RouteOptionsFactory defaultFactory, @NonNull RouteFinder.MapCallback mapCallback, @NonNull RouteFinder.RoutingCallback routingCallback) {
        // A restart first stops the old run without calling onStop; stop also clears
        // waypointRouters, so initWaypointRouters starts from an empty list.
        if ( isStarted ) stop(false);
        this.routingCallback = routingCallback;
        this.mapCallback = mapCallback;
        this.request = request;
        this.plan = request.getPlan();
        isStarted = true;
        waitingForInitialLocation = true;
        this.defaultFactory = defaultFactory;
        this.currentWaypointRouter = null;

        // The routers must exist before doStart, because setting origins and loading both iterate
        // over them.
        initWaypointRouters();
        doStart();
    }

    private void doStart() {
        // With a fixed origin every leg loads at once; otherwise the last known user location is
        // used if there is one, else loading waits for updateLocation.
        if ( plan.origin != null ) {
            waitingForInitialLocation = false;
            updateWaypointOrigins(plan.origin);
            loadWaypoints();
        } else {
            if ( FusedLocationProviderApi.Api.get().getUserLocation() != null ) {
                // waitingForInitialLocation was set to true in start, so this location sets the
                // origins and loads the legs the same way a later updateLocation would.
                handleLocationChange(FusedLocationProviderApi.Api.get().getUserLocation());
            }
        }
    }

    private void initWaypointRouters() {
        // An empty plan is only logged; no routers are created, so nothing loads and no directions
        // are delivered.
        if ( plan.waypoints.isEmpty() ) {
            Monitor.add("[ ERROR ]", "No Waypoints added, cannot route");
        }
        for ( int i=0; i < plan.waypoints.size(); i++ ) {
            WaypointRouter wpRouter = new WaypointRouter(plan.waypoints.get(i));
            wpRouter.setRouteTrackerThresholds(plan.goalDistanceThreshold, plan.rerouteThreshold);
            // Retries are allowed only when the origin comes from the user location; a fixed
            // origin gets zero.
            wpRouter.setMaxRetries((plan.origin == null ? plan.retryCount : 0) );
            waypointRouters.add(wpRouter);
        }
    }

    @Override
    public synchronized void accept(@NonNull RouteRequest r, @NonNull RouteOptionsFactory defaultFactory, @NonNull RoutingCallback callback) {
        Monitor.add("[ROUTING]", "accept: " + r.getPlan());
        if ( this.currentWaypointRouter != null ) {
            this.request = r;
            this.routingCallback = callback;
            this.routingCallback.onDirections(plan, directions, currentWaypointRouter.getCurrentRouteStep());
            this.defaultFactory = defaultFactory;
            // The old annotations are copied before the new ones are added, so the removal below
            // leaves exactly the annotations from this setRoute call.
            List<FenrelioAnnotation> oldAnnotations = new ArrayList<>();
            oldAnnotations.addAll(routeAnnotations);
            routeAnnotations.addAll(mapCallback.setRoute(fullRoute, request, createWaypointAppearanceMap(), this.defaultFactory));
            mapCallback.removeAnnotations(oldAnnotations);
            routeAnnotations.removeAll(oldAnnotations);
            this.currentWaypointRouter.activate();
        } else {
            if ( this.routingCallback != null ) {
                this.routingCallback.onError(plan, new DirectionsException("WaypointRouteFinder failed to accept route. Debug data: 1="+isStarted+", 2="+this.isCalculatingRoutes()+", 3="+this.isAbcRerouting+", 4="+this.isReRouting+", 5="+this.isInPreview()+", 6="+this.waypointRouters));
            }
        }
    }

    @Override
    public boolean isInPreview() {
        return this.request.isPreview();
    }

    @Override
    public boolean isCalculatingRoutes() {
        return this.isReRouting;
    }

    @Override
    public void update(RouteRequest r) {
        Monitor.add("[ROUTING]", "update: " + r);
        isAbcRerouting = false;
        if ( waypointRouterFactory != null ) {
            waypointRouterFactory.cancel();
        }
        waypointRouterFactory = new WaypointRouterFactory();
        waypointRouterFactory.createWaypointRouters(this.context, r, new WaypointRouterFactory.Listener() {
            @Override
            public void onDirections(List<WaypointRouter> waypointRouters) {
                Monitor.add("[ROUTING]", "Reroute succeeded, replacing old route");
                replaceWaypointRouters(waypointRouters);
            }

            @Override
            public void onError() {
                Monitor.add("[ROUTING]", "Reroute failed, keeping old route");
                // The current routers stay in place; with the factory gone, a later first location
                // reloads the existing legs instead.
                waypointRouterFactory.cancel();
                waypointRouterFactory = null;
            }
        });
    }

    /**
     * Old routers are deactivated, cancelled and detached, so their late callbacks are ignored.
     * The new routers get this listener only when a current router is found; the redraw and
     * notification then come from onReRouteEnded.
     */
    private void replaceWaypointRouters(List<WaypointRouter> newRouters) {
        // The new routers already carry their origins, so the next location is tracked rather than
        // used to reload.
        waitingForInitialLocation = false;
        steps.clear();
        directions = null;
        currentWaypointRouter = null;
        for (WaypointRouter wpr : waypointRouters) {
            wpr.deactivate();
            wpr.cancel();
            wpr.setWaypointListener(null);
        }
        waypointRouters.clear();
        waypointRouters.addAll(newRouters);
        updateCurrentWaypointRouter();

        if ( currentWaypointRouter != null ) {
            for (WaypointRouter wpr : waypointRouters) {
                wpr.setWaypointListener(this);
            }
            currentWaypointRouter.activate();
            onReRouteEnded(currentWaypointRouter, currentWaypointRouter.getCurrentRouteStep());
        } else {
            Monitor.add("[ ERROR ]", "Did not find current Route segment!");
            // Reached when every new router reports its destination as already reached.
            routingCallback.onError(request.getPlan(), new DirectionsException("Reroute was successfull but couldn't resolve current route segment"));
        }
        waypointRouterFactory = null;
    }

    @Override
    public void updateLocation(final Location location) {
        handleLocationChange(location);
    }

    /**
     * While waiting, the first location is used as an origin, handed to a pending factory or used
     * to set origins and reload. Every later location, and any location while the app reroutes,
     * goes to doUpdateLocation.
     */
    private void handleLocationChange(Location location) {
        if ( waitingForInitialLocation && !isAbcRerouting ) {
            // Cleared before loading, so a location that arrives during the load does not start a
            // second load.
            waitingForInitialLocation = false;
            if ( waypointRouterFactory != null ) {
                waypointRouterFactory.updateLocation(location);
            } else {
                updateWaypointOrigins(location);
                loadWaypoints();
            }
        } else {
            doUpdateLocation(location);
        }
    }

    private void doUpdateLocation(final Location location) {
        if ( !routeAnnotations.isEmpty() ) {
            // Tracking needs all of these: no fixed origin, no reroute in progress, a current
            // router, no preview and no app reroute.
            if ( plan.origin == null && !isCalculatingRoutes() && currentWaypointRouter != null && !request.isPreview() && !isAbcRerouting ) {
                currentWaypointRouter.updateLocation(location);
            } else {
                Monitor.add("[ DEBUG ]", "BlueDot is detached from BlueLine: " + getDebugString());
                // With a fixed origin the map snaps the raw location to the path; in the other
                // detached cases nothing is done with the location.
                if ( plan.origin != null ) {
                    mapCallback.snapToPath(location);
                }
            }
        }
    }

    /**
     * Checks the same conditions as doUpdateLocation in a fixed order; for example, a fixed origin
     * during a preview returns "fixed origin". null comes back only when none apply, which
     * doUpdateLocation never reaches.
     */
    private String getDebugString() {
        // reports only the first matching reason
        if ( plan.origin != null ) return "fixed origin";
        if ( isCalculatingRoutes() ) return "calculating route";
        if ( currentWaypointRouter == null ) return "error";
        if ( request.isPreview() ) {
            return "in preview";
        } else
        if ( isAbcRerouting ) {
            return "app is routing";
        }
        return null;
    }

    @Override
    public void navigateTo(Waypoint wp) {
        for (WaypointRouter router : waypointRouters) {
            if ( router.getWaypoint() == wp ) {
                Location userLocation = FusedLocationProviderApi.Api.get().getUserLocation();
                // Re-selecting the current waypoint first lets its router request directions again
                // before the reload.
                if ( currentWaypointRouter != null && wp == currentWaypointRouter.getWaypoint() ) {
                    currentWaypointRouter.allowDirectionsAgain();
                }
                updateWaypointOrigins(userLocation);
                changeWaypointRouter(router);
                loadWaypoints();
            }
        }
    }

    private void changeWaypointRouter(WaypointRouter router) {
        // Deactivating the old router keeps a single router active.
        if (  currentWaypointRouter != null ) {
            currentWaypointRouter.deactivate();
        }
        currentWaypointRouter = router;
    }

    private void updateWaypointOrigins(final Location userLocation) {
        // Chains the origins: the first unreached leg starts at the given location and each later
        // leg starts at the previous unreached leg's waypoint. With A reached, B and C open, B
        // starts at the user location and C at B's waypoint.
        final List<WaypointRouter> nonCompleteRoutes = new ArrayList<>();
        for (WaypointRouter router : waypointRouters) {
            if ( !router.isDestinationReached() ) {
                nonCompleteRoutes.add(router);
            }
        }
        for (int i = 0; i < nonCompleteRoutes.size(); i++) {
            nonCompleteRoutes.get(i)
                    .setOrigin(
                            i == 0  ? userLocation : nonCompleteRoutes.get(i - 1)
                                    .getWaypoint().getLocation());
        }
    }

    private void loadWaypoints() {
        // Legs already reached are not reloaded; each loading router reports back through
        // onWaypointLoaded or onWaypointDirectionsError.
        for (WaypointRouter router : waypointRouters) {
            if ( !router.isDestinationReached() ) {
                router.loadRoute(context, plan, this);
            }
        }
    }

    @Override
    public void onWaypointLoaded(WaypointRouter waypointRouter) {
        // Each router calls this when it finishes, but the route is built only when the last one
        // finishes and no router is still loading.
        for (WaypointRouter router : waypointRouters) {
            if (router.isLoading()) {
                return;
            }
        }

        onAllWaypointsLoaded();
    }

    private void onAllWaypointsLoaded() {
        // The current router is the first one in plan order whose destination is not reached.
        updateCurrentWaypointRouter();

        if ( routingCallback != null ) {
            if ( currentWaypointRouter != null ) {
                isReRouting = false;
                updateRouteLine();
                routingCallback.onDirections(plan, directions, currentWaypointRouter.getCurrentRouteStep());
            } else {
                routingCallback.onError(plan, new DirectionsException("WaypointRouteFinder failed to resolve current route: "+waypointRouters));
            }
        }
    }

    private void updateCurrentWaypointRouter() {
        for (WaypointRouter router: waypointRouters) {
            if ( !router.isDestinationReached() ) {
                currentWaypointRouter = router;
                break;
            }
        }
    }

    /**
     * Old annotations are removed before the new route is drawn. The steps and directions are
     * cached for the getters, and the directions source is the origin of the first router in the
     * list, whether or not that leg is already reached.
     */
    private void updateRouteLine() {
        this.clearRoute();
        fullRoute = composeRouteFromWaypoints();
        routeAnnotations.addAll(mapCallback.setRoute( fullRoute, request, createWaypointAppearanceMap(), defaultFactory));
        steps.clear();
        steps.addAll(fullRoute.getSteps());
        directions = composeDirections(waypointRouters.get(0).getOrigin(), fullRoute);
        // In preview the current router stays inactive until accept, so locations are not tracked
        // yet.
        if ( !request.isPreview() ) {
            currentWaypointRouter.activate();
        } else {
            Monitor.add("[ROUTING]", "Waiting for route to be accepted...");
        }
    }

    /**
     * For each unreached leg with a loaded route, its steps are followed by a WaypointRouteStep
     * marking arrival. Legs A and B with two steps each give a1, a2, WP(A), b1, b2, WP(B). If
     * RouteImpl throws JSONException, null is returned.
     */
    private Route composeRouteFromWaypoints() {
        List<RouteStep> allSteps = new ArrayList<>();
        for (WaypointRouter router: waypointRouters) {
            if ( !router.isDestinationReached() && router.getRoute() != null ) {
                allSteps.addAll(router.getRoute().getSteps());
                // A waypoint counts as the destination only when its location lies exactly at
                // plan.destination, a distance of 0.
                boolean isDestination = plan.destination.distanceTo(router.getWaypoint().getLocation()) == 0.0f;
                allSteps.add(new WaypointRouteStep(router.getWaypoint(), isDestination, plan.name));
            }
        }
        try {
            if ( Monitor.isIsEnabled() ) {
                Monitor.add("[ROUTING]", "Route Steps:");
                for (RouteStep step : allSteps) {
                    Monitor.add("[ROUTING]", "... " + step);
                }
            }
            return new RouteImpl(plan.destination, allSteps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private HashMap<Waypoint, RouteOptionsFactory> createWaypointAppearanceMap() {
        // Needs a current router; every segment first gets the next-segment style, and the current
        // one is then overwritten with the current-segment style.
        HashMap<Waypoint, RouteOptionsFactory> appearance = new HashMap<>();
        // put all router segments to "next" initially, then check for current segment
        for (WaypointRouter router : waypointRouters) {
            appearance.put(router.getWaypoint(), plan.nextRouteSegmentOptionsFactory);
        }
        appearance.put(currentWaypointRouter.getWaypoint(), plan.currentRouteSegmentOptionsFactory);
        return appearance;
    }

    private DirectionsResponse composeDirections(final Location origin, final Route fullRoute) {
        // Wraps the single composed route; getRoutes builds a new one-element list on each call.
        return new DirectionsResponse() {
            @Override
            public Location getSource() {
                return origin;
            }

            @Override
            public List<Route> getRoutes() {
                List<Route> r = new ArrayList<>();
                r.add(fullRoute);
                return r;
            }
        };
    }

    @Override
    public void onWaypointDirectionsError(WaypointRouter waypointRouter, DirectionsException exception) {
        // onError must come before stop, because stop sets routingCallback to null; stop(false)
        // skips onStop.
        routingCallback.onError(plan, exception);
        stop(false);
    }

    @Override
    public void onWaypointStepEntered(WaypointRouter waypointRouter, RouteStep routeStep) {
        Monitor.add("[ROUTING]", "step entered: " + routeStep);
        routingCallback.onStepEntered(plan, routeStep);
    }

    @Override
    public void onWaypointProgress(WaypointRouter waypointRouter, RouteTrackerProgress progress) {
        routingCallback.onProgress(plan, progress);
    }

    @Override
    public void onWaypointReached(WaypointRouter router) {
        // Only the last router in the list reports the destination; every earlier one reports a
        // waypoint.
        if ( hasNext(router) ) {
            Monitor.add("[ROUTING]", "waypoint reached: " + router.getWaypoint());
            routingCallback.onWaypointReached(router.getWaypoint());
        } else {
            Monitor.add("[ROUTING]", "destination reached: " + plan);
            routingCallback.onDestinationReached(plan);
        }
    }

    private boolean hasNext(WaypointRouter router) {
        // Matches with indexOf, so a router that is not in a non-empty list counts as having a
        // next one.
        return (waypointRouters.indexOf(router) != waypointRouters.size()-1);
    }

    @Override
    public void onWaypointReRouteRecommended(WaypointRouter router) {
        Monitor.add("[ROUTING]", "reroute recommended: " + router);

        // The app decides through the callback's return value; when it declines, the SDK reroutes
        // itself.
        checkAbcRerouting();

        // Setting the waiting flag means the next location sets the origins again and reloads the
        // unreached legs. This happens also when the app accepted the reroute but no user location
        // is known.
        if ( FusedLocationProviderApi.Api.get().getUserLocation() == null || !isAbcRerouting ) {
            onWaitingForLocation(router, true);
        }
    }

    @Override
    public void onReRouteStarted(WaypointRouter router) {
        // While set, getCurrentStep and getRouteSteps return REROUTE_STEP, getProgress returns
        // null, and tracking updates stop.
        isReRouting = true;
        if ( routingCallback != null )
            routingCallback.onReRouteStarted(plan, REROUTE_STEP);
    }

    @Override
    public void onReRouteEnded(WaypointRouter router, RouteStep routeStep) {
        // The request is updated with the current user location before the redraw, and the
        // callback receives the directions just rebuilt by updateRouteLine.
        isReRouting = false;
        request.update(FusedLocationProviderApiImpl.getInstance().getUserLocation());
        updateRouteLine();
        routingCallback.onReRouteEnded(plan, directions, routeStep);
    }

    @Override
    public void onWaitingForLocation(WaypointRouter waypointRouter, boolean isBlocking) {
        // true makes the next location reload the legs, as in handleLocationChange.
        this.waitingForInitialLocation = isBlocking;
    }

    @Override
    public void onSnappedLocationUpdate(WaypointRouter router, Location snapLocation) {
        mapCallback.snapToPath(snapLocation);
    }

    @Override
    public void onLocationTimeout() {
        mapCallback.onLocationTimeout();
    }

    @Override
    public void onAccuracyRadiusChanged(float accuracyRadius) {
        mapCallback.onAccuracyRadiusChanged(accuracyRadius);
    }

    private void checkAbcRerouting() {
        // A true answer means the app handles the reroute and the SDK does not route from the next
        // location.
        isAbcRerouting = routingCallback.onReRouteRecommended(request.getPlan());
        if ( isAbcRerouting ) {
            Monitor.add("[ROUTING]", "rerouting handled by the APP: " + this);
        } else {
            Monitor.add("[ROUTING]", "rerouting handled by the SDK: " + this);
        }
    }

    @Override
    public void stop(boolean notify) {
        for (WaypointRouter wp : waypointRouters) {
            wp.cancel();
        }
        isAbcRerouting = false;
        waitingForInitialLocation = false;
        isStarted = false;
        isReRouting = false;
        steps.clear();
        directions = null;
        currentWaypointRouter = null;
        waypointRouters.clear();
        if ( waypointRouterFactory != null )
            waypointRouterFactory.cancel();
        waypointRouterFactory = null;

        if ( mapCallback != null ) {
            clearRoute();
            mapCallback.refresh();
        }
        mapCallback = null;

        if ( notify && routingCallback != null ) {
            routingCallback.onStop();
        }
        routingCallback = null;
    }

    @Override
    public void pause() {
        setWaypointRoutersPaused(true);
    }

    @Override
    public void resume() {
        setWaypointRoutersPaused(false);
    }

    @Override
    public boolean isPaused() {
        for (WaypointRouter r : waypointRouters ) {
            return r.isPaused();
        }
        return false;
    }

    private void setWaypointRoutersPaused(boolean p) {
        for (WaypointRouter wp : waypointRouters) {
            wp.setPaused(p);
        }
    }

    private void clearRoute() {
        mapCallback.removeAnnotations(routeAnnotations);
        routeAnnotations.clear();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public DirectionsResponse getDirections() {
        return directions;
    }

    @Override
    @NonNull
    public ArrayList<RouteStep> getRouteSteps() {
        // Returns a new list on each call, holding only REROUTE_STEP while routes are calculated.
        final ArrayList<RouteStep> result = new ArrayList<>();
        if ( isCalculatingRoutes() ) {
            result.add(REROUTE_STEP);
        } else {
            result.addAll(steps);
        }
        return result;
    }

    @Override
    @NonNull
    public RouteStep getCurrentStep() {
        // Never returns null; REROUTE_STEP stands in during calculation or before a router is
        // current.
        if ( isCalculatingRoutes() || currentWaypointRouter == null ) {
            return REROUTE_STEP;
        }
        return currentWaypointRouter.getCurrentRouteStep();
    }

    @Override
    @Nullable
    public RoutePlan getRoutePlan() {
        return plan;
    }

    @Override
    @Nullable
    public RouteTrackerProgress getProgress() {
        if ( isCalculatingRoutes() || currentWaypointRouter == null ) {
            return null;
        }
        return currentWaypointRouter.getProgress();
    }
}
