package com.fenrelio.sdk.common.internal;

/**
 * Receives the native library's log lines (level 2..5, source file, message); see {@link NativeLogger}.
 */
public interface LoggingListener {
    void log(int level, String domain, String msg);
}
