/*
 * Picks which indoor building the map treats as selected and reports it, with its floor list, to a
 * single listener. A check runs on camera idle, on each pass of a 500 ms retry loop, or after a
 * recommendation. It clears the selection when the camera is zoomed out past the level picker's
 * zoom, then looks for rendered "building_outline" features at the screen centre and, failing
 * that, over the visible screen. A building already selected is kept; otherwise the first valid
 * one is selected, or only the recommended one while a recommendation is pending. The check and
 * the retry loop share the handler and the once-selected flag, and no check does anything until
 * start() is called.
 */
package com.fenrelio.sdk.maps.internal;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.services.commons.geojson.Feature;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.utils.internal.Monitor;

import java.util.ArrayList;
import java.util.List;

public final class BuildingSelector {

    /**
     * Receives the selected building's ref, its floor indexes and names in matching order, and the
     * default floor index; these are null, null, null and 0 when the selection is cleared.
     */
    interface OnBuildingSelectionChangedListener {
        void onBuildingSelectionChanged(@Nullable String buildingId, @Nullable int[] floorIndexes, @Nullable String[] floorNames, int defaultFloorIndex);
    }

    /**
     * Created on the constructing thread, so the retry loop's callbacks run on that thread's
     * looper; stop(), select() and restartBuildingResolverLoop() clear its pending callbacks.
     */
    private final Handler handler = new Handler();
    private final FenrelioMap fenrelioMap;
    /**
     * Set once any building has been selected; it ends the retry loop and makes
     * findInitialBuilding() do nothing until restartBuildingResolverLoop() resets it.
     */
    private boolean buildingSelectedOnce = false;

    private Feature selectedBuilding = null;
    private OnBuildingSelectionChangedListener onBuildingSelectionChangedListener;
    private boolean isStarted = false;
    /**
     * Pending building ref to prefer over any other rendered building; it is set back to null once
     * that building is selected.
     */
    private String recommendedBuildingId = null;

    /**
     * Result codes of updateSelection(); only SELECTION_CLEARED makes the caller try the next
     * query.
     */
    private static final int SELECTION_CLEARED = 0;
    private static final int SELECTION_NOT_MODIFIED = 1;
    private static final int SELECTION_MODIFIED = 2;

    public BuildingSelector(FenrelioMap fenrelioMap) {
        this.fenrelioMap = fenrelioMap;
    }

    void setOnBuildingSelectionChangedListener(OnBuildingSelectionChangedListener listener) {
        this.onBuildingSelectionChangedListener = listener;
    }

    void start() {
        isStarted = true;
    }

    void stop() {
        isStarted = false;
        // Cancels a pending retry loop so no check runs after stopping.
        handler.removeCallbacksAndMessages(null);
    }

    @UiThread
    void onCameraIdle() {
        checkIfBuildingIsVisible();
    }

    @UiThread
    private void checkIfBuildingIsVisible() {
        // Checks are ignored until start(), though a running retry loop keeps rescheduling itself.
        if (!isStarted) return;
        MapboxMap mapboxMap = fenrelioMap.getMapboxMap();
        // Below the level picker's zoom no building stays selected; for example, with a threshold
        // of 17, a zoom of 16.5 clears it.
        if (mapboxMap.getCameraPosition().zoom < fenrelioMap.getUISettings().getLevelPickerVisibileZoomLevel()) {
            clearSelection();
            return;
        }
        Projection projection = fenrelioMap.getMapboxMap().getProjection();
        VisibleRegion visibleRegion = projection.getVisibleRegion();
        // The centre query runs first so the building under the screen centre wins; the
        // whole-screen query runs only when nothing usable was found there.
        int r = updateSelection(getBuildingsFromCenter(mapboxMap, projection, visibleRegion));
        if (r != SELECTION_CLEARED) return;
        r = updateSelection(getBuildingsByBoundingBox(mapboxMap, projection, visibleRegion));
        if (r != SELECTION_CLEARED) return;
        // Reached when neither query gave a building to keep or select, which includes a
        // recommended building that is not rendered.
        clearSelection();
    }

    /*
     * Returns SELECTION_NOT_MODIFIED if a rendered building is already selected,
     * SELECTION_MODIFIED if a new building was selected, otherwise SELECTION_CLEARED.
     */
    private int updateSelection(List<Feature> buildings) {
        // First, check if one of the rendered buildings is already selected. Do nothing in this case.
        for (Feature building : buildings) {
            if (!isValid(building)) continue;
            if (isSelected(building)) return SELECTION_NOT_MODIFIED;
        }

        // The first pass found no selected building, so without a recommendation the first valid
        // one is taken. With a recommendation, only a building whose ref matches is taken, and
        // other valid buildings are skipped.
        for (Feature building : buildings) {
            if (!isValid(building)) continue;
            if (recommendedBuildingId == null) {
                if (!isSelected(building)) {
                    select(building);
                    return SELECTION_MODIFIED;
                }
            } else {
                if (recommendedBuildingId.compareTo(building.getStringProperty("buildingRef")) == 0) {
                    select(building);
                    // Cleared after use so later checks fall back to choosing the first valid
                    // building.
                    recommendedBuildingId = null;
                    return SELECTION_MODIFIED;
                }
            }
        }

        return SELECTION_CLEARED;
    }

