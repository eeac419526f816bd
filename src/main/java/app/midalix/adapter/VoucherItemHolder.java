/*
 * Recycler view holder for one voucher card. It looks up the merchant icon, merchant name,
 * discount, quantity and expiry date views once when the holder is created, so binding only sets
 * their content.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.view.LPLazyImage;

public final class VoucherItemHolder extends RecyclerView.ViewHolder {

    public final TextView merchantName, discountView, quantityView, expiryDateView;
    public final LPLazyImage merchantIcon;

    public VoucherItemHolder(View v) {
        super(v);
        merchantIcon = v.findViewById(ViewIds.lp_voucher_merchant_icon);
        merchantName = v.findViewById(ViewIds.lp_voucher_merchant_name);
        discountView = v.findViewById(ViewIds.lp_voucher_discount);
        quantityView = v.findViewById(ViewIds.lp_voucher_quantity);
        expiryDateView = v.findViewById(ViewIds.lp_tv_expdate);
    }
}
