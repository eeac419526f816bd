/*
 * Builds the vouchers screen from a list of LPVoucherGroup entries, each carrying the view type it
 * wants. onCreateViewHolder maps type 1 to a section hosting a VoucherTicketAdapter over the
 * group's data, type 2 to the header with how-to-use and history buttons, and every other type to
 * a single voucher row. onBindViewHolder fills only types 1 and 0, so the header is never bound,
 * and a type outside 0 to 2 gets a voucher row that stays empty. The header reads the listener
 * fragment.
 */
package app.midalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.midalix.ui.VouchersFragment;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.model.LPVoucher;
import widget.midalix.com.widget.model.LPVoucherGroup;
import widget.midalix.com.widget.utility.DateFormatUtils;

/**
 * RecyclerView adapter for the vouchers list.
 * Supports three view types: expiring-voucher section (1), the history / how-to-use header row (2),
 * and individual voucher items (0 and any other type).
 */
public final class VoucherAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final VouchersFragment listener;
    /**
     * When this is null the item count is 0. The field is public and not final, so code that swaps
     * it must notify the adapter for RecyclerView to redraw.
     */
    public ArrayList vouchers;

    @Override
    public int getItemViewType(int position) {
        return ((LPVoucherGroup) this.vouchers.get(position)).viewType;
    }

    @Override
    public int getItemCount() {
        if (this.vouchers == null) {
            return 0;
        }
        return this.vouchers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutResources.lp_vouchers_expiring_voucher_view, parent, false);
            return new VoucherListHolder(this, view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutResources.lp_myvoucher_section, parent, false);
            return new VoucherHistoryViewHolder(this, view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutResources.lp_vouchers_my_vouchers_item, parent, false);
            return new VoucherItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LPVoucherGroup voucherGroup = (LPVoucherGroup) this.vouchers.get(position);
        int viewType = ((LPVoucherGroup) this.vouchers.get(position)).viewType;
        if (voucherGroup != null) {
            if (viewType == 1) {
                VoucherListHolder pagerHolder = (VoucherListHolder) holder;
                // Both visibilities are set on every bind, so a recycled holder cannot keep an
                // earlier state.
                pagerHolder.voucherList.setVisibility(View.VISIBLE);
                pagerHolder.emptyLayout.setVisibility(View.GONE);
                // A new VoucherTicketAdapter is created on every bind of this section, with this
                // adapter passed as its third argument.
                VoucherTicketAdapter pagerAdapter = new VoucherTicketAdapter(this.context, voucherGroup.data, this);
                pagerHolder.voucherList.setAdapter(pagerAdapter);
            } else if (viewType == 0) {
                VoucherItemHolder itemHolder = (VoucherItemHolder) holder;
                itemHolder.merchantIcon.loadImage(voucherGroup.merchant_profile_image);
                itemHolder.merchantName.setText(voucherGroup.merchant_name);
                itemHolder.discountView.setText(voucherGroup.info_msg);
                int qty = voucherGroup.count;
                // The quantity text is set only for counts above zero. For 0 or less, the label
                // is cleared.
                if (qty > 0) {
                    itemHolder.quantityView.setText(this.context.getString(StringResourceIds.lp_qty_xx, new Object[]{Integer.valueOf(qty)}));
                } else {
                    itemHolder.quantityView.setText("");
                }
                // The expiry date goes through DateFormatUtils before it fills the lp_exp_date
                // format.
                itemHolder.expiryDateView.setText(this.context.getString(StringResourceIds.lp_exp_date, new Object[]{DateFormatUtils.formatDate(voucherGroup.expired_at)}));
                // A new listener carrying the current group is attached on each bind, so a
                // recycled row never acts on the group it showed before.
                itemHolder.itemView.setOnClickListener(new VoucherGroupFragmentClickListener(this, voucherGroup));
            }
        }
    }

    public VoucherAdapter(Context context, ArrayList vouchers, VouchersFragment listener) {
        this.context = context;
        this.vouchers = vouchers;
        this.listener = listener;
    }

    /** A voucher of the expiring list ticked or unticked: the list is drawn again with its new state. */
    public final void onVoucherSelected(LPVoucher voucher, boolean wasSelected) {
        // The arguments are not read. notifyDataSetChanged rebinds every row, which also rebuilds
        // the expiring section's ticket adapter.
        notifyDataSetChanged();
    }
}