    @NonNull
    @UiThread
    private static List<Feature> getBuildingsFromCenter(MapboxMap mboxMap, Projection projection, VisibleRegion visibleRegion) {
        // The centre of the visible bounds is turned into a screen point, and only features at
        // that pixel in the "building_outline" layer are returned.
        PointF center = projection.toScreenLocation(visibleRegion.latLngBounds.getCenter());
        try {
            return mboxMap.queryRenderedFeatures(center, "building_outline");
        } catch (NullPointerException | Error e) {
            // Querying may fail when the underlying native map is not available.
            return new ArrayList<>();
        }
    }

    @NonNull
    @UiThread
    private static List<Feature> getBuildingsByBoundingBox(MapboxMap mboxMap, Projection projection, VisibleRegion visibleRegion) {
        PointF screenBottomRight = projection.toScreenLocation(visibleRegion.nearRight);
        // Rectangle from the screen origin to the projected near-right corner of the visible
        // region, so the query covers the visible screen rather than one point.
        RectF bbox = new RectF(0, 0, screenBottomRight.x, screenBottomRight.y);
        try {
            return mboxMap.queryRenderedFeatures(bbox, "building_outline");
        } catch (NullPointerException | Error e) {
            // Querying may fail when the underlying native map is not available.
            return new ArrayList<>();
        }
    }

    /**
     * Compares by the "buildingRef" property, not by object identity, so a freshly queried feature
     * of the selected building counts as selected.
     */
    private boolean isSelected(@NonNull Feature building) {
        final String buildingRefCandidate = building.getStringProperty("buildingRef");
        return selectedBuilding != null
                &&
                buildingRefCandidate.equals(selectedBuilding.getStringProperty("buildingRef"));
    }

    /**
     * A usable building must carry "buildingRef", a "subType" equal to "building_outline", and
     * both floor list properties; anything else, including null, is skipped by both passes of
     * updateSelection().
     */
    private static boolean isValid(@Nullable Feature building) {
        if (building == null) {
            return false;
        }
        if (!building.hasProperty("buildingRef") || !building.hasProperty("subType")) {
            return false;
        }
        return (building.getStringProperty("subType").equals("building_outline"))
                &&
                building.hasProperty("floorIndexList")
                &&
                building.hasProperty("floorNameList");
    }

    /**
     * Stores the feature, parses its comma-separated floor lists and notifies the listener, which
     * must already be set because it is called without a null check.
     */
    private void select(@NonNull Feature building) {
        selectedBuilding = building;

        String indexes = selectedBuilding.getStringProperty("floorIndexList");
        String names = selectedBuilding.getStringProperty("floorNameList");

        // Indexes and names pair by position; for example, "0,1,2" and "G,1,2" give [0, 1, 2] and
        // ["G", "1", "2"]. The array length follows the index list.
        String[] indexesS = indexes.split(",");
        String[] namesS = names.split(",");

        int[] ints = new int[indexesS.length];
        String[] strings = new String[indexesS.length];
        for (int i = 0; i < indexesS.length; i++) {
            ints[i] = Integer.valueOf(indexesS[i]);
            strings[i] = namesS[i];
        }

        // Stays 0 when the building has no "floorDefaultIndex".
        int defaultFloorIndex = 0;

        if (selectedBuilding.hasProperty("floorDefaultIndex")) {
            defaultFloorIndex = Integer.valueOf(selectedBuilding.getStringProperty("floorDefaultIndex"));
        }

        onBuildingSelectionChangedListener.onBuildingSelectionChanged(
                selectedBuilding.getStringProperty("buildingRef"), ints,
                strings, defaultFloorIndex);
        buildingSelectedOnce = true;
        // A selection was made, so any pending pass of the initial-building loop is dropped.
        handler.removeCallbacksAndMessages(null);
    }

    private void clearSelection() {
        // Notifies only when something was selected, so repeated clears are reported once.
        if (selectedBuilding != null) {
            Monitor.add("[ FLOOR ]", "clearing building selection...");
            selectedBuilding = null;
            onBuildingSelectionChangedListener.onBuildingSelectionChanged(null, null, null, 0);
        }
    }

    /**
     * Starts polling only when no building has been selected yet; calling it after a selection
     * does nothing.
     */
    void findInitialBuilding() {
        if (!buildingSelectedOnce) {
            loopUntilBuildingIsFoundOnce();
        }
    }

    void restartBuildingResolverLoop() {
        // Removes any running loop first so two loops never post side by side, then forces a new
        // search.
        handler.removeCallbacksAndMessages(null);
        buildingSelectedOnce = false;
        loopUntilBuildingIsFoundOnce();
    }

    /**
     * Runs a check every 500 ms and reposts itself until a selection sets buildingSelectedOnce.
     */
    private void loopUntilBuildingIsFoundOnce() {
        handler.postDelayed(() -> {
            checkIfBuildingIsVisible();

            if (!buildingSelectedOnce) {
                loopUntilBuildingIsFoundOnce();
            }
        }, 500);
    }

    /**
     * Applies the recommendation and checks right away instead of waiting for camera idle.
     */
    void setRecommendedBuildingIdAndUpdate(String recommendedBuildingId) {
        setRecommendedBuildingId(recommendedBuildingId);
        checkIfBuildingIsVisible();
    }

    void setRecommendedBuildingId(String recommendedBuildingId) {
        this.recommendedBuildingId = recommendedBuildingId;
        // Dropping the selection without notifying means the next check finds nothing already
        // selected and looks for the recommended building.
        selectedBuilding = null;
    }
}
