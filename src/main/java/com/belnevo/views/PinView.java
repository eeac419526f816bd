/*
 * Draws a route marker over a zoomable tiled image. setPin stores a start and end point in
 * source-image coordinates, and each onDraw converts them to view coordinates for the current zoom
 * and pan. It then draws a line from start to end and a dot at the end. Nothing is drawn until the
 * image is ready, or while end is null. A null start leaves only the dot.
 */
package com.belnevo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * A zoomable car park map that marks the way from a start point to the parked car (a line and a pin),
 * both given in image coordinates.
 */
public class PinView extends SubsamplingScaleImageView {
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF start;
    private PointF end;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        line.setColor(Color.rgb(0, 120, 215));
        line.setStrokeWidth(4 * d);
        line.setStyle(Paint.Style.STROKE);
        pin.setColor(Color.rgb(220, 40, 40));
    }

    public void setPin(PointF start, PointF end) {
        this.start = start;
        this.end = end;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The conversion below depends on the image having been loaded and scaled, which isReady
        // reports.
        if (!isReady() || end == null) {
            return;
        }
        PointF e = sourceToViewCoord(end);
        if (start != null) {
            PointF s = sourceToViewCoord(start);
            canvas.drawLine(s.x, s.y, e.x, e.y, line);
        }
        // The 8 dp radius is converted to pixels here, so the dot keeps the same on-screen size at
        // any zoom.
        canvas.drawCircle(e.x, e.y, 8 * getResources().getDisplayMetrics().density, pin);
    }
}
