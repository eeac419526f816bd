/*
 * Pairs a Location with a display name and a numeric id and can travel through Android parcels.
 * RoutePlan.Builder adds one per destination, and build() takes the last waypoint's location and
 * name as the destination when none was set.
 */
package com.fenrelio.sdk.directions;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.utils.internal.Utils;

/**
 * Waypoint is a named location along the route.
 *
 */
@SuppressWarnings("unused")
public class Waypoint implements Parcelable {
    private final Location location;
    private String name;
    /**
     * Stays 0 unless setId is called; it is carried through parcels with the other fields.
     */
    private int id = 0;

    public Waypoint(Location location) {
        this.location = location;
        this.name = "";
    }

    public Waypoint(Location location, String label) {
        this.location = location;
        this.name = label;
    }

    /**
     * The name is taken from the feature title.
     */
    public Waypoint(MetaFeature feature) {
        this.location = Utils.toLocation(feature);
        this.name = feature.getTitle();
    }

    /**
     * Returning simple description of waypoint.
     */
    @Override
    public String toString() {
        return Waypoint.class.getSimpleName() + "@" + Integer.toHexString(hashCode())
                + " [name=" + this.name + "]";
    }

    public Location getLocation() {
        return this.location;
    }

    public String getName() {
        return this.name;
    }

    //region Parcelable

    public Waypoint(Parcel in) {
        // Fields must be read in the order writeToParcel writes them: location, name, id.
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.name = in.readString();
        this.id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.location, flags);
        out.writeString(this.name);
        out.writeInt(this.id);
    }

    /**
     * Parcelable requires this static field to rebuild waypoints, which it does through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public Waypoint createFromParcel(Parcel in) {
            return new Waypoint(in);
        }

        public Waypoint[] newArray(int size) {
            return new Waypoint[size];
        }
    };

    //endregion

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
