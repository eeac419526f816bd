/*
 * Marker options whose getMarker builds a MyMarkerView from itself, so the Mapbox marker-view API
 * creates this marker type; getThis returns the instance for the base class's chained setters.
 * writeToParcel writes nothing and the Parcel constructor reads nothing, so an instance rebuilt
 * from a Parcel holds only default options.
 */
package com.lanletor.widgets;

import android.os.Parcel;
import android.os.Parcelable;

import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;

public class MyMarkerViewOptions extends BaseMarkerViewOptions<MyMarkerView, MyMarkerViewOptions> {

    public MyMarkerViewOptions() {
    }

    @Override
    public MyMarkerView getMarker() {
        return new MyMarkerView(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public MyMarkerViewOptions getThis() {
        return this;
    }

    public static final Parcelable.Creator<MyMarkerViewOptions> CREATOR = new Parcelable.Creator<MyMarkerViewOptions>() {
        @Override
        public MyMarkerViewOptions createFromParcel(Parcel in) {
            return new MyMarkerViewOptions(in);
        }

        @Override
        public MyMarkerViewOptions[] newArray(int size) {
            return new MyMarkerViewOptions[size];
        }
    };

    protected MyMarkerViewOptions(Parcel in) {
    }
}
