/*
 * Loads Skytrain beacon features once per process into a shared static list and registers each as
 * a beacon geofence. Geofencing events keep a count of those geofences currently entered, and
 * location updates keep up to five recent samples. A self-rescheduling one-second check combines
 * the count, the samples' average accuracy and elapsed time to call the listener's enter or exit
 * method once per change. Callers construct the helper, then call start, and later stop.
 */
package com.lanletor.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.fenrelio.sdk.geofence.Geofence;
import com.fenrelio.sdk.geofence.GeofenceListener;
import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.geofence.GeofencingEvent;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.MetaQueryResult;
import com.fenrelio.sdk.utils.internal.Monitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Helper class to notify Skytrain enter or exit events via a handy listener.
 */
public class SkytrainHelper implements LocationListener, GeofenceListener, MetaLoader.LoadListener {
    private static final int LOITERING_DELAY = 5000;
    private static final float RADIUS = 20;
    /**
     * Static, so it is shared by every helper instance; it is filled by the first successful load
     * and never cleared here, and isSkytrainBeaconfenceEvent matches event geofences against it.
     */
    private static final List<Geofence> SKYTRAINS = new ArrayList<>();

    private Context context = null;
    private Listener listener;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the helper must
     * be built on a thread that has one.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    // number of Skytrain beaconfences currently entered
    private int beaconfenceCount = 0;
    /**
     * A copy-on-write list lets check iterate the samples while onLocationChanged removes or adds
     * entries, without a ConcurrentModificationException.
     */
    private List<Location> locationSamples = new CopyOnWriteArrayList<>();

    // try to pin-point correctly the Skytrain "Enter" so that also Skytrain "Exit" is correct
    private boolean skyTrainEnterNotified = false;
    /**
     * Set by start; while it is still zero, timeSinceStartMs is huge, so waiting then depends only
     * on the sample age.
     */
    private long startTimeMs = 0;

    public SkytrainHelper(@NonNull Context context, @NonNull Listener listener) {
        this.context = context;
        this.listener = listener;
        // Reposts itself every second until stop clears the handler's callbacks.
        this.runnable = new Runnable() {
            @Override
            public void run() {
                check();
                handler.postDelayed(this, 1000);
            }
        };
        // Only a helper built while the list is empty starts a load; if two loads overlap,
        // onLoaded's second guard keeps the list from being filled twice.
        if (SKYTRAINS.isEmpty()) {
            loadBeaconfences();
        }
    }

    private void check() {
        if (!SKYTRAINS.isEmpty()) {
            // based on the beaconfence count, location sample accuracy and time passed,
            // calculate Skytrain Enter/Exit
            float averageAccuracy = calculateAverageAccuracy();
            // Samples are appended and the oldest is removed from index 0, so this is the age of
            // the oldest kept sample; with no samples, 999999999 ms stands in as a very old age.
            long timeSinceLastLocationSampleMs = locationSamples.size() > 0 ? System.currentTimeMillis() - locationSamples.get(0).getTime() : 999999999;
            long timeSinceStartMs = System.currentTimeMillis() - startTimeMs;
            boolean waiting = timeSinceLastLocationSampleMs < 15000 || timeSinceStartMs < 15000;

            // enter when occupying beaconfence and poor accuracy or not waiting
            if (beaconfenceCount > 0 && !skyTrainEnterNotified && (averageAccuracy >= 30 || !waiting)) {
                Monitor.add("[BEAFNCE]", "ENTER Skytrain");
                skyTrainEnterNotified = true;
                listener.onEnterSkytrain();

            // exit when no beaconfence, good accuracy and waiting
            } else if (beaconfenceCount == 0 && skyTrainEnterNotified && averageAccuracy < 30 && waiting) {
                Monitor.add("[BEAFNCE]", "EXIT Skytrain");
                skyTrainEnterNotified = false;
                listener.onExitSkytrain();
            }
        }
    }

    /**
     * With no samples this returns 0/0, which is NaN; both accuracy comparisons in check are then
     * false, so enter needs not-waiting and exit cannot fire.
     */
    private float calculateAverageAccuracy() {
        float average = 0;
        for (Location loc : locationSamples) {
            average += loc.getAccuracy();
        }
        return average / locationSamples.size();
    }

