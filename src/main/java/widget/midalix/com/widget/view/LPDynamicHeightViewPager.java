/*
 * ViewPager whose height follows its content. When the parent leaves the height open (UNSPECIFIED
 * or AT_MOST), it measures each page child at the pager's width with unlimited height. It then
 * sets an exact height of the tallest page plus top or bottom decor views and vertical padding. An
 * EXACTLY height from the parent is passed through unchanged.
 */
package widget.midalix.com.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class LPDynamicHeightViewPager extends ViewPager {


    public int childHeight = 0;
    public int widthSpec;
    public int decorHeight = 0;

    public LPDynamicHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthSpec = widthMeasureSpec;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // One of the dimensions have not been determined, so we need to calculate them
            childHeight = 0;
            if (childHeight == 0) {
                decorHeight = 0;

                // Find the largest child height
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);

                    ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
                    // Children without layout params are left out of the height.
                    if (lp != null) {
                        if (lp.a) {
                            // This is a decor view, get the height from this
                            final int vgrav = lp.b & Gravity.VERTICAL_GRAVITY_MASK;
                            // Only TOP or BOTTOM vertical gravity adds height. The height used is
                            // the child's current measured height, which comes from an earlier
                            // pass and is 0 before the first measure.
                            switch (vgrav) {
                                case Gravity.TOP:
                                case Gravity.BOTTOM:
                                    decorHeight += child.getMeasuredHeight();
                                    break;
                            }
                            continue;
                        }

                        // Measure the child with the pager's width spec and an unspecified height
                        int childWidthSpec = ViewPager.getChildMeasureSpec(
                                widthSpec,
                                getPaddingLeft() + getPaddingRight(),
                                lp.width);
                        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                        child.measure(childWidthSpec, childHeightSpec);

                        // Keep the tallest child height
                        childHeight = Math.max(childHeight, child.getMeasuredHeight());
                    }
                }
            }
            // Example: pages of 200 and 350px, a 48px top decor, and 8px top and bottom padding
            // give an exact height of 350 + 48 + 16 = 414.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    childHeight + decorHeight + getPaddingBottom() + getPaddingTop(),
                    MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
