/*
 * Carries a geofence's request id, info text and transition bitmask, and lets Android pass it
 * between components as a Parcel. writeToParcel and the Parcel constructor must handle the fields
 * in the same order, and the platform rebuilds instances through CREATOR.
 */
package com.fenrelio.sdk.geofence.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrelio.sdk.geofence.FenrelioGeofence;

public class GeofenceSkeleton implements FenrelioGeofence, Parcelable {

    private final String requestId;
    private final String info;
    private final int transitionTypes;

    @Override
    public String toString() {
        // hashCode is not overridden, so the hex part is the identity hash. transitionTypes is
        // left out, and null fields print as "null", e.g. "GeofenceSkeleton@1b2c3d [requestId=a,
        // info=null]".
        StringBuilder s = new StringBuilder();
        s.append(GeofenceSkeleton.class.getSimpleName())
                .append('@')
                .append(Integer.toHexString(hashCode()))
                .append(" [requestId=").append(requestId)
                .append(", info=").append(info).append("]");
        return s.toString();
    }

    public GeofenceSkeleton(String requestId, String info, int transitionTypes) {
        this.requestId = requestId;
        this.info = info;
        this.transitionTypes = transitionTypes;
    }

    protected GeofenceSkeleton(Parcel in) {
        // Reads must mirror writeToParcel exactly, as string, string, int; reordering either side
        // silently swaps requestId and info.
        this.requestId = in.readString();
        this.info = in.readString();
        this.transitionTypes = in.readInt();
    }

    @Override
    public String getRequestId() {
        return this.requestId;
    }

    @Override
    public String getInfo() {
        return this.info;
    }

    @Override
    public int getTransitionTypes() {
        return this.transitionTypes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestId);
        dest.writeString(this.info);
        dest.writeInt(this.transitionTypes);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling, so renaming it
     * breaks reading.
     */
    public static final Creator<GeofenceSkeleton> CREATOR = new Creator<GeofenceSkeleton>() {
        @Override
        public GeofenceSkeleton createFromParcel(Parcel in) {
            return new GeofenceSkeleton(in);
        }

        @Override
        public GeofenceSkeleton[] newArray(int size) {
            return new GeofenceSkeleton[size];
        }
    };
}
