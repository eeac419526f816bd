package com.fenrelio.sdk.internal.jni;

/**
 * Stand-in for the SWIG enum nd_guide_location_source of the native library fenrelio-jni (not available):
 * where a tracked location came from.
 */
public enum nd_guide_location_source {
  nd_guide_location_source_unknown(0),
  nd_guide_location_source_gps(1),
  nd_guide_location_source_bluetooth(2);

  private final int swigValue;

  nd_guide_location_source(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public static nd_guide_location_source swigToEnum(int swigValue) {
    for (nd_guide_location_source value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    throw new IllegalArgumentException("No enum " + nd_guide_location_source.class + " with value " + swigValue);
  }
}
