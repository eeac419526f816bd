/*
 * Wraps one native indoor-guide context, created in the constructor and released by free(), and
 * sends most calls to it through guideLock so that calls from different threads do not overlap.
 * Accelerometer, compass, gyroscope and beacon-advertisement samples are fed in.
 * updatePositionEstimate asks the native side to recompute and copies the result into an Android
 * Location. Other methods read or write configuration, beacon data references, EID mappings, debug
 * grid data and telemetry tracking settings. A successful setNDD registers the instance with
 * HealthMonitor, whose report shows average durations of advertisement handling and position
 * updates; free() unregisters it.
 */
package com.fenrelio.sdk.location.internal.ips;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.fenrelio.sdk.common.internal.NativeLogger;
import com.fenrelio.sdk.internal.jni.NativeCommon;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_nd_guide_ctx;
import com.fenrelio.sdk.internal.jni.indoorguide;
import com.fenrelio.sdk.internal.jni.nd_guide_data_source_t;
import com.fenrelio.sdk.internal.jni.nd_guide_location_source;
import com.fenrelio.sdk.internal.jni.nd_guide_tracking_config;
import com.fenrelio.sdk.telemetry.TelemetryConfig;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.HealthMonitor;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class LowLevelGuide implements HealthMonitor.Observable {
    private final static String TAG = LowLevelGuide.class.getSimpleName();
    private final static String BEARING_ACCURACY = "bearingAccuracy";

    /**
     * Native context handle passed to every native call; it is set once in the constructor and
     * released by nd_guide_free in free().
     */
    private SWIGTYPE_p_nd_guide_ctx ctx;
    /**
     * Created before the context so its handle can be given to nd_guide_init; free() deletes it
     * only after the context is freed.
     */
    private NativeLogger nativeLogger;
    /**
     * Lock held around native calls and around writes to locationExtras.
     */
    private Object guideLock = new Object();
    /**
     * A single Bundle reused by every updatePositionEstimate call: each call overwrites
     * bearingAccuracy and attaches this same instance to the new Location.
     */
    private Bundle locationExtras = new Bundle();

    // Timing statistics for the health report:
    private volatile long beaconAdvertisementRequestCount = 0;
    /**
     * Durations are in milliseconds, and the averages use integer division, so a total of 7 ms
     * over 2 requests gives an average of 3 ms.
     */
    private long beaconAdvertisementTotalDuration = 0;
    private long beaconAdvertisementAvgDuration = 0;
    private volatile long positionEstimateRequestCount = 0;
    private long positionEstimateTotalDuration = 0;
    private long positionEstimateAvgDuration = 0;

    /**
     * Allocates and initialises the native context with the logger, the cache paths of beacons.db
     * and telemetry.db, and the current wall-clock time, then hands it the device info.
     */
    LowLevelGuide() {
        synchronized (guideLock) {
            nativeLogger = new NativeLogger();
            ctx = indoorguide.nd_guide_init(indoorguide.nd_guide_alloc(),
                    nativeLogger.get(), FileCache.getFilePath("beacons.db"),
                    FileCache.getFilePath("telemetry.db"), System.currentTimeMillis());
            indoorguide.nd_guide_set_platform(ctx, Utils.getDeviceInfo());
        }
    }

    /**
     * Unregisters first so HealthMonitor stops asking for reports, then frees the native context
     * before deleting the logger that was given to it.
     */
    void free() {
        HealthMonitor.unregisterObservable(this);
        synchronized (guideLock) {
            indoorguide.nd_guide_free(ctx);
            nativeLogger.delete();
        }
    }

    byte[] getNDDPropertyRaw(String name) {
        synchronized (guideLock) {
            // The native side reports the property length first; the array is sized from it and
            // then filled. The length is wrapped in a one-element array for the native call.
            int[] length = {indoorguide.nd_guide_ndd_get_property_length(ctx, name)};
            byte[] result = new byte[length[0]];
            indoorguide.nd_guide_ndd_get_property(ctx, name, result, length);
            return result;
        }
    }

    void setNDD(File ndd, String projectId) throws IOException {
        int ret_val;
        synchronized (guideLock) {
            // Only the native call runs under the lock; the result code is checked after the lock
            // is released.
            ret_val = indoorguide.nd_guide_ndd_set_file(ctx, ndd.getAbsolutePath(), projectId);
        }
        // Any nonzero native code is turned into an IOException that carries the file and the
        // code, and in that case the instance is not registered.
        if (ret_val != 0) {
            throw new IOException("NDD " + ndd.toString() + " could not be loaded: " + ret_val);
        } else {
            // NDD has now been configured; add this instance to HealthMonitor.
            // Always unregister first to avoid double registration:
            HealthMonitor.unregisterObservable(this);
            HealthMonitor.registerObservable(this);
        }
    }

    /**
     * data must hold at least three values (x, y, z). Each is divided by 9.81, so 9.81 m/s²
     * becomes 1 g and 4.905 becomes 0.5 g. Returns true when the native call returns nonzero.
     */
    boolean addAccelerometerData(float[] data) {
        // ND-Guide wants the values in 'g', while we receive them in meters per
        // second squared. Convert with the usual constant of 9.81.
        return indoorguide.nd_guide_inertia_add_acceleration(ctx, data[0] / 9.81f, data[1] / 9.81f, data[2] / 9.81f) != 0;
    }

    void addCompassHeading(int heading) {
        indoorguide.nd_guide_inertia_add_compass_heading_deg(ctx, heading);
    }

    void addGyroscopeHeading(int heading) {
        indoorguide.nd_guide_inertia_add_gyro_heading_deg(ctx, heading);
    }

    /**
     * Returns a {beaconId, use} pair only when the native side answers
     * SP_ERR_BEACON_RESOLVED_OTHER_USE and has a resolved beacon id; otherwise it returns null.
     */
    String[] addBeaconAdvertisement(String addr, byte[] advertisement, int rssi) {
        String[] ret = null;
        long time = System.currentTimeMillis();

        // Convert character string to byte array (i.e. MAC address 00:0c:57:00:00:02 -> true byte array):
        String[] strValues = addr.split(":");
        byte[] byteValues = new byte[6];
        // Each colon-separated group is parsed as hex, so "0c" becomes 12. Fewer than six groups
        // throws ArrayIndexOutOfBoundsException, and a non-hex group throws NumberFormatException.
        for (int i = 0; i < byteValues .length; i++) {
            Integer intValue = Integer.parseInt(strValues [i], 16);
            byteValues [i] = intValue.byteValue();
        }

        synchronized (guideLock) {
            // The RSSI is narrowed to a byte, so values outside -128..127 wrap.
            int result =  indoorguide.nd_guide_beacon_add_measurement(ctx, byteValues, byteValues.length,
                            nd_guide_data_source_t.nd_guide_data_source_advertisement,
                            advertisement, advertisement.length,
                            (byte) rssi,
                            System.currentTimeMillis());
            if (result == NativeCommon.SP_ERR_BEACON_RESOLVED_OTHER_USE) {
                String resolvedBeacon = indoorguide.nd_guide_beacon_get_resolved_beacon_id(ctx);
                String resolvedBeaconUse = indoorguide.nd_guide_beacon_get_resolved_beacon_use(ctx);
                if (resolvedBeacon != null) {
                    ret = new String[] {resolvedBeacon, resolvedBeaconUse};
                }
            }
        }

        // Measure duration:
        long duration = System.currentTimeMillis() - time;
        // time was taken before entering the lock, so the measured duration includes any wait for
        // guideLock as well as the native work.
        beaconAdvertisementTotalDuration += duration;
        beaconAdvertisementRequestCount++;
        beaconAdvertisementAvgDuration = beaconAdvertisementTotalDuration / beaconAdvertisementRequestCount;

        return ret;
    }

    /**
     * Runs one native positioning update and copies its timestamp, latitude, longitude, accuracy,
     * altitude and heading into a new Location. The provider name "Fenrelio" is what
     * setTrackingLocation later recognises as a Bluetooth source.
     */
    Location updatePositionEstimate() {
        Location location = new Location("Fenrelio"); // "Virtual" provider.
        long time = System.currentTimeMillis();
        long calcTime;
        synchronized (guideLock) {
                // Taken after the lock is acquired, so the slow-call warning can separate time
                // spent waiting from time spent in the native calculation.
                calcTime = System.currentTimeMillis();
                indoorguide.nd_guide_positioning_update(ctx);
                location.setTime(indoorguide.nd_guide_positioning_get_timestamp_ms(ctx));
                location.setLatitude(indoorguide.nd_guide_positioning_get_latitude(ctx));
                location.setLongitude(indoorguide.nd_guide_positioning_get_longitude(ctx));
                location.setAccuracy((float) indoorguide.nd_guide_positioning_get_accuracy(ctx));
                location.setAltitude(indoorguide.nd_guide_positioning_get_altitude(ctx));
                long heading = indoorguide.nd_guide_inertia_get_heading_deg(ctx);
                // A heading of 65535 leaves the Location without a bearing; any other value is
                // used as the bearing in degrees.
                if (heading != 65535) {
                    location.setBearing(heading);
                } else {
                    location.removeBearing();
                }

                // Bearing accuracy is passed as an "extra" field
                locationExtras.putFloat(BEARING_ACCURACY, indoorguide.nd_guide_inertia_get_heading_accuracy_deg(ctx));
        }

        location.setExtras(locationExtras);

        // Measure duration:
        long duration = System.currentTimeMillis() - time;
        positionEstimateTotalDuration += duration;
        positionEstimateRequestCount++;
        positionEstimateAvgDuration = positionEstimateTotalDuration / positionEstimateRequestCount;

        // Warns when the whole call, including the wait for the lock, exceeded 500 ms; the message
        // gives both the total time and the calculation time.
        if (System.currentTimeMillis() - time > 500) {
            Monitor.add("[ DEBUG ]", "WARNING - slow position calculation, total: " + Utils.toDurationSince(time) + ", calc: " + Utils.toDurationSince(calcTime));
        }

        return location;
    }

    /**
     * Always returns an empty array, since nothing is added to the list.
     */
    String[] getStrongestBeacons() {
        String[] users = new String[0];
        ArrayList<String> list = new ArrayList<>();

        synchronized(guideLock) {
        }

        return list.toArray(users);
    }

    /**
     * Under the lock, walks the native nearby-beacon iterator into an id-to-RSSI map, where a
     * repeated id keeps its last RSSI. It then ends the iteration and clears the native nearby
     * list. The ids are returned from strongest to weakest signal.
     */
    List<String> getNearByBeacons() {
        HashMap<String, Integer> hash = new HashMap<>();
        synchronized(guideLock) {
            // The loop continues while nearby_iter_next returns 0, and each pass reads the current
            // entry.
            for (indoorguide.nd_guide_nearby_iter_start(ctx); indoorguide.nd_guide_nearby_iter_next(ctx) == 0; ) {
                hash.put(indoorguide.nd_guide_nearby_get_beacon_id(ctx),
                        indoorguide.nd_guide_nearby_get_rssi(ctx));
            }

            indoorguide.nd_guide_nearby_iter_end(ctx);
            indoorguide.nd_guide_nearby_clear(ctx);
        }

        return sortHashMapByValue(hash);
    }

    /** A helper method to sort hashmap and return sorted beacons from strongest signal to weakest.
     */
    private static ArrayList<String> sortHashMapByValue(final HashMap<String,Integer> map) {
        // Sorts the ids by ascending RSSI, then reverses the list. For example, {a:-70, b:-50,
        // c:-90} sorts to c, a, b and reverses to b, a, c.
        ArrayList<String> ret = new ArrayList<>();
        ret.addAll(map.keySet());
        Collections.sort(ret, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                Integer left = map.get(a);
                Integer right = map.get(b);

                if (left == null) {
                    if (right == null) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else if (right == null) {
                    return 0;
                }

                return left.compareTo(right);
            }
        });

        Collections.reverse(ret);

        return ret;
    }

    /**
     * Copies the native configuration into a buffer sized by the reported length, then parses it
     * as JSON text using the platform default charset. Returns null when parsing fails.
     */
    JSONObject getConfiguration() {
        JSONObject result = null;
        byte[] buffer;

        synchronized (guideLock) {
            int length = (int) indoorguide.nd_guide_config_get_length(ctx);
            buffer = new byte[length];
            indoorguide.nd_guide_config_get(ctx, buffer, length);
        }

        try {
            result = new JSONObject(new String(buffer));
        } catch (JSONException e) {
            Log.e(TAG, "Error retrieving value");
        }

        return result;
    }

    void updateConfiguration(JSONObject config) {
        synchronized (guideLock) {
            String json = config.toString();
            // The length passed is the UTF-8 byte count, not the character count, so non-ASCII
            // text is measured in bytes.
            indoorguide.ndd_guide_config_update(ctx, json, json.getBytes(Charset.forName("UTF-8")).length);
        }
    }

    boolean isWalking() {
        // 0: Not walking, otherwise walking
        return indoorguide.nd_guide_activity_is_walking(ctx) != 0 ? true : false;
    }

    /**
     * Collects every missing-beacon string from a native iteration started at the current time,
     * stopping at the first null, then ends the iteration under the same lock.
     */
    String[] getMissingResources() {

        String missing;
        List<String> missingItems = new LinkedList<>();

        synchronized (guideLock){
            indoorguide.nd_guide_missing_info_iter_start(ctx, System.currentTimeMillis());

            do {
                missing = indoorguide.nd_guide_get_next_missing_beacon_info(ctx);
                if (missing != null) {
                    missingItems.add(missing);
                }
            } while (missing != null);

            indoorguide.nd_guide_missing_info_iter_end(ctx);
        }

        return missingItems.toArray(new String[0]);
    }

    /**
     * Stores the data reference for a beacon, stamped with the current time and the given expiry.
     */
    void addBeaconBuildingRef(String beaconId, String dataRef, long expires) {
        synchronized(guideLock) {
            indoorguide.nd_guide_add_missing_beacon_info(ctx, beaconId, dataRef, System.currentTimeMillis(), expires);
        }
    }

    /**
     * The current time is passed for both timestamp arguments.
     */
    void addEidMapping(String uid, String beaconId, long expires) {
        synchronized(guideLock) {
            indoorguide.nd_guide_add_eid_beacon_mapping(ctx, uid, beaconId, System.currentTimeMillis(), System.currentTimeMillis(), expires);
        }
    }

    boolean isBeaconInNdd(int id) {
        synchronized(guideLock) {
            return indoorguide.nd_guide_is_beacon_in_ndd(ctx, id) != 0;
        }
    }

    void addEidMappings(File beaconMappingFile) {
        synchronized(guideLock) {
            // The native side reads the mappings from the file's absolute path.
            indoorguide.nd_guide_add_beacon_mappings(ctx, beaconMappingFile.getAbsolutePath(), System.currentTimeMillis());
        }
    }

    String getDataRef(String id) {
        synchronized(guideLock) {
            return indoorguide.nd_guide_get_beacon_data_ref(ctx, id, System.currentTimeMillis());
        }
    }

    double getDebugGridLat() {
        synchronized(guideLock) {
            return indoorguide.nd_guide_get_grid_data_lat(ctx);
        }
    }
    double getDebugGridLon() {
        synchronized(guideLock) {
            return indoorguide.nd_guide_get_grid_data_lon(ctx);
        }
    }
    int getDebugGridWidth() {
        synchronized(guideLock) {
            return indoorguide.nd_guide_get_grid_data_width(ctx);
        }
    }
    int getDebugGridHeight() {
        synchronized(guideLock) {
            return indoorguide.nd_guide_get_grid_data_height(ctx);
        }
    }
    /**
     * The array holds gridWidth * gridHeight values, so a 10 x 8 grid gives 80. The native call
     * fills it up to that length.
     */
    int[] getDebugGridProbabilityArray(int gridWidth, int gridHeight) {
        synchronized (guideLock) {
            int array[] = new int[gridWidth * gridHeight];
            indoorguide.nd_guide_get_grid_data_array(ctx, array, array.length);
            return array;
        }
    }

    /**
     * algorithm is narrowed to a short for the native call.
     */
    void generateEID(String token, String uid, int algorithm, String beaconSpace, long expires, long from, long to) {
        synchronized (guideLock) {
            indoorguide.nd_guide_add_generated_eid_mappings(ctx, token, uid, (short) algorithm, beaconSpace, expires, from, to);
        }
    }

    /**
     * Opens the native bulk-add of mappings; end() closes it.
     */
    void begin() {
        synchronized (guideLock) {
            indoorguide.nd_guide_mapping_bulk_add_begin(ctx);
        }
    }

    void end() {
        synchronized (guideLock) {
            indoorguide.nd_guide_mapping_bulk_add_end(ctx);
        }
    }

    /*
    Converts the telemetry config into the native tracking config.
     */
    void setTrackingConfig(TelemetryConfig telemetryConfig) {
        synchronized (guideLock) {

            // Only the flags set to 1 below are changed on the new struct.
            nd_guide_tracking_config cfg = new nd_guide_tracking_config();

            // ALL also collects unknown data and then falls through to KNOWN, so both levels
            // enable the EID, UID, TLM, ETLM, URL and iBeacon flags. Any other level sets none of
            // them.
            switch (telemetryConfig.beaconLevel) {
                case ALL:
                    cfg.setCollect_unknown_data(1);
                    // fall through
                case KNOWN:
                    cfg.setEid(1);
                    cfg.setUid(1);
                    cfg.setTlm(1);
                    cfg.setEtlm(1);
                    cfg.setUrl(1);
                    cfg.setIbeacon(1);
                default:
                    break;
            }

            // ALL adds GPS location and falls through to INDOOR, so both enable Bluetooth location
            // and the location interval.
            switch (telemetryConfig.locationLevel) {
                case ALL:
                    cfg.setGps_location(1);
                    // fall through
                case INDOOR:
                    cfg.setBluetooth_location(1);
                    cfg.setLocation_interval_s(telemetryConfig.locationInterval);
                default:
                    break;
            }

            indoorguide.nd_guide_set_tracking_config(ctx, cfg);
        }
    }

    void setTrackingLocation(Location location) {
        synchronized (guideLock) {

            // Without extras, the level defaults to 0 and the building id to "".
            int level = 0;
            String buildingId = "";
            if (location.getExtras() != null) {
                level = location.getExtras().getInt("com.fenrelio.location.level", 0);
                buildingId = location.getExtras().getString("com.fenrelio.location.building_id", "");
            }

            nd_guide_location_source source = nd_guide_location_source.nd_guide_location_source_unknown;

            String locationProvider = location.getProvider();
            // "Fenrelio" matches the provider name set in updatePositionEstimate, so it is
            // checked first. Any other provider that is neither gps nor network stays unknown.
            if (locationProvider.contains("Fenrelio"))
                source = nd_guide_location_source.nd_guide_location_source_bluetooth;
            else if (locationProvider.contains("gps") || locationProvider.contains("network"))
                source = nd_guide_location_source.nd_guide_location_source_gps;

            // The native side receives the current time, not the Location's own timestamp.
            indoorguide.nd_guide_set_tracking_location(ctx, location.getLatitude(),
                    location.getLongitude(), location.getAccuracy(), level,
                    source, System.currentTimeMillis(), buildingId);
        }
    }

    void writeAndResetTrackingData() {
        synchronized (guideLock) {
            // Asks the native side to write out the tracking data it has collected and then reset
            // it.
            indoorguide.nd_guide_write_and_reset_tracking_data(ctx);
        }
    }

    public boolean hasValidEIDMappings(String beaconSpaceId, long availableAt) {
        synchronized (guideLock) {
            // Returns true when the native check returns nonzero.
            return indoorguide.nd_guide_has_valid_eid_mappings(ctx, beaconSpaceId, availableAt,  20) != 0;
        }
    }

    //
    // Interface HealthMonitor.Observable
    //
    @Override
    public String getReport() {
        // The health report is the same text as toString().
        return toString();
    }

    @Override
    public String toString() {
        // Shows the class name, the identity hash in hex, and both average durations formatted by
        // Utils.toDurationString.
        return String.format("%s@%s [avg.adv=%s avg.pos=%s]", LowLevelGuide.class.getSimpleName(), Integer.toHexString(hashCode()),
                Utils.toDurationString(beaconAdvertisementAvgDuration),Utils.toDurationString(positionEstimateAvgDuration));
    }
}
