package app.midalix.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPLazyImage;

// Holder for the big voucher card
public final class VoucherCardHolder extends RecyclerView.ViewHolder {
    
    public final LPLazyImage coverImage;
    public final TextView merchantName;
    public final TextView descriptionText;
    public final TextView expiryText;
    public final ImageButton saveButton;

    /**
     * The adapter is used only for its context, which sizes the card.
     */
    public VoucherCardHolder(VoucherListAdapter adapter, View view) {
        super(view);
        CardView cardView = view.findViewById(ViewIds.lp_card_view);
        this.coverImage = view.findViewById(ViewIds.lp_voucher_cover);
        this.saveButton = view.findViewById(ViewIds.button_save_voucher);
        CardView cardViewDiscount = view.findViewById(ViewIds.lp_discount_info);
        TextView discountNumberText = view.findViewById(ViewIds.lp_tv_savings);
        this.merchantName = view.findViewById(ViewIds.lp_merchant_name);
        this.descriptionText = view.findViewById(ViewIds.lp_voucher_description);
        this.expiryText = view.findViewById(ViewIds.lp_voucher_expiry);
        TextView priceText = view.findViewById(ViewIds.lp_voucher_price);
        // The price and save button are forced visible and the discount badge hidden, so
        // every card from this holder shows the same parts.
        priceText.setVisibility(View.VISIBLE);
        this.saveButton.setVisibility(View.VISIBLE);
        cardViewDiscount.setVisibility(View.GONE);
        // Card height is the screen width minus the reserved padding on both sides. For example, a
        // 1080 px screen with 32 px padding gives 1080 - 2 * 32 = 1016 px.
        int displayWidth = LPUtils.getScreenWidth(adapter.context) - (adapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin_reserved_padding ) * 2);
        // Width matches the parent and height is the value above. These params fit only if
        // the card's parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, displayWidth);
        cardView.setLayoutParams(layoutParams);
    }
}
