package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.view.LPLazyImage;

/**
 * ViewHolder for a single merchant item.
 * Holds the merchant name text view and the lazy-loading logo image view.
 */
public final class MerchantViewHolder extends RecyclerView.ViewHolder {
    public final LPLazyImage merchantLogo;
    public final TextView merchantName;

    /**
     * Views are looked up once per holder, so binding a merchant does not repeat findViewById.
     */
    public MerchantViewHolder(View view) {
        super(view);
        this.merchantName = (TextView) view.findViewById(ViewIds.tv_merchant_name);
        this.merchantLogo = (LPLazyImage) view.findViewById(ViewIds.iv_merchant_logo);
    }
}
