/*
 * Sets up the horizontal voucher list inside a VoucherAdapter section and caches the empty-state
 * layout beside it. Both read sizes from the parent adapter's context.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.campaign.HorizontalSpacingDecoration;
import app.resources.DimenRes;
import app.resources.ViewIds;

public final class VoucherListHolder extends RecyclerView.ViewHolder {

    public final RecyclerView voucherList;
    public final LinearLayout emptyLayout;

    public VoucherListHolder(VoucherAdapter parent, View view) {
        super(view);
        LinearLayoutManager manager = new LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false);
        voucherList = view.findViewById(ViewIds.lp_voucher_list);
        emptyLayout = view.findViewById(ViewIds.lp_empty_layout);
        voucherList.setLayoutManager(manager);
        // The item decoration receives lp_icon_title_gap as its first spacing value and
        // lp_view_margin as its second.
        int gapDimen = parent.context.getResources().getDimensionPixelSize(DimenRes.lp_icon_title_gap);
        int marginDimen = parent.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin);
        voucherList.addItemDecoration(new HorizontalSpacingDecoration(gapDimen, marginDimen));
    }
}
