/*
 * Declares the shared native entry points and loads fenrelio-jni on first use. The outcome is
 * recorded in two public static fields instead of failing class initialization. Callers of any JNI
 * class in the package can check nativeLibraryLoaded first. When it is false, the natives have
 * nothing to bind to, and calling them throws UnsatisfiedLinkError.
 */
package com.fenrelio.sdk.internal.jni;

/**
 * The static block is the only place fenrelio-jni is loaded. The other JNI classes depend on this
 * class being initialized before their natives are called.
 */
public class NativeCommonJNI {
  /**
   * Becomes true only when loadLibrary returns normally and stays false if it threw.
   */
  public static boolean nativeLibraryLoaded = false;
  /**
   * Holds the load failure for later reporting; it is null when loading succeeded.
   */
  public static UnsatisfiedLinkError linkError = null;
  
  static {
    try {
      // On Android the name maps to libfenrelio-jni.so in the app's native library directory,
      // found without a path.
      System.loadLibrary("fenrelio-jni");
      nativeLibraryLoaded = true;
    } catch (UnsatisfiedLinkError e) {
        linkError = e;
        System.err.println("Failed to load geofence native library: " + e);
        e.printStackTrace();
    }
  }
  
  /**
   * Each _get method returns a native constant value; NativeCommonConstants reads its fields
   * through these when it initializes.
   */
  public final static native int SP_ERR_SQLITE_get();
  public final static native int SP_ERR_INTERNAL_get();
  public final static native int SP_ERR_API_MISUSE_get();
  public final static native int SP_ERR_NO_SPACE_get();
  public final static native int SP_ERR_STORAGE_SQLITE_get();
  public final static native int SP_ERR_BUFFER_SIZE_MISMATCH_get();
  public final static native int SP_ERR_MISSING_BEACON_INFO_get();
  public final static native int SP_ERR_BEACON_IGNORED_get();
  public final static native int SP_ERR_BEACON_RESOLVED_OTHER_USE_get();
  public final static native int SP_ERR_BEACON_BLACKLISTED_get();
  public final static native int SP_ERR_BEACON_NOT_OURS_get();
  public final static native int SP_ERR_BEACON_NOT_IDENTIFIABLE_get();
  public final static native int SP_ERR_NO_MORE_RESULTS_get();
  public final static native int nd_guide_data_source_manufacturer_get();
  public final static native int nd_guide_data_source_advertisement_get();
  public final static native int nd_guide_data_source_eddystone_service_get();
  public final static native int nd_guide_location_source_unknown_get();
  public final static native int nd_guide_location_source_gps_get();
  public final static native int nd_guide_location_source_bluetooth_get();
  public final static native String SP_TAG_get();
  public final static native int SP_LOG_ERR_get();
  public final static native int SP_LOG_WARN_get();
  public final static native int SP_LOG_INFO_get();
  public final static native int SP_LOG_DEBUG_get();
  public final static native int sp_telemetry_event_type_etlm_get();
  public final static native int sp_telemetry_event_type_known_beacon_get();
  public final static native int sp_telemetry_event_type_unknown_beacon_get();
  public final static native int sp_telemetry_event_type_userlocation_get();
  public final static native int sp_telemetry_event_type_unsupported_get();
  public final static native int sp_telemetry_event_type_count_get();
  public final static native byte[] cdata(long jarg1, int jarg2);
  public final static native void memmove(long jarg1, byte[] jarg2);
  /**
   * Lifecycle functions for the log handle, taking and returning raw addresses; NativeCommon wraps
   * them and maps zero to null.
   */
  public final static native long sp_log_alloc();
  public final static native void sp_log_free(long jarg1);
  public final static native long sp_log_init(long jarg1, long jarg2, long jarg3);
  public final static native long sp_log_get_cb_ctx(long jarg1);
  public final static native long sp_log_get_pointer(long jarg1);
  public final static native void sp_err(long jarg1, String jarg2, String jarg3);
  public final static native void sp_warn(long jarg1, String jarg2, String jarg3);
  public final static native void sp_info(long jarg1, String jarg2, String jarg3);
  public final static native void sp_debug(long jarg1, String jarg2, String jarg3);
}
