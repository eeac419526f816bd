/*
 * Turns a computed route into map annotation options for a floor-based map: route lines plus
 * origin, destination, waypoint and floor-change markers. The route's steps are first grouped into
 * segments, each a run of consecutive steps on one floor that ends after a waypoint step. Each
 * segment gets a RouteOptionsFactory from the waypoint map, from the next segment that has one, or
 * from the default. Lines are then emitted per floor as polylines or GeoJSON line layers, and
 * markers as marker views, GL markers or symbol layers, chosen by the render modes. Whether each
 * annotation is global follows the route line mode and whether the request spans several
 * buildings. The multi-route entry point runs the single-route path for each route and then folds
 * the GeoJSON line features into one line annotation.
 */
package com.fenrelio.sdk.directions.internal.waypoint;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;
import com.fenrelio.sdk.R;
import com.fenrelio.sdk.directions.Route;
import com.fenrelio.sdk.directions.RouteOptionsFactory;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.directions.internal.RouteRequest;
import com.fenrelio.sdk.maps.FenrelioAnnotationOptions;
import com.fenrelio.sdk.maps.FenrelioLayerOptions;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Helper class for route annotations related to waypoints.
 */
public class WaypointAnnotationOptionsFactory {

    private static final String TAG = WaypointAnnotationOptionsFactory.class.getSimpleName();

    /**
     * Each id joins its prefix with a number from Utils.getUniqueInt; a source and its layer share
     * that number, so the layer can name its source by id.
     */
    private static final String PREFIX_LINE_SOURCE = "route-line-source-";
    private static final String PREFIX_LINE_LAYER = "route-line-layer-";

    /**
     * The marker prefixes below are used only in marker render mode 2, where each marker gets its
     * own GeoJSON source and symbol layer, and the id also ends with the step's destination name.
     */
    private static final String PREFIX_ORIGIN_SOURCE = "route-origin-source-";
    private static final String PREFIX_ORIGIN_LAYER = "route-origin-layer-";

    private static final String PREFIX_DESTINATION_SOURCE = "route-destination-source-";
    private static final String PREFIX_DESTINATION_LAYER = "route-destination-layer-";

    private static final String PREFIX_WAYPOINT_SOURCE = "route-waypoint-source-";
    private static final String PREFIX_WAYPOINT_LAYER = "route-waypoint-layer-";

    private static final String PREFIX_FLOOR_UP_SOURCE = "route-floor-up-source-";
    private static final String PREFIX_FLOOR_UP_LAYER = "route-floor-up-layer-";

    private static final String PREFIX_FLOOR_DOWN_SOURCE = "route-floor-down-source-";
    private static final String PREFIX_FLOOR_DOWN_LAYER = "route-floor-down-layer-";

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private WaypointAnnotationOptionsFactory() {

    }

