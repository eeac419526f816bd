/*
 * Defines the string values for map alert states, from positioning problems to ALL_CLEAR. The
 * Alert annotation lets lint check that an annotated String holds one of these constants. The
 * private constructor keeps the class a pure constant holder.
 */
package com.fenrelio.sdk.maps.internal;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MapAlert {
    /**
     * SOURCE retention keeps this annotation out of class files; it serves only for checks on
     * source code.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {
            INVALID,
            LOCATION_OFF,
            BLUETOOTH_OFF,
            BLUETOOTH_LE_NOT_SUPPORTED,
            USER_TOO_FAR_FROM_VENUE,
            UNKNOWN_LOCATION,
            INDOOR_POSITIONING_UNREACHABLE,
            MISSING_PERMISSIONS,
            ALL_CLEAR
    })
    public @interface Alert {}

    public static final String INVALID = "INVALID";
    public static final String LOCATION_OFF = "LOCATION_OFF";
    public static final String BLUETOOTH_OFF = "BLUETOOTH_OFF";
    public static final String BLUETOOTH_LE_NOT_SUPPORTED = "BLUETOOTH_LE_NOT_SUPPORTED";
    public static final String USER_TOO_FAR_FROM_VENUE = "USER_TOO_FAR_FROM_VENUE";
    public static final String UNKNOWN_LOCATION = "UNKNOWN_LOCATION";
    public static final String INDOOR_POSITIONING_UNREACHABLE = "INDOOR_POSITIONING_UNREACHABLE";
    public static final String MISSING_PERMISSIONS = "MISSING_PERMISSIONS";
    public static final String ALL_CLEAR = "ALL_CLEAR";

    /**
     * No instances are needed, since every member is a static constant.
     */
    private MapAlert() {}
}
