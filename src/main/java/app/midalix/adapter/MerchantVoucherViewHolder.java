/*
 * Binds the views of one merchant voucher card and sets the card's height from the screen width,
 * so every card has the same shape. The adapter's context is read once in the constructor for both
 * the screen width and the reserved side padding.
 */
package app.midalix.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPLazyImage;

/**
 * ViewHolder for a merchant voucher card in {@link VoucherListAdapter}.
 * Shows the merchant logo, name, category, and voucher amount.
 */
public final class MerchantVoucherViewHolder extends RecyclerView.ViewHolder {
    public final TextView category;
    public final TextView amount;
    public final LPLazyImage icon;
    public final TextView name;

    public MerchantVoucherViewHolder(VoucherListAdapter adapter, View cardView) {
        super(cardView);
        CardView merchantCard = (CardView) cardView.findViewById(ViewIds.lp_cardview_merchant_voucher);
        this.icon = (LPLazyImage) cardView.findViewById(ViewIds.lp_merchant_icon);
        this.name = (TextView) cardView.findViewById(ViewIds.lp_merchant_name);
        this.category = (TextView) cardView.findViewById(ViewIds.lp_merchant_category);
        this.amount = (TextView) cardView.findViewById(ViewIds.lp_voucher_amount);
        // Usable width is the screen width minus the reserved padding on both sides.
        int screenWidth =
            LPUtils.getScreenWidth(adapter.context) - (adapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin_reserved_padding) * 2);
        // Card keeps a 306:80 aspect ratio across the available width
        int cellHeight = (screenWidth * 80) / 306;
        ViewGroup.LayoutParams lp = merchantCard.getLayoutParams();
        // The existing params object is changed in place and is not passed back through
        // setLayoutParams.
        lp.height = cellHeight;
    }
}
