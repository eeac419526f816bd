/*
 * Singleton that turns Bluetooth beacon advertisements into position estimates, and passes sensor,
 * RSSI and identifier settings to a LowLevelGuide. alloc must run first: it creates the guide and
 * the InertialSensorHelper that nearly every other method uses. startUpdates builds a WorkerThread
 * that owns a scanner. Each advertisement is posted to a HandlerThread, which feeds it to the
 * guide and forwards beaconfence hits to geofencing. Once a second the worker loop asks the guide
 * for an estimate, hands it to every location listener, and restarts the handler thread if it has
 * died or fallen behind. Settings reach the guide as one-key JSON objects, and debug grids are
 * rendered to bitmaps in AsyncTasks.
 */
package com.fenrelio.sdk.location.internal.ips;

import android.animation.ArgbEvaluator;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.fenrelio.sdk.common.Accessor;
import com.fenrelio.sdk.common.FenrelioClient;
import com.fenrelio.sdk.common.internal.DeveloperOptions;
import com.fenrelio.sdk.geofence.GeofencingApiAccessor;
import com.fenrelio.sdk.telemetry.TelemetryConfig;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.FileLoader;
import com.fenrelio.sdk.utils.internal.FileQuery;
import com.fenrelio.sdk.utils.internal.FileQueryFactory;
import com.fenrelio.sdk.utils.internal.HealthMonitor;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that can calculate position estimates. The data is updated once per
 * second according to the {@link LocationListener}
 * implementations that are registered to the instance. All of the location data
 * is based on bluetooth beacon advertisements and processed locally.
 */
public class GuideManager implements HealthMonitor.Observable {

    private static final String TAG;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GuideManager INSTANCE;

    static {
        TAG = "GuideManager";
        // Runs when the class is initialized, so the SDK can call alloc, free and
        // registerToHealthMonitor through Accessor without holding the singleton.
        Accessor.setGuideManagerDefault(new GuideManagerAccessor());
    }

    /**
     * Null until alloc runs; free releases it but leaves the reference in place.
     */
    private LowLevelGuide guide;

    /**
     * Keeps registration order and ignores duplicates; each WorkerThread is given this same set by
     * reference.
     */
    private Set<GuideManagerListener> managerListeners = new LinkedHashSet<>();

    /**
     * Copy-on-write, so the worker thread can iterate it while other threads add or remove
     * listeners.
     */
    private Set<LocationListener> locationListeners = new CopyOnWriteArraySet<>();

    private InertialSensorHelper sensorHelper;

    /**
     * Replaced on every start and crash restart, and kept after stopUpdates so toString and free
     * can still reach the last worker.
     */
    private WorkerThread calculationThread;

    private boolean isStarted = false;

    /**
     * Added to each advertisement's RSSI before it goes to geofencing; copied into every new
     * worker.
     */
    private int rssiCorrection = 0;

    /**
     * These three flags hold the last requested states; setNDD and resumeEnabledSensors reapply
     * them.
     */
    private boolean isCompassEnabled = false;

    private boolean isGyroscopeEnabled = false;

    private boolean isAccelerometerEnabled = false;

    /**
     * Holds running debug-grid tasks so cancelAllDebugGridTasks can reach them; a finished task
     * removes itself.
     */
    private Vector<DebugGridBitmapAsyncTask> debugGridTasks = new Vector<>();

    private GuideManager() {
        // private singleton
    }

    @Override
    public String toString() {
        return GuideManager.class.getSimpleName() +
                "@" + Integer.toHexString(hashCode()) +
                " [isStarted=" + isStarted +
                ", callbacks=" + locationListeners.size() +
                ", last=" + (calculationThread != null ? Utils.toDurationSince(calculationThread.lastEventTimestamp) : "NaN") +
                "]";
    }

    /**
     * Must run before any other instance method, because guide and sensorHelper are created only
     * here and the sensor helper is bound to this guide.
     */
    void alloc(Context context) {
        Monitor.add("[SERVICE]", "alloc: " + toString() + ", " + FileCache.getIdentifier());
        this.guide = new LowLevelGuide();
        this.sensorHelper = new InertialSensorHelper(guide);
    }

