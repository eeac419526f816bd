/*
 * Declares the native functions behind NativeTelemetry. The JVM binds each one to a symbol in a
 * loaded native library, and a call throws UnsatisfiedLinkError if no such symbol is found.
 * Pointers cross the boundary as long addresses, enum arguments as int values, and text as Java
 * Strings.
 */
package com.fenrelio.sdk.internal.jni;

public class NativeTelemetryJNI {
  /**
   * Each long jarg that stands for a pointer carries a raw address from getCPtr, and an address of
   * 0 marks no object; the alloc and init wrappers turn a returned 0 into null.
   */
  public final static native byte[] cdata(long jarg1, int jarg2);
  public final static native void memmove(long jarg1, byte[] jarg2);
  public final static native long sp_telemetry_alloc();
  public final static native long sp_telemetry_init(long jarg1, String jarg2, long jarg3, long jarg4);
  public final static native int sp_telemetry_vacuum(long jarg1);
  public final static native void sp_telemetry_free(long jarg1);
  public final static native void sp_telemetry_begin_transaction(long jarg1);
  public final static native void sp_telemetry_end_transaction(long jarg1);
  public final static native int sp_telemetry_add_data(long jarg1, int jarg2, String jarg3, long jarg4);
  public final static native int sp_telemetry_add_data_if_higher_ranked(long jarg1, int jarg2, String jarg3, long jarg4, String jarg5, long jarg6);
  public final static native int sp_telemetry_remove_data(long jarg1, long jarg2);
  public final static native int sp_telemetry_iter_start(long jarg1, int jarg2, long jarg3);
  public final static native int sp_telemetry_uses_unique_key(int jarg1);
  public final static native int sp_telemetry_iter_next(long jarg1);
  public final static native String sp_telemetry_iter_get_data(long jarg1);
  public final static native String sp_telemetry_iter_get_unique_key(long jarg1);
  public final static native void sp_telemetry_iter_end(long jarg1);
  /**
   * These getters take no arguments and return the native int values of the event-type,
   * data-source and location-source constants.
   */
  public final static native int sp_telemetry_event_type_etlm_get();
  public final static native int sp_telemetry_event_type_known_beacon_get();
  public final static native int sp_telemetry_event_type_unknown_beacon_get();
  public final static native int sp_telemetry_event_type_unsupported_get();
  public final static native int sp_telemetry_event_type_userlocation_get();
  public final static native int sp_telemetry_event_type_count_get();
  public final static native int nd_guide_data_source_eddystone_service_get();
  public final static native int nd_guide_data_source_advertisement_get();
  public final static native int nd_guide_data_source_manufacturer_get();
  public final static native int nd_guide_location_source_unknown_get();
  public final static native int nd_guide_location_source_gps_get();
  public final static native int nd_guide_location_source_bluetooth_get();
  public final static native String sp_telemetry_event_name_for_event_type(int jarg1);
  public final static native String sp_telemetry_location_source_name_for_source_type(int jarg1);
}
