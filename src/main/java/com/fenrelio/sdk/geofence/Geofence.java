package com.fenrelio.sdk.geofence;

import com.fenrelio.sdk.geofence.internal.BeaconfenceImpl;
import com.fenrelio.sdk.geofence.internal.CircularGeofenceImpl;
import com.fenrelio.sdk.geofence.internal.PolygonGeofenceImpl;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a geofenced area.
 * <h3>Life cycle of a Geofence</h3>
 * After creation a geofence is not active. It becomes active when added to the
 * {@link GeofencingApi}.
 */
public interface Geofence {
    /**
     * Used for specifying a transition of interest of entering a geofence.
     */
    int GEOFENCE_TRANSITION_ENTER = 4;

    /**
     * Used for specifying a transition of interest of exiting a geofence.
     */
    int GEOFENCE_TRANSITION_EXIT = 1;

    /**
     * Used for specifying a transition of interest of dwelling
     * within a geofenced area.
     */
    int GEOFENCE_TRANSITION_DWELL = 8;

    /**
     * Used to specify that the geofence never expires.
     */
    long NEVER_EXPIRE = -1;

    /**
     *
     * @return Request ID of the geofence.
     */
    String getRequestId();
    /**
     * Get an optional information text from a geofence.
     * @return String
     */
    String getInfo();

    /**
     * Get the transition types.
     * @return Integer used bitwise
     */
    int getTransitionTypes();
    /**
     * Helper class used for constructing {@link Geofence} object.
     */
    final class Builder {
        /**
         * The region kind the builder is locked into. The first region setter picks it, and a
         * setter for a different kind then throws.
         */
        private static final int GEOFENCE_NONE = 0;
        private static final int GEOFENCE_CIRCULAR = 1;
        private static final int GEOFENCE_POLYGONAL = 2;
        private static final int GEOFENCE_BEACON = 3;

        private int geofence_type = GEOFENCE_NONE;

        /**
         * NaN until setCircularRegion is called. Only circular geofences read these.
         */
        private double latitude = Double.NaN;
        private double longitude = Double.NaN;
        /**
         * Shared field: meters for circular regions, RSSI threshold for beacon regions.
         */
        private float radius = 50f;
        private String beaconIdentifier;
        private int rssi1m;
        private long durationMillis = 0;
        private int loiteringDelayMs = 0;
        private int notificationResponsivenessMs = 0;
        private String requestId = "";
        /**
         * Default is 4 | 1 = 5 (enter and exit). Dwell (8) must be added explicitly.
         */
        private int transitionTypes = GEOFENCE_TRANSITION_ENTER | GEOFENCE_TRANSITION_EXIT;
        private int levelIndex = 0;

        private String info = "";

        /**
         * Several exterior rings are allowed, for example one per MultiPolygon member. Holes go
         * into a separate flat list that is not tied to any exterior.
         */
        private List<double[][]> polygonExteriors = new LinkedList<>();
        private List<double[][]> polygonHoles = new LinkedList<>();

        /**
         * Throws IllegalStateException if no region setter was called. Beacon geofences receive no
         * level index and no notification responsiveness.
         */
        public Geofence build() {
            if (geofence_type == GEOFENCE_CIRCULAR) {
                return new CircularGeofenceImpl(
                        latitude,
                        longitude,
                        radius,
                        durationMillis,
                        loiteringDelayMs,
                        notificationResponsivenessMs,
                        requestId,
                        transitionTypes,
                        levelIndex,
                        info
                );
            } else if (geofence_type == GEOFENCE_POLYGONAL) {
                return new PolygonGeofenceImpl(
                        polygonExteriors, polygonHoles,
                        durationMillis,
                        loiteringDelayMs,
                        notificationResponsivenessMs,
                        requestId,
                        transitionTypes,
                        levelIndex,
                        info
                );
            } else if (geofence_type == GEOFENCE_BEACON) {
                return new BeaconfenceImpl(
                        beaconIdentifier,
                        rssi1m,
                        radius,
                        durationMillis,
                        loiteringDelayMs,
                        requestId,
                        transitionTypes,
                        info
                );
            } else {
                throw new IllegalStateException("No region information specified.");
            }
        }

