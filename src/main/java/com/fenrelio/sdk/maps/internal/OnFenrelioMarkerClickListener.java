package com.fenrelio.sdk.maps.internal;

/**
 * Callback invoked when a Fenrelio marker is clicked.
 */
public interface OnFenrelioMarkerClickListener {

    /**
     * Receives the marker view, its selected flag and the map marker view that was clicked.
     */
    void onMarkerClick(FenrelioMarkerView view, boolean selected, FenrelioMapMarkerView clickedMarker);
}
