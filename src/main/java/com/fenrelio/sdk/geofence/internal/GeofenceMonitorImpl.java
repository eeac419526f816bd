/*
 * Detects geofence transitions in two ways. Location fixes go to a daemon worker thread that feeds
 * them to the native geofencing engine, while a main-thread timer polls the native beaconfence
 * engine once a second. Every fence is registered in a native context and also in a Java-side
 * list; that list filters native results by request id and transition types, and it maps beacon
 * identifiers back to fences. Matching transitions become GeofencingEvent objects, which are
 * posted on the main looper to every registered listener. The first listener activates a location
 * source, and removing the last one deactivates it. start() must run before events flow, and
 * outside the constructor every native call is made under nativeLock.
 */
package com.fenrelio.sdk.geofence.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.common.internal.NativeLogger;
import com.fenrelio.sdk.geofence.Geofence;
import com.fenrelio.sdk.geofence.GeofenceListener;
import com.fenrelio.sdk.geofence.GeofencingEvent;
import com.fenrelio.sdk.internal.jni.NativeBeaconfencing;
import com.fenrelio.sdk.internal.jni.NativeGeofencing;
import com.fenrelio.sdk.internal.jni.NativeGeofencingConstants;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_beaconfence_ctx;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_geofence_ctx;
import com.fenrelio.sdk.location.FusedLocationSource;
import com.fenrelio.sdk.location.LocationSource;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.Monitor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Follows device location and detects geofence events.
 *
 * @hide
 */
public class GeofenceMonitorImpl extends Thread {

    /**
     * Bound to the main looper, so listener callbacks and the once-a-second beaconfence check both
     * run on the main thread, while location evaluation runs on this worker thread.
     */
    private static Handler HANDLER = new Handler(Looper.getMainLooper());

    static {
        // Loaded in the static initializer so the native library is present before the constructor
        // makes its first native call.
        System.loadLibrary("fenrelio-jni");
    }

    private final Context context;
    /**
     * Copy-on-write lets the main thread iterate listeners in invokeCallbacks while other threads
     * add or remove them, without locking; adding a listener that is already present has no
     * effect.
     */
    private Set<GeofenceListener> listeners = new CopyOnWriteArraySet<>();

    private final Object locationLock = new Object();
    /**
     * Guards every native context call and the geofences list, so registration, removal, queries
     * and evaluation never interleave. locationLock is kept separate so that posting a fix never
     * waits for a native evaluation.
     */
    private final Object nativeLock = new Object();
    /**
     * A single-slot handoff: updateLocation overwrites it and run() takes and clears it, so a fix
     * not yet picked up is replaced by a newer one rather than queued.
     */
    private Location location = null;
    private LocationSource locationSource = null;
    /**
     * Java-side copy of the registered fences. A native geofence result is kept only when a cached
     * fence has the same request id, and beacon results are mapped back to fences through this
     * list.
     */
    private List<Geofence> geofences = new ArrayList<>();
    private final SWIGTYPE_p_sp_geofence_ctx geofenceCtx;
    private final SWIGTYPE_p_sp_beaconfence_ctx beaconfenceCtx;

    public GeofenceMonitorImpl(Context context, String id) {
        this.context = context.getApplicationContext();

        setDaemon(true);
        setName("Geofence monitoring");

        // The geofence context is initialized with the current time in milliseconds and the
        // beaconfence context below with seconds; later calls to each context keep the same unit.
        geofenceCtx = NativeGeofencing.sp_geofence_alloc();
        NativeGeofencing.sp_geofence_init(geofenceCtx, FileCache.getFilePath("geofences.db"),
                System.currentTimeMillis(), new NativeLogger().get());

        beaconfenceCtx = NativeBeaconfencing.sp_beaconfence_alloc();
        NativeBeaconfencing.sp_beaconfence_init(beaconfenceCtx, FileCache.getFilePath("beaconfence.db"),
                System.currentTimeMillis()/1000L, new NativeLogger().get());
        // The runnable reposts itself after each run, so once start() schedules it the beaconfence
        // check repeats every second on the main thread. The field initializer that sets
        // beaconfenceChecker to null runs before this constructor body, so this assignment is the
        // value that stays.
        beaconfenceChecker = new Runnable() {
            @Override
            public void run() {
                checkBeaconfences();
                HANDLER.postDelayed(beaconfenceChecker, 1000L);
            }
        };
    }