        /**
         * Set an optional information text that is shown in geofencing events.
         * @param info Information text, cannot be null
         * @return Builder
         */
        public Builder setInfo(String info) {
            if (info == null) {
                throw new IllegalArgumentException("Info cannot be null");
            }
            this.info = info;

            return this;
        }

        /**
         * Set circular region.
         *
         * @param latitude  Latitude in WGS84, in degrees.
         * @param longitude Longitude in WGS84, in degrees
         * @param radius    Radius, in meters.
         * @return Builder
         */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            // Repeating a circular call for the same kind is allowed, and the later coordinates
            // replace the earlier ones.
            if (geofence_type != GEOFENCE_NONE && geofence_type != GEOFENCE_CIRCULAR) {
                throw new IllegalArgumentException("Cannot change or combine geofence type");
            }

            if (Double.isNaN(latitude) || Double.isNaN(longitude) || Double.isNaN(radius)) {
                throw new IllegalArgumentException("Parameters cannot be NaN");
            }

            geofence_type = GEOFENCE_CIRCULAR;

            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;

            return this;
        }

        /**
         * Add polygon external ring.
         * @param pointPairs Polygon ring as an array of coordinate pairs.
         * @return Builder
         */
        public Builder addPolygonRegionExterior(double[][] pointPairs) {

            if (geofence_type != GEOFENCE_NONE && geofence_type != GEOFENCE_POLYGONAL) {
                throw new IllegalArgumentException("Cannot change or combine geofence type");
            }

            for (double[] p : pointPairs) {
                if (p.length != 2) {
                    throw new IllegalArgumentException("The array must contain pairs");
                }
            }

            geofence_type = GEOFENCE_POLYGONAL;
            // The caller's array is stored as is, so changing it after this call changes the
            // stored ring.
            polygonExteriors.add(pointPairs);

            return this;
        }

        /**
         * Add polygon internal ring
         * @param pointPairs Polygon hole description
         * @return Builder
         */
        public Builder addPolygonRegionHole(double[][] pointPairs) {
            if (geofence_type != GEOFENCE_NONE && geofence_type != GEOFENCE_POLYGONAL) {
                throw new IllegalArgumentException("Cannot change or combine geofence type");
            }

            for (double[] p : pointPairs) {
                if (p.length != 2) {
                    throw new IllegalArgumentException("The array must contain pairs");
                }
            }

            geofence_type = GEOFENCE_POLYGONAL;
            polygonHoles.add(pointPairs);

            return this;
        }

        /**
         * Add beacon region.
         *
         * @param id            Beacon identifier.
         * @param rssiReference Reference RSSI (Received Signal Strength Indicator) at one meter
         *                      distance.
         * @param rssiThreshold Threshold used as the region radius.
         * @return Builder
         */
        public Builder addBeacon(String id, int rssiReference, float rssiThreshold) {
            if (geofence_type != GEOFENCE_NONE && geofence_type != GEOFENCE_BEACON) {
                throw new IllegalArgumentException("Cannot change or combine geofence type");
            }

            // rssiThreshold overwrites radius, the same field a circular region uses for meters.
            geofence_type = GEOFENCE_BEACON;
            this.beaconIdentifier = id;
            this.rssi1m = rssiReference;
            this.radius = rssiThreshold;

            return this;
        }

        /**
         * Sets level index.
         * @param levelIndex Level index
         * @return Builder
         */
        public Builder setLevelIndex(int levelIndex) {
            this.levelIndex = levelIndex;
            return this;
        }

        /**
         * Sets the expiration duration of the geofence.
         *
         * @param millis Duration in milliseconds. Default value is 0.
         * @return Builder
         * @see #NEVER_EXPIRE
         */
        public Builder setExpirationDuration(long millis) {
            // Default 0. Pass NEVER_EXPIRE (-1) for no expiry.
            this.durationMillis = millis;
            return this;
        }

        /**
         * The delay after entering the geofence, before notifying anybody. The delay defaults to 0.
         *
         * @param millis Time delay in milliseconds
         * @return Builder
         * @throws IllegalArgumentException if delay is negative
         */
        public Builder setLoiteringDelay(int millis) {
            if (millis < 0) {
                throw new IllegalArgumentException("Loitering delay cannot be negative. ");
            }

            this.loiteringDelayMs = millis;

            return this;
        }

