/*
 * Holds a wallet card row: currency, balance, a title, an add button and a top-up control. It
 * hides the bottom text and sizes the card the same way CardViewHolder2 does. The adapter passed
 * in supplies only the context.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPTextView;

public final class WalletViewHolder extends RecyclerView.ViewHolder {
    public final LPTextView currency;
    public final LPTextView balance;
    public final FrameLayout topUpButton;
    public final LPTextView titleText;
    public final Button addButton;

    public WalletViewHolder(LiquidCardAdapter homeCardAdapter, View inflate) {
        super(inflate);

        CardView cardView = (CardView) inflate.findViewById(ViewIds.lp_liquid_cardview);

        currency = (LPTextView) inflate.findViewById(ViewIds.lp_tv_currency);
        balance = (LPTextView) inflate.findViewById(ViewIds.lp_tv_balance);

        // Looked up through itemView, which is the same view as inflate, then hidden for every
        // wallet row.
        LPTextView bottomText = (LPTextView) itemView.findViewById(ViewIds.lp_tv_bottom);
        bottomText.setVisibility(View.GONE);
        titleText = (LPTextView) itemView.findViewById(ViewIds.lp_tv_title_2);
        addButton = (Button) itemView.findViewById(ViewIds.lp_button_add);
        View topUp = inflate.findViewById(ViewIds.lp_button_topup);
        // The top-up view must be a FrameLayout or this cast throws.
        topUpButton = (FrameLayout) topUp;
        float cardElevation = cardView.getCardElevation();
        float cornerRadius = cardView.getRadius();
        // Elevation plus about 0.29 times the corner radius, truncated; elevation 8 and radius 10
        // give 10.
        int cardOffset = (int) (cardElevation + ((1 - Math.cos(Math.toRadians(45))) * cornerRadius));
        // Four shadow allowances plus the screen width minus two title gaps. With 1080 px, a 20 px
        // gap and an allowance of 10, this is 1080.
        int cardWidth = cardOffset * 4 + (LPUtils.getScreenWidth(homeCardAdapter.context) - homeCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_icon_title_gap) * 2);
        // Despite its name, this holds the width after dividing by 2.5, computed in double: 432.0.
        double height = (double) cardWidth / 2.5;
        // The cast truncates, so the result matches CardViewHolder2's compound divide.
        cardWidth = (int) height;
        int cardHeight = homeCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_home_card_width);
        int cardLayoutHeight = homeCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_home_card_height);

        // Height keeps the ratio of the lp_home_card_height dimension to the lp_home_card_width
        // dimension, so 432 * 120 / 200 = 259. Integer division applies, and a zero width
        // dimension throws.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, cardWidth * cardLayoutHeight / cardHeight);
        cardView.setLayoutParams(params);
    }
}
