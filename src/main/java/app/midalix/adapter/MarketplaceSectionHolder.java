/*
 * Sizes a horizontal RecyclerView inside a HomeListAdapter section so that two cards fit across
 * the usable screen width. It also caches the section title and action views.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.campaign.HorizontalSpacingDecoration;
import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public final class MarketplaceSectionHolder extends RecyclerView.ViewHolder {

    public final RecyclerView recyclerView;
    public final TextView titleView, actionView;

    public MarketplaceSectionHolder(HomeListAdapter parent, View view) {
        super(view);
        recyclerView = view.findViewById(ViewIds.lp_marketplace_rv);
        titleView = view.findViewById(ViewIds.lp_section_title);
        actionView = view.findViewById(ViewIds.lp_section_action);
        float elevation = parent.context.getResources().getDimensionPixelSize(DimenRes.lp_elevation);
        int radius = parent.context.getResources().getDimensionPixelSize(DimenRes.lp_small_card_corner_radius);
        // The padding is the elevation plus the corner inset at 45 degrees, radius × (1 - cos
        // 45°), about 0.29 of the radius. For example, elevation 4 and radius 16 give 4 + 4.69,
        // truncated to 8.
        int itemPadding = (int)(elevation + (1-Math.cos(Math.toRadians(45))) * radius);
        int frameWidth = LPUtils.getScreenWidth(parent.context) - (parent.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin) * 2);
        frameWidth -= parent.context.getResources().getDimensionPixelSize(DimenRes.lp_margin_10);
        // Each card gets half the usable width plus its padding on both sides. For example, screen
        // 1080, margin 48 and gap 30 leave 954, and (954 + 32) / 2 = 493.
        int itemWidth = (frameWidth + (itemPadding * 4)) / 2;
        // Height is width × 188 / 156 in integer math, plus top and bottom padding: 493 gives 594,
        // then 610.
        int heightValue = (itemWidth*188)/156;
        heightValue += (itemPadding * 2);
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightValue));
        LinearLayoutManager layoutManager = new LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The gap subtracts both neighbours' padding so the visible space stays lp_margin_10; with
        // the numbers above it is 30 - 16 = 14.
        recyclerView.addItemDecoration(new HorizontalSpacingDecoration(parent.context.getResources().getDimensionPixelSize(DimenRes.lp_margin_10)-2*itemPadding, parent.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin_reserved_padding)));
    }
}
