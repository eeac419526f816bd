package com.fenrelio.sdk.geofence;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.fenrelio.sdk.geofence.internal.GeofenceMonitorImpl;
import com.fenrelio.sdk.location.LocationSource;

import java.util.List;

/**
 * Fundamental class that provides geofencing functionality.
 * <h3>Life cycle of a Geofence</h3>
 * After creation a geofence is not active. It becomes active when added to Geofencing API.
 * <p>Usage</p>
 * <p>After adding geofences to the Api you need to register a listener to receive events.</p>
 *
 * <pre>
 * Example for implements and register listener to app
 * &#064;code
 *      public class myMainClass implements GeofenceListener {
 *            ...
 *           GeofencingApi geofencingApi = GeofencingApi.getApi(context);
 *           geofencingApi.addGeofences(...);
 *           geofencingApi.addGeofenceListener((GeofenceListener) this);
 *
 *           &#064;Override
 *           public void onGeofencingEvent(GeofencingEvent event) {
 *             ...
 *           }
 *      }
 *</pre>
 * <pre>
 * Example for implements and register listener in Service
 * &#064;code
 *      public class myBackgroundService extends Service implements GeofenceListener  {
 *          &#064;override
 *          public int onStartCommand(Intent intent, int flags, int startId) {
 *             ...
 *          GeofencingApi geofencingApi = GeofencingApi.getApi(context);
 *             ...
 *          geofencingApi.addGeofences(...);
 *          geofencingApi.addGeofenceListener((GeofenceListener) this);
 *             ...
 *           &#064;Override
 *           public void onGeofencingEvent(GeofencingEvent event) {
 *             ...
 *           }
 *         }
 *      }
 * </pre>
 **/
public class GeofencingApi {

    private static final String TAG = "GeofencingApi";
    private static GeofencingApi INSTANCE;

    static {
        // Runs once when the class is first used, before any instance exists. The native library
        // must load before the monitor is created.
        Log.i(TAG, "Fenrelio geofence version android-3.4.4.2");
        System.loadLibrary("fenrelio-jni");
        // Registers the accessor, which lets beacon readings reach getApi(...).updateBeacon.
        GeofencingApiAccessor.setGeofencingDefault(new GeofencingApiAccessor());
    }

    /**
     * Get Api instance
     * @param context of the App
     * @return Api instance
     */
    public static synchronized GeofencingApi getApi(Context context) {
        // The first caller's context builds the shared instance, and contexts passed later are
        // ignored.
        if (GeofencingApi.INSTANCE == null) {
            GeofencingApi.INSTANCE = new GeofencingApi(context, null);
        }
        return GeofencingApi.INSTANCE;
    }

    private GeofenceMonitorImpl monitorThread;

    /**
     * Constructor. Creates and starts the internal geofence monitor.
     * @param context of the App
     * @param optionalGeofencingEngineStoragePath String
     */
    public GeofencingApi(final Context context, final String optionalGeofencingEngineStoragePath) {
        // Every constructed instance starts its own monitor thread. Instances made with this
        // constructor are separate from the one getApi returns.
        this.monitorThread = new GeofenceMonitorImpl(context, optionalGeofencingEngineStoragePath);
        this.monitorThread.start();
    }

    /**
     * Add a listener that will receive geofencing events.
     * @param listener New geofence listener
     */
    public void addGeofenceListener(GeofenceListener listener) {
        this.monitorThread.addGeofenceListener(listener);
    }

    public void setLocationSource(LocationSource listener) {
        this.monitorThread.setLocationSource(listener);
    }

    /**
     * Remove geofence listener, if any is set.
     * @param listener Existing geofence listener
     */
    public void removeGeofenceListener(GeofenceListener listener) {
        this.monitorThread.removeGeofenceListener(listener);
    }

    /**
     * Add a new geofence.
     * @param geofence Geofence to add
     */
    public void addGeofence(final Geofence geofence) {
        this.monitorThread.addGeofence(geofence);
    }

    /**
     * Add multiple geofences.
     *
     * @param geofences List of new geofences to add
     */
    public void addGeofences(List<Geofence> geofences) {
        this.monitorThread.addGeofences(geofences, null);
    }

    /**
     * Remove geofences indicated by their identifiers.
     * @param requestIdentifier Identifiers of registered geofences
     */
    public void removeGeofences(List<String> requestIdentifier) {
        this.monitorThread.removeGeofences(requestIdentifier);
    }

    public void removeGeofence(String requestIdentifier) {
        this.monitorThread.removeGeofence(requestIdentifier);
    }

    /**
     * Update the location used for geofencing.
     * @param location Location
     */
    public void updateWithLocation(Location location) {
        this.monitorThread.updateLocation(location);
    }

    /**
     * Find geofences within location and return them.
     *
     * @param location Location
     * @return List of geofences that match the location
     */
    public List<Geofence> hitTest(Location location) {
        return this.monitorThread.hitTest(location);
    }

    /**
     * Get added geofences.
     * @return List of Geofence
     */
    public List<Geofence> getGeofences() {
        return this.monitorThread.getGeofences();
    }

    /**
     * Package-private. Beacon readings arrive here through GeofencingApiAccessor.
     */
    void updateBeacon(String beaconIdentifier, int rssi) {
        this.monitorThread.updateBeacon(beaconIdentifier, rssi);
    }

    /**
     * Check if Geofencing API has a geofence set to monitor
     * @param requestID Request ID String
     * @return true if found
     */
    public boolean contains(String requestID) {
        return this.monitorThread.contains(requestID);
    }
}
