package com.fenrelio.sdk.internal.jni;

/**
 * Entry and exit transition codes are read once from native code when the interface initializes,
 * so neither is a compile-time constant.
 */
public interface NativeBeaconfencingConstants {
  public final static int SP_BEACONFENCE_TRANSITION_ENTRY = NativeBeaconfencingJNI.SP_BEACONFENCE_TRANSITION_ENTRY_get();
  public final static int SP_BEACONFENCE_TRANSITION_EXIT = NativeBeaconfencingJNI.SP_BEACONFENCE_TRANSITION_EXIT_get();
}
