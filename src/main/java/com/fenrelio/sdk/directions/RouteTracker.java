/*
 * Snaps raw location fixes onto a route held in a native snapping context and reports the result
 * to listeners. setRoute flattens every step's polyline into numbered native points, each tagged
 * with its step index. updateWithLocation feeds each fix to the snapper and turns its answers into
 * a snapped Location, step-change, progress, reroute and destination callbacks. The location
 * source is activated only when a source is set, a route is set and the listener set is non-empty;
 * all three are checked under the listeners lock. The native context is released by close or
 * delete.
 */
package com.fenrelio.sdk.directions;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.common.internal.NativeLogger;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_snap;
import com.fenrelio.sdk.location.LocationSource;
import com.fenrelio.sdk.utils.internal.Monitor;

import java.io.Closeable;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

import static com.fenrelio.sdk.internal.jni.NativeSnap.*;

/**
 * RouteTracker provides interface for tracking user's progress along the created {@link Route}. It also provides
 * certain distance and level information about the route, continuously changing as the user progresses along the route.
 *
 * <br>
 * If any {@link OnRouteStatusUpdate} listeners are added to RouteTracker and {@code setLocationSource} has been called,
 * RouteTracker will subscribe for location updates: {@code updateWithLocation} will be called upon location changes.
 * <p>Remember to {@code removeOnRouteStatusUpdateListener} or {@code setLocationSource(null)} when navigation is no longer needed.
 * Also remember to {@code close} the RouteTracker when navigation is no longer required to clean the allocated resources.
 */

public class RouteTracker implements LocationSource.OnLocationChangedListener, Closeable {
    /**
     * Step the snapper last placed the user on; setRoute resets it to the first step.
     */
    private RouteStep currentStep;
    /**
     * Step last announced through onStepEntered; it is compared by reference with currentStep, so
     * each step change is announced once, and null forces an announcement after setRoute.
     */
    private RouteStep reportedStep;
    /**
     * Also serves as the lock for location source activation and listener dispatch; duplicate
     * listeners are ignored by the set.
     */
    private final Set<OnRouteStatusUpdate> listeners = new CopyOnWriteArraySet<>();
    private float reRouteThreshold = 10;    // meters
    private float distanceToGoalThreshold = 4; // meters
    private LocationSource locationSource = null;

    /**
     * Native snapping context; null before setRoute and after delete, and every getter below
     * throws IllegalStateException while it is null.
     */
    private SWIGTYPE_p_sp_snap ctx;
    private Route route;
    private NativeLogger logger = new NativeLogger();

    public void setRoute(@NonNull Route route) {
        // An earlier route's native buffer is freed before allocating a new one; otherwise it
        // would stay allocated.
        if (ctx != null) {
            sp_snap_free(ctx);
            ctx = null;
        }

        this.route = route;
        // The native buffer is allocated with exactly this many points, so the loop below must
        // write the same count.
        int pointCount = this.getPointCountInRoute(route);

        ctx = sp_snap_init(sp_snap_alloc(pointCount), logger.get());

        // i is the point index across all steps; step is stored with each point so the snapper can
        // report which step a fix falls on.
        int i = 0, step = 0;

        for (RouteStep routeStep : route.getSteps()) {
            JSONArray coordinates = routeStep.getPolyline().optJSONObject("geometry").optJSONArray("coordinates");
            // The last coordinate of each step is skipped. Example: steps with 3 and 4 coordinates
            // give pointCount (3-1)+(4-1)+1 = 6; the first step writes points 0 and 1, the second
            // writes 2 to 4, and the block below writes point 5.
            for (int j = 0; j < coordinates.length() - 1; j++) { // Note last point is added only in last step
                // optDouble yields NaN for a missing value and optInt yields 0, so a coordinate
                // without a level is placed on level 0.
                final double lat = coordinates.optJSONArray(j).optDouble(1);
                final double lon = coordinates.optJSONArray(j).optDouble(0);
                final int level = coordinates.optJSONArray(j).optInt(2);
                sp_snap_set_route_point(ctx, i++, lat, lon, level, step);
            }
            // In the example above i is 2 after the first step and 5 after the second, so only the
            // second step's end coordinate is written here, at index 5 without incrementing i.
            if (i == pointCount - 1) { // if this is the last point
                final double lat = coordinates.optJSONArray(coordinates.length() - 1).optDouble(1);
                final double lon = coordinates.optJSONArray(coordinates.length() - 1).optDouble(0);
                final int level = coordinates.optJSONArray(coordinates.length() - 1).optInt(2);
                sp_snap_set_route_point(ctx, i, lat, lon, level, step);
            }
            step++;
        }

        // Tells the native side the point list is finished; it must follow every point write and
        // precede any sp_snap_update.
        sp_snap_set_route_points_complete(ctx);
        // A route with no steps makes get(0) throw IndexOutOfBoundsException here.
        this.currentStep = route.getSteps().get(0); // Set to start
        this.reportedStep = null; // Set to non-equal to current in order to trigger notification

        synchronized (listeners) {
            if (!listeners.isEmpty() && locationSource != null) locationSource.activate(this);
        }
    }

