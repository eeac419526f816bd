package com.fenrelio.sdk.maps.defaults;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the button only while the NestedScrollView it depends on is shown.
 */
public class StopNavigationButtonBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
    /**
     * Constructor used when the behavior is inflated from layout attributes.
     *
     * @param context The application environment.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public StopNavigationButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof NestedScrollView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // isShown also requires every ancestor to be visible, not just the scroll view itself.
        if(dependency.isShown()) {
            child.setVisibility(View.VISIBLE);
        } else {
            child.setVisibility(View.GONE);
        }
        // Returning false tells CoordinatorLayout that the child's size and position did not
        // change; only its visibility did.
        return false;
    }

    /**
     * Swallows a NullPointerException thrown by the default touch interception.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, FloatingActionButton child, MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(parent, child, ev);
        } catch (NullPointerException e) {
            return false;
        }
    }
}
