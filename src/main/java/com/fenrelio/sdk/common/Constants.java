package com.fenrelio.sdk.common;

public interface Constants {

    /**
     * Keys prefixed with "com.fenrelio.location." for building, level and meta values.
     */
    String LOCATION_BUILDING_KEY = "com.fenrelio.location.building_id";
    String LOCATION_LEVEL_KEY = "com.fenrelio.location.level";
    String LOCATION_META_ID_KEY = "com.fenrelio.location.meta";

}
