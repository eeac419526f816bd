/*
 * Renders payment cards and stored-value wallets in one RecyclerView. The constructor normalises a
 * mixed input list into LPCard objects, flattening each LPLiquidResponseCard's linked account into
 * it. getItemViewType sends "payment_card" rows to CardViewHolder2 and every other row to
 * WalletViewHolder. onBindViewHolder fills each holder after first undoing colour or text changes
 * that an earlier bind of a recycled holder may have left. Placeholder payment rows open the
 * wallet cards tab with an add-card flag, and funded wallet rows open the top-up activity with the
 * wallet's vpa.
 */
package app.midalix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import app.resources.ColorRes;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.callbacks.BaseActivity;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LATopUpLAActivity;
import widget.midalix.com.widget.model.LPCard;
import widget.midalix.com.widget.model.LPLiquidResponseCard;
import widget.midalix.com.widget.model.LinkedLiquidAccount;
import widget.midalix.com.widget.utility.AmountFormatter;

public final class LiquidCardAdapter extends RecyclerView.Adapter {
    /**
     * The hosting activity. openTopUp casts it to BaseActivity and AddCardClickListener2 casts it
     * to LPLiquidMainActivity, so it must be an activity of both types.
     */
    public final Context context;
    /**
     * After construction this holds only LPCard objects in input order, and adapter positions
     * index straight into it.
     */
    public ArrayList cards;

    public LiquidCardAdapter(Context context, ArrayList cards) {
        this.context = context;
        if (this.cards == null) {
            this.cards = new ArrayList();
        }

        // A null input leaves the list empty. Elements that are neither LPCard nor
        // LPLiquidResponseCard are dropped, so adapter positions can differ from input indexes.
        if (cards != null) {
            Iterator iterator = cards.iterator();

            while (iterator.hasNext()) {
                Object o = iterator.next();
                if (o instanceof LPCard) {
                    this.cards.add((LPCard)o);
                } else if (o instanceof LPLiquidResponseCard) {
                    // A response card becomes a new LPCard. Its type is always copied; the account
                    // fields are copied only when a linked account is present.
                    LPCard tmp = new LPCard();
                    tmp.type = ((LPLiquidResponseCard)o).type;
                    LinkedLiquidAccount account = ((LPLiquidResponseCard)o).linked_liquid_account;
                    if (account != null) {
                        tmp.id = account.id;
                        tmp.name = account.name;
                        tmp.currency = account.currency;
                        // The balance is stored already formatted for the account currency, so the
                        // bind step shows the string as is.
                        tmp.balance = AmountFormatter.formatAmount(tmp.currency, account.balance);
                        tmp.issuer_type = account.issuer_type;
                        tmp.status = account.status;
                        tmp.created_at = account.created_at;
                        tmp.updated_at = account.updated_at;
                        tmp.vpa = account.vpa;
                    }

                    this.cards.add(tmp);
                }
            }
        }

    }

    /**
     * Starts LATopUpLAActivity for the given wallet, passing its vpa under the "intent-module-vpa"
     * extra. The context must be a BaseActivity for the cast to succeed.
     */
    public final void openTopUp(LPCard card, View view) {
        Activity activity = (BaseActivity) this.context;
        String vpa = card.vpa;
        Intent intent = new Intent(activity, LATopUpLAActivity.class);
        intent.putExtra("intent-module-vpa", vpa);
        activity.startActivity(intent);
    }

    /**
     * Returns 0 for type "payment_card" and 1 for any other type; for example, "wallet" yields 1.
     * The type must be non-null, because equals is called on it.
     */
    public int getItemViewType(int position) {
        String cardType = ((LPCard)this.cards.get(position)).type;
        return cardType.equals("payment_card") ? 0 : 1;
    }

