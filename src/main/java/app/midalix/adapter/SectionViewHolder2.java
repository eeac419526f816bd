/*
 * Holder for a marketplace voucher section. It keeps the section layout, the title and a
 * dynamic-height voucher list, and hooks the section's action text to a listener that receives
 * this holder.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.view.LPDynamicHeightListView;

public final class SectionViewHolder2 extends RecyclerView.ViewHolder {
   public final MarketplaceAdapter parentAdapter;
   public final LPDynamicHeightListView voucherList;
   public final RelativeLayout sectionLayout;
   public final TextView sectionTitle;

   public SectionViewHolder2(MarketplaceAdapter parentAdapter, View sectionView) {
      super(sectionView);
      this.parentAdapter = parentAdapter;
      this.sectionLayout = (RelativeLayout)sectionView.findViewById(ViewIds.lp_section);
      this.sectionTitle = (TextView)sectionView.findViewById(ViewIds.lp_section_title);
      TextView sectionAction = (TextView)sectionView.findViewById(ViewIds.lp_section_action);
      this.voucherList = (LPDynamicHeightListView)sectionView.findViewById(ViewIds.lp_lv_merchant_voucher);
      // The action view is wired once per holder and not stored, so binding code cannot change its
      // listener later.
      sectionAction.setOnClickListener(new PageSwitchThreeListener(this));
   }
}