        /**
         * Not implemented; always throws.
         *
         * @param millis Milliseconds
         * @return Builder
         * @throws IllegalStateException always
         */
        public Builder setNotificationResponsiveness(int millis) {
            // Because this always throws, notificationResponsivenessMs stays 0 in every built
            // geofence.
            throw new IllegalStateException("Not implemented. Sorry.");
        }

        /**
         * Sets the request ID of the geofence. This is a piece of arbitrary
         * data that can be chosen by the developer to identify the geofence.
         *
         * @param requestId Request ID
         * @return Builder
         */
        public Builder setRequestId(String requestId) {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID cannot be null");
            }
            this.requestId = requestId;
            return this;
        }

        /**
         * Sets desired transition types.
         *
         * @param types {@link #GEOFENCE_TRANSITION_ENTER},
         *              {@link #GEOFENCE_TRANSITION_EXIT} and
         *              {@link #GEOFENCE_TRANSITION_DWELL}.
         * @return Builder
         */
        public Builder setTransitionTypes(int types) {
            this.transitionTypes = types;
            return this;
        }

        private void addPolygonRing(JSONArray coordinates, int ring) throws JSONException {
            double[][] rdata = new double[coordinates.length()][2];
            for (int j = 0; j < coordinates.length(); j++) {
                // GeoJSON positions are [longitude, latitude] and are stored swapped, so [24.9,
                // 60.1] becomes {60.1, 24.9}.
                double lat = coordinates.getJSONArray(j).getDouble(1);
                double lng = coordinates.getJSONArray(j).getDouble(0);
                rdata[j][0] = lat;
                rdata[j][1] = lng;
            }
            // Following GeoJSON polygon layout, ring 0 is the exterior and every later ring is a
            // hole.
            if (ring == 0) {
                addPolygonRegionExterior(rdata);
            } else {
                addPolygonRegionHole(rdata);
            }
        }

        /**
         * Parse GeoJSON polygon structures.
         * Supports FeatureCollection, GeometryCollection, Feature, Polygon and MultiPolygon.
         * @param polygon GeoJSON
         * @return Builder
         * @throws JSONException if the type is unsupported or the structure is invalid
         */
        public Builder addPolygon(JSONObject polygon) throws JSONException {
            // If parsing throws midway, rings added before the failure stay in the builder.
            String type = polygon.optString("type");
            // A missing or unknown type falls to default and throws.
            switch (type) {
                case "FeatureCollection":
                    for (int i = 0; i < polygon.getJSONArray("features").length(); i++) {
                        // Unpack
                        JSONObject feature = polygon.getJSONArray("features").getJSONObject(i);
                        // Collections recurse, so nested features and geometry collections are
                        // followed to any depth.
                        this.addPolygon(feature);
                    }
                    break;
                case "GeometryCollection":
                    for (int i = 0; i < polygon.getJSONArray("geometries").length(); i++) {
                        JSONObject geometry = polygon.getJSONArray("geometries")
                                .getJSONObject(i);
                        this.addPolygon(geometry);
                    }
                    break;
                case "Feature": {
                    JSONObject geometry = polygon.getJSONObject("geometry");
                    this.addPolygon(geometry);
                    break;
                }
                case "Polygon":
                    for (int i = 0; i < polygon.getJSONArray("coordinates").length(); i++) {
                        JSONArray ringx = polygon.getJSONArray("coordinates").getJSONArray(i);
                        addPolygonRing(ringx, i);
                    }
                    break;
                case "MultiPolygon":
                    for (int i = 0; i < polygon.getJSONArray("coordinates").length(); i++) {
                        JSONArray poly = polygon.getJSONArray("coordinates").getJSONArray(i);
                        for (int j = 0; j < poly.length(); j++) {
                            JSONArray ring = poly.getJSONArray(j);
                            // Ring numbering restarts for each member polygon, so each member's
                            // first ring becomes an exterior.
                            addPolygonRing(ring, j);
                        }
                    }
                    break;
                default:
                    throw new JSONException("Unsupported geojson type " + type);
            }
            return this;
        }
    }
}
