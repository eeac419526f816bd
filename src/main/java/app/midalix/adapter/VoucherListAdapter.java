/*
 * Drives a RecyclerView that shows one of three lists, chosen by type: 0 for marketplace vouchers,
 * 1 for marketplace merchants, 2 for voucher groups. getItemCount and getItemViewType both size
 * against the list for that type. When showLoading is set, the last position is drawn as a
 * progress row instead of its item. onCreateViewHolder maps the view type and list type to a
 * holder. onBindViewHolder fills the holder and attaches click listeners that receive this adapter
 * and the bound item. removeLoadingItem clears the flag and drops the last voucher or merchant.
 */
package app.midalix.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.payment.ResultListener;
import app.resources.ColorRes;
import app.resources.Drawable2;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.model.LPMarketPlaceVoucher;
import widget.midalix.com.widget.model.LPMarketplaceMerchant;
import widget.midalix.com.widget.model.LPVoucherGroup;
import widget.midalix.com.widget.utility.DateFormatUtils;

public final class VoucherListAdapter extends RecyclerView.Adapter {
    
    public final Context context;
    /**
     * Selects the list and the layout: 0 vouchers, 1 merchants, 2 groups. Any other value gives
     * zero items.
     */
    public final int type;
    /**
     * Stored only as an Object; the bind code shown here never reads it.
     */
    public final Object listener;
    public final ArrayList merchants = new ArrayList();
    public ArrayList vouchers = new ArrayList();
    public ArrayList groups = new ArrayList();
    /**
     * When true, the last real position is rendered as the loading spinner. No extra row is added
     * for it.
     */
    public boolean showLoading = false;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder returnValue = null;
        // Vouchers (type 0) and groups (type 2) share the big voucher card layout.
        if (viewType == 0 && (this.type == 0 || this.type == 2)) {
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            View inflate = from.inflate(LayoutResources.lp_voucher_card_big, parent, false);
            returnValue = new VoucherCardHolder(this, inflate);
        } else if (viewType == 0) {
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            View inflate = from.inflate(LayoutResources.lp_merchant_voucher_item, parent, false);
            returnValue = new MerchantVoucherViewHolder(this, inflate);
        } else {
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            View inflate = from.inflate(LayoutResources.lp_item_progress, parent, false);
            returnValue = new LoadMoreViewHolder(inflate);
        }
        return returnValue;
    }

    /**
     * The result listener is kept in the untyped listener field.
     */
    public VoucherListAdapter(Context context, int type, ResultListener obj) {
        this.context = context;
        this.type = type;
        this.listener = obj;
    }

    @Override
    public final int getItemCount() {
        // Counts only the list that matches type. A null list, or a type outside 0 to 2, counts as
        // zero rows.
        if (this.type == 1 && this.merchants != null) {
            return this.merchants.size();
        } else if (this.type == 0 && this.vouchers != null) {
            return this.vouchers.size();
        } else if (this.type == 2 && this.groups != null) {
            return this.groups.size();
        } else {
            return 0;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Starts at -1, so for an unknown type itemCount - 1 is -2 and no position can match the
        // loader check.
        int itemCount = -1;

        if (this.type == 1 && this.merchants != null) {
            itemCount = this.merchants.size();
        } else if (this.type == 0 && this.vouchers != null) {
            itemCount = this.vouchers.size();
        } else if (this.type == 2 && this.groups != null) {
            itemCount = this.groups.size();
        }

        // With 10 items and showLoading true, position 9 returns 1 (the loader) and positions 0 to
        // 8 return 0.
        if (position == itemCount - 1 && this.showLoading) {
            return 1;
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int itemViewType = this.getItemViewType(position);
        if (itemViewType == 1) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            // The progress layout's image must hold an AnimationDrawable, or this cast throws
            // ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadMoreViewHolder.loadMoreGif.getDrawable();
            // Starting only when it is not already running avoids restarting the animation each
            // time the row is rebound.
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
            return;
        } else if (this.type == 1) {
            LPMarketplaceMerchant lPMarketplaceMerchant = (LPMarketplaceMerchant) this.merchants.get(position);
            MerchantVoucherViewHolder merchantVoucherViewHolder = (MerchantVoucherViewHolder) holder;
            merchantVoucherViewHolder.icon.loadImage(lPMarketplaceMerchant.merchant_image);
            merchantVoucherViewHolder.name.setText(lPMarketplaceMerchant.merchant_name);
            merchantVoucherViewHolder.category.setText(lPMarketplaceMerchant.classification);
            // The count badge shows only for a positive count and is hidden for zero or below.
            if (lPMarketplaceMerchant.count > 0) {
                merchantVoucherViewHolder.amount.setVisibility(View.VISIBLE);
                merchantVoucherViewHolder.amount.setText(String.valueOf(lPMarketplaceMerchant.count));
            } else {
                merchantVoucherViewHolder.amount.setVisibility(View.GONE);
            }
            MerchantClickListener merchantClickListener = new MerchantClickListener(this, lPMarketplaceMerchant);
            merchantVoucherViewHolder.itemView.setOnClickListener(merchantClickListener);
            return;
        } else if (this.type == 0) {
            LPMarketPlaceVoucher lPMarketPlaceVoucher = (LPMarketPlaceVoucher) this.vouchers.get(position);
            VoucherCardHolder voucherCardHolder = (VoucherCardHolder) holder;
            voucherCardHolder.coverImage.loadFitCenter(lPMarketPlaceVoucher.discount_cover_image);
            voucherCardHolder.merchantName.setText(lPMarketPlaceVoucher.merchant_name);
            voucherCardHolder.descriptionText.setText(lPMarketPlaceVoucher.info_msg);
            // Formats the expiry string resource, with the formatted redeem end date as its single
            // argument.
            int localString = StringResourceIds.lp_exp_date;
            Object[] arrayOfObjects = new Object[1];

            String dateStr = DateFormatUtils.formatDate(lPMarketPlaceVoucher.redeem_end_at);
            arrayOfObjects[0] = dateStr;

            String string = context.getString(localString, arrayOfObjects);
            voucherCardHolder.expiryText.setText(string);
            
            int daysLeft = DateFormatUtils.daysUntil(lPMarketPlaceVoucher.redeem_end_at);
            // A voucher ending in 0 to 6 days gets the expiry icon and the expired colour. For
            // example, 3 days shows the warning, while 7 days, or -1 for a past date, shows the
            // clock icon and the normal text colour.
            if (daysLeft >= 0 && daysLeft < 7) {
                // Both branches set both the icon and the colour, so a recycled card never keeps
                // the previous item's styling.
                voucherCardHolder.expiryText.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_expiry_icon, 0, 0, 0);
                int voucherExpiredColor = this.context.getResources().getColor(ColorRes.lp_voucher_expired_color);
                voucherCardHolder.expiryText.setTextColor(voucherExpiredColor);
            } else {
                voucherCardHolder.expiryText.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_clock_icon, 0, 0, 0);
                int voucherNormalColor = this.context.getResources().getColor(ColorRes.lp_genericTextColor);
                voucherCardHolder.expiryText.setTextColor(voucherNormalColor);
            }

            // The card tap and the save button get separate listeners, each built with this
            // adapter and the bound voucher.
            VoucherActionClickListener voucherClickListener = new VoucherActionClickListener(this, lPMarketPlaceVoucher);
            voucherCardHolder.itemView.setOnClickListener(voucherClickListener);
            RedeemClickListener saveVoucherListener = new RedeemClickListener(this, lPMarketPlaceVoucher);
            voucherCardHolder.saveButton.setOnClickListener(saveVoucherListener);
            return;
        } else if (this.type == 2) {
            LPVoucherGroup lPVoucherGroup = (LPVoucherGroup) this.groups.get(position);
            VoucherCardHolder voucherCardHolder = (VoucherCardHolder) holder;
            voucherCardHolder.coverImage.loadFitCenter(lPVoucherGroup.cover_image);
            voucherCardHolder.merchantName.setText(lPVoucherGroup.merchant_name);
            voucherCardHolder.descriptionText.setText(lPVoucherGroup.info_msg);
            int localString = StringResourceIds.lp_exp_date;
            Object[] arrayOfObjects = new Object[1];

            String dateStr = DateFormatUtils.formatDate(lPVoucherGroup.redeem_end_at);
            arrayOfObjects[0] = dateStr;

            String string = context.getString(localString, arrayOfObjects);
            voucherCardHolder.expiryText.setText(string);
            
            int daysLeft = DateFormatUtils.daysUntil(lPVoucherGroup.redeem_end_at);
            // Applies the same 0-to-6-day warning rule as vouchers, here to the group's redeem end
            // date.
            if (daysLeft >= 0 && daysLeft < 7) {
                voucherCardHolder.expiryText.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_expiry_icon, 0, 0, 0);
                int voucherExpiredColor = this.context.getResources().getColor(ColorRes.lp_voucher_expired_color);
                voucherCardHolder.expiryText.setTextColor(voucherExpiredColor);
            } else {
                voucherCardHolder.expiryText.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_clock_icon, 0, 0, 0);
                int voucherNormalColor = this.context.getResources().getColor(ColorRes.lp_genericTextColor);
                voucherCardHolder.expiryText.setTextColor(voucherNormalColor);
            }

            // Groups use their own detail and redeem listeners in place of the voucher ones.
            VoucherDetailClickListener voucherClickListener = new VoucherDetailClickListener(this, lPVoucherGroup);
            voucherCardHolder.itemView.setOnClickListener(voucherClickListener);
            VoucherRedeemClickListener saveVoucherListener = new VoucherRedeemClickListener(this, lPVoucherGroup);
            voucherCardHolder.saveButton.setOnClickListener(saveVoucherListener);
            return;
        }
    }

    /**
     * Clears the loader flag first. Because the loader is drawn over the last real item, that item
     * is then removed from the list. For example, with 10 vouchers, index 9 is removed and
     * notifyItemRemoved(9) is called. For type 2, only the flag is cleared.
     */
    public final void removeLoadingItem() {
        this.showLoading = false;
        if (this.type == 1 && this.merchants != null && this.merchants.size() != 0) {
            int itemCount = this.merchants.size();
            int lastPosition = itemCount - 1;
            LPMarketplaceMerchant lPMarketplaceMerchant = (LPMarketplaceMerchant) this.merchants.get(lastPosition);
            // A null last element is left in place, and no removal is notified.
            if (lPMarketplaceMerchant != null) {
                this.merchants.remove(lastPosition);
                notifyItemRemoved(lastPosition);
            }
        } else if (this.type == 0 && this.vouchers != null && this.vouchers.size() != 0) {
            int itemCount = this.vouchers.size();
            int lastPosition = itemCount - 1;
            LPMarketPlaceVoucher lPMarketPlaceVoucher = (LPMarketPlaceVoucher) this.vouchers.get(lastPosition);
            if (lPMarketPlaceVoucher != null) {
                this.vouchers.remove(lastPosition);
                notifyItemRemoved(lastPosition);
            }
        }
    }
}
