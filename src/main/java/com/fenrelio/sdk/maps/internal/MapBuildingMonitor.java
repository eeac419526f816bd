package com.fenrelio.sdk.maps.internal;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.services.commons.geojson.Feature;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.utils.internal.Monitor;

import java.util.List;

/**
 * Tracks which building is focused after the camera settles and tells the listener only when that
 * focus changes.
 */
public class MapBuildingMonitor {

    private static final String TAG = "MapBuildingMonitor";

    public interface OnFocusedBuildingChangedListener {
        /**
         * This method gives you the information when focused building has changed.
         *
         * @param buildingRef Building reference (ID of the building). If
         * no building is selected, the building reference is null.
         * @param floors Available level (floor) indices in this building. If the no building is
         * selected (field buildingRef is null), then floors is null (pointer).
         * @param floorNames Available level (floor) names in this building. If the no building is
         * selected (field buildingRef is null), then floorNames is null (pointer).
         * @param defaultFloorIndex Level (floor) index which should be shown in this building. If
         * the no building is selected (field buildingRef is null), then the defaultFloorIndex is 0.
         */
        @UiThread
        void onFocusedBuildingChanged(@Nullable String buildingRef, int[] floors, String[] floorNames, int defaultFloorIndex);
    }

    /**
     * Runs the initial-search retries. removeCallbacksAndMessages(null) cancels any pending retry.
     */
    private final Handler handler = new Handler();

    private final FenrelioMap fenrelioMap;
    private OnFocusedBuildingChangedListener onFocusedBuildingChangedListener;
    /**
     * Only ever set to true; once set, findInitialBuilding does nothing.
     */
    private boolean buildingFoundOnce = false;
    private Feature currentFocusedBuilding = null;
    private boolean isInRoutePreviewMode = false;
    private boolean isStarted = false;

    public MapBuildingMonitor(FenrelioMap fenrelioMap) {
        this.fenrelioMap = fenrelioMap;
    }

    void setOnFocusedBuildingChangedListener(@Nullable OnFocusedBuildingChangedListener listener) {
        this.onFocusedBuildingChangedListener = listener;
    }

    /**
     * A building must carry buildingRef and have subType "building_outline".
     */
    private static boolean isBuildingFeature(Feature feature) {
        return feature != null
                && feature.hasProperty("buildingRef")
                && feature.hasProperty("subType")
                && feature.getStringProperty("subType").equals("building_outline");
    }

    @UiThread
    void onCameraIdle() {
        checkIfBuildingIsVisible();
    }

    @UiThread
    private void checkIfBuildingIsVisible() {
        // While stopped or previewing a route, the current focus is kept as is.
        if (!isStarted || isInRoutePreviewMode)
            return;

        final MapboxMap mapboxMap = fenrelioMap.getMapboxMap();

        // Check this only if zoom level is bigger than the floor picker is enabled normally.
        if (mapboxMap.getCameraPosition().zoom < fenrelioMap.getUISettings().getLevelPickerVisibileZoomLevel()) {
            Monitor.add("[ FLOOR ]", "unselecting building due to zoom level: " + mapboxMap.getCameraPosition().zoom);
            // Only notifies if a building was focused.
            selectBuilding(null);
            return;
        }

        final Projection projection = fenrelioMap.getMapboxMap().getProjection();
        final VisibleRegion visibleRegion = projection.getVisibleRegion();

        // Get a building from the center as a priority.
        final Feature buildingFromCenter = getBuildingFromTheCenter(mapboxMap, projection, visibleRegion);
        // A building under the screen centre wins over any other visible one.
        if (buildingFromCenter != null) {
            selectBuilding(buildingFromCenter);
            return;
        }

        // Get a building via bounding box.
        final Feature buildingFromBoundingBox = getBuildingByBoundingBox(mapboxMap, projection, visibleRegion);
        if (buildingFromBoundingBox != null) {
            selectBuilding(buildingFromBoundingBox);
            return;
        }

        Monitor.add("[ FLOOR ]", "unselecting building...");
        selectBuilding(buildingFromBoundingBox); // null
    }

    @UiThread
    private static Feature getBuildingFromTheCenter(MapboxMap mapboxMap, Projection projection, VisibleRegion visibleRegion) {
        // Centre of the visible bounds, projected to a screen pixel.
        final PointF cameraTarget = projection.toScreenLocation(visibleRegion.latLngBounds.getCenter());

        try {
            final List<Feature> features = mapboxMap.queryRenderedFeatures(cameraTarget, "building_outline");
            for (Feature feature : features) {
                if (isBuildingFeature(feature)) {
                    return feature;
                }
            }
        } catch (NullPointerException | Error tr) {
            Monitor.add("[ ERROR ]", "queryRenderedFeatures() throws: " + tr.getLocalizedMessage());
        }

        return null;
    }

