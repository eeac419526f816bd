/*
 * Reacts to page selection on a card ViewPager. When the PaymentCardsExpandableAdapter has a
 * listener and the CardPagerAdapter has a cards list, it fetches the card at the selected position
 * and reads its last_four.
 */
package app.midalix.adapter;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPCard;

public final class CardPageChangeListener implements ViewPager.OnPageChangeListener {
    public final CardPagerAdapter fragment;
    public final PaymentCardsExpandableAdapter pageHolder;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // beginPageSelected is paired with endPageSelected in the finally block, so the trace
        // closes even if the lookup throws, for example when position is past the end of cards.
        Tracer.beginPageSelected(position);
        try {
            if (this.pageHolder.listener != null) {
                ArrayList cards = this.fragment.cards;
                if (cards != null) {
                    LPCard card = (LPCard) cards.get(position);
                    String last_four = card.last_four;
                }
            }
        } finally {
            Tracer.endPageSelected();
        }
    }

    public CardPageChangeListener(PaymentCardsExpandableAdapter pageHolder, CardPagerAdapter fragment) {
        this.pageHolder = pageHolder;
        this.fragment = fragment;
    }
}
