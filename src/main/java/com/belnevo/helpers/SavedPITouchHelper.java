/*
 * Handles swipe and drag gestures on a RecyclerView whose rows are SavedPIListAdapter.ViewHolder
 * objects. ItemTouchHelper calls these hooks, and each one hands only the row's viewForeground
 * ShadowView to the default UI util, so only the foreground moves while the rest of the row stays
 * in place. A finished swipe is passed on to the RecyclerItemTouchHelperListener. Drags are
 * accepted, but nothing here reorders the data.
 */
package com.belnevo.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.belnevo.adapters.SavedPIListAdapter;
import com.loopeer.shadow.ShadowView;

public class SavedPITouchHelper extends ItemTouchHelper.SimpleCallback {

	/**
	 * Receives each completed swipe. onSwiped calls it without a null check, so it must be
	 * non-null.
	 */
	private RecyclerItemTouchHelperListener listener;
	private Context context;

	public SavedPITouchHelper(Context context,int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
		super(dragDirs, swipeDirs);
		this.listener = listener;
		this.context=context;
	}
	/**
	 * Returning true accepts every drag target, but no adapter data is moved here.
	 */
	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		int fromPosition = viewHolder.getAdapterPosition();
		int toPosition = target.getAdapterPosition();
		return true;
	}


	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

		// ItemTouchHelper passes a null holder when a gesture ends and no row stays selected, so
		// the cast is guarded.
		if (viewHolder != null) {
			// Every hook casts to SavedPIListAdapter.ViewHolder, so any other holder type throws
			// ClassCastException.
			final ShadowView viewForeground = ((SavedPIListAdapter.ViewHolder) viewHolder).viewForeground;

			getDefaultUIUtil().onSelected(viewForeground);
		}
	}

	@Override
	public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		final ShadowView viewForeground = ((SavedPIListAdapter.ViewHolder) viewHolder).viewForeground;
		getDefaultUIUtil().onDrawOver(c, recyclerView, viewForeground, dX, dY,actionState, isCurrentlyActive);
	}


	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		final ShadowView viewForeground = ((SavedPIListAdapter.ViewHolder) viewHolder).viewForeground;

		getDefaultUIUtil().clearView(viewForeground);
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		final View viewForeground = ((SavedPIListAdapter.ViewHolder) viewHolder).viewForeground;
		int bottom= viewForeground.getBottom();
		int top = viewForeground.getTop();
		// Slow the horizontal swipe down to a fifth of the finger movement
		float offsetDX = dX/5;
		// Example: a finger moved 200 px right draws the foreground 40 px right, while dY passes
		// through unchanged.
		getDefaultUIUtil().onDraw(c, recyclerView, viewForeground, offsetDX, dY,
				actionState, isCurrentlyActive);
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// The position is read when the swipe completes and is sent along with the holder and
		// direction.
		listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
	}

	@Override
	public int convertToAbsoluteDirection(int flags, int layoutDirection) {
		int absolute=super.convertToAbsoluteDirection(flags, layoutDirection);
		return absolute;
	}

	/**
	 * Implemented by the list's owner to act on a completed swipe. The direction is the
	 * ItemTouchHelper direction constant.
	 */
	public interface RecyclerItemTouchHelperListener {
		void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
	}
}
