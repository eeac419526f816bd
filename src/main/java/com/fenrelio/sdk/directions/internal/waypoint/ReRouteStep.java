/*
 * Supplies a placeholder route step whose action is "reroute" and which carries no route data. It
 * has zero distance and duration, an empty coordinate list, an unknown floor and null polyline,
 * direction and travel type. Parcelling writes and reads nothing.
 */
package com.fenrelio.sdk.directions.internal.waypoint;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.fenrelio.sdk.directions.RouteStep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReRouteStep implements RouteStep {

    /**
     * Package-private, so outside this package instances come only through CREATOR.
     */
    ReRouteStep() {}

    @Override
    public String getAction() {
        return "reroute";
    }

    @Override
    public double getDistance() {
        return 0;
    }

    @Override
    public double getDuration() {
        return 0;
    }

    @Override
    public List<LatLng> getCoordinates() {
        // A fresh empty list on every call.
        return new ArrayList<>();
    }

    @Override
    public int getFloor() {
        // The same unknown-floor sentinel that RouteStepImpl uses.
        return Integer.MIN_VALUE;
    }

    @Override
    public JSONObject getPolyline() {
        return null;
    }

    @Override
    public String getBuildingRef() {
        // Spelled with an underscore, unlike RouteStepImpl's "no-building" default, so string
        // checks must match each literally.
        return "no_building";
    }

    @Override
    public String getDirection() {
        return null;
    }

    @Nullable
    @Override
    public String getTravelType() {
        return null;
    }

    @Nullable
    @Override
    public String getDestinationName() {
        // Returns an empty string, never null, despite the annotation.
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }

    public ReRouteStep(Parcel in) { }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ReRouteStep createFromParcel(Parcel source) {
            return new ReRouteStep(source);
        }

        @Override
        public ReRouteStep[] newArray(int size) {
            return new ReRouteStep[size];
        }
    };
}
