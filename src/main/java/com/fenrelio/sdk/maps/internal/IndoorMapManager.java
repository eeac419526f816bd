/*
 * Keeps the indoor map state in step with building focus, level choices and user location. The
 * building selector reports which building is in view; unknown buildings are built from the
 * reported level numbers and cached, and a level change is not applied directly but requested
 * through LevelActivationListener and applied when setLevel is called back. Picker clicks and
 * location updates go through the same validation path, and setLevel then drives the level picker,
 * runtime style and level content together. Level ids have the form "buildingId-levelNumber", and
 * currentActiveLevel holds the last applied one. The collaborators must be set before callbacks
 * arrive, and setLevel does nothing until start() has run.
 */
package com.fenrelio.sdk.maps.internal;

import android.location.Location;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import com.fenrelio.sdk.maps.FenrelioAnnotation;
import com.fenrelio.sdk.maps.FenrelioAnnotationOptions;
import com.fenrelio.sdk.maps.FenrelioLayerOptions;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.maps.model.IndoorBuilding;
import com.fenrelio.sdk.maps.model.IndoorLevel;
import com.fenrelio.sdk.utils.internal.Monitor;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IndoorMapManager implements BuildingSelector.OnBuildingSelectionChangedListener, OnIndoorLevelClickListener {

    private static final String TAG = "IndoorMapManager";
    /**
     * Building id meaning that none is focused; also the default building id read from location
     * extras and the prefix of the initial level id "no_building-0".
     */
    public static final String NO_BUILDING = "no_building";

    /**
     * Set once by the constructor; every use is null-checked, so a null listener only disables
     * activation requests and out-of-scope notices.
     */
    private final LevelActivationListener levelActivationListener;
    private FenrelioMap.OnIndoorStateChangeListener onIndoorStateChangeListener = null;
    private Location latestLocation = null;
    /**
     * Every building focused so far, keyed by building id; entries are added in
     * onBuildingSelectionChanged and never removed here.
     */
    private Map<String, IndoorBuilding> buildings = new HashMap<>();
    /**
     * Level indexes requested by setActiveLevel for buildings not cached yet; an entry is consumed
     * when that building is first focused, and a second request for the same building replaces the
     * first.
     */
    private Map<String, Integer> unloadedBuildingsActiveLevels = new HashMap<>();
    private IndoorBuilding focusedBuilding = null;
    /**
     * Id of the level last applied by setLevel, or "no_building-0" after focus is lost;
     * validateLevelSelection compares against it to skip repeated requests.
     */
    private String currentActiveLevel = NO_BUILDING + "-0";

    private LevelPickerView levelPickerView;
    private RuntimeStyleSwitcher styleSwitcher;
    private LevelContentManager levelContentManager;
    private BuildingSelector buildingSelector;

    /**
     * Only gates showing the picker in setLevel; hiding it on focus loss ignores this flag.
     */
    private boolean levelPickerEnabled = true;
    /**
     * Set when buildings leave scope during navigation, so the next focused building redraws the
     * picker selection; cleared by refreshFloorPickerView.
     */
    private boolean forceLevelRefresh = false;
    private boolean isStarted = false;  // Set by start(), cleared by stop()
    private boolean isNavigating = false;

    /**
     * requestLevelActivation receives trusted true for level picker clicks and false for switches
     * caused by focus or location changes. onBuildingOutOfScope fires only after start() and not
     * while navigating.
     */
    public interface LevelActivationListener {
        void requestLevelActivation(IndoorLevel level, boolean trusted);

        void onBuildingOutOfScope();
    }

    public IndoorMapManager(LevelActivationListener levelActivationListener) {
        this.levelActivationListener = levelActivationListener;
    }

    public void setLevelContentManager(LevelContentManager manager) {
        this.levelContentManager = manager;
    }

    public void setStyleSwitcher(RuntimeStyleSwitcher switcher) {
        this.styleSwitcher = switcher;
    }

    public RuntimeStyleSwitcher getRuntimeStyleSwitcher() {
        return this.styleSwitcher;
    }

    /**
     * Registers this manager for focus changes, so the selector must be set before it starts
     * reporting.
     */
    public void setBuildingSelector(BuildingSelector buildingSelector) {
        this.buildingSelector = buildingSelector;
        this.buildingSelector.setOnBuildingSelectionChangedListener(this);
    }

    /**
     * Registers for picker clicks, which arrive in onFloorClick.
     */
    public void setLevelPickerView(LevelPickerView levelPickerView) {
        this.levelPickerView = levelPickerView;
        this.levelPickerView.addOnLevelClickListener(this);
    }

    /**
     * For a cached building the level is validated, which may request activation, rather than
     * applied at once. For a building not cached yet, the request is parked until
     * onBuildingSelectionChanged first creates it: setActiveLevel("abc", 2) before "abc" is
     * focused stores 2, and the first focus of "abc" starts on level 2 instead of its default.
     */
    public void setActiveLevel(String buildingId, int levelIndex) {
        if (buildings.containsKey(buildingId)) {
            IndoorLevel level = buildings.get(buildingId).getLevels().get(levelIndex);
            if (level != null) {
                validateLevelSelection(level, false);
            } else {
                Monitor.add("[ ERROR ]", "Building " + buildingId + " has no level index " + levelIndex);
            }
        } else {
            // Remember the requested level until the building gets loaded
            unloadedBuildingsActiveLevels.put(buildingId, levelIndex);
        }
    }

    public IndoorBuilding getFocusedBuilding() {
        return this.focusedBuilding;
    }

    public void onCameraIdle() {
        this.buildingSelector.onCameraIdle();
    }

    @Override
    public void onBuildingSelectionChanged(String focusedBuildingId, int[] levelNumbers, String[] levelNames, int activeLevelIndex) {
        boolean notifyListener = true;

        // A null or empty id means no building is in scope.
        if (focusedBuildingId == null || focusedBuildingId.isEmpty()) {
            if (isNavigating) {
                // Keep the current building focused while navigation is ongoing
                Monitor.add("[ FLOOR ]", "buildings out of scope, but navigation is ongoing. Keeping current building focused: " + focusedBuilding);
                // The indoor state listener is not told about the lost focus, and the picker is
                // redrawn once a building is focused again.
                notifyListener = false;
                forceLevelRefresh = true;
            } else {
                // Case: new focused building is null
                Monitor.add("[ FLOOR ]", "buildings out of scope");
                this.focusedBuilding = null;
                levelPickerView.setVisibility(View.GONE);
                // Resetting content and currentActiveLevel to NO_BUILDING means the next building
                // focused, even the same one, counts as a level change in validateLevelSelection.
                levelContentManager.setActiveLevel(NO_BUILDING, 0);
                currentActiveLevel = NO_BUILDING + "-0";
                if (levelActivationListener != null && isStarted) {
                    levelActivationListener.onBuildingOutOfScope();
                }
                notifyListener = true;
            }
        } else {
            if (buildings.containsKey(focusedBuildingId)) {
                // Case: building is already in the map
                this.focusedBuilding = buildings.get(focusedBuildingId);
            } else {
                // Case: building is not known yet, create it with its levels
                IndoorBuilding b = new IndoorBuilding(focusedBuildingId, activeLevelIndex);
                // levelNumbers and levelNames are read in parallel, so levelNames needs at least
                // as many entries as levelNumbers. Each level id is "buildingId-number", e.g.
                // "abc-2", or "abc--1" for level -1.
                for (int i = 0; i < levelNumbers.length; i++) {
                    IndoorLevel level = new IndoorLevel(String.format(Locale.US, "%s-%d", focusedBuildingId, levelNumbers[i]), levelNumbers[i], levelNames[i], this);
                    b.addLevel(level);
                    Monitor.add("[ FLOOR ]", level.toString());
                }
                // A parked request from setActiveLevel overrides the selector's activeLevelIndex
                // passed to the constructor; otherwise the building's default level is used.
                if (unloadedBuildingsActiveLevels.containsKey(focusedBuildingId)) {
                    activeLevelIndex = unloadedBuildingsActiveLevels.remove(focusedBuildingId);
                    b.setActiveLevelIndex(activeLevelIndex);
                } else {
                    b.setActiveLevelIndex(b.getDefaultLevelIndex());
                }
                buildings.put(focusedBuildingId, b);
                this.focusedBuilding = b;
            }

            Monitor.add("[ FLOOR ]", "activating building: " + this.focusedBuilding);

            levelPickerView.setBuilding(this.focusedBuilding);
            IndoorLevel level = this.focusedBuilding.getActiveLevel();
            // Falls back to the default level when the active index has no level.
            if (level == null) {
                level = this.focusedBuilding.getDefaultLevel();
                Monitor.add("[ FLOOR ]", "no active floor, using default instead: " + level);
            }
            if (forceLevelRefresh) {
                // Case: buildings went out of scope during navigation. Draw the correct level in.
                refreshFloorPickerView(level);
            }
            // This is stated as a floor switch request
            validateLevelSelection(level, false);

            // Update the bluedot for the newly focused building
            onLocationChanged(latestLocation);
        }

        // Fires both when a building is focused and when focus is lost outside navigation; only
        // the navigation case that keeps focus suppresses it.
        if (onIndoorStateChangeListener != null && notifyListener) {
            onIndoorStateChangeListener.onIndoorBuildingFocused();
        }
    }

    /**
     * Disabling hides a shown picker with INVISIBLE; enabling does not show it at once, setLevel
     * makes it visible on the next applied level.
     */
    public final void enableLevelPicker(boolean enabled) {
        levelPickerEnabled = enabled;
        if (!levelPickerEnabled && levelPickerView.isShown()) {
            // Case: visible, should be hidden
            levelPickerView.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshFloorPickerView(IndoorLevel level) {
        levelPickerView.setSelectedLevel(level.getNumber());
        refreshLeftSideMarker();
        forceLevelRefresh = false;
    }

    /**
     * Shows the user's level from the latest location's level extra, default 0, only while the
     * level content reports the user inside the focused building and didTimeout() is false.
     */
    private void refreshLeftSideMarker() {
        // left side "my level" marker only
        if (levelContentManager.isUserInFocusedBuilding() && !levelContentManager.didTimeout()) {
            int myLevel = latestLocation.getExtras().getInt("com.fenrelio.location.level", 0);
            levelPickerView.setLeftSideMarker(myLevel);
        } else {
            levelPickerView.unsetLeftSideMarker();
        }
    }

    /**
     * Drops null levels and the level already active. A level whose id matches "focusedId-number"
     * belongs to the focused building and is only requested through the listener, with
     * requiresRealGPS passed as trusted; nothing changes until setLevel runs. A level of another
     * building only updates that cached building's active index, which takes effect when it is
     * focused.
     */
    private void validateLevelSelection(IndoorLevel level, boolean requiresRealGPS) {
        if (level == null) {
            return;
        }

        if (currentActiveLevel.equals(level.getId())) {
            // Case: No change in level
            return;
        }

        if (this.focusedBuilding != null
                && level.getId().equals(String.format(Locale.US, "%s-%d", this.focusedBuilding.getId(), level.getNumber()))) {
            // Case: target level belongs to the focused building
            // Issue a request; the level is applied when activation comes back through setLevel()
            if (levelActivationListener != null) {
                levelActivationListener.requestLevelActivation(level, requiresRealGPS);
            }
        } else {
            // Case: either focused building is null or target level belongs to another building
            String buildingId = extractBuildingRef(level.getId());
            if (buildings.get(buildingId) != null) {
                // Case: we know the target and we also know of its floor plan
                buildings.get(buildingId).setActiveLevelIndex(level.getNumber());

            } else {
                // Case: we know the target, but don't know of its floor plan: message
                String buildingIds = "";

                for (String key : buildings.keySet()) {
                    buildingIds += key + ", ";
                }

                // Known ids are joined with ", " and the trailing separator cut off: keys "a" and
                // "b" give "a, b".
                Monitor.add("[ ERROR ]", "Unknown building: " + buildingId + ". Known buildings: " + buildingIds.substring(0, buildingIds.lastIndexOf(", ")));
            }
        }

    }

    /**
     * Strips the level suffix from an id of the form "buildingId-number". For "abc-2" the
     * remainder "-2" parses as an int, so "abc" is returned. For "abc--1", a negative level, the
     * first cut gives "abc-", which ends with "-" and is cut again to "abc". For "abc-x" the
     * remainder "-x" fails to parse, so the whole id comes back. An id without "-" is returned
     * unchanged.
     */
    private static String extractBuildingRef(String levelId) {
        if (levelId.contains("-")) {
            String buildingId = levelId.substring(0, levelId.lastIndexOf("-"));
            if (buildingId.endsWith("-")) {
                buildingId = buildingId.substring(0, buildingId.lastIndexOf("-"));
            } else {
                // The remainder keeps its leading dash, so parseInt reads "-2" as a negative
                // number; any integer suffix is accepted.
                String parsed = levelId.substring(buildingId.length());

                if (parsed.equals("-")) {
                    return buildingId;
                } else {
                    try {
                        Integer.parseInt(parsed);

                        return buildingId;
                    } catch (NumberFormatException e) {
                        return levelId;
                    }
                }
            }
            return buildingId;
        } else {
            return levelId;
        }
    }

    /**
     * Ignored unless a building is focused and start() has run. The picker selection,
     * currentActiveLevel and the building's active index change only when the focused building has
     * this level number; style and content are applied for the building's active index either way,
     * so a level it lacks re-applies the current one. The trusted flag is passed on to the style
     * switcher.
     */
    public void setLevel(IndoorLevel level, boolean trusted) {
        if (focusedBuilding != null && isStarted) {
            if (focusedBuilding.hasLevelIndex(level.getNumber())) {
                // Case: focused building has this level
                // Update the level picker and set current active floor index
                Monitor.add("[ FLOOR ]", "activating level: " + level);
                currentActiveLevel = level.getId();
                levelPickerView.setSelectedLevel(level.getNumber());
                focusedBuilding.setActiveLevelIndex(level.getNumber());
            }

            if (levelPickerView.getVisibility() != View.VISIBLE && levelPickerEnabled) {
                levelPickerView.setVisibility(View.VISIBLE);
            }

            styleSwitcher.applyLevelStyle(focusedBuilding.getId(), focusedBuilding.getActiveLevelIndex(), trusted);
            levelContentManager.setActiveLevel(focusedBuilding.getId(), focusedBuilding.getActiveLevelIndex());
            refreshLeftSideMarker();

            // Notify any attached listener that new level has been activated
            if (onIndoorStateChangeListener != null) {
                onIndoorStateChangeListener.onIndoorLevelActivated(focusedBuilding);
            }
        }
    }

    @Override
    public void onFloorClick(IndoorLevel level) {
        // Picker clicks are the only path here that requests activation with trusted true.
        validateLevelSelection(level, true);
    }

    /**
     * Key used to detect level changes between two locations, e.g. "abc-2"; a null location or one
     * without extras gives "no_building-0", the same as the initial currentActiveLevel.
     */
    private static String getLevelId(Location baseLocation) {
        String buildingId = NO_BUILDING;
        int levelIndex = 0;
        if (baseLocation != null && baseLocation.getExtras() != null) {
            buildingId = baseLocation.getExtras().getString("com.fenrelio.location.building_id", "no_building");
            levelIndex = baseLocation.getExtras().getInt("com.fenrelio.location.level", 0);
        }
        return buildingId + "-" + levelIndex;
    }

    @UiThread
    public void onLocationChangedWithLevelSwitching(Location location, boolean building) {
        // Must be computed before onLocationChanged replaces latestLocation, or both ids would
        // come from the new location.
        boolean levelDiff = !getLevelId(latestLocation).equals(getLevelId(location));
        onLocationChanged(location);
        // onLocationChanged has already handed the location to the level content, so this check
        // reflects the new position.
        boolean userInFocusedBuilding = levelContentManager.isUserInFocusedBuilding();
        // Inside the focused building, only a changed building-or-level id triggers a switch.
        // Outside it, every call with building true switches and also asks the selector to focus
        // the location's building; if that building is not cached yet, setActiveLevel parks the
        // level until it is.
        if (userInFocusedBuilding && levelDiff) {
            // Case: user is in focused building and floor index has changed
            // Do a regular switch
            String buildingId = NO_BUILDING;
            int levelIndex = 0;
            if (location != null && location.getExtras() != null) {
                buildingId = location.getExtras().getString("com.fenrelio.location.building_id", "no_building");
                levelIndex = location.getExtras().getInt("com.fenrelio.location.level", 0);
            }
            Monitor.add("[  MAP  ]", "automatic floor switch: " + getLevelId(latestLocation) + " to " + getLevelId(location));
            setActiveLevel(buildingId, levelIndex);
        } else if (!userInFocusedBuilding && building) {
            // Case: user is outside of focused building
            // Do an unsafe switch
            String buildingId = NO_BUILDING;
            int levelIndex = 0;
            if (location != null && location.getExtras() != null) {
                buildingId = location.getExtras().getString("com.fenrelio.location.building_id", "no_building");
                levelIndex = location.getExtras().getInt("com.fenrelio.location.level", 0);
            }
            Monitor.add("[  MAP  ]", "automatic floor switch: " + getLevelId(latestLocation) + " to " + getLevelId(location));
            setActiveLevel(buildingId, levelIndex);

            // Request focus to this building
            buildingSelector.setRecommendedBuildingIdAndUpdate(buildingId);
        }
    }

    @UiThread
    public void onLocationChanged(Location location) {
        // Captured before latestLocation is overwritten, so the left-side marker is redrawn only
        // when the id actually changes.
        boolean levelDiff = !getLevelId(latestLocation).equals(getLevelId(location));
        latestLocation = location;

        // Pass the new location to the level content
        levelContentManager.onLocationChanged(location);

        // Checked after the content manager has seen the new location.
        if (levelContentManager.isUserInFocusedBuilding()) {
            if (levelDiff) {
                // left side "my level" marker only
                int myLevel = latestLocation.getExtras().getInt("com.fenrelio.location.level", 0);
                levelPickerView.setLeftSideMarker(myLevel);
            }
        } else {
            levelPickerView.unsetLeftSideMarker();
        }
    }


    public void setIndoorStateChangeListener(FenrelioMap.OnIndoorStateChangeListener onIndoorStateChangeListener) {
        this.onIndoorStateChangeListener = onIndoorStateChangeListener;
    }

    @Deprecated
    public void addAnnotation(long id, int levelIndex) {
        levelContentManager.addAnnotation(id, levelIndex);
    }

    @Deprecated
    public void removeAnnotation(long id) {
        levelContentManager.removeAnnotation(id);
    }

    public Location getUserLocation() {
        return this.latestLocation;
    }

    public FenrelioAnnotation add(FenrelioAnnotationOptions options) {
        // Uses the level picker's Context to build the annotation, so the picker must be set
        // first.
        return levelContentManager.add(levelPickerView.getContext(), options);
    }

    public void remove(FenrelioAnnotation annotation) {
        levelContentManager.remove(annotation);
    }

    public void remove(List<FenrelioAnnotation> annotations) {
        levelContentManager.remove(annotations);
    }

    @Nullable
    public FenrelioAnnotation getAnnotation(long id) {
        return levelContentManager.getAnnotation(id);
    }

    public List<FenrelioAnnotation> getAnnotations() {
        return levelContentManager.getAnnotations();
    }

    public void update(FenrelioLayerOptions layerOptions) {
        levelContentManager.update(layerOptions);
    }

    /**
     * isStarted becomes true before the collaborators start, and stop() clears it only after they
     * have stopped; setLevel, onAccuracyRadiusChanged and the out-of-scope notice all check it.
     */
    public void start() {
        this.isStarted = true;
        levelContentManager.start();
        buildingSelector.start();
    }

    public void stop() {
        levelContentManager.stop();
        buildingSelector.stop();
        this.isStarted = false;
    }

    /**
     * While true, losing all buildings from scope keeps the current building focused instead of
     * clearing it.
     */
    public void setNavigating(boolean isNavigating) {
        this.isNavigating = isNavigating;
    }

    public boolean isNavigating() {
        return this.isNavigating;
    }

    /**
     * Clearing latestLocation makes the next location compare against "no_building-0", so its
     * level counts as changed unless it too resolves to "no_building-0".
     */
    public void onLocationTimeout() {
        levelContentManager.onLocationTimeout();
        levelPickerView.unsetLeftSideMarker();
        latestLocation = null;
    }

    public void setBluedotMaxAccuracy(float accuracy) {
        levelContentManager.setBluedotMaxAccuracy(accuracy);
    }

    public void onAccuracyRadiusChanged(float newRadius) {
        // Radius changes are dropped while stopped.
        if (isStarted) {
            levelContentManager.onAccuracyRadiusChanged(newRadius);
        }
    }

    public void setUserLocationViewEnabled(boolean enable) {
        levelContentManager.setUserLocationViewEnabled(enable);
    }

    public void findInitialBuilding() {
        buildingSelector.findInitialBuilding();
    }

    public void restartBuildingResolverLoop() {
        buildingSelector.restartBuildingResolverLoop();
    }

    public void setRecommendedBuildingId(String buildingId) {
        buildingSelector.setRecommendedBuildingId(buildingId);
    }
}
