/*
 * Robolectric shadow whose static getters return fixed integers for error codes -1 to -13, data
 * and location sources, log levels and telemetry event types, plus a fixed log tag; sp_log_alloc
 * hands out increasing handles starting at 1, and sp_log_get_pointer returns the handle it is
 * given.
 */
package stubs.fenrelio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in (Robolectric shadow) for the common part of the native library fenrelio-jni, which is
 * not available: the error and enum constants, and log handles that accept every message.
 */
@Implements(className = "com.fenrelio.sdk.internal.jni.NativeCommonJNI")
public class ShadowNativeCommonJNI {
    private static final AtomicLong NEXT_PTR = new AtomicLong(1);

    @Implementation protected static int SP_ERR_SQLITE_get() { return -1; }
    @Implementation protected static int SP_ERR_INTERNAL_get() { return -2; }
    @Implementation protected static int SP_ERR_API_MISUSE_get() { return -3; }
    @Implementation protected static int SP_ERR_NO_SPACE_get() { return -4; }
    @Implementation protected static int SP_ERR_STORAGE_SQLITE_get() { return -5; }
    @Implementation protected static int SP_ERR_BUFFER_SIZE_MISMATCH_get() { return -6; }
    @Implementation protected static int SP_ERR_MISSING_BEACON_INFO_get() { return -7; }
    @Implementation protected static int SP_ERR_BEACON_IGNORED_get() { return -8; }
    @Implementation protected static int SP_ERR_BEACON_RESOLVED_OTHER_USE_get() { return -9; }
    @Implementation protected static int SP_ERR_BEACON_BLACKLISTED_get() { return -10; }
    @Implementation protected static int SP_ERR_BEACON_NOT_OURS_get() { return -11; }
    @Implementation protected static int SP_ERR_BEACON_NOT_IDENTIFIABLE_get() { return -12; }
    @Implementation protected static int SP_ERR_NO_MORE_RESULTS_get() { return -13; }
    @Implementation protected static int nd_guide_data_source_manufacturer_get() { return 0; }
    @Implementation protected static int nd_guide_data_source_advertisement_get() { return 1; }
    @Implementation protected static int nd_guide_data_source_eddystone_service_get() { return 2; }
    @Implementation protected static int nd_guide_location_source_unknown_get() { return 0; }
    @Implementation protected static int nd_guide_location_source_gps_get() { return 1; }
    @Implementation protected static int nd_guide_location_source_bluetooth_get() { return 2; }
    @Implementation protected static String SP_TAG_get() { return "fenrelio"; }
    @Implementation protected static int SP_LOG_ERR_get() { return 5; }
    @Implementation protected static int SP_LOG_WARN_get() { return 4; }
    @Implementation protected static int SP_LOG_INFO_get() { return 3; }
    @Implementation protected static int SP_LOG_DEBUG_get() { return 2; }
    @Implementation protected static int sp_telemetry_event_type_etlm_get() { return 0; }
    @Implementation protected static int sp_telemetry_event_type_known_beacon_get() { return 1; }
    @Implementation protected static int sp_telemetry_event_type_unknown_beacon_get() { return 2; }
    @Implementation protected static int sp_telemetry_event_type_userlocation_get() { return 3; }
    @Implementation protected static int sp_telemetry_event_type_unsupported_get() { return 4; }
    @Implementation protected static int sp_telemetry_event_type_count_get() { return 5; }

    @Implementation
    protected static long sp_log_alloc() {
        return NEXT_PTR.getAndIncrement();
    }

    @Implementation
    protected static long sp_log_get_pointer(long log) {
        return log;
    }
}
