/*
 * Sizes the empty-state container of a simple card list so it matches a card's height. The width
 * and margin dimension come from the adapter's context.
 */
package app.midalix.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public final class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(SimpleCardAdapter simpleCardAdapter, View inflate) {
        super(inflate);
        FrameLayout child = (FrameLayout) inflate.findViewById(ViewIds.lp_simple_empty_container);
        LinearLayout.LayoutParams params;
        int width = LPUtils.getScreenWidth(simpleCardAdapter.context);
        // Doubled here because the margin applies to both sides; the unscaled value is reused for
        // the left and right margins below.
        int margin = simpleCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin) * 2;
        // Height is 195/305 of the width left after margins, with integer truncation. A 1080 px
        // screen with 16 px margins gives 1048 * 195 / 305 = 670.
        int height = (width - margin) * 195 / 305;
        // Width fills the parent, and the side margins below inset it. Only the height is fixed
        // here.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        params.leftMargin = simpleCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin);
        params.rightMargin = simpleCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        child.setLayoutParams(params);
    }
}
