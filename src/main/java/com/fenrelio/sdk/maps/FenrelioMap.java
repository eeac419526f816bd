package com.fenrelio.sdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.BaseMarkerOptions;
import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.fenrelio.sdk.R;
import com.fenrelio.sdk.directions.Route;
import com.fenrelio.sdk.directions.RouteOptionsFactory;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.directions.internal.RouteRequest;
import com.fenrelio.sdk.directions.internal.waypoint.WaypointAnnotationOptionsFactory;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.location.FusedLocationSource;
import com.fenrelio.sdk.location.LocationSource;
import com.fenrelio.sdk.location.LocationTimeoutListener;
import com.fenrelio.sdk.maps.defaults.DefaultRouteOptionsFactory;
import com.fenrelio.sdk.maps.internal.GeoJSONAnnotationFactory;
import com.fenrelio.sdk.maps.internal.IndoorMapManager;
import com.fenrelio.sdk.maps.internal.FenrelioMarkerViewOptions;
import com.fenrelio.sdk.maps.model.IndoorBuilding;
import com.fenrelio.sdk.maps.model.IndoorLevel;
import com.fenrelio.sdk.utils.CompassUtils;
import com.fenrelio.sdk.utils.internal.DrawableUtils;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wrapper for MapboxMap
 * <p>
 *     Functionality not provided here, use directly with {@code getMapboxMap()}.
 *     <ul>
 *         <li>Tilt map</li>
 *         <li>Add custom OnCameraIdleListener</li>
 *     </ul>
 * </p>
 */
public final class FenrelioMap {

    private static final String TAG = FenrelioMap.class.getSimpleName();
    public interface OnIndoorStateChangeListener {
        /**
         * Reports the activated level's building
         * @param indoorBuilding currently focused building
         */
        void onIndoorLevelActivated(IndoorBuilding indoorBuilding);

        /**
         * Reports that an indoor building got focus
         */
        void onIndoorBuildingFocused();
    }

    interface Callback {
        /**
         * Get called when blue dot mode is changed
         * @param bluedotMode
         */
        void onBlueDotModeChanged(BlueDotMode bluedotMode);

        /**
         * Get called when map mode is changed
         * @param mapMode
         */
        void onMapModeChanged(MapMode mapMode);

        /**
         * Get called on on my location enabled state change
         * @param enabled
         */
        void onMyLocationEnabled(boolean enabled);

        /**
         * Get called when locate map button needs to be reset
         */
        void onResetLocateMeButtonToggle();

        /**
         * Get called when location is changed
         * @param location
         */
        void onLocationChanged(Location location);

        /**
         * Get called when overlays need refreshing
         */
        void refresh();

        void setExternalOnMapClickListener(MapboxMap.OnMapClickListener listener);
    }

    public enum MapMode {
        /**
         * Default behaviour
         */
        NORMAL,
        /**
         * Keeps user location in the center of the map view
         *
         * @see #setMapMode(MapMode mapMode).
         */
        FOLLOW_USER
    }

    public enum BlueDotMode {
        /**
         * Blue dot arrow is visible but does not rotate
         */
        NORMAL,

        /**
         * Blue dot arrow becomes visible and rotates with user's heading
         * @see #setBlueDotMode(BlueDotMode bluedotMode)
         */
        HEADING
    }

    /**
     * The handler is bound to the looper of the thread that builds this object. Lock runnables and
     * blue dot updates run on that thread.
     */
    private final Handler handler = new Handler();
    private final MapboxMap mapboxMap;
    private Context context;
    private LocationSource locationSource;
    private UiSettings uiSettings;

    private boolean myLocationEnabled = false;
    /**
     * Cleared after the first fake location has been received and the view refreshed
     */
    private boolean waitingForInitialLocation = true;

    private MapMode mapMode = MapMode.NORMAL;
    private FenrelioMap.BlueDotMode bluedotMode = FenrelioMap.BlueDotMode.NORMAL;
    private IndoorMapManager indoorMapManager;

    private MapboxMap.OnCameraChangeListener externalOnCameraChangeListener;
    private MapboxMap.OnScrollListener externalOnScrollListener;
    private LocationTimeoutListener timeoutListener = null;
    private Callback callback = null;
    private String currentLocationProvider = "";

    /**
     * On/off switch for building selector in heading mode, so that camera idle events
     * are handled at most once per second
     */
    private Runnable buildingSelectorLockRunnable = null;
    private boolean isLocked = false;

