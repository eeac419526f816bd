/*
 * Wraps a Mapbox Marker for the shared FenrelioAnnotation API. The marker is attached through
 * setConcreteView and detached by reset. Its id is taken from the attached marker, or is -1 while
 * none is attached.
 */
package com.fenrelio.sdk.maps;

import com.mapbox.mapboxsdk.annotations.Marker;

public class FenrelioMarker extends FenrelioAnnotation {

    private Marker view;

    public FenrelioMarker(FenrelioAnnotationOptions options) {

        super(options);
    }

    @Override
    public String toString() {

        return FenrelioMarker.class.getSimpleName()
                + "@" + Integer.toHexString(hashCode())
                + " [options=" + getOptions()
                + ", id=" + getId()
                + "]";
    }

    @Override
    public long getId() {

        // -1 means no marker is attached, either before setConcreteView or after reset.
        return view != null ? view.getId() : -1;
    }

    @Override
    public void reset() {

        this.view = null;
    }

    @Override
    public void setConcreteView(Object concreteView) {

        // A null or non-Marker argument clears the current marker instead of keeping the old one.
        if (concreteView instanceof Marker) {
            this.view = (Marker) concreteView;
        } else {
            this.view = null;
        }
    }

    @Override
    public Marker getConcreteView() {

        return view;
    }
}
