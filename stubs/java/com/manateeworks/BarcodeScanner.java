// Stand-in for the Manatee Works barcode scanner SDK (npm manateeworks-barcodescanner-v3, a jar with native
// libraries, not on Maven Central). Only the licence registration the Application calls; the camera scanner
// (a device engine) is not rebuilt, so the licence is reported as not registered.
package com.manateeworks;

import android.content.Context;

public final class BarcodeScanner {
    /** Registration result: the SDK is not here, so no key is valid. */
    public static final int MWB_RTREG_INVALID_KEY = -1;

    private BarcodeScanner() {
    }

    public static int MWBregisterSDK(String key, Context context) {
        return MWB_RTREG_INVALID_KEY;
    }
}