    private void loadBeaconfences() {
        // load all skytrain beaconfences
        MetaQuery.Builder query = new MetaQuery.Builder(context, MetaQuery.DataType.BEACONS);
        query.building("beaconfence");
        MetaLoader.load(query.build(), this);
    }

    @Override
    public void onLoaded(@NonNull MetaQueryResult result) {
        // store all beaconfence for the skytrains
        if (!result.hasError()) {
            // A second load can finish after the first one filled the list; stopping here avoids
            // registering duplicate geofences.
            if (!SKYTRAINS.isEmpty()) {
                // another helper already registered and stored the beaconfences
                MetaLoader.removeListener(this);
                return;
            }
            GeofencingApi api = GeofencingApi.getApi(context);
            for (MetaFeature feature : result.getMetaFeatures()) {
                // The request id is what isSkytrainBeaconfenceEvent compares, so it must stay
                // unique per beacon.
                Geofence geofence = new Geofence.Builder()
                        .addBeacon(feature.getAssetTrackingId(), feature.getRssi1m(), RADIUS)
                        .setInfo(feature.getTitle())
                        .setRequestId("beaconfence_" + feature.getAssetTrackingId())
                        .setTransitionTypes(5)
                        .setLoiteringDelay(LOITERING_DELAY)
                        .build();
                // register all geofences
                api.addGeofence(geofence);
                // keep track of the Skytrain geofences
                SKYTRAINS.add(geofence);
            }
            // stop listening for further loads
            MetaLoader.removeListener(this);
        }
    }

    public void start() {
        startTimeMs = System.currentTimeMillis();
        if (context != null) {
            GeofencingApi.getApi(context).addGeofenceListener(this);
            FusedLocationProviderApi.Api.get().requestLocationUpdates(this);
        }
        // The first check runs one second after start, and the runnable then keeps the one-second
        // cadence.
        handler.postDelayed(runnable, 1000);
    }

    public void stop() {
        if (context != null) {
            GeofencingApi.getApi(context).removeGeofenceListener(this);
            FusedLocationProviderApi.Api.get().removeLocationUpdates(this);
        }
        MetaLoader.removeListener(this);
        // Removes the pending runnable; the count, samples and enter flag are kept, so a later
        // start resumes from them.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps at most five samples: once five are present, the oldest is dropped before the new
        // one is added.
        if (locationSamples.size() > 4) {
            locationSamples.remove(0);
        }
        locationSamples.add(location);
    }

    @Override
    public void onGeofencingEvent(@NonNull GeofencingEvent event) {
        // count beaconfences on Skytrain
        for (Geofence geofence : event.getTriggeringGeofences()) {
            if (isSkytrainBeaconfenceEvent(geofence)) {
                // Transition 4 increments and 1 decrements the count; any other transition value
                // is ignored.
                switch (event.getGeofenceTransition()) {
                    case 4:
                        Monitor.add("[BEAFNCE]", "BEACONFENCE ENTER: " + event.getDebugData());
                        beaconfenceCount++;
                        break;
                    case 1:
                        beaconfenceCount--;
                        Monitor.add("[BEAFNCE]", "BEACONFENCE EXIT: " + event.getDebugData());
                        // Clamping keeps an unmatched exit from holding the count below zero,
                        // which would stall later enters.
                        if (beaconfenceCount < 0) {
                            Monitor.add("[BEAFNCE]", "WARNING - reset negative beaconfence count!");
                            beaconfenceCount = 0;
                        }
                        break;
                }
            }
        }
    }

    private static boolean isSkytrainBeaconfenceEvent(@NonNull Geofence geofence) {
        for (Geofence g : SKYTRAINS) {
            if (g.getRequestId().compareTo(geofence.getRequestId()) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    public interface Listener {
        /**
         * Callback that is fired whenever entering the Skytrain level.
         */
        void onEnterSkytrain();

        /**
         * Callback that is fired whenever user exits Skytrain level.
         */
        void onExitSkytrain();
    }
}
