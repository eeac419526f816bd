/*
 * Feeds Bluetooth LE advertisements into a native tracking context and, on request, writes the
 * collected beacon data to telemetry and clears it. The constructor allocates and initialises the
 * native context with a beacon limit and an RSSI threshold, and creates a fused location source.
 * start pushes the BeaconFilter flags into the native context, then registers for scan callbacks
 * and activates the location source; stop reverses those two steps, and delete stops and then
 * frees the native context. One lock guards every use of the native context, and scans that arrive
 * after delete are dropped.
 */
package com.fenrelio.sdk.location.internal;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.fenrelio.sdk.common.internal.NativeLogger;
import com.fenrelio.sdk.internal.jni.NativeTracking;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_tracking_ctx;
import com.fenrelio.sdk.internal.jni.nd_guide_data_source_t;
import com.fenrelio.sdk.internal.jni.sp_telemetry_event_type;
import com.fenrelio.sdk.internal.jni.sp_tracking_overwrite_mode;
import com.fenrelio.sdk.location.FusedLocationSource;
import com.fenrelio.sdk.location.LocationRequest;
import com.fenrelio.sdk.location.LocationSource;
import com.fenrelio.sdk.location.internal.ips.GuideManager;
import com.fenrelio.sdk.location.internal.ips.LeScanCallback;
import com.fenrelio.sdk.utils.internal.Utils;

public class Scout implements LeScanCallback, LocationSource.OnLocationChangedListener {

    private static final String TAG = "Scout";

    static {
        Log.i(TAG, "Fenrelio route tracker version android-3.4.4.2");
        // Loaded in the static initializer so the native library is available before any
        // constructor calls NativeTracking.
        System.loadLibrary("fenrelio-jni");
    }

    private final Context context;
    /**
     * Serialises every use of jni_ctx, including the null check in onLeScan and the free in
     * delete, so a scan cannot reach a context that is being freed.
     */
    private final Object lock = new Object();
    private FusedLocationSource source = null;
    /**
     * Set to null by delete, which onLeScan checks before each measurement.
     */
    private SWIGTYPE_p_sp_tracking_ctx jni_ctx;
    private final NativeLogger logger;

    /**
     * Uses -89 as the minimum RSSI.
     */
    public Scout(Context context, int beaconLimit) {
        this(context, beaconLimit, -89);
    }

    /**
     * Defaults to a limit of 100 beacons and a minimum RSSI of -89.
     */
    public Scout(Context context) {
        this(context, 100, -89);
    }

    public Scout(Context context, int beaconLimit, int rssiThreshold) {
        if(beaconLimit < 1) {
            throw new IllegalArgumentException("Scout must track at least one beacon");
        }

        // The threshold is narrowed to a byte when it is passed to the native init, so it keeps
        // its value only within -128 to 0.
        if(rssiThreshold > 0) {
            throw new IllegalArgumentException("Please specify a negative RSSI as the minimum rssi");
        }
        this.context = context;
        this.logger = new NativeLogger();
        synchronized (lock) {
            jni_ctx = NativeTracking.sp_tracking_alloc(beaconLimit);
            NativeTracking.sp_tracking_init(jni_ctx, (byte) rssiThreshold, 1, 1, logger.get());
        }
        source = new FusedLocationSource(context, new LocationRequest().setPriority(105));
    }

    /*
        Contains flags to control what type of beacons will be processed.
     */
    public static class BeaconFilter {
        /**
         * Every flag starts false, so a fresh filter passed to start(BeaconFilter) enables no
         * beacon type until a setter is called.
         */
        boolean allowUnknown;
        boolean allowEID;
        boolean allowUID;
        boolean allowTLM;
        boolean allowETLM;
        boolean allowIBeacon;
        boolean allowURL;

        byte[] allowOnlyIBeaconWithUUID = new byte[16]; // All zeroes
        byte[] allowOnlyUIDWithNID = new byte[10]; // All zeroes

        /**
         * Changes only the type flags; the UUID and NID arrays are left as they are.
         */
        public BeaconFilter setAll(boolean allow) {
            allowUnknown = allow;
            allowEID = allow;
            allowUID = allow;
            allowTLM = allow;
            allowETLM = allow;
            allowURL = allow;
            allowIBeacon = allow;
            return this;
        }

        public BeaconFilter setAllowUnknown(boolean allow) {
            allowUnknown = allow;
            return this;
        }

        public BeaconFilter setAllowEID(boolean allow) {
            allowEID = allow;
            return this;
        }
        public BeaconFilter setAllowUID(boolean allow) {
            allowUID = allow;
            return this;
        }
        public BeaconFilter setAllowURL(boolean allow) {
            allowURL = allow;
            return this;
        }
        public BeaconFilter setAllowTLM(boolean allow) {
            allowTLM = allow;
            return this;
        }
        public BeaconFilter setAllowETLM(boolean allow) {
            allowETLM = allow;
            return this;
        }
        public BeaconFilter setAllowIBeacon(boolean allow) {
            allowIBeacon = allow;
            return this;
        }

