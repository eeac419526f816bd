/*
 * Static helpers that send messages to android.util.Log at verbose, debug, warning and error
 * levels under one shared tag. The private constructor prevents instances.
 */
package com.evdenor.manager;

import android.util.Log;

/**
 * The push SDK's log, under its tag.
 */
final class PIOLogger {
    private static final String TAG = "evdenor";

    private PIOLogger() {
    }

    static void v(String message) {
        Log.v(TAG, message);
    }

    static void d(String message) {
        Log.d(TAG, message);
    }

    static void w(String message) {
        Log.w(TAG, message);
    }

    static void e(String message) {
        Log.e(TAG, message);
    }
}