    private Runnable beaconfenceChecker = null;

    /**
     * Starts the worker thread and schedules the first beaconfence check one second later; both
     * are needed before location and beacon events are produced.
     */
    public void start() {
        super.start();

        HANDLER.postDelayed(beaconfenceChecker, 1000L);
    }

    /**
     * Waits on locationLock until a fix is posted, takes it and clears the slot, then evaluates it
     * after releasing locationLock so updateLocation can post the next fix meanwhile. An interrupt
     * during the wait ends the thread, and so does an interrupt that is seen by the loop test.
     */
    public void run() {
        while (!interrupted()) {
            Location location;
            synchronized (locationLock) {
                try {
                    while (this.location == null) {
                        locationLock.wait();
                    }
                    location = this.location;
                    this.location = null;
                } catch (InterruptedException e) {
                    return;
                }
            }
            List<GeofencingEvent> events = updateGeofences(location);
            if (events != null) {
                invokeCallbacks(events);
            }
        }
    }

    /**
     * Runs on the main thread from beaconfenceChecker. The list may be empty but non-null, in
     * which case nothing is posted.
     */
    private void checkBeaconfences() {
        List<GeofencingEvent> events = updateBeaconfences();

        if (events != null) {
            invokeCallbacks(events);
        }
    }

    /**
     * Posts one callback per event and listener pair: with 2 events and 3 listeners, 6 runnables
     * reach the main thread, grouped by event in list order.
     */
    private void invokeCallbacks(List<GeofencingEvent> events) {
        if (events != null) {
            for (GeofencingEvent event : events) {
                for (GeofenceListener listener : listeners) {
                    postResponse(listener, event);
                }
            }
        }
    }

