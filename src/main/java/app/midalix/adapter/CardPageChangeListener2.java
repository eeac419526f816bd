/*
 * Pager listener for a pay list row. When a card page is selected, it reports that card to the
 * owning adapter's callback. It then shows the holder's warning message only for a stored-value
 * card whose balance is below the adapter's amount, and hides it otherwise.
 */
package app.midalix.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPCard;
import widget.midalix.com.widget.model.LPPayListItem;

public final class CardPageChangeListener2 implements ViewPager.OnPageChangeListener {
   public final LPPayListItem item;
   public final PayListAdapter owner;
   public final CardPagerHolder warningView;

   public CardPageChangeListener2(PayListAdapter owner, LPPayListItem item, CardPagerHolder warningView) {
      this.owner = owner;
      this.item = item;
      this.warningView = warningView;
   }

   @Override
   public void onPageScrollStateChanged(int state) {}

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

   @Override
   public void onPageSelected(int position) {
      Tracer.onPageSelectedEnter(position);

      try {
         // With no callback or no card list, it does nothing, and the warning keeps its previous
         // visibility.
         if(this.owner.callback != null && this.item.data != null) {
            LPCard card = (LPCard)this.item.data.get(position);
            this.owner.callback.setSelectedCard(card);
            // The balance is parsed on every selection, so a null or non-numeric balance on a
            // stored-value card throws; the finally block still runs.
            if("store_value_card_source".equalsIgnoreCase(card.type) && Double.parseDouble(card.balance) < this.owner.amount) {
               this.warningView.sectionMessageView.setVisibility(View.VISIBLE);
            } else {
               this.warningView.sectionMessageView.setVisibility(View.GONE);
            }
         }
      } finally {
         Tracer.onPageSelectedExit();
      }

   }
}
