/*
 * Holds the views of one transaction row: the merchant icon, name and category, the purchased
 * price, the date, status and payment type, and the chances and points readouts. Each is found by
 * id once in the constructor, so binding code can fill the row through the public fields without
 * repeating lookups.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.view.LPLazyImage;

public final class TransactionViewHolder2 extends RecyclerView.ViewHolder {

    /**
     * The layout wrapping the chances count, kept as a field so binding code can show or hide the
     * whole group at once.
     */
    public final LinearLayout chancesLayout;
    public final TextView chances;
    public final TextView points;
    public final ImageView pointsIcon;
    public final TextView paymentType;
    public final LPLazyImage icon;
    public final TextView merchantName;
    public final TextView category;
    public final TextView purchasedPrice;
    public final TextView transactionDate;
    public final TextView status;

    public TransactionViewHolder2(View itemView) {
        super(itemView);
        // Every lookup assumes the inflated layout contains that id. A missing id returns null,
        // and casting null still succeeds, so the failure only appears when the field is first
        // used.
        ConstraintLayout parentLayout = (ConstraintLayout) itemView.findViewById(ViewIds.lp_parent);
        this.icon = (LPLazyImage) itemView.findViewById(ViewIds.lp_merchant_icon);
        this.merchantName = (TextView) itemView.findViewById(ViewIds.lp_merchant_name);
        this.category = (TextView) itemView.findViewById(ViewIds.lp_merchant_category);
        status = (TextView) itemView.findViewById(ViewIds.lp_trans_status);
        this.purchasedPrice = (TextView) itemView.findViewById(ViewIds.lp_purchased_price);
        TextView purchasedConvertPrice = (TextView) itemView.findViewById(ViewIds.lp_purchased_convertprice);
        this.transactionDate = (TextView) itemView.findViewById(ViewIds.lp_transaction_date);
        paymentType = (TextView) itemView.findViewById(ViewIds.lp_payment_type);
        itemView.findViewById(ViewIds.lp_invisible_guideline);
        LinearLayout rewardChanceLayout = (LinearLayout) itemView.findViewById(ViewIds.ll_reward_chance);
        LinearLayout pointsLayout = (LinearLayout) itemView.findViewById(ViewIds.ll_points);
        chancesLayout = (LinearLayout) itemView.findViewById(ViewIds.ll_chances);
        chances = (TextView) itemView.findViewById(ViewIds.lp_chances);
        points = (TextView) itemView.findViewById(ViewIds.lp_points);
        // The points icon sits next to the points count; both are public so a binding can style
        // them together.
        pointsIcon = (ImageView) itemView.findViewById(ViewIds.lp_iv_points);
    }
}
