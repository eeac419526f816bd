/*
 * Lifts a view inside a CoordinatorLayout so a Snackbar does not cover it, tracking the Snackbar's
 * position while it moves and animating back when it is removed.
 */
package com.fenrelio.sdk.maps.defaults;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Constructor used when the behavior is inflated from layout attributes.
     */
    public MoveUpwardBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Clamped to at most 0 so the view only moves up: a 120 px Snackbar at translation 0 gives
        // -120, and one still 40 px off screen gives -80.
        float translationY = Math.min(0f, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        // Animates back to the resting position instead of jumping.
        ViewCompat.animate(child).translationY(0).start();
    }

    /**
     * Swallows a NullPointerException thrown by the default touch interception.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(parent, child, ev);
        } catch (NullPointerException e) {
            // Returning false means the touch is not intercepted.
            return false;
        }
    }
}
