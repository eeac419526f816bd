package com.fenrelio.sdk.common.internal;

/**
 * Bit flags for developer settings.
 */
public class DeveloperOptions {

    /**
     * Disables developer settings. Useful when creating OfflineBundle SFFs without any debug UI
     * overlays. Set this option to StartConfig if you don't want the SDK to initialize
     * developer mode.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int DISABLED = 0;

    /**
     * Enables the useful defaults developer settings.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int ENABLED = 1;

    /**
     * Enables the Monitor. Most other monitor based options become effective only if this is
     * also set.
     */
    public static final int WITH_MONITOR = 2;

    /**
     * Becomes effective only if WITH_MONITOR is also set. Shows a message if health of cache
     * has degraded. Please be aware that monitor must be enabled in order for this to take an
     * effect.
     */
    public static final int WITH_HEALTH_MONITOR = 4;

    /**
     * Network statistics. Currently has no effect.
     */
    public static final int WITH_NETWORK_STATS = 8;

    /**
     * If an OfflineBundle is provided the SDK does not check is there are newer versions available.
     * This is mainly for teams who need a guarantee that locally available offline bundle is
     * used.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int WITH_PERSISTENT_OFFLINE_BUNDLE = 16;

    /**
     * Accelerated cache ageing. Currently has no effect.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int WITH_ACCELERATED_CACHE_AGEING = 32;

    /**
     * Enables JNI logging to native sdk errors. Becomes effective only if WITH_MONITOR is also set.
     */
    public static final int WITH_NATIVE_LOGGING = 32768;

    /**
     * RSSI tuner interface to customize signal models. Currently has no effect.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int WITH_RSSI_TUNER = 64;

    /**
     * Enables the display and feeding of accuracy statistics values.
     * This is for testing purposes only and will thus have no effect.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int WITH_ACCURACY_ANALYSIS = 256;

    /**
     * Enables the compass (for overlaying active EID, beaconCount and state) for use in field
     * testing.
     * Becomes effective only if WITH_MONITOR is also set. Please be aware that
     * monitor must be enabled in order for this to take an effect.
     */
    public static final int WITH_BEACON_INFO = 512;

    /**
     * Pins the debug compass to even coordinates. Currently has no effect.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int WITH_DEBUG_GRID = 128;

    /**
     * Enables the floating compass (for overlaying SDK's own information such as active EID,
     * beaconCount and state) for use in field testing.
     * Please be aware that monitor must be enabled in order for this to take an effect.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int WITH_FLOATING_SDK_INFO = 1024;

    /**
     * Logs all exceptions to Monitor. Useful when testing for threads that touch UI accidentally
     * and crash the application.
     */
    public static final int WITH_STACK_TRACES = 2048;

    /**
     * Monitors for alternating locations between buildings in situations where multiple buildings
     * overlap.  This mode will log as a silent error.  Becomes effective only if WITH_MONITOR and
     * WITH_HEALTH_MONITOR are also set. Please be aware that monitor must be enabled in order for
     * this to take an effect.
     */
    public static final int WITH_LOCATION_MONITOR = 4096;

    /**
     * Monitors for Bluetooth scanner failures and when the SDK tries to work around those failures.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int WITH_BLUETOOTH_SCANNER_FAILURE_TEST = 8192;

    /**
     * Becomes effective only if WITH_MONITOR and WITH_HEALTH_MONITOR are also set. Shows
     * abbreviated, recently seen EID list ticker in reverse order on screen.
     */
    @SuppressWarnings({"WeakerAccess"})
    public static final int WITH_EID_MONITOR = 16384;

