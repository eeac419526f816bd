/*
 * Holds a Mapbox Polygon behind the FenrelioAnnotation API. The polygon is set through
 * setConcreteView and cleared by reset. getId returns the polygon's id while one is attached and
 * -1 when none is.
 */
package com.fenrelio.sdk.maps;

import com.mapbox.mapboxsdk.annotations.Polygon;

public class FenrelioPolygon extends FenrelioAnnotation {

    private Polygon view;

    public FenrelioPolygon(FenrelioAnnotationOptions options) {

        super(options);
    }

    @Override
    public String toString() {

        return FenrelioPolygon.class.getSimpleName()
                + "@" + Integer.toHexString(hashCode())
                + " [options=" + getOptions()
                + ", id=" + getId()
                + "]";
    }

    @Override
    public long getId() {

        // -1 while detached, for example right after construction or after reset.
        return view != null ? view.getId() : -1;
    }

    @Override
    public void reset() {

        this.view = null;
    }

    @Override
    public void setConcreteView(Object concreteView) {

        // Anything other than a Polygon, null included, leaves the annotation detached.
        if (concreteView instanceof Polygon) {
            this.view = (Polygon) concreteView;
        } else {
            this.view = null;
        }
    }

    @Override
    public Polygon getConcreteView() {

        return view;
    }
}
