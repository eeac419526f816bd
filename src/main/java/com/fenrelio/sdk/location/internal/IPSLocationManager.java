/*
 * Connects the positioning guide to app LocationListeners and runs a background thread that
 * fetches the data files the guide reports as missing. The constructor registers callbacks with
 * the guide and builds one internal listener. That listener adds level and building extras to each
 * valid fix and passes it to every registered listener. The constructor then calls start().
 * requestLocationUpdates and removeUpdates turn guide updates on or off as listeners come and go,
 * and they wake the loop through locationDataLock. stop() ends the loop, and a start() issued
 * during stopping waits until notifyStop runs. loadingBuilding and currentBuilding carry building
 * state between the loop and the guide callbacks.
 */
package com.fenrelio.sdk.location.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.fenrelio.sdk.common.FenrelioClient;
import com.fenrelio.sdk.common.internal.DeveloperOptions;
import com.fenrelio.sdk.location.internal.ips.GuideManager;
import com.fenrelio.sdk.location.internal.ips.GuideManagerListener;
import com.fenrelio.sdk.telemetry.TelemetryConfig;
import com.fenrelio.sdk.utils.internal.ApiKeyExtractor;
import com.fenrelio.sdk.utils.internal.BaseLoader;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.FileLoader;
import com.fenrelio.sdk.utils.internal.FileQuery;
import com.fenrelio.sdk.utils.internal.FileQueryFactory;
import com.fenrelio.sdk.utils.internal.HealthMonitor;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @exclude
 */
public class IPSLocationManager implements HealthMonitor.Observable {

    public static final String TAG = "IPSLocationManager";
    /**
     * Result codes returned by loadNDDForBuilding and resolveNddByBeacon; the loop uses them to
     * choose its next wait.
     */
    private static final int RESULT_NDD_LOADED = 0;
    private static final int RESULT_FAILED_TO_LOAD_NDD = 1;
    private Context appContext;
    private GuideManager guide;
    private LocationListener locationListener;
    private Thread guideDataMissingThread;
    private String name = "";
    /**
     * Set by writeAndResetTrackingData on the caller's thread, then read and cleared by the loop
     * thread; volatile makes the write visible there.
     */
    private volatile boolean shouldWriteTelemetry = false;
    /**
     * Building whose data is being loaded, set by loadNDDForBuilding. The guide callbacks move it
     * to currentBuilding on success or clear it on failure.
     */
    private String loadingBuilding = null;
    private String currentBuilding = null;
    /**
     * Copy-on-write lets dispatch iterate while listeners are added or removed from other threads;
     * adding the same listener twice keeps one entry.
     */
    private final Set<LocationListener> listeners = new CopyOnWriteArraySet<>();
    private boolean isGuideRunning = false;
    /**
     * Monitor the loop waits on; requestLocationUpdates and writeAndResetTrackingData call
     * notifyAll on it to cut a wait short.
     */
    private final Object locationDataLock = new Object();
    private volatile boolean isRunning = false;
    /**
     * True from stop() until the loop thread reaches notifyStop; while set, start() defers its
     * restart and the loop skips loading.
     */
    private volatile boolean isStopping = false;
    private StopListener stopListener = null;
    /**
     * Stays -1 until the first valid fix is forwarded.
     */
    private long lastEventTimestamp = -1;

    @NonNull
    @Override
    public String toString() {
        return IPSLocationManager.class.getSimpleName() + "@" + Integer.toHexString(hashCode())
                + " [name=" + name
                + ", isRunning=" + isRunning
                + ", callbacks=" + listeners.size()
                + ", last=" + Utils.toDurationSince(lastEventTimestamp)
                + "]";
    }

    @NonNull
    @Override
    public String getReport() {
        return toString();
    }

    private interface StopListener {
        void onStopped();
    }

