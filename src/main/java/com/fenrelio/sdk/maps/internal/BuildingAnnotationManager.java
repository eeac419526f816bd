/*
 * Keeps map annotations in step with the active floor of a building on a Mapbox map. Callers add
 * annotation wrappers through add, which sorts them into a floor list and a global list. Global
 * ones go on the map at once. Style-layer ones also go on at once and are narrowed by a layerIndex
 * filter. Other floor ones exist on the map only while their floor equals currentFloorIndex.
 * setLevel drives floor changes: it takes floor annotations off the map, adds back the matching
 * ones in batches and reapplies layer filters through update. A deprecated path handles raw map
 * ids by hiding and showing them per level key instead of removing them.
 */
package com.fenrelio.sdk.maps.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.BaseMarkerOptions;
import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillExtrusionLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Filter;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.fenrelio.sdk.maps.MapUtils;
import com.fenrelio.sdk.maps.FenrelioAnnotation;
import com.fenrelio.sdk.maps.FenrelioAnnotationOptions;
import com.fenrelio.sdk.maps.FenrelioLayer;
import com.fenrelio.sdk.maps.FenrelioLayerOptions;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.maps.FenrelioMarker;
import com.fenrelio.sdk.maps.FenrelioPolygon;
import com.fenrelio.sdk.maps.FenrelioPolyline;
import com.fenrelio.sdk.utils.internal.DrawableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The responsibility of this class is managing annotations on floor levels.
 */
public class BuildingAnnotationManager {

    private final static String TAG = BuildingAnnotationManager.class.getSimpleName();
    /**
     * Ids currently shown in the deprecated path; hideVisibleAnnotations hides each one and then
     * clears the set.
     */
    private Set<Long> currentVisibleAnnotations = new HashSet<>();
    /**
     * Alpha a polyline or polygon had before it was hidden, so showing it restores its own value
     * rather than a fixed one; an entry is written on the first hide and removed when the
     * annotation is shown.
     */
    private Map<Long, Float> storedAlphaOfHiddenAnnotations = new HashMap<>();
    /**
     * Deprecated path: annotation ids grouped under level keys of the form
     * "unknown_building-<floor>"; floor 2 gives "unknown_building-2".
     */
    private Map<String, Set<Long>> annotationsByLevel = new HashMap<>();
    /**
     * Level key whose annotations are shown in the deprecated path; "no_building" means none.
     */
    private String currentVisibleLevel = "no_building";
    /**
     * Integer.MAX_VALUE marks that no building is active; it is also the value the layer filters
     * compare layerIndex against, so in that state layers show only features whose layerIndex
     * equals it.
     */
    private int currentFloorIndex = Integer.MAX_VALUE;
    /**
     * Floor-bound wrappers. Layer wrappers stay on the map and are filtered, while the others are
     * on the map only while their floor matches currentFloorIndex.
     */
    private final Vector<FenrelioAnnotation> floorAnnotations = new Vector<>();
    /**
     * Wrappers added to the map regardless of floor; setLevel never removes or re-adds them.
     */
    private final Vector<FenrelioAnnotation> globalAnnotations = new Vector<>();
    private final FenrelioMap fenrelioMap;

    public BuildingAnnotationManager(FenrelioMap fenrelioMap) {
        this.fenrelioMap = fenrelioMap;
    }

    /**
     * Drops the id from every level set so later level switches no longer show it; the map
     * annotation and any stored alpha are left untouched.
     */
    @Deprecated
    public void removeAnnotation(long annotationId) {
        for (Set<Long> levelAnnotations : annotationsByLevel.values()) {
            levelAnnotations.remove(annotationId);
        }
    }

    /**
     * Ids the map does not know are ignored. Polylines and polygons get back their stored alpha
     * only if one was stored, marker views are made visible, and other annotation types only join
     * the visible set.
     */
    @Deprecated
    private void showAnnotation(long annotationId) {
        Annotation annotation = fenrelioMap.getMapboxMap().getAnnotation(annotationId);
        if (annotation != null) {
            currentVisibleAnnotations.add(annotationId);
            if (annotation instanceof Polyline) {
                if (storedAlphaOfHiddenAnnotations.containsKey(annotationId)) {
                    ((Polyline) annotation).setAlpha(storedAlphaOfHiddenAnnotations.remove(annotationId));
                }
            } else if (annotation instanceof Polygon) {
                if (storedAlphaOfHiddenAnnotations.containsKey(annotationId)) {
                    ((Polygon) annotation).setAlpha(storedAlphaOfHiddenAnnotations.remove(annotationId));
                }
            } else if (annotation instanceof MarkerView) {
                ((MarkerView) annotation).setVisible(true);
            }
        }
    }

