/*
 * Passes a native address between Java calls unchanged. A handle built with the no-argument
 * constructor reports address 0.
 */
package com.fenrelio.sdk.internal.jni;

public class SWIGTYPE_p_sp_geofence_ctx {
  private transient long swigCPtr;

  protected SWIGTYPE_p_sp_geofence_ctx(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_sp_geofence_ctx() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_sp_geofence_ctx obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
