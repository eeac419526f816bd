/*
 * Caches one merchant voucher row's views: the merchant icon, plus text views for the name,
 * discount, quantity and expiry date. Each is found by id once, in the constructor, so binds can
 * set them directly without further findViewById lookups.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.view.LPLazyImage;

public final class VoucherMerchantViewHolder extends RecyclerView.ViewHolder {
    
    public final LPLazyImage merchantIcon;
    public final TextView merchantName;
    public final TextView quantity;
    public final TextView discount;
    public final TextView expiryDate;

    public VoucherMerchantViewHolder(View view) {
        super(view);
        this.merchantIcon = view.findViewById(ViewIds.lp_voucher_merchant_icon);
        this.merchantName = view.findViewById(ViewIds.lp_voucher_merchant_name);
        this.discount = view.findViewById(ViewIds.lp_voucher_discount);
        this.quantity = view.findViewById(ViewIds.lp_voucher_quantity);
        this.expiryDate = view.findViewById(ViewIds.lp_tv_expdate);
    }
}
