/*
 * Holds the views of one payment-card row and sizes its CardView from the screen width when the
 * holder is built. The adapter passed in supplies only the context for screen and dimension
 * lookups. The shadow allowance and width formula match WalletViewHolder, so both kinds of card
 * come out the same size.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public final class CardViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView bankName;
    public final TextView cardNumber;
    public final TextView cardType;
    public final TextView cardExpiry;
    public final CardView cardView;
    public final Button addButton;
    public final LinearLayout expiredLayout;

    /**
     * The adapter parameter is read only for its context; nothing else is kept from it.
     */
    public CardViewHolder2(LiquidCardAdapter homeCardAdapter, View inflate) {
        super(inflate);
        bankName = (TextView) inflate.findViewById(ViewIds.lp_tv_bankname);
        cardNumber = (TextView) inflate.findViewById(ViewIds.lp_tv_cardno);
        cardType = (TextView) inflate.findViewById(ViewIds.lp_tv_cardtype);
        cardExpiry = (TextView) inflate.findViewById(ViewIds.lp_tv_cardexp);
        cardView = (CardView) inflate.findViewById(ViewIds.lp_cardview);
        addButton = (Button) inflate.findViewById(ViewIds.lp_button_add);
        expiredLayout = inflate.findViewById(ViewIds.lp_expired_layout);

        float cardElevation = cardView.getCardElevation();
        float cornerRadius = cardView.getRadius();
        // Shadow allowance is the elevation plus about 0.29 times the corner radius (1 - cos 45°),
        // truncated to int; for elevation 8 and radius 10 this gives 10.
        int shadowOffset = (int) (cardElevation + ((1 - Math.cos(Math.toRadians(45))) * cornerRadius));
        // Four shadow allowances plus the screen width minus two title gaps. With a 1080 px
        // screen, a 20 px gap and an allowance of 10, this is 40 + 1040 = 1080.
        int cardWidth = shadowOffset * 4 + (LPUtils.getScreenWidth(homeCardAdapter.context) - homeCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_icon_title_gap) * 2);
        // The compound divide on an int truncates the result, so 1080 / 2.5 gives 432.
        cardWidth /= 2.5;
        int cardHeight = homeCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_home_card_width);
        int cardLayoutHeight = homeCardAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_home_card_height);

        // Height keeps the ratio of the lp_home_card_height dimension to the lp_home_card_width
        // dimension. With 120 and 200 the height is 432 * 120 / 200 = 259. Integer division
        // applies, and a zero width dimension throws.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, cardWidth * cardLayoutHeight / cardHeight);
        cardView.setLayoutParams(params);
    }
}
