/*
 * Builds the pages of a card carousel from a list of LPCard objects, choosing the layout and
 * styling from each card's type string. liquid_account_source cards get a large balance layout.
 * Every other card gets the small layout and is styled as a payment card, stored-value card or
 * voucher. instantiateItem adds each page view to the container and destroyItem removes it;
 * isViewFromObject relies on the view itself being the page key. Views of each new large page
 * overwrite the public currency, balance, top-up and bottom fields.
 */
package app.midalix.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import widget.midalix.com.widget.model.LPCard;
import widget.midalix.com.widget.utility.AmountFormatter;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPButton;
import widget.midalix.com.widget.view.LPTextView;

public final class CardPagerAdapter extends PagerAdapter {
    public final Context context;
    /**
     * Cards are copied into this list at construction, so a null input gives an empty carousel and
     * later changes to the caller's list are not seen.
     */
    public final ArrayList cards;
    public LPTextView currencyText;
    public LPTextView balanceText;
    public LPButton topUpButton;
    public LPTextView bottomText;

    public CardPagerAdapter(Context context, ArrayList userCards) {
        this.context = context;
        this.cards = new ArrayList();
        if (userCards != null)
            cards.addAll(userCards);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only liquid_account_source cards take the large layout; all other types go to the small
        // layout below.
        if ("liquid_account_source".equalsIgnoreCase(((LPCard) cards.get(position)).type)) {
            View view = inflater.inflate(LayoutResources.lp_liquid_card_layout, container, false);
            CardView cardView = (CardView) view.findViewById(ViewIds.lp_liquid_cardview);
            // These views are stored in fields, so they always refer to the most recently
            // instantiated large page.
            currencyText = (LPTextView) view.findViewById(ViewIds.lp_tv_currency);
            balanceText = (LPTextView) view.findViewById(ViewIds.lp_tv_balance);
            LPTextView tvBottom = (LPTextView) view.findViewById(ViewIds.lp_tv_bottom);
            LPTextView tvTitle2 = (LPTextView) view.findViewById(ViewIds.lp_tv_title_2);
            Button btnAdd = (Button) view.findViewById(ViewIds.lp_button_add);
            topUpButton = (LPButton) view.findViewById(ViewIds.lp_button_topup);
            bottomText = (LPTextView) view.findViewById(ViewIds.lp_tv_bottom);
            // Every large page hides the top-up button and shows the bottom text.
            topUpButton.setVisibility(View.GONE);
            bottomText.setVisibility(View.VISIBLE);
            float cardElevation = cardView.getCardElevation();
            float cardRadius = cardView.getRadius();
            // The offset is four times the elevation plus the corner inset r·(1−cos45°); elevation
            // 4 and radius 8 give 4·(int)(4+2.34) = 24.
            int shadowOffset = 4 * (int) (cardElevation + (cardRadius * (1 - Math.cos(Math.toRadians(45)))));
            // Width is the screen minus two gaps plus the shadow offset, divided by 1.5 (the
            // compound assignment truncates to int), and height keeps a 210:135 ratio. A 1080
            // screen, 16 px gaps and offset 24 give 1072/1.5 = 714 wide and 714·135/210 = 459
            // high.
            int fullWidth = (LPUtils.getScreenWidth(context) - (context.getResources().getDimensionPixelSize(DimenRes.lp_icon_title_gap) * 2)) + shadowOffset;
            fullWidth /= 1.5;
            int fullHeight = (fullWidth * 135) / 210;
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(fullWidth, fullHeight);
            cardView.setLayoutParams(cardParams);

            // Balance and currency are set only when balance is non-null; otherwise the layout's
            // own text stays.
            if (((LPCard) cards.get(position)).balance != null) {
                balanceText.setText(AmountFormatter.formatAmount(((LPCard) cards.get(position)).currency, ((LPCard) cards.get(position)).balance));
                currencyText.setText(((LPCard) cards.get(position)).currency);
            }
            container.addView(view);
            return view;
        } else {
            View view = inflater.inflate(LayoutResources.lp_card_small_layout, container, false);
            TextView tvBankName = (TextView) view.findViewById(ViewIds.lp_tv_bankname);
            TextView tvCardno = (TextView) view.findViewById(ViewIds.lp_tv_cardno);
            TextView tvCardtype = (TextView) view.findViewById(ViewIds.lp_tv_cardtype);
            TextView txtCardBal = (TextView) view.findViewById(ViewIds.lp_tv_cardbal);
            TextView tvExpiredText = (TextView) view.findViewById(ViewIds.lp_expired_text);
            CardView cardView = (CardView) view.findViewById(ViewIds.lp_cardview);
            ImageView chipView = (ImageView) view.findViewById(ViewIds.lp_icon_chip);
            ImageView waveView = (ImageView) view.findViewById(ViewIds.lp_icon_wave);
            ImageView imageView = (ImageView) view.findViewById(ViewIds.lp_iv_logo);
            LinearLayout expiredLayout = (view.findViewById(ViewIds.lp_expired_layout));

            // For the small card, a 1080 screen with 24 px margins gives 1032/1.5 = 688 wide and
            // 442 high. The logo is 688·94/211 = 306 wide and 306·166/282 = 180 high.
            int fullWidth = (int) ((LPUtils.getScreenWidth(context) - (context.getResources().getDimensionPixelSize(DimenRes.lp_margin_9) * 2)));
            fullWidth /= 1.5;
            int fullHeight = (fullWidth * 135) / 210;
            int logoWidth = (fullWidth * 94) / 211;
            int logoHeight = (logoWidth * 166) / 282;

            imageView.getLayoutParams().width = logoWidth;
            imageView.getLayoutParams().height = logoHeight;

            tvBankName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            tvCardno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            tvCardtype.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(fullWidth, fullHeight);
            var card = ((LPCard) cards.get(position));
            if ("payment_card_source".equalsIgnoreCase(card.type) || "payment_card".equalsIgnoreCase(card.type)) {
                // The colour comes from position minus the store-value and voucher cards before
                // it: 0 gives midnight blue, 1 space grey, 2 gold, and anything else midnight blue.
                int nonCardCount = 0;
                // Only store-value and voucher cards before this position are counted; for types
                // [store value, payment, payment], position 2 gives cardPos 1.
                for (int i = 0; i < position; i++) {
                    String prevType = ((LPCard) cards.get(i)).type;
                    if ("store_value_card_source".equalsIgnoreCase(prevType) || "cash_voucher_source".equalsIgnoreCase(prevType))
                        nonCardCount++;
                }
                var cardPos = position - nonCardCount;
                if (cardPos == 0) {
                    cardView.setCardBackgroundColor(context.getResources().getColor(ColorRes.lp_midnight_blue));
                } else if (cardPos == 1) {
                    cardView.setCardBackgroundColor(context.getResources().getColor(ColorRes.lp_space_grey));
                } else if (cardPos == 2) {
                    cardView.setCardBackgroundColor(context.getResources().getColor(ColorRes.lp_gold));
                } else {
                    cardView.setCardBackgroundColor(context.getResources().getColor(ColorRes.lp_midnight_blue));
                }

                // This runs after the colour choice, so an expired card's white background
                // replaces it, and the text turns grey.
                if (card.hasExpired()) {
                    expiredLayout.setVisibility(View.VISIBLE);
                    tvExpiredText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    cardView.setCardBackgroundColor(context.getResources().getColor(ColorRes.lp_white));
                    tvBankName.setTextColor(context.getResources().getColor(ColorRes.lp_color_dd));
                    tvCardno.setTextColor(context.getResources().getColor(ColorRes.lp_color_dd));
                    tvCardtype.setTextColor(context.getResources().getColor(ColorRes.lp_color_dd));
                }

                imageView.setVisibility(View.GONE);
                // The card number text is the brand in upper case, four bullet characters, then
                // the last four digits.
                tvCardno.setText(card.card_brand.toUpperCase() + " \u2022\u2022\u2022\u2022 " + ((LPCard) cards.get(position)).last_four);
                tvBankName.setText(card.issuer);
                // CRC shows the credit string, DRC the debit string, and any other code its
                // upper-cased value.
                if (card.card_type.equalsIgnoreCase("CRC")) {
                    tvCardtype.setText(StringResourceIds.lp_credit);
                } else if (card.card_type.equalsIgnoreCase("DRC")) {
                    tvCardtype.setText(StringResourceIds.lp_debit);
                } else {
                    tvCardtype.setText(card.card_type.toUpperCase());
                }
                container.addView(view);
                return view;
            }
            // Stored-value cards hide the chip, wave, number, type and logo, and show the name and
            // formatted balance on their own background colour.
            if ("store_value_card_source".equalsIgnoreCase(card.type)) {
                chipView.setVisibility(View.GONE);
                waveView.setVisibility(View.GONE);
                txtCardBal.setVisibility(View.VISIBLE);
                tvCardno.setVisibility(View.GONE);
                tvCardtype.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                cardView.setCardBackgroundColor(context.getResources().getColor(ColorRes.lp_spinelli_color));
                tvBankName.setTextColor(context.getResources().getColor(ColorRes.lp_black));
                tvBankName.setText(card.name);
                txtCardBal.setText(context.getString(StringResourceIds.lp_price, card.currency, AmountFormatter.formatAmount(card.currency, card.balance)));
                container.addView(view);
                return view;
            }
            if ("liquid_account_source".equalsIgnoreCase(card.type)) {
                chipView.setVisibility(View.GONE);
                waveView.setVisibility(View.GONE);
                txtCardBal.setVisibility(View.GONE);
                tvCardno.setVisibility(View.GONE);
                tvCardtype.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                cardView.setCardBackgroundColor(context.getResources().getColor(ColorRes.lp_white));
                tvBankName.setTextColor(context.getResources().getColor(ColorRes.lp_black));
                tvBankName.setText(context.getResources().getString(StringResourceIds.lp_cash_voucher_all_cap));
                container.addView(view);
                return view;
            }
            // Voucher cards show the logo and the cash-voucher caption on white.
            if ("cash_voucher_source".equalsIgnoreCase(card.type)) {
                chipView.setVisibility(View.GONE);
                waveView.setVisibility(View.GONE);
                txtCardBal.setVisibility(View.GONE);
                tvCardno.setVisibility(View.GONE);
                tvCardtype.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                cardView.setCardBackgroundColor(context.getResources().getColor(ColorRes.lp_white));
                tvBankName.setTextColor(context.getResources().getColor(ColorRes.lp_black));
                tvBankName.setText(context.getResources().getString(StringResourceIds.lp_cash_voucher_all_cap));
                container.addView(view);
            }

            // Voucher pages reach this return after being added to the container above.
            return view;
        }
    }
}
