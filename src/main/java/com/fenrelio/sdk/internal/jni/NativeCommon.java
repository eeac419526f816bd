/*
 * Provides typed wrappers over the shared native logging and byte-copy calls. Each wrapper turns
 * pointer objects into raw addresses for NativeCommonJNI and wraps returned addresses again, with
 * zero becoming null. A log handle is allocated, initialized with a native callback pointer and
 * its context, and passed to consumers such as sp_beaconfence_init. It is released with
 * sp_log_free.
 */
package com.fenrelio.sdk.internal.jni;

public class NativeCommon implements NativeCommonConstants {
  public static byte[] cdata(SWIGTYPE_p_void src, int maxlen) {
    return NativeCommonJNI.cdata(SWIGTYPE_p_void.getCPtr(src), maxlen);
  }

  public static void memmove(SWIGTYPE_p_void data, byte[] buffer) {
    NativeCommonJNI.memmove(SWIGTYPE_p_void.getCPtr(data), buffer);
  }

  public static SWIGTYPE_p_sp_log sp_log_alloc() {
    long cPtr = NativeCommonJNI.sp_log_alloc();
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_log(cPtr, false);
  }

  public static void sp_log_free(SWIGTYPE_p_sp_log ref) {
    NativeCommonJNI.sp_log_free(SWIGTYPE_p_sp_log.getCPtr(ref));
  }

  /**
   * Returns null when the native side returns zero, so a failed init must be caught before the
   * handle is used with sp_err through sp_debug.
   */
  public static SWIGTYPE_p_sp_log sp_log_init(SWIGTYPE_p_sp_log ref, SWIGTYPE_p_f_p_void_int_p_q_const__char_p_q_const__char__void fp, SWIGTYPE_p_void cb_ctx) {
    long cPtr = NativeCommonJNI.sp_log_init(SWIGTYPE_p_sp_log.getCPtr(ref), SWIGTYPE_p_f_p_void_int_p_q_const__char_p_q_const__char__void.getCPtr(fp), SWIGTYPE_p_void.getCPtr(cb_ctx));
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_log(cPtr, false);
  }

  public static SWIGTYPE_p_void sp_log_get_cb_ctx(SWIGTYPE_p_sp_log logger) {
    long cPtr = NativeCommonJNI.sp_log_get_cb_ctx(SWIGTYPE_p_sp_log.getCPtr(logger));
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  /**
   * Unlike sp_log_get_cb_ctx, this returns the raw address as a plain long, with no null mapping.
   */
  public static long sp_log_get_pointer(SWIGTYPE_p_sp_log logger) {
    return NativeCommonJNI.sp_log_get_pointer(SWIGTYPE_p_sp_log.getCPtr(logger));
  }

  public static void sp_err(SWIGTYPE_p_sp_log ref, String tag, String message) {
    NativeCommonJNI.sp_err(SWIGTYPE_p_sp_log.getCPtr(ref), tag, message);
  }

  public static void sp_warn(SWIGTYPE_p_sp_log ref, String tag, String message) {
    NativeCommonJNI.sp_warn(SWIGTYPE_p_sp_log.getCPtr(ref), tag, message);
  }

  public static void sp_info(SWIGTYPE_p_sp_log ref, String tag, String message) {
    NativeCommonJNI.sp_info(SWIGTYPE_p_sp_log.getCPtr(ref), tag, message);
  }

  public static void sp_debug(SWIGTYPE_p_sp_log ref, String tag, String message) {
    NativeCommonJNI.sp_debug(SWIGTYPE_p_sp_log.getCPtr(ref), tag, message);
  }

}