        private static byte[] hexStringToByteArray(String s) {
            // Removes every non-alphanumeric character, so dashed input such as "12-ab" becomes
            // "12ab" and then {0x12, 0xAB}. If an odd number of characters remains, charAt(i+1)
            // throws on the last pair.
            s = s.replaceAll("[^0-9a-zA-Z]", "");

            int len = s.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i+1), 16));
            }
            return data;
        }

        /**
         * Provide the dash-less UUID of the iBeacon as an ASCII hex string.
         *
         * @param uuid The iBeacon UUID.
         * @return The beacon filter instance.
         */
        public BeaconFilter setAllowOnlyIBeaconWithUUID(String uuid) {
            byte[] data = hexStringToByteArray(uuid);
            // The length is checked after parsing, so 32 hex digits are required and any dashes
            // are ignored.
            if (data.length != 16) {
                throw new IllegalArgumentException("UUID must be 16 bytes");
            }
            this.allowOnlyIBeaconWithUUID = data;
            return this;
        }

        /**
         * Provide the 10 byte Namespace ID as an ASCII hex string.
         *
         * @param nid The Namespace ID.
         * @return The beacon filter instance.
         */
        public BeaconFilter setAllowOnlyUIDWithNID(String nid) {
            // Requires 20 hex digits once separators are stripped.
            byte[] data = hexStringToByteArray(nid);
            if (data.length != 10) {
                throw new IllegalArgumentException("NID must be 10 bytes");
            }
            this.allowOnlyUIDWithNID = data;
            return this;
        }
    }

    /*
        Call this when you are done with the tracker.
     */
    public void delete() {
        // Stops scan and location callbacks before the native context is freed.
        stop();
        synchronized (lock) {
            // The null check lets delete be called more than once.
            if(jni_ctx != null) {
                NativeTracking.sp_tracking_free(jni_ctx);
                jni_ctx = null;
            }
        }
    }

    public void start() {
        // Allows every beacon type.
        start(new BeaconFilter().setAll(true));
    }

    public void start(BeaconFilter filter) {
        synchronized (lock) {
            NativeTracking.sp_tracking_set_allow_eid(jni_ctx, filter.allowEID ? 1 : 0);
            NativeTracking.sp_tracking_set_allow_uid(jni_ctx, filter.allowUID ? 1 : 0);
            NativeTracking.sp_tracking_set_allow_tlm(jni_ctx, filter.allowTLM ? 1 : 0);
            NativeTracking.sp_tracking_set_allow_etlm(jni_ctx, filter.allowETLM ? 1 : 0);
            NativeTracking.sp_tracking_set_allow_ibeacon(jni_ctx, filter.allowIBeacon ? 1 : 0);
            NativeTracking.sp_tracking_set_allow_unknown(jni_ctx, filter.allowUnknown ? 1: 0);
            NativeTracking.sp_tracking_set_allow_url(jni_ctx, filter.allowURL ? 1 : 0);
        }
        // Registers only after the filter flags are in the native context, so even the first scan
        // result is filtered.
        GuideManager.getInstance().addScanCallback(this);
        source.activate(this);
    }

    public void stop() {
        GuideManager.getInstance().removeScanCallback(this);
        if (source != null) {
            source.deactivate();
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // A 16-byte buffer is filled by Utils.macToBytes and passed whole, with its length, to the
        // native side.
        byte[] mac = new byte[16];
        Utils.macToBytes(device.getAddress(), mac);
        synchronized (lock) {
            if (jni_ctx == null) {
                return;
            }
            // Each measurement is stamped with the wall-clock time at which the callback ran.
            NativeTracking.sp_tracking_add_measurement(jni_ctx, mac, mac.length, nd_guide_data_source_t.nd_guide_data_source_advertisement, scanRecord, scanRecord.length, (byte)rssi, System.currentTimeMillis());
        }
    }

    public void writeAndClear() {
        synchronized (lock) {
            // Writing and clearing happen under one lock, so no scan result can be added between
            // the write and the clear.
            NativeTracking.sp_tracking_write_to_telemetry_db(jni_ctx, null, sp_telemetry_event_type.sp_telemetry_event_type_unsupported, sp_tracking_overwrite_mode.sp_tracking_overwrite_mode_rssi);
            NativeTracking.sp_tracking_clear_beacons(jni_ctx);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Stays -1 when the location has no extras, but becomes 0 when extras exist without a
        // level key.
        int level = -1;
        String building = null;

        if (location.getExtras() != null) {
            level = location.getExtras().getInt("com.fenrelio.location.level", 0);
            building = location.getExtras().getString("com.fenrelio.location.building_id");
        }

        long millisNow;
        // A location time of zero falls back to the current wall-clock time.
        if (location.getTime() == 0L) {
            millisNow = System.currentTimeMillis();
        }
    }

    @Override
    public void onLocationTimeout() {
    }

    @Override
    public void onAccuracyRadiusChanged(float f) {
    }
}
