/*
 * Draws the divider itself, scaled by screen density so it keeps the same size across screens.
 * onDraw runs before children are drawn in dispatchDraw, so children paint over the divider.
 */
package widget.midalix.com.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A voucher ticket: its content is split by a dashed vertical divider a third of the way across,
 * drawn in the divider colour.
 */
public class LPTicketView extends FrameLayout {
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LPTicketView(Context context) {
        this(context, null);
    }

    public LPTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dividerPaint.setStyle(Paint.Style.STROKE);
        // One density unit thick: 1 px at density 1, 3 px at density 3.
        dividerPaint.setStrokeWidth(density);
        // Dashes are 4 dp on and 3 dp off, with phase 0 so the pattern starts at the top edge.
        dividerPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
        // FrameLayout skips onDraw by default; without this the divider is never drawn.
        setWillNotDraw(false);
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On a view 300 px wide the line sits at x = 100.
        float x = getWidth() / 3f;
        canvas.drawLine(x, 0, x, getHeight(), dividerPaint);
    }
}
