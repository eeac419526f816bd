package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.view.LPLazyImage;

/**
 * Caches the views of one merchant voucher row.
 */
public final class VoucherMerchantViewHolder extends RecyclerView.ViewHolder {
    
    public final LPLazyImage merchantIcon;
    public final TextView merchantName;
    public final TextView quantity;
    public final TextView discount;
    public final TextView expiryDate;

    public VoucherMerchantViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(ViewIds.lp_voucher_merchant_icon);
        this.merchantIcon = (LPLazyImage) findViewById;
        View findViewById2 = view.findViewById(ViewIds.lp_voucher_merchant_name);
        this.merchantName = (TextView) findViewById2;
        View findViewById3 = view.findViewById(ViewIds.lp_voucher_discount);
        this.discount = (TextView) findViewById3;
        View findViewById4 = view.findViewById(ViewIds.lp_voucher_quantity);
        this.quantity = (TextView) findViewById4;
        View findViewById5 = view.findViewById(ViewIds.lp_tv_expdate);
        this.expiryDate = (TextView) findViewById5;
    }
}
