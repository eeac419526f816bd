/*
 * Turns JSON feature collections into MetaFeature lists through pluggable MetaFeatureParser
 * strategies. parseFeatures walks the "features" array and hands each element to the given parser,
 * falling back to the shared default parser. The default parser also reads floor lists, nested
 * floor features through parseFloors, and geometry. The Mapbox parser takes coordinates from a
 * Mapbox GeoJSON layout. The beacon parser adds iBeacon major and minor, the tracking id and
 * rssi1m, read directly from "properties". Field extraction is delegated to JSONContract.
 */
package com.fenrelio.sdk.meta;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.meta.internal.JSONContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaFeatureFactory {
    /**
     * DefaultParser has no fields, so this one instance serves every call that uses the default
     * parser.
     */
    private static final MetaFeatureParser DEFAULT_PARSER = new DefaultParser();

    /**
     * Builds light floor features that carry only title, floor, building, subtype, tags and
     * geometry. The id, coordinates and beacon fields keep the builder defaults.
     */
    private static ArrayList<MetaFeature> parseFloors(JSONArray floorJsonArray) {
        // Null input yields null rather than an empty list, which leaves MetaFeature.getFloors to
        // substitute an empty list.
        if (floorJsonArray != null) {
            ArrayList<MetaFeature> result = new ArrayList<>();

            for (int i = 0; i < floorJsonArray.length(); i++) {
                try {
                    JSONObject json = floorJsonArray.getJSONObject(i);
                    MetaFeature feature = new MetaFeature.Builder()
                            .title(JSONContract.getTitle(json))
                            .floor(JSONContract.getFloor(json, Integer.MIN_VALUE))
                            .building(JSONContract.getBuildingReference(json))
                            .subtype(JSONContract.getSubType(json))
                            .tags(JSONContract.getTagsList(json))
                            .geometryJson(JSONContract.getGeometryJson(json))
                            .build();
                    result.add(feature);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        return null;
    }

    public static ArrayList<MetaFeature> parseFeatures(@Nullable MetaFeatureParser parser, JSONObject featureCollection) {
        // Without a "features" key the result is an empty list, never null.
        if (featureCollection.has("features")) {
            if (parser == null) {
                // Fall back to default parser.
                parser = MetaFeatureFactory.getDefaultParser();
            }

            try {
                JSONArray features = featureCollection.getJSONArray("features");

                ArrayList<MetaFeature> result = new ArrayList<MetaFeature>();
                for (int j = 0; j < features.length(); j++) {
                    MetaFeature feature = MetaFeatureFactory.parseFeature(
                            parser,
                            features.getJSONObject(j)
                    );
                    // Results keep the input order. Whatever the parser returns is added as is,
                    // null included.
                    result.add(feature);
                }

                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new ArrayList<MetaFeature>();
    }

    public static MetaFeature parseFeature(@NonNull MetaFeatureParser parser, JSONObject json) {
        return parser.parseFeature(json);
    }

    public static MetaFeatureParser getDefaultParser() {
        return DEFAULT_PARSER;
    }

    public static MetaFeatureParser createMapboxGeoJsonParser() {
        // Creates a new anonymous parser on each call. Unlike the default parser, it reads no
        // floor lists, floors or geometry, and it gets coordinates through the Mapbox GeoJSON
        // helpers of JSONContract.
        return new MetaFeatureParser() {
            @Override
            public MetaFeature parseFeature(JSONObject json) {
                return new MetaFeature.Builder()
                        .id(JSONContract.getId(json))
                        .title(JSONContract.getTitle(json))
                        .building(JSONContract.getBuildingReference(json))
                        .floor(JSONContract.getFloor(json, Integer.MIN_VALUE))
                        .latitude(JSONContract.getLatitudeFromMapboxGeoJson(json, -1d))
                        .longitude(JSONContract.getLongitudeFromMapboxGeoJson(json, -1d))
                        .icon(JSONContract.getIconUrl(json))
                        .subtype(JSONContract.getSubType(json))
                        .tags(JSONContract.getTagsList(json))
                        .hasArea(JSONContract.hasArea(json))
                        .localRef(JSONContract.getLocalRef(json))
                        .build();
            }
        };
    }

    public static MetaFeatureParser createBeaconParser() {
        // Returns a new instance on each call. The parser holds only constants, so a single
        // instance could also be reused.
        return new BeaconParser();
    }

    private MetaFeatureFactory() {
        // Static factory.
    }

    private static class BeaconParser implements MetaFeatureParser {
        private final static String IBEACONDATA = "ibeaconData";
        private final static String MAJOR = "major";
        private final static String MINOR = "minor";
        private final static String ASSET_TRACKING_ID = "assetTrackingId";
        private final static String RSSI1M = "rssi1m";

        @Override
        public MetaFeature parseFeature(JSONObject json) {
            return new MetaFeature.Builder()
                    .id(JSONContract.getId(json))
                    .title(JSONContract.getTitle(json))
                    .building(JSONContract.getBuildingReference(json))
                    .floor(JSONContract.getFloor(json, Integer.MIN_VALUE))
                    .latitude(JSONContract.getLatitude(json, -1d))
                    .longitude(JSONContract.getLongitude(json, -1d))
                    .icon(JSONContract.getIconUrl(json))
                    .subtype(JSONContract.getSubType(json))
                    .tags(JSONContract.getTagsList(json))
                    .hasArea(JSONContract.hasArea(json))
                    .localRef(JSONContract.getLocalRef(json))
                    .assetTrackingId(getAssetTrackingId(json))
                    .rssi1m(getRssi1m(json))
                    .major(getMajor(json))
                    .minor(getMinor(json))
                    .build();
        }

        /**
         * Reads properties.ibeaconData.major as text and trims it, so " 42 " parses to 42. A
         * missing object or key, or text such as "abc", prints the stack trace and gives -1, the
         * builder's value for no major.
         */
        private static int getMajor(JSONObject json) {
            try {
                String majorValue = json
                        .getJSONObject("properties")
                        .getJSONObject(IBEACONDATA)
                        .getString(MAJOR).trim();
                return Integer.parseInt(majorValue);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Same path and fallback as getMajor, for the minor key.
         */
        private static int getMinor(JSONObject json) {
            try {
                String minorValue = json
                        .getJSONObject("properties")
                        .getJSONObject(IBEACONDATA)
                        .getString(MINOR).trim();
                return Integer.parseInt(minorValue);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Returns an empty string when properties or the key is missing, matching the builder
         * default.
         */
        private static String getAssetTrackingId(JSONObject json) {
            try {
                return json
                        .getJSONObject("properties")
                        .getString(ASSET_TRACKING_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Reads properties.rssi1m with getInt. It falls back to 0, the builder default, when the
         * value is missing or not numeric.
         */
        private static int getRssi1m(JSONObject json) {
            try {
                return json
                        .getJSONObject("properties")
                        .getInt(RSSI1M);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * The parser behind getDefaultParser and the fallback for a null parser. It is the only one of
     * the three parsers that fills floorIndexList, floorNameList, floors and geometryJson.
     */
    private static class DefaultParser implements MetaFeatureParser {
        public DefaultParser() {
            // Default constructor for default instance.
        }

        @Override
        public MetaFeature parseFeature(JSONObject json) {
            return new MetaFeature.Builder()
                    .id(JSONContract.getId(json))
                    .title(JSONContract.getTitle(json))
                    .building(JSONContract.getBuildingReference(json))
                    .floor(JSONContract.getFloor(json, Integer.MIN_VALUE))
                    .latitude(JSONContract.getLatitude(json, -1d))
                    .longitude(JSONContract.getLongitude(json, -1d))
                    .icon(JSONContract.getIconUrl(json))
                    .subtype(JSONContract.getSubType(json))
                    .tags(JSONContract.getTagsList(json))
                    .hasArea(JSONContract.hasArea(json))
                    .localRef(JSONContract.getLocalRef(json))
                    .floorIndexList(JSONContract.getFloorIndexList(json))
                    .floorNameList(JSONContract.getFloorNameList(json))
                    .floors(parseFloors(JSONContract.getFloors(json)))
                    .geometryJson(JSONContract.getGeometryJson(json))
                    .build();
        }
    }
}
