/*
 * Static entry points over the native telemetry store. Each method unwraps its pointer wrappers
 * into raw addresses with getCPtr, turns enum arguments into ints with swigValue, and calls the
 * matching method in NativeTelemetryJNI. A context comes from sp_telemetry_alloc and is set up by
 * sp_telemetry_init. It is then passed to the data, transaction and iteration calls, and is
 * released with sp_telemetry_free. No state is held on the Java side.
 */
package com.fenrelio.sdk.internal.jni;

public class NativeTelemetry {

  /**
   * Hands the address in s and the count sz straight to the native cdata and returns the array it
   * builds; sz is not checked here.
   */
  public static byte[] cdata(SWIGTYPE_p_void s, int sz) {
    return NativeTelemetryJNI.cdata(SWIGTYPE_p_void.getCPtr(s), sz);
  }

  public static void memmove(SWIGTYPE_p_void data, byte[] inBuffer) {
    NativeTelemetryJNI.memmove(SWIGTYPE_p_void.getCPtr(data), inBuffer);
  }

  public static SWIGTYPE_p_sp_telemetry_ctx sp_telemetry_alloc() {
    long cPtr = NativeTelemetryJNI.sp_telemetry_alloc();
    // A native result of 0 is mapped to null instead of a wrapper around address 0, so test for
    // null before calling init.
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_telemetry_ctx(cPtr, false);
  }

  /**
   * A fresh wrapper object is built even when native code returns the same address as ctx, so
   * compare contexts by address, not by Java identity; 0 again yields null.
   */
  public static SWIGTYPE_p_sp_telemetry_ctx sp_telemetry_init(SWIGTYPE_p_sp_telemetry_ctx ctx, String dbFullPath, long dbMaxSz, SWIGTYPE_p_sp_log log) {
    long cPtr = NativeTelemetryJNI.sp_telemetry_init(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx), dbFullPath, dbMaxSz, SWIGTYPE_p_sp_log.getCPtr(log));
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_telemetry_ctx(cPtr, false);
  }

  public static int sp_telemetry_vacuum(SWIGTYPE_p_sp_telemetry_ctx ctx) {
    return NativeTelemetryJNI.sp_telemetry_vacuum(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx));
  }

  public static void sp_telemetry_free(SWIGTYPE_p_sp_telemetry_ctx ctx) {
    NativeTelemetryJNI.sp_telemetry_free(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx));
  }

  public static void sp_telemetry_begin_transaction(SWIGTYPE_p_sp_telemetry_ctx ctx) {
    NativeTelemetryJNI.sp_telemetry_begin_transaction(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx));
  }

  public static void sp_telemetry_end_transaction(SWIGTYPE_p_sp_telemetry_ctx ctx) {
    NativeTelemetryJNI.sp_telemetry_end_transaction(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx));
  }

  public static int sp_telemetry_add_data(SWIGTYPE_p_sp_telemetry_ctx ctx, sp_telemetry_event_type type, String data, long timestamp) {
    // type.swigValue() is evaluated before the native call, so a null type throws
    // NullPointerException in Java and nothing reaches the store.
    return NativeTelemetryJNI.sp_telemetry_add_data(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx), type.swigValue(), data, timestamp);
  }

  public static int sp_telemetry_add_data_if_higher_ranked(SWIGTYPE_p_sp_telemetry_ctx ctx, sp_telemetry_event_type type, String data, long timestamp, String uniqueKey, long rank) {
    // uniqueKey and rank pass through unchanged; whether the new entry replaces an existing one is
    // decided entirely on the native side.
    return NativeTelemetryJNI.sp_telemetry_add_data_if_higher_ranked(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx), type.swigValue(), data, timestamp, uniqueKey, rank);
  }

  public static int sp_telemetry_remove_data(SWIGTYPE_p_sp_telemetry_ctx ctx, long timestamp) {
    return NativeTelemetryJNI.sp_telemetry_remove_data(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx), timestamp);
  }

  public static int sp_telemetry_iter_start(SWIGTYPE_p_sp_telemetry_ctx ctx, sp_telemetry_event_type type, long timestamp) {
    return NativeTelemetryJNI.sp_telemetry_iter_start(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx), type.swigValue(), timestamp);
  }

  public static int sp_telemetry_uses_unique_key(sp_telemetry_event_type type) {
    return NativeTelemetryJNI.sp_telemetry_uses_unique_key(type.swigValue());
  }

  public static int sp_telemetry_iter_next(SWIGTYPE_p_sp_telemetry_ctx ctx) {
    // The iteration calls carry only the context address, so the current position lives in native
    // state for that context between sp_telemetry_iter_start and sp_telemetry_iter_end.
    return NativeTelemetryJNI.sp_telemetry_iter_next(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx));
  }

  public static String sp_telemetry_iter_get_data(SWIGTYPE_p_sp_telemetry_ctx ctx) {
    return NativeTelemetryJNI.sp_telemetry_iter_get_data(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx));
  }

  public static String sp_telemetry_iter_get_unique_key(SWIGTYPE_p_sp_telemetry_ctx ctx) {
    return NativeTelemetryJNI.sp_telemetry_iter_get_unique_key(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx));
  }

  public static void sp_telemetry_iter_end(SWIGTYPE_p_sp_telemetry_ctx ctx) {
    NativeTelemetryJNI.sp_telemetry_iter_end(SWIGTYPE_p_sp_telemetry_ctx.getCPtr(ctx));
  }

  public static String sp_telemetry_event_name_for_event_type(sp_telemetry_event_type type) {
    // Both name lookups need no context and depend only on the enum's int value.
    return NativeTelemetryJNI.sp_telemetry_event_name_for_event_type(type.swigValue());
  }

  public static String sp_telemetry_location_source_name_for_source_type(nd_guide_location_source t) {
    return NativeTelemetryJNI.sp_telemetry_location_source_name_for_source_type(t.swigValue());
  }

}
