/*
 * Each constant carries a fixed integer; swigToEnum scans all constants and throws
 * IllegalArgumentException for an integer no constant has.
 */
package com.fenrelio.sdk.internal.jni;

/**
 * Stand-in for the SWIG enum sp_telemetry_event_type of the native library fenrelio-jni (not available):
 * kinds of telemetry records.
 */
public enum sp_telemetry_event_type {
  sp_telemetry_event_type_etlm(0),
  sp_telemetry_event_type_known_beacon(1),
  sp_telemetry_event_type_unknown_beacon(2),
  sp_telemetry_event_type_userlocation(3),
  sp_telemetry_event_type_unsupported(4),
  sp_telemetry_event_type_count(5);

  private final int swigValue;

  sp_telemetry_event_type(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public static sp_telemetry_event_type swigToEnum(int swigValue) {
    for (sp_telemetry_event_type value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    throw new IllegalArgumentException("No enum " + sp_telemetry_event_type.class + " with value " + swigValue);
  }
}
