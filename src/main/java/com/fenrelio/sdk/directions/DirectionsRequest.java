package com.fenrelio.sdk.directions;

import android.location.Location;
import android.os.Bundle;

import com.fenrelio.sdk.directions.internal.DirectionsRequestImpl;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * A routing parameters data structure.
 */
public interface DirectionsRequest {

    /**
     * Stops a pending directions request.
     */
    void cancel();

    /**
     * Check if DirectionsRequest is still calculating directions.
     *
     * @return if directions are being calculated then true, otherwise false.
     */
    boolean isCalculating();

    /**
     * A builder class helping to create Directions Request parameter object.
     */
    final class Builder {

        /**
         * transportType, alternate routes and the dates are never set by this builder, so build
         * always passes 0, false and null for them.
         */
        private Location source;
        private List<Location> destinations = new LinkedList<>();
        private int transportType;
        private boolean shouldRequestAlternateRoutes;
        private Date departureDate;
        private Date arrivalDate;
        private boolean useAccessibility = false;

        /**
         * Sets routing start point.
         *
         * @param location location route calculation begins.
         * @return builder
         */
        public Builder setSource(Location location) {
            source = location;
            return this;
        }

        /**
         * Level and meta travel in the Location extras under fixed keys. The provider name is the
         * builder's class name. A null meta is stored as null.
         */
        public Builder setSource(double latitude, double longitude, int level, String meta) {
            Location sourceLocation = new Location(this.getClass().getSimpleName());
            sourceLocation.setLatitude(latitude);
            sourceLocation.setLongitude(longitude);

            Bundle extra = new Bundle();
            extra.putInt("com.fenrelio.location.level", level);
            extra.putString("com.fenrelio.location.meta", meta);
            sourceLocation.setExtras(extra);

            return setSource(sourceLocation);
        }

        /**
         * Adds {@link Location} receiver as a routing destination. At least one destination should be specified.
         * If you add meta that overrides meta of destination.
         *
         * @param destinationParam location which you want to route to.
         * @param meta             building.getMeta();
         * @return builder
         */
        public Builder addDestination(Location destinationParam, String meta) {
            // Writes the meta into the given Location's own extras, creating the bundle if absent
            // and overwriting an earlier meta. A null meta leaves the extras untouched.
            if (meta != null) {
                if (destinationParam.getExtras() == null) {
                    destinationParam.setExtras(new Bundle());
                }
                destinationParam.getExtras().putString("com.fenrelio.location.meta", meta);
            }

            addDestination(destinationParam);
            return this;
        }

        /**
         * Destinations keep the order in which they were added. Duplicates and null are accepted
         * without checks.
         */
        public Builder addDestination(Location destination) {
            destinations.add(destination);
            return this;
        }

        public Builder addDestination(double latitude, double longitude, int level, String meta) {
            Location destinationLocation = new Location(this.getClass().getSimpleName());
            destinationLocation.setLatitude(latitude);
            destinationLocation.setLongitude(longitude);

            Bundle extra = new Bundle();
            extra.putInt("com.fenrelio.location.level", level);
            extra.putString("com.fenrelio.location.meta", meta);
            destinationLocation.setExtras(extra);

            return addDestination(destinationLocation);
        }

        /**
         * Enables or disables using accessibility infrastructure.
         *
         * @param useAccessibility True if use accessibility routing, otherwise falls back to normal routing.
         * @return builder
         */
        public Builder useAccessibility(boolean useAccessibility) {
            this.useAccessibility = useAccessibility;
            return this;
        }

        /**
         * Throws IllegalArgumentException when the source is missing or no destination was added.
         * All other fields may stay at their defaults.
         */
        public DirectionsRequest build() {
            if (null == source) {
                throw new IllegalArgumentException("You must specify a starting point for the route request.");
            }
            if (destinations.isEmpty()) {
                throw new IllegalArgumentException("You must specify at least one destination for the routing request.");
            }
            return new DirectionsRequestImpl(source, destinations, transportType, shouldRequestAlternateRoutes, departureDate, arrivalDate, useAccessibility);
        }

    }

}