    /**
     * Each callback runs in its own main-thread runnable, so an exception from one listener is
     * printed and does not stop later callbacks.
     */
    private static void postResponse(final GeofenceListener listener, final GeofencingEvent event) {
        HANDLER.post(new Runnable() {
            public void run() {
                try {
                    listener.onGeofencingEvent(event);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Feeds one fix to the native engine and collects its transition results. The floor level
     * comes from the location extras and defaults to 0 when there are no extras or no such key. A
     * result is kept only when a cached fence has its identifier and shares a bit with its
     * transition, and it is then sorted into the entry, exit or dwell list. Returns null when
     * nothing matched.
     */
    @Nullable
    private List<GeofencingEvent> updateGeofences(final Location location) {

        synchronized (nativeLock) {
            Bundle bundle = location.getExtras();

            int level = 0;
            if (bundle != null) {
                level = bundle.getInt("com.fenrelio.location.level", 0);
            }

            final long now = System.currentTimeMillis();

            // The begin call, the next_result loop and the end call form one evaluation and run in
            // this order under nativeLock; next_result returns 0 while another result is
            // available.
            NativeGeofencing.sp_geofence_evaluation_begin(geofenceCtx, now,
                    location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                    level);

            List<GeofenceSkeleton> entered = null;
            List<GeofenceSkeleton> exited = null;
            List<GeofenceSkeleton> dwelledIn = null;

            while (NativeGeofencing.sp_geofence_evaluation_next_result(geofenceCtx) == 0) {
                String geofenceIdentifier = NativeGeofencing
                        .sp_geofence_evaluation_result_get_identifier(geofenceCtx);

                String geofenceInfo = NativeGeofencing
                        .sp_geofence_evaluation_result_get_info(geofenceCtx);

                int transition = NativeGeofencing
                        .sp_geofence_evaluation_result_get_transition(geofenceCtx);

                final GeofenceSkeleton skeletonCopy = new GeofenceSkeleton(
                        geofenceIdentifier, geofenceInfo, transition);

                // The skeleton is added once per matching cached fence, so the lists hold only
                // results whose id is registered on the Java side and whose transition that fence
                // asked for.
                for (Geofence geofence : geofences) {

                    if (geofence.getRequestId().equals(geofenceIdentifier)
                            && (geofence.getTransitionTypes() & skeletonCopy.getTransitionTypes()) != 0) {
                        if (transition == NativeGeofencingConstants.SP_GEOFENCE_TRANSITION_DWELLED_IN) {
                            if (dwelledIn == null) {
                                dwelledIn = new ArrayList<>();
                            }
                            dwelledIn.add(skeletonCopy);
                        } else if (transition == NativeGeofencingConstants.SP_GEOFENCE_TRANSITION_ENTRY) {
                            if (entered == null) {
                                entered = new ArrayList<>();
                            }
                            entered.add(skeletonCopy);
                        } else if (transition == NativeGeofencingConstants.SP_GEOFENCE_TRANSITION_EXIT) {
                            if (exited == null) {
                                exited = new ArrayList<>();
                            }
                            exited.add(skeletonCopy);
                        }
                    }
                }
            }

            NativeGeofencing.sp_geofence_evaluation_end(geofenceCtx);

            // Each non-empty list becomes one event that carries the fix and all of that list's
            // skeletons, added in the order entry, exit, dwell. The codes 4, 1 and 8 are the same
            // bits that addCircularGeofence and addPolygonGeofence map to the native entry, exit
            // and dwell constants.
            if (entered != null || exited != null || dwelledIn != null) {
                final List<GeofencingEvent> events = new ArrayList<>();
                Intent intent;

                if (entered != null) {
                    intent = new Intent();
                    Parcelable[] skeletons = new Parcelable[entered.size()];
                    for (int i = 0; i < entered.size(); i++) {
                        skeletons[i] = entered.get(i);
                    }

                    intent.putExtra("com.fenrelio.geofencingevent.coordinate", location);
                    intent.putExtra("com.fenrelio.geofencingevent.geofences", skeletons);
                    intent.putExtra("com.fenrelio.geofencingevent.geofenceTransition", 4);

                    events.add(GeofencingEvent.fromIntent(intent));
                }
                if (exited != null) {
                    intent = new Intent();
                    Parcelable[] skeletons = new Parcelable[exited.size()];
                    for (int i = 0; i < exited.size(); i++) {
                        skeletons[i] = exited.get(i);
                    }

                    intent.putExtra("com.fenrelio.geofencingevent.coordinate", location);
                    intent.putExtra("com.fenrelio.geofencingevent.geofences", skeletons);
                    intent.putExtra("com.fenrelio.geofencingevent.geofenceTransition", 1);

                    events.add(GeofencingEvent.fromIntent(intent));
                }
                if (dwelledIn != null) {
                    intent = new Intent();
                    Parcelable[] skeletons = new Parcelable[dwelledIn.size()];
                    for (int i = 0; i < dwelledIn.size(); i++) {
                        skeletons[i] = dwelledIn.get(i);
                    }

                    intent.putExtra("com.fenrelio.geofencingevent.coordinate", location);
                    intent.putExtra("com.fenrelio.geofencingevent.geofences", skeletons);
                    intent.putExtra("com.fenrelio.geofencingevent.geofenceTransition", 8);

                    events.add(GeofencingEvent.fromIntent(intent));
                }

                return events;
            }
        }
        return null;
    }

    /**
     * Walks the native beaconfence results for the current second. The events list is created at
     * the first native result, so a result whose beacon has no cached fence, or whose transition
     * the fence ignores, can still leave an empty non-null list. After the walk ends, the current
     * second is passed to sp_beaconfence_weaken_measurements, still under nativeLock.
     */
    @Nullable
    private List<GeofencingEvent> updateBeaconfences() {
        synchronized (nativeLock) {
            List<GeofencingEvent> events = null;

            final long now = System.currentTimeMillis();

            NativeBeaconfencing.sp_beaconfence_iter_begin(beaconfenceCtx, now/1000L);

            while (NativeBeaconfencing.sp_beaconfence_iter_next_result(beaconfenceCtx) == 0) {

                String identifier = NativeBeaconfencing.sp_beaconfence_iter_read_identifier(beaconfenceCtx);
                int transition = NativeBeaconfencing.sp_beaconfence_iter_read_transition(beaconfenceCtx);

                if (events == null) {
                    events = new ArrayList<>();
                }

                Geofence geofence = getBeaconfence(identifier);

                if (geofence != null) {
                    int geofenceTransition = toGeofenceTransition(transition);
                    if (isListeningTransition(geofence, geofenceTransition)) {
                        events.add(GeofencingEvent.create(geofence, geofenceTransition, identifier));
                    }
                }
            }

            NativeBeaconfencing.sp_beaconfence_iter_end(beaconfenceCtx);
            NativeBeaconfencing.sp_beaconfence_weaken_measurements(
                    beaconfenceCtx, System.currentTimeMillis()/1000L);

            return events;
        }
    }

    /**
     * Bitwise test against the fence's mask: a fence with types 5 (4 | 1) listens to 4 and 1 but
     * not to 8.
     */
    public static boolean isListeningTransition(Geofence geofence, int transition) {
        return (geofence.getTransitionTypes() & transition) != 0;
    }

    /**
     * Native entry maps to 4 and every other native value maps to 1, so beaconfence events are
     * only ever entry or exit.
     */
    public static int toGeofenceTransition(int beaconfenceTransition) {
        if (beaconfenceTransition == NativeBeaconfencing.SP_BEACONFENCE_TRANSITION_ENTRY) {
            return 4;
        }

        return 1;
    }

    /**
     * Linear search of the cache for a BeaconfenceImpl with this beacon identifier. The first
     * match wins, and null means no cached fence, so the native result is dropped.
     */
    private Geofence getBeaconfence(String identifier) {
        for (Geofence geofence : geofences) {
            if (geofence instanceof BeaconfenceImpl) {
                if (((BeaconfenceImpl)geofence).getBeaconIdentifier().compareTo(identifier) == 0) {
                    return geofence;
                }
            }
        }

        return null;
    }

    /**
     * allreadyActivated is true when the set was empty before this add, so only the first listener
     * activates the location source and later listeners share it. The source is created lazily as
     * a FusedLocationSource if none was set.
     */
    public void addGeofenceListener(GeofenceListener listener) {
        boolean allreadyActivated = listeners.isEmpty();

        listeners.add(listener);

        if (locationSource == null) {
            locationSource = new FusedLocationSource(context);
        }
        if (allreadyActivated) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    updateLocation(location);
                }

                @Override
                public void onAccuracyRadiusChanged(float v) {
                }

                @Override
                public void onLocationTimeout() {
                }
            });
        }
    }

    /**
     * Deactivates the source when the last listener leaves but keeps the object, so the next first
     * listener activates the same source again.
     */
    public void removeGeofenceListener(GeofenceListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && locationSource != null) {
            locationSource.deactivate();
        }
    }

