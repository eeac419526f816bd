/*
 * A placeholder card row that only reserves space. It gives the card the same height a real card
 * row gets, and its selection and option hooks do nothing.
 */
package app.midalix.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import cards.CardHolder;
import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public final class CardPlaceholderViewHolder extends CardHolder {
    public CardPlaceholderViewHolder(BaseCardSheet baseCardSheet, View view) {
        super(view);

        CardView cardview = (CardView) view.findViewById(ViewIds.lp_cardview);
        // The height keeps the card at 195/305 of the screen width minus the reserved padding on
        // both sides. For example, 610 px available gives 610*195/305 = 390 px; integer division
        // drops any fraction.
        int availableWidth = LPUtils.getScreenWidth(baseCardSheet.context) -
                ((baseCardSheet.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin_reserved_padding)) * 2);
        ViewGroup.LayoutParams params = cardview.getLayoutParams();
        params.height = (availableWidth * 195) / 305;
    }

    /**
     * Left empty because a placeholder has no selected state or option layout to update.
     */
    @Override
    public void applySelection(boolean val) {

    }

    @Override
    public void setOptionsVisible(boolean val) {

    }
}
