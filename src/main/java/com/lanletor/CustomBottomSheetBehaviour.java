/*
 * Bottom sheet behaviour that ignores user drag gestures until setAllowUserDragging(true) is
 * called; only touch interception differs from the base class.
 */
package com.lanletor;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomBottomSheetBehaviour<V extends View> extends BottomSheetBehavior<V> {
    /**
     * Defaults to false, so a new sheet cannot be dragged by touch.
     */
    private boolean mAllowUserDragging = false;

    public CustomBottomSheetBehaviour() {
        super();
    }

    /**
     * Default constructor for inflating BottomSheetBehaviors from layout.
     *
     * @param context The {@link Context}.
     * @param attrs   The {@link AttributeSet}.
     */
    public CustomBottomSheetBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowUserDragging(boolean allowUserDragging) {
        this.mAllowUserDragging = allowUserDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Returning false means the behaviour never claims the gesture, so the base class never
        // starts a drag from it.
        if (!mAllowUserDragging) {
            return false;
        }
        return super.onInterceptTouchEvent(parent, child, event);

    }
}