    /**
     * Create annotations for the {@code route}.
     *
     * @param context                  the context
     * @param route                    to use for annotations
     * @param request                  route request
     * @param waypointOptionsFactories selected options factories for the corresponding waypoints
     * @param defaultOptionsFactory    default factory when no options factory is selected
     * @return annotations for the route
     */
    public static List<FenrelioAnnotationOptions> createRouteAnnotationOptions(Context context,
                                                                                @NonNull Route route,
                                                                                @NonNull RouteRequest request,
                                                                                @NonNull HashMap<Waypoint, RouteOptionsFactory> waypointOptionsFactories,
                                                                                RouteOptionsFactory defaultOptionsFactory) {
        Monitor.add("[  MAP  ]", "create route line: " + request);

        // Collect different floor indices in global step list. Associate each index with
        // options factory, if present.
        List<RouteSegment> segments = createRouteSegments(request,
                route.getSteps(),
                waypointOptionsFactories,
                defaultOptionsFactory);
        // One RouteLine is made per segment, in segment order; its index is the floor its
        // annotations are placed on, and its floors list holds the segments drawn there.
        List<RouteLine> lines = new ArrayList<>();

        // Two segments on the same floor, split by a waypoint, each produce their own RouteLine,
        // so a floor can appear more than once.
        for (RouteSegment segment : segments) {
            RouteLine line = new RouteLine(segment.index);

            // Add annotations to the lines according to the route line mode.
            if (defaultOptionsFactory.getRouteLineMode() == 1) {
                // The mode is read from the default factory, not the segment's own. Mode 1 puts
                // every segment on every line, so the whole route is drawn on each floor it
                // visits; addAll copies into the line's own list, so later reversal leaves
                // segments untouched.
                line.floors.addAll(segments);

            } else if (defaultOptionsFactory.getRouteLineMode() == 2) {
                // Mode 2 behaves like mode 1 only when the request spans several buildings, and
                // otherwise draws each segment on its own floor.
                if (request.isMultiBuilding()) {
                    line.floors.addAll(segments);

                } else {
                    line.floors.add(segment);
                }
            } else {
                // Any other mode draws each segment only on its own floor.
                line.floors.add(segment);
            }

            lines.add(line);
        }

        List<FenrelioAnnotationOptions> annotations = new ArrayList<>();

        // Create annotations in the correct order.
        Collections.reverse(lines);

        // Lines are reversed and then each line's segment list is reversed, so annotations run
        // from the last segment back to the first. Example: segment A on floor 0 and B on floor 1
        // give B@1, A@1, B@0, A@0 in mode 1, and B@1, A@0 in per-floor mode.
        for (RouteLine line : lines) {
            List<RouteSegment> segs = line.floors;
            // This reverses only the line's own list; segments keeps route order, which the origin
            // check and the next-floor lookups below rely on.
            Collections.reverse(segs);

            for (RouteSegment segment : segs) {
                // The line render mode also comes from the default factory: 1 builds a GeoJSON
                // line layer and anything else a polyline, while styling uses the segment's own
                // factory.
                if (defaultOptionsFactory.getLineRenderMode() == 1) {
                    annotations.add(createRouteLineLayerOptions(
                            context, line, segment, request, segment.factory));
                } else {
                    annotations.add(createRoutePolylineOptions(
                            context, line, segment, request, segment.factory));
                }
            }
        }

        // The last step of the route is the destination.
        List<RouteStep> waypointSteps = route.getSteps();
        // The route needs at least one step, since get(-1) throws on an empty list. The
        // destination always falls in the last segment because it is the final step.
        RouteStep destinationStep = waypointSteps.get(waypointSteps.size() - 1);

        // Create floor up annotations.
        List<RouteStep> floorUpSteps = collectFloorUpRouteSteps(segments, destinationStep);

        // Each floor-change marker uses the factory of the segment that contains its step.
        for (RouteStep waypointStep : floorUpSteps) {
            annotations.add(createFloorUpOptions(context,
                    waypointStep,
                    request,
                    getRouteSegment(segments, waypointStep).factory));
        }

        // Create floor down annotations.
        List<RouteStep> floorDownSteps = collectFloorDownRouteSteps(segments, destinationStep);

        for (RouteStep waypointStep : floorDownSteps) {
            annotations.add(createFloorDownOptions(context,
                    waypointStep,
                    request,
                    getRouteSegment(segments, waypointStep).factory));
        }

        // Add origin steps.
        for (RouteSegment segment : segments) {
            // The origin marker sits at the first coordinate of the segment's first step.
            RouteStep originStep = segment.steps.get(0);
            // indexOf matches by identity because RouteSegment does not override equals, so this
            // is true only for the route's first segment.
            boolean originFloor = segments.indexOf(segment) == 0;
            boolean global = isGlobal(request, segment.factory);

            // This amounts to !global || originFloor. Non-global annotations get an origin at the
            // start of every segment, that is, after each floor change or waypoint. Global ones
            // get it only once, at the route start.
            if (!global || (global && originFloor)) {
                annotations.add(createOriginOptions(context,
                        originStep,
                        request,
                        segment.factory));
            }
        }

        // Add destination and waypoint related steps.
        annotations.add(createDestinationOptions(context,
                destinationStep,
                request,
                getRouteSegment(segments, destinationStep).factory));
        // The destination step is compared by reference, so it gets only the destination marker
        // even when it is a waypoint step.
        List<RouteStep> waypoints = collectWaypointRouteSteps(segments, destinationStep);

        for (RouteStep waypointStep : waypoints) {
            annotations.add(createWaypointOptions(context,
                    waypointStep,
                    request,
                    getRouteSegment(segments, waypointStep).factory));
        }

        // The order is line annotations, then floor-up, floor-down, origin, destination and
        // finally waypoint markers.
        return annotations;
    }

    /**
     * Create annotations for the {@code routes}.
     *
     * @param context                  the context
     * @param routes                   to use for annotations
     * @param request                  route request
     * @param waypointOptionsFactories selected options factories for the corresponding waypoints
     * @param defaultOptionsFactory    default factory when no options factory is selected
     * @return annotations for the routes
     */
    public static List<FenrelioAnnotationOptions> createRouteAnnotationOptions(Context context,
                                                                                List<Route> routes,
                                                                                @NonNull RouteRequest request,
                                                                                @NonNull HashMap<Waypoint, RouteOptionsFactory> waypointOptionsFactories,
                                                                                RouteOptionsFactory defaultOptionsFactory) {
        // Every route is processed with the same request and factory map, and the results are
        // concatenated in route order before coalescing.
        List<FenrelioAnnotationOptions> annotations = new ArrayList<>();

        for (Route route : routes) {
            annotations.addAll(createRouteAnnotationOptions(
                    context, route, request, waypointOptionsFactories, defaultOptionsFactory));
        }

        // Optimize annotations by joining the layer features into a single annotation.
        return coalesce(context, annotations, defaultOptionsFactory);
    }