    FenrelioMap(Context context, com.mapbox.mapboxsdk.maps.MapboxMap mapboxMap, UiSettings uiSettings) {
        this.context = context;
        this.mapboxMap = mapboxMap;
        this.uiSettings = uiSettings;
        // Tilt gestures are turned off and zoom is capped at 21 for every map built here. Anything
        // else has to go through getMapboxMap().
        this.mapboxMap.getUiSettings().setTiltGesturesEnabled(false);

        this.mapboxMap.setMaxZoomPreference(21);

        // MapboxMap keeps only one camera change listener, so this one owns the slot and forwards
        // to the listener set with setOnCameraChangeListener.
        this.mapboxMap.setOnCameraChangeListener(new com.mapbox.mapboxsdk.maps.MapboxMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(com.mapbox.mapboxsdk.camera.CameraPosition position) {
                // Forward to the external listener, since only one can be set to MapboxMap
                if (externalOnCameraChangeListener != null) {
                    externalOnCameraChangeListener.onCameraChange(position);
                }
            }
        });
        // In HEADING mode at most one idle event is passed on per lock period: the first one takes
        // the lock and later ones are dropped until the lock runnable clears it. For example,
        // idles at 0.2 s and 0.5 s after the lock starts give one onCameraIdle call, and the next
        // can come after the 1.0 s release. In any other mode every idle event is passed on.
        // indoorMapManager must be set before the first idle event, since it is used without a
        // null check.
        this.mapboxMap.addOnCameraIdleListener(() -> {
            if (bluedotMode == BlueDotMode.HEADING) {
                if(isLocked) {
                    // Ignore idle events until the lock runnable releases the lock
                    return;
                }
                indoorMapManager.onCameraIdle();
                isLocked = true;
            } else {
                indoorMapManager.onCameraIdle();
            }
        });