    void free(Context context) {
        Monitor.add("[SERVICE]", "free: " + toString() + ", " + FileCache.getIdentifier());
        // Stopping first ends the worker loop, so the joins below can return.
        stopUpdates(context);
        if (calculationThread != null) {
            try {
                // The worker quits its handler thread as its run() ends.
                calculationThread.join();
                calculationThread.handlerThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the remaining join is skipped, but the guide is
                // still freed.
                Thread.currentThread().interrupt();
            }
        }
        // Reached after both joins return, so neither thread is still using the guide when it is
        // freed.
        guide.free();
    }

    void registerToHealthMonitor() {
        HealthMonitor.registerObservable(this);
    }

    public static GuideManager getInstance() throws RuntimeException {
        if (INSTANCE == null) {
            INSTANCE = new GuideManager();
        }
        return INSTANCE;
    }

    /**
     * Loads the NDD file with the given configuration and notifies the listeners.
     */
    public void setNDD(Context context, File file, String configuration) {
        // The sensor flags and the RSSI correction file are applied only after guide.setNDD
        // succeeds; an IOException skips them and reports the failure to each manager listener
        // instead.
        try {
            guide.setNDD(file, configuration);

            // reset the enabled sensor parameters
            setCompassAllowed(isCompassEnabled);
            setGyroscopeAllowed(isGyroscopeEnabled);
            setAccelerometerAllowed(isAccelerometerEnabled);

            // load the rssi correction file
            loadRssiCorrectionFile(context);

            // The correction file loads asynchronously, so listeners can hear onNDDLoaded before
            // any correction has been applied.
            for (GuideManagerListener listener : managerListeners) {
                listener.onNDDLoaded();
            }

            Monitor.add("[BLUEDOT]", "NDD ready: " + Utils.toShortPath(file) + ", " + configuration);

        } catch (IOException e) {
            e.printStackTrace();

            for (GuideManagerListener listener : managerListeners) {
                listener.onNDDLoadFailure(e);
            }

            Monitor.add("[BLUEDOT]", "NDD set failed: " + Utils.toShortPath(file) + ", " + configuration + ", " + e.getLocalizedMessage());
        }
    }

    /**
     * Load errors are ignored, so rssiCorrection keeps its previous value (0 until one is found).
     */
    private static void loadRssiCorrectionFile(Context context) {
        final FileQuery rssiCorrectionQuery = FileQueryFactory.createRssiCorrectionQuery(context);
        FileLoader.create().getAsync(rssiCorrectionQuery, new FileLoader.LoadListener() {
            @Override
            public void onLoaded(File file) {
                readRssiCorrectionFile(file);
            }

            @Override
            public void onError(FileQuery query, com.fenrelio.sdk.utils.Error error) {
                // failed to load the corrector
            }
        });

    }

