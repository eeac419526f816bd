/*
 * Holds the views of one voucher row: the merchant icon as an LPLazyImage, plus text views for
 * merchant name, category, discount and expiry date. Each is found once by id so binding code can
 * fill the row through the public fields.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.view.LPLazyImage;

public final class VoucherViewHolder extends RecyclerView.ViewHolder {

    public final LPLazyImage icon;
    public final TextView category;
    public final TextView discount;
    public final TextView merchantName;
    public final TextView expiryDate;

    public VoucherViewHolder(View itemView) {
        super(itemView);
        icon = (LPLazyImage) itemView.findViewById(ViewIds.lp_voucher_merchant_icon);
        merchantName = (TextView) itemView.findViewById(ViewIds.lp_voucher_merchant_name);
        category = (TextView) itemView.findViewById(ViewIds.lp_tv_category);
        discount = (TextView) itemView.findViewById(ViewIds.lp_voucher_discount);
        expiryDate = (TextView) itemView.findViewById(ViewIds.lp_tv_expdate);
    }
}
