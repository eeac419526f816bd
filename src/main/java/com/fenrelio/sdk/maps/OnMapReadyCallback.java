package com.fenrelio.sdk.maps;

/**
 * Implemented by callers that need a map once it can be used.
 */
public interface OnMapReadyCallback {
    /**
     * Called by a FenrelioMap when it's ready to be interacted with.
     *
     * @param map The FenrelioMap that is ready.
     */
    void onMapReady(FenrelioMap map);
}
