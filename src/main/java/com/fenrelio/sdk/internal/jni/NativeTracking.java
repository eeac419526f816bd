/*
 * Static entry points over the native beacon-tracking engine, built the same way as the telemetry
 * ones. Pointer wrappers are unwrapped with getCPtr, enums become ints with swigValue, and every
 * call goes straight to NativeTrackingJNI. A context is sized by sp_tracking_alloc, configured by
 * sp_tracking_init and the set_allow calls, and then fed with locations and measurements. It is
 * read either through the iter calls or by writing into a telemetry context. All state sits in the
 * native context.
 */
package com.fenrelio.sdk.internal.jni;

import java.math.BigInteger;

public class NativeTracking {

  public static byte[] cdata(SWIGTYPE_p_void s, int sz) {
    return NativeTrackingJNI.cdata(SWIGTYPE_p_void.getCPtr(s), sz);
  }

  public static void memmove(SWIGTYPE_p_void data, byte[] inBuffer) {
    NativeTrackingJNI.memmove(SWIGTYPE_p_void.getCPtr(data), inBuffer);
  }

  public static SWIGTYPE_p_sp_tracking_ctx sp_tracking_alloc(int maxBeacons) {
    // maxBeacons reaches native code unchecked, so zero or negative values are handled there; a 0
    // result becomes null.
    long cPtr = NativeTrackingJNI.sp_tracking_alloc(maxBeacons);
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_tracking_ctx(cPtr, false);
  }

