/*
 * A zero-length RouteStep marking arrival at a waypoint in the step list that WaypointRouteFinder
 * composes. It sits at the waypoint's single coordinate and takes its floor and building from that
 * location. It is Parcelable, and the Parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package com.fenrelio.sdk.directions.internal.waypoint;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WaypointRouteStep implements RouteStep {
    private final Waypoint waypoint;
    private final ArrayList<LatLng> coordinates;
    private final boolean isDestination;
    private final String destinationName;

    /**
     * coordinates always holds exactly one point, the waypoint's latitude and longitude;
     * isDestination selects the action "destination" or "waypoint".
     */
    WaypointRouteStep(Waypoint waypoint, boolean isDestination, String destinationName) {
        super();
        this.waypoint = waypoint;

        coordinates = new ArrayList<>();
        coordinates.add(new LatLng(waypoint.getLocation().getLatitude(), waypoint.getLocation().getLongitude()));
        this.isDestination = isDestination;
        this.destinationName = destinationName;
    }

    @Override
    public String toString() {
        return WaypointRouteStep.class.getSimpleName()+"@"+Integer.toHexString(hashCode())+" [" + waypoint + "]";
    }

    @Override
    public String getAction() {
        return isDestination ? "destination" : "waypoint";
    }

    @Override
    @Nullable
    public String getDestinationName() {
        return destinationName;
    }

    @Override
    public List<LatLng> getCoordinates() {
        return coordinates;
    }

    @Override
    public int getFloor() {
        // Passes the waypoint's location with Integer.MIN_VALUE as the default; getBuildingRef
        // passes "invalid" the same way.
        return Utils.getLevelFromLocation(waypoint.getLocation(), Integer.MIN_VALUE);
    }

    @Override
    public String getBuildingRef() {
        return Utils.getBuildingFromLocation(waypoint.getLocation(), "invalid");
    }

    /**
     * The step marks a single point, so it has no direction, zero distance and duration, no travel
     * type and no polyline.
     */
    @Override
    public String getDirection() {
        return null;
    }

    @Override
    public double getDistance() {
        return 0;
    }

    @Override
    public double getDuration() {
        return 0;
    }

    @Nullable
    @Override
    public String getTravelType() {
        return null;
    }

    @Override
    public JSONObject getPolyline() {
        return null;
    }

    public Waypoint getWaypoint() {
        return waypoint;
    }

    public boolean isDestination() {
        return isDestination;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(waypoint, flags);
        dest.writeTypedList(coordinates);
        // The boolean is written as the string "true" or "false" and read back with
        // Boolean.parseBoolean; the write order must match the Parcel constructor.
        dest.writeString(String.valueOf(isDestination));
        dest.writeString(destinationName);
    }

    /**
     * Raw Creator whose createFromParcel uses the public Parcel constructor below.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public WaypointRouteStep createFromParcel(Parcel source) {
            return new WaypointRouteStep(source);
        }

        @Override
        public WaypointRouteStep[] newArray(int size) {
            return new WaypointRouteStep[size];
        }
    };

    public WaypointRouteStep(Parcel in) {
        this.waypoint = in.readParcelable(Waypoint.class.getClassLoader());
        // Reads with LatLng.CREATOR to match writeTypedList in writeToParcel.
        this.coordinates = in.createTypedArrayList(LatLng.CREATOR);
        this.isDestination = Boolean.parseBoolean(in.readString());
        this.destinationName = in.readString();
    }
}
