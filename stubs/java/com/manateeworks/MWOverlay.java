// Stand-in for the Manatee Works SDK's MWOverlay (mwbscanner.jar, not served by any registry): the
// red scanning line drawn over the camera preview.
package com.manateeworks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class MWOverlay extends View {
    private static MWOverlay overlay;
    private final Paint paint = new Paint();

    private MWOverlay(Context context) {
        super(context);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(getWidth() * 0.1f, getHeight() / 2f, getWidth() * 0.9f, getHeight() / 2f, paint);
    }

    public static void addOverlay(Context context, View previewView) {
        removeOverlay();
        if (previewView.getParent() instanceof ViewGroup) {
            overlay = new MWOverlay(context);
            ((ViewGroup) previewView.getParent()).addView(overlay, previewView.getLayoutParams());
        }
    }

    public static void removeOverlay() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup)
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
    }
}
