// Stand-in for the Manatee Works barcode scanner SDK's viewfinder overlay (npm jar, not on Maven Central): the
// overlay is not drawn.
package com.manateeworks;

import android.content.Context;
import android.view.View;

public final class MWOverlay {
    private MWOverlay() {
    }

    public static void addOverlay(Context context, View view) {
    }

    public static void removeOverlay() {
    }
}
