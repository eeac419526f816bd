package com.fenrelio.sdk.maps.defaults;

/**
 * Options for the route segments after the current waypoint: the same as the default factory, except
 * that the whole line of each segment is drawn (route line mode 1) instead of only the next step.
 */
public class DefaultNextWaypointRouteOptionsFactory extends DefaultRouteOptionsFactory {

    @Override
    public int getRouteLineMode() {
        return ROUTELINE_MODE_FULL;
    }
}
