package com.fenrelio.sdk.directions;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.maps.defaults.DefaultNextWaypointRouteOptionsFactory;
import com.fenrelio.sdk.maps.defaults.DefaultRouteOptionsFactory;
import com.fenrelio.sdk.maps.defaults.DefaultRoutePreviewOptionsFactory;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Route Plan encapsulates origin and destination information for route navigation, including a list of
 * waypoints through where the route should pass. The last waypoint is the destination. Route
 * Plan also holds the options factories used for rendering the route on the map.
 */

public class RoutePlan {
    /**
     * Copied from a Builder that passed build(). Destination and the preview, route and
     * next-segment factories are never null. Origin and currentRouteSegmentOptionsFactory may be
     * null.
     */
    public final Location origin;
    public final List<Waypoint> waypoints;
    public final Location destination;
    public final int goalDistanceThreshold;
    public final int rerouteThreshold;
    public final int retryCount;
    public final boolean showNavigationView;
    public final String name;
    public final int previewCameraPadding;
    public final RouteOptionsFactory previewRouteOptionsFactory;
    public final RouteOptionsFactory routeOptionsFactory;
    public final RouteOptionsFactory currentRouteSegmentOptionsFactory;
    public final RouteOptionsFactory nextRouteSegmentOptionsFactory;
    public final double startZoomLevel;
    public final boolean accessibility;

    /**
     * Builder for creating {@link RoutePlan}.
     */
    public static class Builder {
        private Location origin = null;
        /**
         * The last entry is always the destination. destination() appends here, and once a
         * destination exists, waypoints() inserts ahead of it.
         */
        private List<Waypoint> waypoints = new ArrayList<>();
        private Location destination = null;
        private int goalDistanceThreshold = 10;
        private int rerouteThreshold = 10;
        private int retryCount = 5;
        private boolean showNavigationView = true;
        private String name = "";
        private int previewCameraPadding = 250;
        private RouteOptionsFactory previewRouteOptionsFactory;
        private RouteOptionsFactory routeOptionsFactory;
        private RouteOptionsFactory currentRouteSegmentOptionsFactory;
        private RouteOptionsFactory nextRouteSegmentOptionsFactory;
        /**
         * -1 is what the plan carries when startZoomLevel() is never called.
         */
        private double startZoomLevel = -1;
        private boolean accessibility = false;

        public Builder() {}

        public Builder origin(@NonNull Location origin) {
            this.origin = origin;
            return this;
        }

        public Builder origin(@NonNull MetaFeature origin) {
            this.origin = Utils.toLocation(origin);
            return this;
        }

        public Builder waypoints(@NonNull List<Waypoint> waypoints) {
            /**
             * If destination is set, add waypoints before destination.
             * Otherwise just add to waypoints.
             */
            if (destination != null) {
                // Keeps the destination last. With destination D already added, waypoints([A, B])
                // gives [A, B, D]. With no destination the list is appended as is, so its last
                // entry becomes the destination in build().
                final Waypoint waypoint = this.waypoints.get(this.waypoints.size() - 1); // Destination
                this.waypoints.remove(waypoint);
                this.waypoints.addAll(waypoints);
                this.waypoints.add(waypoint);
            } else {
                this.waypoints.addAll(waypoints);
            }
            return this;
        }

        public Builder destination(@NonNull Location destination) {
            // The destination is also stored as the final waypoint, and later waypoints() calls
            // insert before it.
            this.waypoints.add(new Waypoint(destination));
            this.destination = destination;
            return this;
        }

        public Builder destination(@NonNull MetaFeature destination) {
            this.waypoints.add(new Waypoint(destination));
            this.destination = Utils.toLocation(destination);
            // The feature title fills the name only while the name is empty. A name() call made
            // earlier wins, and one made later replaces it.
            if (this.name.isEmpty()) this.name = destination.getTitle();
            return this;
        }

        /**
         * Sets threshold for distance to goal.
         *
         * @param goalDistanceThreshold Must be 0 or greater.
         * @return This builder.
         */
        public Builder goalDistanceThreshold(int goalDistanceThreshold) {
            // Not checked here. build() throws IllegalArgumentException for values below 0.
            this.goalDistanceThreshold = goalDistanceThreshold;
            return this;
        }

        /**
         * Sets threshold for distance to route.
         *
         * @param rerouteThreshold Must be 1 or greater.
         * @return This builder.
         */
        public Builder rerouteThreshold(int rerouteThreshold) {
            // Not checked here. build() throws IllegalArgumentException for values below 1.
            this.rerouteThreshold = rerouteThreshold;
            return this;
        }

        public Builder retry(int retryCount) {
            // Defaults to 5. build() rejects negative counts.
            this.retryCount = retryCount;
            return this;
        }

        public Builder showNavigationView(boolean showNavigationView) {
            this.showNavigationView = showNavigationView;
            return this;
        }

        public Builder name(@NonNull String name) {
            this.name = name;
            return this;
        }

        /**
         * Set padding to camera when showing entire route.
         *
         * @param padding Must be 0 or greater.
         * @return This builder.
         */
        public Builder previewCameraPadding(int padding) {
            // Defaults to 250. build() rejects negative padding.
            this.previewCameraPadding = padding;
            return this;
        }

