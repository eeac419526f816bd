/*
 * Provides typed wrappers over the beacon-fencing natives. Each method unwraps its pointer objects
 * to raw addresses, calls NativeBeaconfencingJNI, and wraps any returned address again. A context
 * comes from sp_beaconfence_alloc and is set up by sp_beaconfence_init with a database path, a
 * storage size and a log handle from NativeCommon. It is then fed with add, remove and measurement
 * calls and released with sp_beaconfence_free. Integer results are handed back unchanged and are
 * not checked here.
 */
package com.fenrelio.sdk.internal.jni;

public class NativeBeaconfencing implements NativeBeaconfencingConstants {
  public static byte[] cdata(SWIGTYPE_p_void src, int maxlen) {
    return NativeBeaconfencingJNI.cdata(SWIGTYPE_p_void.getCPtr(src), maxlen);
  }

  public static void memmove(SWIGTYPE_p_void data, byte[] buffer) {
    NativeBeaconfencingJNI.memmove(SWIGTYPE_p_void.getCPtr(data), buffer);
  }

  /**
   * A zero address becomes null, so callers must check the result before passing it on.
   */
  public static SWIGTYPE_p_sp_beaconfence_ctx sp_beaconfence_alloc() {
    long cPtr = NativeBeaconfencingJNI.sp_beaconfence_alloc();
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_beaconfence_ctx(cPtr, false);
  }

  /**
   * Returns a new wrapper around whatever address the native side returns, or null for zero; the
   * ref passed in is not altered on the Java side.
   */
  public static SWIGTYPE_p_sp_beaconfence_ctx sp_beaconfence_init(SWIGTYPE_p_sp_beaconfence_ctx ref, String dbPath, long storageSize, SWIGTYPE_p_sp_log log) {
    long cPtr = NativeBeaconfencingJNI.sp_beaconfence_init(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref), dbPath, storageSize, SWIGTYPE_p_sp_log.getCPtr(log));
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_beaconfence_ctx(cPtr, false);
  }

  public static void sp_beaconfence_free(SWIGTYPE_p_sp_beaconfence_ctx ref) {
    NativeBeaconfencingJNI.sp_beaconfence_free(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref));
  }

  /**
   * capturedPower, radius and info are passed straight through with no range or null checks.
   */
  public static int sp_beaconfence_add(SWIGTYPE_p_sp_beaconfence_ctx ref, String proximityUUID, int major, int minor, int capturedPower, double radius, String info) {
    return NativeBeaconfencingJNI.sp_beaconfence_add(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref), proximityUUID, major, minor, capturedPower, radius, info);
  }

  public static int sp_beaconfence_remove(SWIGTYPE_p_sp_beaconfence_ctx ref, String proximityUUID) {
    return NativeBeaconfencingJNI.sp_beaconfence_remove(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref), proximityUUID);
  }

  public static int sp_beaconfence_measurement(SWIGTYPE_p_sp_beaconfence_ctx ref, String identifier, int rssi, long timestamp) {
    return NativeBeaconfencingJNI.sp_beaconfence_measurement(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref), identifier, rssi, timestamp);
  }

  public static int sp_beaconfence_weaken_measurements(SWIGTYPE_p_sp_beaconfence_ctx ref, long time_delta) {
    return NativeBeaconfencingJNI.sp_beaconfence_weaken_measurements(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref), time_delta);
  }

  /**
   * None of the iterator calls takes a cursor, so any position they keep must live behind the
   * context pointer, shared by every caller of that context.
   */
  public static int sp_beaconfence_iter_begin(SWIGTYPE_p_sp_beaconfence_ctx ref, long timestamp) {
    return NativeBeaconfencingJNI.sp_beaconfence_iter_begin(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref), timestamp);
  }

  public static int sp_beaconfence_iter_next_result(SWIGTYPE_p_sp_beaconfence_ctx ref) {
    return NativeBeaconfencingJNI.sp_beaconfence_iter_next_result(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref));
  }

  public static String sp_beaconfence_iter_read_identifier(SWIGTYPE_p_sp_beaconfence_ctx ref) {
    return NativeBeaconfencingJNI.sp_beaconfence_iter_read_identifier(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref));
  }

  /**
   * Compare the result against SP_BEACONFENCE_TRANSITION_ENTRY and EXIT, which are read from
   * native code at initialization rather than fixed here.
   */
  public static int sp_beaconfence_iter_read_transition(SWIGTYPE_p_sp_beaconfence_ctx ref) {
    return NativeBeaconfencingJNI.sp_beaconfence_iter_read_transition(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref));
  }

  public static String sp_beaconfence_iter_read_info(SWIGTYPE_p_sp_beaconfence_ctx ref) {
    return NativeBeaconfencingJNI.sp_beaconfence_iter_read_info(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref));
  }

  public static int sp_beaconfence_iter_end(SWIGTYPE_p_sp_beaconfence_ctx ref) {
    return NativeBeaconfencingJNI.sp_beaconfence_iter_end(SWIGTYPE_p_sp_beaconfence_ctx.getCPtr(ref));
  }

}
