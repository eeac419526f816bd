/*
 * Parcelable options object that holds no fields yet. It can be built through Builder or rebuilt
 * from a Parcel. writeToParcel writes nothing and the Parcel constructor reads nothing, so the two
 * stay in step. Any field added later must be written and read in the same order in both places.
 */
package com.fenrelio.sdk.maps;

import android.os.Parcel;
import android.os.Parcelable;

public final class FenrelioMapOptions implements Parcelable {

    private FenrelioMapOptions(Builder builder) {
    }

    public FenrelioMapOptions(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android looks up this static field by name when it rebuilds the object, for example from the
     * fragment's argument bundle.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public FenrelioMapOptions createFromParcel(Parcel in) {

            return new FenrelioMapOptions(in);
        }

        public FenrelioMapOptions[] newArray(int size) {

            return new FenrelioMapOptions[size];
        }
    };

    public static class Builder {

        public FenrelioMapOptions build() {

            return new FenrelioMapOptions(this);
        }
    }
}