    IPSLocationManager(@NonNull final Context context) {
        appContext = context.getApplicationContext();
        guide = GuideManager.getInstance();
        guide.addGuideManagerListener(new GuideManagerListener() {
            @Override
            public void onNDDLoaded() {
                currentBuilding = loadingBuilding;
                loadingBuilding = null;
            }

            @Override
            public void onNDDLoadFailure(@NonNull final Throwable t) {
                Monitor.add("[ ERROR ]", "Failed to load NDD: " + loadingBuilding + ", " + t);
                // Deletes the cached "<building>.ndd" file so the next request fetches it again
                // instead of reusing the file that failed.
                final File file = FileCache.getFile(String.format(Locale.US, "%s.ndd", loadingBuilding));
                file.delete();
                loadingBuilding = null;
            }

            @Override
            public void onError(@NonNull Throwable t) {
                Monitor.add("[ ERROR ]", "Low level positioning error: " + t);
            }
        });
        locationListener = new LocationListener() {
            public void onLocationChanged(@NonNull final Location location) {
                // A NaN latitude fix is dropped rather than forwarded; it is logged only when
                // Bluetooth is on.
                if (Double.isNaN(location.getLatitude())) {
                    if (Utils.isBluetoothOn(context)) {
                        Monitor.add("[ ERROR ]", "Bogus Location: " + Utils.prettifyLocationString(location));
                    }
                } else {
                    injectFloorAndBuilding(location);
                    lastEventTimestamp = System.currentTimeMillis();
                    // Each listener call is wrapped so that one throwing listener does not keep
                    // the remaining listeners from receiving the fix.
                    for (LocationListener listener : listeners) {
                        try {
                            listener.onLocationChanged(location);
                        } catch (Exception e) {
                            Monitor.add("[ ERROR ]", "Listener implementation exception: " + e.getLocalizedMessage());
                        }
                    }
                }
            }

            public void onStatusChanged(@NonNull final String provider, final int status, @NonNull final Bundle extras) {
                for (LocationListener listener : listeners) {
                    try {
                        listener.onStatusChanged(provider, status, extras);
                    } catch (Exception e) {
                        Monitor.add("[ ERROR ]", "Listener implementation exception: " + e.getLocalizedMessage());
                    }
                }
            }

            public void onProviderEnabled(@NonNull final String provider) {
                for (LocationListener listener : listeners) {
                    try {
                        listener.onProviderEnabled(provider);
                    } catch (Exception e) {
                        Monitor.add("[ ERROR ]", "Listener implementation exception: " + e.getLocalizedMessage());
                    }
                }
            }

            public void onProviderDisabled(@NonNull final String provider) {
                for (LocationListener listener : listeners) {
                    try {
                        listener.onProviderDisabled(provider);
                    } catch (Exception e) {
                        Monitor.add("[ ERROR ]", "Listener implementation exception: " + e.getLocalizedMessage());
                    }
                }
            }
        };
        start();
    }

    public void start() {
        name = FileCache.getIdentifier();
        // When a stop is still pending, the restart is stored as a StopListener that notifyStop
        // runs on the old thread, so the new thread starts only after the old one exits; a second
        // start() replaces the stored one.
        if (!isStopping) {
            doStart();
        } else {
            stopListener = new StopListener() {
                @Override
                public void onStopped() {
                    Monitor.add("[SERVICE]", "restarting Guide");
                    doStart();
                    stopListener = null;
                }
            };
        }
    }

    private void doStart() {
        // Repeated starts while running are no-ops.
        if (isRunning) {
            return;
        }
        // The flag is set before the thread starts; stop() clears it to end the loop.
        isRunning = true;
        guideDataMissingThread = new Thread("Guide-" + name) {
            public void run() {
                Monitor.add("[SERVICE]", "Guide started");
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

                long lastLoadTime = 0;
                long waitTime = 20_000;

                // Each pass waits waitTime or until notified, then waits another 20 s if the guide
                // is not running. It then optionally logs beacons, flushes telemetry and tries to
                // load one kind of missing resource.
                while (isRunning) {
                    synchronized (locationDataLock) {
                        try {
                            // An interrupt from stop() lands here and ends the thread through
                            // notifyStop.
                            locationDataLock.wait(waitTime);
                        } catch (InterruptedException e) {
                            Monitor.add("[SERVICE]", "interrupted " + this);
                            notifyStop();
                            return;
                        }
                    }
                    // While no listener is registered, each pass waits an additional 20 s.
                    if (!isGuideRunning) {
                        Monitor.add("[SERVICE]", this + " has nothing to do, wait...");
                        synchronized (locationDataLock) {
                            try {
                                locationDataLock.wait(20_000);
                            } catch (InterruptedException e) {
                                Monitor.add("[SERVICE]", "interrupted " + this);
                                notifyStop();
                                return;
                            }
                        }
                    }

                    if (DeveloperOptions.isBeaconInfoEnabled(FenrelioClient.getInstance().getStartConfig().getDeveloperOptions())) {
                        printNearbyBeacons();
                    }

                    if (shouldWriteTelemetry) {
                        guide.writeAndResetTrackingData();
                        shouldWriteTelemetry = false;
                    }
                    final String[] missing = guide.getMissingResources();
                    final LinkedList<String> missingEids = new LinkedList<String>();
                    final LinkedList<String> missingUids = new LinkedList<String>();
                    final LinkedList<String> missingData = new LinkedList<String>();
                    // Items are sorted by prefix; any other prefix is ignored.
                    for (String item : missing) {
                        if (item.startsWith("e:")) {
                            missingEids.add(item);
                        } else if (item.startsWith("u:")) {
                            missingUids.add(item);
                        } else if (item.startsWith("data:")) {
                            missingData.add(item);
                        }
                    }
                    if (!missingData.isEmpty() || !missingEids.isEmpty() || !missingUids.isEmpty()) {
                        int result = RESULT_FAILED_TO_LOAD_NDD;
                        // While stopping nothing is loaded, result stays failed, and the next wait
                        // is 10 s.
                        if (!isStopping) {
                            if (!missingData.isEmpty()) {
                                Monitor.add("[SERVICE]", "Guide adding data: " + missingData.size());
                                // Only the first data item is handled per pass, with its prefix
                                // stripped to leave the building id.
                                result = loadNDDForBuilding(appContext, missingData.getFirst().substring("data:".length()));
                            } else {
                                if (!missingUids.isEmpty()) {
                                    Monitor.add("[SERVICE]", "Guide adding uids: " + missingUids.size());
                                    result = resolveNddByBeacon(appContext, missingUids);
                                }
                                // When both uid and eid refs are missing, both are resolved in the
                                // same pass and the eid result wins, so a uid success followed by
                                // an eid failure gives a 10 s wait.
                                if (!missingEids.isEmpty()) {
                                    Monitor.add("[SERVICE]", "Guide adding eids: " + missingEids.size());
                                    result = resolveNddByBeacon(appContext, missingEids); // override result
                                }
                            }
                        }
                        // Wait times are 1 s after a load and 10 s after a failure. With nothing
                        // missing, the wait is 1 s until the first successful load and 5 s
                        // afterwards.
                        if (result == RESULT_NDD_LOADED) {
                            lastLoadTime = System.currentTimeMillis();
                            waitTime = 1000; // check again soon
                        } else {
                            waitTime = 10_000; // something failed, don't flood logs
                        }
                    } else { // read everything, take a nap
                        waitTime = lastLoadTime == 0 ? 1000 : 5000;
                    }
                }
                // Normal exit once stop() has cleared isRunning.
                notifyStop();
            }
        };
        guideDataMissingThread.start();
    }

