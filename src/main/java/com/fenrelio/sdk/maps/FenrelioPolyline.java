/*
 * Holds a Mapbox Polyline behind the FenrelioAnnotation API. setConcreteView attaches the line and
 * reset clears it. getId reports the line's id, or -1 while nothing is attached.
 */
package com.fenrelio.sdk.maps;

import com.mapbox.mapboxsdk.annotations.Polyline;

public class FenrelioPolyline extends FenrelioAnnotation {

    private Polyline view;

    public FenrelioPolyline(FenrelioAnnotationOptions options) {

        super(options);
    }

    @Override
    public String toString() {

        return FenrelioPolyline.class.getSimpleName()
                + "@" + Integer.toHexString(hashCode())
                + " [options=" + getOptions()
                + ", id=" + getId()
                + "]";
    }

    @Override
    public long getId() {

        // -1 marks the state where no Polyline is attached.
        return view != null ? view.getId() : -1;
    }

    @Override
    public void reset() {

        this.view = null;
    }

    @Override
    public void setConcreteView(Object concreteView) {

        // A null or non-Polyline argument detaches the current line rather than keeping it.
        if (concreteView instanceof Polyline) {
            this.view = (Polyline) concreteView;
        } else {
            this.view = null;
        }
    }

    @Override
    public Polyline getConcreteView() {

        return view;
    }
}
