/*
 * Static wrappers in NativeMeta give typed Java handles to a native metadata context. Each method
 * unwraps its handle arguments to raw addresses with getCPtr and forwards them, with primitives
 * and strings unchanged, to the same-named native method in NativeMetaJNI. The class holds no
 * state of its own: the context lives in native memory, is obtained through sp_meta_alloc and
 * sp_meta_init, and is handed to sp_meta_free. Return codes, strings and booleans come back
 * exactly as the native side produced them, and nothing here checks call order or interprets a
 * result.
 */
package com.fenrelio.sdk.internal.jni;

public class NativeMeta {
  /**
   * cdata returns the byte array that its native counterpart builds from the pointer address and
   * the int, and memmove hands a byte array over together with an address; neither wrapper checks
   * the int or the array length on the Java side.
   */
  public static byte[] cdata(SWIGTYPE_p_void jarg1, int jarg2) {return NativeMetaJNI.cdata(SWIGTYPE_p_void.getCPtr(jarg1), jarg2);}

  public static void memmove(SWIGTYPE_p_void jarg1, byte[] jarg2) {NativeMetaJNI.memmove(SWIGTYPE_p_void.getCPtr(jarg1), jarg2);}

  /**
   * A zero address from the native allocator is mapped to null, so callers must null-check before
   * using the handle. Any other address, for example 0x1000, is wrapped in a fresh
   * SWIGTYPE_p_sp_meta_ctx.
   */
  public static SWIGTYPE_p_sp_meta_ctx sp_meta_alloc() {
    long cPtr = NativeMetaJNI.sp_meta_alloc();
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_meta_ctx(cPtr, false);
  }

  /**
   * Returns a new wrapper object rather than jarg1, even when the native side hands back the same
   * address, so an identity comparison with the argument is false. A zero result again becomes
   * null, and jarg3 crosses as a full 64-bit Java long.
   */
  public static SWIGTYPE_p_sp_meta_ctx sp_meta_init(SWIGTYPE_p_sp_meta_ctx jarg1, String jarg2, long jarg3, SWIGTYPE_p_sp_log jarg4) {
    long cPtr = NativeMetaJNI.sp_meta_init(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2, jarg3, SWIGTYPE_p_sp_log.getCPtr(jarg4));
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_meta_ctx(cPtr, false);
  }

