/*
 * Creates a native log handle and registers a Java LoggingListener for it through a native call,
 * so that messages from native code reach Java. get() hands the handle to other native calls, and
 * delete() frees it. The default listener forwards native messages at levels 2 to 5 to the
 * Monitor, but only while native logging is enabled in the client's start configuration.
 */
package com.fenrelio.sdk.common.internal;

import com.fenrelio.sdk.common.FenrelioClient;
import com.fenrelio.sdk.internal.jni.NativeCommon;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_log;
import com.fenrelio.sdk.utils.internal.Monitor;

public class NativeLogger {
    private final SWIGTYPE_p_sp_log log;

    public NativeLogger() {
        this(getAndroidLogger());
    }

    public NativeLogger(LoggingListener listener) {
        // The handle is allocated before the listener is registered against its pointer, and it
        // stays valid until delete is called.
        this.log = NativeCommon.sp_log_alloc();
        setListener(NativeCommon.sp_log_get_pointer(this.log), listener);
    }

    public SWIGTYPE_p_sp_log get() {
        return log;
    }

    /**
     * Synchronized so two threads cannot free the handle at the same time; the handle must not be
     * used after this call.
     */
    public synchronized void delete() {
        NativeCommon.sp_log_free(log);
    }

    private static LoggingListener getAndroidLogger() {
        return new LoggingListener() {
            @Override
            public void log(int level, String domain, String msg) {
                // Keeps only the text after the last '/', so "src/core/pos.c" becomes "pos.c" and
                // the message becomes "text (pos.c )"; with no '/' the whole domain is kept.
                domain = domain.substring(domain.lastIndexOf( '/' ) + 1);
                msg = msg + " (" + domain + " )";

                // Checked on every message, so changes to the start config take effect without
                // recreating the logger; levels outside 2..5 are dropped.
                if (DeveloperOptions.isNativeLoggingEnabled(FenrelioClient.getInstance().getStartConfig().getDeveloperOptions())) {
                    // native log levels 2..5
                    switch (level) {
                        case 2:
                            Monitor.add("[   C   ]", msg);
                            break;
                        case 3:
                            Monitor.add("[   C   ]", msg);
                            break;
                        case 4:
                            Monitor.add("[   C   ]", msg);
                            break;
                        case 5:
                            Monitor.add("[   C   ]", msg);
                            break;
                    }
                }
            }
        };
    }

    protected native void setListener(long pointer, LoggingListener logger);
}
