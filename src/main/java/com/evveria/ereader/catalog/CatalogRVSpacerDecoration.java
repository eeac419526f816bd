/*
 * Pads every catalog cell by the same fixed amount on all four sides.
 */
package com.evveria.ereader.catalog;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CatalogRVSpacerDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public CatalogRVSpacerDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring cells each add this padding, so the gap between them is twice the space.
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        outRect.top = space;
    }

}
