/*
 * Wraps the raw-address calls of NativeUrlCacheJNI in typed handles. Each method turns handle
 * objects into addresses with getCPtr, where a null handle becomes address 0, then forwards to the
 * matching native call and wraps any returned address again. Nothing here releases a context
 * except sp_urlcache_free. The selection and expired getters take only the context, so the row
 * they read is whatever the native side holds after the last start or next call.
 */
package com.fenrelio.sdk.internal.jni;

/** Urlcache access. */
public class NativeUrlCache {
	
  /**
   * Reads jarg2 bytes from the address held by jarg1. A null handle becomes address 0.
   */
  public static byte[] cdata(SWIGTYPE_p_void jarg1, int jarg2) {
    return NativeUrlCacheJNI.cdata(SWIGTYPE_p_void.getCPtr(jarg1), jarg2);
  }

  /**
   * Writes the full length of jarg2 to the handle's address, which must have room for all of it.
   */
  public static void memmove(SWIGTYPE_p_void jarg1, byte[] jarg2) {
    NativeUrlCacheJNI.memmove(SWIGTYPE_p_void.getCPtr(jarg1), jarg2);
  }

  public static SWIGTYPE_p_sp_urlcache_ctx sp_urlcache_alloc() {
    long cPtr = NativeUrlCacheJNI.sp_urlcache_alloc();
    // A zero address comes back as null, so callers check for null rather than zero.
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_urlcache_ctx(cPtr, false);
  }

  public static SWIGTYPE_p_sp_urlcache_ctx sp_urlcache_init(SWIGTYPE_p_sp_urlcache_ctx jarg1, String jarg2, long jarg3, SWIGTYPE_p_sp_log jarg4) {
    long cPtr = NativeUrlCacheJNI.sp_urlcache_init(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1), jarg2, jarg3, SWIGTYPE_p_sp_log.getCPtr(jarg4));
    // A zero result from native code is returned as null. A null jarg4 reaches native code as
    // address 0.
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_urlcache_ctx(cPtr, false);
  }

  public static int sp_urlcache_vacuum(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    return NativeUrlCacheJNI.sp_urlcache_vacuum(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  public static void sp_urlcache_free(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    NativeUrlCacheJNI.sp_urlcache_free(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  public static int sp_urlcache_start_transaction(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    return NativeUrlCacheJNI.sp_urlcache_start_transaction(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  public static int sp_urlcache_end_transaction(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    return NativeUrlCacheJNI.sp_urlcache_end_transaction(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  public static int sp_urlcache_add(SWIGTYPE_p_sp_urlcache_ctx jarg1, String jarg2, long jarg3, long jarg4, sp_urlcache_storagetype jarg5, SWIGTYPE_p_void jarg6, long jarg7, String jarg8) {
    // The storage type travels as its int swigValue, so a null jarg5 throws NullPointerException
    // before any native call. A null jarg6 becomes address 0.
    return NativeUrlCacheJNI.sp_urlcache_add(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1), jarg2, jarg3, jarg4, jarg5.swigValue(), SWIGTYPE_p_void.getCPtr(jarg6), jarg7, jarg8);
  }

  public static int sp_urlcache_add_filepath(SWIGTYPE_p_sp_urlcache_ctx jarg1, String jarg2, long jarg3, long jarg4, String jarg5, String jarg6) {
    return NativeUrlCacheJNI.sp_urlcache_add_filepath(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1), jarg2, jarg3, jarg4, jarg5, jarg6);
  }

  public static int sp_urlcache_update(SWIGTYPE_p_sp_urlcache_ctx jarg1, String jarg2, long jarg3) {
    return NativeUrlCacheJNI.sp_urlcache_update(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1), jarg2, jarg3);
  }

  public static int sp_urlcache_remove(SWIGTYPE_p_sp_urlcache_ctx jarg1, String jarg2) {
    return NativeUrlCacheJNI.sp_urlcache_remove(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1), jarg2);
  }

  public static int sp_urlcache_selection_start(SWIGTYPE_p_sp_urlcache_ctx jarg1, String jarg2) {
    return NativeUrlCacheJNI.sp_urlcache_selection_start(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1), jarg2);
  }

  public static double sp_urlcache_selection_get_modified_date(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    return NativeUrlCacheJNI.sp_urlcache_selection_get_modified_date(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  public static double sp_urlcache_selection_get_expiration_date(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    return NativeUrlCacheJNI.sp_urlcache_selection_get_expiration_date(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  public static sp_urlcache_storagetype sp_urlcache_selection_get_storagetype(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    // Maps the native int back to a storage type through swigToEnum.
    return sp_urlcache_storagetype.swigToEnum(NativeUrlCacheJNI.sp_urlcache_selection_get_storagetype(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1)));
  }

  public static int sp_urlcache_selection_get_data_size(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    return NativeUrlCacheJNI.sp_urlcache_selection_get_data_size(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  /**
   * The data and its size come from separate native calls, and both read the current selection.
   */
  public static String sp_urlcache_selection_get_data(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    return NativeUrlCacheJNI.sp_urlcache_selection_get_data(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  public static int sp_urlcache_selection_get_etag_size(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    return NativeUrlCacheJNI.sp_urlcache_selection_get_etag_size(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  public static String sp_urlcache_selection_get_etag(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    return NativeUrlCacheJNI.sp_urlcache_selection_get_etag(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  public static void sp_urlcache_selection_end(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    NativeUrlCacheJNI.sp_urlcache_selection_end(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  /**
   * Opens the native cursor over expired entries using jarg2. sp_urlcache_expired_get_url and
   * sp_urlcache_expired_next_result then read through the same context.
   */
  public static int sp_urlcache_expired_start(SWIGTYPE_p_sp_urlcache_ctx jarg1, long jarg2) {
    return NativeUrlCacheJNI.sp_urlcache_expired_start(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1), jarg2);
  }

  public static String sp_urlcache_expired_get_url(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    return NativeUrlCacheJNI.sp_urlcache_expired_get_url(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  public static int sp_urlcache_expired_next_result(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    return NativeUrlCacheJNI.sp_urlcache_expired_next_result(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

  public static void sp_urlcache_expired_end(SWIGTYPE_p_sp_urlcache_ctx jarg1) {
    NativeUrlCacheJNI.sp_urlcache_expired_end(SWIGTYPE_p_sp_urlcache_ctx.getCPtr(jarg1));
  }

}
