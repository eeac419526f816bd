/*
 * ItemTouchHelper callback that allows rows to be swiped left only and holds a row open instead of
 * letting it be swiped away. While no direction is locked, each swipe frame installs a
 * SwipeTouchListener, and a release past swipeThreshold locks a direction. The row is then drawn
 * held open until the next gesture, which SwipeCancelTouchListener and SwipeDeleteTouchListener
 * handle to snap it back and maybe delete it. These share state through swiped, swipeDirection and
 * lastViewHolder.
 */
package app.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.midalix.ui.ViewPresenterHolder;

import widget.midalix.com.widget.utility.LPUtils;

public final class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    /**
     * Direction markers, compared only for equality; NONE means no swipe is locked.
     */
    static final int SWIPE_DIRECTION_NONE = 1;
    static final int SWIPE_DIRECTION_LEFT = 3;
    static final int SWIPE_DIRECTION_RIGHT = 2;
    /**
     * Static, so the latest constructed instance sets it for all: one fifth of screen width, which
     * is 216 px on a 1080 px screen, and 300 before any construction.
     */
    public static float swipeThreshold = 300;

    public RectF deleteArea = null;
    public final ViewPresenterHolder adapter;
    public final Context context;
    public boolean swiped = false;
    public int swipeDirection = SWIPE_DIRECTION_NONE;
    public RecyclerView.ViewHolder lastViewHolder = null;


    public SwipeToDeleteCallback(Context context, ViewPresenterHolder adapter) {
        super();
        this.context = context;
        this.adapter = adapter;
        swipeThreshold = (float) LPUtils.getScreenWidth(context) / 5;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public final int convertToAbsoluteDirection(int flags, int layoutDirection) {

        // While swiped is set, reporting no movement directions keeps ItemTouchHelper from
        // treating the release as a completed swipe; swiped stays set only while a direction is
        // locked.
        if (swiped) {
            swiped = swipeDirection != SWIPE_DIRECTION_NONE;
            return 0;
        }

        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Rows are never removed through ItemTouchHelper's swipe; deletion happens in
     * SwipeDeleteTouchListener.
     */
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (swipeDirection != SWIPE_DIRECTION_NONE) {
                // Clamps keep a locked row open by at least the threshold: with threshold 216, a
                // left swipe at dX -50 is drawn at -216, while -400 stays -400.
                if (swipeDirection == SWIPE_DIRECTION_RIGHT) {
                    dX = Math.max(dX, swipeThreshold);
                }
                if (swipeDirection == SWIPE_DIRECTION_LEFT) {
                    dX = Math.min(dX, -swipeThreshold);
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            } else {

                // watch the touch events to decide on release whether the swipe passed the threshold
                recyclerView.setOnTouchListener(new SwipeTouchListener(dX, dY, actionState, c, viewHolder,
                        recyclerView, this, isCurrentlyActive));
            }
        }

        // Unlocked rows and non-swipe states are drawn at the finger's offset.
        if (swipeDirection == SWIPE_DIRECTION_NONE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        // Remembers the last drawn row; SwipeDeleteTouchListener clears it.
        lastViewHolder = viewHolder;
    }

    /**
     * Lets the touch listeners draw a row back at dX 0 through the base implementation, skipping
     * the clamp in onChildDraw.
     */
    public static void drawSwipeBack(SwipeToDeleteCallback c, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive) {
        c.drawDefault(canvas, recyclerView, viewHolder, 0, dY, actionState, isCurrentlyActive);
    }

    // draws with the base implementation, bypassing the swipe handling above
    private void drawDefault(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                             float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
