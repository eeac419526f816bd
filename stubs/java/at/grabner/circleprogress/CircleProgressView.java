// Stand-in for Circle-Progress-View (com.github.jakob-grabner:Circle-Progress-View, not served by
// any registry): a ring filled clockwise from the top in proportion to value / maxValue
// (maxValue from the layout attribute cpv_maxValue, default 100), in a colour gradient.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws only the bar arc, a tenth of the smaller side wide, and reads only cpv_maxValue from the
 * layout, while the library also takes attributes such as cpv_barWidth and cpv_rimColor.
 */
public class CircleProgressView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxValue = 100f;
    private float value;
    private int[] barColors = {Color.DKGRAY};

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("cpv_maxValue".equals(attrs.getAttributeName(i)))
                maxValue = attrs.getAttributeFloatValue(i, maxValue);
        }
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setBarColor(int... colors) {
        barColors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        barPaint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        if (barColors.length > 1) {
            barPaint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), barColors, null));
        } else {
            barPaint.setShader(null);
            barPaint.setColor(barColors[0]);
        }
        float sweep = 360f * Math.max(0f, Math.min(1f, value / maxValue));
        canvas.drawArc(oval, -90, sweep, false, barPaint);
    }
}
