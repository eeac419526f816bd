/*
 * Watches the gesture of an unlocked swipe and, on release, decides from the last drawn offset
 * whether the row locks open to the left or right. SwipeToDeleteCallback reinstalls it on every
 * swipe frame, so dX is the offset of the latest frame.
 */
package app.login;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class SwipeTouchListener implements View.OnTouchListener {

    public final float dX;
    public final Canvas canvas;
    public final RecyclerView recyclerView;
    public final RecyclerView.ViewHolder viewHolder;
    public final float dY;
    public final int actionState;
    public final boolean isCurrentlyActive;
    public final SwipeToDeleteCallback wrapper;

    public SwipeTouchListener(float dX, float dY, int actionState, Canvas canvas, RecyclerView.ViewHolder viewHolder,
                       RecyclerView recyclerView, SwipeToDeleteCallback wrapper, boolean isCurrentlyActive) {
        this.wrapper = wrapper;
        this.dX = dX;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dY = dY;
        this.actionState = actionState;
        this.isCurrentlyActive = isCurrentlyActive;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        // swiped is true only on release or cancel, and convertToAbsoluteDirection uses it to keep
        // the swipe from completing.
        this.wrapper.swiped = event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP;

        if (this.wrapper.swiped) {
            // With threshold 216, dX -250 locks LEFT, dX 250 locks RIGHT, and dX -100 leaves NONE,
            // so the row returns as usual.
            if (dX < -SwipeToDeleteCallback.swipeThreshold) {
                this.wrapper.swipeDirection = SwipeToDeleteCallback.SWIPE_DIRECTION_LEFT;

            } else if (dX > SwipeToDeleteCallback.swipeThreshold) {
                this.wrapper.swipeDirection = SwipeToDeleteCallback.SWIPE_DIRECTION_RIGHT;
            }
            if (wrapper.swipeDirection != SwipeToDeleteCallback.SWIPE_DIRECTION_NONE) {
                recyclerView.setOnTouchListener(new SwipeCancelTouchListener(dX, dY, actionState, canvas,
                        viewHolder, recyclerView, wrapper, isCurrentlyActive));

                // Visible rows become unclickable while one is held open, so taps do not trigger
                // item clicks; SwipeDeleteTouchListener makes them clickable again.
                ViewGroup cont = recyclerView;
                int size = cont.getChildCount();
                for (int i = 0; i < size; i++) {
                    cont.getChildAt(i).setClickable(false);
                }
            }
        }

        return false;
    }
}
