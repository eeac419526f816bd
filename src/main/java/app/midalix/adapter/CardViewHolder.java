/*
 * Holds the views of one saved-card row and applies its selection color and option visibility on
 * request. The constructor looks up every child view once and fixes the background card's height
 * from the screen width, so binding code can use the public fields directly. applySelection and
 * setOptionsVisible are the CardHolder hooks the sheet calls to change the row's state.
 */
package app.midalix.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cards.CardHolder;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.ThemeSelector;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public final class CardViewHolder extends CardHolder {
    /**
     * The sheet that created this holder; its context supplies the resources for sizing and
     * colors.
     */
    public final BaseCardSheet adapter;
    public final CardView backgroundCard;
    public final TextView bankName;
    public final CardView cardView;
    public final TextView cardType;
    public final TextView cardNumber;
    public final Button deleteButton;
    public final TextView expiry;
    public final LinearLayout expiredLayout;
    public final Button historyButton;
    public final LinearLayout optionLayout;

    public CardViewHolder(BaseCardSheet baseCardSheet, View view) {
        super(view);
        this.adapter = baseCardSheet;
        this.bankName = (TextView) view.findViewById(ViewIds.lp_tv_bankname);
        this.cardNumber = (TextView) view.findViewById(ViewIds.lp_tv_cardno);
        this.expiry = (TextView) view.findViewById(ViewIds.lp_tv_exp);
        this.cardType = (TextView) view.findViewById(ViewIds.lp_tv_cardtype);
        this.backgroundCard = (CardView) view.findViewById(ViewIds.lp_cardview_background);
        this.cardView = (CardView) view.findViewById(ViewIds.lp_cardview);
        this.optionLayout = (LinearLayout) view.findViewById(ViewIds.lp_card_option_layout);
        this.historyButton = (Button) view.findViewById(ViewIds.lp_tv_transaction_history);
        this.deleteButton = (Button) view.findViewById(ViewIds.lp_btn_delete_card);
        this.expiredLayout = (LinearLayout) view.findViewById(ViewIds.lp_expired_layout);

        // Same sizing as the placeholder row: width less twice the reserved padding, scaled by
        // 195/305. For example, 1000 px gives 195000/305 = 639 px after integer division. Only the
        // background card is resized here.
        int availableWidth = LPUtils.getScreenWidth(baseCardSheet.context) - (baseCardSheet.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin_reserved_padding) * 2);
        ViewGroup.LayoutParams params = this.backgroundCard.getLayoutParams();
        params.height = (availableWidth * 195) / 305;
    }

    @Override
    public void setOptionsVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden options take no space in the row.
        this.optionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void applySelection(boolean z) {
        // Selected cards take the accent color of the current ThemeSelector instance; unselected
        // ones fall back to lp_color_aa.
        if (z) {
            this.backgroundCard.setCardBackgroundColor(this.adapter.context.getResources().getColor(ThemeSelector.getInstance().accentColor));
        } else {
            this.backgroundCard.setCardBackgroundColor(this.adapter.context.getResources().getColor(ColorRes.lp_color_aa));
        }
    }
}
