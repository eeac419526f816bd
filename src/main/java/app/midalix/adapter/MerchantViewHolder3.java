/*
 * Holds one transaction history row. The constructor looks up the merchant, status, price, date,
 * payment-type and reward views once and keeps them in final fields for binding. It then sets the
 * card's height from the screen width. The host adapter is used only for its context here and is
 * not stored.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPLazyImage;

public final class MerchantViewHolder3 extends RecyclerView.ViewHolder {
    public final LinearLayout rewardLayout;
    public final LPLazyImage merchantIcon;
    public final TextView merchantName;
    public final TextView merchantCategory;
    public final TextView transactionStatus;
    public final TextView purchasedPrice;
    public final TextView transactionDate;
    public final TextView paymentType;
    public final ConstraintLayout parentLayout;

    public MerchantViewHolder3(TransactionHistoryAdapter host, View itemView) {
        super(itemView);
        this.parentLayout = itemView.findViewById(ViewIds.lp_parent);
        this.merchantIcon = itemView.findViewById(ViewIds.lp_merchant_icon);
        this.merchantName = itemView.findViewById(ViewIds.lp_merchant_name);
        this.merchantCategory = itemView.findViewById(ViewIds.lp_merchant_category);
        this.transactionStatus = itemView.findViewById(ViewIds.lp_trans_status);
        this.purchasedPrice = itemView.findViewById(ViewIds.lp_purchased_price);
        itemView.findViewById(ViewIds.lp_purchased_convertprice);
        this.transactionDate = itemView.findViewById(ViewIds.lp_transaction_date);
        this.paymentType = itemView.findViewById(ViewIds.lp_payment_type);
        itemView.findViewById(ViewIds.lp_invisible_guideline);
        this.rewardLayout = itemView.findViewById(ViewIds.ll_reward_chance);
        CardView card = itemView.findViewById(ViewIds.lp_history_card_view);

        // Card width is taken as screen width minus two view margins, and height keeps a 321:112
        // ratio to it. A 1080 screen with 24 px margins gives 1032·112/321 = 360.
        var screenWidth = LPUtils.getScreenWidth(host.context) - (host.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin) * 2);
        var mHeight = (screenWidth * 112) / 321;
        // Only the height is changed, so the width stays as the layout defines it.
        card.getLayoutParams().height = mHeight;
    }
}
