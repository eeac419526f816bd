/*
 * Declares the static native entry points of a tracking library. Every native object crosses this
 * boundary as a raw long address, and nothing on the Java side checks those addresses. The
 * argument-less _get methods read constant values from the native side, so Java code does not have
 * to hard-code them. The iterator getters take only the tracking handle, so the current iteration
 * position must live inside the native context that sp_tracking_iter_start and
 * sp_tracking_iter_next act on.
 */
package com.fenrelio.sdk.internal.jni;

import java.math.BigInteger;

public class NativeTrackingJNI {
  /**
   * Copies jarg2 bytes, starting at native address jarg1, into a new Java array. The whole range
   * must be readable native memory, because no bound is checked here.
   */
  public final static native byte[] cdata(long jarg1, int jarg2);
  /**
   * Copies the whole of jarg2 to native address jarg1. The target must hold at least jarg2.length
   * bytes.
   */
  public final static native void memmove(long jarg1, byte[] jarg2);
  public final static native int nd_guide_data_source_advertisement_get();
  public final static native int nd_guide_data_source_eddystone_service_get();
  public final static native int nd_guide_data_source_manufacturer_get();
  public final static native int nd_guide_location_source_bluetooth_get();
  public final static native int nd_guide_location_source_gps_get();
  public final static native int nd_guide_location_source_unknown_get();
  public final static native int sp_telemetry_event_type_count_get();
  public final static native int sp_telemetry_event_type_etlm_get();
  public final static native int sp_telemetry_event_type_known_beacon_get();
  public final static native int sp_telemetry_event_type_unknown_beacon_get();
  public final static native int sp_telemetry_event_type_unsupported_get();
  public final static native int sp_telemetry_event_type_userlocation_get();
  /**
   * The BigInteger carries a 64-bit value that may not fit the signed range of a Java long.
   */
  public final static native void sp_tracking_add_fake_eddystone_uid(long jarg1, BigInteger jarg2, byte jarg3, byte jarg4, long jarg5);
  public final static native void sp_tracking_add_measurement(long jarg1, byte[] jarg2, int jarg3, int jarg4, byte[] jarg5, int jarg6, byte jarg7, long jarg8);
  /**
   * Returns the raw address that the other sp_tracking_ calls take as jarg1. Nothing in Java owns
   * that address, so releasing it is left to sp_tracking_free.
   */
  public final static native long sp_tracking_alloc(int jarg1);
  public final static native void sp_tracking_clear_beacons(long jarg1);
  /**
   * After this call, every long copy of the handle refers to released memory, since no Java object
   * tracks it.
   */
  public final static native void sp_tracking_free(long jarg1);
  public final static native long sp_tracking_init(long jarg1, byte jarg2, int jarg3, int jarg4, long jarg5);
  public final static native void sp_tracking_iter_end(long jarg1);
  public final static native float sp_tracking_iter_get_accuracy(long jarg1);
  public final static native byte sp_tracking_iter_get_claimed_rssi1m(long jarg1);
  public final static native String sp_tracking_iter_get_identifier(long jarg1);
  public final static native double sp_tracking_iter_get_lat(long jarg1);
  public final static native int sp_tracking_iter_get_level(long jarg1);
  public final static native int sp_tracking_iter_get_location_source(long jarg1);
  public final static native double sp_tracking_iter_get_lon(long jarg1);
  public final static native byte sp_tracking_iter_get_rssi(long jarg1);
  public final static native long sp_tracking_iter_get_timestamp_ms(long jarg1);
  public final static native int sp_tracking_iter_next(long jarg1);
  public final static native void sp_tracking_iter_start(long jarg1);
  public final static native int sp_tracking_overwrite_mode_rssi_get();
  public final static native int sp_tracking_overwrite_mode_timestamp_get();
  public final static native void sp_tracking_set_allow_eid(long jarg1, int jarg2);
  public final static native void sp_tracking_set_allow_etlm(long jarg1, int jarg2);
  public final static native void sp_tracking_set_allow_gps(long jarg1, int jarg2);
  public final static native void sp_tracking_set_allow_ibeacon(long jarg1, int jarg2);
  public final static native void sp_tracking_set_allow_tlm(long jarg1, int jarg2);
  public final static native void sp_tracking_set_allow_uid(long jarg1, int jarg2);
  public final static native void sp_tracking_set_allow_unknown(long jarg1, int jarg2);
  public final static native void sp_tracking_set_allow_url(long jarg1, int jarg2);
  public final static native void sp_tracking_set_allowed_ibeacon_uuid(long jarg1, long jarg2);
  public final static native void sp_tracking_set_allowed_uid_nid(long jarg1, long jarg2);
  public final static native void sp_tracking_set_location(long jarg1, double jarg2, double jarg3, float jarg4, int jarg5, int jarg6, long jarg7, String jarg8);
  public final static native void sp_tracking_write_to_telemetry_db(long jarg1, long jarg2, int jarg3, int jarg4);
}
