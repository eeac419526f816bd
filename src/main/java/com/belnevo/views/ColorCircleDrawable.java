/*
 * A Drawable that paints one anti-aliased circle, with the colour given at construction, inside
 * its bounds. The alpha and colour filter go onto the same Paint and trigger a redraw.
 */
package com.belnevo.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A filled circle of one colour centred in its bounds (car park availability markers). */
public class ColorCircleDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorCircleDrawable(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The radius is half the shorter side. Bounds of 40×20 at (0, 0) give centre (20, 10) and
        // radius 10.
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // Asks whatever holds this drawable to redraw it, so the new alpha shows.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the area outside the circle is left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
