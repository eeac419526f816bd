package nz.co.rallavo.zta.system;

/**
 * Something the zone SDK needs from the device that the user can grant or switch on.
 */
public enum Requirement {
    LOCATION_PERMISSION, LOCATION_DISABLED, BLUETOOTH_DISABLED
}
