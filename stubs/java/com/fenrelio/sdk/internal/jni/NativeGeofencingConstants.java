package com.fenrelio.sdk.internal.jni;

/**
 * Stand-in for the SWIG constants of the geofencing module of the native library fenrelio-jni (not
 * available). The transition values are the public masks of Geofence (entry 4, exit 1, dwell 8).
 */
public interface NativeGeofencingConstants {
  int SP_GEOFENCE_TRANSITION_EXIT = 1;
  int SP_GEOFENCE_TRANSITION_ENTRY = 4;
  int SP_GEOFENCE_TRANSITION_DWELLED_IN = 8;
}
