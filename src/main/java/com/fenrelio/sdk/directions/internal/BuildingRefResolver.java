package com.fenrelio.sdk.directions.internal;

import android.location.Location;
import android.support.annotation.NonNull;

/**
 * Reverse-resolver for building refs.
 */
public interface BuildingRefResolver {
    /**
     * Returns building reference for the given location.
     *
     * @param location the Location as "reference point" to look for the containing building
     * @return reference of the building
     */
    @NonNull
    String resolveBuildingRef(Location location);
}
