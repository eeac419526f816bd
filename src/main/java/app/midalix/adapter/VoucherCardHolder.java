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
        View findViewById2 = view.findViewById(ViewIds.lp_card_view);
        CardView cardViewCard = (CardView) findViewById2;
        View findViewById3 = view.findViewById(ViewIds.lp_voucher_cover);
        this.coverImage = (LPLazyImage) findViewById3;
        View findViewById4 = view.findViewById(ViewIds.button_save_voucher);
        this.saveButton = (ImageButton) findViewById4;
        View findViewById5 = view.findViewById(ViewIds.lp_discount_info);
        CardView cardViewDiscount = (CardView) findViewById5;
        View findViewById6 = view.findViewById(ViewIds.lp_tv_savings);
        TextView discountNumberText = (TextView) findViewById6;
        View findViewById7 = view.findViewById(ViewIds.lp_merchant_name);
        this.merchantName = (TextView) findViewById7;
        View findViewById8 = view.findViewById(ViewIds.lp_voucher_description);
        this.descriptionText = (TextView) findViewById8;
        View findViewById9 = view.findViewById(ViewIds.lp_voucher_expiry);
        this.expiryText = (TextView) findViewById9;
        View findViewById10 = view.findViewById(ViewIds.lp_voucher_price);
        TextView priceText = (TextView) findViewById10;
        // The price and save button are forced visible (0) and the discount badge hidden (8), so
        // every card from this holder shows the same parts.
        priceText.setVisibility(View.VISIBLE);
        this.saveButton.setVisibility(View.VISIBLE);
        cardViewDiscount.setVisibility(View.GONE);
        // Card height is the screen width minus the reserved padding on both sides. For example, a
        // 1080 px screen with 32 px padding gives 1080 - 2 * 32 = 1016 px.
        int displayWidth = LPUtils.getScreenWidth(adapter.context) - (adapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin_reserved_padding ) * 2);
        // Width matches the parent (-1) and height is the value above. These params fit only if
        // the card's parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, displayWidth);
        CardView cardView = cardViewCard;
        cardView.setLayoutParams(layoutParams);
    }
}