    /**
     * Callable from any thread; notifyAll wakes the worker waiting in run(). A fix posted before
     * the previous one was taken replaces it.
     */
    public void updateLocation(Location location) {
        synchronized (locationLock) {
            this.location = location;
            locationLock.notifyAll();
        }
    }

    /**
     * Translates the SDK transition bits to native constants (4 entry, 1 exit, 8 dwell), so types
     * 12 give native entry | dwell. The native polygon is built in a fixed order: begin, every
     * exterior ring, every hole, then complete. The caller addGeofence holds nativeLock
     * throughout.
     */
    private void addPolygonGeofence(PolygonGeofenceImpl geofence, long now) {

        int transitionTypes = geofence.getTransitionTypes();
        int nativeTransitions = 0;
        nativeTransitions |= (transitionTypes & 4) != 0 ?
                NativeGeofencingConstants.SP_GEOFENCE_TRANSITION_ENTRY : 0;
        nativeTransitions |= (transitionTypes & 1) != 0 ?
                NativeGeofencingConstants.SP_GEOFENCE_TRANSITION_EXIT : 0;
        nativeTransitions |= (transitionTypes & 8) != 0 ?
                NativeGeofencingConstants.SP_GEOFENCE_TRANSITION_DWELLED_IN : 0;

        // A duration of 0 passes 0 and a negative duration passes -1. A positive one becomes an
        // absolute millisecond time: now 1000000 and duration 60000 give 1060000.
        long expiration = (geofence.getDurationMillis() == 0L) ?
                0L : ((geofence.getDurationMillis() < 0L) ?
                -1L :
                (now + geofence.getDurationMillis()));

        NativeGeofencing.sp_geofence_add_polygonal_begin(geofenceCtx, geofence.getRequestId(),
                nativeTransitions,
                geofence.getLoiteringDelayMs(), 0,
                expiration,
                geofence.getInfo());

        // Flattens each ring of two-value points into one interleaved array, so 3 vertices give 6
        // doubles; the count passed is the vertex count, 3, not the array length.
        for (double[][] exteriorRing : geofence.getPolygonRegionExterior()) {
            double[] coords = new double[exteriorRing.length*2];
            for (int i = 0; i < exteriorRing.length; i++) {
                int j = i*2;
                coords[j + 0] = exteriorRing[i][0];
                coords[j + 1] = exteriorRing[i][1];
            }
            NativeGeofencing.sp_geofence_add_polygonal_add_exterior(geofenceCtx,
                    coords, exteriorRing.length, geofence.getLevelIndex());
        }

        for (double[][] holeRing : geofence.getPolygonRegionHole()) {
            double[] coords = new double[holeRing.length*2];
            for (int i = 0; i < holeRing.length; i++) {
                int j = i*2;
                coords[j + 0] = holeRing[i][0];
                coords[j + 1] = holeRing[i][1];
            }
            NativeGeofencing.sp_geofence_add_polygonal_add_hole(geofenceCtx,
                    coords, holeRing.length, geofence.getLevelIndex());
        }

        NativeGeofencing.sp_geofence_add_polygonal_complete(geofenceCtx);
    }

