/*
 * Converts GeoJSON objects held as org.json trees into Mapbox annotation option objects: markers
 * for points, polylines for lines and polygons for rings. Parsing runs top-down, from a Feature or
 * FeatureCollection through each feature's geometry to its coordinate arrays, and the getLatLng
 * helpers turn each GeoJSON position into a LatLng. Results come back as untyped lists, either
 * flat or grouped by each feature's integer "layerIndex" property. Every method is static, and the
 * only shared state is one empty JSONObject used in place of missing properties. Malformed input
 * surfaces as a JSONException from the org.json getters.
 */
package com.fenrelio.sdk.maps.internal;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoJSONAnnotationFactory {

    /**
     * Used whenever a feature's "properties" key is absent or JSON null, so the later has("area")
     * and optInt("layerIndex", 0) lookups find no keys and fall back to their defaults instead of
     * failing.
     */
    private final static JSONObject emptyJSON = new JSONObject();

    /**
     * GeoJSON positions put longitude first, so index 1 becomes the latitude and index 0 the
     * longitude: [13.4, 52.5] yields LatLng(52.5, 13.4). A third element such as altitude is
     * ignored, and a position with fewer than two numbers throws JSONException.
     */
    public static LatLng getLatLng(JSONArray jsonLL) throws JSONException {
        return new LatLng(jsonLL.getDouble(1), jsonLL.getDouble(0));
    }

    /**
     * Reading starts at index skipFirst, so earlier positions are dropped: four positions with
     * skipFirst 1 give three LatLngs. A skipFirst at or past the array length gives an empty list.
     */
    public static ArrayList<LatLng> getLatLngList(JSONArray jsonCoordinates, int skipFirst) throws JSONException {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (int i = skipFirst; i < jsonCoordinates.length(); i++) {
            latLngs.add(getLatLng(jsonCoordinates.getJSONArray(i)));
        }
        return latLngs;
    }

    /**
     * Reads every position of a one-level array, as in LineString or MultiPoint coordinates; each
     * element must itself be a position array.
     */
    private static ArrayList<LatLng> getLatLngList(JSONArray jsonCoordinates) throws JSONException {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < jsonCoordinates.length(); i++) {
            latLngs.add(getLatLng(jsonCoordinates.getJSONArray(i)));
        }
        return latLngs;
    }

    /**
     * Two levels deep, matching Polygon rings or MultiLineString lines: each inner array becomes
     * one LatLng list, kept in source order.
     */
    private static ArrayList<ArrayList<LatLng>> getLatLngListArray(JSONArray jsonCoordinates) throws JSONException {
        ArrayList<ArrayList<LatLng>> latLngs = new ArrayList<>();
        for (int i = 0; i < jsonCoordinates.length(); i++) {
            latLngs.add(getLatLngList(jsonCoordinates.getJSONArray(i)));
        }
        return latLngs;
    }

    /**
     * Three levels deep, matching MultiPolygon coordinates: polygons, then their rings, then
     * positions.
     */
    private static ArrayList<ArrayList<ArrayList<LatLng>>> getLatLngListArrayList(JSONArray jsonCoordinates) throws JSONException {
        ArrayList<ArrayList<ArrayList<LatLng>>> latLngs = new ArrayList<>();
        for (int i = 0; i < jsonCoordinates.length(); i++) {
            latLngs.add(getLatLngListArray(jsonCoordinates.getJSONArray(i)));
        }
        return latLngs;
    }

    /**
     * Each line of the MultiLineString becomes its own PolylineOptions, so a geometry with three
     * lines yields three polylines in source order.
     */
    private static ArrayList<PolylineOptions> fromMultiLineStringGeometry(JSONObject geojson) throws JSONException {
        JSONArray coords = geojson.getJSONArray("coordinates");
        ArrayList<ArrayList<LatLng>> ll = getLatLngListArray(coords);
        ArrayList<PolylineOptions> polylineOptions = new ArrayList<>();
        for (ArrayList<LatLng> ll2 : ll) {
            PolylineOptions polylineOption = new PolylineOptions();
            polylineOption.addAll(ll2);
            polylineOptions.add(polylineOption);
        }
        return polylineOptions;
    }

    /**
     * Each ring becomes a separate PolygonOptions, so a polygon given with an outer ring and one
     * inner ring comes back as two PolygonOptions, one per ring.
     */
    private static ArrayList<PolygonOptions> fromPolygonGeometry(JSONObject geom) throws JSONException {
        JSONArray coords = geom.getJSONArray("coordinates");
        ArrayList<ArrayList<LatLng>> ll = getLatLngListArray(coords);
        ArrayList<PolygonOptions> polygonOptions = new ArrayList<>();
        for (ArrayList<LatLng> ll2 : ll) {
            PolygonOptions polygonOption = new PolygonOptions();
            polygonOption.addAll(ll2);
            polygonOptions.add(polygonOption);
        }
        return polygonOptions;
    }

    /**
     * Keeps the per-polygon grouping: the outer list has one entry per polygon, each holding one
     * PolygonOptions per ring; optionsFromGeoJSONGeometry flattens it.
     */
    private static ArrayList<ArrayList<PolygonOptions>> fromMultiPolygonGeometry(JSONObject geom) throws JSONException {
        JSONArray coords = geom.getJSONArray("coordinates");
        ArrayList<ArrayList<ArrayList<LatLng>>> ll = getLatLngListArrayList(coords);
        ArrayList<ArrayList<PolygonOptions>> polygonOptions = new ArrayList<>();
        for (ArrayList<ArrayList<LatLng>> polygon : ll) {
            ArrayList<PolygonOptions> childPolygons = new ArrayList<>();
            for (ArrayList<LatLng> child : polygon) {
                PolygonOptions polygonOption = new PolygonOptions();
                polygonOption.addAll(child);
                childPolygons.add(polygonOption);
            }
            polygonOptions.add(childPolygons);
        }
        return polygonOptions;
    }

    /**
     * Builds one polyline through all positions of the LineString, in order.
     */
    private static PolylineOptions fromLineStringGeometry(JSONObject geom) throws JSONException {
        JSONArray coords = geom.getJSONArray("coordinates");
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(getLatLngList(coords));
        return polylineOptions;
    }

    /**
     * Returns a MarkerViewOptions, while MultiPoint yields plain MarkerOptions, so callers get
     * different marker classes depending on the geometry type. Here the coordinates are a single
     * position, not an array of positions.
     */
    private static MarkerViewOptions fromPointGeometry(JSONObject geom) throws JSONException {
        JSONArray coords = geom.getJSONArray("coordinates");
        MarkerViewOptions markerOptions = new MarkerViewOptions();
        markerOptions.position(getLatLng(coords));
        return markerOptions;
    }

    /**
     * One MarkerOptions per position, in source order.
     */
    private static ArrayList<MarkerOptions> fromMultiPointGeometry(JSONObject geom) throws JSONException {
        JSONArray coords = geom.getJSONArray("coordinates");
        ArrayList<LatLng> listLatLngs = getLatLngList(coords);
        ArrayList<MarkerOptions> options = new ArrayList<>();
        for (LatLng latLng : listLatLngs) {
            MarkerOptions marker = new MarkerOptions();
            marker.position(latLng);
            options.add(marker);
        }
        return options;
    }

    /**
     * Dispatches on the geometry "type" string, compared case-sensitively; a type not listed here
     * adds nothing, so the result is an empty list rather than an error. Single-result types add
     * one element and the others add all of theirs, so the list mixes option classes and callers
     * must check each element's type.
     */
    private static ArrayList<Object> optionsFromGeoJSONGeometry(JSONObject jsonGeometry) throws JSONException {
        String geometryType = jsonGeometry.getString("type");
        ArrayList<Object> options = new ArrayList<>();
        if (geometryType.equals("Point")) {
            options.add(fromPointGeometry(jsonGeometry));
        } else if (geometryType.equals("Polygon")) {
            options.addAll(fromPolygonGeometry(jsonGeometry));
        } else if (geometryType.equals("LineString")) {
            options.add(fromLineStringGeometry(jsonGeometry));
        } else if (geometryType.equals("MultiLineString")) {
            options.addAll(fromMultiLineStringGeometry(jsonGeometry));
        } else if (geometryType.equals("MultiPoint")) {
            options.addAll(fromMultiPointGeometry(jsonGeometry));
        } else if (geometryType.equals("MultiPolygon")) {
            // Flattening the per-polygon lists means a MultiPolygon of two polygons with two rings
            // each adds four PolygonOptions.
            ArrayList<ArrayList<PolygonOptions>> multiPolygonOptions = fromMultiPolygonGeometry(jsonGeometry);
            for (ArrayList<PolygonOptions> polOpts : multiPolygonOptions) {
                options.addAll(polOpts);
            }
        } else if (geometryType.equals("GeometryCollection")) {
            // Each member geometry is converted recursively and its options appended in order;
            // nested collections recurse further.
            JSONArray geometries = jsonGeometry.getJSONArray("geometries");
            for (int i = 0; i < geometries.length(); i++) {
                options.addAll(optionsFromGeoJSONGeometry(geometries.getJSONObject(i)));
            }
        }
        return options;
    }

    /**
     * A feature without a "geometry" object throws JSONException, while missing or null properties
     * are tolerated.
     */
    private static ArrayList<Object> optionsFromGeoJSONFeature(JSONObject feature) throws JSONException {
        JSONObject jsonGeometry = feature.getJSONObject("geometry");
        JSONObject jsonProperties;
        if (feature.has("properties") && !feature.isNull("properties")) {
            jsonProperties = feature.getJSONObject("properties");
        } else {
            jsonProperties = emptyJSON;
        }
        ArrayList<Object> annotations = new ArrayList<>();
        // Only Point features consult "area"; other geometry types ignore it even when present.
        // When present, the value must be a JSON object or getJSONObject throws.
        if (jsonGeometry.getString("type").equals("Point")) {
            // With point type feature, use "area" object in properties
            // as geometry object to construct an annotation
            if (jsonProperties.has("area"))
                annotations.addAll(optionsFromGeoJSONGeometry(jsonProperties.getJSONObject("area")));
        }
        // Added after any area options, so a Point feature with a Polygon area yields
        // [PolygonOptions, MarkerViewOptions].
        annotations.addAll(optionsFromGeoJSONGeometry(jsonGeometry));
        return annotations;
    }

    /**
     * Groups options by each feature's integer "layerIndex" property, which defaults to 0 when it
     * or the properties are missing, and also when the value cannot be read as a number. Any
     * top-level type other than Feature or FeatureCollection throws IllegalArgumentException.
     */
    public static HashMap<Integer, ArrayList<Object>> optionsByLayerFromGeoJSON(JSONObject jsonGeoJSON) throws JSONException {
        String geoJSONType = jsonGeoJSON.getString("type");
        HashMap<Integer, ArrayList<Object>> optionsByLayer = new HashMap<>();
        if (geoJSONType.equals("Feature")) {
            JSONObject jsonProperties;
            if (jsonGeoJSON.has("properties") && !jsonGeoJSON.isNull("properties")) {
                jsonProperties = jsonGeoJSON.getJSONObject("properties");
            } else {
                jsonProperties = emptyJSON;
            }
            // A lone Feature gives a map with exactly one key.
            optionsByLayer.put(
                    jsonProperties.optInt("layerIndex", 0),
                    optionsFromGeoJSONFeature(jsonGeoJSON));

        } else if (geoJSONType.equals("FeatureCollection")) {
            JSONArray features = jsonGeoJSON.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                JSONObject jsonProperties;
                if (feature.has("properties") && !feature.isNull("properties")) {
                    jsonProperties = feature.getJSONObject("properties");
                } else {
                    jsonProperties = emptyJSON;
                }
                int layerIndex = jsonProperties.optInt("layerIndex", 0);
                ArrayList<Object> featureOptions = optionsFromGeoJSONFeature(feature);
                // Features sharing a layer are collected into the same list
                ArrayList<Object> layerOptions = optionsByLayer.get(layerIndex);
                // The first feature of a layer stores its own list as the map value, and later
                // features of that layer append into it: layer indexes 2, missing, 2 give keys 2
                // and 0, with key 2 holding the first and third features' options in feature
                // order.
                if (layerOptions == null) {
                    optionsByLayer.put(layerIndex, featureOptions);
                } else {
                    layerOptions.addAll(featureOptions);
                }
            }
        } else {
            throw new IllegalArgumentException("Provided GeoJSON object must be Feature or FeatureCollection");
        }
        return optionsByLayer;
    }

    /**
     * Creates a list of annotation options objects parsed from GeoJSON
     *
     * @param jsonGeoJSON Source GeoJSON as JSONObject
     * @return List of annotation options, possibly empty
     * @throws JSONException
     */
    public static ArrayList<Object> optionsFromGeoJSON(JSONObject jsonGeoJSON) throws JSONException {
        String geoJSONType = jsonGeoJSON.getString("type");
        ArrayList<Object> annotations = new ArrayList<>();
        if (geoJSONType.equals("Feature")) {
            JSONObject jsonProperties;
            if (jsonGeoJSON.has("properties") && !jsonGeoJSON.isNull("properties")) {
                jsonProperties = jsonGeoJSON.getJSONObject("properties");
            } else {
                jsonProperties = emptyJSON;
            }
            jsonProperties.optInt("layerIndex", 0);
            annotations.addAll(optionsFromGeoJSONFeature(jsonGeoJSON));
        } else if (geoJSONType.equals("FeatureCollection")) {
            // Options of all features are concatenated in feature order whatever their layerIndex;
            // optionsByLayerFromGeoJSON is the grouping variant.
            JSONArray features = jsonGeoJSON.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                JSONObject jsonProperties;
                if (feature.has("properties") && !feature.isNull("properties")) {
                    jsonProperties = feature.getJSONObject("properties");
                } else {
                    jsonProperties = emptyJSON;
                }
                jsonProperties.optInt("layerIndex", 0);
                annotations.addAll(optionsFromGeoJSONFeature(feature));
            }
        } else {
            // As in the layered variant, only Feature and FeatureCollection are accepted at the
            // top level.
            throw new IllegalArgumentException("Provided GeoJSON object must be Feature or FeatureCollection");
        }
        return annotations;
    }

    /**
     * Adds LatLng points from the GeoJSON Feature object to the PolylineOption object.
     *
     * @param jsonGeoJSON Source GeoJSON as JSONObject
     * @param polylineOptions Target polyline options
     * @throws JSONException
     */
    public static void addToPolylineOptions(JSONObject jsonGeoJSON, PolylineOptions polylineOptions) throws JSONException {
        // Expects a Feature whose geometry coordinates are a flat array of positions, as for
        // LineString or MultiPoint; Point or Polygon coordinates throw JSONException. Points are
        // appended after any already in polylineOptions, so repeated calls extend one line.
        JSONArray jsonCoordinates = jsonGeoJSON.getJSONObject("geometry").getJSONArray("coordinates");
        polylineOptions.addAll(getLatLngList(jsonCoordinates));
    }
}
