/*
 * Merges location updates from the platform LocationManager, an IPS manager and an optional fake
 * source into one singleton that fans them out to registered LocationFilter objects.
 * requestLocationUpdates and removeLocationUpdates edit the shared filters list, and
 * refreshLocationSources turns the lowest interval per priority into provider subscriptions, all
 * delivered to a FusingLocationListener that calls back into onLocationChanged here. A location
 * accepted by every filter becomes lastLocation and userLocation and restarts the timeout and
 * accuracy-deterioration clocks. While filters exist, a handler polls every POLL_INTERVAL ms to
 * raise accuracy-radius changes and timeouts to timeout listeners. alloc must run before
 * requesting updates; free stops polling and clears the location state.
 */
package com.fenrelio.sdk.location.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.fenrelio.sdk.common.Accessor;
import com.fenrelio.sdk.location.FakeLocationSource;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.location.LocationRequest;
import com.fenrelio.sdk.location.LocationTimeoutListener;
import com.fenrelio.sdk.location.internal.ips.FakeLocationManager;
import com.fenrelio.sdk.telemetry.TelemetryConfig;
import com.fenrelio.sdk.utils.internal.HealthMonitor;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class FusedLocationProviderApiImpl implements FusedLocationProviderApi, LocationFilterExpirationListener, LocationListener,
        HealthMonitor.Observable {

    @SuppressWarnings("unused")
    private static final String TAG = "FusedLocationProviderApiImpl";

    /**
     * Cap on the radius computed in checkAccuracyDeterioration, which grows by one per second
     * elapsed since the last accepted location.
     */
    private static final int MAX_ACCURACY_DETERIORATION = 500;
    /**
     * Delay in milliseconds between runs of LocationCheckRunnable; each run re-posts itself
     * through poll, so this is also the polling period.
     */
    private static final int POLL_INTERVAL = 3000;

    private static FusedLocationProviderApiImpl INSTANCE = null;

    static {
        // Registration happens at class loading, so any use of this class, such as getInstance, is
        // enough to install the accessor as the default.
        Accessor.setFusedLocationProviderDefault(new FusedLocationProviderAccessor());
    }

    /**
     * Lazily creates the singleton on the first call; the private constructor leaves this method
     * as the only way to get an instance.
     */
    public static FusedLocationProviderApiImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FusedLocationProviderApiImpl();
        }
        return INSTANCE;
    }

    @Override
    public String toString() {
        // Also serves as the health-monitor report, through getReport.
        return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + " [callbacks=" + getFiltersDebugString() + ", last=" + Utils.toDurationSince(this.locationTimestamp) + ", refreshInterval=" + this.ipsRefreshInterval + ", user location: " + Utils.prettifyLocationString(this.userLocation) + "]";
    }

    /**
     * Builds "count --> {listener, listener}" from each filter's listener; the getLast check
     * compares by reference, so the separator is left out only after the final element. Returns
     * "0" when no filters are registered.
     */
    private String getFiltersDebugString() {
        if (!this.filters.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.filters.size());
            sb.append(" --> {");
            Iterator<LocationFilter> iter = this.filters.iterator();
            while (iter.hasNext()) {
                LocationFilter f = iter.next();
                sb.append((f.getListener().toString()));
                if (f != filters.getLast()) {
                    sb.append(", ");
                }
            }
            sb.append("}");
            return sb.toString();
        } else {
            return "0";
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    private Context applicationContext;

    private LocationManager locationManager;
    private IPSLocationManager ipsLocationManager;

    /**
     * The latest location accepted by all filters
     */
    private Location lastLocation = null;

    /**
     * The latest accepted location, cleared on location timeout
     */
    private Location userLocation = null;

    /**
     * The application-specific requirements for emitted location updates
     */
    private LinkedList<LocationFilter> filters = new LinkedList<>();

    /**
     * Listeners for timeout and accuracy-radius callbacks; addLocationTimeoutListener keeps out
     * duplicates.
     */
    private Vector<LocationTimeoutListener> timeoutListeners = new Vector<>();

    /**
     * The location listener fusing results from all underlying providers
     */
    private LocationListener fusingLocationListener;

    /**
     * Non-null exactly while fake location is enabled; refreshLocationSources tests it to keep the
     * real providers off.
     */
    private FakeLocationManager fakeLocationManager = null;
    private LocationListener fakeLocationListener = null;

    /**
     * The last-requested location update intervals by underlying providers
     */
    private long gpsRefreshInterval = Long.MAX_VALUE;
    /**
     * Long.MAX_VALUE means that source is not subscribed. refreshLocationSources compares these
     * values with freshly computed ones, so it skips resubscribing when nothing changed.
     */
    private long networkRefreshInterval = Long.MAX_VALUE;
    private long passiveRefreshInterval = Long.MAX_VALUE;
    private long ipsRefreshInterval = Long.MAX_VALUE;

    /**
     * Remembers whether a timeout was already signaled, so setTimeout logs and notifies only on
     * transitions.
     */
    private boolean isLocationTooOld = false;
    /**
     * Wall-clock time of the last accepted location; -1 before the first one and after free.
     */
    private long locationTimestamp = -1;

    /**
     * A Handler built without a Looper argument binds to the looper of the constructing thread,
     * which is the thread that first calls getInstance, so the polling runnable runs there.
     */
    private final Handler handler = new Handler();
    private LocationCheckRunnable locationCheckRunnable;
    /**
     * setLocationTimeout raises values below 1100 ms to 1100.
     */
    private int locationTimeout = 5 * 60 * 1000;            // 5 minutes
    /**
     * Set to locationTimestamp on each accepted location; checkAccuracyDeterioration measures
     * elapsed time from here.
     */
    private long accuracyDeteriorationTimestamp;
    /**
     * Grace period in ms after an accepted location before deterioration callbacks start.
     */
    private int accuracyDeteriorationTimeout = 5 * 1000;    // 5 seconds
    private boolean automaticAccuracyDeteriorationEnabled = true;

    private FusedLocationProviderApiImpl() {
    }

    @Override
    public void refreshLocationSources() {
        if (fakeLocationManager != null) {
            // Real location sources stay off while fake location is enabled
            return;
        }

        // Long.MAX_VALUE means no filter needs that source; the Math.min calls below lower each
        // value to the tightest request.
        long newGpsRefreshInterval = Long.MAX_VALUE;
        long newNetworkRefreshInterval = Long.MAX_VALUE;
        long newPassiveRefreshInterval = Long.MAX_VALUE;
        long newIpsRefreshInterval = Long.MAX_VALUE;

        synchronized (filters) {

            // Figure out the lowest update requirements towards each location source

            for (LocationFilter f : filters) {
                LocationRequest r = f.getRequest();
                // Example: one filter at priority 102 with 10000 ms and another at 100 with 60000
                // ms give GPS min(50000, 60000) = 50000, network and IPS 10000, and leave passive
                // unsubscribed. Unknown priorities contribute nothing.
                switch (r.getPriority()) {
                    case 100: // high accuracy
                        newGpsRefreshInterval = Math.min(r.getInterval(), newGpsRefreshInterval);
                        newNetworkRefreshInterval = Math.min(r.getInterval(), newNetworkRefreshInterval);
                        newIpsRefreshInterval = Math.min(r.getInterval(), newIpsRefreshInterval);
                        break;
                    case 102: // balanced power accuracy
                        // Balanced mode still uses GPS, but at five times the requested interval.
                        newGpsRefreshInterval = Math.min(r.getInterval() * 5, newGpsRefreshInterval);
                        newNetworkRefreshInterval = Math.min(r.getInterval(), newNetworkRefreshInterval);
                        newIpsRefreshInterval = Math.min(r.getInterval(), newIpsRefreshInterval);
                        break;
                    case 104: // low power
                        newNetworkRefreshInterval = Math.min(r.getInterval(), newNetworkRefreshInterval);
                        break;
                    case 105: // no power
                        newPassiveRefreshInterval = Math.min(r.getInterval(), newPassiveRefreshInterval);
                        break;
                    case 200: // IPS
                        newIpsRefreshInterval = Math.min(r.getInterval(), newIpsRefreshInterval);
                        break;
                }
            }
        }

        // Subscriptions are torn down and rebuilt only when at least one computed interval differs
        // from the stored one.
        if (gpsRefreshInterval != newGpsRefreshInterval
                || networkRefreshInterval != newNetworkRefreshInterval
                || passiveRefreshInterval != newPassiveRefreshInterval
                || ipsRefreshInterval != newIpsRefreshInterval
                ) {
            // Update intervals have changed since the last refresh

            try {
                // Tell LocationManager about the changes.
                locationManager.removeUpdates(fusingLocationListener);
                // The stored values are reset before re-requesting, so a provider that is not
                // requested again, or whose access check fails, is recorded as unsubscribed.
                gpsRefreshInterval = Long.MAX_VALUE;
                networkRefreshInterval = Long.MAX_VALUE;
                passiveRefreshInterval = Long.MAX_VALUE;

                // A provider is requested only if some filter needs it and
                // PositioningHardwareAccess allows it; otherwise its stored interval stays
                // Long.MAX_VALUE.
                if (newGpsRefreshInterval < Long.MAX_VALUE && PositioningHardwareAccess.canUseGPS(applicationContext)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, newGpsRefreshInterval, 0, fusingLocationListener);
                    gpsRefreshInterval = newGpsRefreshInterval;
                }

                if (newNetworkRefreshInterval < Long.MAX_VALUE && PositioningHardwareAccess.canUseNetwork(applicationContext)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, newNetworkRefreshInterval, 0, fusingLocationListener);
                    networkRefreshInterval = newNetworkRefreshInterval;
                }

                if (newPassiveRefreshInterval < Long.MAX_VALUE && PositioningHardwareAccess.canUsePassively(applicationContext)) {
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, newPassiveRefreshInterval, 0, fusingLocationListener);
                    passiveRefreshInterval = newPassiveRefreshInterval;
                }

                // IPS is not removed above, so a new value of Long.MAX_VALUE means removing its
                // updates explicitly. When beacon access is denied, ipsRefreshInterval is left as
                // it was.
                if (newIpsRefreshInterval != ipsRefreshInterval && PositioningHardwareAccess.canUseBeacons(applicationContext)) {
                    // IPS is only touched when its interval actually changes

                    if (newIpsRefreshInterval != Long.MAX_VALUE) {
                        ipsLocationManager.requestLocationUpdates(applicationContext, newIpsRefreshInterval, 0, fusingLocationListener);
                    } else {
                        ipsLocationManager.removeUpdates(applicationContext, fusingLocationListener);
                    }
                    ipsRefreshInterval = newIpsRefreshInterval;
                }

            } catch (SecurityException e) {
                // A SecurityException is printed and swallowed; the stored intervals then reflect
                // only the providers requested before the failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Initializes the location sources on the first call; later calls restart the IPS location manager.
     *
     * @param context any existing context
     */
    void alloc(Context context) {
        // applicationContext doubles as the allocated flag, and checkStartedState tests it too.
        // free leaves it set, so every later call takes the else branch.
        if (this.applicationContext == null) {
            this.applicationContext = context.getApplicationContext();
            locationManager = (LocationManager) this.applicationContext.getSystemService(Context.LOCATION_SERVICE);
            // The fusing listener gets this object as its result listener, so its chosen locations
            // come back into onLocationChanged here.
            fusingLocationListener = new FusingLocationListener(this);

            // Prepare Fenrelio objects

            ipsLocationManager = new IPSLocationManager(this.applicationContext);
            // The runnable holds this instance only weakly.
            locationCheckRunnable = new LocationCheckRunnable(this);
        } else {
            // Repeated alloc, for example after free, restarts IPS and, if filters remain,
            // polling. The existing listeners and managers are reused.
            ipsLocationManager.start();
            // Polling resumes only if filters survived the earlier free.
            if (!filters.isEmpty()) {
                poll();
            }
        }
    }

    /**
     * Stops polling and the IPS location manager and resets the location state.
     */
    void free(Context context) {
        // Handler callbacks are stopped first, so a pending LocationCheckRunnable cannot act on
        // the state being reset. Filters and timeout listeners are kept, so a later alloc can
        // resume polling for them.
        stopPolling();
        ipsLocationManager.stop();

        locationTimestamp = -1;
        isLocationTooOld = false;
        accuracyDeteriorationTimestamp = -1;
        userLocation = null;
        lastLocation = null;
    }


    void registerToHealthMonitor() {
        // Both this object and the IPS manager report to the health monitor; this object's report
        // is built by toString.
        HealthMonitor.registerObservable(this);
        HealthMonitor.registerObservable(ipsLocationManager);
    }

    private void checkStartedState() {
        // applicationContext is only set in alloc, so every public entry point that calls this
        // throws until alloc has run.
        if (this.applicationContext == null) {
            throw new IllegalStateException("Did you forget to call FenrelioClient.getInstance().start() ?");
        }
    }


    /**
     * Overridden method from FusedLocationProviderApi.setLocationTimeout
     *
     * @param locationTimeout the duration in milliseconds after which the latest-known location expires, at least 1100
     */
    @Override
    public void setLocationTimeout(int locationTimeout) {
        // Example: 500 becomes 1100, while 2000 is kept.
        if (locationTimeout >= 1100) {
            this.locationTimeout = locationTimeout;
        } else {
            this.locationTimeout = 1100;
        }
    }

    /**
     * Overridden method from FusedLocationProviderApi.getLastLocation
     */
    @Override
    public Location getLastLocation() {
        // Unlike userLocation, this value is not cleared on timeout, only by free.
        return lastLocation;
    }

    /**
     * Returns the latest accepted location from underlying providers.
     *
     * @return may be null
     */
    @Override
    public Location getUserLocation() {
        return this.userLocation;
    }

    /**
     * Overridden method from FusedLocationProviderApi.requestLocationUpdates
     */
    @Override
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        // Throws IllegalStateException before alloc.
        checkStartedState();

        // Check that the manifest has the permissions needed by the requested priority

        switch (request.getPriority()) {
            case 100:
            case 105:
                if (PositioningHardwareAccess.statusGPS(applicationContext) == PositioningHardwareAccess.STATUS_ERR_PERMISSION_NOT_IN_MANIFEST) {
                    throw new IllegalArgumentException("Necessary permission ACCESS_FINE_LOCATION not in manifest");
                }
                if (PositioningHardwareAccess.accessBeacons(applicationContext) == PositioningHardwareAccess.STATUS_ERR_PERMISSION_NOT_IN_MANIFEST) {
                    throw new IllegalArgumentException("Necessary permissions BLUETOOTH and BLUETOOTH_ADMIN not in manifest");
                }
                break;
            case 102:
            case 104:
                if (PositioningHardwareAccess.accessNetwork(applicationContext) == PositioningHardwareAccess.STATUS_ERR_PERMISSION_NOT_IN_MANIFEST) {
                    throw new IllegalArgumentException("Necessary permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION not in manifest");
                }
                break;
            case 200:
                if (PositioningHardwareAccess.accessBeacons(applicationContext) == PositioningHardwareAccess.STATUS_ERR_PERMISSION_NOT_IN_MANIFEST) {
                    throw new IllegalArgumentException("Necessary permissions BLUETOOTH and BLUETOOTH_ADMIN not in manifest");
                }
                break;
        }

        // Starting the poll only for the first filter avoids restarting the 3 s cycle on every
        // request.
        if (this.filters.size() == 0) {
            // First updates for this lifecycle

            poll();
        }

        // This object is passed as the third argument; as a LocationFilterExpirationListener, its
        // onLocationRequestExpiration removes the filter.
        this.filters.add(new LocationFilter(request, listener, this));

        // Subscriptions are recomputed so the new request's interval takes effect at once.
        refreshLocationSources();
    }


    /**
     * Overridden method from FusedLocationProviderApi.requestLocationUpdates
     */
    @Override
    public void requestLocationUpdates(LocationListener listener) {
        // Uses the defaults from LocationRequest.create.
        requestLocationUpdates(LocationRequest.create(), listener);
    }

    /**
     * Overridden method from FusedLocationProviderApi.removeLocationUpdates
     */
    @Override
    public void removeLocationUpdates(LocationListener listener) {

        // Every filter whose listener matches is cancelled and removed, so a listener registered
        // several times is fully unregistered. Polling stops once none remain.
        synchronized (filters) {
            Iterator<LocationFilter> iterator = filters.iterator();

            while (iterator.hasNext()) {
                LocationFilter filter = iterator.next();
                if (filter.listenerIsEqual(listener)) {
                    filter.cancel();
                    iterator.remove();
                }
            }
            if (filters.size() == 0) {
                // All updates stopped

                stopPolling();
            }
        }

        refreshLocationSources();
    }

    @Override
    public void onLocationRequestExpiration(LocationFilter f) {
        // The expired filter is removed and the intervals are recomputed, so a source that only it
        // needed can be dropped.
        synchronized (filters) {
            filters.remove(f);
        }

        refreshLocationSources();
    }

    private void checkAge() {
        // Only locations whose provider is "Fenrelio" can time out. Locations from other
        // providers never trigger setTimeout(true) here.
        if (this.lastLocation != null && this.lastLocation.getProvider().equals("Fenrelio")) {
            // Example: with the default 300000 ms timeout and a location accepted at time T, the
            // first poll after T+300000 signals the timeout.
            if ((this.locationTimestamp + this.locationTimeout) < System.currentTimeMillis()) {
                setTimeout(true);
            }
        }
    }

    /**
     * Acts only on a change of state, so repeated polls past the deadline notify listeners once,
     * and setTimeout(false) on each accepted location does nothing unless a timeout was active.
     */
    private void setTimeout(boolean isLocationTooOld) {
        if (this.isLocationTooOld != isLocationTooOld) {
            this.isLocationTooOld = isLocationTooOld;
            if (isLocationTooOld) {
                // Transition into location timeout region

                Monitor.add("[BLUEDOT]", "Location timeout");
                // Only userLocation is cleared; lastLocation keeps the stale fix.
                this.userLocation = null;
                for (LocationTimeoutListener listener : this.timeoutListeners) {
                    listener.onLocationTimeout();
                }
            } else {
                // Transition into normal region

                Monitor.add("[BLUEDOT]", "Location restored after timeout");
            }
        }
    }

    /**
     * Runs on every poll. Once the grace period has passed, listeners get a radius equal to the
     * seconds since the last accepted location, capped at MAX_ACCURACY_DETERIORATION, and it is
     * sent again on every poll. Example: 12.7 s after the location, 12 is sent; after 9 minutes,
     * 540 is capped to 500. Nothing is sent while disabled or while userLocation is null.
     */
    private void checkAccuracyDeterioration() {
        if (this.automaticAccuracyDeteriorationEnabled && this.userLocation != null) {
            if ((this.accuracyDeteriorationTimestamp + this.accuracyDeteriorationTimeout) < System.currentTimeMillis()) {
                // This location has expired - start deteriorating accuracy

                int newAccuracy = (int) (System.currentTimeMillis() - this.accuracyDeteriorationTimestamp) / 1000;
                if (newAccuracy > MAX_ACCURACY_DETERIORATION) {
                    newAccuracy = MAX_ACCURACY_DETERIORATION;
                }
                for (LocationTimeoutListener listener : this.timeoutListeners) {
                    listener.onAccuracyRadiusChanged(newAccuracy);
                }
            }
        }
    }

    /**
     * Start a 3s time interval polling of latest-known location
     */
    private void poll() {
        // Every pending handler message is cleared before posting, so at most one check runnable
        // is queued.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(locationCheckRunnable, POLL_INTERVAL);
    }

    private void stopPolling() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Overridden method from FusedLocationProviderApi.enableAutomaticAccuracyDeterioration
     */
    @Override
    public void enableAutomaticAccuracyDeterioration(boolean enable) {
        this.automaticAccuracyDeteriorationEnabled = enable;
    }

    @Override
    public void enableFakeLocation(boolean enabled) {
        // Each enabling call creates a new FakeLocationManager and listener.
        if (enabled) {

            // Start listening to the fake location updates

            Monitor.add("[  MAP  ]", "Fake location enabled (WARNING: will IGNORE Bluetooth and GPS Location updates!)");

            this.fakeLocationManager = new FakeLocationManager();
            this.fakeLocationListener = createFakeLocationChangedListener();
            fakeLocationManager.requestLocationUpdates(this.fakeLocationListener);

            // Stop listening to real location updates

            locationManager.removeUpdates(fusingLocationListener);
            ipsLocationManager.removeUpdates(applicationContext, fusingLocationListener);

            // Mark the stored intervals as stale

            gpsRefreshInterval = 0;
            networkRefreshInterval = 0;
            passiveRefreshInterval = 0;
            ipsRefreshInterval = 0;
        } else {
            Monitor.add("[  MAP  ]", "Fake location disabled");

            // Disabling without a prior enable only logs and refreshes.
            if (this.fakeLocationManager != null) {

                // Stop listening to the fake location updates

                fakeLocationManager.removeUpdates(this.fakeLocationListener);
                this.fakeLocationManager = null;
            }

            // With fakeLocationManager now null, this refresh proceeds and restores the real
            // providers.
            refreshLocationSources();
        }
    }

    @NonNull
    @Override
    public FakeLocationSource getFakeLocationSource() {
        // Throws unless fake location is currently enabled.
        if (fakeLocationManager == null) {
            throw new IllegalStateException("Call enableFakeLocation(true) first");
        }
        return fakeLocationManager.getFakeLocationSource();
    }

    @Override
    public void addLocationTimeoutListener(LocationTimeoutListener listener) {
        // Each listener is kept at most once, so it gets each callback at most once.
        if (!this.timeoutListeners.contains(listener)) {
            this.timeoutListeners.add(listener);
        }
    }

    @Override
    public void removeLocationTimeoutListener(LocationTimeoutListener listener) {
        this.timeoutListeners.remove(listener);
    }

    /*
    LocationListener stuff
    */

    /**
     * Handling LocationListener implementation
     *
     * @param location a location update from any underlying location source
     */
    @Override
    public void onLocationChanged(Location location) {
        synchronized (this.filters) {

            // Accepting filters are notified; the location is stored only if every filter accepted it

            boolean allAccepted = true;
            // A rejection by one filter does not stop later filters from being asked. Example:
            // with three filters where the second rejects, the first and third still receive the
            // location, but nothing is stored.
            for (LocationFilter f : filters) {
                String reason = f.accept(location);
                if (reason != null) {
                    Monitor.add("[ DEBUG ]", "Location rejected=" + reason + ", filter=" + f);
                    allAccepted = false;
                } else {
                    f.onLocationChanged(location);
                }
            }

            if (allAccepted) {
                // An accepted location ends any timeout state and restarts both the timeout and
                // the deterioration clock.
                this.lastLocation = location;
                this.userLocation = this.lastLocation;
                setTimeout(false);

                this.locationTimestamp = System.currentTimeMillis();
                this.accuracyDeteriorationTimestamp = this.locationTimestamp;
            }
        }
    }

    @Override
    public void onStatusChanged(String newProvider, int extra, Bundle status) {
        synchronized (this.filters) {
            // Status changes are only forwarded; subscriptions are left as they are.
            for (LocationFilter f : this.filters) {
                f.onStatusChanged(newProvider, extra, status);
            }
        }
    }

    @Override
    public void onProviderEnabled(String newProvider) {
        synchronized (this.filters) {
            for (LocationFilter f : this.filters) {
                f.onProviderEnabled(newProvider);
            }
        }

        // A denied provider's stored interval stays Long.MAX_VALUE, so once the provider is
        // enabled the recomputed interval differs and the refresh can subscribe it.
        refreshLocationSources();
    }

    @Override
    public void onProviderDisabled(String newProvider) {
        synchronized (filters) {
            // Only forwards the event; subscriptions are not recomputed here.
            for (LocationFilter f : filters) {
                f.onProviderDisabled(newProvider);
            }
        }
    }

    public void setTelemetryConfig(TelemetryConfig config) {
        // The methods below delegate to the IPS manager, so they require alloc to have run.
        ipsLocationManager.setTelemetryConfig(config);
    }

    public void setTrackingLocation(Location trackingLocation) {
        ipsLocationManager.setTrackingLocation(trackingLocation);
    }

    /**
     * Writes currently gathered data to telemetry and initializes all internal things
     */
    public void writeAndResetTrackingData() {
        ipsLocationManager.writeAndResetTrackingData();
    }

    @Override
    public String getReport() {
        // Report text for the health monitor.
        return toString();
    }

    /*
    Helper classes
    */

    private static final class LocationCheckRunnable implements Runnable {

        /**
         * A weak reference keeps the queued runnable from holding the instance alive; once the
         * instance is collected, poll is not called and the cycle ends.
         */
        private final WeakReference<FusedLocationProviderApiImpl> ref;

        private LocationCheckRunnable(FusedLocationProviderApiImpl location) {
            this.ref = new WeakReference<>(location);
        }

        @Override
        public void run() {
            FusedLocationProviderApiImpl location = ref.get();
            if (location != null) {

                // Deterioration and age are checked before re-posting, so the next run is
                // scheduled only after this run's callbacks have finished.
                location.checkAccuracyDeterioration();

                location.checkAge();
                location.poll();
            }
        }
    }


    /**
     * Returns a fake location listener used for fake location feature.
     *
     * @return a fake location listener
     */
    private LocationListener createFakeLocationChangedListener() {

        return new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                synchronized (FusedLocationProviderApiImpl.this.filters) {

                    // Fake locations are passed to every filter without acceptance checks

                    for (Iterator<LocationFilter> iterator = filters.iterator(); iterator.hasNext(); ) {
                        LocationFilter filter = iterator.next();
                        filter.onLocationChanged(location);
                    }

                    // The state updates mirror the accepted branch of onLocationChanged, but apply
                    // to every fake location.
                    FusedLocationProviderApiImpl.this.lastLocation = location;
                    FusedLocationProviderApiImpl.this.userLocation = FusedLocationProviderApiImpl.this.lastLocation;
                    setTimeout(false);

                    FusedLocationProviderApiImpl.this.locationTimestamp = System.currentTimeMillis();
                    FusedLocationProviderApiImpl.this.accuracyDeteriorationTimestamp = FusedLocationProviderApiImpl.this
                            .locationTimestamp;
                }
            }

            // Status and provider events from the fake source are ignored.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }
}
