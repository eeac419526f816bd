/*
 * Grid adapter for voucher tickets that binds either single vouchers (view type 0) or voucher
 * groups (view type 1) from one list. The mode is the final viewType field, which the constructor
 * sets to 1, so elements are read as LPVoucherGroup. In voucher mode, the disabled flag and the
 * CASH category decide the colours and whether a checkbox, a radio button or neither is shown.
 * Taps are delegated to listener objects that receive this adapter. Each ticket is sized to one of
 * two columns across the screen.
 */
package app.midalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import widget.midalix.com.widget.utility.FeatureFlags;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.Drawable2;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ThemeSelector;
import app.resources.ViewIds;
import widget.midalix.com.widget.model.LPVoucher;
import widget.midalix.com.widget.model.LPVoucherGroup;
import widget.midalix.com.widget.utility.DateFormatUtils;
import widget.midalix.com.widget.utility.LPUtils;

public final class VoucherTicketAdapter extends RecyclerView.Adapter {
   public final Context context;
   public final VoucherAdapter listener;
   /**
    * Holds LPVoucher or LPVoucherGroup elements according to viewType; a mismatch throws
    * ClassCastException in onBindViewHolder.
    */
   public final ArrayList vouchers;
   public final int viewType;
   public RadioButton selectedRadio = null;

   public VoucherTicketAdapter(Context context, ArrayList vouchers, VoucherAdapter listener) {
      this.viewType = 1;
      this.context = context;
      this.vouchers = vouchers;
      this.listener = listener;
   }

   @Override
   public int getItemCount() {
      // A null vouchers list throws here, so callers must pass a list.
      return this.vouchers.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      VoucherTicketViewHolder viewHolder = (VoucherTicketViewHolder)holder;
      if(this.viewType == 0) {
         final LPVoucher voucher = (LPVoucher)this.vouchers.get(position);
         final boolean allow_multiple_in_category = voucher.allow_multiple_in_category;
         // Colour branch: enabled CASH vouchers get the white ticket and a hidden disabled label,
         // but their text colours are left as they are. Other enabled vouchers also reset the
         // discount and merchant colours. Disabled vouchers use the dd and aa colours and show the
         // label.
         if("CASH".equalsIgnoreCase(voucher.voucher_category) && !voucher.isDisabledFlag()) {
            viewHolder.ticketView.setBackgroundColor(this.context.getResources().getColor(ColorRes.lp_white));
            viewHolder.ticketView.setDividerColor(this.context.getResources().getColor(ColorRes.lp_color_dd));
            viewHolder.disabledText.setVisibility(View.INVISIBLE);
         } else if(!voucher.isDisabledFlag()) {
            viewHolder.ticketView.setBackgroundColor(this.context.getResources().getColor(ColorRes.lp_white));
            viewHolder.ticketView.setDividerColor(this.context.getResources().getColor(ColorRes.lp_color_dd));
            // Discount text is black when the feature flag asks for the default colour, and the
            // theme's accent colour otherwise.
            if(FeatureFlags.useDefaultTextColor()) {
               viewHolder.discountText.setTextColor(this.context.getResources().getColor(ColorRes.lp_black));
            } else {
               viewHolder.discountText.setTextColor(this.context.getResources().getColor(ThemeSelector.getInstance().accentColor));
            }

            // Reset here because a recycled holder may still carry the aa colour from a disabled
            // voucher.
            viewHolder.merchantName.setTextColor(this.context.getResources().getColor(ColorRes.lp_black));
            viewHolder.disabledText.setVisibility(View.INVISIBLE);
         } else {
            viewHolder.ticketView.setBackgroundColor(this.context.getResources().getColor(ColorRes.lp_color_dd));
            viewHolder.ticketView.setDividerColor(this.context.getResources().getColor(ColorRes.lp_color_aa));
            viewHolder.discountText.setTextColor(this.context.getResources().getColor(ColorRes.lp_color_aa));
            viewHolder.merchantName.setTextColor(this.context.getResources().getColor(ColorRes.lp_color_aa));
            viewHolder.disabledText.setVisibility(View.VISIBLE);
         }

         // The same three-way split picks the control. Enabled CASH vouchers get a checkbox
         // handled by VoucherCheckListener, and other enabled ones a radio button handled by
         // VoucherRadioListener. Disabled ones get neither, and their row click is cleared so a
         // tap does nothing.
         if("CASH".equalsIgnoreCase(voucher.voucher_category) && !voucher.isDisabledFlag()) {
            viewHolder.radioButton.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The checked state comes from the voucher model, so a rebind after a selection change
            // shows it.
            viewHolder.checkBox.setChecked(voucher.isSelected());
            viewHolder.itemView.setOnClickListener(new VoucherCheckListener(this, voucher, viewHolder));
         } else if(!voucher.isDisabledFlag()) {
            viewHolder.radioButton.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.radioButton.setChecked(voucher.isSelected());
            viewHolder.itemView.setOnClickListener(new VoucherRadioListener(this, voucher, viewHolder));
         } else {
            viewHolder.radioButton.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(null);
         }

         viewHolder.merchantLogo.loadImage(voucher.image);
         viewHolder.merchantName.setText(voucher.merchant_name);
         viewHolder.discountText.setText(voucher.info_msg);
         // The expiry date is formatted first and passed as the single format argument of
         // lp_expiry_date.
         viewHolder.expiryText.setText(this.context.getString(StringResourceIds.lp_expiry_date, new Object[]{DateFormatUtils.formatExpiryDate(voucher.expired_at)}));
      } else if(this.viewType == 1) {
         final LPVoucherGroup voucherGroup = (LPVoucherGroup)this.vouchers.get(position);
         viewHolder.radioButton.setVisibility(View.GONE);
         viewHolder.checkBox.setVisibility(View.GONE);
         viewHolder.itemView.setOnClickListener(new TracedClickListener());
         viewHolder.merchantLogo.loadImage(voucherGroup.merchant_profile_image);
         viewHolder.merchantName.setText(voucherGroup.merchant_name);
         viewHolder.discountText.setText(voucherGroup.info_msg);
         viewHolder.expiryText.setText(this.context.getString(StringResourceIds.lp_expiry_date, new Object[]{DateFormatUtils.formatExpiryDate(voucherGroup.expired_at)}));
         // Group rows set the expiry icon and the expired colour on every bind.
         viewHolder.expiryText.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_expiry_icon, 0, 0, 0);
         viewHolder.expiryText.setTextColor(this.context.getResources().getColor(ColorRes.lp_voucher_expired_color));
         // Row taps go to VoucherGroupClickListener with the group at this position.
         viewHolder.itemView.setOnClickListener(new VoucherGroupClickListener(this, voucherGroup));
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_ticket_view, parent, false);
      ConstraintLayout ticketLayout = (ConstraintLayout)itemView.findViewById(ViewIds.lp_ticket_layout);
      // The ticket width is half the screen after two outer margins and one column gap, and the
      // height is 12/15 of that width. For example, (1080 - 2*16 - 8) / 2 = 520 wide and 520 * 12
      // / 15 = 416 high.
      int margin = this.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin);
      int gap = this.context.getResources().getDimensionPixelSize(DimenRes.lp_icon_title_gap);
      int col = (LPUtils.getScreenWidth(this.context) - 2 * margin - gap) / 2;
      ConstraintLayout.LayoutParams layoutFlags = new ConstraintLayout.LayoutParams(col, col * 12 / 15);
      ticketLayout.setLayoutParams(layoutFlags);
      return new VoucherTicketViewHolder(itemView);
   }
}
