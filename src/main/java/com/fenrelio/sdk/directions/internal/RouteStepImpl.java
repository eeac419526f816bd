/*
 * Models one route step built from a JSON feature whose "properties" give the action, texts,
 * distance, duration and action properties, and whose "geometry.coordinates" hold [lng, lat,
 * floor] triples. The step's floor comes from the first triple only. The step can also be rebuilt
 * from a Parcel, so writeToParcel and the Parcel constructor must read and write the same fields
 * in the same order. The building reference is not in the JSON; it starts as "no-building" and is
 * set later through setBuildingRef.
 */
package com.fenrelio.sdk.directions.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.utils.internal.Monitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link RouteStep}
 * {@hide}
 */
public class RouteStepImpl implements RouteStep {

    /**
     * Kept whole; returned by getPolyline and written to a parcel as its string form.
     */
    private final JSONObject step;
    private final String action;
    private final String notice;
    private final double distance;
    private final double duration;
    private final ArrayList<LatLng> coordinates;
    /**
     * Integer.MIN_VALUE when the geometry is absent, empty, or its first entry fails to parse.
     */
    private final int floor;
    private String buildingRef = "no-building"; // Set after the step has been created
    /**
     * Stays null when "action_properties" is absent.
     */
    @Nullable private String travelType = null;
    @Nullable private String destination = null;
    private String direction = "";
    private String debugText = "";

    public RouteStepImpl(Parcel in) {
        JSONObject stepJson;
        try {
            // If the stored text cannot be parsed, an empty object is used so the remaining fields
            // are still read in order.
            stepJson = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
            stepJson = new JSONObject();
        }

        this.step = stepJson;
        this.action = in.readString();
        this.notice = in.readString();
        this.distance = in.readDouble();
        this.duration = in.readDouble();
        // Pairs with writeTypedList in writeToParcel.
        this.coordinates = in.createTypedArrayList(LatLng.CREATOR);
        this.floor = in.readInt();
        this.buildingRef = in.readString();
        this.travelType = in.readString();
        this.destination = in.readString();
        this.direction = in.readString();
        this.debugText = in.readString();
    }

    public RouteStepImpl(JSONObject step) throws JSONException {
        this.step = step; // The whole step JSON object
        // A missing "properties", "action", "distance" or "duration" throws JSONException out of
        // the constructor.
        JSONObject properties = this.step.getJSONObject("properties");
        this.action = properties.getString("action");
        // The null default makes notice null, not empty, when the key is missing.
        this.notice = properties.optString("notice", null);
        this.distance = properties.getDouble("distance");
        this.debugText = properties.optString("debug_text");
        if (properties.has("action_properties")) {
            JSONObject actionProperties = properties.getJSONObject("action_properties");
            // "visible_travel_type" wins over "travel_type"; optString yields "" when neither is
            // present.
            if (actionProperties.has("visible_travel_type")) {
                this.travelType = actionProperties.getString("visible_travel_type");
            } else {
                this.travelType = actionProperties.optString("travel_type");
            }
            this.destination = actionProperties.optString("destination");
            this.direction = actionProperties.optString("direction");
        }

        // Sentinel for an unknown floor, kept if no first coordinate is parsed.
        int stepFloor = Integer.MIN_VALUE;
        this.coordinates = new ArrayList<>();
        // A parse failure stops the loop but keeps the coordinates added before it; an entry is
        // added only after all three of its values are read.
        try {
            if (step.has("geometry")) {
                JSONObject geometry = step.getJSONObject("geometry");
                if (geometry.has("coordinates")) {
                    JSONArray coords = geometry.getJSONArray("coordinates");
                    // Example: an entry [13.4, 52.5, 2.7] adds LatLng(52.5, 13.4), and as the
                    // first entry sets the floor to 2, since the cast truncates.
                    for (int i = 0; i < coords.length(); ++i) {
                        JSONArray latLngFloor = coords.getJSONArray(i);
                        final double lat = latLngFloor.getDouble(1);
                        final double lng = latLngFloor.getDouble(0);
                        final double floor = latLngFloor.getDouble(2);
                        this.coordinates.add(new LatLng(lat, lng));
                        if (i == 0) {
                            stepFloor = (int) floor;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A coordinate entry may be malformed or lack the floor value
            Monitor.add("[ ERROR ]", "failed to create RouteStep: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        this.floor = stepFloor;
        // Read after the geometry, so a missing duration still discards the whole step.
        this.duration = properties.getDouble("duration");
    }

    @Override
    public String toString() {
        // Floor may print as Integer.MIN_VALUE when unknown.
        return "RouteStep@" + Integer.toHexString(hashCode()) + " [distance=" + this.distance + ", duration=" + this.duration + ", action=" + this.action + ", buildingRef=" + this.buildingRef + ", floor=" + this.getFloor() + ", travelType=" + this.travelType + "]";
    }

    @Override
    public JSONObject getPolyline() {
        return this.step;
    }

    public String getNotice() {
        return this.notice;
    }

    @Override
    public double getDistance() {
        return this.distance;
    }

    @Override
    public double getDuration() {
        return this.duration;
    }

    @Override
    public String getAction() {
        return this.action;
    }

    @Override
    @Nullable
    public String getTravelType() {
        return this.travelType;
    }

    @Override
    public String getDestinationName() {
        return this.destination;
    }

    @Override
    public String getDirection() {
        return this.direction;
    }

    @Override
    public List<LatLng> getCoordinates() {
        // The internal list is returned itself, so changes by callers alter this step.
        return this.coordinates;
    }

    @Override
    public int getFloor() {
        return this.floor;
    }

    /**
     * The only field that changes after construction.
     */
    public void setBuildingRef(final String buildingRef) {
        this.buildingRef = buildingRef;
    }

    @Override
    public String getBuildingRef() {
        return this.buildingRef;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly; adding a field means updating both
        // places.
        dest.writeString(this.step.toString());
        dest.writeString(this.action);
        dest.writeString(this.notice);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.duration);
        dest.writeTypedList(this.coordinates);
        dest.writeInt(this.floor);
        dest.writeString(this.buildingRef);
        dest.writeString(this.travelType);
        dest.writeString(this.destination);
        dest.writeString(this.direction);
        dest.writeString(this.debugText);
    }

    /**
     * Used by Parcel to rebuild steps through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public RouteStepImpl createFromParcel(Parcel in) { return new RouteStepImpl(in); }
        public RouteStepImpl[] newArray(int size) {
            return new RouteStepImpl[size];
        }
    };
}
