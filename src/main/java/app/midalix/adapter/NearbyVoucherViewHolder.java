/*
 * Builds the nearby-voucher section of a marketplace list: a horizontal RecyclerView, a
 * location-off card, a title and a "view all" action. The list and the card get the same height,
 * derived from a two-column card width, so either one can fill the same slot.
 */
package app.midalix.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.campaign.HorizontalSpacingDecoration;
import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public final class NearbyVoucherViewHolder extends RecyclerView.ViewHolder {
    public final RecyclerView nearbyList;
    public final CardView locationOffCard;
    public final TextView sectionTitle;
    public final MarketplaceAdapter owner;

    public NearbyVoucherViewHolder(MarketplaceAdapter marketplaceAdapter, View view) {
        super(view);
        owner = marketplaceAdapter;
        nearbyList = (RecyclerView) view.findViewById(ViewIds.lp_nearby_voucher_rv);
        locationOffCard = (CardView) view.findViewById(ViewIds.lp_layout_location_off);
        sectionTitle = (TextView) view.findViewById(ViewIds.lp_section_title);
        ((TextView) view.findViewById(ViewIds.lp_section_action)).setOnClickListener(new ViewAllClickListener(this));

        int elevation = marketplaceAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_elevation);
        int cornerRadius = marketplaceAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_small_card_corner_radius);
        // Shadow allowance is the elevation plus about 0.29 times the corner radius, truncated;
        // for 6 and 0 this gives 6.
        int cardShadow = (int) (elevation + ((1 - Math.cos(Math.toRadians(45))) * cornerRadius));
        int width = LPUtils.getScreenWidth(marketplaceAdapter.context) - marketplaceAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin) * 2;
        int columnSpace = marketplaceAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_margin_10);
        // One column gap is taken from the usable width, leaving room for two cards side by side.
        width -= columnSpace;
        // Each card is half of that width plus four shadow allowances. With 1080 px, 16 px
        // margins, a 10 px gap and an allowance of 6, this is (24 + 1038) / 2 = 531.
        width = (cardShadow * 4 + width) / 2;
        // Height keeps a 188:156 ratio to width: 531 * 188 / 156 = 639.
        int height = width * 188 / 156;
        // The list is given room for the card shadow above and below, so 639 + 12 = 651.
        nearbyList.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height + (cardShadow * 2)));
        int padding = marketplaceAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin_reserved_padding);
        int margin = marketplaceAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin);

        // Can be negative: 10 - 12 = -2 in the example. The decoration receives it as passed.
        int gapToBeDecreased = columnSpace - cardShadow * 2;

        // Uses the same height as the list but with side margins, so swapping the two keeps the
        // layout steady.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height + (cardShadow * 2));
        params.setMargins(margin, 0, margin, 0);
        locationOffCard.setLayoutParams(params);
        nearbyList.setLayoutManager(new LinearLayoutManager(marketplaceAdapter.context, RecyclerView.HORIZONTAL, false));
        // Added once, in the constructor, so the decoration is not repeated when the holder is
        // rebound.
        nearbyList.addItemDecoration(new HorizontalSpacingDecoration(gapToBeDecreased, padding));
    }
}
