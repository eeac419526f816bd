package com.fenrelio.sdk.maps;

import android.graphics.PointF;
import android.location.Location;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.Stop;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.FillExtrusionLayer;
import com.mapbox.mapboxsdk.style.layers.Filter;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.mapbox.services.commons.geojson.Feature;
import com.fenrelio.sdk.directions.Route;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaFeatureFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility for helping with the map view
 */
public class MapUtils {
    private static final String TAG = "MapUtils";

    /**
     * Centres the camera on the location over 2000 ms and keeps the current bearing. Zoom never
     * drops below 14: from zoom 12 it eases to 14, and from 17 it stays at 17. A null map or
     * missing Mapbox map does nothing.
     */
    public static void panToLocation(FenrelioMap map, @NonNull Location location) {
        if (map == null || map.getMapboxMap() == null) {
            return;
        }

        CameraPosition currPos = map.getMapboxMap().getCameraPosition();

        double zoom = Math.max(14, currPos.zoom); // don't zoom out, keep at least this level
        double bearing = currPos.bearing;
        CameraPosition newPos = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(zoom)
                .bearing(bearing)
                .build();
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(newPos);
        map.getMapboxMap().easeCamera(cu, 2000, false);
    }

    /**
     * Forcibly refresh the marker visibility by re-animating the camera to its current target
     *
     * @param map
     */
    public static void refresh(FenrelioMap map) {
        if (map == null || map.getMapboxMap() == null) {
            return;
        }
        CameraPosition currPos = map.getMapboxMap().getCameraPosition();
        CameraPosition newPos = new CameraPosition.Builder()
                .target(currPos.target)
                .build();
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(newPos);
        // Markers in the visible region are invalidated whether the animation finishes or is
        // cancelled, so they are redrawn in both cases.
        map.getMapboxMap().animateCamera(cu, new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {
                map.getMapboxMap().getMarkerViewManager().invalidateViewMarkersInVisibleRegion();
            }

            @Override
            public void onFinish() {
                map.getMapboxMap().getMarkerViewManager().invalidateViewMarkersInVisibleRegion();
            }
        });
    }

    /**
     * Animate the map to fit route.
     *
     * @param route
     * @param padding              in pixels
     * @param rotateCameraToCourse If true, the map will rotate so that the user is traveling 'towards the top'.
     */
    public static void fitMapToRoute(FenrelioMap map, final Route route, int padding, final boolean rotateCameraToCourse) {
        if (map == null || map.getMapboxMap() == null) {
            return;
        }

        // Sanity check: Find limits
        double min_lat = Double.MAX_VALUE;
        double min_lon = Double.MAX_VALUE;
        double max_lat = -Double.MAX_VALUE;
        double max_lon = -Double.MAX_VALUE;

        for (RouteStep step : route.getSteps()) {
            for (LatLng latlon : step.getCoordinates()) {
                double lat = latlon.getLatitude();
                double lon = latlon.getLongitude();

                if (lat < min_lat) {
                    min_lat = lat;
                }
                if (lat > max_lat) {
                    max_lat = lat;
                }
                if (lon < min_lon) {
                    min_lon = lon;
                }
                if (lon > max_lon) {
                    max_lon = lon;
                }
            }
        }

        // If the bounds cannot be built, the exception is printed and the camera is left
        // unchanged.
        try {
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(new LatLng(max_lat, max_lon))
                    .include(new LatLng(min_lat, min_lon))
                    .build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            map.getMapboxMap().easeCamera(cu, 2500, new MapboxMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // The user location is read when the fit ends, not when it starts. With no
                    // location, or with rotation off, the fitted view is kept as it is.
                    if (map != null && map.getUserLocation() != null && rotateCameraToCourse) {
                        // Rotate so that the user's direction points 'up'
                        double bearing = courseToLocation(map.getUserLocation(), route.getDestination());
                        CameraPosition newPos = new CameraPosition.Builder()
                                .bearing(bearing)
                                .build();
                        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(newPos);
                        map.getMapboxMap().animateCamera(cu);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (InvalidLatLngBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initial great-circle bearing in degrees, from -180 to 180, where 0 is north and 90 is east.
     * Example: from 0,0 to 0,1 along the equator gives 90, and the reverse gives -90.
     */
    public static double courseToLocation(Location from, Location to) {
        double fLat = Math.toRadians(from.getLatitude());
        double fLng = Math.toRadians(from.getLongitude());
        double tLat = Math.toRadians(to.getLatitude());
        double tLng = Math.toRadians(to.getLongitude());
        return Math.toDegrees(Math.atan2(Math.sin(tLng - fLng) * Math.cos(tLat),
                Math.cos(fLat) * Math.sin(tLat) - Math.sin(fLat) * Math.cos(tLat) * Math.cos(tLng - fLng)));
    }

    /**
     * Sets the zoom level while keeping the current target, bearing and tilt
     */
    public static void setZoomLevelAndPanToUser(FenrelioMap map, double zoomLevel) {
        if (map == null || map.getMapboxMap() == null) {
            return;
        }
        CameraPosition currPos = map.getMapboxMap().getCameraPosition();
        CameraPosition newPos = new CameraPosition.Builder()
                .target(currPos.target)
                .zoom(zoomLevel)
                .bearing(currPos.bearing)
                .tilt(currPos.tilt)
                .build();
        map.getMapboxMap().setCameraPosition(newPos);
    }

    /**
     * Returns a {@link MetaFeature} from the map at the given {@link LatLng} position.
     * <p>
     * Note: Only complete features (i.e. both longitude and latitude exist) will be returned.
     *
     * @param map
     * @param position a map position
     * @return the feature in the area if one exist, null otherwise
     */
    @Nullable
    @UiThread
    public static MetaFeature getRenderedMetaFeature(FenrelioMap map, LatLng position) {
        if (map == null || map.getMapboxMap() == null) {
            return null;
        }

        // Rendered-feature queries work in screen space, so the map position is projected first.
        PointF screenPoint = map.getMapboxMap().getProjection().toScreenLocation(position);
        List<Feature> features = map.getMapboxMap().queryRenderedFeatures(screenPoint);

        MetaFeature metaFeature;
        for (Feature mapboxFeature : features) {
            if (mapboxFeature.hasProperty("localRef")) {
                try {
                    metaFeature = MetaFeatureFactory.parseFeature(
                            MetaFeatureFactory.createMapboxGeoJsonParser(),
                            new JSONObject(mapboxFeature.toJson()));

                    if (metaFeature.getLongitude() != -1.0 && metaFeature.getLatitude() != -1.0)
                        return metaFeature;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Returns the building ref at the position or default value if not found.
     *
     * @param position     a map position
     * @param defaultValue a default value to return
     * @return the building ref value or default value if not found
     */
    public static String getBuildingRef(FenrelioMap map, LatLng position, String defaultValue) {
        if (map == null || map.getMapboxMap() == null) {
            return defaultValue;
        }

        PointF screenPoint = map.getMapboxMap().getProjection().toScreenLocation(position);
        List<Feature> features = map.getMapboxMap().queryRenderedFeatures(screenPoint, "building_outline");

        for (Feature feature : features) {
            if (feature.hasProperty("buildingRef")) {
                return feature.getStringProperty("buildingRef");
            }
        }
        return defaultValue;
    }

    /**
     * Returns the index of the floor/level at the given position or defaultValue if not found.
     *
     * @param map
     * @param position     a map position
     * @param defaultValue a default value to return
     * @return the level index value or default value if not found
     */
    public static int getLevelIndex(FenrelioMap map, LatLng position, int defaultValue) {
        if (map == null || map.getMapboxMap() == null) {
            return defaultValue;
        }

        PointF screenPoint = map.getMapboxMap().getProjection().toScreenLocation(position);
        List<Feature> features = map.getMapboxMap().queryRenderedFeatures(screenPoint, "Floor");

        for (Feature feature : features) {
            if (feature.hasProperty("layerIndex")) {
                return feature.getNumberProperty("layerIndex").intValue();
            }
        }
        return defaultValue;
    }

    /**
     * Animates the camera to demonstrate a location.
     *
     * @param map
     * @param latLng
     */
    public static void animateCameraWithIncreasingBearing(FenrelioMap map, LatLng latLng) {
        if (latLng != null) {
            map.getMapboxMap().animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(latLng)
                    .tilt(45d)
                    .bearing(map.getMapboxMap().getCameraPosition().bearing + 5d)
                    .build()), 1000);
        }
    }

    /**
     * Get all tags contained in blueprint
     *
     * @param map
     * @return
     */
    public static List<String> getAllTags(FenrelioMap map) {
        List<String> tags = new ArrayList<String>();
        if (map != null && map.getMapboxMap() != null) {
            Source src = map.getMapboxMap().getSource("blueprint");
            if (src instanceof VectorSource) {
                VectorSource vsrc = (VectorSource) src;
                List<Feature> list = vsrc.querySourceFeatures(new String[]{"blueprint"}, null);

                for (Feature f : list) {
                    if (f.hasProperty("tags") && f.hasProperty("localRef")) {
                        // The tags property arrives as one string such as ["a","b"]. Stripping the
                        // brackets and quotes and then splitting on commas gives a and b.
                        String tag = f.getStringProperty("tags").replace("[", "").replace("]", "").replace("\"", "");
                        String[] tag_list = tag.split(",");
                        for (String tag_ref : tag_list) {
                            // Duplicates across features are dropped. The contains check is
                            // linear, so the cost grows with the square of the number of distinct
                            // tags.
                            if (!tags.contains(tag_ref)) {
                                tags.add(tag_ref);
                            }
                        }
                    }
                }
            }
        }
        //Lexicographical sorting
        Collections.sort(tags, String.CASE_INSENSITIVE_ORDER);
        return tags;
    }

    /**
     * Returns the first feature with a tag from the list
     *
     * @param tags
     * @return
     */
    private static Feature getFirstOccurrence(FenrelioMap map, String... tags) {
        List<Feature> features = getFeaturesWithTag(map, tags);
        if (!features.isEmpty()) {
            return features.get(0);
        }
        return null;
    }

    /**
     * Query for features with a tag from the list
     *
     * @param tags
     * @return
     */
    private static List<Feature> getFeaturesWithTag(FenrelioMap map, String... tags) {
        if (map != null && map.getMapboxMap() != null) {
            Source src = map.getMapboxMap().getSource("blueprint");
            if (src instanceof VectorSource) {
                VectorSource tsrc = (VectorSource) src;

                Filter.Statement[] statements = new Filter.Statement[tags.length];
                for (int i = 0; i < tags.length; i++) {
                    Filter.Statement f_statement = Filter.eq("tags." + tags[i], 1);
                    statements[i] = f_statement;
                }
                Filter.Statement tag = Filter.any(statements);

                Filter.Statement localRef = Filter.has("localRef");
                List<Feature> list = tsrc.querySourceFeatures(new String[]{"blueprint"}, Filter.all(tag, localRef));
                return list;
            }
        }
        return new ArrayList<Feature>();
    }

    /**
     * Check if map already contains a source with the given name
     *
     * @param map
     * @param name
     * @return true if source exists
     */
    public static boolean containsSource(FenrelioMap map, String name) {
        if (map != null && map.getMapboxMap() != null) {
            for (Source src : map.getMapboxMap().getSources()) {
                if (src.getId().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if map already contains a layer with the given name
     *
     * @param map
     * @param name
     * @return true if layer exists
     */
    public static boolean containsLayer(FenrelioMap map, String name) {
        if (map != null && map.getMapboxMap() != null) {
            for (Layer layer : map.getMapboxMap().getLayers()) {
                if (layer.getId().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a filtering statement that covers all of the tags
     *
     * @param tags
     * @return
     */
    public static Filter.Statement toFilterStatement(String... tags) {
        Filter.Statement[] statements = new Filter.Statement[tags.length];
        for (int i = 0; i < tags.length; i++) {
            Filter.Statement f_statement = Filter.eq("tags." + tags[i], 1);
            statements[i] = f_statement;
        }
        Filter.Statement tag = Filter.any(statements);
        return tag;
    }

    /**
     * Returns the filter for the given Feature
     *
     * @param feature
     * @return
     */
    public static Filter.Statement toFilterStatement(Feature feature) {
        Filter.Statement localRefStatement = Filter.eq("localRef", feature.getStringProperty("localRef"));
        return localRefStatement;
    }

    /**
     * Creates a FillExtrusionLayer
     *
     * @param height the height of the polygon
     * @param color  the color of the polygon
     * @param tags   the tags to search
     * @return
     */
    public static FillExtrusionLayer createFillExtrusionLayer(float height, @ColorInt int color, String... tags) {
        return MapUtils.createFillExtrusionLayer(generateLayerId("extrusion", tags), "blueprint", height, color, 17, 0f, 18, 1f);
    }

    /**
     * Generates an identifier based on tags
     *
     * @param tags the tags to search by
     * @return
     */
    private static String generateLayerId(String prefix, String... tags) {
        String identifier = prefix + "-layer-tags";
        for (String tag : tags) {
            identifier += "-" + tag;
        }
        return identifier;
    }

    /**
     * Creates a FillExtrusionLayer
     *
     * @param height   the height of the Extrusion
     * @param color    the color of the Extrusion
     * @param id       layerId
     * @param minZoom  zoom level of the first opacity stop
     * @param minAlpha opacity at minZoom
     * @param maxZoom  zoom level of the second opacity stop
     * @param maxAlpha opacity at maxZoom
     * @return
     */
    private static FillExtrusionLayer createFillExtrusionLayer(String id, String source, float height, @ColorInt int color, int minZoom, float minAlpha, int maxZoom, float maxAlpha) {
        FillExtrusionLayer fLayer = new FillExtrusionLayer(id, source);
        fLayer.setSourceLayer(source);
        fLayer.setProperties(
                PropertyFactory.fillExtrusionHeight(height),
                PropertyFactory.fillExtrusionColor(color),
                PropertyFactory.fillExtrusionOpacity(
                        Function.zoom(Stops.exponential(
                                Stop.stop(minZoom, PropertyFactory.fillExtrusionOpacity(minAlpha)),
                                Stop.stop(maxZoom, PropertyFactory.fillExtrusionOpacity(maxAlpha))).withBase(0.5f)
                        )
                )
        );
        return fLayer;
    }

    /**
     * Creates a Feature specific FillExtrusionLayer
     *
     * @param height     the height of the polygon
     * @param color      the color of the polygon
     * @param mapFeature
     * @return
     */
    public static FillExtrusionLayer createFillExtrusionLayer(float height, @ColorInt int color, Feature mapFeature) {
        try {
            JSONObject parser = new JSONObject(mapFeature.getGeometry().toJson());
            if (parser.get("type").equals("Polygon")) { //Only Polygon drawing supported
                return MapUtils.createFillExtrusionLayer("extrusion-layer-localRef-" + mapFeature.getStringProperty("localRef"), "blueprint", height, color, 17, 0f, 18, 1f);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Gets a specific feature from the given LatLng
     *
     * @param map
     * @param position
     * @return
     */
    public static Feature getFeature(FenrelioMap map, LatLng position) {
        if (map != null && map.getMapboxMap() != null) {
            PointF screenPoint = map.getMapboxMap().getProjection().toScreenLocation(position);
            List<Feature> features = map.getMapboxMap().queryRenderedFeatures(screenPoint);

            for (Feature mapboxFeature : features) {
                if (mapboxFeature.hasProperty("localRef")) {
                    return mapboxFeature;
                }
            }
        }
        return null;
    }

    /**
     * Check if the map contains a fill extrusion layer with the given tag
     * If it does return the FenrelioAnnotation of the related layer
     *
     * @param map  MapView
     * @param tags Tags to check
     * @return FenrelioAnnotation of the layer or null if nonexistent
     */
    public static FenrelioAnnotation getFillExtrusionAnnotation(FenrelioMap map, String... tags) {
        if (map != null && map.getMapboxMap() != null) {
            return MapUtils.getAnnotation(map, generateLayerId("extrusion", tags));
        }
        return null;
    }

    /**
     * Check if the map contains a fill extrusion layer with the given feature
     * If it does return the FenrelioAnnotation of the related layer
     *
     * @param map     MapView
     * @param feature Feature to check
     * @return FenrelioAnnotation of the layer
     */
    public static FenrelioAnnotation getFillExtrusionAnnotation(FenrelioMap map, Feature feature) {
        if (map != null && map.getMapboxMap() != null && feature != null) {
            return MapUtils.getAnnotation(map, "extrusion-layer-localRef-" + feature.getStringProperty("localRef"));
        }
        return null;
    }

    /**
     * Gets an annotation from FenrelioMap that has areaId
     *
     * @param areaId Id of the layer
     * @return FenrelioAnnotation if it exists
     */
    private static FenrelioAnnotation getAnnotation(FenrelioMap map, String areaId) {
        if (containsLayer(map, areaId)) { //Only search annotations if the layer exists
            List<FenrelioAnnotation> annotations = map.getAnnotations();
            for (FenrelioAnnotation annotation : annotations) {
                if (annotation.getOptions().getMapboxOptions() instanceof FenrelioLayerOptions) {
                    FenrelioLayerOptions ly = (FenrelioLayerOptions) annotation.getOptions().getMapboxOptions();
                    if (ly.getLayer() != null && ly.getLayer().getId().compareTo(areaId) == 0) {
                        return annotation;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Jumps without animation to the step's first coordinate at zoom 20, then shows its floor with
     * NORMAL map and blue dot modes. A step with no coordinates does nothing. The no-building ref
     * is not made the recommended building, but it is still passed to setActiveLevel.
     */
    public static void zoomToRouteStep(FenrelioMap map, RouteStep step) {
        if (map == null || map.getMapboxMap() == null || step.getCoordinates().isEmpty()) {
            return;
        }

        LatLng pos = step.getCoordinates().get(0);
        map.setCameraPosition(new CameraPosition.Builder()
                .target(pos)
                .zoom(20D)
                .build());

        if (step.getBuildingRef().compareTo("no-building") != 0) {
            map.setRecommendedBuildingId(step.getBuildingRef());
        }
        map.setActiveLevel(step.getBuildingRef(), step.getFloor());
        map.setMapMode(FenrelioMap.MapMode.NORMAL);
        map.setBlueDotMode(FenrelioMap.BlueDotMode.NORMAL);
    }

    /**
     * Holds static helpers only and is not instantiable.
     */
    private MapUtils() {
    }
}
