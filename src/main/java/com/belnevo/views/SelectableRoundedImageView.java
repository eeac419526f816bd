/*
 * Clips the image view to a rounded rectangle the size of the view. setCornerRadiiDP turns four dp
 * radii into pixels and invalidates. onDraw rebuilds the clip path from the current width and
 * height on every frame, then lets ImageView draw inside it.
 */
package com.belnevo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView with rounded corners (8 dp unless setCornerRadiiDP sets others, per corner). */
public class SelectableRoundedImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float[] radii;

    public SelectableRoundedImageView(Context context) {
        this(context, null);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCornerRadiiDP(8, 8, 8, 8);
    }

    public void setCornerRadiiDP(float leftTop, float rightTop, float leftBottom, float rightBottom) {
        float d = getResources().getDisplayMetrics().density;
        // Path.addRoundRect takes x,y radius pairs clockwise from top-left, so the bottom pairs go
        // right then left. For example, 8 dp at density 2 gives 16 px for each of the eight
        // values.
        radii = new float[]{leftTop * d, leftTop * d, rightTop * d, rightTop * d,
                rightBottom * d, rightBottom * d, leftBottom * d, leftBottom * d};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clip.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
