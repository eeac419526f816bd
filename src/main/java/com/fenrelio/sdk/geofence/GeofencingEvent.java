package com.fenrelio.sdk.geofence;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenrelio.sdk.geofence.internal.GeofenceSkeleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for geofencing event.
 *
 * @see GeofenceListener
 */
public class GeofencingEvent {

    /**
     * Convert Intent to GeofencingEvent.
     *
     * @param intent intent carrying geofencing event extras.
     * @return a geofencing event or null if the intent is null
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        GeofencingEvent geofencingEvent = new GeofencingEvent();

        // Without extras, errorCode is -1 (no error, see hasError) and the transition is 0, which
        // matches no transition constant.
        geofencingEvent.errorCode
                = intent.getIntExtra("com.fenrelio.geofencingevent.errorCode", -1);
        geofencingEvent.geofenceTransition
                = intent.getIntExtra("com.fenrelio.geofencingevent.geofenceTransition", 0);

        Parcelable parcel
                = intent.getParcelableExtra("com.fenrelio.geofencingevent.coordinate");
        // A missing extra gives a null location. An extra of another type throws
        // ClassCastException.
        geofencingEvent.location = (Location) parcel;

        geofencingEvent.triggeringGeofences = new ArrayList<Geofence>();
        geofencingEvent.debugData = "";
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("com.fenrelio.geofencingevent.geofences")) {
                Parcelable[] objectList
                        = intent.getExtras().getParcelableArray("com.fenrelio.geofencingevent.geofences");
                for (Parcelable container : objectList) {
                    // Copy through a parcel to rebuild each geofence
                    Parcel p = Parcel.obtain();
                    container.writeToParcel(p, 0);
                    // Rewinds to the start, so the read begins where writeToParcel began writing.
                    p.setDataPosition(0);
                    // Every entry is rebuilt as a GeofenceSkeleton, whatever its original class.
                    GeofenceSkeleton b = GeofenceSkeleton.CREATOR.createFromParcel(p);
                    p.recycle();
                    geofencingEvent.triggeringGeofences.add(b);
                }
            }
        }

        return geofencingEvent;
    }

    /**
     * Build GeofencingEvent structure.
     * @param geofence Geofence
     * @param transition Integer
     * @param info Debug data
     * @return GeofencingEvent
     */
    public static GeofencingEvent create(
            Geofence geofence, int transition, String info) {
        GeofencingEvent geofencingEvent = new GeofencingEvent();
        geofencingEvent.geofenceTransition = transition;
        geofencingEvent.triggeringGeofences = new ArrayList<Geofence>();
        geofencingEvent.triggeringGeofences.add(geofence);
        // Events built here never report an error and carry no triggering location.
        geofencingEvent.errorCode = -1;
        geofencingEvent.debugData = info;
        return geofencingEvent;
    }

    private int errorCode;
    private int geofenceTransition;
    private List<Geofence> triggeringGeofences;
    private Location location;
    private String debugData = null;

    @Override
    public String toString() {
        return GeofencingEvent.class.getSimpleName() + "@" + Integer.toHexString(hashCode()) + " ["
                + TextUtils.join(", ", triggeringGeofences) + "]";
    }

    /**
     * If there is an error, retrieves the error code. Otherwise, returns
     * -1.
     * @return Integer
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * The transition type of the Geofencing event. Type is one of
     * {@link Geofence#GEOFENCE_TRANSITION_ENTER},
     * {@link Geofence#GEOFENCE_TRANSITION_EXIT} or
     * {@link Geofence#GEOFENCE_TRANSITION_DWELL}.
     * @return Integer
     */
    public int getGeofenceTransition() {
        return this.geofenceTransition;
    }

    /**
     * List of triggering geofences.
     * @return List of Geofence
     */
    public List<Geofence> getTriggeringGeofences() {
        return this.triggeringGeofences;
    }

    /**
     * Triggering location in WGS84 coordinates, latitude and longitude
     * @return Location
     */
    public Location getTriggeringLocation() {
        return this.location;
    }

    /**
     * Check if the event has an error.
     * @return boolean
     */
    public boolean hasError() {
        return errorCode != -1;
    }

    /**
     * Additional debugging information
     * @return String
     */
    public String getDebugData() {
        return this.debugData;
    }
}
