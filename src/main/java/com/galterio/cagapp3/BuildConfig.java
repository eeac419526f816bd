package com.galterio.cagapp3;

/**
 * Build flags of the app, as the Android Gradle plugin generates them for a release build with
 * React Native's new architecture and Hermes.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
    public static final boolean IS_HERMES_ENABLED = true;
}