    /**
     * Type 0 inflates the small card layout into a CardViewHolder2. Every other value inflates the
     * small liquid layout into a WalletViewHolder, so the holder class alone decides the bind
     * branch below.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_card_home_small_layout, parent, false);
            return new CardViewHolder2(this, view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_liquid_card_layout_small, parent, false);
            return new WalletViewHolder(this, view);
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The card is final so the top-up lambda below can capture this row's own card.
        final LPCard card = (LPCard)this.cards.get(position);
        // Payment rows hide the expiry on every bind. Their text colours are reset before anything
        // else, because the holder may come from an expired or placeholder row.
        if (holder instanceof CardViewHolder2) {
            ((CardViewHolder2)holder).cardExpiry.setVisibility(View.GONE);
            if (card.type.equals("payment_card")) {
                CardViewHolder2 cardViewHolder = (CardViewHolder2)holder;
                // The first call on a view saves its original colours in the view's tag; later
                // calls reapply them. This undoes the grey set by expired or placeholder rows.
                restoreDefaultTextColor(cardViewHolder.bankName);
                restoreDefaultTextColor(cardViewHolder.cardNumber);
                restoreDefaultTextColor(cardViewHolder.cardType);
                // A card counts as real when either bin or last_four is set. Otherwise the row
                // becomes an add-card placeholder.
                if (card.bin != null || card.last_four != null) {
                    // Only the first three positions get distinct colours: 0 is midnight blue, 1
                    // space grey and 2 gold. Every later position, for example 5, falls back to
                    // midnight blue.
                    if (position == 0) {
                        cardViewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(ColorRes.lp_midnight_blue));
                    } else if (position == 1) {
                        cardViewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(ColorRes.lp_space_grey));
                    } else if (position == 2) {
                        cardViewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(ColorRes.lp_gold));
                    } else {
                        cardViewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(ColorRes.lp_midnight_blue));
                    }

                    // Real cards show the type label and hide the add button. The button's
                    // listener is also cleared, so a recycled placeholder's click action cannot
                    // remain.
                    cardViewHolder.cardType.setVisibility(View.VISIBLE);
                    cardViewHolder.addButton.setVisibility(View.GONE);
                    cardViewHolder.addButton.setOnClickListener(null);
                    // An expired card shows the overlay, gets a white background that overrides
                    // the positional colour, and has its text greyed. The else branch hides an
                    // overlay that a recycled row may still show.
                    if (card.hasExpired()) {
                        cardViewHolder.expiredLayout.setVisibility(View.VISIBLE);
                        cardViewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(ColorRes.lp_white));
                        cardViewHolder.bankName.setTextColor(this.context.getResources().getColor(ColorRes.lp_color_dd));
                        cardViewHolder.cardNumber.setTextColor(this.context.getResources().getColor(ColorRes.lp_color_dd));
                        cardViewHolder.cardType.setTextColor(this.context.getResources().getColor(ColorRes.lp_color_dd));
                    } else {
                        cardViewHolder.expiredLayout.setVisibility(View.GONE);
                    }

                    // card_brand must be non-null. For example, brand "abc" with last four "1234"
                    // shows "ABC •••• 1234".
                    cardViewHolder.cardNumber.setText(card.card_brand.toUpperCase() + " •••• " + card.last_four);
                    cardViewHolder.bankName.setText(card.issuer);
                    // Codes are matched ignoring case: "crc" shows the credit string and "drc" the
                    // debit string. Any other code is shown upper-cased, so "pre" becomes "PRE".
                    if (card.card_type.equalsIgnoreCase("crc")) {
                        cardViewHolder.cardType.setText(StringResourceIds.lp_credit);
                    } else if (card.card_type.equalsIgnoreCase("drc")) {
                        cardViewHolder.cardType.setText(StringResourceIds.lp_debit);
                    } else {
                        cardViewHolder.cardType.setText(card.card_type.toUpperCase());
                    }

                    // expiry_year needs at least four characters. For example, month "7" and year
                    // "2029" give "7/29".
                    cardViewHolder.cardExpiry.setText(card.expiry_month + "/" + card.expiry_year.substring(2, 4));
                } else {
                    // Placeholder row: white card, lighter text, fixed sample name and number
                    // strings, type label hidden, and the add button wired to open the wallet
                    // cards tab.
                    cardViewHolder.cardView.setCardBackgroundColor(this.context.getResources().getColor(ColorRes.lp_white));
                    cardViewHolder.bankName.setTextColor(this.context.getResources().getColor(ColorRes.lp_color_ee));
                    cardViewHolder.cardNumber.setTextColor(this.context.getResources().getColor(ColorRes.lp_color_ee));
                    cardViewHolder.bankName.setText(this.context.getString(StringResourceIds.lp_card_your_card));
                    cardViewHolder.cardNumber.setText(this.context.getString(StringResourceIds.lp_card_visa));
                    cardViewHolder.cardType.setVisibility(View.GONE);
                    cardViewHolder.addButton.setVisibility(View.VISIBLE);
                    cardViewHolder.addButton.setOnClickListener(new AddCardClickListener2(this));
                }
            }
        } else {
            // Wallet rows: the title is restored first, because the null-balance branch overwrites
            // it with a prompt and the holder may be recycled.
            WalletViewHolder walletViewHolder = (WalletViewHolder)holder;
            restoreDefaultText(walletViewHolder.titleText);
            // A null balance, such as one from a response card without a linked account, turns the
            // row into a top-up prompt with only the add button visible.
            if (card.balance == null) {
                walletViewHolder.titleText.setText(this.context.getString(StringResourceIds.lp_txt_top_up_your));
                walletViewHolder.currency.setVisibility(View.GONE);
                walletViewHolder.balance.setVisibility(View.GONE);
                walletViewHolder.topUpButton.setVisibility(View.GONE);
                walletViewHolder.addButton.setVisibility(View.VISIBLE);
                walletViewHolder.addButton.setOnClickListener(new AddCardClickListener(this));
            } else {
                // Funded wallet: the formatted balance is shown. Currency "SGD", in any letter
                // case, is replaced by the currency-sign string; any other code, for example
                // "USD", is shown as is and must be non-null.
                walletViewHolder.currency.setVisibility(View.VISIBLE);
                walletViewHolder.balance.setVisibility(View.VISIBLE);
                walletViewHolder.topUpButton.setVisibility(View.VISIBLE);
                walletViewHolder.addButton.setVisibility(View.GONE);
                walletViewHolder.addButton.setOnClickListener(null);
                walletViewHolder.balance.setText(card.balance);
                walletViewHolder.currency.setText(card.currency.equalsIgnoreCase("SGD") ? this.context.getString(StringResourceIds.lp_s_sign_currency) : card.currency);
                // Each bind installs a new listener that captures this row's card, replacing the
                // one left from the holder's previous row.
                walletViewHolder.topUpButton.setOnClickListener((view) -> {
                    Tracer.enter(view);
                    try {
                        this.openTopUp(card, view);
                    } finally {
                        Tracer.exit();
                    }
                });
            }
        }

    }

    public int getItemCount() {
        return this.cards.size();
    }

    /**
     * The view's tag stores its default colours: the first call only records them and later calls
     * restore them. Any other use of these views' tags would break the restore.
     */
    private static void restoreDefaultTextColor(TextView view) {
        if (view.getTag() == null) {
            view.setTag(view.getTextColors());
        } else {
            view.setTextColor((ColorStateList) view.getTag());
        }
    }

    /**
     * Uses the same tag snapshot for text: the first call records the layout's original title and
     * later calls put it back.
     */
    private static void restoreDefaultText(TextView view) {
        if (view.getTag() == null) {
            view.setTag(view.getText());
        } else {
            view.setText((CharSequence) view.getTag());
        }
    }
}