  public static SWIGTYPE_p_sp_tracking_ctx sp_tracking_init(SWIGTYPE_p_sp_tracking_ctx ctx, byte maxDefaultNoise, int historyWindowMilliseconds, int maxBeaconHistoryEntries, SWIGTYPE_p_sp_log log) {
    // maxDefaultNoise is a signed Java byte, limited to -128..127; as with alloc, the result is a
    // new wrapper object and 0 gives null.
    long cPtr = NativeTrackingJNI.sp_tracking_init(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), maxDefaultNoise, historyWindowMilliseconds, maxBeaconHistoryEntries, SWIGTYPE_p_sp_log.getCPtr(log));
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_tracking_ctx(cPtr, false);
  }

  public static void sp_tracking_free(SWIGTYPE_p_sp_tracking_ctx ctx) {
    NativeTrackingJNI.sp_tracking_free(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static void sp_tracking_clear_beacons(SWIGTYPE_p_sp_tracking_ctx ctx) {
    NativeTrackingJNI.sp_tracking_clear_beacons(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static void sp_tracking_set_location(SWIGTYPE_p_sp_tracking_ctx ctx, double latitude, double longitude, float radius, int accuracy, nd_guide_location_source location_source, long timestamp, String tag) {
    // location_source.swigValue() runs first, so a null source throws NullPointerException before
    // anything is recorded; the coordinates, radius, accuracy and tag pass through unconverted.
    NativeTrackingJNI.sp_tracking_set_location(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), latitude, longitude, radius, accuracy, location_source.swigValue(), timestamp, tag);
  }

  public static void sp_tracking_add_fake_eddystone_uid(SWIGTYPE_p_sp_tracking_ctx ctx, BigInteger uid, byte rssi, byte claimedRssi1m, long timestamp) {
    // The uid BigInteger is handed to native code as an object, not as an address; rssi and
    // claimedRssi1m are signed bytes in -128..127.
    NativeTrackingJNI.sp_tracking_add_fake_eddystone_uid(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), uid, rssi, claimedRssi1m, timestamp);
  }

  public static void sp_tracking_add_measurement(SWIGTYPE_p_sp_tracking_ctx ctx, byte[] el, int el_sz, nd_guide_data_source_t data_source, byte[] mac, int mac_sz, byte rssi, long timestamp) {
    // el_sz and mac_sz are passed alongside the arrays without being compared to el.length or
    // mac.length, so callers must keep each count within its array.
    NativeTrackingJNI.sp_tracking_add_measurement(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), el, el_sz, data_source.swigValue(), mac, mac_sz, rssi, timestamp);
  }

  public static void sp_tracking_write_to_telemetry_db(SWIGTYPE_p_sp_tracking_ctx ctx, SWIGTYPE_p_sp_telemetry_ctx tel, sp_telemetry_event_type et, sp_tracking_overwrite_mode mode) {
    // Passes both context addresses plus the int values of et and mode, so a null enum throws in
    // Java before anything is written.
    NativeTrackingJNI.sp_tracking_write_to_telemetry_db(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), SWIGTYPE_p_sp_telemetry_ctx.getCPtr(tel), et.swigValue(), mode.swigValue());
  }

  public static void sp_tracking_iter_start(SWIGTYPE_p_sp_tracking_ctx ctx) {
    // Unlike the telemetry iterator, start returns nothing; progress is reported by the int that
    // sp_tracking_iter_next returns.
    NativeTrackingJNI.sp_tracking_iter_start(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static int sp_tracking_iter_next(SWIGTYPE_p_sp_tracking_ctx ctx) {
    return NativeTrackingJNI.sp_tracking_iter_next(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static void sp_tracking_iter_end(SWIGTYPE_p_sp_tracking_ctx ctx) {
    NativeTrackingJNI.sp_tracking_iter_end(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static String sp_tracking_iter_get_identifier(SWIGTYPE_p_sp_tracking_ctx ctx) {
    // Each getter takes only the context, so the value it returns depends on the native iteration
    // position reached by the latest sp_tracking_iter_next.
    return NativeTrackingJNI.sp_tracking_iter_get_identifier(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static byte sp_tracking_iter_get_rssi(SWIGTYPE_p_sp_tracking_ctx ctx) {
    return NativeTrackingJNI.sp_tracking_iter_get_rssi(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static long sp_tracking_iter_get_timestamp_ms(SWIGTYPE_p_sp_tracking_ctx ctx) {
    return NativeTrackingJNI.sp_tracking_iter_get_timestamp_ms(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static byte sp_tracking_iter_get_claimed_rssi1m(SWIGTYPE_p_sp_tracking_ctx ctx) {
    return NativeTrackingJNI.sp_tracking_iter_get_claimed_rssi1m(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static double sp_tracking_iter_get_lat(SWIGTYPE_p_sp_tracking_ctx ctx) {
    return NativeTrackingJNI.sp_tracking_iter_get_lat(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static double sp_tracking_iter_get_lon(SWIGTYPE_p_sp_tracking_ctx ctx) {
    return NativeTrackingJNI.sp_tracking_iter_get_lon(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static float sp_tracking_iter_get_accuracy(SWIGTYPE_p_sp_tracking_ctx ctx) {
    return NativeTrackingJNI.sp_tracking_iter_get_accuracy(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static int sp_tracking_iter_get_level(SWIGTYPE_p_sp_tracking_ctx ctx) {
    return NativeTrackingJNI.sp_tracking_iter_get_level(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx));
  }

  public static nd_guide_location_source sp_tracking_iter_get_location_source(SWIGTYPE_p_sp_tracking_ctx ctx) {
    // The native int is mapped back to a Java enum by nd_guide_location_source.swigToEnum.
    return nd_guide_location_source.swigToEnum(NativeTrackingJNI.sp_tracking_iter_get_location_source(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx)));
  }

  public static void sp_tracking_set_allow_eid(SWIGTYPE_p_sp_tracking_ctx ctx, int enable) {
    // The allow switches take an int rather than a boolean and pass it straight through, so what
    // counts as enabled is decided natively.
    NativeTrackingJNI.sp_tracking_set_allow_eid(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), enable);
  }

  public static void sp_tracking_set_allow_uid(SWIGTYPE_p_sp_tracking_ctx ctx, int enable) {
    NativeTrackingJNI.sp_tracking_set_allow_uid(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), enable);
  }

  public static void sp_tracking_set_allow_tlm(SWIGTYPE_p_sp_tracking_ctx ctx, int enable) {
    NativeTrackingJNI.sp_tracking_set_allow_tlm(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), enable);
  }

  public static void sp_tracking_set_allow_ibeacon(SWIGTYPE_p_sp_tracking_ctx ctx, int enable) {
    NativeTrackingJNI.sp_tracking_set_allow_ibeacon(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), enable);
  }

  public static void sp_tracking_set_allow_etlm(SWIGTYPE_p_sp_tracking_ctx ctx, int enable) {
    NativeTrackingJNI.sp_tracking_set_allow_etlm(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), enable);
  }

  public static void sp_tracking_set_allow_unknown(SWIGTYPE_p_sp_tracking_ctx ctx, int enable) {
    NativeTrackingJNI.sp_tracking_set_allow_unknown(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), enable);
  }

  public static void sp_tracking_set_allow_url(SWIGTYPE_p_sp_tracking_ctx ctx, int enable) {
    NativeTrackingJNI.sp_tracking_set_allow_url(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), enable);
  }

  public static void sp_tracking_set_allow_gps(SWIGTYPE_p_sp_tracking_ctx ctx, int enable) {
    NativeTrackingJNI.sp_tracking_set_allow_gps(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), enable);
  }

  public static void sp_tracking_set_allowed_ibeacon_uuid(SWIGTYPE_p_sp_tracking_ctx ctx, SWIGTYPE_p_unsigned_char str) {
    // Both filters take a native pointer wrapper, not a Java array, so the bytes must already sit
    // in native memory at the address str holds.
    NativeTrackingJNI.sp_tracking_set_allowed_ibeacon_uuid(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), SWIGTYPE_p_unsigned_char.getCPtr(str));
  }

  public static void sp_tracking_set_allowed_uid_nid(SWIGTYPE_p_sp_tracking_ctx ctx, SWIGTYPE_p_unsigned_char str) {
    NativeTrackingJNI.sp_tracking_set_allowed_uid_nid(SWIGTYPE_p_sp_tracking_ctx.getCPtr(ctx), SWIGTYPE_p_unsigned_char.getCPtr(str));
  }

}
