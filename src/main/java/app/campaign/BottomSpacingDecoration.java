/*
 * Adds a bottom gap under each RecyclerView row and treats the last row, and optionally one
 * section row, differently. The constructor picks the mode: one puts the smaller section margin at
 * adapter position 1 and always pads the last row with the view margin, the other turns the
 * section row off and lets the caller decide about the last row.
 */
package app.campaign;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;
    public final boolean applyToLast;
    public final int sectionIndex;


    public BottomSpacingDecoration(int spacing, int ignoredIndex) {
        this.spacing = spacing;
        this.applyToLast = true;
        // the smaller section margin always goes below the item at index 1
        this.sectionIndex = 1;
    }

    public BottomSpacingDecoration(boolean applyToLast, int spacing) {
        this.spacing = spacing;
        this.applyToLast = applyToLast;
        // -1 keeps the sectionIndex>0 test false, so every row except the last gets plain spacing.
        this.sectionIndex=-1;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
            if (sectionIndex>0 && parent.getChildAdapterPosition(view) == sectionIndex) {
                outRect.bottom = view.getContext().getResources().getDimensionPixelSize(DimenRes.lp_section_item_margin_small);
            } else {
                outRect.bottom = spacing;
            }
        } else {
            // When applyToLast is false, the last row's bottom offset is left as received.
            if (applyToLast) outRect.bottom = view.getContext().getResources().getDimensionPixelSize(DimenRes.lp_view_margin);
        }
    }
}