    /**
     * Lines and polygons are hidden with alpha 0. Their previous alpha is stored only on the first
     * hide, so hiding twice keeps the real value rather than 0. Callers pass false for
     * removeFromVisible when they clear the visible set themselves.
     */
    @Deprecated
    private void hideAnnotation(long annotationId, boolean removeFromVisible) {
        Annotation annotation = fenrelioMap.getMapboxMap().getAnnotation(annotationId);
        if (annotation != null) {
            if (removeFromVisible)
                currentVisibleAnnotations.remove(annotationId);

            if (annotation instanceof Polyline) {
                if (!storedAlphaOfHiddenAnnotations.containsKey(annotationId))
                    storedAlphaOfHiddenAnnotations.put(annotationId, ((Polyline) annotation).getAlpha());
                ((Polyline) annotation).setAlpha(0f);
            } else if (annotation instanceof Polygon) {
                if (!storedAlphaOfHiddenAnnotations.containsKey(annotationId))
                    storedAlphaOfHiddenAnnotations.put(annotationId, ((Polygon) annotation).getAlpha());
                ((Polygon) annotation).setAlpha(0f);
            } else if (annotation instanceof MarkerView) {
                ((MarkerView) annotation).setVisible(false);
            }
        }
    }

    @Deprecated
    private void hideVisibleAnnotations() {
        // Passes false because removing from currentVisibleAnnotations while iterating over it
        // would throw ConcurrentModificationException; the set is cleared after the loop instead.
        for (Long annotationId : currentVisibleAnnotations)
            hideAnnotation(annotationId, false);
        currentVisibleAnnotations.clear();
    }

    @Deprecated
    public void setActiveLevel(String buildingId, int floor) {
        // A null or "no_building" id hides everything that is shown and resets the level key.
        if ((buildingId == null) || buildingId.equals("no_building")) {
            hideVisibleAnnotations();
            currentVisibleLevel = "no_building";
        } else {
            // Levels are keyed by floor only, the given building id is not used
            buildingId = "unknown_building";

            String newVisibleLevel = String.format(Locale.US, "%s-%d", buildingId, floor);
            // The same level returns early, leaving the shown annotations and the visible set as
            // they are.
            if (newVisibleLevel.equals(currentVisibleLevel))
                return;

            // The old level is hidden before the new one is shown, so an id on both levels ends up
            // visible.
            hideVisibleAnnotations();
            Set<Long> levelAnnotations = annotationsByLevel.get(newVisibleLevel);
            if (levelAnnotations != null) {
                for (Long annotationId : levelAnnotations) {
                    showAnnotation(annotationId);
                }
            }
            currentVisibleLevel = newVisibleLevel;
        }
    }

    @Deprecated
    public void addAnnotationFloor(long annotationId, int floor) {
        String buildingId = "unknown_building";

        String buildingVisibleLevel = String.format(Locale.US, "%s-%d", buildingId, floor);
        // The level set is created on first use of a key.
        if (!annotationsByLevel.containsKey(buildingVisibleLevel))
            annotationsByLevel.put(buildingVisibleLevel, new HashSet<>());
        annotationsByLevel.get(buildingVisibleLevel).add(annotationId);
        // An annotation added for the level on display is shown at once; otherwise it is hidden
        // and dropped from the visible set. For example, with level "unknown_building-1" on
        // display, floor 3 is hidden.
        if (buildingVisibleLevel.equals(currentVisibleLevel))
            showAnnotation(annotationId);
        else
            hideAnnotation(annotationId, true);
    }

