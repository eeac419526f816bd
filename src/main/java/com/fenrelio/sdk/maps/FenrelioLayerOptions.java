/*
 * Collects everything needed to add one styled layer to the map: a source, a single style layer, a
 * filter statement, the base filter keys, image ids mapped to drawable resources, and a feature
 * collection. Each with-method assigns one field and returns the same instance, so calls can be
 * chained. Each getter returns the stored reference as is. Only one layer is kept, so every layer
 * setter replaces whatever layer was set before, whatever its type.
 */
package com.fenrelio.sdk.maps;

import android.support.annotation.DrawableRes;

import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillExtrusionLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Filter;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.commons.geojson.FeatureCollection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class FenrelioLayerOptions {

    /**
     * Property keys, used by the constructor as the default base filters.
     */
    public static final String LAYER_INDEX = "layerIndex";
    public static final String BUILDING_REF = "buildingRef";
    public static final String DEFAULT_SOURCE = "blueprint";

    /**
     * With SOURCE retention the compiler discards this marker, and it has no members. Nothing in
     * this class checks values passed under it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BaseFilter {

    }

    private Source source = null;
    private Layer layer = null;
    private Filter.Statement statement = null;
    /**
     * Starts as null, but the constructor always fills it, so it stays non-null unless
     * withBaseFilters is handed a null array.
     */
    private String[] baseFilters = null;
    /**
     * Created lazily by the first withImage call, so getImages returns null until an image has
     * been added.
     */
    private HashMap<String, Integer> images = null;
    private FeatureCollection featureCollection = null;

    public FenrelioLayerOptions() {

        // Default order is building reference first, then layer index.
        baseFilters = new String[] { BUILDING_REF, LAYER_INDEX };
    }

    @Override
    public String toString() {
        // Only the ids are printed, with "null" in place of a source or layer that is not set yet.
        return FenrelioLayerOptions.class.getSimpleName()
                + "@" + Integer.toHexString(hashCode())
                + " [source=" + (source != null ? source.getId() : null)
                + ", layer=" + (layer != null ? layer.getId() : null)
                + "]";
    }

    private FenrelioLayerOptions withCircleLayer(CircleLayer circleLayer) {

        this.layer = circleLayer;
        return this;
    }

    private FenrelioLayerOptions withFillLayer(FillLayer fillLayer) {

        this.layer = fillLayer;
        return this;
    }

    /**
     * A later layer setter overwrites this one: after withLineLayer(a).withSymbolLayer(b),
     * getLayer returns b.
     */
    public FenrelioLayerOptions withLineLayer(LineLayer lineLayer) {

        this.layer = lineLayer;
        return this;
    }

    public FenrelioLayerOptions withSymbolLayer(SymbolLayer symbolLayer) {

        this.layer = symbolLayer;
        return this;
    }

    public FenrelioLayerOptions withFillExtrusionLayer(FillExtrusionLayer fillExtrusionLayer) {

        this.layer = fillExtrusionLayer;
        return this;
    }

    public FenrelioLayerOptions withFilterStatement(Filter.Statement statement) {

        this.statement = statement;
        return this;
    }

    public FenrelioLayerOptions withSource(Source source) {

        this.source = source;
        return this;
    }

    public FenrelioLayerOptions withBaseFilters(@BaseFilter String... baseFilters) {

        // Replaces the whole array instead of adding to it. Calling with no arguments stores an
        // empty array, which drops both defaults.
        this.baseFilters = baseFilters;
        return this;
    }

    public FenrelioLayerOptions withImage(String id, @DrawableRes int drawableId) {

        if (this.images == null) {
            this.images = new HashMap<>();
        }
        // HashMap put overwrites any earlier entry, so reusing an id keeps only the last drawable
        // given for it.
        this.images.put(id, drawableId);
        return this;
    }

    public FenrelioLayerOptions withFeatureCollection(FeatureCollection featureCollection) {

        this.featureCollection = featureCollection;
        return this;
    }

    public Source getSource() {

        return source;
    }

    public Layer getLayer() {

        return layer;
    }

    public Filter.Statement getFilterStatement() {

        return statement;
    }

    public String[] getBaseFilters() {

        // Returns the stored array itself, so a change made by the caller also changes what this
        // object holds.
        return baseFilters;
    }

    public HashMap<String, Integer> getImages() {

        return images;
    }

    public FeatureCollection getFeatureCollection() {

        return featureCollection;
    }
}