    /**
     * Create route segments for all of the steps associating an options factory if present.
     */
    private static List<RouteSegment> createRouteSegments(RouteRequest request,
                                                          List<RouteStep> steps,
                                                          HashMap<Waypoint, RouteOptionsFactory> waypointOptionsFactories,
                                                          RouteOptionsFactory globalDefaultOptionsFactory) {
        // The result is in route order, and each segment holds at least one step because a step is
        // added right after the segment is opened.
        List<RouteSegment> segments = new ArrayList<>();
        // This sentinel makes the first step open a segment unless its floor is Integer.MIN_VALUE.
        int currentIndex = Integer.MIN_VALUE;
        RouteSegment currentSegment = null;
        // It is set after a waypoint step so the following step opens a new segment even on the
        // same floor, which makes a waypoint step the last step of its segment.
        boolean waypointPresent = false;

        // Example: floors 0, 0, 0 (waypoint), 0, 1, 1 (waypoint) give three segments: the first
        // three steps on floor 0, the fourth step alone on floor 0, and the last two on floor 1.
        for (RouteStep step : steps) {

            // Create a new segment when the floor changes or a waypoint happened in the previous step.
            if (currentIndex != step.getFloor() || waypointPresent) {
                // The segment index is the floor, and a floor change always opens a new segment,
                // so all steps in a segment share that floor.
                currentIndex = step.getFloor();
                currentSegment = new RouteSegment(currentIndex);
                segments.add(currentSegment);
            }

            // Update current segment with options factory related to the waypoint.
            if (step instanceof WaypointRouteStep) {
                waypointPresent = true;
                WaypointRouteStep wp_step = (WaypointRouteStep) step;

                // With a null map the factory stays null here, and the check below assigns the
                // default.
                if (waypointOptionsFactories != null) {
                    currentSegment.factory = waypointOptionsFactories.get(wp_step.getWaypoint());
                }

                // Failed to find options factory for the waypoint or the route is in preview.
                if (currentSegment.factory == null || request.isPreview()) {
                    // Preview requests ignore per-waypoint factories and always use the default. A
                    // waypoint with no map entry also ends up here, so a segment ending in a
                    // waypoint always has a factory when the default is non-null.
                    currentSegment.factory = globalDefaultOptionsFactory;
                }
            } else {
                // Clearing the flag lets the next step join the current segment unless its floor
                // differs.
                waypointPresent = false;
            }
            // This skips steps that arrive before any segment has been opened.
            if(currentSegment != null){
                currentSegment.steps.add(step);
            }
        }

        // Segments without options factory can be completed now when all segments
        // are created.
        completeRouteOptionsFactoryConfiguration(segments, globalDefaultOptionsFactory);

        return segments;
    }

    /**
     * Assign an options factory to the segments that have none, using the next segment
     * that has one or the default.
     */
    private static void completeRouteOptionsFactoryConfiguration(List<RouteSegment> segments,
                                                                 RouteOptionsFactory defaultOptionsFactory) {

        // Segments that do not end in a waypoint take the factory of the nearest following segment
        // that has one, which is the leg ending at the next waypoint. In the example above, the
        // lone fourth-step segment takes the floor 1 segment's factory.
        for (RouteSegment segment : segments) {

            // Start from the beginning to the end.
            if (segment.factory == null) {
                // The search starts at this segment's own position, but its factory is null here,
                // so the match is a later segment.
                RouteSegment next = getNextFloorSegmentWithRouteOptionsFactory(segments, segment);

                if (next != null) {
                    segment.factory = next.factory;
                }

                // Still not found, then use default.
                if (segment.factory == null) {
                    // This applies when no later segment has a factory, as for segments after the
                    // route's last waypoint.
                    segment.factory = defaultOptionsFactory;
                }
            }
        }
    }

    /**
     * The scan starts at the given segment's own index, so the segment itself counts. It returns
     * the first segment with a non-null factory, or null when none remains. indexOf compares by
     * identity.
     */
    private static RouteSegment getNextFloorSegmentWithRouteOptionsFactory(List<RouteSegment> segments,
                                                                           RouteSegment segment) {
        int index = segments.indexOf(segment);

        while (index < segments.size()) {
            RouteSegment nextSegment = segments.get(index);

            if (nextSegment.factory != null) {
                return nextSegment;
            }
            index++;
        }
        return null;
    }

    /**
     * Create route polyline annotation for the steps.
     */
    @Deprecated
    private static FenrelioAnnotationOptions createRoutePolylineOptions(Context context,
                                                                         RouteLine line,
                                                                         RouteSegment segment,
                                                                         RouteRequest request,
                                                                         RouteOptionsFactory optionsFactory) {
        // The factory receives both the floor the line is shown on and the segment's own floor,
        // which differ when a segment is drawn on another floor in modes 1 and 2.
        PolylineOptions polylineOptions = optionsFactory.createRouteLineOptions(context,
                line.index,
                segment.index);
        // The annotation's floor is the line's floor, not the segment's.
        FenrelioAnnotationOptions options = new FenrelioAnnotationOptions.Builder()
                .withOptions(polylineOptions)
                .floor(line.index)
                .global(isGlobal(request, optionsFactory))
                .build();

        // Coordinates of all steps are appended in route order into one polyline, so consecutive
        // steps join end to start.
        for (RouteStep step : segment.steps) {
            polylineOptions.addAll(step.getCoordinates());
        }

        return options;
    }