    /**
     * Returns all developer options except the Bluetooth scanner failure test.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static int getAllOptions(){
        // Every flag except WITH_BLUETOOTH_SCANNER_FAILURE_TEST (8192): 32767 - 8192 + 32768 =
        // 57343. Flags whose checks always return false add nothing. Each flag must stay a
        // distinct power of two, or these ORs merge options.
        return ENABLED
                | WITH_MONITOR
                | WITH_HEALTH_MONITOR
                | WITH_NETWORK_STATS
                | WITH_PERSISTENT_OFFLINE_BUNDLE
                | WITH_ACCELERATED_CACHE_AGEING
                | WITH_RSSI_TUNER
                | WITH_DEBUG_GRID
                | WITH_ACCURACY_ANALYSIS
                | WITH_BEACON_INFO
                | WITH_FLOATING_SDK_INFO
                | WITH_STACK_TRACES
                | WITH_LOCATION_MONITOR
                | WITH_EID_MONITOR
                | WITH_NATIVE_LOGGING;
    }

    /**
     * Default configuration options.
     */
    public static int getDefaultOptions(){
        // 1 | 2 | 16 = 19. Monitor and persistent offline bundle, with none of the monitor
        // sub-options.
        return ENABLED
                | WITH_MONITOR
                | WITH_PERSISTENT_OFFLINE_BUNDLE;
    }

