package nz.co.rallavo.zta.internal.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusProvider;
import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusSubscriber;
import nz.co.rallavo.shared.utils.RallaVoLog;
import nz.co.rallavo.zta.internal.x.AppContainer;
import nz.co.rallavo.zta.internal.x.GeofenceEvent;

/**
 * Wraps the Play services location client. It keeps the best location seen, manages geofences, and
 * relays geofence transitions from the event bus to the delegate. Geofences added while
 * disconnected or without a location fix are queued until onConnected or a better location update.
 */
@SuppressWarnings({"MissingPermission"})
public class NativeLocationManager
    implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    ResultCallback<Status>,
    LocationListener,
    EventBusSubscriber,
    ILocationManager {
    //region Fields (17)

    private EventBusProvider  eventBus;
    private GoogleApiClient googleApiClient;
    private ILocationManagerDelegate delegate;
    private LocationRequest locationRequest;
    private Location lastLocation = null;
    private int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    // Defaults to 10 s × 1000 = 10000 ms.
    private long interval = UPDATE_INTERVAL_IN_SECONDS * MILLISECONDS_PER_SECOND;
    // The minimum time beyond which a location reading should be considered
    // significantly more recent than the current location
    private static final int TWO_MINUTES_IN_MILLIS = 1000 * 60 * 2;
    private WeakReference<Context> contextRef;
    private LocationManagerListener listener;

    /**
     * Geofences queued until location becomes available.
     */
    private List<Geofence> pendingGeofences;

    /**
     * List of geofence IDs to remove.
     */
    private List<String>  geofencesToRemove;

    // Request ID strings of every geofence passed to addGeofence, including queued ones. stop()
    // removes all of them in one call.
    private List<String> registeredGeofenceIds;

    /**
     * Used when requesting to add or remove geofences.
     */
    private PendingIntent geofencePendingIntent;



    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final int UPDATE_INTERVAL_IN_SECONDS = 10;

    /**
     * Constants used to establish the location update interval.
     */
    public static final int MILLISECONDS_PER_SECOND = 1000;

    protected static final String TAG = "NativeLocationManager";

    //endregion Fields

    public NativeLocationManager(@NonNull Context context) {
        pendingGeofences = new ArrayList<>();
        geofencesToRemove = new ArrayList<>();
        registeredGeofenceIds = new ArrayList<>();
        eventBus = AppContainer.getInstance().getEventBus();
        contextRef =  new WeakReference<>(context);

        // Build out the Google API client.
        googleApiClient = new GoogleApiClient.Builder(context)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
    }

    //region Interfaces (1)

    public interface LocationManagerListener {
        void onLocationServicesDisabled();
        /**
         * Called when the connection to location services fails.
         */
        void onLocationServicesUnavailable();
        void onLocationUpdate();
        void onPermissionRequired(String permission);
    }

    //endregion Interfaces

    //region Public Methods (3)

    public void start(@NonNull LocationManagerListener listener) {
        // Stored before the permission check, because connection callbacks and location updates
        // report through it.
        this.listener = listener;

        // Check for location permission.
        int permissionCheck = ContextCompat.checkSelfPermission(
            contextRef.get(), Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            this.listener.onPermissionRequired(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        else {
            // If already connected, a second start only replaces the listener.
            if (!isConnected()) {
                Context context = contextRef.get();
                if (context != null && googleApiClient != null) {
                    // Connecting is asynchronous; onConnected or onConnectionFailed follows.
                    googleApiClient.connect();
                }
            }
        }
    }

    public void stop() {
        // When neither connected nor connecting, nothing is released, not even the listener or
        // the event bus subscription.
        if (googleApiClient != null && googleApiClient.isConnecting()) {
            // Cancels the pending connection, so onConnected does not follow.
            googleApiClient.disconnect();
        }
        else if (isConnected()) {
            // Remove all geofences.
            if (!registeredGeofenceIds.isEmpty()) {
                LocationServices.GeofencingApi.removeGeofences(
                    googleApiClient, registeredGeofenceIds).setResultCallback(this);
            }

            // The removal call is issued while still connected, before disconnecting.
            googleApiClient.disconnect();
            unsubscribeFromEventBus();
            listener = null;
        }
    }

    //endregion Public Methods

    //region Event Handling (1)

    /**
     * Forwards geofence transitions to the delegate.
     * @param geofenceEvent The geofence transition event.
     */
    public void onEvent(@NonNull GeofenceEvent geofenceEvent) {
        try {
            // The owner ID must parse as a long. A non-numeric ID throws NumberFormatException,
            // the catch logs it, and the event is dropped.
            long geofenceId = Long.valueOf(geofenceEvent.getOwnerId());

            // Only ENTER and EXIT are requested in addGeofence, so no other transition is
            // forwarded.
            switch (geofenceEvent.getTransition()) {
                case Geofence.GEOFENCE_TRANSITION_ENTER:
                    if (delegate != null) {
                        delegate.onGeofenceEntered(geofenceId);
                    }
                    break;
                case Geofence.GEOFENCE_TRANSITION_EXIT:
                    if (delegate != null) {
                        delegate.onGeofenceExited(geofenceId);
                    }
                    break;
            }
        }
        catch (Exception e) {
            RallaVoLog.e("Failed to handle geofence event: " + e);
        }
    }

    //endregion Event Handling

    //region Geofences (2)

    @Override
    public void addGeofence(long geofenceId, @NonNull LatLng latLng, float radius) {
        // The request ID is the decimal form of the ID, e.g. 42 becomes "42". removeGeofence and
        // onEvent depend on this format.
        Geofence geofence = new Geofence.Builder()
            .setRequestId(String.valueOf(geofenceId))
            .setCircularRegion(latLng.latitude, latLng.longitude, radius)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(
                Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
            .build();

        // Recorded even when only queued, or when the add later fails. Adding the same ID twice
        // records it twice, and each removal drops one entry.
        registeredGeofenceIds.add(String.valueOf(geofenceId));
        // Queued when disconnected or when location is unavailable. The queue is sent by
        // applyPendingGeofences.
        if (!isLocationAvailable2()) {
            pendingGeofences.add(geofence);
        }
        else {
            List<Geofence> geofences = new ArrayList<>();
            geofences.add(geofence);
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            // An ENTER transition fires at once if the device is already inside the region.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            builder.addGeofences(geofences);
            try {
                LocationServices.GeofencingApi.addGeofences(
                    googleApiClient, builder.build(), getGeofencePendingIntent()).setResultCallback(this);
            }
            catch (SecurityException e) {
                // Only logged; the ID stays in registeredGeofenceIds.
                RallaVoLog.e("ACCESS_FINE_LOCATION permission required for geofence monitoring.");
            }
        }
    }

    @Override
    public void removeGeofence(long geofenceId) {
        String sGeofenceId = String.valueOf(geofenceId);
        for (int i = pendingGeofences.size() - 1; i >= 0; i--) {
            if (sGeofenceId.equals(pendingGeofences.get(i).getRequestId())) {
                pendingGeofences.remove(i);
            }
        }
        // Removals are queued only while disconnected. They are applied before queued additions in
        // applyPendingGeofences.
        if (!googleApiClient.isConnected()) {
            // Queue geofence to be removed when connected.
            geofencesToRemove.add(sGeofenceId);
        }
        else {
            // While connected, IDs never passed to addGeofence are ignored.
            if (registeredGeofenceIds.contains(sGeofenceId)) {
                List<String> geofenceIds = new ArrayList<>();
                geofenceIds.add(sGeofenceId);
                LocationServices.GeofencingApi.removeGeofences(
                    googleApiClient,
                    geofenceIds
                );
                registeredGeofenceIds.remove(sGeofenceId);
            }
        }
    }

    //endregion Geofences

    public boolean isConnected() {
        return (googleApiClient != null && googleApiClient.isConnected());
    }

    // Returns false whenever the client is not connected, which makes addGeofence queue.
    private boolean isLocationAvailable2() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationAvailability availability =
                LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient);
            return (availability.isLocationAvailable());
        }

        return false;
    }

    /** GoogleApiClient.OnConnectionFailedListener. **/

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (listener != null) {
            listener.onLocationServicesUnavailable();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Subscribe to events.
        subscribeToEventBus();

        // Get the last known location.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        // Setup location request.
        locationRequest = LocationRequest.create();
        // Uses the fields, so interval and priority set before connecting take effect here.
        locationRequest.setPriority(priority);
        locationRequest.setInterval(interval);

        // Subscribe to location updates.
        LocationServices.FusedLocationApi.requestLocationUpdates(
            googleApiClient, locationRequest, this);

        // Notify the listener if location services are unavailable.
        if (!isLocationAvailable2() && listener != null) {
            listener.onLocationServicesDisabled();
        }
        else {
            // Register any pending geofences.
            applyPendingGeofences();
        }
    }

    /**
     * GoogleApiClient.ConnectionCallbacks
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Unsubscribe from received events.
        unsubscribeFromEventBus();
    }

    //region LocationListener (1)

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        // Fixes that are not better are dropped and do not trigger queued geofences.
        if (!isBetterLocation(location, lastLocation)) {
            return;
        }

        lastLocation = location;

        // Notify listener of location update.
        if (listener != null) {
            listener.onLocationUpdate();
        }

        // Apply any pending geofences.
        applyPendingGeofences();
    }

    //endregion LocationListener

    //region Getters (1)

    public Location getLocation() {
        return lastLocation;
    }

    //endregion Getters

    //region Setters (1)

    /**
     * Set an event delegate.
     * @param delegate An {@link ILocationManagerDelegate} event handler.
     */
    public void setDelegate(@Nullable ILocationManagerDelegate delegate) {
        this.delegate = delegate;
    }

    //endregion Setters

    // Private Methods (3)

    /** Determines whether one Location reading is better than the current Location fix.
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES_IN_MILLIS;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES_IN_MILLIS;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved.
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        }
        else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Worse by more than 200 m.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = equalProviders(location.getProvider(),
            currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy.
        return isMoreAccurate
            || isNewer && !isLessAccurate
            || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /** Checks whether two providers are the same.
     * @param provider1 one provider.
     * @param provider2 other provider.
     * @return true if providers are the same.
     */
    private boolean equalProviders(String provider1, String provider2) {
        // Two null providers count as equal.
        return (provider1 == null) ? provider2 == null : provider1.equals(provider2);
    }

    /**
     * Updates the locationRequest parameters.
     * @param interval How frequently updates are received.
     * @param priority Determines the priority which the locationRequest requests against.
     *                 See {@link LocationRequest#PRIORITY_HIGH_ACCURACY},
     *                 {@link LocationRequest#PRIORITY_BALANCED_POWER_ACCURACY},
     *                 {@link LocationRequest#PRIORITY_LOW_POWER},
     *                 {@link LocationRequest#PRIORITY_NO_POWER}.
     */
    public void setLocationPriority(int interval, int priority) {
        // Interval is in milliseconds, e.g. 5000 for 5 s.
        this.interval = interval;  // milliseconds
        this.priority = priority;

        // Before onConnected has run, only the fields are stored; onConnected applies them. Removing
        // first leaves a single update subscription for this listener.
        if (!isConnected() || locationRequest == null) {
            return;
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

        locationRequest.setInterval(this.interval);
        locationRequest.setPriority(this.priority);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    //region ResultCallback (1)

    @Override
    public void onResult(Status status) {

    }

    //endregion ResultCallback

    //region EventBusSubscriber (2)

    @Override
    public void subscribeToEventBus() {
        eventBus.subscribe(this);
    }

    @Override
    public void unsubscribeFromEventBus() {
        eventBus.unsubscribe(this);
    }

    //endregion EventBusSubscriber

    /**
     * Adds any pending geofences to the {@link LocationServices#GeofencingApi}.
     * This method should be called when the location becomes available.
     * Geofences can also be added prior to location availability but they will
     * be queued up and executed here.
     * NOTE: This method also removes any geofences that were queued up to be removed.
     */
    private void applyPendingGeofences() {
        // Remove any pending geofence for removal.
        if (!geofencesToRemove.isEmpty()) {
            // Removals run before additions in this method.
            LocationServices.GeofencingApi.removeGeofences(
                googleApiClient,
                geofencesToRemove
            ).setResultCallback(this);
            // Local bookkeeping is updated at once, without waiting for the removal result.
            registeredGeofenceIds.removeAll(geofencesToRemove);
            geofencesToRemove.clear();
        }

        if (!pendingGeofences.isEmpty()) {
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            builder.addGeofences(pendingGeofences);
            LocationServices.GeofencingApi.addGeofences(
                googleApiClient,
                builder.build(),
                getGeofencePendingIntent()
            ).setResultCallback(this);
            pendingGeofences.clear();
        }
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (geofencePendingIntent == null) {
            Context context = contextRef.get();
            if (context == null) {
                // Returns null once the context has been collected.
                return null;
            }
            Intent intent = new Intent(context, NativeGeofenceTransitionsIntentService.class);
            // Cached, so every add uses the same PendingIntent and transitions for all geofences
            // go to the same service.
            geofencePendingIntent = PendingIntent.getService(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
        return geofencePendingIntent;
    }

    //endregion Private Methods
}
