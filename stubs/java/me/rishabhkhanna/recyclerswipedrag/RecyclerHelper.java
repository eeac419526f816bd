// Stand-in for recyclerswipedrag (me.rishabhkhanna), not served by Maven Central: an ItemTouchHelper callback that
// moves items of a list by drag and removes them by swipe.
package me.rishabhkhanna.recyclerswipedrag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

public class RecyclerHelper<T> extends ItemTouchHelper.Callback {
    private final List<T> list;
    private final RecyclerView.Adapter<?> adapter;
    private boolean dragEnabled;
    private boolean swipeEnabled;

    public RecyclerHelper(List<T> list, RecyclerView.Adapter<?> adapter) {
        this.list = list;
        this.adapter = adapter;
    }

    public void setRecyclerItemDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setRecyclerItemSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int drag = dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        int swipe = swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(drag, swipe);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        int a = from.getAdapterPosition();
        int b = to.getAdapterPosition();
        Collections.swap(list, a, b);
        adapter.notifyItemMoved(a, b);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        list.remove(position);
        adapter.notifyItemRemoved(position);
    }
}
