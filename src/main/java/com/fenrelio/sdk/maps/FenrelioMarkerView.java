/*
 * Adapts a Mapbox MarkerView to the FenrelioAnnotation contract. setConcreteView attaches the view
 * and reset detaches it. getId returns the view's id while one is attached and -1 otherwise, so
 * callers can tell whether it is on the map.
 */
package com.fenrelio.sdk.maps;

import com.mapbox.mapboxsdk.annotations.MarkerView;

public class FenrelioMarkerView extends FenrelioAnnotation {

    private MarkerView view;

    public FenrelioMarkerView(FenrelioAnnotationOptions options) {

        super(options);
    }

    @Override
    public String toString() {

        return FenrelioMarkerView.class.getSimpleName()
                + "@" + Integer.toHexString(hashCode())
                + " [options=" + getOptions()
                + ", id=" + getId()
                + "]";
    }

    @Override
    public long getId() {

        // The -1 sentinel stands for an annotation with no MarkerView attached.
        return view != null ? view.getId() : -1;
    }

    @Override
    public void reset() {

        this.view = null;
    }

    @Override
    public void setConcreteView(Object concreteView) {

        // A null or wrong-typed argument clears the field, so getConcreteView never returns a
        // stale view.
        if (concreteView instanceof MarkerView) {
            this.view = (MarkerView) concreteView;
        } else {
            this.view = null;
        }
    }

    @Override
    public MarkerView getConcreteView() {

        return view;
    }
}
