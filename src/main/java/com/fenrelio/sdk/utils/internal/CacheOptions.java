package com.fenrelio.sdk.utils.internal;

import java.util.Calendar;
import java.util.Date;

public class CacheOptions {

    private static final int MAX_AGE_SHORT_IN_SECONDS = 10;

    // Debug: 1 min, production: 12h (measured in seconds)
    private static final int MAX_AGE_LONG_IN_SECONDS_DEBUG = 60;
    private static final int MAX_AGE_LONG_IN_SECONDS_PRODUCTION = 43200;

    // Debug: 5 min (measured in minutes), production: 1 day (measured in days)
    private static final int FILE_EXPIRY_DEBUG = 5;
    private static final int FILE_EXPIRY_PRODUCTION = 1;

    /**
     * Static and unsynchronized. Only values computed after a change use the new mode; dates
     * already returned keep theirs.
     */
    private static boolean DEVELOPER_MODE_ENABLED;

    private CacheOptions() {
    }

    public static void enableDeveloperMode(boolean developerModeEnabled) {
        DEVELOPER_MODE_ENABLED = developerModeEnabled;
    }

    /**
     * Returns the file expiry date counted from now.
     *
     * @return date point 1 day from now, or 5 minutes from now in developer mode
     */
    public static Date getFileExpiryFromNow() {
        Calendar cal = Calendar.getInstance();
        if (DEVELOPER_MODE_ENABLED) {
            cal.add(Calendar.MINUTE, FILE_EXPIRY_DEBUG);
        } else {
            // Calendar arithmetic in the default time zone rolls over month ends (Jan 31 + 1 day =
            // Feb 1). Across a DST shift the day may be 23 or 25 hours.
            cal.add(Calendar.DAY_OF_MONTH, FILE_EXPIRY_PRODUCTION);
        }

        return cal.getTime();
    }

    /**
     * Same rule as getFileExpiryFromNow, counted from fromDate instead of now.
     */
    public static Date getFileExpiryFrom(Date fromDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        if (DEVELOPER_MODE_ENABLED) {
            cal.add(Calendar.MINUTE, FILE_EXPIRY_DEBUG);
        } else {
            cal.add(Calendar.DAY_OF_MONTH, FILE_EXPIRY_PRODUCTION);
        }

        return cal.getTime();
    }

    public static int getTileAgeShort() {
        return MAX_AGE_SHORT_IN_SECONDS;
    }

    /**
     * 60 s in developer mode, 43200 s (12 h) otherwise. The short age is 10 s in both modes.
     */
    public static int getTileAgeLong() {
        return (DEVELOPER_MODE_ENABLED ? MAX_AGE_LONG_IN_SECONDS_DEBUG : MAX_AGE_LONG_IN_SECONDS_PRODUCTION);
    }
}
