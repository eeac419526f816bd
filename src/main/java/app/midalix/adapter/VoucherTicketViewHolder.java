/*
 * Looks up each ticket view once by id: merchant name, discount text, logo image, expiry and
 * disabled labels, and the ticket view whose fill and divider colours the adapter sets for each
 * voucher state.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.view.LPLazyImage;
import widget.midalix.com.widget.view.LPTicketView;

/**
 * Views of one voucher ticket. Both a checkbox and a radio button exist; VoucherTicketAdapter shows
 * at most one of them per row.
 */
public final class VoucherTicketViewHolder extends RecyclerView.ViewHolder {
   public final TextView merchantName;
   public final TextView discountText;
   public final LPLazyImage merchantLogo;
   public final LPTicketView ticketView;
   public final TextView expiryText;
   public final TextView disabledText;
   /**
    * No listeners are set on checkBox or radioButton here; VoucherTicketAdapter attaches the click
    * to itemView instead, so a tap anywhere on the ticket reaches the listener.
    */
   public final CheckBox checkBox;
   public final RadioButton radioButton;

   public VoucherTicketViewHolder(View itemView) {
      super(itemView);
      this.checkBox = (CheckBox)itemView.findViewById(ViewIds.lp_voucher_checkbox);
      this.radioButton = (RadioButton)itemView.findViewById(ViewIds.lp_voucher_radio);
      this.merchantName = (TextView)itemView.findViewById(ViewIds.lp_tv_merchant);
      this.discountText = (TextView)itemView.findViewById(ViewIds.lp_tv_discount);
      this.expiryText = (TextView)itemView.findViewById(ViewIds.lp_tv_expdate);
      this.disabledText = (TextView)itemView.findViewById(ViewIds.lp_disabled_text);
      // ticketView is an LPTicketView, so the adapter can set its background and divider colours
      // separately.
      this.ticketView = (LPTicketView)itemView.findViewById(ViewIds.ticketView);
      this.merchantLogo = (LPLazyImage)itemView.findViewById(ViewIds.merchant_logo);
   }
}