    public FenrelioAnnotation add(Context context, FenrelioAnnotationOptions options) {
        FenrelioAnnotation annotation = null;

        // Null options return null without touching the map.
        if (options != null) {
            Object mapboxOptions = options.getMapboxOptions();


            // The wrapper class is picked by the type of the map options, tested in this order;
            // the first match wins.
            if (mapboxOptions instanceof BaseMarkerViewOptions) {
                annotation = new com.fenrelio.sdk.maps.FenrelioMarkerView(options);
            } else if (mapboxOptions instanceof BaseMarkerOptions) {
                annotation = new FenrelioMarker(options);
            } else if (mapboxOptions instanceof PolylineOptions) {
                annotation = new FenrelioPolyline(options);
            } else if (mapboxOptions instanceof PolygonOptions) {
                annotation = new FenrelioPolygon(options);
            } else if (mapboxOptions instanceof FenrelioLayerOptions) {
                // A layer whose id is already on the map returns the wrapper that owns it instead
                // of making a second one. If no tracked wrapper owns it, a new one is created and
                // addLayer does not add the layer again.
                FenrelioAnnotation duplicate = findDuplicate((FenrelioLayerOptions) mapboxOptions);
                if (duplicate != null) {
                    return duplicate;
                }
                annotation = new FenrelioLayer(options);
            }

            if (annotation != null) {
                // Annotation is based on some of the mapbox options
                if (options.isGlobal()) {
                    // Global annotations go on the map immediately and ignore the floor.
                    globalAnnotations.add(annotation);
                    addToMap(context, annotation);
                } else {
                    floorAnnotations.add(annotation);
                    // Layers always go on the map and are then filtered to the current floor.
                    // Other floor annotations are added only when their floor is the active one;
                    // otherwise they wait for setLevel to add them.
                    if (mapboxOptions instanceof FenrelioLayerOptions) {
                        addToMap(context, annotation);
                        update((FenrelioLayerOptions) mapboxOptions);
                    } else if (currentFloorIndex == options.getFloor()) {
                        addToMap(context, annotation);
                    }
                }

            } else {
                // Options of any other type are rejected rather than tracked without a map object.
                throw new UnsupportedOperationException("Not supported: " + options);
            }
        }
        return annotation;

    }

    /**
     * Marker, polyline and polygon options are added to the map, and the returned map object is
     * stored in the wrapper. Layer options add image, source and layer in that order, so the
     * source is present when the layer that draws from it is added.
     */
    private void addToMap(Context context, FenrelioAnnotation annotation) {
        Object mapboxOptions = annotation.getOptions().getMapboxOptions();

        if (mapboxOptions instanceof BaseMarkerViewOptions) {
            annotation.setConcreteView(fenrelioMap.getMapboxMap().addMarker((BaseMarkerViewOptions) mapboxOptions));
        } else if (mapboxOptions instanceof BaseMarkerOptions) {
            annotation.setConcreteView(fenrelioMap.getMapboxMap().addMarker((BaseMarkerOptions) mapboxOptions));
        } else if (mapboxOptions instanceof PolylineOptions) {
            annotation.setConcreteView(fenrelioMap.getMapboxMap().addPolyline((PolylineOptions) mapboxOptions));
        } else if (mapboxOptions instanceof PolygonOptions) {
            annotation.setConcreteView(fenrelioMap.getMapboxMap().addPolygon((PolygonOptions) mapboxOptions));
        } else if (mapboxOptions instanceof FenrelioLayerOptions) {
            FenrelioLayerOptions options = (FenrelioLayerOptions) mapboxOptions;
            addImage(context, options);
            addSource(options);
            addLayer(options);
        }
    }

    /**
     * Each image id is registered with a bitmap decoded from its drawable resource. Ids the map
     * already has are skipped, so images shared by several layers are added once.
     */
    private void addImage(Context context, FenrelioLayerOptions options) {
        if (options.getImages() != null) {
            HashMap<String, Integer> images = options.getImages();
            for (String imageId : images.keySet()) {
                // Add the image if cant get it from map
                if (fenrelioMap.getMapboxMap().getImage(imageId) == null) {
                    fenrelioMap.getMapboxMap().addImage(imageId, DrawableUtils.toBitmap(context.getResources(), images.get(imageId)));
                }
            }
        }
    }

    private void addSource(FenrelioLayerOptions options) {
        if (options.getSource() != null) {
            // Skips a source id the map already has, so several layers sharing one source add it
            // once.
            if (!MapUtils.containsSource(fenrelioMap, options.getSource().getId())) {
                fenrelioMap.getMapboxMap().addSource(options.getSource());
            }
        }
    }