    /**
     * Uses the same transition-bit translation and expiration rule as addPolygonGeofence, but
     * registers the whole circle in a single native call.
     */
    private void addCircularGeofence(CircularGeofenceImpl geofence, long now) {
        int transitionTypes = geofence.getTransitionTypes();
        int nativeTransitions = 0;
        nativeTransitions |= (transitionTypes & 4) != 0 ?
                NativeGeofencingConstants.SP_GEOFENCE_TRANSITION_ENTRY : 0;

        nativeTransitions |= (transitionTypes & 1) != 0 ?
                NativeGeofencingConstants.SP_GEOFENCE_TRANSITION_EXIT : 0;

        nativeTransitions |= (transitionTypes & 8) != 0 ?
                NativeGeofencingConstants.SP_GEOFENCE_TRANSITION_DWELLED_IN : 0;

        long expiration = (geofence.getDurationMillis() == 0L) ?
                0L : ((geofence.getDurationMillis() < 0L) ?
                -1L :
                (now + geofence.getDurationMillis()));

        NativeGeofencing.sp_geofence_add_circular(geofenceCtx, geofence.getRequestId(),
                nativeTransitions,
                geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius(),
                geofence.getFloorIndex(),
                geofence.getLoiteringDelayMs(), 0,
                expiration,
                geofence.getInfo());
    }

