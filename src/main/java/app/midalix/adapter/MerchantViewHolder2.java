/*
 * Row holder for a merchant entry; it looks up the name text view and the logo image once at
 * construction, so binding avoids repeated findViewById calls.
 */
package app.midalix.adapter;

import app.midalix.R;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import widget.midalix.com.widget.view.LPLazyImage;

public final class MerchantViewHolder2 extends RecyclerView.ViewHolder {

    public final TextView merchantName;
    public final LPLazyImage logo;

    public MerchantViewHolder2(View itemView) {
        super(itemView);

        merchantName = (TextView) itemView.findViewById(R.id.tv_merchant_name);
        logo = (LPLazyImage) itemView.findViewById(R.id.iv_merchant_logo);
    }
}