    /**
     * Appended to the incoming provider name, so a fix from "gps" is reported as a "gps-snapper"
     * location.
     */
    public static final String SNAPPER_POSTFIX = "-snapper";

    /**
     * @param threshold Distance in meters when the reroute listener is called on
     *                  OnRouteStatusUpdate.onReRouteRecommended().
     */
    public void setReRouteThreshold(float threshold) {
        reRouteThreshold = threshold;
    }

    /**
     * @param threshold Distance in meters when onDestinationReached is called
     */
    public void setGoalDistanceThreshold(float threshold) {
        distanceToGoalThreshold = threshold;
    }

    /**
     * Called for each location fix, directly or through onLocationChanged; it throws
     * IllegalStateException before setRoute or after delete.
     */
    public void updateWithLocation(@NonNull Location location) {
        if (ctx == null) {
            throw new IllegalStateException("RouteTracker.updateWithLocation() called without setRoute()");
        }

        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        final double accuracy = location.getAccuracy();
        // The level defaults to 0 and the building id to null when the fix has no extras; the
        // building id is copied onto the snapped location.
        final int level = location.getExtras() != null ? location.getExtras().getInt("com.fenrelio.location.level", 0) : 0;
        final String buildingRef = location.getExtras() != null ? location.getExtras().getString("com.fenrelio.location.building_id", null) : null;
        long timestamp = location.getTime(); // Timestamp in millisecond-epoch
        // A missing time (zero or negative) is replaced by the current wall-clock time in
        // milliseconds.
        if (timestamp <= 0) timestamp = System.currentTimeMillis();

        // A native result of 0 means the fix was matched to the route; any other value counts as
        // off route.
        boolean isOnRoute = sp_snap_update(ctx, latitude, longitude, accuracy, level, timestamp) == 0;

        if (!isOnRoute) {
            // Off route, listeners get only onReRouteRecommended; currentStep, reportedStep and
            // progress are left unchanged.
            synchronized (listeners) {
                for (OnRouteStatusUpdate listener : listeners) {
                    try {
                        // Each listener's exception is caught and logged so the remaining
                        // listeners are still called.
                        listener.onReRouteRecommended();
                    } catch (Exception e) {
                        Monitor.addError("[ ERROR ]", e);
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The returned index is the step tag written in setRoute, so it indexes
            // route.getSteps() directly.
            final int stepIndex = sp_snap_get_current_step(ctx);
            currentStep = route.getSteps().get(stepIndex);

            final Location routeLocation = new Location(location.getProvider() + SNAPPER_POSTFIX);
            routeLocation.setLatitude(getLatitudeOnRoute());
            routeLocation.setLongitude(getLongitudeOnRoute());
            // The snapped position has no accuracy; its bearing is the route direction at that
            // point.
            routeLocation.removeAccuracy();
            routeLocation.setBearing(getRouteBearing());
            Bundle extra = new Bundle();
            extra.putInt("com.fenrelio.location.level", getLevelOnRoute());
            if (buildingRef != null) extra.putString("com.fenrelio.location.building_id", buildingRef);
            routeLocation.setExtras(extra);

            // Arguments in order: distance and time to the next step, horizontal distance and time
            // to the goal, and levels to the goal.
            RouteTrackerProgress progress = new RouteTrackerProgress(
                    sp_snap_get_distance_to_next_step_m(ctx),
                    sp_snap_get_time_to_next_step_s(ctx),
                    sp_snap_get_distance_to_goal_horizontal_m(ctx),
                    sp_snap_get_time_to_goal_s(ctx),
                    sp_snap_get_distance_to_goal_levels(ctx));

            synchronized (listeners) {
                for (OnRouteStatusUpdate listener : listeners) {
                    try {
                        // Each listener is called in this order: snapped location, step entered,
                        // progress, reroute, destination.
                        listener.onLocationChanged(routeLocation);

                        if (reportedStep != currentStep) {
                            listener.onStepEntered(currentStep);
                        }
                        listener.onProgress(progress);

                        // A fix can be snapped yet still farther than reRouteThreshold meters from
                        // the route, which also recommends a reroute.
                        if (getDistanceToRoute() > reRouteThreshold) {
                            listener.onReRouteRecommended();
                        }
                        // Both distances must be under the threshold: with 4 m, a fix 3 m along
                        // the route from the goal segment but 6 m away in a straight line does not
                        // count. The callback repeats on every later fix that meets both.
                        if (getHorizontalDistanceToGoalSegment() < distanceToGoalThreshold) {
                            if (getStraightDistanceToGoalSegment(location) < distanceToGoalThreshold) {
                                listener.onDestinationReached();
                            }
                        }
                    } catch (Exception e) {
                        Monitor.addError("[ ERROR ]", e);
                        e.printStackTrace();
                    }
                }
                // Updated after the loop so every listener sees the same step change.
                reportedStep = currentStep;
            }
        }
    }

    /**
     * Counts each step's coordinates minus one, plus one final end point, matching the points
     * written in setRoute.
     */
    private int getPointCountInRoute(@NonNull Route route) {
        int count = 0;
        for (RouteStep step : route.getSteps())
            count += step.getPolyline().optJSONObject("geometry").optJSONArray("coordinates").length() - 1;
        count++; // add the last point
        return count;
    }

    /**
     * These getters read the state left by the latest sp_snap_update.
     */
    private double getLatitudeOnRoute() {
        if (ctx == null) {
            throw new IllegalStateException("RouteTracker.getLatitudeOnRoute() called without setRoute()");
        }
        return sp_snap_get_location_on_route_latitude(ctx);
    }

    private double getLongitudeOnRoute() {
        if (ctx == null) {
            throw new IllegalStateException("RouteTracker.getLongitudeOnRoute() called without setRoute()");
        }
        return sp_snap_get_location_on_route_longitude(ctx);
    }

    private int getLevelOnRoute() {
        if (ctx == null) {
            throw new IllegalStateException("RouteTracker.getLevelOnRoute() called without setRoute()");
        }
        return sp_snap_get_location_on_route_level(ctx);
    }

    private float getDistanceToRoute() {
        if (ctx == null) {
            throw new IllegalStateException("RouteTracker.getDistanceToRoute() called without setRoute()");
        }
        return sp_snap_get_distance_to_route(ctx);
    }

    @Deprecated
    private float getHorizontalDistanceToGoal() {
        if (ctx == null) {
            throw new IllegalStateException("RouteTracker.getHorizontalDistanceToGoal() called without setRoute()");
        }
        return sp_snap_get_distance_to_goal_horizontal_m(ctx);
    }

    /**
     * Distance toward the goal segment; used together with the straight-line distance for arrival.
     */
    private float getHorizontalDistanceToGoalSegment() {
        if (ctx == null) {
            throw new IllegalStateException("RouteTracker.getHorizontalDistanceToGoalSegment() called without setRoute()");
        }
        return sp_snap_get_distance_to_goal_segment_horizontal_m(ctx);
    }

    /**
     * Measured from the raw fix coordinates, not the snapped position.
     */
    private float getStraightDistanceToGoalSegment(Location location) {
        if (ctx == null) {
            throw new IllegalStateException("RouteTracker.getHorizontalDistanceToGoal() called without setRoute()");
        }
        return sp_snap_get_straight_distance_to_goal_segment_m(ctx, location.getLatitude(), location.getLongitude());
    }

    /**
     * Bearing in degrees, placed on the snapped location.
     */
    private float getRouteBearing() {
        if (ctx == null) {
            throw new IllegalStateException("RouteTracker.getRouteBearing() called without setRoute()");
        }
        return sp_snap_get_route_bearing_deg(ctx);
    }

    /**
     * Adds a listener; the location source is activated when the first listener is added.
     *
     * @param listener Route listener.
     * @note Remember to remove listeners when navigation is finished.
     */
    public void addOnRouteStatusUpdateListener(@NonNull OnRouteStatusUpdate listener) {
        synchronized (listeners) {
            // Computed before adding, so only the change from no listeners to one activates the
            // source, and only when a route and source exist.
            final boolean needActivate = listeners.isEmpty();
            listeners.add(listener);

            if (needActivate && ctx != null && locationSource != null) locationSource.activate(this);
        }
    }

    public void removeOnRouteStatusUpdateListener(@NonNull OnRouteStatusUpdate listener) {
        synchronized (listeners) {
            // The source is deactivated whenever the set becomes empty, even before any route is
            // set.
            listeners.remove(listener);

            // Stop using current position if no listeners registered
            if (listeners.isEmpty() && locationSource != null) locationSource.deactivate();
        }
    }

    public void setLocationSource(@Nullable LocationSource locationSource) {
        synchronized (listeners) {
            // The previous source is deactivated before replacement so it stops delivering fixes
            // to this tracker; passing null only detaches.
            if (this.locationSource != null) {
                this.locationSource.deactivate();
            }

            this.locationSource = locationSource;

            if (!listeners.isEmpty() && ctx != null && this.locationSource != null) {
                this.locationSource.activate(this);
            }
        }
    }

    //region Location Source

    @Override
    public void onLocationChanged(Location location) {
        // Each fix from the source goes straight to snapping; accuracy and timeout callbacks are
        // ignored.
        updateWithLocation(location);
    }

    @Override
    public void onAccuracyRadiusChanged(float accuracy) {
        // Nothing
    }

    @Override
    public void onLocationTimeout() {
        // Nothing
    }

    //endregion

    @Override
    public void close() throws IOException {
        // Delegates to delete, so closing more than once does nothing after the first call.
        this.delete();
    }

    @Override
    protected void finalize() {
        // Releases the native context when the tracker is collected without close.
        this.delete();
    }

    public synchronized void delete() {
        // The null check makes the release happen once; the logger is released only together with
        // the context.
        if (ctx != null) {
            sp_snap_free(ctx);
            ctx = null;

            logger.delete();
            logger = null;
        }
    }

}
