/*
 * Declares the native entry points behind NativeSnap: static native methods that take the snapping
 * object as a raw long address and return primitives or byte arrays from the loaded library. JNI
 * resolves each method by a symbol built from the package, class and method name, with underscores
 * escaped as _1. Renaming a method therefore breaks the binding, and the call fails with
 * UnsatisfiedLinkError when it is first made. This class loads no library itself.
 */
package com.fenrelio.sdk.internal.jni;

public class NativeSnapJNI {
  public final static native byte[] cdata(long jarg1, int jarg2);

  public final static native void memmove(long jarg1, byte[] jarg2);

  /**
   * A zero return here is what NativeSnap maps to a null handle.
   */
  public final static native long sp_snap_alloc(int jarg1);

  public final static native long sp_snap_init(long jarg1, long jarg2);

  public final static native void sp_snap_free(long jarg1);

  public final static native int sp_snap_set_route_point(long jarg1, int jarg2, double jarg3, double jarg4, int jarg5, int jarg6);

  public final static native int sp_snap_set_route_point_with_cost(long jarg1, int jarg2, double jarg3, double jarg4, int jarg5, int jarg6, float jarg7);

  public final static native void sp_snap_set_route_points_complete(long jarg1);

  /**
   * The parameter list must stay in step with NativeSnap's call and with the native function, but
   * only the Java side is checked by the compiler.
   */
  public final static native int sp_snap_update(long jarg1, double jarg2, double jarg3, double jarg4, int jarg5, long jarg6);

  public final static native float sp_snap_get_distance_to_route(long jarg1);

  public final static native double sp_snap_get_location_on_route_latitude(long jarg1);

  public final static native double sp_snap_get_location_on_route_longitude(long jarg1);

  public final static native int sp_snap_get_location_on_route_level(long jarg1);

  public final static native float sp_snap_get_route_bearing_deg(long jarg1);

  public final static native int sp_snap_get_current_step(long jarg1);

  public final static native float sp_snap_get_distance_to_next_step_m(long jarg1);

  public final static native float sp_snap_get_time_to_next_step_s(long jarg1);

  public final static native float sp_snap_get_distance_to_goal_horizontal_m(long jarg1);

  public final static native float sp_snap_get_distance_to_goal_segment_horizontal_m(long jarg1);

  /**
   * Two doubles follow the address and are passed through as given.
   */
  public final static native float sp_snap_get_straight_distance_to_goal_segment_m(long jarg1, double jarg2, double jarg3);

  public final static native float sp_snap_get_time_to_goal_s(long jarg1);

  public final static native int sp_snap_get_distance_to_goal_levels(long jarg1);
}
