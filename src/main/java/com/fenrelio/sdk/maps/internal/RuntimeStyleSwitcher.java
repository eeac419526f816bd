/*
 * Lets a map style switch building and floor at runtime without reloading the style. setBaseStyle
 * scans the style JSON and records each layer whose filter contains equality tests on both
 * buildingRef and layerIndex. applyLevelStyle later rebuilds each recorded filter into a Mapbox
 * filter statement, replacing those two values with the requested building and floor, and sets it
 * on the layer found by id and type. The map reference and the override list are the only state
 * the two calls share, so setBaseStyle must run first.
 */
package com.fenrelio.sdk.maps.internal;

import android.support.annotation.NonNull;
import android.util.Log;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillExtrusionLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Filter;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.fenrelio.sdk.utils.internal.Monitor;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeStyleSwitcher {

    private static final String TAG = RuntimeStyleSwitcher.class.getSimpleName();

    //Filter1
    private static final String LESSER_THAN = "<";
    private static final String GREATER_THAN = ">";
    private static final String NOT_EQUALS = "!=";
    private static final String EQUALS = "==";

    private static final String GREATER_THAN_OR_EQUALS = ">=";
    private static final String LESSER_THAN_OR_EQUALS = "<=";

    //FilterIn
    private static final String IN = "in";
    private static final String NOT_IN = "!in";

    //FilterHas
    private static final String HAS = "has";
    private static final String NOT_HAS = "!has";

    //FilterLogical
    private static final String ALL = "all";
    private static final String ANY = "any";
    private static final String NONE = "none";

    private static final String BUILDING_REF = "buildingRef";
    private static final String LAYER_INDEX = "layerIndex";

    private static final String FILTER = "filter";
    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String LAYERS = "layers";

    private MapboxMap mapboxMap;
    /**
     * Each setBaseStyle call appends to this list and never clears it, so layers recorded by
     * earlier calls stay.
     */
    private List<StyleLayerOverride> overrides = new Vector<>();

    /**
     * Only filters and type are checked before recording, and ID is read with getString, so a
     * matching layer without an id throws and ends the scan. A JSONException stops the loop but
     * keeps the overrides already added.
     */
    public void setBaseStyle(MapboxMap mapboxMap, JSONObject style) {
        this.mapboxMap = mapboxMap;

        JSONArray layers = null;
        try {
            layers = style.getJSONArray(LAYERS);

            for (int i = 0; i < layers.length(); i++) {
                JSONObject layer = layers.getJSONObject(i);

                JSONArray filters = layer.optJSONArray(FILTER);
                if (filters != null && hasEqualsFilter(filters, BUILDING_REF) && hasEqualsFilter(filters, LAYER_INDEX) && layer.has(TYPE)) {

                    overrides.add(new StyleLayerOverride(
                            layer.getString(ID),
                            layer.getString(TYPE),
                            filters
                    ));
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "Failed to understand style json", e);
        }
    }

    /**
     * Rebuilds a JSON filter array recursively, using the operator in slot 0. Example:
     * ["all",["==","buildingRef","A"],["==","layerIndex",1]] with building "B" and floor 3 becomes
     * all(eq(buildingRef,"B"), eq(layerIndex,3)). An operator not listed returns null.
     */
    private Filter.Statement getFilter(JSONArray filter, String building, int floor, boolean allowBuildingRefHas) throws JSONException {
        String compareOperator = filter.getString(0);
        switch (compareOperator) {
            case LESSER_THAN:
                return Filter.lt(filter.getString(1), filter.get(2));
            case GREATER_THAN:
                return Filter.gt(filter.getString(1), filter.get(2));
            case NOT_EQUALS:
                return Filter.neq(filter.getString(1), filter.get(2));
            case EQUALS:
                String fieldName = filter.getString(1);
                if (BUILDING_REF.equals(fieldName)) {
                    // When set, the building test becomes a has test, so features of any building
                    // that carry the property match.
                    if (allowBuildingRefHas) {
                        return Filter.has(BUILDING_REF);
                    }
                    return Filter.eq(fieldName, building);
                } else if (LAYER_INDEX.equals(fieldName)) {
                    return Filter.eq(fieldName, floor);
                }

                // Equality tests on any other field keep their original value.
                return Filter.eq(filter.getString(1), filter.get(2));
            case GREATER_THAN_OR_EQUALS:
                return Filter.gte(filter.getString(1), filter.get(2));
            case LESSER_THAN_OR_EQUALS:
                return Filter.lte(filter.getString(1), filter.get(2));
            case IN:
                return Filter.in(filter.getString(1), extractVals(filter));
            case NOT_IN:
                return Filter.notIn(filter.getString(1), extractVals(filter));
            case HAS:
                return Filter.has(filter.getString(1));
            case NOT_HAS:
                return Filter.notHas(filter.getString(1));
            case ALL:
                return Filter.all(getSubFilters(filter, building, floor, allowBuildingRefHas));
            case ANY:
                return Filter.any(getSubFilters(filter, building, floor, allowBuildingRefHas));
            case NONE:
                return Filter.none(getSubFilters(filter, building, floor, allowBuildingRefHas));
        }

        return null;
    }

    /**
     * Keeps everything after the operator and field name, so ["in","class","a","b"] yields
     * ["a","b"].
     */
    private Object[] extractVals(JSONArray filter) throws JSONException {
        Object[] vals = new Object[filter.length() - 2];
        for (int i = 2; i < filter.length(); i++) {
            vals[i - 2] = filter.get(i);
        }

        return vals;
    }

    @NonNull
    private Filter.Statement[] getSubFilters(JSONArray filter, String building, int floor, boolean allowBuildingRefHas) throws JSONException {
        Filter.Statement[] filters = new Filter.Statement[filter.length() - 1];
        for (int i = 1; i < filter.length(); i++) {
            filters[i - 1] = getFilter(filter.getJSONArray(i), building, floor, allowBuildingRefHas);
        }

        return filters;
    }

    /**
     * Only descends into all and any, so an equality test nested under none or another operator is
     * not found.
     */
    private boolean hasEqualsFilter(JSONArray filter, String name) throws JSONException {
        if (filter == null) {
            return false;
        }

        if (filter.length() < 2) {
            return false;
        }

        if (filter.getString(0).equals(ALL) || filter.getString(0).equals(ANY)) {
            for (int i = 1; i < filter.length(); i++) {
                if (hasEqualsFilter(filter.getJSONArray(i), name)) {
                    return true;
                }
            }
        } else if (filter.getString(0).equals(EQUALS) && filter.getString(1).equals(name)) {
            return true;
        }
        return false;
    }

    private class StyleLayerOverride {
        public String layerId;
        public String layerType;
        public JSONArray originalFilter;

        public StyleLayerOverride(String layerId, String layerType, JSONArray originalFilter) {
            this.layerId = layerId;
            this.layerType = layerType;
            this.originalFilter = originalFilter;
        }
    }

    public void applyLevelStyle(String buildingRef, int layerIndex, boolean allowBuildingRefHas) {
        if (overrides == null) {
            return;
        }

        // The loop throws nothing outward, so a bad filter skips only its own layer.
        Monitor.add("[  MAP  ]", "runtime style: building=" + buildingRef + ", floor=" + layerIndex);

        for (StyleLayerOverride override : overrides) {
            Filter.Statement filters = null;
            try {
                filters = getFilter(override.originalFilter, buildingRef, layerIndex, allowBuildingRefHas);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to understand style json", e);
                continue;
            }
            // getLayerAs is generic, so the case label picks the layer class the filter is set on;
            // a missing id is reported to Monitor and the loop moves on.
            switch (override.layerType) {
                case "fill":
                    FillLayer fillLayer = mapboxMap.getLayerAs(override.layerId);
                    if (fillLayer != null) {
                        fillLayer.setFilter(filters);
                    } else {
                        Monitor.add("[ ERROR ]", "failed to set map filter: " + override.layerId);
                    }
                    break;

                case "line":
                    LineLayer lineLayer = mapboxMap.getLayerAs(override.layerId);
                    if (lineLayer != null) {
                        lineLayer.setFilter(filters);
                    } else {
                        Monitor.add("[ ERROR ]", "failed to set map filter: " + override.layerId);
                    }
                    break;

                case "symbol":
                    SymbolLayer symbolLayer = mapboxMap.getLayerAs(override.layerId);
                    if (symbolLayer != null) {
                        symbolLayer.setFilter(filters);
                    } else {
                        Monitor.add("[ ERROR ]", "failed to set map filter: " + override.layerId);
                    }
                    break;

                case "circle":
                    CircleLayer circleLayer = mapboxMap.getLayerAs(override.layerId);
                    if (circleLayer != null) {
                        circleLayer.setFilter(filters);
                    } else {
                        Monitor.add("[ ERROR ]", "failed to set map filter: " + override.layerId);
                    }
                    break;

                case "fill-extrusion":
                    FillExtrusionLayer extrusionLayer = mapboxMap.getLayerAs(override.layerId);
                    if (extrusionLayer != null) {
                        extrusionLayer.setFilter(filters);
                    } else {
                        Monitor.add("[ ERROR ]", "failed to set map filter: " + override.layerId);
                    }
                    break;

                // Layer types without a case here, such as raster or background, are reported and
                // left unchanged.
                default:
                    Monitor.add("[ ERROR ]", "unsupported layer type: " + override.layerType);
                    break;
            }
        }
    }
}
