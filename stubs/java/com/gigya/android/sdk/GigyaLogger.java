// Stand-in for the SAP Gigya Android SDK (com.sap.oss.gigya-android-sdk:sdk-core), not served by Maven Central.
package com.gigya.android.sdk;

import android.content.Context;

public final class GigyaLogger {
    private GigyaLogger() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void enableSmartLog(Context context) {
    }
}
