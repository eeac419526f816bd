/*
 * Holds the filters for one request for GeoJSON features of a single DataType. The nested Builder
 * starts from a Context and a required DataType. It collects optional settings: coordinates,
 * radius, bounding box, tags, building, floor, area flag, offline resource id, parser, URI and
 * flags. build() copies them into an immutable MetaQuery. Shared settings go through BaseQuery,
 * and getDataLocation turns the data type into the API path segment the request uses.
 */
package com.fenrelio.sdk.meta;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.utils.internal.BaseQuery;

/**
 * MetaQuery is building a query for fetching GeoJSON data.
 * Builder pattern is used to build the query, see {@link Builder}.
 */
public final class MetaQuery extends BaseQuery {

    /**
     * Chooses the API path segment returned by getDataLocation, and it is the only value the
     * Builder requires at construction.
     */
    private final DataType dataType;

    /**
     * Boxed so that null means the filter was not set; the Builder assigns latitude and longitude
     * only together in coordinates, so both are null or both are set.
     */
    private final Double latitude;
    private final Double longitude;
    private final Double radius;
    /**
     * Four values in the order west, south, east, north as laid out by Builder.boundingBox, or
     * null when no box was given.
     */
    private final double[] boundingBox;
    /**
     * Arrays keep the same references the builder received, so changing the caller's array after
     * build changes what this query reports.
     */
    private final String[] assetTrackingIds;

    private final String[] allTags;
    private final String[] anyTags;

    private final String buildindReference;
    /**
     * Null means no area filter; it becomes true or false only after Builder.withArea is called.
     */
    private final Boolean hasArea;
    private final Integer floor;
    /**
     * -1 stands for no offline resource; it is the Builder's default, and isOffline tests against
     * it.
     */
    private final int offlineJsonResId;
    private final boolean blacklistEnabled;
    private final MetaFeatureParser metaFeatureParser;
    private final Uri metaUri;
    private boolean dbUpdateEnabled;

    private MetaQuery(Builder builder) {
        // The builder goes to BaseQuery first so the shared settings are taken before the fields
        // of this class are copied.
        super(builder);
        this.dataType = builder.dataType;

        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.radius = builder.radius;
        this.boundingBox = builder.boundingBox;
        this.assetTrackingIds = builder.assetTrackingIds;

        this.allTags = builder.allTags;
        this.anyTags = builder.anyTags;

        this.buildindReference = builder.buildindReference;
        this.hasArea = builder.hasArea;
        this.floor = builder.floor;

        this.offlineJsonResId = builder.offlineJsonResId;
        this.blacklistEnabled = builder.blacklistEnabled;

        this.metaFeatureParser = builder.metaFeatureParser;
        this.metaUri = builder.metaUri;

        this.dbUpdateEnabled = builder.dbUpdateEnabled;
    }

    @Override
    public String toString() {
        // The name from BaseQuery is shown only when one was set, e.g. "MetaQuery@1a2b
        // [type=BUILDINGS, name=x]" versus "MetaQuery@1a2b [type=BUILDINGS]".
        if(getName() != null) {
            return "MetaQuery@"
                    + Integer.toHexString(hashCode())
                    + " [type=" + dataType + ", name=" + getName() + "]";
        }
        return "MetaQuery@"
                + Integer.toHexString(hashCode())
                + " [type=" + dataType + "]";
    }

