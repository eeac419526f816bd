package com.fenrelio.sdk.internal.jni;

/**
 * Stand-in for the SWIG enum nd_guide_data_source_t of the native library fenrelio-jni (not available):
 * where a beacon measurement came from.
 */
public enum nd_guide_data_source_t {
  nd_guide_data_source_manufacturer(0),
  nd_guide_data_source_advertisement(1),
  nd_guide_data_source_eddystone_service(2);

  private final int swigValue;

  nd_guide_data_source_t(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public static nd_guide_data_source_t swigToEnum(int swigValue) {
    for (nd_guide_data_source_t value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    throw new IllegalArgumentException("No enum " + nd_guide_data_source_t.class + " with value " + swigValue);
  }
}
