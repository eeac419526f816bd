/*
 * Holds the UI options of one FenrelioMapView. The level picker and location button states are
 * read and written directly on those views, so they always match the live view. Route color, width
 * and alpha, the zoom threshold for the level picker, automatic level switching and the
 * all-buildings flag are plain fields with getters and setters. The package-private constructor
 * needs a map view whose layout already contains the location button.
 */
package com.fenrelio.sdk.maps;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.fenrelio.sdk.R;

/**
 * Settings holder for a FenrelioMapView. Picker and button state live on the views themselves;
 * route and level values are plain fields.
 */
public class UiSettings {

    private final FenrelioMapView mapView;
    private final View myLocationButton;

    @Deprecated
    private int routeColor;

    /**
     * Defaults to 8 until setRouteWidth is called.
     */
    @Deprecated
    private float routeWidth = 8;

    /**
     * Defaults to zoom 15. The setter stores any float without a range check.
     */
    private float levelPickerVisibleZoom = 15f;

    private boolean automaticallySwitchLevels = true;

    private float routeAlpha = 1;

    private boolean shouldShowLevelOfAllBuildings = false;

    UiSettings(FenrelioMapView mapView) {

        this.mapView = mapView;
        // If the layout lacks this id the field stays null, and isMyLocationButtonEnabled would
        // then fail.
        this.myLocationButton = mapView.findViewById(R.id.fenrelio_map_fab_navigate);
        // Reads the default route color from resources through the map view's context.
        this.routeColor = ContextCompat.getColor(this.mapView.getContext(), R.color.route);
    }

    public boolean isIndoorLevelPickerEnabled() {

        // Reads the view's enabled flag on every call, so a change made on the view itself shows
        // up here.
        return getIndoorLevelPicker().isEnabled();
    }

    public void setIndoorLevelPickerEnabled(boolean show) {

        getIndoorLevelPicker().setEnabled(show);
    }

    /**
     * There is no matching setter here, so the enabled state is changed on the view returned by
     * getMyLocationButton.
     */
    public boolean isMyLocationButtonEnabled() {

        return getMyLocationButton().isEnabled();
    }

    public boolean isAutomaticallySwitchingLevels() {

        return automaticallySwitchLevels;
    }

    public void setAutomaticallySwitchLevels(boolean value) {

        automaticallySwitchLevels = value;
    }

    public View getIndoorLevelPicker() {

        // Reads the map view's field on every call instead of caching it, so it returns whatever
        // picker the map view holds now.
        return mapView.levelPickerView;
    }

    public View getMyLocationButton() {

        return myLocationButton;
    }

    /**
     * Set LevelPicker visibility limit
     * @param zoomLevel camera zoom level limit for the picker's visibility.
     */
    public void setLevelPickerVisibleZoomLevel(float zoomLevel) {

        levelPickerVisibleZoom = zoomLevel;
    }

    /**
     * Get LevelPicker visibility limit
     * @return  camera zoom level limit for the picker's visibility.
     */
    public float getLevelPickerVisibileZoomLevel() {

        return levelPickerVisibleZoom;
    }

    public void setRouteColor(int routeColor) {

        this.routeColor = routeColor;
    }

    public int getRouteColor() {

        return routeColor;
    }

    public float getRouteWidth() {

        return routeWidth;
    }

    public void setRouteWidth(float routeWidth) {

        this.routeWidth = routeWidth;
    }

    public void setRouteAlpha(float routeAlpha) {

        this.routeAlpha = routeAlpha;
    }

    public float getRouteAlpha() {

        return routeAlpha;
    }

    public boolean shouldShowLevelOfAllBuildings() {

        return shouldShowLevelOfAllBuildings;
    }

    /**
     * Sets the flag returned by shouldShowLevelOfAllBuildings.
     */
    public void setShowLevelOfAllBuildins(boolean showLevelOfAllBuildings) {

        shouldShowLevelOfAllBuildings = showLevelOfAllBuildings;
    }
}