        /**
         * Sets RouteOptionsFactory for displaying route in preview mode.
         */
        public Builder previewRouteOptionsFactory(@Nullable RouteOptionsFactory previewRouteOptionsFactory) {
            this.previewRouteOptionsFactory = previewRouteOptionsFactory;
            return this;
        }

        /**
         * Sets RouteOptionsFactory for displaying entire route.
         */
        public Builder routeOptionsFactory(@Nullable RouteOptionsFactory routeOptionsFactory) {
            this.routeOptionsFactory = routeOptionsFactory;
            return this;
        }

        /**
         * Sets RouteOptionsFactory for rendering the current route segment.
         *
         * @param currentRouteSegmentOptionsFactory RouteOptionsFactory implementation for route rendering options.
         * @return This builder.
         */
        public Builder currentRouteSegmentOptionsFactory(@Nullable RouteOptionsFactory currentRouteSegmentOptionsFactory) {
            this.currentRouteSegmentOptionsFactory = currentRouteSegmentOptionsFactory;
            return this;
        }

        /**
         * Sets RouteOptionsFactory for rendering the next route segment.
         * See {@link com.fenrelio.sdk.maps.defaults.DefaultNextWaypointRouteOptionsFactory} for an example.
         *
         * @param nextRouteSegmentOptionsFactory RouteOptionsFactory implementation for route rendering options.
         * @return This builder.
         */
        public Builder nextRouteSegmentOptionsFactory(@Nullable RouteOptionsFactory nextRouteSegmentOptionsFactory) {
            this.nextRouteSegmentOptionsFactory = nextRouteSegmentOptionsFactory;
            return this;
        }

        /**
         * startZoomLevel - set zoom to specific value when route preview is displayed
         *
         * @param startZoomLevel initial zoom level
         * @return This builder
         */
        public Builder startZoomLevel(double startZoomLevel) {
            this.startZoomLevel = startZoomLevel;
            return this;
        }

        /**
         * Defines whether the route should be built following accessibility guidelines.
         *
         * @param enable whether to use accessibility info for route calculations
         * @return This builder instance
         */
        public Builder accessibility(boolean enable) {
            this.accessibility = enable;
            return this;
        }

        public RoutePlan build() {
            /**
             * Auto setup destination, if it doesn't exist but waypoints do.
             */
            if (this.waypoints.size() > 0 && this.destination == null) {
                // With waypoints([A, B]) and no destination call, B becomes the destination. If no
                // name was set, B's name is used too.
                final Waypoint destination = this.waypoints.get(this.waypoints.size() - 1);
                this.destination = destination.getLocation();
                if (this.name.isEmpty()) this.name = destination.getName();
            }

            // Checks run in this order, so the first one that fails decides the exception message.
            if (this.destination == null)
                throw new IllegalArgumentException("Destination cannot be null. Use destination() or waypoints() to add destination.");
            if (this.retryCount < 0) throw new IllegalArgumentException("retry() must be 0 or greater");
            if (this.goalDistanceThreshold < 0) throw new IllegalArgumentException("goalDistanceThreshold() must be 0 or greater");
            if (this.rerouteThreshold < 1) throw new IllegalArgumentException("rerouteThreshold() must be 1 or greater");
            if (this.previewCameraPadding < 0) throw new IllegalArgumentException("previewCameraPadding() must be 0 or greater");
            // Unset factories get defaults here. currentRouteSegmentOptionsFactory has no default
            // and stays null if never set.
            if (this.previewRouteOptionsFactory == null)
                this.previewRouteOptionsFactory = new DefaultRoutePreviewOptionsFactory();
            if (this.routeOptionsFactory == null) this.routeOptionsFactory = new DefaultRouteOptionsFactory();
            if (this.nextRouteSegmentOptionsFactory == null)
                this.nextRouteSegmentOptionsFactory = new DefaultNextWaypointRouteOptionsFactory();

            return new RoutePlan(this);
        }
    }

    private RoutePlan(Builder builder) {
        this.origin = builder.origin;
        this.waypoints = builder.waypoints;
        this.destination = builder.destination;
        this.goalDistanceThreshold = builder.goalDistanceThreshold;
        this.rerouteThreshold = builder.rerouteThreshold;
        this.retryCount = builder.retryCount;
        this.showNavigationView = builder.showNavigationView;
        this.name = builder.name;
        this.previewCameraPadding = builder.previewCameraPadding;
        this.previewRouteOptionsFactory = builder.previewRouteOptionsFactory;
        this.routeOptionsFactory = builder.routeOptionsFactory;
        this.currentRouteSegmentOptionsFactory = builder.currentRouteSegmentOptionsFactory;
        this.nextRouteSegmentOptionsFactory = builder.nextRouteSegmentOptionsFactory;
        this.startZoomLevel = builder.startZoomLevel;
        this.accessibility = builder.accessibility;
    }

    /**
     * Returning simple description of route plan.
     */
    @Override
    public String toString() {
        // Identity hash plus name and waypoint count, e.g. RoutePlan@1b6d3586 [name=Lobby,
        // waypoints=3].
        return RoutePlan.class.getSimpleName() + "@" + Integer.toHexString(hashCode())
                + " [name=" + this.name + ", waypoints=" + this.waypoints.size() + "]";
    }
}
