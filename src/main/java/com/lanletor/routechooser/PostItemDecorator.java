package com.lanletor.routechooser;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PostItemDecorator extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean hasHeader;

    public PostItemDecorator(Drawable divider, boolean hasHeader) {
        mDivider = divider;
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int left = parent.getPaddingLeft();
        // Dividers span the parent's width inside its horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();

        // Stops one short of childCount, so the last visible child gets no divider.
        for (int i = 0; i < parent.getChildCount()-1; i++) {
            View child = parent.getChildAt(i);
            // Only adapter position 0 counts as the header. A child being removed reports
            // NO_POSITION and still gets a divider.
            if (hasHeader && (parent.getChildAdapterPosition(child) == 0)) {
                // don't draw divider below header
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // getItemOffsets reserves no space, so the divider is drawn below the child's bottom
            // margin, over whatever follows.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
