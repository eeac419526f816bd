/*
 * Holds the settings for one annotation: an option object, a floor, a zoom, a user id and a global
 * flag, all final once built. The deprecated constructors take an option and a floor and fix zoom
 * at -1, id at empty and global at false, while the Builder sets each field and refuses to build
 * without an option object. The option is kept as Object because it can be one of five unrelated
 * types, so readers such as MapUtils.getAnnotation test it with instanceof before casting.
 */
package com.fenrelio.sdk.maps;

import com.mapbox.mapboxsdk.annotations.BaseMarkerOptions;
import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;

public class FenrelioAnnotationOptions {
    private final Object opts;
    private final int floor;
    /**
     * Stays -1 from the deprecated constructors and 0 from the Builder unless its private zoom()
     * is called.
     */
    private final int zoom;
    /**
     * Empty by default on both paths; Builder.userId stores its argument unchecked, null included.
     */
    private final String id;
    private final boolean isGlobal;

    @Deprecated
    public FenrelioAnnotationOptions(Object opts, int floor) {
        // This constructor rejects every other type, including FenrelioLayerOptions, which only
        // the Builder accepts. It throws IllegalArgumentException for a wrong type or null.
        if (opts instanceof BaseMarkerViewOptions ||
                opts instanceof BaseMarkerOptions ||
                opts instanceof PolylineOptions ||
                opts instanceof PolygonOptions ) {
            this.opts = opts;
        } else {
            throw new IllegalArgumentException("Options must be either BaseMarkerViewOptions, BaseMarkerOptions, PolylineOptions or PolygonOptions");
        }
        this.floor = floor;
        this.zoom = -1;
        this.id = "";
        this.isGlobal = false;
    }

    /**
     * These typed overloads need no runtime check, but a null argument is stored as is instead of
     * throwing like the Object constructor.
     */
    @Deprecated
    public FenrelioAnnotationOptions(BaseMarkerViewOptions opts, int floor) {
        this.opts = opts;
        this.floor = floor;
        this.zoom = -1;
        this.id = "";
        this.isGlobal = false;
    }

    @Deprecated
    public FenrelioAnnotationOptions(BaseMarkerOptions opts, int floor) {
        this.opts = opts;
        this.floor = floor;
        this.zoom = -1;
        this.id = "";
        this.isGlobal = false;
    }

    @Deprecated
    public FenrelioAnnotationOptions(PolylineOptions opts, int floor) {
        this.opts = opts;
        this.floor = floor;
        this.zoom = -1;
        this.id = "";
        this.isGlobal = false;
    }

    @Deprecated
    public FenrelioAnnotationOptions(PolygonOptions opts, int floor) {
        this.opts = opts;
        this.floor = floor;
        this.zoom = -1;
        this.id = "";
        this.isGlobal = false;
    }

    /**
     * Copies each Builder field, so later Builder calls don't reach an instance already built.
     */
    private FenrelioAnnotationOptions(Builder builder) {
        this.opts = builder.opts;
        this.floor = builder.floor;
        this.zoom = builder.zoom;
        this.id = builder.id;
        this.isGlobal = builder.isGlobal;
    }

    public Object getMapboxOptions() {
        return opts;
    }

    /**
     * Returns the same reference as getMapboxOptions.
     */
    @Deprecated
    public Object getOptions() {
        return opts;
    }

    public int getFloor() {
        return floor;
    }

    private int getZoom() {
        return zoom;
    }

    public String getUserId() {
        return id;
    }

    public boolean isGlobal() {
        return isGlobal;
    }

    @Override
    public String toString() {
        // hashCode isn't overridden here, so the hex part is the identity hash; zoom and isGlobal
        // are left out of the text.
        return FenrelioAnnotationOptions.class.getSimpleName() + "@" + Integer.toHexString(hashCode()) +
                " [id=" + id +
                ", floor=" + floor +
                ", opts=" + opts +
                "]";
    }
    
    /**
     * Each setter overwrites its field and returns this, so the last option setter called before
     * build() wins; floor and zoom start at 0 and isGlobal at false.
     */
    public static class Builder {
        private Object opts;
        private int floor;
        private int zoom;
        private String id = "";
        private static final String empty = "";
        private boolean isGlobal;

        /**
         * Accepts the four Mapbox option types or FenrelioLayerOptions. Anything else, including
         * null, throws IllegalArgumentException at once.
         */
        public Builder withOptions(Object opts) {
            if (opts instanceof BaseMarkerViewOptions
                    || opts instanceof BaseMarkerOptions
                    || opts instanceof PolylineOptions
                    || opts instanceof PolygonOptions
                    || opts instanceof FenrelioLayerOptions) {
                this.opts = opts;
            } else {
                throw new IllegalArgumentException("Options must be either BaseMarkerViewOptions, BaseMarkerOptions, PolylineOptions, PolygonOptions, or FenrelioLayerOptions");
            }
            return this;
        }

        /**
         * The typed setters skip the type check; passing null clears opts, so build() then throws.
         */
        @Deprecated
        public Builder withBaseMarkerViewOptions(BaseMarkerViewOptions opts) {
            this.opts = opts;
            return this;
        }

        public Builder withBaseMarkerOptions(BaseMarkerOptions opts) {
            this.opts = opts;
            return this;
        }

        public Builder withPolylineOptions(PolylineOptions opts) {
            this.opts = opts;
            return this;
        }

        public Builder withPolygonOptions(PolygonOptions opts) {
            this.opts = opts;
            return this;
        }

        public Builder withFenrelioLayerOptions(FenrelioLayerOptions opts) {
            this.opts = opts;
            return this;
        }

        public Builder floor(int floor) {
            this.floor = floor;
            return this;
        }

        private Builder zoom(int zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder userId(String id) {
            this.id = id;
            return this;
        }

        public Builder global(boolean isGlobal) {
            this.isGlobal = isGlobal;
            return this;
        }

        public FenrelioAnnotationOptions build() {
            // Only the option object is required; floor 0, zoom 0 and an empty id are accepted as
            // defaults.
            if (opts == null) {
                throw new IllegalArgumentException("Call to withOptions() is missing");
            }
            return new FenrelioAnnotationOptions(this);
        }
    }
}
