/*
 * Adds right-side spacing after each item in a horizontal RecyclerView. The last adapter position
 * gets lastItemSpacing instead of spacing.
 */
package app.campaign;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;
    public final int lastItemSpacing;

    public HorizontalSpacingDecoration(int spacing, int lastItemSpacing) {
        this.spacing = spacing;
        this.lastItemSpacing = lastItemSpacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item is found from the adapter count, so with 5 items, position 4 gets
        // lastItemSpacing.
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
            outRect.right = spacing;
        } else {
            outRect.right = lastItemSpacing;
        }
    }
}