    private void notifyStop() {
        Monitor.add("[SERVICE]", "Guide stopped: " + this);
        // Cleared before the stored restart runs, so later start() calls start directly.
        isStopping = false;
        if (stopListener != null) {
            stopListener.onStopped();
        }
    }

    /**
     * Handles only the first ref. It fetches the beacon file, adds its mappings, looks up the data
     * ref for the beacon and loads that building. On authentication failure or not found, it
     * records mappings that expire in an hour. Other statuses record nothing, so the ref is
     * retried after the 10 s wait.
     */
    private int resolveNddByBeacon(@NonNull final Context context, @NonNull final LinkedList<String> beaconList) {
        int result = RESULT_FAILED_TO_LOAD_NDD;

        if (!beaconList.isEmpty()) {
            final String beaconRef = beaconList.getFirst();
            if (beaconRef.startsWith("e:")) {
                Monitor.add("[  EID  ]", "on-demand: " + beaconRef);
            }
            final FileQuery query = FileQueryFactory.createBeaconFileQuery(context, beaconRef);
            final FileLoader.Result blicFile = FileLoader.create().get(query);
            if (blicFile.file != null) {
                GuideManager.getInstance().addEidMappings(blicFile.file);
                final String ndd = GuideManager.getInstance().getDataRef(beaconRef);
                if (ndd != null && !ndd.isEmpty()) {
                    result = loadNDDForBuilding(context, ndd);
                }
            } else if (blicFile.status == BaseLoader.Status.AUTHENTICATION_FAILED || blicFile.status == BaseLoader.Status.NOT_FOUND) {
                // One hour ahead: now plus 3,600,000 ms.
                final long onehour = System.currentTimeMillis() + 3600_000;
                Monitor.add("[ ASSET ]", "blacklisted " + beaconRef + " for an hour");
                // Force assets offline if they're not available to keep the loop at rest.
                if (beaconRef.startsWith("e:")) {
                    GuideManager.getInstance().addEidMapping(beaconRef, "u:af774f3518299426a456:000000000000", onehour);
                }
                GuideManager.getInstance().addBeaconBuildingRef(beaconRef, "", onehour);
            }
        }
        return result;
    }

    private void injectFloorAndBuilding(@NonNull final Location location) {
        // The level extra is added only when absent, as altitude / 3 truncated toward zero. For
        // example, 10.5 gives 3 and -2 gives 0.
        if (location.getExtras() == null || !location.getExtras().containsKey("com.fenrelio.location.level")) {
            Bundle extras = location.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            // 3 meters is an illusion. just an estimation...
            extras.putInt("com.fenrelio.location.level", (int) (location.getAltitude() / 3.));
            location.setExtras(extras);
        }
        // The building id comes from the last successful load and never overwrites an id already
        // present.
        if (currentBuilding != null && !location.getExtras().containsKey("com.fenrelio.location.building_id")) {
            location.getExtras().putString("com.fenrelio.location.building_id", currentBuilding);
        }
    }

