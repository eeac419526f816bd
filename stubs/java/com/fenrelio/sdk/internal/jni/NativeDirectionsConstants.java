package com.fenrelio.sdk.internal.jni;

/**
 * Stand-in for the SWIG constants of the directions module of the native library fenrelio-jni (not
 * available): solver results and the instruction actions that do not end a route step.
 */
public interface NativeDirectionsConstants {
  int SP_DIRECTIONS_SOLVE_NEED_RESOURCE = 1;
  int SP_DIRECTIONS_SOLVE_ROUTE_FOUND = 2;
  int SP_DIRECTIONS_SOLVE_NO_MORE = 3;
  String SP_DIRECTIONS_ACTION_CONTINUE = "continue";
  String SP_DIRECTIONS_ACTION_NONE = "none";
  String SP_DIRECTIONS_ACTION_GO_UP = "go_upwards";
  String SP_DIRECTIONS_ACTION_GO_DOWN = "go_downwards";
}
