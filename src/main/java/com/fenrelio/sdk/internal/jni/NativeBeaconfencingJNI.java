/*
 * Raw native entry points for beacon fencing, taking and returning native addresses as long
 * values; NativeBeaconfencing is the typed layer over them.
 */
package com.fenrelio.sdk.internal.jni;

/**
 * Declares natives only and has no loader of its own. fenrelio-jni is loaded by NativeCommonJNI's
 * static block, so that class must be initialized first or these calls throw UnsatisfiedLinkError.
 */
public class NativeBeaconfencingJNI {
  public final static native int SP_BEACONFENCE_TRANSITION_ENTRY_get();
  public final static native int SP_BEACONFENCE_TRANSITION_EXIT_get();
  public final static native byte[] cdata(long jarg1, int jarg2);
  public final static native void memmove(long jarg1, byte[] jarg2);
  public final static native long sp_beaconfence_alloc();
  /**
   * jarg1 is the allocated context, jarg2 the database path, jarg3 the storage size and jarg4 the
   * log handle, as passed by NativeBeaconfencing. The returned address is zero when there is none.
   */
  public final static native long sp_beaconfence_init(long jarg1, String jarg2, long jarg3, long jarg4);
  public final static native void sp_beaconfence_free(long jarg1);
  public final static native int sp_beaconfence_add(long jarg1, String jarg2, int jarg3, int jarg4, int jarg5, double jarg6, String jarg7);
  public final static native int sp_beaconfence_remove(long jarg1, String jarg2);
  /**
   * Arguments follow NativeBeaconfencing.sp_beaconfence_measurement: context, identifier, RSSI and
   * timestamp.
   */
  public final static native int sp_beaconfence_measurement(long jarg1, String jarg2, int jarg3, long jarg4);
  public final static native int sp_beaconfence_weaken_measurements(long jarg1, long jarg2);
  public final static native int sp_beaconfence_iter_begin(long jarg1, long jarg2);
  public final static native int sp_beaconfence_iter_next_result(long jarg1);
  public final static native String sp_beaconfence_iter_read_identifier(long jarg1);
  public final static native int sp_beaconfence_iter_read_transition(long jarg1);
  public final static native String sp_beaconfence_iter_read_info(long jarg1);
  public final static native int sp_beaconfence_iter_end(long jarg1);
}
