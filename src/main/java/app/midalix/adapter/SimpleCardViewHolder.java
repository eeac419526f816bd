/*
 * Sizes the card of a simple card row to a fixed aspect ratio of the screen width. The reserved
 * padding is used for the height, and the plain margin for the side insets.
 */
package app.midalix.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public final class SimpleCardViewHolder extends RecyclerView.ViewHolder {
    public SimpleCardViewHolder(SimpleCardAdapter simpleCardAdapter, View inflate) {
        super(inflate);
        View cardView = (CardView) itemView.findViewById(ViewIds.lp_simple_cardview);
        LinearLayout.LayoutParams params;
        int width = LPUtils.getScreenWidth(simpleCardAdapter.context);
        // Doubled because the reserved padding sits on both sides.
        int padding = simpleCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin_reserved_padding) * 2;
        // Height is 195/305 of the padded width, truncated. A 1080 px screen with 24 px padding
        // gives 1032 * 195 / 305 = 659.
        int height = (width - padding) * 195 / 305;
        // Width fills the parent minus the margins set next; only the height is fixed.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        params.leftMargin = simpleCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin);
        params.rightMargin = simpleCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        cardView.setLayoutParams(params);
    }
}