    @UiThread
    private static Feature getBuildingByBoundingBox(MapboxMap mapboxMap, Projection projection, VisibleRegion visibleRegion) {
        final PointF rightNear = projection.toScreenLocation(visibleRegion.nearRight);
        // Spans from the screen's top-left origin to the projected near-right corner, i.e. the
        // whole visible area. The first matching feature in query order is chosen.
        final RectF bbox = new RectF(0f, 0f, rightNear.x, rightNear.y);

        try {
            final List<Feature> features = mapboxMap.queryRenderedFeatures(bbox, "building_outline");
            for (Feature feature : features) {
                if (isBuildingFeature(feature)) {
                    return feature;
                }
            }
        } catch (NullPointerException | Error tr) {
            Monitor.add("[ ERROR ]", "queryRenderedFeatures() throws: " + tr.getLocalizedMessage());
        }

        return null;
    }

    /**
     * A listener must be set first, as it is called directly. Clearing when nothing is focused, or
     * reselecting the same buildingRef, sends no callback. A feature without both floor lists is
     * logged and leaves the focus unchanged.
     */
    private void selectBuilding(@Nullable Feature feature) {

        int defaultFloorIndex = 0;

        if (feature == null) {

            if (currentFocusedBuilding == null)
                return;

            currentFocusedBuilding = null;
            onFocusedBuildingChangedListener.onFocusedBuildingChanged(null, null, null, defaultFloorIndex);

        } else {

            // Is new building.
            final String buildingRef = feature.getStringProperty("buildingRef");
            if (currentFocusedBuilding != null && buildingRef.equals(currentFocusedBuilding.getStringProperty("buildingRef")))
                return;

            if (!feature.hasProperty("floorIndexList") || !feature.hasProperty("floorNameList")) {
                Monitor.add("[ ERROR ]", "Properties missing: " + feature.getProperties());
                return;
            }

            currentFocusedBuilding = feature;

            // NOTE: Building feature has floorIndexList and floorNameList properties, which are split with "," character.
            final String floorIndexList = currentFocusedBuilding.getStringProperty("floorIndexList");
            final String floorNameList = currentFocusedBuilding.getStringProperty("floorNameList");

            final String[] floorIndexArray = floorIndexList.split(",");
            final String[] floorNameArray = floorNameList.split(",");
            // Lengths follow the index list, so the name list needs at least as many entries;
            // extra names are ignored. "0,1,2" with "G,1st,2nd" gives [0,1,2] and
            // ["G","1st","2nd"]. Each index must parse as an integer.
            final int[] floorIndexes = new int[floorIndexArray.length];
            final String[] floorNames = new String[floorIndexArray.length];

            for (int i = 0; i < floorIndexArray.length; i++) {
                floorIndexes[i] = Integer.valueOf(floorIndexArray[i]);
                floorNames[i] = floorNameArray[i];
            }

            // the floorDefaultIndex may not exist in the feature
            if (currentFocusedBuilding.hasProperty("floorDefaultIndex")) {
                // Stays 0 when absent.
                defaultFloorIndex = Integer.valueOf(currentFocusedBuilding.getStringProperty("floorDefaultIndex"));
            }

            onFocusedBuildingChangedListener.onFocusedBuildingChanged(currentFocusedBuilding.getStringProperty("buildingRef"), floorIndexes, floorNames, defaultFloorIndex);
            buildingFoundOnce = true;
            // A found building ends the initial retry loop.
            handler.removeCallbacksAndMessages(null);
        }
    }

    FenrelioMap getFenrelioMap() {
        return fenrelioMap;
    }

    /**
     * Only enables checks; the next camera idle or retry performs one.
     */
    void start() {
        isStarted = true;
    }

    void stop() {
        isStarted = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * When we are in the route preview mode, then do not check for building.
     * @param isInRoutePreviewMode
     */
    void setRoutePreviewMode(boolean isInRoutePreviewMode) {
        this.isInRoutePreviewMode = isInRoutePreviewMode;
    }

    void findInitialBuilding() {
        if (buildingFoundOnce) {
            return;
        }

        loopUntilBuildingIsFoundOnce();
    }

    private void loopUntilBuildingIsFoundOnce() {
        // Checks every 500 ms until a building is found. Checks skipped while stopped or
        // previewing still repost; stop() ends the chain.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkIfBuildingIsVisible();

                if (!buildingFoundOnce) {
                    loopUntilBuildingIsFoundOnce();
                }
            }
        }, 500L);
    }
}
