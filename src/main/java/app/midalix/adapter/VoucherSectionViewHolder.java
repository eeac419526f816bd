/*
 * Holds one marketplace voucher section: a title, a horizontal RecyclerView of vouchers, and an
 * action view wired to a PlusClickListener that receives this holder. The constructor fixes the
 * list's height to one small voucher card, using the same arithmetic as
 * VoucherCardAdapter.computeCardSize. It then sets up horizontal scrolling with a spacing
 * decoration.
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

public final class VoucherSectionViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final RecyclerView voucherList;
    public final MarketplaceAdapter parentAdapter;

    public VoucherSectionViewHolder(MarketplaceAdapter parentAdapter, View itemView) {
        super(itemView);
        this.parentAdapter = parentAdapter;
        titleView = itemView.findViewById(ViewIds.lp_section_title);

        voucherList = itemView.findViewById(ViewIds.lp_new_voucher_rv);

        // Both the title and action views must exist in the layout. A missing action view makes
        // setOnClickListener throw.
        TextView actionView = itemView.findViewById(ViewIds.lp_section_action);
        actionView.setOnClickListener(new PlusClickListener(this));
        // Calculate height
        final float cardElevation = parentAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_elevation);
        final float cardRadius = parentAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_small_card_corner_radius);
        final int radius = (int) (cardElevation + cardRadius * (1.0 - Math.cos(Math.toRadians(45))));

        final int margin = parentAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_margin_10);

        final int screenWidth = LPUtils.getScreenWidth(parentAdapter.context) - parentAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin) * 2 - margin;
        final int viewWidth = (screenWidth + radius * 4) / 2;
        // Example: inset 6 and usable width 1038 give width 531 and height 651, which becomes the
        // list's fixed height. This must stay in step with computeCardSize.
        final int viewHeight = viewWidth * 188 / 156 + 2 * radius;

        voucherList.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                viewHeight
        ));
        voucherList.setLayoutManager(new LinearLayoutManager(parentAdapter.context, RecyclerView.HORIZONTAL, false));
        // The spacing passed is margin - 2 x inset. It is negative whenever the inset exceeds half
        // the margin, for example 10 - 12 = -2. The reserved padding dimension is passed as well.
        voucherList.addItemDecoration(new HorizontalSpacingDecoration(margin - 2 * radius, parentAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin_reserved_padding)));
    }
}
