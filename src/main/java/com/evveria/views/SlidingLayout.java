package com.evveria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A panel that slides away sideways; its listener hears how far (0..1). */
public class SlidingLayout extends FrameLayout {

    public interface SlidingListener {
        void onPanelSlide(android.view.View panel, float slideOffset);
    }

    public SlidingLayout(Context context) {
        super(context);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
