// Stand-in for realtimeblurview (com.github.mmin18), not served by Maven Central: a translucent overlay in place
// of the live blur (a renderer is not rebuilt).
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    public RealtimeBlurView(Context context) {
        this(context, null);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xAAFFFFFF);
    }

    public void setOverlayColor(int color) {
        setBackgroundColor(color);
    }
}
