package com.fenrelio.sdk.internal.jni;

/**
 * Stand-in for the SWIG enum sp_tracking_overwrite_mode of the native library fenrelio-jni (not available):
 * which tracking record wins when two share a key.
 */
public enum sp_tracking_overwrite_mode {
  sp_tracking_overwrite_mode_rssi(0),
  sp_tracking_overwrite_mode_timestamp(1);

  private final int swigValue;

  sp_tracking_overwrite_mode(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public static sp_tracking_overwrite_mode swigToEnum(int swigValue) {
    for (sp_tracking_overwrite_mode value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    throw new IllegalArgumentException("No enum " + sp_tracking_overwrite_mode.class + " with value " + swigValue);
  }
}