    /**
     * Global in global line mode, or in multi layer mode when the route spans multiple buildings.
     */
    private static boolean isGlobal(RouteRequest request, RouteOptionsFactory optionsFactory) {
        // Route line mode 1 is always global, mode 2 is global only for multi-building requests,
        // and every other mode is never global.
        if (optionsFactory.getRouteLineMode() == 1) {
            return true;
        }
        return request.isMultiBuilding() && optionsFactory.getRouteLineMode() == 2;
    }

    /**
     * Create route line options using {@link FenrelioLayerOptions}.
     */
    private static FenrelioAnnotationOptions createRouteLineLayerOptions(Context context,
                                                                          RouteLine line,
                                                                          RouteSegment segment,
                                                                          RouteRequest request,
                                                                          RouteOptionsFactory optionsFactory) {
        List<Position> positions = new ArrayList<>();

        // Collect positions from steps.
        for (RouteStep step : segment.steps) {
            for (LatLng coordinate : step.getCoordinates()) {
                // GeoJSON positions take longitude first, so the LatLng parts are swapped here.
                Position position = Position.fromCoordinates(coordinate.getLongitude(),
                        coordinate.getLatitude());
                positions.add(position);
            }
        }

        // Create feature.
        Feature feature = Feature.fromGeometry(LineString.fromCoordinates(positions),
                featureProperties(line.index, null));
        // The single feature carries layerIndex equal to the line's floor, the same property key
        // that the "layerIndex" base filter below names.
        FeatureCollection featureCollection = FeatureCollection.fromFeatures(new Feature[]{feature});

        // Create data source.
        int uniqueId = Utils.getUniqueInt();
        // The source and layer share one unique number, so the layer's source id matches the
        // source created here.
        String sourceId = PREFIX_LINE_SOURCE + uniqueId;
        GeoJsonSource source = new GeoJsonSource(sourceId, featureCollection);

        // Create layer.
        String layerId = PREFIX_LINE_LAYER + uniqueId;

        // The feature collection is kept on the layer options, which is what coalesce reads when
        // merging lines across routes.
        FenrelioLayerOptions layerOptions = new FenrelioLayerOptions()
                .withFeatureCollection(featureCollection)
                .withBaseFilters("layerIndex")
                .withSource(source)
                .withLineLayer(new LineLayer(layerId, sourceId)
                        .withProperties(optionsFactory.createRouteLineProperties(context, line.index, segment.index)));

        return new FenrelioAnnotationOptions.Builder()
                .withFenrelioLayerOptions(layerOptions)
                .floor(line.index)
                .global(isGlobal(request, optionsFactory))
                .build();
    }

    /**
     * Create feature properties. The {@code text} is added only when not null.
     */
    private static JsonObject featureProperties(int floor, String text) {
        JsonObject properties = new JsonObject();
        // Every feature gets the floor under "layerIndex", the key used as the base filter on
        // every layer built in this class.
        properties.add("layerIndex", new JsonPrimitive(floor));

        // Only the floor-up and floor-down markers pass text; other callers pass null and get no
        // "text" property.
        if (text != null) {
            properties.add("text", new JsonPrimitive(text));
        }
        return properties;
    }

