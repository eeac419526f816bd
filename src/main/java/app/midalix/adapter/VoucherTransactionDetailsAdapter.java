/*
 * Adapter for one voucher's history. Position 0 is a header with the merchant, offer, expiry and
 * optional category; position 1 is a section title row; each later position shows one action. The
 * constructor sorts the actions by date once, in place on the history's own list, and labels them
 * through a map from action codes to display strings. Each label then decides what caption and
 * text the action's third table row shows, or hides that row.
 */
package app.midalix.adapter;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import config.VoucherActionLabels;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.activity.LPVoucherTransactionDetailsActivity;
import widget.midalix.com.widget.model.LPVoucherAction;
import widget.midalix.com.widget.model.LPVoucherHistory;
import widget.midalix.com.widget.utility.DateFormatUtils;

public final class VoucherTransactionDetailsAdapter extends RecyclerView.Adapter {
   public final LPVoucherTransactionDetailsActivity activity;
   public final ArrayList actions;
   public final ArrayMap actionLabels;
   public final LPVoucherHistory voucherHistory;

   public VoucherTransactionDetailsAdapter(LPVoucherTransactionDetailsActivity activity, LPVoucherHistory voucherHistory) {
      this.activity = activity;
      this.voucherHistory = voucherHistory;
      this.actions = voucherHistory.actions;
      // Labels are fetched once per adapter; an action missing from the map gets a null label.
      this.actionLabels = VoucherActionLabels.get();
      if(this.actions != null) {
         // Sorting in place also reorders voucherHistory.actions for any other holder of that
         // history object.
         Collections.sort(this.actions, LPVoucherAction.SORT_BY_DATE);
      }
   }

   @Override
   public int getItemCount() {
      // With a list, two rows are added for the header and section title, so an empty list still
      // shows both, and 3 actions give 5 rows. A null list shows nothing.
      return this.actions == null ? 0 : this.actions.size() + 2;
   }

   @Override
   public int getItemViewType(int position) {
      // 0 is the header, 1 the section title and 2 every action row; onCreateViewHolder inflates a
      // different layout for each.
      return position == 0 ? 0 : (position == 1 ? 1 : 2);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      int viewType = this.getItemViewType(position);
      if(viewType == 0) {
         VoucherViewHolder voucherViewHolder = (VoucherViewHolder)holder;
         voucherViewHolder.icon.loadImage(this.voucherHistory.merchant_profile_image);
         voucherViewHolder.merchantName.setText(this.voucherHistory.merchant_name);
         voucherViewHolder.discount.setText(this.voucherHistory.info_msg);
         voucherViewHolder.expiryDate.setText(DateFormatUtils.formatExpiryDate(this.voucherHistory.expiry_date));
         // Visibility is set on both branches because a
         // recycled header may carry the other state.
         if(TextUtils.isEmpty(this.voucherHistory.merchant_category)) {
            voucherViewHolder.category.setVisibility(View.GONE);
         } else {
            voucherViewHolder.category.setVisibility(View.VISIBLE);
            voucherViewHolder.category.setText(this.voucherHistory.merchant_category);
         }
      } else {
         boolean showCOAction;
         String amount;
         if(viewType == 2) {
            final VoucherActionViewHolder transactionViewHolder = (VoucherActionViewHolder)holder;
            // Action rows start at position 2, so position 2 reads actions[0].
            final LPVoucherAction voucherAction = (LPVoucherAction)this.actions.get(position - 2);
            // The date uses a fixed pattern: day, abbreviated month, year, and a 12-hour clock
            // with an AM/PM marker.
            transactionViewHolder.transactionDate.setText(DateFormatUtils.formatWithPattern(voucherAction.action_date, "dd MMM yyyy, hh:mm a"));
            transactionViewHolder.serialId.setText(voucherAction.reference_number);
            // A missing label sets null text, which TextView shows as empty.
            transactionViewHolder.actionText.setText((CharSequence)this.actionLabels.get(voucherAction.action));
            // The third table child is made visible first, so a holder recycled from an unmatched
            // row shows it again; the last branch below hides it.
            transactionViewHolder.tableLayout.getChildAt(2).setVisibility(View.VISIBLE);
            showCOAction = this.actionLabels.get(voucherAction.action) != null;
            // amount holds the action's label, or an empty string when there is none, so the
            // comparisons below never see null.
            amount = showCOAction?(String)this.actionLabels.get(voucherAction.action):"";
            // Labels are matched case-insensitively. Issued, Redeemed, Saved to Wallet and
            // Reinstated show a caption with action_performed_at; Gifted, Received from friend and
            // Bought show a caption with empty text.
            if(amount.equalsIgnoreCase("Gifted")) {
               transactionViewHolder.coActionView.setText(this.activity.getString(StringResourceIds.lp_recipient));
               transactionViewHolder.coActionTextView.setText("");
            } else if(amount.equalsIgnoreCase("Issued")) {
               transactionViewHolder.coActionView.setText(this.activity.getString(StringResourceIds.lp_issued_by));
               transactionViewHolder.coActionTextView.setText(voucherAction.action_performed_at);
            } else if(amount.equalsIgnoreCase("Received from friend")) {
               transactionViewHolder.coActionView.setText(this.activity.getString(StringResourceIds.lp_sender));
               transactionViewHolder.coActionTextView.setText("");
            } else if(amount.equalsIgnoreCase("Bought")) {
               transactionViewHolder.coActionView.setText(this.activity.getString(StringResourceIds.lp_amount));
               transactionViewHolder.coActionTextView.setText("");
            } else if(amount.equalsIgnoreCase("Redeemed")) {
               transactionViewHolder.coActionView.setText(this.activity.getString(StringResourceIds.lp_redeemed_at));
               transactionViewHolder.coActionTextView.setText(voucherAction.action_performed_at);
            } else if(amount.equalsIgnoreCase("Saved to Wallet")) {
               transactionViewHolder.coActionView.setText(this.activity.getString(StringResourceIds.lp_issued_by));
               transactionViewHolder.coActionTextView.setText(voucherAction.action_performed_at);
            } else if(amount.equalsIgnoreCase("Reinstated")) {
               transactionViewHolder.coActionView.setText(this.activity.getString(StringResourceIds.lp_issued_by));
               transactionViewHolder.coActionTextView.setText(voucherAction.action_performed_at);
            } else {
               // Any other label, including the empty string, hides the row, and its text views
               // keep whatever they last held.
               transactionViewHolder.tableLayout.getChildAt(2).setVisibility(View.GONE);
            }
         }
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView;
      if(viewType == 0) {
         itemView = LayoutInflater.from(this.activity).inflate(LayoutResources.lp_voucher_transaction_header, parent, false);
         return new VoucherViewHolder(itemView);
      } else if(viewType == 1) {
         itemView = LayoutInflater.from(this.activity).inflate(LayoutResources.lp_transaction_section, parent, false);
         return new SectionTitleViewHolder2(itemView);
      } else {
         itemView = LayoutInflater.from(this.activity).inflate(LayoutResources.lp_voucher_transaction_history_item, parent, false);
         return new VoucherActionViewHolder(itemView);
      }
   }
}
