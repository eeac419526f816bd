package com.fenrelio.sdk.common;

/**
 * Status keys and codes. The REASON_* values are distinct ints from 0 to 3, so existing numbers
 * must stay unchanged when adding new ones.
 */
public class SystemStatus {

    public static final String REASON = "com.fenrelio.sdk.reason";

    public static final String ERROR_CODE = "com.fenrelio.sdk.error.code";

    /**
     * Status strings are prefixed with "com.fenrelio.sdk." like REASON and ERROR_CODE.
     */
    public static final String STATUS_BLUETOOTH_RESTART_RECOMMENDED = "com.fenrelio.sdk.STATUS_BLUETOOTH_RESTART_RECOMMENDED";
    public static final String STATUS_BLUETOOTH_INACTIVITY_WARNING = "com.fenrelio.sdk.STATUS_BLUETOOTH_INACTIVITY_WARNING";

    /**
     * Bluetooth adapter is not supported on the device or initialization failed.
     */
    public static final int REASON_BLUETOOTH_ADAPTER_ERROR = 0;

    /**
     * Bluetooth error encountered during service start up, or during scanning.
     * For example bluetooth scanning may be disabled silently by the system.
     */
    public static final int REASON_BLUETOOTH_SCAN_FAILURE = 1;

    /**
     * Bluetooth LE scanner has failed to start scanning.
     */
    public static final int REASON_BLUETOOTH_LE_SCANNER_DID_NOT_START = 2;

    /**
     * Bluetooth adapter has stopped working and automatic restarts have not been helping.
     */
    public static final int REASON_BLUETOOTH_ADAPTER_AUTO_RESTART_NOT_HELPING = 3;

}