    public DataType getDataType() {
        return dataType;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getRadius() {
        return radius;
    }

    public double[] getBoundingBox() {
        return boundingBox;
    }

    public String[] getAssetTrackingIds() {
        return assetTrackingIds;
    }

    public String[] getAllTags() {
        return allTags;
    }

    public String[] getAnyTags() {
        return anyTags;
    }

    public String getBuildingReference() {
        return buildindReference;
    }

    @Nullable
    public Boolean hasArea() {
        return hasArea;
    }

    public Integer getFloor() {
        return floor;
    }

    public boolean isOffline() {
        // Any id other than -1 counts as offline, so calling offlineMeta(-1) on the builder keeps
        // the query online.
        return offlineJsonResId != -1;
    }

    public int getOfflineJsonResId() {
        return offlineJsonResId;
    }

    public boolean blacklistEnabled() {
        return blacklistEnabled;
    }

    @Nullable
    public MetaFeatureParser getParser() {
        return metaFeatureParser;
    }

    public Uri getUri() {
        return metaUri;
    }

    @Override
    public String getDataLocation() {
        // Example: a BEACONS query reports "assets" as its data location, a POINTS_OF_INTEREST
        // query reports "pois".
        return dataType.getApiPathSegment();
    }

    public boolean isDbUpdateEnabled() {
        return dbUpdateEnabled;
    }

    public enum DataType {
        /**
         * Points Of Interest, sometimes also labeled with "PoI"
         */
        POINTS_OF_INTEREST("pois"),
        /**
         * Buildings
         */
        BUILDINGS("buildings"),
        /**
         * Assets, such as BLE beacons
         */
        BEACONS("assets");

        /**
         * Segment returned by getDataLocation, which can differ from the constant name, as BEACONS
         * maps to "assets".
         */
        private final String apiPathSegment;

        DataType(String route) {
            this.apiPathSegment = route;
        }

        String getApiPathSegment() {
            return apiPathSegment;
        }
    }

    /**
     * Builder-class for {@link MetaQuery}.
     */
    public static class Builder extends BaseQuery.Builder<Builder> {

        private final DataType dataType;

        private Double latitude = null;
        private Double longitude = null;
        private Double radius = null;
        private double[] boundingBox = null;
        private String[] assetTrackingIds = null;

        private String[] allTags;
        private String[] anyTags;

        private String buildindReference = null;
        private Boolean hasArea = null;
        private Integer floor;
        /**
         * Starts at the -1 sentinel, so a query stays online unless offlineMeta sets another id.
         */
        private int offlineJsonResId = -1;
        private boolean blacklistEnabled = false;
        private MetaFeatureParser metaFeatureParser = null;
        private Uri metaUri = null;
        /**
         * Database updates are on by default and are switched off only through
         * enableDbUpdate(false).
         */
        private boolean dbUpdateEnabled = true;

        /**
         * The data type is fixed here, and storage("request") is applied to the base builder
         * before any optional setter runs, so a later storage call on the chain replaces it.
         */
        public Builder(Context context, DataType dataType) {
            super(context);
            storage("request");
            this.dataType = dataType;
        }

        /**
         * Define from which coordinate the search will be done.
         *
         * @param latitude  latitude of search coordinate
         * @param longitude longitude of search coordinate
         * @return {@link Builder}
         */
        public Builder coordinates(double latitude, double longitude) {
            // Both values are stored in one call, which keeps the pair either wholly set or wholly
            // null.
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        /**
         * Define the radius of an area around the search coordinate.
         *
         * @param radius radius of the search area
         * @return {@link Builder}
         */
        public Builder radius(double radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Define a bounding box to the search.
         *
         * @param west  the west side of the bounding box
         * @param south the south side of the bounding box
         * @param east  the east side of the bounding box
         * @param north the north side of the bounding box
         * @return {@link Builder}
         */
        public Builder boundingBox(double west, double south, double east, double north) {
            // Example: boundingBox(13.3, 52.4, 13.5, 52.6) stores [13.3, 52.4, 13.5, 52.6], with
            // west at index 0 and north at index 3; a repeated call replaces the whole box.
            this.boundingBox = new double[]{west, south, east, north};
            return this;
        }

        public Builder assetTrackingIds(String[] assetTrackingIds) {
            this.assetTrackingIds = assetTrackingIds;
            return this;
        }

        public Builder withAllTags(String[] allTags) {
            this.allTags = allTags;
            return this;
        }

        public Builder withAnyTags(String[] anyTags) {
            this.anyTags = anyTags;
            return this;
        }

        public Builder building(String buildindReference) {
            this.buildindReference = buildindReference;
            return this;
        }

        public Builder withArea(boolean hasArea) {
            this.hasArea = hasArea;
            return this;
        }

        public Builder floor(int floor) {
            this.floor = floor;
            return this;
        }

        public Builder offlineMeta(int offlineJsonResId) {
            this.offlineJsonResId = offlineJsonResId;
            return this;
        }

        public Builder enableBlacklist(boolean enableBlacklist) {
            this.blacklistEnabled = enableBlacklist;
            return this;
        }

        public Builder parser(MetaFeatureParser parser) {
            this.metaFeatureParser = parser;
            return this;
        }

        public Builder uri(Uri uri) {
            this.metaUri = uri;
            return this;
        }

        public Builder enableDbUpdate(boolean enableDbUpdate) {
            this.dbUpdateEnabled = enableDbUpdate;
            return this;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        /**
         * Construct an {@link MetaQuery} based on the contents of this builder object.
         *
         * @return {@link MetaQuery}
         */
        @Override
        public MetaQuery build() {
            // Each call creates a new MetaQuery from the builder's current state, so one builder
            // can produce several queries, and any arrays set on it are shared by all of them.
            return new MetaQuery(this);
        }
    }
}
