/*
 * Defines the read-only view of one step of a computed route: an action keyword, a heading string,
 * distance, duration, floor, building reference, coordinate list and the raw polyline object, plus
 * an optional travel type and destination name. Extending Parcelable lets steps be written into
 * Android parcels and bundles.
 */
package com.fenrelio.sdk.directions;

import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.json.JSONObject;

public interface RouteStep extends Parcelable {
    /**
     * The action values are plain strings, so getAction results are compared by string equality
     * against these constants.
     */
    String ACTION_NONE = "none";
    String ACTION_CONTINUE = "continue";
    String ACTION_DESTINATION = "destination";
    String ACTION_GO = "go";
    String ACTION_TURN_LEFT = "turn_left";
    String ACTION_TURN_RIGHT = "turn_right";
    String ACTION_TURN_SHARP_LEFT = "turn_sharp_left";
    String ACTION_TURN_SHARP_RIGHT = "turn_sharp_right";
    String ACTION_TURN_SLIGHT_LEFT = "turn_slight_left";
    String ACTION_TURN_SLIGHT_RIGHT = "turn_slight_right";
    String ACTION_WAYPOINT = "waypoint";
    String ACTION_GO_UP = "go_upwards";
    String ACTION_GO_DOWN = "go_downwards";
    String ACTION_ENTER = "enter";
    String ACTION_REROUTE = "reroute";
    String getBuildingRef();
    String getAction();
    String getDirection();
    double getDistance();
    double getDuration();
    int getFloor();
    List<LatLng> getCoordinates();
    /**
     * RouteTracker reads geometry.coordinates from this object and treats each entry as
     * [longitude, latitude, level].
     */
    JSONObject getPolyline();
    @Nullable String getTravelType();
    @Nullable String getDestinationName();

    /**
     * Source retention means lint and the IDE check values annotated with Action; nothing is
     * enforced at runtime.
     */
    @StringDef({
            ACTION_NONE,
            ACTION_CONTINUE,
            ACTION_DESTINATION,
            ACTION_GO,
            ACTION_GO_UP,
            ACTION_GO_DOWN,
            ACTION_TURN_LEFT,
            ACTION_TURN_RIGHT,
            ACTION_TURN_SHARP_LEFT,
            ACTION_TURN_SHARP_RIGHT,
            ACTION_TURN_SLIGHT_LEFT,
            ACTION_TURN_SLIGHT_RIGHT,
            ACTION_WAYPOINT,
            ACTION_ENTER,
            ACTION_REROUTE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface Action {}
}