    /**
     * A nonzero native return is logged to Monitor instead of thrown, and addGeofence still caches
     * the fence afterwards. The expiration passed is the fence's duration in whole seconds, as its
     * getter returns it.
     */
    private void addBeaconfence(BeaconfenceImpl geofence, long now) {
        if (NativeBeaconfencing.sp_beaconfence_add(beaconfenceCtx,
                geofence.getBeaconIdentifier(), geofence.getRssi1m(), geofence.getRadius(),
                geofence.getLoiteringDelayInSeconds(), geofence.getExpirationDate(),
                geofence.getInfo()
        ) != 0) {
            Monitor.add("[ ERROR ]", "failed to add Beaconfence: " + geofence);
        }
    }

    /**
     * Holds nativeLock for the whole batch so no evaluation sees it half-added. If a fence of an
     * unsupported type throws, the fences before it stay registered and the rest are not added.
     */
    public void addGeofences(List<Geofence> fences, PendingIntent intent) {
        synchronized (nativeLock) {
            for (Geofence geofence : fences) {
                addGeofence(geofence);
            }
        }
    }

    /**
     * A duplicate request id is logged and not added natively again; it is still cached if the
     * cache lacks it. A fence of any type other than the three
     * implementations throws. contains() takes nativeLock again, which is allowed because the lock
     * is reentrant.
     */
    public void addGeofence(Geofence fence) {
        synchronized (nativeLock) {
            // contains() checks both the native results and the cache, so an id known only
            // natively is added to the cache here without a second native registration.
            if (contains(fence.getRequestId())) {
                Monitor.add("[SERVICE]", "Geofence has already been added: " + fence.getRequestId());
                if (!isCached(fence.getRequestId())) {
                    geofences.add(fence);
                }
            } else {
                // Milliseconds for the two geofence kinds; the beaconfence branch receives
                // seconds.
                final long now = System.currentTimeMillis();

                if (fence instanceof CircularGeofenceImpl) {
                    addCircularGeofence((CircularGeofenceImpl)fence, now);
                    // Each branch caches the fence after its native add; for a beaconfence the
                    // cache entry is kept even when the native add failed.
                    geofences.add(fence);
                } else if (fence instanceof PolygonGeofenceImpl) {
                    addPolygonGeofence((PolygonGeofenceImpl)fence, now);
                    geofences.add(fence);
                } else if (fence instanceof BeaconfenceImpl) {
                    addBeaconfence((BeaconfenceImpl)fence, now/1000L);
                    geofences.add(fence);
                } else {
                    throw new IllegalArgumentException(
                            "Geofence not created by Fenrelio Geofence.Builder");
                }
            }
        }
    }

    /**
     * Removes each id natively and from the cache, handling the whole list under one hold of
     * nativeLock.
     */
    public void removeGeofences(List<String> ids) {
        synchronized (nativeLock) {
            for (String id : ids) {
                NativeGeofencing.sp_geofence_remove(geofenceCtx, id);
                removeCachedGeofence(id);
            }
        }
    }

    public void removeGeofence(String id) {
        synchronized (nativeLock) {
            NativeGeofencing.sp_geofence_remove(geofenceCtx, id);
            removeCachedGeofence(id);
        }
    }

    /**
     * Iterates a copy so that removing from geofences inside the loop does not throw
     * ConcurrentModificationException; every cached fence with the id is removed, not just the
     * first.
     */
    private void removeCachedGeofence(final String id) {
        for (final Geofence geofence : new ArrayList<>(geofences)) {
            if (geofence.getRequestId().compareTo(id) == 0) {
                geofences.remove(geofence);
            }
        }
    }