    /**
     * Create origin options for the step.
     */
    private static FenrelioAnnotationOptions createOriginOptions(Context context,
                                                                  RouteStep step,
                                                                  RouteRequest request,
                                                                  RouteOptionsFactory optionsFactory) {
        Object mapboxOptions;
        // The origin marker uses the first coordinate of the step, where the segment begins.
        LatLng position = step.getCoordinates().get(0);

        // Marker render mode 1 builds a MarkerViewOptions, mode 2 builds a GeoJSON point with its
        // own symbol layer, and any other value builds GL MarkerOptions. Every marker builder
        // below repeats this three-way choice.
        if (optionsFactory.getMarkerRenderMode() == 1) {
            MarkerViewOptions markerViewOptions = optionsFactory.createOriginOptions(context,
                    step.getFloor());
            markerViewOptions.position(position);
            mapboxOptions = markerViewOptions;

        } else if (optionsFactory.getMarkerRenderMode() == 2) {
            // Longitude comes first, as GeoJSON point coordinates require.
            Feature feature = Feature.fromGeometry(Point.fromCoordinates(new double[]{position.getLongitude(),
                    position.getLatitude()}),
                    featureProperties(step.getFloor(), null));

            int uniqueId = Utils.getUniqueInt();
            // The id joins the prefix, the unique number and the step's destination name, and the
            // layer id below uses the same number and name.
            String sourceId = PREFIX_ORIGIN_SOURCE + uniqueId + "-" + step.getDestinationName();
            GeoJsonSource source = new GeoJsonSource(sourceId, feature);
            String layerId = PREFIX_ORIGIN_LAYER + uniqueId + "-" + step.getDestinationName();

            // Unlike the line layers, these options are given no feature collection, only the
            // source, image and symbol layer.
            FenrelioLayerOptions layerOptions = new FenrelioLayerOptions()
                    .withBaseFilters("layerIndex")
                    .withImage("route-origin-image", optionsFactory.getOriginDrawable())
                    .withSource(source)
                    .withSymbolLayer(new SymbolLayer(layerId, sourceId)
                            .withProperties(optionsFactory.createOriginProperties(context, step.getFloor())));
            mapboxOptions = layerOptions;

        } else {
            MarkerOptions markerOptions = optionsFactory.createOriginGlOptions(context, step.getFloor());
            markerOptions.position(position);
            mapboxOptions = markerOptions;
        }
        // The floor is the step's own, and global follows this segment's factory and the request.
        return new FenrelioAnnotationOptions.Builder()
                .withOptions(mapboxOptions)
                .floor(step.getFloor())
                .global(isGlobal(request, optionsFactory))
                .build();
    }

    /**
     * Create destination options for the step.
     */
    private static FenrelioAnnotationOptions createDestinationOptions(Context context,
                                                                       RouteStep step,
                                                                       RouteRequest request,
                                                                       RouteOptionsFactory optionsFactory) {
        Object mapboxOptions;
        // The destination uses the last coordinate of the final step, where the route ends,
        // whereas origin and waypoint markers use a step's first coordinate.
        LatLng position = step.getCoordinates().get(step.getCoordinates().size() - 1);

        // This follows the same three render modes as the origin marker, with the destination
        // image and properties.
        if (optionsFactory.getMarkerRenderMode() == 1) {
            MarkerViewOptions markerViewOptions = optionsFactory.createDestinationOptions(context,
                    step.getFloor());
            markerViewOptions.position(position);
            mapboxOptions = markerViewOptions;

        } else if (optionsFactory.getMarkerRenderMode() == 2) {
            Feature feature = Feature.fromGeometry(Point.fromCoordinates(new double[]{position.getLongitude(),
                    position.getLatitude()}),
                    featureProperties(step.getFloor(), null));

            int uniqueId = Utils.getUniqueInt();
            String sourceId = PREFIX_DESTINATION_SOURCE + uniqueId + "-" + step.getDestinationName();
            GeoJsonSource source = new GeoJsonSource(sourceId, feature);
            String layerId = PREFIX_DESTINATION_LAYER + uniqueId + "-" + step.getDestinationName();

            FenrelioLayerOptions layerOptions = new FenrelioLayerOptions()
                    .withBaseFilters("layerIndex")
                    .withImage("route-destination-image", optionsFactory.getDestinationDrawable())
                    .withSource(source)
                    .withSymbolLayer(new SymbolLayer(layerId, sourceId)
                            .withProperties(optionsFactory.createDestinationProperties(context, step.getFloor())));
            mapboxOptions = layerOptions;

        } else {
            MarkerOptions markerOptions = optionsFactory.createDestinationGlOptions(context,
                    step.getFloor());
            markerOptions.position(position);
            mapboxOptions = markerOptions;
        }
        return new FenrelioAnnotationOptions.Builder()
                .withOptions(mapboxOptions)
                .floor(step.getFloor())
                .global(isGlobal(request, optionsFactory))
                .build();
    }

    /**
     * Create waypoint options for the step.
     */
    private static FenrelioAnnotationOptions createWaypointOptions(Context context,
                                                                    RouteStep step,
                                                                    RouteRequest request,
                                                                    RouteOptionsFactory optionsFactory) {
        Object mapboxOptions;
        // The cast requires a WaypointRouteStep; collectWaypointRouteSteps returns only steps of
        // that type.
        Waypoint waypoint = ((WaypointRouteStep) step).getWaypoint();
        // Placed at the waypoint step's first coordinate.
        LatLng position = step.getCoordinates().get(0);

        // The marker-view and GL paths also pass the Waypoint itself to the factory, while the
        // symbol-layer path passes only the floor.
        if (optionsFactory.getMarkerRenderMode() == 1) {
            MarkerViewOptions markerViewOptions = optionsFactory.createWaypointOptions(context,
                    waypoint,
                    step.getFloor());
            markerViewOptions.position(position);
            mapboxOptions = markerViewOptions;

        } else if (optionsFactory.getMarkerRenderMode() == 2) {
            Feature feature = Feature.fromGeometry(Point.fromCoordinates(new double[]{position.getLongitude(),
                    position.getLatitude()}),
                    featureProperties(step.getFloor(), null));

            int uniqueId = Utils.getUniqueInt();
            String sourceId = PREFIX_WAYPOINT_SOURCE + uniqueId + "-" + step.getDestinationName();
            GeoJsonSource source = new GeoJsonSource(sourceId, feature);
            String layerId = PREFIX_WAYPOINT_LAYER + uniqueId + "-" + step.getDestinationName();

            FenrelioLayerOptions layerOptions = new FenrelioLayerOptions()
                    .withBaseFilters("layerIndex")
                    .withImage("route-waypoint-image", optionsFactory.getWaypointDrawable())
                    .withSource(source)
                    .withSymbolLayer(new SymbolLayer(layerId, sourceId)
                            .withProperties(optionsFactory.createWaypointProperties(context, step.getFloor())));
            mapboxOptions = layerOptions;

        } else {
            MarkerOptions markerOptions = optionsFactory.createWaypointGlOptions(context,
                    waypoint,
                    step.getFloor());
            markerOptions.position(position);
            mapboxOptions = markerOptions;
        }
        return new FenrelioAnnotationOptions.Builder()
                .withOptions(mapboxOptions)
                .floor(step.getFloor())
                .global(isGlobal(request, optionsFactory))
                .build();
    }