  /**
   * Nothing here clears or marks jarg1 after the native call, so keeping the released handle out
   * of later calls is up to the caller.
   */
  public static void sp_meta_free(SWIGTYPE_p_sp_meta_ctx jarg1) {NativeMetaJNI.sp_meta_free(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1));}

  public static int sp_meta_add_begin(SWIGTYPE_p_sp_meta_ctx jarg1) {return NativeMetaJNI.sp_meta_add_begin(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1));}

  /**
   * The eleven Java arguments map one-to-one and in order onto the native call. The doubles keep
   * full precision, and a null String reaches native code as a null jstring.
   */
  public static int sp_meta_add_meta(SWIGTYPE_p_sp_meta_ctx jarg1, String jarg2, int jarg3, double jarg4, double jarg5, double jarg6, double jarg7, int jarg8, String jarg9, String jarg10, long jarg11) {return NativeMetaJNI.sp_meta_add_meta(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2, jarg3, jarg4, jarg5, jarg6, jarg7, jarg8, jarg9, jarg10, jarg11);}

  public static int sp_meta_add_tag(SWIGTYPE_p_sp_meta_ctx jarg1, String jarg2, String jarg3, int jarg4) {return NativeMetaJNI.sp_meta_add_tag(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2, jarg3, jarg4);}

  public static int sp_meta_add_asset(SWIGTYPE_p_sp_meta_ctx jarg1, String jarg2, String jarg3, String jarg4) {return NativeMetaJNI.sp_meta_add_asset(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2, jarg3, jarg4);}

  public static int sp_meta_add_floor(SWIGTYPE_p_sp_meta_ctx jarg1, String jarg2, int jarg3) {return NativeMetaJNI.sp_meta_add_floor(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2, jarg3);}

  public static int sp_meta_add_blacklist(SWIGTYPE_p_sp_meta_ctx jarg1, String jarg2, double jarg3) {return NativeMetaJNI.sp_meta_add_blacklist(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2, jarg3);}

  /**
   * The int results of the begin, add and end calls are returned untouched, and their meaning is
   * decided natively.
   */
  public static int sp_meta_add_end(SWIGTYPE_p_sp_meta_ctx jarg1) {return NativeMetaJNI.sp_meta_add_end(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1));}

  public static void sp_meta_remove_all(SWIGTYPE_p_sp_meta_ctx jarg1) {NativeMetaJNI.sp_meta_remove_all(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1));}

  /**
   * Of the query calls, only start, execute, the GeoJSON size and next_result return an int. The
   * setters return void, so a rejected filter value is not reported at the point where it is set.
   */
  public static int sp_meta_query_start(SWIGTYPE_p_sp_meta_ctx jarg1) {return NativeMetaJNI.sp_meta_query_start(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1));}

  public static void sp_meta_query_set_subtype(SWIGTYPE_p_sp_meta_ctx jarg1, int jarg2) {NativeMetaJNI.sp_meta_query_set_subtype(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2);}

  public static void sp_meta_query_set_floor(SWIGTYPE_p_sp_meta_ctx jarg1, int jarg2) {NativeMetaJNI.sp_meta_query_set_floor(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2);}

  public static void sp_meta_query_set_has_area(SWIGTYPE_p_sp_meta_ctx jarg1, int jarg2) {NativeMetaJNI.sp_meta_query_set_has_area(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2);}

  public static void sp_meta_query_set_lat_lon_radius(SWIGTYPE_p_sp_meta_ctx jarg1, double jarg2, double jarg3, double jarg4) {NativeMetaJNI.sp_meta_query_set_lat_lon_radius(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2, jarg3, jarg4);}

  public static void sp_meta_query_set_bbox(SWIGTYPE_p_sp_meta_ctx jarg1, double jarg2, double jarg3, double jarg4, double jarg5) {NativeMetaJNI.sp_meta_query_set_bbox(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2, jarg3, jarg4, jarg5);}

  public static void sp_meta_query_set_tags(SWIGTYPE_p_sp_meta_ctx jarg1, String jarg2, int jarg3) {NativeMetaJNI.sp_meta_query_set_tags(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2, jarg3);}

  public static void sp_meta_query_set_building_id(SWIGTYPE_p_sp_meta_ctx jarg1, String jarg2) {NativeMetaJNI.sp_meta_query_set_building_id(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2);}

  public static void sp_meta_query_set_asset_tracking_id(SWIGTYPE_p_sp_meta_ctx jarg1, String jarg2) {NativeMetaJNI.sp_meta_query_set_asset_tracking_id(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2);}

  public static int sp_meta_query_execute(SWIGTYPE_p_sp_meta_ctx jarg1) {return NativeMetaJNI.sp_meta_query_execute(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1));}

  public static int sp_meta_query_get_geojson_size(SWIGTYPE_p_sp_meta_ctx jarg1) {return NativeMetaJNI.sp_meta_query_get_geojson_size(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1));}

  /**
   * The GeoJSON text crosses as a Java String built on the native side. Its size is a separate
   * call, and nothing here compares the two.
   */
  public static String sp_meta_query_get_geojson(SWIGTYPE_p_sp_meta_ctx jarg1) {return NativeMetaJNI.sp_meta_query_get_geojson(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1));}

  public static int sp_meta_query_next_result(SWIGTYPE_p_sp_meta_ctx jarg1) {return NativeMetaJNI.sp_meta_query_next_result(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1));}

  public static void sp_meta_query_end(SWIGTYPE_p_sp_meta_ctx jarg1) {NativeMetaJNI.sp_meta_query_end(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1));}

  /**
   * Both read checks return the native boolean directly, so a string key can be tested against the
   * context without decoding an int code.
   */
  public static boolean sp_meta_read_is_blacklisted(SWIGTYPE_p_sp_meta_ctx jarg1, String jarg2) {return NativeMetaJNI.sp_meta_read_is_blacklisted(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2);}

  public static boolean sp_meta_read_is_found(SWIGTYPE_p_sp_meta_ctx jarg1, String jarg2) {return NativeMetaJNI.sp_meta_read_is_found(SWIGTYPE_p_sp_meta_ctx.getCPtr(jarg1), jarg2);}

}