    /**
     * Returns skeletons for the fences the native engine reports for this fix, using the same
     * level rule as updateGeofences. Unlike evaluation, it raises no events and does not consult
     * the cache.
     */
    public List<Geofence> hitTest(Location location) {
        List<Geofence> list = new LinkedList<>();
        synchronized (nativeLock) {
            Bundle bundle = location.getExtras();

            int level = 0;
            if (bundle != null) {
                level = bundle.getInt("com.fenrelio.location.level", 0);
            }

            NativeGeofencing.sp_geofence_iter_start_with_location(geofenceCtx,
                    location.getLatitude(), location.getLongitude(), location.getAccuracy(), level);

            while (NativeGeofencing.sp_geofence_iter_next(geofenceCtx) == 0) {
                String identifier  = NativeGeofencing.sp_geofence_iter_get_identifier(geofenceCtx);
                String info = NativeGeofencing.sp_geofence_iter_get_info(geofenceCtx);
                int transitions = NativeGeofencing.sp_geofence_iter_get_transitions(geofenceCtx);
                list.add(new GeofenceSkeleton(identifier, info, transitions));
            }

            NativeGeofencing.sp_geofence_iter_end(geofenceCtx);
        }

        return list;
    }

    /**
     * Native fences come first as skeletons; cached fences whose id the native side did not report
     * follow. When the cache is empty, the merge is skipped.
     */
    public List<Geofence> getGeofences() {
        List<Geofence> list = new LinkedList<>();
        synchronized (nativeLock) {
            NativeGeofencing.sp_geofence_iter_start(geofenceCtx);
            while (NativeGeofencing.sp_geofence_iter_next(geofenceCtx) == 0) {
                String identifier  = NativeGeofencing.sp_geofence_iter_get_identifier(geofenceCtx);
                String info = NativeGeofencing.sp_geofence_iter_get_info(geofenceCtx);
                int transitions = NativeGeofencing.sp_geofence_iter_get_transitions(geofenceCtx);
                list.add(new GeofenceSkeleton(identifier, info, transitions));
            }

            NativeGeofencing.sp_geofence_iter_end(geofenceCtx);

            // Append cached geofences the native side does not report (e.g. beaconfences)
            if (!geofences.isEmpty()) {

                // Compares each cached fence against every entry collected so far, so the cost
                // grows with the cache size times the list size.
                List<Geofence> toBeAdded = new ArrayList<>();
                for (final Geofence geofence : geofences) {
                    boolean contains = false;
                    for (final Geofence gf : list) {
                        if (geofence.getRequestId().compareTo(gf.getRequestId()) == 0) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        toBeAdded.add(geofence);
                    }
                }
                list.addAll(toBeAdded);
            }
        }

        return list;
    }

    /**
     * Replaces the location source: the old one is deactivated, null falls back to a new
     * FusedLocationSource, and the new source is activated only when listeners exist. Otherwise
     * the next addGeofenceListener activates it.
     */
    public void setLocationSource(LocationSource source) {

        if (locationSource != null) {
            locationSource.deactivate();
        }

        locationSource = source;

        if (locationSource == null) {
            locationSource = new FusedLocationSource(context);
        }

        if (!listeners.isEmpty()) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    updateLocation(location);
                }

                @Override
                public void onAccuracyRadiusChanged(float v) {
                }

                @Override
                public void onLocationTimeout() {
                }
            });
        }
    }

    /**
     * Records one RSSI reading stamped with the current second; any transition it causes is read
     * out by the next once-a-second checkBeaconfences.
     */
    public void updateBeacon(String identifier, int rssi) {
        synchronized (nativeLock) {
            NativeBeaconfencing.sp_beaconfence_measurement(
                    beaconfenceCtx, identifier, rssi, System.currentTimeMillis() / 1000L);
        }
    }

    /**
     * Goes through getGeofences, so it sees native and cached fences alike, takes nativeLock
     * itself, and builds the full list on every call.
     */
    public boolean contains(String requestId) {
        for (final Geofence fence : getGeofences()) {
            if (fence.getRequestId().compareTo(requestId) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the Java cache and takes no lock of its own; its caller addGeofence holds
     * nativeLock.
     */
    private boolean isCached(String requestId) {
        for (final Geofence geofence : geofences) {
            if (geofence.getRequestId().compareTo(requestId) == 0) {
                return true;
            }
        }
        return false;
    }
}