    /**
     * Collect the last steps of the segments that are followed by a higher floor.
     */
    private static List<RouteStep> collectFloorUpRouteSteps(List<RouteSegment> segments,
                                                            RouteStep destinationStep) {
        List<RouteStep> waypoints = new ArrayList<>();

        // Start from the beginning.
        for (RouteSegment segment : segments) {
            // The last step of a segment is where the route leaves that floor, and the marker is
            // later placed at that step's last coordinate.
            RouteStep step = segment.steps.get(segment.steps.size() - 1);
            int nextFloorIndex = getFloorIndexOfNextSegment(segments, segment, destinationStep);

            // Example: segments on floors 0, 1, 1 with the destination on floor 1 yield one step,
            // the end of the floor 0 segment. The last segment compares against the destination
            // floor, which is its own, so it never yields one. Neighbours split by a waypoint on
            // one floor compare equal and yield none.
            if (step.getFloor() < nextFloorIndex) {
                waypoints.add(step);
            }
        }
        return waypoints;
    }

    /**
     * Collect the last steps of the segments that are followed by a lower floor.
     */
    private static List<RouteStep> collectFloorDownRouteSteps(List<RouteSegment> segments,
                                                              RouteStep destinationStep) {
        List<RouteStep> waypoints = new ArrayList<>();

        // Start from the beginning.
        for (RouteSegment segment : segments) {
            RouteStep step = segment.steps.get(segment.steps.size() - 1);
            int nextFloorIndex = getFloorIndexOfNextSegment(segments, segment, destinationStep);

            // Example: segments on floors 2, 0 with the destination on floor 0 yield the end of
            // the floor 2 segment. Equal floors yield nothing, as in the floor-up case.
            if (step.getFloor() > nextFloorIndex) {
                waypoints.add(step);
            }
        }
        return waypoints;
    }

    /**
     * Helper method for finding out the next floor.
     */
    private static int getFloorIndexOfNextSegment(List<RouteSegment> segments,
                                                  RouteSegment segment,
                                                  RouteStep destinationStep) {
        int nextFloorIndex;
        // indexOf finds the given segment by identity.
        int index = segments.indexOf(segment);

        // Use the destination floor when there is no next segment.
        if (index < segments.size() - 1) {
            // The pre-increment moves to the following segment before reading it.
            RouteSegment nextSegment = segments.get(++index);
            // This reads the next segment's last step, but all steps in a segment share its floor,
            // so the value equals the next segment's floor.
            RouteStep nextFloorFirstStep = nextSegment.steps.get(nextSegment.steps.size() - 1);
            nextFloorIndex = nextFloorFirstStep.getFloor();

        } else {
            // The last segment falls back to the destination's floor, which is that segment's own
            // floor because the destination is the route's final step.
            nextFloorIndex = destinationStep.getFloor();
        }
        return nextFloorIndex;
    }

