/*
 * Declares the native entry points behind NativeMeta: every method is static and native, takes the
 * context and other pointers as raw long addresses, and returns whatever the loaded library
 * computes. JNI binds each method to a C symbol built from the package, class and method name, so
 * renaming any of them or moving the class breaks the link. That failure shows up as
 * UnsatisfiedLinkError only when the method is first called. This class loads no library itself,
 * so one that provides these symbols must already be loaded.
 */
package com.fenrelio.sdk.internal.jni;

public class NativeMetaJNI {
  /**
   * Addresses travel as long so that a full 64-bit pointer fits, and 0 is the value NativeMeta
   * treats as a null pointer.
   */
  public final static native byte[] cdata(long jarg1, int jarg2);

  public final static native void memmove(long jarg1, byte[] jarg2);

  /**
   * In the JNI symbol each underscore in the method name is escaped as _1, so this method binds to
   * Java_com_fenrelio_sdk_internal_jni_NativeMetaJNI_sp_1meta_1alloc.
   */
  public final static native long sp_meta_alloc();

  public final static native long sp_meta_init(long jarg1, String jarg2, long jarg3, long jarg4);

  public final static native void sp_meta_free(long jarg1);

  public final static native int sp_meta_add_begin(long jarg1);

  /**
   * The parameter order and types must match both NativeMeta's forwarding call and the native
   * function, but the compiler checks only the Java side.
   */
  public final static native int sp_meta_add_meta(long jarg1, String jarg2, int jarg3, double jarg4, double jarg5, double jarg6, double jarg7, int jarg8, String jarg9, String jarg10, long jarg11);

  public final static native int sp_meta_add_tag(long jarg1, String jarg2, String jarg3, int jarg4);

  public final static native int sp_meta_add_asset(long jarg1, String jarg2, String jarg3, String jarg4);

  public final static native int sp_meta_add_floor(long jarg1, String jarg2, int jarg3);

  public final static native int sp_meta_add_blacklist(long jarg1, String jarg2, double jarg3);

  public final static native int sp_meta_add_end(long jarg1);

  public final static native void sp_meta_remove_all(long jarg1);

  public final static native int sp_meta_query_start(long jarg1);

  public final static native void sp_meta_query_set_subtype(long jarg1, int jarg2);

  public final static native void sp_meta_query_set_floor(long jarg1, int jarg2);

  public final static native void sp_meta_query_set_has_area(long jarg1, int jarg2);

  public final static native void sp_meta_query_set_lat_lon_radius(long jarg1, double jarg2, double jarg3, double jarg4);

  public final static native void sp_meta_query_set_bbox(long jarg1, double jarg2, double jarg3, double jarg4, double jarg5);

  public final static native void sp_meta_query_set_tags(long jarg1, String jarg2, int jarg3);

  public final static native void sp_meta_query_set_building_id(long jarg1, String jarg2);

  public final static native void sp_meta_query_set_asset_tracking_id(long jarg1, String jarg2);

  public final static native int sp_meta_query_execute(long jarg1);

  public final static native int sp_meta_query_get_geojson_size(long jarg1);

  public final static native String sp_meta_query_get_geojson(long jarg1);

  public final static native int sp_meta_query_next_result(long jarg1);

  public final static native void sp_meta_query_end(long jarg1);

  /**
   * The native jboolean result arrives as a Java boolean with no int conversion.
   */
  public final static native boolean sp_meta_read_is_blacklisted(long jarg1, String jarg2);

  public final static native boolean sp_meta_read_is_found(long jarg1, String jarg2);
}