    private void addLayer(FenrelioLayerOptions options) {
        if (options.getLayer() != null) {
            // Skips a layer id that is already on the map, so a repeated add does not insert the
            // same layer twice.
            if (!MapUtils.containsLayer(fenrelioMap, options.getLayer().getId())) {
                fenrelioMap.getMapboxMap().addLayer(options.getLayer());
            }
        }
    }

    /**
     * Remove a list of annotations
     */
    public void remove(List<FenrelioAnnotation> annotations) {
        for (FenrelioAnnotation a : annotations) {
            remove(a);
        }
    }

    /**
     * Remove an annotation
     */
    public void remove(FenrelioAnnotation annotation) {
        // The floor list is searched first; the global list is searched only when the floor list
        // had no match.
        if (!remove(floorAnnotations, annotation)) {
            remove(globalAnnotations, annotation);
        }
    }

    private boolean remove(Vector<FenrelioAnnotation> annotations, FenrelioAnnotation annotation) {
        for (FenrelioAnnotation a : annotations) {
            if (a.equals(annotation)) {
                Object mapboxOptions = a.getOptions().getMapboxOptions();
                // Layer annotations take their layer and source out of the style; the others are
                // removed from the map by their id.
                if (mapboxOptions instanceof FenrelioLayerOptions) {
                    FenrelioLayerOptions options = (FenrelioLayerOptions) a.getOptions().getMapboxOptions();
                    if (options.getLayer() != null)
                        fenrelioMap.getMapboxMap().removeLayer(options.getLayer());
                    if (options.getSource() != null)
                        fenrelioMap.getMapboxMap().removeSource(options.getSource());
                    annotations.remove(a);
                } else {
                    annotations.remove(a);
                    fenrelioMap.getMapboxMap().removeAnnotation(a.getId());

                }
                // Returning right after removing from the vector ends the for-each loop before it
                // can throw ConcurrentModificationException.
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the annotations and layer features of the given floor and hides the others.
     *
     * @param id                building id, null or "no-building" when no building is active
     * @param currentFloorIndex floor index to show
     */
    public void setLevel(String id, int currentFloorIndex) {
        if ((id == null) || id.equals("no-building")) {
            // A null or "no-building" id takes the non-layer floor annotations off the map and
            // filters layers against Integer.MAX_VALUE. That filter uses only layerIndex and drops
            // the layer's base filters and custom statement.
            this.currentFloorIndex = Integer.MAX_VALUE;
            removeFloorAnnotationsFromMap();
            // Hide all layers
            for (FenrelioAnnotation a : floorAnnotations) {
                if (a.getOptions().getMapboxOptions() instanceof FenrelioLayerOptions) {
                    FenrelioLayerOptions opt = (FenrelioLayerOptions) a.getOptions().getMapboxOptions();
                    applyFilter(opt.getLayer(), Filter.all(Filter.eq("layerIndex", this.currentFloorIndex)));
                }
            }
        } else {
            // Only a real floor change rebuilds the floor annotations: all are taken off the map,
            // the matching ones are added back, and the map is refreshed.
            if (this.currentFloorIndex != currentFloorIndex) {
                this.currentFloorIndex = currentFloorIndex;
                removeFloorAnnotationsFromMap();
                addAnnotationsToFloor(floorAnnotations, currentFloorIndex);
                fenrelioMap.refresh();
            }
            // Update layer filters also when the floor did not change
            for (FenrelioAnnotation a : floorAnnotations) {
                if (a.getOptions().getMapboxOptions() instanceof FenrelioLayerOptions) {
                    update((FenrelioLayerOptions) a.getOptions().getMapboxOptions());
                }
            }
        }
    }

    private void addAnnotationsToFloor(Vector<FenrelioAnnotation> floorAnnotations, int floor) {
        // An empty floor list skips all the batch calls.
        if (!floorAnnotations.isEmpty()) {
            // Annotations and their options are kept in matching order
            List<FenrelioAnnotation> markerViewAnnotations = new ArrayList<>();
            List<BaseMarkerViewOptions> markerViewOptions = new ArrayList<>();
            List<FenrelioAnnotation> markerAnnotations = new ArrayList<>();
            List<BaseMarkerOptions> markerOptions = new ArrayList<>();
            List<FenrelioAnnotation> polylineAnnotations = new ArrayList<>();
            List<PolylineOptions> polylineOptions = new ArrayList<>();
            List<FenrelioAnnotation> polygonAnnotations = new ArrayList<>();
            List<PolygonOptions> polygonOptions = new ArrayList<>();

            List<FenrelioLayerOptions> layerOptions = new ArrayList<>();

            for (FenrelioAnnotation a : floorAnnotations) {
                FenrelioAnnotationOptions options = a.getOptions();
                Object mapboxOptions = options.getMapboxOptions();
                // Add layers
                if (mapboxOptions instanceof FenrelioLayerOptions) {
                    // Layers are collected whatever their floor, because they stay on the map and
                    // only their filter changes.
                    layerOptions.add((FenrelioLayerOptions) mapboxOptions);
                } else if (options.getFloor() == floor) {
                    // Add annotations
                    if (mapboxOptions instanceof BaseMarkerViewOptions) {
                        markerViewAnnotations.add(a);
                        markerViewOptions.add((BaseMarkerViewOptions) mapboxOptions);
                    } else if (mapboxOptions instanceof BaseMarkerOptions) {
                        markerAnnotations.add(a);
                        markerOptions.add((BaseMarkerOptions) mapboxOptions);
                    } else if (mapboxOptions instanceof PolylineOptions) {
                        polylineAnnotations.add(a);
                        polylineOptions.add((PolylineOptions) mapboxOptions);
                    } else if (mapboxOptions instanceof PolygonOptions) {
                        polygonAnnotations.add(a);
                        polygonOptions.add((PolygonOptions) mapboxOptions);
                    }
                }
            }

            // Add marker views
            List<MarkerView> resultMarkerViews = fenrelioMap.getMapboxMap().addMarkerViews(markerViewOptions);
            // Result i goes to the wrapper at index i, since the annotation and option lists were
            // filled in the same order. For example, the second marker option's map object goes to
            // the second marker wrapper.
            for (int i = 0; i < resultMarkerViews.size(); i++) {
                markerViewAnnotations.get(i).setConcreteView(resultMarkerViews.get(i));
            }
            // Add markers
            List<Marker> resultMarkers = fenrelioMap.getMapboxMap().addMarkers(markerOptions);
            for (int i = 0; i < resultMarkers.size(); i++) {
                markerAnnotations.get(i).setConcreteView(resultMarkers.get(i));
            }
            // Add polylines
            List<Polyline> resultPolylines = fenrelioMap.getMapboxMap().addPolylines(polylineOptions);
            for (int i = 0; i < resultPolylines.size(); i++) {
                polylineAnnotations.get(i).setConcreteView(resultPolylines.get(i));
            }

            // Add polygons
            List<Polygon> resultPolygons = fenrelioMap.getMapboxMap().addPolygons(polygonOptions);
            for (int i = 0; i < resultPolygons.size(); i++) {
                polygonAnnotations.get(i).setConcreteView(resultPolygons.get(i));
            }

            // Update layer filters
            for (FenrelioLayerOptions o : layerOptions) {
                // Layer filters are reapplied so they pick up the currentFloorIndex set by
                // setLevel.
                update(o);
            }
        }
    }

    private void removeFloorAnnotationsFromMap() {
        for (FenrelioAnnotation a : floorAnnotations) {
            long id = a.getId();
            // An id of -1 is not passed to removeAnnotation; reset is still called on every
            // wrapper, layer ones included.
            if (id != -1) {
                fenrelioMap.getMapboxMap().removeAnnotation(id);
            }
            a.reset();
        }
        fenrelioMap.refresh();
    }

    @Nullable
    public FenrelioAnnotation getAnnotation(long id) {
        // Looks up floor annotations first, then global ones, by getId; null when neither list has
        // a match.
        FenrelioAnnotation a = getAnnotation(id, this.floorAnnotations);
        return a == null ? getAnnotation(id, this.globalAnnotations) : a;
    }

    private FenrelioAnnotation getAnnotation(long id, Vector<FenrelioAnnotation> annotations) {
        for (FenrelioAnnotation a : annotations) {
            if (a.getId() == id) {
                return a;
            }
        }
        return null;

    }

    /**
     * Filter Fenrelio GEOJSON layers by the current floor and focused building
     */
    public void update(FenrelioLayerOptions options) {
        if (fenrelioMap != null) {
            // With a focused building, only the base filter names "layerIndex" and "buildingRef"
            // produce statements, and any other name is ignored. The custom statement is appended
            // and everything is joined with all(). For example, base filters [layerIndex,
            // buildingRef] on floor 2 in building "b1" give all(layerIndex == 2, buildingRef ==
            // "b1").
            if (fenrelioMap.getFocusedBuilding() != null) {
                String focusedBuilding = fenrelioMap.getFocusedBuilding().getId();
                List<Filter.Statement> filters = new ArrayList<>();
                for (String s : options.getBaseFilters()) {
                    if (s.equals("layerIndex")) {
                        filters.add(Filter.eq("layerIndex", currentFloorIndex));
                    } else if (s.equals("buildingRef")) {
                        filters.add(Filter.eq("buildingRef", focusedBuilding));
                    }
                }
                if (options.getFilterStatement() != null) {
                    filters.add(options.getFilterStatement());
                }
                Filter.Statement[] result = new Filter.Statement[filters.size()];
                result = filters.toArray(result);
                applyFilter(options.getLayer(), Filter.all(result));
            } else {
                // No focused building, filter by floor only
                if (options.getFilterStatement() != null) {
                    applyFilter(options.getLayer(), Filter.all(Filter.eq("layerIndex", currentFloorIndex), options.getFilterStatement()));
                } else {
                    applyFilter(options.getLayer(), Filter.all(Filter.eq("layerIndex", currentFloorIndex)));
                }
            }
        }
    }


    private static void applyFilter(Layer layer, Filter.Statement statement) {
        // The filter is set through the concrete layer class; a null layer or any other layer type
        // is left unchanged.
        if (layer instanceof CircleLayer) {
            ((CircleLayer) layer).setFilter(statement);
        } else if (layer instanceof FillLayer) {
            ((FillLayer) layer).setFilter(statement);
        } else if (layer instanceof LineLayer) {
            ((LineLayer) layer).setFilter(statement);
        } else if (layer instanceof SymbolLayer) {
            ((SymbolLayer) layer).setFilter(statement);
        } else if (layer instanceof FillExtrusionLayer) {
            ((FillExtrusionLayer) layer).setFilter(statement);
        }
    }

    private FenrelioAnnotation findDuplicate(FenrelioLayerOptions options) {
        // A wrapper is looked up by layer id only when the map already has that layer; the lookup
        // can still return null if no tracked wrapper owns it.
        if (options.getLayer() != null) {
            if (MapUtils.containsLayer(fenrelioMap, options.getLayer().getId())) {
                return getAnnotation(options.getLayer().getId());
            }
        }
        return null;
    }

    public List<FenrelioAnnotation> getAnnotations() {
        // Returns a new list with floor annotations first, then global ones; changing it leaves
        // the manager's vectors as they are.
        List<FenrelioAnnotation> annotations = new ArrayList<>();
        annotations.addAll(floorAnnotations);
        annotations.addAll(globalAnnotations);
        return annotations;
    }

    private FenrelioAnnotation getAnnotation(String id) {
        // Matches by style layer id, so only layer annotations can be found; floor ones are
        // preferred over global ones.
        FenrelioAnnotation annotation = getAnnotation(floorAnnotations, id);
        return annotation != null ? annotation : getAnnotation(globalAnnotations, id);
    }

    private static FenrelioAnnotation getAnnotation(List<FenrelioAnnotation> annotations, String id) {
        for (FenrelioAnnotation a : annotations) {
            if (a.getOptions().getMapboxOptions() instanceof FenrelioLayerOptions) {
                FenrelioLayerOptions options = (FenrelioLayerOptions) a.getOptions().getMapboxOptions();
                // A wrapper whose layer is null never matches; compareTo == 0 is plain string
                // equality.
                if (options.getLayer() != null && options.getLayer().getId().compareTo(id) == 0) {
                    return a;
                }
            }
        }
        return null;
    }

}