    /**
     * Create floor up options for the step.
     */
    private static FenrelioAnnotationOptions createFloorUpOptions(Context context,
                                                                   RouteStep step,
                                                                   RouteRequest request,
                                                                   RouteOptionsFactory routeOptionsFactory) {
        Object mapboxOptions;
        // The marker goes at the step's last coordinate, where the route leaves the floor.
        LatLng position = step.getCoordinates().get(step.getCoordinates().size() - 1);

        if (routeOptionsFactory.getMarkerRenderMode() == 1) {
            MarkerViewOptions markerViewOptions = routeOptionsFactory.createFloorUpOptions(context,
                    step.getFloor());
            markerViewOptions.position(position);
            mapboxOptions = markerViewOptions;

        } else if (routeOptionsFactory.getMarkerRenderMode() == 2) {
            // Floor-change symbols are the only features here that carry text, read from a string
            // resource.
            Feature feature = Feature.fromGeometry(Point.fromCoordinates(new double[]{position.getLongitude(),
                    position.getLatitude()}),
                    featureProperties(step.getFloor(), context.getString(R.string.sp_route_floor_up_text)));

            int uniqueId = Utils.getUniqueInt();
            String sourceId = PREFIX_FLOOR_UP_SOURCE + uniqueId + "-" + step.getDestinationName();
            GeoJsonSource source = new GeoJsonSource(sourceId, feature);
            String layerId = PREFIX_FLOOR_UP_LAYER + uniqueId + "-" + step.getDestinationName();

            FenrelioLayerOptions layerOptions = new FenrelioLayerOptions()
                    .withBaseFilters("layerIndex")
                    .withImage("route-floor-up-image", routeOptionsFactory.getFloorUpDrawable())
                    .withSource(source)
                    .withSymbolLayer(new SymbolLayer(layerId, sourceId)
                            .withProperties(routeOptionsFactory.createFloorUpProperties(context,
                                    step.getFloor())));
            mapboxOptions = layerOptions;

        } else {
            MarkerOptions markerOptions = routeOptionsFactory.createFloorUpGlOptions(context,
                    step.getFloor());
            markerOptions.position(position);
            mapboxOptions = markerOptions;
        }
        return new FenrelioAnnotationOptions.Builder()
                .withOptions(mapboxOptions)
                .floor(step.getFloor())
                .global(isGlobal(request, routeOptionsFactory))
                .build();
    }

    /**
     * Create floor down options for the step.
     */
    private static FenrelioAnnotationOptions createFloorDownOptions(Context context,
                                                                     RouteStep step,
                                                                     RouteRequest request,
                                                                     RouteOptionsFactory routeOptionsFactory) {
        Object mapboxOptions;
        // As with floor up, the marker sits at the step's last coordinate.
        LatLng position = step.getCoordinates().get(step.getCoordinates().size() - 1);

        if (routeOptionsFactory.getMarkerRenderMode() == 1) {
            MarkerViewOptions markerViewOptions = routeOptionsFactory.createFloorDownOptions(context,
                    step.getFloor());
            markerViewOptions.position(position);
            mapboxOptions = markerViewOptions;

        } else if (routeOptionsFactory.getMarkerRenderMode() == 2) {
            // The text comes from the floor-down string resource.
            Feature feature = Feature.fromGeometry(Point.fromCoordinates(new double[]{position.getLongitude(),
                    position.getLatitude()}),
                    featureProperties(step.getFloor(), context.getString(R.string.sp_route_floor_down_text)));

            int uniqueId = Utils.getUniqueInt();
            String sourceId = PREFIX_FLOOR_DOWN_SOURCE + uniqueId + "-" + step.getDestinationName();
            GeoJsonSource source = new GeoJsonSource(sourceId, feature);
            String layerId = PREFIX_FLOOR_DOWN_LAYER + uniqueId + "-" + step.getDestinationName();

            FenrelioLayerOptions layerOptions = new FenrelioLayerOptions()
                    .withBaseFilters("layerIndex")
                    .withImage("route-floor-down-image", routeOptionsFactory.getFloorDownDrawable())
                    .withSource(source)
                    .withSymbolLayer(new SymbolLayer(layerId, sourceId)
                            .withProperties(routeOptionsFactory.createFloorDownProperties(context, step.getFloor())));
            mapboxOptions = layerOptions;

        } else {
            MarkerOptions markerOptions = routeOptionsFactory.createFloorDownGlOptions(context,
                    step.getFloor());
            markerOptions.position(position);
            mapboxOptions = markerOptions;
        }
        return new FenrelioAnnotationOptions.Builder()
                .withOptions(mapboxOptions)
                .floor(step.getFloor())
                .global(isGlobal(request, routeOptionsFactory))
                .build();
    }

    /**
     * Create objects for the steps that are waypoints.
     */
    private static List<RouteStep> collectWaypointRouteSteps(List<RouteSegment> segments,
                                                             RouteStep destinationStep) {
        // Waypoint steps are collected in route order, segment by segment.
        List<RouteStep> waypoints = new ArrayList<>();

        for (RouteSegment segment : segments) {
            for (RouteStep step : segment.steps) {

                // Collect all other waypoints outside the destination.
                if (step instanceof WaypointRouteStep
                        && step != destinationStep) {
                    waypoints.add(step);
                }
            }
        }
        return waypoints;
    }

    /**
     * Find the segment which contains the step.
     */
    private static RouteSegment getRouteSegment(List<RouteSegment> segments, RouteStep step) {
        // The first segment whose list contains the step wins, using List.contains, which relies
        // on the step's equals.
        for (RouteSegment segment : segments) {
            if (segment.steps.contains(step)) {
                return segment;
            }
        }
        // Callers here pass steps taken from the segments or from the route's step list, which
        // createRouteSegments spreads across the segments.
        return null;
    }

