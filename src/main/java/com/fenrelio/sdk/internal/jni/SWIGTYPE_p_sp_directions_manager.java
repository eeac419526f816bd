/*
 * Carries a native address without owning it: no method releases the memory, and the futureUse
 * constructor argument is discarded.
 */
package com.fenrelio.sdk.internal.jni;

public class SWIGTYPE_p_sp_directions_manager {
  private transient long swigCPtr;

  protected SWIGTYPE_p_sp_directions_manager(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_sp_directions_manager() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_sp_directions_manager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
