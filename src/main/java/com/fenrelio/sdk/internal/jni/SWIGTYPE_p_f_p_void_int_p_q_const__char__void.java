/*
 * Holds a native address as an opaque handle with no behaviour of its own. getCPtr yields 0 for a
 * null handle, and the constructor ignores futureUse.
 */
package com.fenrelio.sdk.internal.jni;

public class SWIGTYPE_p_f_p_void_int_p_q_const__char__void {
  private transient long swigCPtr;

  protected SWIGTYPE_p_f_p_void_int_p_q_const__char__void(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_p_void_int_p_q_const__char__void() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f_p_void_int_p_q_const__char__void obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
