/*
 * Writes error, warning and verbose messages to the Android log, all under the tag RallaVo so they
 * can be filtered together.
 */
package nz.co.rallavo.shared.utils;

import android.util.Log;

/**
 * The zone SDK's log, under one tag.
 */
public final class RallaVoLog {
    private static final String TAG = "RallaVo";

    private RallaVoLog() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }
}
