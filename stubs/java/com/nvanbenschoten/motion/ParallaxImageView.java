// Stand-in for the motion library (com.nvanbenschoten.motion), not served by Maven Central: an ImageView; the
// device-tilt parallax is not rebuilt (no sensor under test).
package com.nvanbenschoten.motion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParallaxImageView extends ImageView {
    private boolean registered;

    public ParallaxImageView(Context context) {
        super(context);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerSensorManager() {
        registered = true;
    }

    public void unregisterSensorManager() {
        registered = false;
    }
}
