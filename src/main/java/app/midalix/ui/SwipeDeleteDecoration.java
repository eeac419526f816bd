/*
 * Draws a rounded "DELETE" button over the right end of the row that the fragment's
 * SwipeToDeleteCallback last tracked. The button is swipeThreshold wide and as tall as the row.
 * Its rectangle is handed back to the callback as the delete hit area only when the swipe
 * direction is 3.
 */
package app.midalix.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.campaign.BottomSpacingDecoration;
import app.login.SwipeToDeleteCallback;
import app.resources.ColorRes;
import app.resources.DimenRes;

public final class SwipeDeleteDecoration extends BottomSpacingDecoration {
    public final NotificationsFragment owner;

    public SwipeDeleteDecoration(NotificationsFragment notificationsFragment, int i) {
        super(true, i);
        this.owner = notificationsFragment;
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        SwipeToDeleteCallback swipeToDeleteCallback = this.owner.swipeCallbackHelper;
        RecyclerView.ViewHolder viewHolder = swipeToDeleteCallback.lastViewHolder;
        if (viewHolder != null) {
            float dimension = swipeToDeleteCallback.context.getResources().getDimension(DimenRes.lp_corner_radius);
            View view = viewHolder.itemView;
            Paint paint = new Paint();

            float threshold = (float) SwipeToDeleteCallback.swipeThreshold;
            // For example, a row ending at x=1080 with a threshold of 200 gets a rectangle from
            // 880 to 1080, spanning the full row height.
            RectF rectF = new RectF(((float) view.getRight()) - threshold, (float) view.getTop(), (float) view.getRight(), (float) view.getBottom());
            paint.setColor(swipeToDeleteCallback.context.getResources().getColor(ColorRes.lp_voucher_expired_color));
            canvas.drawRoundRect(rectF, dimension, dimension, paint);
            dimension = swipeToDeleteCallback.context.getResources().getDimension(DimenRes.lp_text_size_12);
            paint.setColor(-1);
            paint.setAntiAlias(true);
            paint.setTextSize(dimension);
            float measureText = paint.measureText("DELETE");
            // Half the measured text width is subtracted from the center x, and half the text size
            // is added to the center y to place the baseline near the vertical middle.
            canvas.drawText("DELETE", rectF.centerX() - (measureText / 2.0f), (dimension / 2.0f) + rectF.centerY(), paint);
            // deleteArea is cleared on every draw, so a rectangle from an earlier draw never
            // outlives a change of direction.
            swipeToDeleteCallback.deleteArea = null;
            if (swipeToDeleteCallback.swipeDirection == 3) {
                swipeToDeleteCallback.deleteArea = rectF;
            }
        }
    }
}
