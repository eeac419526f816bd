/*
 * Holder for the popular-cards section. It finds the pager, tab dots and title, and makes the card
 * container a square as wide as the screen minus reserved padding on both sides. It also wires the
 * section's action text to a page-switch listener that receives this holder.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public final class PopularCardsViewHolder extends RecyclerView.ViewHolder {
   public final MarketplaceAdapter parentAdapter;
   public final ViewPager pager;
   public final TabLayout tabDots;
   public final TextView sectionTitle;

   public PopularCardsViewHolder(MarketplaceAdapter parentAdapter, View sectionView) {
      super(sectionView);
      this.parentAdapter = parentAdapter;
      CardView popularCardView = (CardView)sectionView.findViewById(ViewIds.lp_popular_card_view);
      this.pager = (ViewPager)sectionView.findViewById(ViewIds.square_pager);
      this.tabDots = (TabLayout)sectionView.findViewById(ViewIds.tabDots);
      this.sectionTitle = (TextView)sectionView.findViewById(ViewIds.lp_section_title);
      TextView sectionAction = (TextView)sectionView.findViewById(ViewIds.lp_section_action);
      // For example, a 1080-pixel screen with 16-pixel reserved padding gives a 1048 by 1048
      // square.
      int popularLayoutSize = LPUtils.getScreenWidth(parentAdapter.context) - 2 * parentAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin_reserved_padding);
      LinearLayout.LayoutParams popularLayoutFlags = new LinearLayout.LayoutParams(popularLayoutSize, popularLayoutSize);
      popularCardView.setLayoutParams(popularLayoutFlags);
      // sectionAction is not kept as a field, so its listener is set here once per holder rather
      // than on each bind.
      sectionAction.setOnClickListener(new PageSwitchZeroListener(this));
   }
}