    /**
     * Merge the features of the line and symbol layer annotations into a single annotation.
     */
    private static List<FenrelioAnnotationOptions> coalesce(Context context,
                                                             List<FenrelioAnnotationOptions> annotations,
                                                             RouteOptionsFactory defaultOptionsFactory) {

        // Create features from the annotations.
        List<Feature> features = new ArrayList<>();
        // Annotations that are not merged keep their original relative order after the merged
        // line.
        List<FenrelioAnnotationOptions> others = new ArrayList<>();

        for (FenrelioAnnotationOptions options : annotations) {

            // Only FenrelioLayerOptions are merged; marker views, GL markers and polylines go
            // straight to others.
            if (options.getMapboxOptions() instanceof FenrelioLayerOptions) {
                FenrelioLayerOptions layerOptions = ((FenrelioLayerOptions) options.getMapboxOptions());

                // Features keep their own layerIndex properties, so each feature still records its
                // floor after the merge.
                if (layerOptions.getLayer() instanceof LineLayer) {
                    if (layerOptions.getFeatureCollection() != null) {
                        features.addAll(layerOptions.getFeatureCollection().getFeatures());
                    }

                } else if (layerOptions.getLayer() instanceof SymbolLayer) {
                    // Symbol layers that carry a feature collection add their features to the same
                    // merged collection; those without one stay separate.
                    if (layerOptions.getFeatureCollection() != null) {
                        features.addAll(layerOptions.getFeatureCollection().getFeatures());
                    } else {
                        others.add(options);
                    }
                }
            } else {
                others.add(options);
            }
        }
        // The result always starts with exactly one line annotation, even when no features were
        // collected. The markers and polylines, and symbol layers without a feature collection,
        // follow it as they are.
        List<FenrelioAnnotationOptions> optimized = new ArrayList<>();

        // Build line options.
        optimized.add(createFrom(context, features, defaultOptionsFactory));
        optimized.addAll(others);
        return optimized;
    }

    /**
     * Create route line options using {@link FenrelioLayerOptions}.
     */
    private static FenrelioAnnotationOptions createFrom(Context context,
                                                         List<Feature> features,
                                                         RouteOptionsFactory defaultOptionsFactory) {
        // Features from all routes go into one collection, backing one source and one line layer.
        FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);

        // Create data source.
        int uniqueId = Utils.getUniqueInt();
        String sourceId = PREFIX_LINE_SOURCE + uniqueId;
        GeoJsonSource source = new GeoJsonSource(sourceId, featureCollection);

        // Create layer.
        String layerId = PREFIX_LINE_LAYER + uniqueId;

        // Styling comes from the default factory with line and segment floor 0, so all merged
        // features share one set of line properties and per-segment factories no longer shape the
        // line.
        FenrelioLayerOptions layerOptions = new FenrelioLayerOptions()
                .withFeatureCollection(featureCollection)
                .withBaseFilters("layerIndex")
                .withSource(source)
                .withLineLayer(new LineLayer(layerId, sourceId)
                        .withProperties(defaultOptionsFactory.createRouteLineProperties(context, 0, 0)));
        // The merged annotation uses floor 0 and is not global, whatever floors the routes use;
        // only the layerIndex property on each feature records the floor.
        FenrelioAnnotationOptions options = new FenrelioAnnotationOptions.Builder()
                .withFenrelioLayerOptions(layerOptions)
                .floor(0)
                .global(false)
                .build();
        return options;
    }

    /**
     * A run of consecutive steps on one floor, ending at most at one waypoint step. It does not
     * override equals, so the list lookups in this class match segments by identity.
     */
    private static class RouteSegment {
        /**
         * Steps are kept in route order; the first and last steps supply the origin and
         * floor-change positions.
         */
        private final List<RouteStep> steps = new ArrayList<>();
        /**
         * The floor shared by every step in the segment.
         */
        private final int index;
        /**
         * Null until createRouteSegments or completeRouteOptionsFactoryConfiguration assigns it.
         */
        private RouteOptionsFactory factory;

        private RouteSegment(int index) {
            this.index = index;
        }

        @Override
        public String toString() {
            return RouteSegment.class.getSimpleName()
                    + "@" + Integer.toHexString(hashCode())
                    + " [index=" + index
                    + ", steps=" + steps + "]";
        }
    }

    /**
     * The floor on which line annotations are drawn, together with the segments drawn there.
     */
    private static class RouteLine {
        /**
         * This holds either the line's own segment or every segment, depending on the route line
         * mode, and is reversed in place before the annotations are built.
         */
        private final List<RouteSegment> floors = new ArrayList<>();
        private final int index;

        private RouteLine(int index) {
            this.index = index;
        }

        @Override
        public String toString() {
            return RouteLine.class.getSimpleName()
                    + "@" + Integer.toHexString(hashCode())
                    + " [index=" + index + "]";
        }
    }
}
