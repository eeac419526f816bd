/*
 * Holds a route plan with a mode (preview or navigation) and works out whether the route crosses
 * buildings. It compares the building strings that Utils returns for the start point and for the
 * destination. The start point is the plan's origin when present, otherwise the location passed to
 * the constructor or to update.
 */
package com.fenrelio.sdk.directions.internal;

import android.location.Location;
import android.support.annotation.NonNull;

import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.utils.internal.Utils;

public class RouteRequest {

    public static final int MODE_PREVIEW = 0;
    public static final int MODE_NAVIGATION = 1;

    final RoutePlan plan;
    final int mode;
    private boolean multiBuildingNavigation = false;

    /**
     * The multi-building flag is computed here once; lastLocation only matters when the plan has
     * no origin.
     */
    public RouteRequest(@NonNull RoutePlan plan, final int mode, @NonNull final Location lastLocation) {
        this.plan = plan;
        this.mode = mode;

        this.setMultiBuildingNavigation(lastLocation);
    }

    @Override
    public String toString() {
        // Any mode other than MODE_PREVIEW prints as "navigation".
        return RouteRequest.class.getSimpleName() + "@" + Integer.toHexString(hashCode()) + " [mode=" + (mode == MODE_PREVIEW ? "preview" : "navigation") + ", multi-building=" + multiBuildingNavigation + "]";
    }

    /**
     * If the plan is null, or both the origin and lastLocation are null, the flag keeps its
     * previous value, which is false for a new request.
     */
    private void setMultiBuildingNavigation(final Location lastLocation) {
        if (this.plan != null) {
            final Location origin = this.plan.origin;
            if (origin != null) {
                this.multiBuildingNavigation = isMultiBuilding(origin, this.plan.destination);
            } else if (lastLocation != null) {
                this.multiBuildingNavigation = isMultiBuilding(lastLocation, this.plan.destination);
            }
        }
    }

    private static boolean isMultiBuilding(final Location origin, final Location destination) {
        // True when the two locations resolve to different building strings; the same building
        // gives false.
        return !Utils.getBuildingFromLocation(origin, "").equals(Utils.getBuildingFromLocation(destination, ""));
    }

    public boolean isMultiBuilding() { return this.multiBuildingNavigation; }

    public boolean isPreview() {
        return this.mode == MODE_PREVIEW;
    }

    public RoutePlan getPlan() {
        return this.plan;
    }

    /**
     * Because the plan's origin takes priority, a new location changes the flag only for plans
     * without an origin.
     */
    public void update(final Location location) {
        this.setMultiBuildingNavigation(location);
    }
}