    /**
     * Network test configuration options.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static int getNetworkTestOptions(){
        // 1 | 2 | 8 | 16 | 32 = 59. Only monitor and persistent offline bundle take effect, since
        // the network-stats and cache-ageing checks always return false.
        return ENABLED
                | WITH_MONITOR
                | WITH_NETWORK_STATS
                | WITH_PERSISTENT_OFFLINE_BUNDLE
                | WITH_ACCELERATED_CACHE_AGEING;
    }

    /**
     * Limited field test configuration options.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static int getLimitedFieldTestOptions(){
        // 1 | 2 | 4 | 16 | 64 | 256 = 343. The RSSI tuner and accuracy checks always return false,
        // so this acts as the defaults plus health monitor.
        return ENABLED
                | WITH_MONITOR
                | WITH_HEALTH_MONITOR
                | WITH_PERSISTENT_OFFLINE_BUNDLE
                | WITH_RSSI_TUNER
                | WITH_ACCURACY_ANALYSIS;
    }

    /**
     * Basic field test configuration options.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static int getBasicFieldTestOptions(){
        // Sums to 40287. Floating SDK info, stack traces and native logging take effect because
        // WITH_MONITOR is set. Location monitor also needs WITH_HEALTH_MONITOR, which is set.
        return ENABLED
                | WITH_MONITOR
                | WITH_HEALTH_MONITOR
                | WITH_NETWORK_STATS
                | WITH_PERSISTENT_OFFLINE_BUNDLE
                | WITH_RSSI_TUNER
                | WITH_ACCURACY_ANALYSIS
                | WITH_FLOATING_SDK_INFO
                | WITH_STACK_TRACES
                | WITH_LOCATION_MONITOR
                | WITH_NATIVE_LOGGING;
    }

    /**
     * Advanced field test configuration options.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static int getAdvancedFieldTestOptions(){
        // Basic field test plus WITH_DEBUG_GRID and WITH_BEACON_INFO: 40287 + 128 + 512 = 40927.
        return ENABLED
                | WITH_MONITOR
                | WITH_HEALTH_MONITOR
                | WITH_NETWORK_STATS
                | WITH_PERSISTENT_OFFLINE_BUNDLE
                | WITH_RSSI_TUNER
                | WITH_DEBUG_GRID
                | WITH_ACCURACY_ANALYSIS
                | WITH_BEACON_INFO
                | WITH_FLOATING_SDK_INFO
                | WITH_STACK_TRACES
                | WITH_LOCATION_MONITOR
                | WITH_NATIVE_LOGGING;
    }

    /**
     * Returns true if monitor is enabled.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    public static boolean isMonitorEnabled(int options){
        // Both bits are needed: 2 alone gives false, 3 gives true. Every monitor-based check below
        // goes through here, so clearing ENABLED turns all of them off.
        return (options & WITH_MONITOR) != 0 && (options & ENABLED) != 0;
    }

    /**
     * Returns true if health monitor is enabled.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    public static boolean isHealthMonitorEnabled(int options){
        // The trailing ENABLED test repeats the one in isMonitorEnabled and changes nothing.
        return (options & WITH_HEALTH_MONITOR) != 0 && isMonitorEnabled(options) && (options & ENABLED) != 0;
    }

    /**
     * Network stats are not supported; always returns false.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions", "unused"})
    public static boolean isNetworkStatsEnabled(int options){
        return false;
    }

    /**
     * Returns true if persistent offline bundle is enabled.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    public static boolean isPersistentOfflineBundleEnabled(int options){
        // Independent of WITH_MONITOR: 1 | 16 = 17 is enough.
        return (options & WITH_PERSISTENT_OFFLINE_BUNDLE) != 0 && (options & ENABLED) != 0;
    }

    /**
     * Cache age acceleration is not supported; always returns false.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions", "unused"})
    public static boolean isCacheAgeAccelerationEnabled(int options){
        return false;
    }

    /**
     * Returns true if beacon info is enabled.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    public static boolean isBeaconInfoEnabled(int options){
        return (options & WITH_BEACON_INFO) != 0 && isMonitorEnabled(options) && (options & ENABLED) != 0;
    }

    /**
     * RSSI Tuner is not supported; always returns false.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions", "unused"})
    public static boolean isRssiTunerEnabled(int options){
        return false;
    }

    /**
     * Debug grid is not supported; always returns false.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions", "unused"})
    public static boolean isDebugGridEnabled(int options){
        return false;
    }

    /**
     * Accuracy analysis is not supported; always returns false.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions", "unused"})
    public static boolean isAccuracyAnalysisEnabled(int options){
        return false;
    }

    /**
     * Returns true if floating SDK info is enabled.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    public static boolean isFloatingSdkInfoEnabled(int options){
        return (options & WITH_FLOATING_SDK_INFO) != 0 && isMonitorEnabled(options) && (options & ENABLED) != 0;
    }

    /**
     * Returns true if stack tracing is enabled.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    public static boolean isStackTracingEnabled(int options){
        return (options & WITH_STACK_TRACES) != 0 && isMonitorEnabled(options) && (options & ENABLED) != 0;
    }

    /**
     * Returns true if location monitor is enabled.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    public static boolean isLocationMonitorEnabled(int options){
        // Needs at least 1 | 2 | 4 | 4096 = 4103.
        return (options & WITH_LOCATION_MONITOR) != 0 && isMonitorEnabled(options) && isHealthMonitorEnabled(options) && (options & ENABLED) != 0;
    }

    /**
     * Returns true if test bluetooth scanner is enabled.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    public static boolean isTestBluetoothScannerEnabled(int options){
        // Independent of WITH_MONITOR: 1 | 8192 = 8193 is enough.
        return (options & WITH_BLUETOOTH_SCANNER_FAILURE_TEST) != 0 && (options & ENABLED) != 0;
    }

    /**
     * Returns true if EID monitor is enabled.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    public static boolean isEidMonitorEnabled(int options){
        // Needs at least 1 | 2 | 4 | 16384 = 16391.
        return (options & WITH_EID_MONITOR) != 0 && isMonitorEnabled(options) && isHealthMonitorEnabled(options) && (options & ENABLED) != 0;
    }

    /**
     * Returns true if enabled.
     */
    @SuppressWarnings({"ConstantConditions", "WeakerAccess"})
    public static boolean isEnabled(int options){
        return (options & ENABLED) != 0;
    }

    /**
     * Returns true if native logging is enabled.
     */
    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    public static boolean isNativeLoggingEnabled(int options){
        return (options & WITH_NATIVE_LOGGING) != 0 && isMonitorEnabled(options) && (options & ENABLED) != 0;
    }

    /**
     * Holds only constants and static checks, so it is never instantiated.
     */
    private DeveloperOptions() {}
}