        // Any user scroll drops both modes back to NORMAL and resets the locate-me button before
        // the external listener hears of it.
        this.mapboxMap.addOnScrollListener(new com.mapbox.mapboxsdk.maps.MapboxMap.OnScrollListener() {
            @Override
            public void onScroll() {
                if (mapMode != MapMode.NORMAL) {
                    setMapMode(MapMode.NORMAL);
                }
                setBlueDotMode(BlueDotMode.NORMAL);
                if (callback != null) {
                    callback.onResetLocateMeButtonToggle();
                }
                if (externalOnScrollListener != null) {
                    externalOnScrollListener.onScroll();
                }
            }
        });
    }

    void setIndoorMapManager(IndoorMapManager indoorMapManager) {
        this.indoorMapManager = indoorMapManager;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void toggleMapMode() {
        if (mapMode == MapMode.NORMAL) {
            setMapMode(MapMode.FOLLOW_USER);
        } else {
            setMapMode(MapMode.NORMAL);
        }
    }

    /**
     * Set camera tracking mode
     * @param mapMode FenrelioMap.MapMode.NORMAL or FenrelioMap.MapMode.FOLLOW_USER
     */
    @UiThread
    public void setMapMode(MapMode mapMode) {
        // Setting the current mode again returns without panning and without calling the callback.
        if (this.mapMode == mapMode) {
            return;
        }

        this.mapMode = mapMode;
        // Entering FOLLOW_USER pans at once when a user location is known. Later locations pan
        // through updateBlueDot.
        if (this.mapMode == MapMode.FOLLOW_USER) {
            panToUser();
        }

        if (callback != null) {
            callback.onMapModeChanged(this.mapMode);
        }
    }

    /**
     * Set blue dot mode. HEADING is ignored if the device has no compass.
     * @param bluedotMode FenrelioMap.BlueDotMode.NORMAL or FenrelioMap.BlueDotMode.HEADING
     */
    public void setBlueDotMode(BlueDotMode bluedotMode) {
        if (this.bluedotMode == bluedotMode) {
            // Mode not changed, do nothing
            return;
        }

        // Device does not support compass
        if (bluedotMode == BlueDotMode.HEADING &&
                !CompassUtils.hasCompass(context)) {
            return;
        }

        this.bluedotMode = bluedotMode;
        if (this.bluedotMode == BlueDotMode.HEADING) {
            panToUser();

            startIgnoringExcessiveCameraOnIdleEvents();

        } else {
            stopIgnoringExcessiveCameraOnIdleEvents();
        }

        if (callback != null) {
            callback.onBlueDotModeChanged(this.bluedotMode);
        }
    }

    private void startIgnoringExcessiveCameraOnIdleEvents() {
        // Any earlier chain is cancelled first. Each runnable reposts itself, so starting a second
        // chain without cancelling would leave two chains releasing the lock twice as often.
        stopIgnoringExcessiveCameraOnIdleEvents();

        buildingSelectorLockRunnable = createBuildingSelectorLock();
        handler.postDelayed(buildingSelectorLockRunnable, 1000);
    }

    /**
     * The runnable clears the lock and then reposts itself every 1000 ms, so it keeps running
     * until stopIgnoringExcessiveCameraOnIdleEvents removes it. Removing it leaves isLocked as it
     * was. That flag is only read in HEADING mode, and after HEADING is entered again the first
     * release comes 1000 ms after the start.
     */
    private Runnable createBuildingSelectorLock() {
        return new Runnable() {
            @Override
            public void run() {
                isLocked = false;
                handler.postDelayed(this, 1000);
            }
        };
    }

    private void stopIgnoringExcessiveCameraOnIdleEvents() {
        if (buildingSelectorLockRunnable != null) {
            handler.removeCallbacks(buildingSelectorLockRunnable);
        }
    }

    /**
     * Without a compass the toggle always asks for NORMAL.
     */
    public void toggleBlueDotMode() {
        if (CompassUtils.hasCompass(context)) {
            // Compass available
            if (bluedotMode == BlueDotMode.NORMAL) {
                setBlueDotMode(BlueDotMode.HEADING);
            } else {
                setBlueDotMode(BlueDotMode.NORMAL);
            }
        } else {
            setBlueDotMode(BlueDotMode.NORMAL);
        }
    }

    /**
     * If user location is available, animates the camera to it.
     */
    @UiThread
    public void panToUser() {
        // This does nothing when no user location is known yet.
        Location lastLocation = indoorMapManager.getUserLocation();
        if (lastLocation != null) {
            panToLocation(lastLocation);
        }
    }

    /**
     * Get user location if available.
     */
    @Nullable
    public Location getUserLocation() {
        return indoorMapManager.getUserLocation();
    }

    /**
     * Animates the camera to given location with current zoom level, but at least zoom level 14.
     * @param location User location. Location extras may have:
     * <ul>
     * <li>{@code "com.fenrelio.location.building_id"}, and</li>
     * <li>{@code "com.fenrelio.location.level"}</li>
     * </ul>
     */
    @UiThread
    public void panToLocation(@NonNull Location location) {
        CameraPosition liveCam = getMapboxMap().getCameraPosition();
        // The current zoom is kept but never goes below 14. For example, zoom 12 pans at 14 and
        // zoom 17 stays at 17.
        double overviewZoomLevel = Math.max(14, liveCam.zoom);
        doPanToLocation(location, 2000, overviewZoomLevel, null);
    }

    /**
     * Animates the camera to user location with given zoom level.
     * @param zoomLVL zoom level to set to map
     */
    void panToUser(double zoomLVL) {
        Location lastLocation = indoorMapManager.getUserLocation();
        if (lastLocation != null) {
            doPanToLocation(lastLocation, 2000, zoomLVL, null);
        }
    }

    /**
     * Animates the camera to user location with given zoom level.
     * @param zoomLVL zoom level to set to map
     * @param duration animation duration
     * @param callback called when the camera animation finishes or is cancelled
     */
    void panToUser(double zoomLVL, int duration, MapboxMap.CancelableCallback callback) {
        Location lastLocation = indoorMapManager.getUserLocation();
        if (lastLocation != null) {
            doPanToLocation(lastLocation, duration, zoomLVL, callback);
        }
    }

    /**
     * Extras may hold "com.fenrelio.location.building_id" and "com.fenrelio.location.level".
     * Without them the defaults are "no-building" and 0. The camera keeps its tilt and its
     * bearing, unless the location has a bearing of its own.
     */
    private void doPanToLocation(@NonNull Location location, int durationMs, double zoomLevel, MapboxMap.CancelableCallback callback) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();

        String buildingId = "no-building";
        int level = 0;
        if (location.getExtras() != null) {
            buildingId = location.getExtras().getString(
                    "com.fenrelio.location.building_id", "no-building");
            level = location.getExtras().getInt(
                    "com.fenrelio.location.level", 0);
        }

        // Keep current camera angle and tilt
        CameraPosition liveCam = getMapboxMap().getCameraPosition();
        double bearing = liveCam.bearing;
        double tilt = liveCam.tilt;

        if (location.hasBearing()) {
            // Override camera bearing with user's bearing
            bearing = location.getBearing();
        }

        // Skip the animation if camera center and bearing are practically unchanged
        Location cameraLocation = new Location("Camera");
        cameraLocation.setLatitude(liveCam.target.getLatitude());
        cameraLocation.setLongitude(liveCam.target.getLongitude());

        // The animation is skipped when the camera is less than 0.25 m from the location, the
        // whole-degree parts of the bearings match and the zoom is unchanged; the callback then
        // finishes at once. Bearings are truncated to int first, so 10.2 and 10.9 count as equal,
        // but 10.9 and 11.0 do not.
        if ((cameraLocation.distanceTo(location) >= 0.25)
                || (int) liveCam.bearing != (int) bearing || liveCam.zoom != zoomLevel) {
            CameraPosition cam = new CameraPosition.Builder()
                    .target(new LatLng(lat, lon))
                    .zoom(zoomLevel)
                    .bearing(bearing)
                    .tilt(tilt)
                    .build();
            getMapboxMap().easeCamera(CameraUpdateFactory.newCameraPosition(cam), durationMs, false, callback);
        } else if (callback != null) {
            callback.onFinish();
        }

        // The active level is set even when the animation was skipped. A location without extras
        // switches to "no-building" level 0.
        indoorMapManager.setActiveLevel(buildingId, level);
    }

    /**
     * Just switch map to the building and level of user location,
     * no animation there.
     */
    void switchToCurrentFloorWithoutAnimation() {
        // This uses the same extras and defaults as doPanToLocation, but sets the level without
        // moving the camera.
        Location lastLocation = indoorMapManager.getUserLocation();
        if (lastLocation != null) {
            String buildingId = "no-building";
            int level = 0;
            if (lastLocation.getExtras() != null) {
                buildingId = lastLocation.getExtras().getString(
                        "com.fenrelio.location.building_id", "no-building");
                level = lastLocation.getExtras().getInt(
                        "com.fenrelio.location.level", 0);
            }

            indoorMapManager.setActiveLevel(buildingId, level);
        }
    }

    /**
     * Convenience method for drawing {@code Route} to the map.
     * <p>
     *     Does NOT clear previous overlays (polylines and markers), so
     *     previous overlays need to be removed manually.
     * </p>
     */
    @Deprecated
    public List<Long> setRoute(@NonNull Route route) {
        List<Long> ids = new LinkedList<>();

        try {
            PolylineOptions currentPolyline = null;
            LatLng currentFirstLatLng = null, currentLastLatLng = null;
            int currentLevel = 0;
            for (RouteStep routeStep : route.getSteps()) {
                JSONArray coordinates = routeStep.getPolyline().getJSONObject("geometry")
                        .getJSONArray("coordinates");

                // A step's level is read from the third value of its last coordinate. Consecutive
                // steps on the same level are merged into one polyline.
                int level = coordinates.getJSONArray(coordinates.length() - 1).getInt(2);
                if (currentPolyline == null || currentLevel != level) {
                    if (currentPolyline != null) {
                        // The finished polyline and its markers go on the old level, and the end
                        // marker points up or down toward the new level.
                        List<Long> list = addRouteLine(context, currentPolyline, currentFirstLatLng, currentLastLatLng, currentLevel, level);
                        ids.addAll(list);
                    }

                    currentFirstLatLng = GeoJSONAnnotationFactory.getLatLng(
                            coordinates.getJSONArray(0));
                    currentPolyline = new PolylineOptions();
                    currentPolyline.add(currentFirstLatLng);

                    currentLevel = level;
                }

                currentLastLatLng = GeoJSONAnnotationFactory.getLatLng(
                        coordinates.getJSONArray(coordinates.length() - 1));
                currentPolyline.addAll(GeoJSONAnnotationFactory.getLatLngList(coordinates, 1));
            }

            if (currentPolyline != null) {
                // The last polyline gets the same level twice. Its end marker is therefore only
                // drawn when R.bool.show_route_end_point is true, and it then uses the end-point
                // icon rather than an arrow.
                List<Long> list = addRouteLine(context, currentPolyline, currentFirstLatLng,
                        currentLastLatLng, currentLevel, currentLevel);
                ids.addAll(list);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ids;
    }

    @Deprecated
    private List<Long> addRouteLine(Context context, PolylineOptions polyline, LatLng firstLatLng, LatLng lastLatLng, int prevLevel, int currentLevel) {
        List<Long> annotationIds = new LinkedList<>();

        int color = getUISettings().getRouteColor();
        float width = getUISettings().getRouteWidth();
        float alpha = getUISettings().getRouteAlpha();
        IconFactory iconFactory = IconFactory.getInstance(context);

        polyline.color(color);
        polyline.width(width);
        polyline.alpha(alpha);
        Polyline newPolyline = addPolyline(polyline, prevLevel);
        annotationIds.add(newPolyline.getId());

        if (firstLatLng != null) {
            MarkerViewOptions markerStart = new MarkerViewOptions();
            markerStart.position(firstLatLng);

            markerStart.icon(iconFactory.fromBitmap(DrawableUtils.toBitmap(
                    DrawableUtils.withContext(context)
                            .withColor(R.color.route)
                            .withDrawable(R.drawable.ic_sp_travel_small_circle)
                            .tint()
                            .get())));

            markerStart.flat(true);
            markerStart.anchor(0.5f, 0.5f);
            markerStart.alpha(alpha);

            MarkerView marker = addMarker(markerStart, prevLevel);
            annotationIds.add(marker.getId());
        }

        // End point is always shown on level change
        boolean showLastPoint = context.getResources().getBoolean(R.bool.show_route_end_point)
                || prevLevel != currentLevel;
        if (showLastPoint) {
            MarkerViewOptions markerFinish = new MarkerViewOptions();
            markerFinish.position(lastLatLng);

            if (prevLevel < currentLevel) {
                setDrawable(context, markerFinish, iconFactory, R.drawable.ic_sp_travel_upward);
            } else if (prevLevel > currentLevel) {
                setDrawable(context, markerFinish, iconFactory, R.drawable.ic_sp_travel_downward);
            } else {
                setDrawable(context, markerFinish, iconFactory, R.drawable.ic_route_end_point);
            }

            markerFinish.flat(true);
            markerFinish.anchor(0.5f, 0.5f);
            markerFinish.alpha(alpha);

            // The end marker, including an up or down arrow, sits on the level the line was drawn
            // on, not on the next level.
            MarkerView marker = addMarker(markerFinish, prevLevel);
            annotationIds.add(marker.getId());
        }

        return annotationIds;
    }

    @Deprecated
    private static void setDrawable(Context context, MarkerViewOptions options, IconFactory iconFactory, @DrawableRes int iconDrawable) {
        // From Lollipop on, the drawable is used as is. On older versions the vector is rasterised
        // and pixels of one fixed color are replaced with the route color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            options.icon(iconFactory.fromBitmap(DrawableUtils.toBitmap(
                    ContextCompat.getDrawable(context, iconDrawable))));
        } else {
            Bitmap bitmap = Utils.vectorToBitmap(context, iconDrawable);
            bitmap = Utils.replacePixels(bitmap, Color.parseColor("#59C9EE"),
                    ContextCompat.getColor(context, R.color.route));
            options.icon(iconFactory.fromBitmap(bitmap));
        }
    }

    /**
     * Just directions with straight lines, split into one polyline per level

     * Does NOT clear previous overlays (polylines and markers), so
     * previous overlays need to be removed manually.
     */
    @NonNull
    @UiThread
    @Deprecated
    public List<Long> setSimpleDirections(Context context, double[][] coordinates) {
        List<Long> ids = new LinkedList<>();

        // An empty input returns an empty list and adds nothing. Any non-empty input adds at least
        // one polyline.
        if (coordinates.length == 0) {
            // No directions
            return ids;
        }

        int color = ContextCompat.getColor(context, R.color.route);

        // The level is the third coordinate divided by 3 and truncated. For example, z values 0,
        // 0, 3, 4.5, 6 give levels 0, 0, 1, 1, 2, which makes three polylines.
        int level = (int) (coordinates[0][2] / 3);
        PolylineOptions currentRoute = new PolylineOptions();
        for (double[] coordinate : coordinates) {
            int coordinateLevel = (int) (coordinate[2] / 3);

            // A level change closes the current polyline and starts a new one with this
            // coordinate. Polylines on different levels therefore never share a point.
            if (coordinateLevel != level) {
                currentRoute.width(8);
                currentRoute.color(color);

                ids.add(addPolyline(currentRoute, level).getId());

                currentRoute = new PolylineOptions();
                level = coordinateLevel;
            }

            currentRoute.add(new LatLng(coordinate[0], coordinate[1]));
        }

        // Add last element
        currentRoute.width(8);
        currentRoute.color(color);

        ids.add(addPolyline(currentRoute, level).getId());

        return ids;
    }

    @Deprecated
    @NonNull
    @UiThread
    public Polyline addPolyline(PolylineOptions polyline, int level) {
        Polyline mapboxPolyline = mapboxMap.addPolyline(polyline);
        indoorMapManager.addAnnotation(mapboxPolyline.getId(), level);
        return mapboxPolyline;
    }

    @Deprecated
    @NonNull
    @UiThread
    public Polygon addPolygon(PolygonOptions polygon, int level) {
        Polygon mapboxPolygon = mapboxMap.addPolygon(polygon);
        indoorMapManager.addAnnotation(mapboxPolygon.getId(), level);
        return mapboxPolygon;
    }

    @Deprecated
    @NonNull
    @UiThread
    public MarkerView addMarker(BaseMarkerViewOptions marker, int level) {
        // The level is written into the options before addMarker, because the marker is created
        // from the options at that call.
        if (marker instanceof FenrelioMarkerViewOptions) {
            // Set level to marker
            ((FenrelioMarkerViewOptions) marker).level(level);
        }
        MarkerView mapboxMarker = mapboxMap.addMarker(marker);
        indoorMapManager.addAnnotation(mapboxMarker.getId(), level);
        return mapboxMarker;
    }

    @Deprecated
    @NonNull
    @UiThread
    public void removeMarker(Marker marker) {
        mapboxMap.removeMarker(marker);
        indoorMapManager.removeAnnotation(marker.getId());
    }

    @Deprecated
    @UiThread
    public void removeAnnotation(@NonNull Annotation annotation) {
        removeAnnotation(annotation.getId());
    }

    @Deprecated
    @UiThread
    public void removeAnnotation(long id) {
        // Remove from map
        mapboxMap.removeAnnotation(id);
        // Remove from multi-floor data structure
        indoorMapManager.removeAnnotation(id);
    }

    /**
     * Draws route line(s) to the map.
     *
     * @param route Fetched route from server or parsed from JSON data to render.
     *
     * @return {@link FenrelioAnnotation} collection related to this route
     */
    @NonNull
    @UiThread
    public List<FenrelioAnnotation> setRouteLine(@NonNull Route route) {
        return setRouteLine(route, new DefaultRouteOptionsFactory());
    }

    /**
     * Draws route line(s) to the map with specified options.
     *
     * @param route Fetched route from server or parsed from JSON data to render.
     *
     * @return {@link FenrelioAnnotation} collection related to this route
     */
    @NonNull
    @UiThread
    public List<FenrelioAnnotation> setRouteLine(@NonNull Route route, @NonNull RouteOptionsFactory routeOptionsFactory) {
        // The request is built from the last fused location at call time.
        RouteRequest routeRequest = new RouteRequest(null, 1, FusedLocationProviderApi.Api.get().getLastLocation());
        return addAnnotations(
                WaypointAnnotationOptionsFactory.createRouteAnnotationOptions(context, route, routeRequest, null, routeOptionsFactory));
    }

    /**
     * Draws route lines to the map.
     *
     * @param routes Fetched routes from server or parsed from JSON data to render.
     *
     * @return {@link FenrelioAnnotation} collection related to these routes
     */
    @NonNull
    @UiThread
    private List<FenrelioAnnotation> setRouteLines(@NonNull List<Route> routes) {
        return setRouteLines(routes, new DefaultRouteOptionsFactory());
    }

    /**
     * Draws route lines to the map with specified options.
     *
     * @param routes Fetched routes from server or parsed from JSON data to render.
     *
     * @return {@link FenrelioAnnotation} collection related to these routes
     */
    @NonNull
    @UiThread
    private List<FenrelioAnnotation> setRouteLines(@NonNull List<Route> routes, @NonNull RouteOptionsFactory routeOptionsFactory) {
        RouteRequest routeRequest = new RouteRequest(null, 1, FusedLocationProviderApi.Api.get().getLastLocation());
        return addAnnotations(
                WaypointAnnotationOptionsFactory.createRouteAnnotationOptions(context, routes, routeRequest, null, routeOptionsFactory));
    }

    @Deprecated
    @NonNull
    List<FenrelioAnnotation> setRouteLine(@NonNull Route route, @NonNull RouteRequest routeRequest, @NonNull RouteOptionsFactory routeOptionsFactory) {
        return addAnnotations(
                WaypointAnnotationOptionsFactory.createRouteAnnotationOptions(context, route, routeRequest, null, routeOptionsFactory));
    }

    @NonNull
    List<FenrelioAnnotation> setRouteLine(@NonNull Route route, @NonNull RouteRequest routeRequest, @NonNull HashMap<Waypoint, RouteOptionsFactory> customRouteOptionsFactories, @NonNull RouteOptionsFactory routeOptionsFactory) {
        return addAnnotations(
                WaypointAnnotationOptionsFactory.createRouteAnnotationOptions(context, route, routeRequest, customRouteOptionsFactories, routeOptionsFactory));
    }

    /**
     * Add annotation to map and refresh the view.
     */
    @NonNull
    @UiThread
    public FenrelioAnnotation addAnnotation(FenrelioAnnotationOptions annotationOptions) {
        FenrelioAnnotation annotation = indoorMapManager.add(annotationOptions);
        // Update current view for the user
        refresh();
        return annotation;
    }

    @NonNull
    @UiThread
    public List<FenrelioAnnotation> addAnnotations(List<FenrelioAnnotationOptions> annotationOptions) {
        // Each item is added according to the type of its Mapbox options. Items of any other type
        // are skipped, so the result can be shorter than the input. Unlike addAnnotation, this
        // does not call refresh.
        List<FenrelioAnnotation> annotations = new ArrayList<>();
        for (FenrelioAnnotationOptions annotationOptionItem : annotationOptions) {
            Object baseOptions = annotationOptionItem.getMapboxOptions();
            if (baseOptions instanceof BaseMarkerViewOptions) {
                annotations.add(addMarkerView(annotationOptionItem));
            } else if (baseOptions instanceof BaseMarkerOptions) {
                annotations.add(addMarker(annotationOptionItem));
            } else if (baseOptions instanceof PolylineOptions) {
                annotations.add(addPolyline(annotationOptionItem));
            } else if (baseOptions instanceof PolygonOptions) {
                annotations.add(addPolygon(annotationOptionItem));
            } else if (baseOptions instanceof FenrelioLayerOptions) {
                annotations.add(addLayer(annotationOptionItem));
            }
        }
        return annotations;
    }

    /**
     * Add marker view to map
     */
    @NonNull
    @UiThread
    public FenrelioMarkerView addMarkerView(FenrelioAnnotationOptions annotationOptions) {
        // This throws IllegalArgumentException when the options hold anything other than
        // BaseMarkerViewOptions. The same rule holds for the typed add methods below.
        if (annotationOptions.getMapboxOptions() instanceof BaseMarkerViewOptions) {
            FenrelioAnnotation annotation = indoorMapManager.add(annotationOptions);
            return (FenrelioMarkerView) annotation;
        }
        throw new IllegalArgumentException(FenrelioAnnotationOptions.class.getSimpleName()
                + " must be instantiated with " + BaseMarkerViewOptions.class.getSimpleName());
    }

    /**
     * Add marker to map
     */
    @NonNull
    @UiThread
    public FenrelioMarker addMarker(FenrelioAnnotationOptions annotationOptions) {
        if (annotationOptions.getMapboxOptions() instanceof BaseMarkerOptions) {
            FenrelioAnnotation annotation = indoorMapManager.add(annotationOptions);
            return (FenrelioMarker) annotation;
        }
        throw new IllegalArgumentException(FenrelioAnnotationOptions.class.getSimpleName()
                + " must be instantiated with " + BaseMarkerOptions.class.getSimpleName());
    }

    /**
     * Add polyline to map
     */
    @NonNull
    @UiThread
    public FenrelioPolyline addPolyline(FenrelioAnnotationOptions annotationOptions) {
        if (annotationOptions.getMapboxOptions() instanceof PolylineOptions) {
            FenrelioAnnotation annotation = indoorMapManager.add(annotationOptions);
            return (FenrelioPolyline) annotation;
        }
        throw new IllegalArgumentException(FenrelioAnnotationOptions.class.getSimpleName()
                + " must be instantiated with " + PolylineOptions.class.getSimpleName());
    }

    /**
     * Add polygon to map
     */
    @NonNull
    @UiThread
    public FenrelioPolygon addPolygon(FenrelioAnnotationOptions annotationOptions) {
        if (annotationOptions.getMapboxOptions() instanceof PolygonOptions) {
            FenrelioAnnotation annotation = indoorMapManager.add(annotationOptions);
            return (FenrelioPolygon) annotation;
        }
        throw new IllegalArgumentException(FenrelioAnnotationOptions.class.getSimpleName()
                + " must be instantiated with " + PolygonOptions.class.getSimpleName());
    }

    /**
     * Add layer to map
     */
    public FenrelioLayer addLayer(FenrelioAnnotationOptions annotationOptions) {
        if (annotationOptions.getMapboxOptions() instanceof FenrelioLayerOptions) {
            FenrelioAnnotation annotation = indoorMapManager.add(annotationOptions);
            return (FenrelioLayer) annotation;
        }
        throw new IllegalArgumentException(FenrelioAnnotationOptions.class.getSimpleName()
                + " must be instantiated with " + FenrelioLayerOptions.class.getSimpleName());
    }

    /**
     * Remove annotation from map
     */
    @NonNull
    @UiThread
    public void removeAnnotation(FenrelioAnnotation annotation) {
        // Null is ignored, and then no refresh happens.
        if (annotation != null) {
            indoorMapManager.remove(annotation);
            refresh();
        }
    }

    /**
     * Remove annotations from map
     */
    @NonNull
    @UiThread
    public void removeAnnotations(List<FenrelioAnnotation> annotations) {
        indoorMapManager.remove(annotations);
        refresh();
    }

    @Nullable
    public FenrelioAnnotation getAnnotation(long id) {
        return indoorMapManager.getAnnotation(id);
    }

    public List<FenrelioAnnotation> getAnnotations() {
        return indoorMapManager.getAnnotations();
    }

    /**
     * Update FenrelioLayer
     */
    public void update(FenrelioLayerOptions options) {
        indoorMapManager.update(options);
    }

    /**
     * This does nothing until a callback is set.
     */
    public void refresh() {
        if (callback != null) {
            callback.refresh();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        doSetMyLocationEnabled(enabled, false);
    }

    /**
     * @param isRestart when true, the user location view is left as it is
     */
    void doSetMyLocationEnabled(boolean enabled, boolean isRestart) {
        // When a source already exists it is deactivated before being activated again with a new
        // listener, so the source is not activated twice in a row. Disabling keeps the source, so
        // a later enable reuses it, including one given to setLocationSource.
        if (enabled) {
            if (locationSource == null) {
                // No external location source
                locationSource = new FusedLocationSource(context);
            } else {
                // Reactivate the current location source, which may be
                // one set with setLocationSource
                locationSource.deactivate();
            }

            locationSource.activate(createOnLocationChangedListener());
        } else {
            if (locationSource != null) {
                locationSource.deactivate();
            }
        }

        myLocationEnabled = enabled;

        // A restart leaves the user location view untouched, but the callback is still told the
        // enabled state.
        if (!isRestart)
            indoorMapManager.setUserLocationViewEnabled(enabled);

        if (callback != null) {
            callback.onMyLocationEnabled(myLocationEnabled);
        }
    }

    void handleLocationTimeout() {
        indoorMapManager.onLocationTimeout(); // Update my location marker
        // A location timeout also drops FOLLOW_USER, so the camera stops chasing a location that
        // no longer updates.
        setMapMode(FenrelioMap.MapMode.NORMAL); // Disable panning to user

        if (timeoutListener != null) {
            timeoutListener.onLocationTimeout();
        }
    }

    void handleAccuracyRadiusChange(float accuracy) {
        indoorMapManager.onAccuracyRadiusChanged(accuracy); // Update my location marker
        if (timeoutListener != null) {
            timeoutListener.onAccuracyRadiusChanged(accuracy);
        }
    }

    /**
     * stop() deactivates the source without clearing myLocationEnabled. That flag is what lets
     * start() reactivate the source here. Likewise stop() removes the HEADING lock runnable and
     * start() posts it again while the blue dot mode is still HEADING.
     */
    void start() {
        if (myLocationEnabled) {
            doSetMyLocationEnabled(true, true);
        }
        if (bluedotMode == BlueDotMode.HEADING) {
            startIgnoringExcessiveCameraOnIdleEvents();
        }

        indoorMapManager.start();
    }

    void stop() {
        if (locationSource != null) {
            locationSource.deactivate();
        }
        stopIgnoringExcessiveCameraOnIdleEvents();

        indoorMapManager.stop();
    }

    /**
     * @param externalOnCameraChangeListener
     * @see FenrelioMap#setOnScrollListener(MapboxMap.OnScrollListener)
     */
    @Deprecated
    @UiThread
    public void setOnCameraChangeListener(@Nullable MapboxMap.OnCameraChangeListener externalOnCameraChangeListener) {
        this.externalOnCameraChangeListener = externalOnCameraChangeListener;
    }

    @UiThread
    public void setOnScrollListener(@Nullable MapboxMap.OnScrollListener listener) {
        this.externalOnScrollListener = listener;
    }

    /**
     * A new source is only activated when my location is enabled. Otherwise it is stored and
     * activated on the next enable. Passing null while enabled falls back to a new
     * FusedLocationSource.
     */
    public void setLocationSource(LocationSource source) {
        if (locationSource != null) {
            locationSource.deactivate();
        }

        locationSource = source;
        if (locationSource != null && myLocationEnabled) {
            locationSource.activate(createOnLocationChangedListener());
        } else if (locationSource == null && myLocationEnabled) {
            doSetMyLocationEnabled(true, true);
        }
    }

    private LocationSource.OnLocationChangedListener createOnLocationChangedListener() {
        return new LocationSource.OnLocationChangedListener() {
            @Override
            public String toString() {
                return LocationSource.OnLocationChangedListener.class.getSimpleName() + "@" + Integer.toHexString(hashCode()) + "[default]";
            }

            @Override
            public void onLocationChanged(Location location) {
                setUserLocation(location);
            }

            @Override
            public void onLocationTimeout() {
                handleLocationTimeout();
            }

            @Override
            public void onAccuracyRadiusChanged(float accuracy) {
                handleAccuracyRadiusChange(accuracy);
            }
        };
    }

    /**
     * @see #setOnIndoorStateChangeListener(OnIndoorStateChangeListener)
     */
    @Nullable
    public IndoorBuilding getFocusedBuilding() {
        return indoorMapManager.getFocusedBuilding();
    }

    /**
     * Set listener to get reports when indoor building is focused or
     * indoor level is activated
     */
    public void setOnIndoorStateChangeListener(FenrelioMap.OnIndoorStateChangeListener listener) {
        this.indoorMapManager.setIndoorStateChangeListener(listener);
    }

    /**
     * Move camera to location defined in {@code cameraPosition} and restart
     * building resolver loop
     */
    public void setCameraPosition(@NonNull CameraPosition cameraPosition) {
        // The building resolver is restarted after the move so that it works from the new camera
        // position.
        mapboxMap.setCameraPosition(cameraPosition);

        indoorMapManager.restartBuildingResolverLoop();
    }

    /**
     * Set id for recommended building
     * @param recommendedBuildingId id of the recommended building
     */
    void setRecommendedBuildingId(String recommendedBuildingId) {
        this.indoorMapManager.setRecommendedBuildingId(recommendedBuildingId);
    }

    /**
     * Set given level of the building active
     * @param buildingId of building
     * @param level which we want to set visible
     * @see #setRecommendedBuildingId(String recommendedBuildingId)
     */
    public void setActiveLevel(String buildingId, int level) {
        this.indoorMapManager.setActiveLevel(buildingId, level);
    }

    public com.mapbox.mapboxsdk.maps.MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    protected final void enableLevelPicker(boolean enabled) {
        indoorMapManager.enableLevelPicker(enabled);
    }

    @UiThread
    public void setUserLocation(@NonNull Location location) {
        // A location with a NaN latitude or longitude is dropped before the callback and before
        // any blue dot or camera update.
        if (Double.isNaN(location.getLatitude()) || Double.isNaN(location.getLongitude())) {
            return;
        }

        if (callback != null) {
            callback.onLocationChanged(location);
        }

        // Log location provider changes
        if (!currentLocationProvider.equals(location.getProvider())) {
            currentLocationProvider = location.getProvider();
            Monitor.add("[BLUEDOT]", "location provider changed: " + location.getProvider()
                    + ", accuracy: " + location.getAccuracy());
        }

        // While navigating, the blue dot and the follow-mode camera are not moved from here.
        if (!indoorMapManager.isNavigating()) {
            updateBlueDot(location);
        }

        // Refresh once when the first fake location arrives
        if (location.getProvider().contains("Fake")) {
            if (waitingForInitialLocation) {
                waitingForInitialLocation = false;
                refresh();
            }
        }
    }

    void updateBlueDot(Location location) {
        // The blue dot update is posted to the handler, but the follow-mode pan below runs right
        // away. The camera can therefore start moving before the blue dot reaches the new
        // location.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getUISettings().isAutomaticallySwitchingLevels()) {
                    // The map counts as following the user in FOLLOW_USER map mode or HEADING blue
                    // dot mode.
                    boolean followingUser = mapMode == MapMode.FOLLOW_USER ||
                            (bluedotMode == BlueDotMode.HEADING);
                    indoorMapManager.onLocationChangedWithLevelSwitching(location, followingUser);
                } else {
                    indoorMapManager.onLocationChanged(location);
                }
            }
        });

        //Check camera mode and update position
        switch (mapMode) {
            case FOLLOW_USER:
                panToLocation(location);
                break;
            case NORMAL:
            default:
                //nothing to do
                break;
        }
    }

    /**
     * The listener is dropped when no callback has been set yet.
     */
    public void setOnMapClickListener(MapboxMap.OnMapClickListener listener) {
        if (callback != null) {
            callback.setExternalOnMapClickListener(listener);
        }
    }

    public UiSettings getUISettings() {
        return this.uiSettings;
    }

    void setLevel(IndoorLevel level) {
        this.indoorMapManager.setLevel(level, getUISettings().shouldShowLevelOfAllBuildings());
    }

    void setNavigating(boolean isNavigating) {
        indoorMapManager.setNavigating(isNavigating);
    }

    public void setLocationTimeoutListener(LocationTimeoutListener listener) {
        this.timeoutListener = listener;
    }

    /**
     * Set maximum accuracy for the blue dot.
     */
    public void setBluedotMaxAccuracy(float maxAccuracy) {
        indoorMapManager.setBluedotMaxAccuracy(maxAccuracy);
    }

    public void setMinZoomLevel(double zoomLevel) {
        // The value goes to MapboxMap as a minimum preference. The maximum stays 21 from the
        // constructor.
        if (mapboxMap != null) {
            mapboxMap.setMinZoomPreference(zoomLevel);
        }
    }

    void findInitialBuilding() {
        indoorMapManager.findInitialBuilding();
    }
}
