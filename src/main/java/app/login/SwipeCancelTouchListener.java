/*
 * First stage after a row is held open by a swipe: it waits for the next touch down on the list,
 * then hands over to SwipeDeleteTouchListener with the same drawing state, and that listener acts
 * on the following release.
 */
package app.login;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SwipeCancelTouchListener implements View.OnTouchListener {

    public final Canvas canvas;
    public final RecyclerView recyclerView;
    public final RecyclerView.ViewHolder viewHolder;
    public final float dY;
    public final int actionState;
    public final boolean isCurrentlyActive;
    public final SwipeToDeleteCallback wrapper;

    public SwipeCancelTouchListener(float dX, float dY, int actionState, Canvas canvas, RecyclerView.ViewHolder viewHolder,
                             RecyclerView recyclerView, SwipeToDeleteCallback wrapper, boolean isCurrentlyActive) {
        this.wrapper = wrapper;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dY = dY;
        this.actionState = actionState;
        this.isCurrentlyActive = isCurrentlyActive;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Swapping listeners on touch down makes the decision fall on the release of this new
        // gesture, not the one that opened the row.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            recyclerView.setOnTouchListener(new SwipeDeleteTouchListener(wrapper, canvas,
                    recyclerView, viewHolder, dY, actionState, isCurrentlyActive));
        }

        // Returning false keeps the event flowing to the RecyclerView's own handling.
        return false;
    }
}
