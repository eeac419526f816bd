/*
 * Swipe callback for the rows of ConsolidatedPIListAdapter. Each drawing, selection and clear
 * callback acts on the row's viewForeground alone, so only that view slides and whatever lies
 * behind it in the row shows through. When a swipe completes, the holder, its direction and its
 * adapter position go to the listener, which decides what happens to the row.
 */
package com.belnevo.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.belnevo.adapters.ConsolidatedPIListAdapter;

/**
 * Swipe callback that moves only the foreground view of a ConsolidatedPIListAdapter row and reports each
 * completed swipe to its listener (the shape of SavedPITouchHelper, for the consolidated itinerary list).
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private final RecyclerItemTouchHelperListener listener;

    public RecyclerItemTouchHelper(Context context, int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    private static View foreground(RecyclerView.ViewHolder viewHolder) {
        // Throws ClassCastException for any holder that is not a
        // ConsolidatedPIListAdapter.ViewHolder, so this callback works only with that adapter.
        return ((ConsolidatedPIListAdapter.ViewHolder) viewHolder).viewForeground;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reports every drag as done and leaves the adapter's data unchanged.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper calls this with a null holder when a selection ends, so null has to be
        // skipped.
        if (viewHolder != null) {
            getDefaultUIUtil().onSelected(foreground(viewHolder));
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDrawOver(c, recyclerView, foreground(viewHolder), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Puts the foreground view back to its resting position and look once the swipe or drag is
        // over.
        getDefaultUIUtil().clearView(foreground(viewHolder));
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        // Passes the swipe offsets to the foreground view only, so the rest of the row stays in
        // place.
        getDefaultUIUtil().onDraw(c, recyclerView, foreground(viewHolder), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the holder is no longer
        // bound, so the listener has to check the position before using it.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    /** Receives each completed swipe together with its direction and adapter position. */
    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
