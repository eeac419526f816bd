/* Stand-in for the Alipay+ MPP client SDK (com.iap.android.mppclient, not served by a public registry): only the members the payment widget calls. */
package com.iap.android.mppclient.basic.log;

import android.util.Log;

public final class ACLogEvent {
    private final String name;

    private ACLogEvent(String name) {
        this.name = name;
    }

    public static ACLogEvent newLogger(String name) {
        return new ACLogEvent(name);
    }

    public void event() {
        Log.i("ACLogEvent", name);
    }
}
