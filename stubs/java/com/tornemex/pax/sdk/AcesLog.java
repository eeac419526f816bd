package com.tornemex.pax.sdk;

import android.util.Log;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class AcesLog {
    static final class Singleton {
        private static final AcesLog INSTANCE = new AcesLog();

        static AcesLog get() {
            return INSTANCE;
        }
    }

    void debug(Class<?> c, String format, Object... args) {
        Log.d(c.getSimpleName(), args.length == 0 ? format : String.format(format, args));
    }

    void info(Class<?> c, String format, Object... args) {
        Log.i(c.getSimpleName(), args.length == 0 ? format : String.format(format, args));
    }

    void warn(Class<?> c, String message) {
        Log.w(c.getSimpleName(), message);
    }

    void error(Class<?> c, String message, Throwable t) {
        Log.e(c.getSimpleName(), message, t);
    }
}
