package com.fenrelio.sdk.directions.internal;

/**
 * Holds references to internal services.
 */
public class DirectionsServices {
    /**
     * Process-wide. RouteImpl resolves through it for every step with coordinates, so it must be
     * set before routes are built.
     */
    private static BuildingRefResolver buildingRefResolver = null;

    /**
     * Sets resolver used to lookup buildingRefs.
     *
     * @param br the resolver, or `null`
     */
    public static void setBuildingRefResolver(final BuildingRefResolver br) {
        buildingRefResolver = br;
    }

    /**
     * @return Resolver used to lookup buildingRefs, or `null`
     */
    public static BuildingRefResolver getBuildingRefResolver() {
        return buildingRefResolver;
    }
}
