/*
 * Row holder for a horizontal card carousel. It looks up the section title, the action text and
 * the inner RecyclerView. It then sizes the carousel's frame from the screen width and the card's
 * width-to-height ratio. One card gap, computed from elevation and corner radius, feeds both the
 * width sum and the spacing decoration, which keeps the two consistent.
 */
package app.midalix.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.campaign.HorizontalSpacingDecoration;
import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public final class CardCarouselViewHolder extends RecyclerView.ViewHolder {
   public final RecyclerView cardList;
   public final TextView sectionAction;
   public final TextView sectionTitle;

   public CardCarouselViewHolder(HomeListAdapter parentAdapter, View itemView) {
      super(itemView);
      // false means not reversed, so cards scroll left to
      // right.
      LinearLayoutManager layoutManager = new LinearLayoutManager(parentAdapter.context, LinearLayoutManager.HORIZONTAL, false);
      FrameLayout contentLayout = (FrameLayout)itemView.findViewById(ViewIds.lp_content_layout);
      this.cardList = (RecyclerView)itemView.findViewById(ViewIds.lp_card_rv);
      this.sectionTitle = (TextView)itemView.findViewById(ViewIds.lp_section_title);
      this.sectionAction = (TextView)itemView.findViewById(ViewIds.lp_section_action);
      LinearLayout parentLayout = (LinearLayout)itemView.findViewById(ViewIds.lp_ll_parent);
      float cardElevation = (float)parentAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_elevation);
      float cardRadius = (float)parentAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_card_corner_radius);
      double desiredTheta = Math.toRadians(45.0D);
      // space taken on each side by the card's shadow and rounded corner
      float cardGap = (float)((int)((1.0D - Math.cos(desiredTheta)) * cardRadius + cardElevation));
      Context context = itemView.getContext();
      int screenWidth = LPUtils.getScreenWidth(parentAdapter.context);
      // Sized so that 2.5 cards fit across: the screen minus two outer gaps, plus four card gaps,
      // divided by 2.5 in double arithmetic. For example, (1080 - 2*24 + 4*8) / 2.5 = 425.
      int availableWidth = (int) ((double) (screenWidth - 2 * parentAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_icon_title_gap) + 4 * (int) cardGap) / 2.5);
      int cardWidth = context.getResources().getDimensionPixelSize(DimenRes.lp_home_card_width);
      int cardHeight = context.getResources().getDimensionPixelSize(DimenRes.lp_home_card_height);
      // Keeps the card's dimen ratio using integer division. For example, 425 * 200 / 320 = 265.
      contentLayout.getLayoutParams().height = availableWidth * cardHeight / cardWidth;
      // The spacing subtracts two card gaps from the margin, so the neighbouring cards' shadows
      // count toward the space between them. The value goes negative if 2 * cardGap exceeds the
      // margin.
      HorizontalSpacingDecoration spacingDecoration = new HorizontalSpacingDecoration(parentAdapter.context.getResources().getDimensionPixelSize(DimenRes.lp_margin_10) - 2 * (int) cardGap
              , parentAdapter.context.getResources().getDimensionPixelSize(
              DimenRes.lp_view_margin_reserved_padding));
      this.cardList.setLayoutManager(layoutManager);
      this.cardList.addItemDecoration(spacingDecoration);
   }
}
