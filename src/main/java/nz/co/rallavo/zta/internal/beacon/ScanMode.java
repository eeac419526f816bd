package nz.co.rallavo.zta.internal.beacon;

/**
 * How often beacons are scanned for, after the app's state.
 */
public enum ScanMode {
    FOREGROUND, BACKGROUND, TERMINATED
}
