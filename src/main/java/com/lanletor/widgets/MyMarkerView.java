/*
 * Marker view type with no added fields or behavior, used to type the adapter and options.
 */
package com.lanletor.widgets;

import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.MarkerView;

public class MyMarkerView extends MarkerView {

    public MyMarkerView(BaseMarkerViewOptions baseMarkerViewOptions) {
        super(baseMarkerViewOptions);
    }
}
