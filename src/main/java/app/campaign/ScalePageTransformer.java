/*
 * Shrinks and fades ViewPager pages as they move away from the centre. Scale and alpha fall
 * linearly from 1 at position 0 to 0.8 and 0.5 one page away.
 */
package app.campaign;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_SCALE = 0.8f;
    private static final float MAX_ALPHA = 1f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public final void transformPage(View page, float position) {
        // At position 0.5, scale is 0.8 + 0.2 × 0.5 = 0.9 and alpha is 0.5 + 0.5 × 0.5 = 0.75.
        // Past one page both keep falling: at position 2, scale is 0.6 and alpha is 0.
        final float scale = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
        final float alpha = MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * (1 - Math.abs(position));
        if (position < -1f) {
            // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(alpha);
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else if (position <= 0f) {
            // [-1,0]
            page.setAlpha(alpha);
            page.setTranslationX(0f);
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else if (position <= 1f) {
            //[0,1]
            // This page is moving out to the right
            page.setAlpha(alpha);
            page.setTranslationX(0f);
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else {
            // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(alpha);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
