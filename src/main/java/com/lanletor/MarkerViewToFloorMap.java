/*
 * Pairs a map annotation with the feature it marks and the local reference it was added under. A
 * flag tells AnnotationManager whether the entry is the single shop pin or one of many amenity
 * pins.
 */
package com.lanletor;

import com.fenrelio.sdk.maps.FenrelioAnnotation;
import com.fenrelio.sdk.meta.MetaFeature;

public class MarkerViewToFloorMap {

    private final String localRef;
    private final MetaFeature feature;
    private final FenrelioAnnotation annotation;
    private boolean isAllowMulitplePins;

    public MarkerViewToFloorMap(String localRef, FenrelioAnnotation annotation, MetaFeature feature) {
        this.localRef = localRef;
        this.annotation = annotation;
        this.feature = feature;
        // New entries start as single pins; AnnotationManager sets the flag explicitly either way.
        isAllowMulitplePins = false;
    }

    public String getLocalRef() {
        return localRef;
    }

    /**
     * Returns the same annotation as getAnnotation.
     */
    public FenrelioAnnotation getMarkerView() {
        return annotation;
    }


    public MetaFeature getFeature() {
        return feature;
    }

    public FenrelioAnnotation getAnnotation() {
        return annotation;
    }


    public boolean isAllowMulitplePins() {
        return isAllowMulitplePins;
    }

    public void setAllowMulitplePins(boolean allowMulitplePins) {
        isAllowMulitplePins = allowMulitplePins;
    }
}