    /**
     * Sets loadingBuilding before fetching so the guide callbacks know which building they refer
     * to. On a fetched file, it compares the SHA-1 hex of the current API key with the value
     * stored in preferences under the building name. The first load stores that value. A mismatch
     * keeps the file from the guide and returns failed.
     */
    private int loadNDDForBuilding(@NonNull final Context context, @NonNull final String building) {
        int result = RESULT_FAILED_TO_LOAD_NDD;

        Monitor.add("[BLUEDOT]", "NDD requested: " + building);
        loadingBuilding = building;
        final FileQuery query = FileQueryFactory.createNddFileQuery(context, building);
        final FileLoader.Result nddFile = FileLoader.create().get(query);
        if (nddFile.file != null) {
            final String correctKey = Utils.getSha1Hex(ApiKeyExtractor.getApiKey(context));
            String storedKey = Utils.getPreference(context, building, "");
            if (storedKey.isEmpty()) {
                Utils.writePreference(context, building, correctKey);
                storedKey = correctKey; // can't fail...
            }
            if (storedKey.equals(correctKey)) {
                Monitor.add("[BLUEDOT]", "NDD available: " + Utils.toShortPath(nddFile.file));
                GuideManager.getInstance().setNDD(context, nddFile.file, building);
                result = RESULT_NDD_LOADED;
            } else {
                Monitor.add("[ ERROR ]", "NDD request failed: " + building);
            }
        } else {
            Monitor.add("[ ERROR ]", "NDD request failed: " + building + ", " + nddFile.status);
        }
        return result;
    }

    /**
     * minTime and minDistanceInMeters are ignored. Guide updates are requested only while
     * isGuideRunning is false, and later listeners just join the set. notifyAll wakes the loop
     * from either wait.
     */
    public void requestLocationUpdates(@NonNull final Context context, @SuppressWarnings("UnusedParameters") final long minTime, @SuppressWarnings("UnusedParameters") final int minDistanceInMeters, @NonNull final LocationListener listener) {
        listeners.add(listener);
        if (!isGuideRunning) {
            synchronized (locationDataLock) {
                guide.requestLocationUpdates(locationListener, context);
                isGuideRunning = true;
                locationDataLock.notifyAll();
                Monitor.add("[SERVICE]", "Starting Guide...");
            }
        }
    }

    public void removeUpdates(@NonNull final Context context, @NonNull final LocationListener listener) {
        listeners.remove(listener);
        // Removing the last listener stops guide updates, after which each loop pass takes the
        // extra 20 s wait.
        if (listeners.size() == 0 && isGuideRunning) {
            guide.unRequestLocationUpdates(locationListener, context);
            isGuideRunning = false;
        }
    }

    public boolean hasValidEidMappings(@NonNull final String eid, final long storedTime) {
        return guide.hasValidEIDMappings(eid, storedTime);
    }

    /**
     * Drops any pending restart. The interrupt breaks a current wait; if the thread is between
     * waits, its next wait throws, or the loop ends at the next isRunning check.
     */
    public void stop() {
        Monitor.add("[SERVICE]", "Stopping Guide... " + guideDataMissingThread);
        isRunning = false;
        isStopping = true;
        stopListener = null;
        if (guideDataMissingThread != null) {
            guideDataMissingThread.interrupt();
        }
    }

    public void setTelemetryConfig(@NonNull final TelemetryConfig config) {
        guide.setTelemetryConfig(config);
    }

    void setTrackingLocation(@NonNull final Location location) {
        guide.setTrackingLocation(location);
    }

    @SuppressWarnings("WeakerAccess")
    public void writeAndResetTrackingData() {
        // Ignored while the guide is not running; the loop consumes the flag on its next pass.
        if (isGuideRunning) {
            synchronized (locationDataLock) {
                shouldWriteTelemetry = true;
                locationDataLock.notifyAll();
            }
        }
    }

    private void printNearbyBeacons() {
        final StringBuffer sb = new StringBuffer();
        List<String> nearby = guide.getNearbyBeacons();
        sb.append(" [");
        for (String beacon : nearby) {
            sb.append(beacon);
            // A comma follows every beacon except the last (compared by reference), giving "
            // [a,b]".
            if (nearby.get(nearby.size() - 1) != beacon) {
                sb.append(",");
            }
        }
        Monitor.add("[ DEBUG ]", "nearby beacons: " + sb.append("]").toString());
    }

    /**
     * True when ref equals the first element of out; false for an empty list.
     */
    private static boolean isStrongest(@NonNull final List<String> out, @NonNull final String ref) {
        return !out.isEmpty() && out.get(0).compareTo(ref) == 0;
    }

}