    /**
     * Hashes the salted device info with SHA-1 and compares it with each entry's "model". The
     * first match sets the correction and ends the search. Entries that fail to parse are logged
     * and skipped, and no match leaves the correction unchanged.
     */
    private static void readRssiCorrectionFile(File file) {
        JSONArray json = Utils.toJSONArray(file);

        // json format
        /*
        [
            {
                "model":"<sha1 hex of the salted device info>",
                "value":7
            }
        ]
        */

        if (json != null) {
            String deviceInfo = Utils.getDeviceInfo();
            String phoneModelHash = Utils.getSha1Hex(deviceInfo + "SALT_PLACEHOLDER");

            // find the correct rssi
            for (int i=0; i<json.length(); ++i) {
                try {
                    JSONObject entry = json.getJSONObject(i);

                    String modelId = entry.getString("model");
                    // If two entries match this device, the return below applies only the first
                    // entry's value.
                    if (modelId.equals(phoneModelHash)) {
                        int rssiCorrection = entry.getInt("value");

                        Monitor.add("[SERVICE]", "rssi correction: " + rssiCorrection);

                        // Goes through the singleton because this method is static;
                        // setRssiCorrection updates both the guide configuration and any running
                        // worker.
                        GuideManager.getInstance().setRssiCorrection(rssiCorrection);
                        return;
                    }

                } catch (JSONException e) {
                    Monitor.add("[ ERROR ]", "failed to adjust rssi: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

        } else {
            Monitor.add("[ ERROR ]", "failed to adjust rssi due to malformed json");
        }
    }

    public String[] getStrongestBeacons() {
        return guide.getStrongestBeacons();
    }

    public List<String> getNearbyBeacons() {
        return guide.getNearByBeacons();
    }

    public void addGuideManagerListener(GuideManagerListener listener) {
        this.managerListeners.add(listener);
    }

    public void removeGuideManagerListener(GuideManagerListener listener) {
        this.managerListeners.remove(listener);
    }

    /**
     * Unlike requestLocationUpdates, this does not start updates; the listener receives estimates
     * only once something else starts them.
     */
    public void addLocationListener(LocationListener listener, Context context) {
        this.locationListeners.add(listener);
    }


    /**
     * @param listener  Listener for LocationChanged
     * @param context   Application context
     */
    public void requestLocationUpdates(LocationListener listener, Context context) {
        this.locationListeners.add(listener);
        startUpdates(context); // starts only if not started yet
    }

    public void unRequestLocationUpdates(LocationListener listener, Context context) {
        this.locationListeners.remove(listener);

        // Updates stop only when the last listener is gone, including listeners added through
        // addLocationListener; with two listeners, removing one keeps them running.
        if (this.locationListeners.isEmpty()) {
            stopUpdates(context);
        }
    }

    public void addMovementModeListener(MovementModeListener listener, Context context) {
        sensorHelper.addMovementModeListener(listener, context);
    }

    public void removeMovementModeListener(MovementModeListener listener) {
        sensorHelper.removeMovementModeListener(listener);
    }

    /**
     * Synchronized with stopUpdates so that isStarted and calculationThread change together.
     */
    public synchronized void startUpdates(Context context) {

        if (!this.isStarted) {

            // A worker left over from an earlier run is closed again, and the sensors stopped,
            // before a new worker replaces it.
            if (calculationThread != null) {
                calculationThread.close();
                sensorHelper.stopUpdates(context);
            }

            this.isStarted = true;

            sensorHelper.start(context);

            // The new worker shares both listener sets by reference and starts with the current
            // correction.
            calculationThread = new WorkerThread(context, guide, locationListeners, managerListeners, rssiCorrection);
            calculationThread.start();
        }
    }

    /**
     * Does nothing when not started; the old worker object is kept for toString and free.
     */
    public synchronized void stopUpdates(Context context) {
        if (!this.isStarted) {
            // ignore
        } else {
            calculationThread.close();
            sensorHelper.stopUpdates(context);

            this.isStarted = false;
        }
    }

    /**
     * Records the request, pushes it to the sensor helper and the guide configuration, then
     * restarts the sensors so the change takes effect.
     */
    public void enableCompass(Context context, boolean enabled) {
        isCompassEnabled = enabled;
        setCompassAllowed(enabled);
        updateSensors(context);
    }

    public void enableGyroscope(Context context, boolean enabled) {
        isGyroscopeEnabled = enabled;
        setGyroscopeAllowed(enabled);
        updateSensors(context);
    }

    public void enableAccelerometer(Context context, boolean enabled) {
        isAccelerometerEnabled = enabled;
        setAccelerometerAllowed(enabled);
        updateSensors(context);
    }

    /**
     * Sensors are always stopped but restarted only while updates run; the restart uses the
     * application context.
     */
    private void updateSensors(Context context) {
        sensorHelper.stop();
        if (isStarted)
            sensorHelper.start(context.getApplicationContext());
    }

    /**
     *
     * @return  Last requested enable state.
     */
    public boolean isCompassEnabled() {
        return isCompassEnabled;
    }

    /**
     * Like the other two getters, this returns the requested state, which stays true after
     * pauseAllSensors.
     */
    public boolean isGyroscopeEnabled() {
        return isGyroscopeEnabled;
    }

    public boolean isAccelerometerEnabled() {
        return isAccelerometerEnabled;
    }

    /**
     * Reapplies only the flags that are true, without restarting sensors or changing the recorded
     * flags.
     */
    public void resumeEnabledSensors(Context context) {
        if (isCompassEnabled)
            setCompassAllowed(true);
        if (isGyroscopeEnabled)
            setGyroscopeAllowed(true);
        if (isAccelerometerEnabled)
            setAccelerometerAllowed(true);
    }

    /**
     * Turns every sensor off but leaves the recorded flags alone, so resumeEnabledSensors can
     * restore them.
     */
    public void pauseAllSensors(Context context) {
        setCompassAllowed(false);
        setGyroscopeAllowed(false);
        setAccelerometerAllowed(false);
    }

    /**
     * Each of these toggles sets the sensor helper and also writes a boolean key into the guide
     * configuration.
     */
    private void setCompassAllowed(boolean enabled) {
        sensorHelper.setCompassAllowed(enabled);
        setConfiguration("guide_use_compass", enabled);
    }

    private void setGyroscopeAllowed(boolean enabled) {
        sensorHelper.setGyroAllowed(enabled);
        setConfiguration("guide_use_gyro", enabled);
    }

    private void setAccelerometerAllowed(boolean enabled) {
        sensorHelper.setAccelerometerAllowed(enabled);
        setConfiguration("guide_use_accelerometer", enabled);
    }

    public boolean hasValidEIDMappings(final String token, final long buildingStampUTC) {
        return guide.hasValidEIDMappings(token, buildingStampUTC);
    }

    //region HealthMonitor.Observable
    @Override
    public String getReport() {
        return toString();
    }
    //endregion

    private static class WorkerThread extends Thread {

        /**
         * Compared with the type string that addBeaconAdvertisement returns as the second element.
         */
        private static final String BEACON_USE_BEACONFENCE = "beaconfence";

        final private Set<LocationListener> locationListeners;

        final private Set<GuideManagerListener> managerListeners;

        final private LowLevelGuide guide;

        final private BluetoothScanner scanner;

        /**
         * Volatile because restartHandlerThread replaces it while the scanner callback thread
         * reads it.
         */
        private volatile Handler handler;

        private volatile HandlerThread handlerThread;

        /**
         * Written by close and run, and read by the loop and by the scan callback.
         */
        private volatile boolean running = false;

        /**
         * Counts advertisements posted to the handler but not yet processed: the callback adds
         * one, the posted runnable subtracts one, and a restart resets it to 0.
         */
        private volatile int scanEventDelta = 0; // read-write from two threads

        private volatile int rssiCorrection = 0;

        /**
         * Written by the worker after each estimate; read by the manager's toString.
         */
        private long lastEventTimestamp = -1L;

        private WorkerThread(Context context, LowLevelGuide guide, Set<LocationListener> locationListeners, Set<GuideManagerListener> managerListeners, int rssiCorrection) {
            this.guide = guide;
            this.locationListeners = locationListeners;
            this.managerListeners = managerListeners;
            this.rssiCorrection = rssiCorrection;

            // If this thread dies from an exception, the manager builds and starts a replacement
            // worker.
            setUncaughtExceptionHandler(new WorkerThreadExceptionHandler(context));
            // Created in the constructor, so the handler already exists when the first scan
            // callback arrives.
            restartHandlerThread();

            // The test scanner replaces the real one when the developer option is set; otherwise
            // the scanner class depends on the API level.
            if (!DeveloperOptions.isTestBluetoothScannerEnabled(FenrelioClient.getInstance().getStartConfig().getDeveloperOptions())) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    scanner = new PreLollipopBluetoothScanner(context);
                } else {
                    scanner = new LollipopBluetoothScanner(context);
                }
            } else {
                scanner = new TestBluetoothScanner(context);
            }
            scanner.addScanCallback(new LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    // Uses the same monitor as restartHandlerThread, so a reset cannot interleave
                    // with this increment.
                    synchronized (WorkerThread.this) {
                        scanEventDelta++;
                    }

                    // Advertisements are posted only while the loop runs; before run starts or
                    // after close they are dropped.
                    if (running) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (WorkerThread.this) {
                                    scanEventDelta--;
                                }

                                // add the read information to the guide
                                String[] beaconIdWithType = guide.addBeaconAdvertisement(device.getAddress(), scanRecord, rssi);

                                // notify beacon geofencing
                                if (beaconIdWithType != null) {
                                    String beaconId = beaconIdWithType[0];
                                    String type = beaconIdWithType[1];

                                    // Only beaconfence beacons reach geofencing, with the
                                    // correction applied: for example, rssi -70 with correction 7
                                    // is sent as -63.
                                    if (type.compareTo(BEACON_USE_BEACONFENCE) == 0) {

                                        // When no geofencing implementation is available, the
                                        // update is skipped.
                                        GeofencingAccessor geofencing = GeofencingApiAccessor.getGeofenceImpl();
                                        if (geofencing != null) {
                                            geofencing.updateBeacon(context, beaconId, rssi + rssiCorrection);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

            // Set here, not in the constructor, so callbacks that arrive before the thread starts
            // are not posted.
            running = true;

            // Below API 18 the scanner is never started, but estimates are still computed every
            // second.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Monitor.add("[SERVICE]", "Positioning ON: " + toString());
                scanner.start();
            }

            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Monitor.add("[SERVICE]", "interrupting " + toString());
                    // close interrupts this sleep; continue rechecks running, so the loop ends
                    // without computing one more estimate.
                    continue;
                }

                // Listeners are called on this worker thread, one estimate per loop pass.
                Location estimate = guide.updatePositionEstimate();
                lastEventTimestamp = System.currentTimeMillis();

                for (LocationListener listener : locationListeners) {
                    listener.onLocationChanged(estimate);
                }

                // Ensure handlerThread has not died or got stuck, restarting it if needed.
                if (handlerThread == null || !handlerThread.isAlive()) {
                    Monitor.add("[ DEBUG ]", "Restarting HandlerThread because it has died");
                    restartHandlerThread(); // protective feature only
                } else {
                    // More than 75 queued but unprocessed advertisements (for example 76) counts
                    // as stuck; the restart drops the queued posts and resets the count.
                    if (scanEventDelta > 0 && scanEventDelta > 75) {
                        Monitor.add("[ DEBUG ]", "Restarting HandlerThread due to inactivity: " + scanEventDelta);
                        restartHandlerThread(); // protective feature only
                    }
                }
            }

            // Quits a handler thread that the last loop pass may have restarted after close.
            handlerThread.quit();

            // The scanner is stopped only after the loop ends, on the worker's own thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Monitor.add("[SERVICE]", "Positioning OFF: " + toString());
                scanner.stop();
            }
        }

        /**
         * Quitting the old thread discards its pending posts. Because the count is reset and a
         * fresh handler is built under the worker's lock, the scan callback switches to the new
         * thread.
         */
        private synchronized void restartHandlerThread() {
            if (handlerThread != null) {
                handlerThread.quit();
            }
            scanEventDelta = 0;

            handlerThread = new HandlerThread("BeaconAdvertisementHandlerThread");
            // A crash in an advertisement runnable starts a fresh handler thread instead of
            // leaving the callback with a dead one.
            handlerThread.setUncaughtExceptionHandler(new HandlerThreadExceptionHandler(this));
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper());
        }

        private void setRssiCorrection(int correction) {
            rssiCorrection = correction;
        }

        /**
         * Clearing running and interrupting ends the sleep at once. The scanner is not stopped
         * here: run stops it once the loop ends.
         */
        public void close() {
            this.running = false;
            this.interrupt();

            // cleanup
            handlerThread.quit();

            // A null token removes every pending callback and message from the handler.
            handler.removeCallbacksAndMessages(null);
        }

        private static class HandlerThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
            final private WorkerThread parent;

            private HandlerThreadExceptionHandler(WorkerThread parent) {
                this.parent = parent;
            }

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Monitor.addError("[ ERROR ]", ex);
                Monitor.add("[ DEBUG ]", "Restarting HandlerThread...");
                parent.restartHandlerThread();
            }
        }

        /**
         * Holds the context weakly so the handler does not keep it alive; if it has been
         * collected, no restart happens.
         */
        private static class WorkerThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
            final private WeakReference<Context> ref;

            private WorkerThreadExceptionHandler(Context context) {
                this.ref = new WeakReference<>(context);
            }

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Monitor.addError("[ ERROR ]", ex);
                Monitor.add("[ DEBUG ]", "Restarting WorkerThread...");
                if (ref.get() != null) {
                    GuideManager.getInstance().restartWorkerThread(ref.get(), ex);
                }
            }
        }
    }

    /**
     * Tells each manager listener about the error, then replaces the worker with one that shares
     * the same listeners and correction; isStarted is left unchanged.
     */
    private void restartWorkerThread(Context context, Throwable ex) {
        for (GuideManagerListener listener : managerListeners) {
            listener.onError(ex);
        }

        if (calculationThread != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The crashed worker never reached the end of its own run, so its scanner is
                // stopped here.
                calculationThread.scanner.stop();
            }

            calculationThread.interrupt();
            calculationThread.close();
        }

        calculationThread = new WorkerThread(context, guide, locationListeners, managerListeners, rssiCorrection);
        calculationThread.start();
    }

    /**
     * Returns null when the guide has no configuration; org.json's optString gives "" for a
     * missing key.
     */
    public String getConfigurationString(String key) {
        JSONObject result = guide.getConfiguration();

        if (result != null) {
            return result.optString(key);
        } else {
            return null;
        }
    }

    /**
     * Returns NaN both when there is no configuration and when the key is missing or not a number.
     */
    public double getConfigurationNumber(String key) {
        JSONObject result = guide.getConfiguration();

        if (result != null) {
            return result.optDouble(key);
        } else {
            return Double.NaN;
        }
    }

    /**
     * Stores the value for future workers, writes it to the guide configuration, and pushes it to
     * the running worker.
     */
    private void setRssiCorrection(int rssiCorrection) {
        setConfiguration("guide_rssi_correction", rssiCorrection);

        this.rssiCorrection = rssiCorrection;
        if (this.calculationThread != null) {
            this.calculationThread.setRssiCorrection(rssiCorrection);
        }
    }

    /**
     * Each call sends a one-key object to the guide, for example {"guide_use_gyro": true}.
     */
    public void setConfiguration(String key, Object value) {
        JSONObject config = new JSONObject();

        try {
            config.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "Internal error"); // cannot happen
        }

        guide.updateConfiguration(config);
    }

    public void setIBeaconUUID(UUID uuid) {
        setConfiguration("guide_ibeacon_uuid", uuid.toString());
    }

    public void setEddystoneNamespace(String namespace) {
        setConfiguration("guide_eddystone_namespace", namespace);
    }

    public String[] getMissingResources() {
        return guide.getMissingResources();
    }

    /**
     * Each entry's "uid" is linked to the building with stamp 0; entries without a uid are logged
     * and skipped.
     */
    public void addBeaconBuildingRefs(String builingRef, JSONArray geoFences) {
        for (int i=0; i<geoFences.length(); ++i) {
            try {
                JSONObject obj = geoFences.getJSONObject(i);
                String beaconUid = obj.getString("uid");
                addBeaconBuildingRef(beaconUid, builingRef, 0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void addBeaconBuildingRef(final String beaconUid, final String buildingRef, final long stampUtc) {
        guide.addBeaconBuildingRef(beaconUid, buildingRef, stampUtc);
    }

    public void addEidMapping(String uid, String token, long stampUtc) {
        guide.addEidMapping(uid, token, stampUtc);
    }

    public boolean isBeaconInNdd(int eidHash) {
        return guide.isBeaconInNdd(eidHash);
    }

    public void addEidMappings(File file) {
        guide.addEidMappings(file);
    }

    public String getDataRef(String uid) {
        return guide.getDataRef(uid);
    }

    /**
     * The task is tracked so it can be cancelled later; it removes itself in onPostExecute.
     */
    public void getDebugGridData(DebugGridDataListener dataListener) {
        DebugGridBitmapAsyncTask task = new DebugGridBitmapAsyncTask(this, dataListener);
        this.debugGridTasks.add(task);
        task.execute();
    }

    /**
     * cancel(true) may interrupt running work. Cancelled tasks do not reach onPostExecute, so the
     * list is cleared here instead.
     */
    public void cancelAllDebugGridTasks() {
        if (!this.debugGridTasks.isEmpty()) { // some tasks are running
            for (DebugGridBitmapAsyncTask task : this.debugGridTasks) {
                task.cancel(true);
            }
            Log.i(TAG, "cancelAllDebugGridTasks: cancelled " + this.debugGridTasks.size() + " tasks");
            this.debugGridTasks.clear();
        }
    }

    private static class DebugGridBitmapAsyncTask extends AsyncTask<Void, Void, DebugGridData> {

        /**
         * A weak reference, so a pending task does not keep the manager alive.
         */
        private final WeakReference<GuideManager> ref;
        private final DebugGridDataListener listener;

        private DebugGridBitmapAsyncTask(GuideManager manager, DebugGridDataListener listener) {
            super();
            this.ref = new WeakReference<>(manager);
            this.listener = listener;
        }

        @Override
        protected DebugGridData doInBackground(Void... params) {
            if (ref.get() != null) {
                final double lat = ref.get().guide.getDebugGridLat();
                final double lon = ref.get().guide.getDebugGridLon();
                final int width = ref.get().guide.getDebugGridWidth();
                final int height = ref.get().guide.getDebugGridHeight();
                final int[] array = ref.get().guide.getDebugGridProbabilityArray(width, height);
                float lowest = 0xffff;
                float highest = 0;

                // calculate the ranges
                for (int i=0; i< array.length && !isCancelled(); ++i) {

                    if (array[i] < lowest) {
                        lowest = array[i];
                    }

                    if (array[i] > highest) {
                        highest = array[i];
                    }
                }

                float range = highest - lowest;
                // Values below middle blend from opaque blue to white, and values at or above it
                // from white to red. With lowest 0 and highest 100, middle is 50; a value of 25
                // gives 25/50 = 0.5, halfway from blue to white.
                float middle = lowest + (range * 0.5f);

                ArgbEvaluator evaluator = new ArgbEvaluator();

                int[] buffer = new int[array.length];

                for (int i=0; i< array.length && !isCancelled(); ++i) {
                    int end = 0xffffffff;
                    int start = 0xff0000ff;

                    int value = array[i];

                    if (value >= middle) {
                        // For example, 75 becomes 25, then 25/50 = 0.5, halfway from white to red;
                        // 100 becomes 50, which is fully red.
                        value -= (range * 0.5); // bring in range with the solid colors
                        end = 0xffff0000;
                        start = 0xffffffff;
                    }

                    int colour = (int) evaluator.evaluate((value - lowest) / (range * 0.5f), start, end);
                    buffer[i] = colour;
                }

                // render the colours into a bitmap

                if (!isCancelled()) {
                    // Pixels are laid out row by row, width per row, in ARGB_8888 format.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(buffer, 0, width, 0, 0, width, height);
                    return new DebugGridData(lat, lon, width, height, bitmap);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(DebugGridData data) {
            // Null data means the task was cancelled or the manager was gone; both cases are
            // logged as cancelled.
            if (listener != null && data != null) {
                listener.onDataAvailable(data);
            } else {
                Log.i(TAG, "onPostExecute: was cancelled!");
            }

            if (ref.get() != null) {
                ref.get().debugGridTasks.remove(this);
            }
        }
    }

    /**
     * Holds the guide's grid origin and size together with the rendered probability bitmap.
     */
    public static class DebugGridData {
        public final double lat;
        public final double lon;
        public final int width;
        public final int height;
        public final Bitmap bitmap;

        private DebugGridData(double lat, double lon, int width, int height, Bitmap bitmap) {
            this.lat = lat;
            this.lon = lon;
            this.width = width;
            this.height = height;
            this.bitmap = bitmap;
        }
    }

    /**
     * Called from onPostExecute, which runs on the main thread.
     */
    public interface DebugGridDataListener {
        void onDataAvailable(DebugGridData data);
    }

    public void setTelemetryConfig(TelemetryConfig config) {
        guide.setTrackingConfig(config);
    }

    public void setTrackingLocation (Location location) {
        guide.setTrackingLocation(location);
    }

    public void writeAndResetTrackingData() {
        guide.writeAndResetTrackingData();
    }

    public void addScanCallback(LeScanCallback callback) {
        // not implemented
    }

    public void removeScanCallback(LeScanCallback callback) {
        // not implemented
    }
}
