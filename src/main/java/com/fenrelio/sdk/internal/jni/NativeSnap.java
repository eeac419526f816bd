/*
 * Static wrappers in NativeSnap expose a native snapping object through SWIGTYPE_p_sp_snap
 * handles. Each handle is converted to its raw address with getCPtr and passed, with the remaining
 * arguments, to the same-named native in NativeSnapJNI. The object comes from sp_snap_alloc and
 * sp_snap_init, takes point data through the two set_route_point calls and
 * sp_snap_set_route_points_complete, takes positions through sp_snap_update, is read through the
 * getters, and is handed to sp_snap_free. The wrappers keep no state and enforce no call order, so
 * every sequencing rule rests with the native code.
 */
package com.fenrelio.sdk.internal.jni;

public class NativeSnap {
  public static byte[] cdata(SWIGTYPE_p_void jarg1, int jarg2) {return NativeSnapJNI.cdata(SWIGTYPE_p_void.getCPtr(jarg1), jarg2);}

  public static void memmove(SWIGTYPE_p_void jarg1, byte[] jarg2) {NativeSnapJNI.memmove(SWIGTYPE_p_void.getCPtr(jarg1), jarg2);}

  /**
   * The int argument is passed unchanged. A zero address comes back as null, and any other address
   * comes back as a fresh wrapper.
   */
  public static SWIGTYPE_p_sp_snap sp_snap_alloc(int jarg1) {
    long cPtr = NativeSnapJNI.sp_snap_alloc(jarg1);
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_snap(cPtr, false);
  }

  /**
   * As with sp_meta_init, this returns a new wrapper object rather than jarg1 and maps a zero
   * address to null.
   */
  public static SWIGTYPE_p_sp_snap sp_snap_init(SWIGTYPE_p_sp_snap jarg1, SWIGTYPE_p_sp_log jarg2) {
    long cPtr = NativeSnapJNI.sp_snap_init(SWIGTYPE_p_sp_snap.getCPtr(jarg1), SWIGTYPE_p_sp_log.getCPtr(jarg2));
    return (cPtr == 0) ? null : new SWIGTYPE_p_sp_snap(cPtr, false);
  }

  public static void sp_snap_free(SWIGTYPE_p_sp_snap jarg1) {NativeSnapJNI.sp_snap_free(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  /**
   * Both point setters return the native int unchanged. The with_cost form differs only by an
   * extra float, which holds about seven significant digits, so a double the caller narrows to
   * pass here loses precision before it is sent.
   */
  public static int sp_snap_set_route_point(SWIGTYPE_p_sp_snap jarg1, int jarg2, double jarg3, double jarg4, int jarg5, int jarg6) {return NativeSnapJNI.sp_snap_set_route_point(SWIGTYPE_p_sp_snap.getCPtr(jarg1), jarg2, jarg3, jarg4, jarg5, jarg6);}

  public static int sp_snap_set_route_point_with_cost(SWIGTYPE_p_sp_snap jarg1, int jarg2, double jarg3, double jarg4, int jarg5, int jarg6, float jarg7) {return NativeSnapJNI.sp_snap_set_route_point_with_cost(SWIGTYPE_p_sp_snap.getCPtr(jarg1), jarg2, jarg3, jarg4, jarg5, jarg6, jarg7);}

  /**
   * Returns void, so nothing on the Java side reports whether this call succeeded.
   */
  public static void sp_snap_set_route_points_complete(SWIGTYPE_p_sp_snap jarg1) {NativeSnapJNI.sp_snap_set_route_points_complete(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  /**
   * jarg6 is a Java long and is carried as a full 64-bit value, and the int result is returned
   * unchanged.
   */
  public static int sp_snap_update(SWIGTYPE_p_sp_snap jarg1, double jarg2, double jarg3, double jarg4, int jarg5, long jarg6) {return NativeSnapJNI.sp_snap_update(SWIGTYPE_p_sp_snap.getCPtr(jarg1), jarg2, jarg3, jarg4, jarg5, jarg6);}

  public static float sp_snap_get_distance_to_route(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_distance_to_route(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  /**
   * Latitude and longitude come back as double, while the distance, bearing and time getters
   * return float. A float near 47 has a step of about 0.0000038, or about five decimal places, and
   * near 1000 the step is about 0.00006.
   */
  public static double sp_snap_get_location_on_route_latitude(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_location_on_route_latitude(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  public static double sp_snap_get_location_on_route_longitude(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_location_on_route_longitude(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  public static int sp_snap_get_location_on_route_level(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_location_on_route_level(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  public static float sp_snap_get_route_bearing_deg(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_route_bearing_deg(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  public static int sp_snap_get_current_step(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_current_step(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  public static float sp_snap_get_distance_to_next_step_m(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_distance_to_next_step_m(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  public static float sp_snap_get_time_to_next_step_s(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_time_to_next_step_s(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  public static float sp_snap_get_distance_to_goal_horizontal_m(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_distance_to_goal_horizontal_m(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  public static float sp_snap_get_distance_to_goal_segment_horizontal_m(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_distance_to_goal_segment_horizontal_m(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  /**
   * Unlike the other getters, this one takes two doubles besides the handle and forwards them
   * unchanged.
   */
  public static float sp_snap_get_straight_distance_to_goal_segment_m(SWIGTYPE_p_sp_snap jarg1, double jarg2, double jarg3) {return NativeSnapJNI.sp_snap_get_straight_distance_to_goal_segment_m(SWIGTYPE_p_sp_snap.getCPtr(jarg1), jarg2, jarg3);}

  public static float sp_snap_get_time_to_goal_s(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_time_to_goal_s(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

  /**
   * Like the level and step getters, this returns an int straight from native code with no
   * conversion.
   */
  public static int sp_snap_get_distance_to_goal_levels(SWIGTYPE_p_sp_snap jarg1) {return NativeSnapJNI.sp_snap_get_distance_to_goal_levels(SWIGTYPE_p_sp_snap.getCPtr(jarg1));}

}
