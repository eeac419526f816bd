package com.fenrelio.sdk.maps.defaults;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bottom-sheet behavior that tolerates a NullPointerException thrown by the support library
 * while intercepting touch events.
 */
public class BottomSheetBehavior<V extends View> extends android.support.design.widget.BottomSheetBehavior<V> {

    /** Default constructor **/
    public BottomSheetBehavior() {
        super();
    }

    /** Called by the Android system **/
    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does not intercept the event if the support library throws a NullPointerException.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        try {
            // The support library can throw a NullPointerException here; it is swallowed so the
            // touch is simply not intercepted.
            return super.onInterceptTouchEvent(parent, child, event);
        } catch (NullPointerException e) {
            // ignore
        }
        // Reached only when the super call threw; returning false leaves the event to the child
        // views.
        return false;
    }
}
