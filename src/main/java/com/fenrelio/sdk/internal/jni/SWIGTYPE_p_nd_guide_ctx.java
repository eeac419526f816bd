/*
 * Opaque holder for a native context address. Its protected members stay reachable from classes in
 * this package.
 */
package com.fenrelio.sdk.internal.jni;

public class SWIGTYPE_p_nd_guide_ctx {
  private transient long swigCPtr;

  protected SWIGTYPE_p_nd_guide_ctx(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_nd_guide_ctx() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_nd_guide_ctx obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
