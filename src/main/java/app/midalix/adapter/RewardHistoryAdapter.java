/*
 * Adapter for the reward transaction list. Position 0 is a section header with a fixed title, and
 * each later position shows one LPRewardHistory item, shifted by one. Points appear as text and
 * are coloured with the expired, earned or generic colour for negative, positive or zero values.
 */
package app.midalix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources.ColorRes;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.activity.LPRewardTransactionDetailsActivity;
import widget.midalix.com.widget.model.LPRewardHistory;
import widget.midalix.com.widget.utility.DateFormatUtils;

public final class RewardHistoryAdapter extends RecyclerView.Adapter {
   public final LPRewardTransactionDetailsActivity activity;
   public final ArrayList items;

   public RewardHistoryAdapter(LPRewardTransactionDetailsActivity activity, ArrayList items) {
      this.activity = activity;
      this.items = items;
   }

   @Override
   public int getItemCount() {
      // A null or empty list yields zero rows, so no lone header appears. Otherwise the header
      // adds one row, so 3 items give 4 rows.
      return this.items != null && this.items.size() != 0?this.items.size() + 1:0;
   }

   @Override
   public int getItemViewType(int position) {
      // Type 0 is the header and type 1 a history item; onCreateViewHolder switches on the same
      // numbers.
      return position == 0?0:1;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      int viewType = this.getItemViewType(position);
      if(viewType == 0) {
         if(viewType == 0) {
            ((SectionViewHolder)holder).sectionTitle.setText(StringResourceIds.lp_rw_section_transaction);
         }
      } else {
         PointHistoryViewHolder pointHistoryViewHolder = (PointHistoryViewHolder)holder;
         // Position 1 reads items[0], because position 0 is the header.
         LPRewardHistory item = (LPRewardHistory)this.items.get(position - 1);
         pointHistoryViewHolder.date.setText(DateFormatUtils.formatActionTime(item.last_action_time));
         pointHistoryViewHolder.action.setText(item.last_action);
         pointHistoryViewHolder.outlet.setText(item.merchant_outlet);
         pointHistoryViewHolder.pointName.setText(item.points_name);
         pointHistoryViewHolder.balance.setText(item.points);
         // points must parse as an integer; null or non-numeric text throws NumberFormatException
         // during bind. It is parsed once for each sign test.
         if(Integer.parseInt(item.points) < 0) {
            // The colour is set on every branch because a recycled holder keeps the colour of its
            // previous item.
            pointHistoryViewHolder.balance.setTextColor(this.activity.getResources().getColor(ColorRes.lp_voucher_expired_color));
         } else if(Integer.parseInt(item.points) > 0) {
            pointHistoryViewHolder.balance.setTextColor(this.activity.getResources().getColor(ColorRes.lp_earned_points_color));
         } else {
            pointHistoryViewHolder.balance.setTextColor(this.activity.getResources().getColor(ColorRes.lp_genericTextColor));
         }
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if(viewType == 0) {
         View itemView = LayoutInflater.from(this.activity).inflate(LayoutResources.lp_transaction_section, parent, false);
         return new SectionViewHolder(itemView);
      } else {
         View itemView = LayoutInflater.from(this.activity).inflate(LayoutResources.lp_rewards_transaction_history_item, parent, false);
         return new PointHistoryViewHolder(this, itemView);
      }
   }
}
