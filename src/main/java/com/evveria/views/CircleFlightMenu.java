package com.evveria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round flight menu that the home screen scales in before the circle menu opens: a filled
 * circle in the view's centre.
 */
public class CircleFlightMenu extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlightMenu(Context context) {
        this(context, null);
    }

    public CircleFlightMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF6A2C91);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
