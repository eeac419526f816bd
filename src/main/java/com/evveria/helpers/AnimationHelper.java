/*
 * Builds a fresh scale animation on each call, either growing a view from nothing to full size or
 * shrinking it back, pivoting on the view's own centre.
 */
package com.evveria.helpers;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** Zoom animations of the home screen's circle menu. */
public class AnimationHelper {
    private static final long DURATION = 300;

    public static Animation zoomInAnimation(Context context) {
        // Fill-after keeps the final scale once the 300 ms run ends, so a zoomed-out view stays
        // hidden until zoomed in again.
        Animation a = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(DURATION);
        a.setFillAfter(true);
        return a;
    }

    public static Animation zoomOutAnimation(Context context) {
        Animation a = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(DURATION);
        a.setFillAfter(true);
        return a;
    }
}
