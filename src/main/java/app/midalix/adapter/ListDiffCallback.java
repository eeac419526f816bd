/*
 * Tells DiffUtil how an old list and a new list line up. Two entries count as the same item, and
 * as unchanged, only when they are the very same object instance.
 */
package app.midalix.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * DiffCallback comparing items by reference identity (==) using the provided old and new item lists.
 */
public final class ListDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
    public final List oldItems;
    public final List newItems;

    @Override
    public int getOldListSize() {
        return this.oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return this.newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // This compares identity, not equals. An equal but newly created object counts as a
        // different item, so DiffUtil reports a removal plus an insertion rather than a change.
        return this.oldItems.get(oldItemPosition) == this.newItems.get(newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return this.oldItems.get(oldItemPosition) == this.newItems.get(newItemPosition);
    }

    public ListDiffCallback(ArrayList oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }
}
