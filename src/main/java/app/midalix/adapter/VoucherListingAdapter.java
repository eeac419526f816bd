/*
 * Binds up to five marketplace vouchers into listing rows and reports a tapped voucher's id to a
 * ResultListener. The constructor copies the first five entries into the inherited items list.
 * onBindViewHolder fills each row's image, merchant name, message and expiry line, colors the
 * expiry by the days left, and attaches a click handler. That handler goes through
 * handleVoucherClick to onVoucherClicked.
 */
package app.midalix.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.payment.ResultListener;
import app.resources.ColorRes;
import app.resources.Drawable2;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPMarketPlaceVoucher;
import widget.midalix.com.widget.utility.DateFormatUtils;

public final class VoucherListingAdapter extends VoucherCardAdapter {

    public VoucherListingAdapter(ArrayList<LPMarketPlaceVoucher> vouchers, ResultListener resultListener) {
        items = new ArrayList<>();
        listener = resultListener;
        // A null source leaves items empty. The loop visits every entry but keeps only indices 0
        // to 4, so eight vouchers give five rows.
        if (vouchers != null) {
            for (int i = 0; i < vouchers.size(); i++) {
                if (i < 5) {
                    items.add(vouchers.get(i));
                }
            }
        }
    }

    // Traced entry point for item clicks
    public static void handleVoucherClick(VoucherListingAdapter adapter, LPMarketPlaceVoucher voucher, View view) {
        Tracer.enter(view);
        try {
            adapter.onVoucherClicked(voucher, view);
            Tracer.exit();
        } catch (Throwable th) {
            Tracer.exit();
            throw th;
        }
    }

    public final void onVoucherClicked(LPMarketPlaceVoucher voucher, View view) {
        // With no listener set, the click does nothing.
        if (listener != null) {
            listener.onVoucherSelected(voucher.id);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Assumes every view holder bound here is a ListingViewHolder; any other type throws
        // ClassCastException.
        ListingViewHolder holder = (ListingViewHolder) viewHolder;
        LPMarketPlaceVoucher voucher = (LPMarketPlaceVoucher) items.get(position);
        Context context = holder.itemView.getContext();
        holder.holder.voucherView.setVisibility(View.VISIBLE);
        holder.holder.campaignInfo.setVisibility(View.GONE);
        holder.image.loadFitCenter(voucher.discount_cover_image);
        holder.title.setText(voucher.merchant_name);
        holder.subtitle.setText(voucher.info_msg);
        holder.price.setText(context.getString(StringResourceIds.lp_exp_date, new Object[]{DateFormatUtils.formatDate(voucher.redeem_end_at)}));
        int daysUntil = DateFormatUtils.daysUntil(voucher.redeem_end_at);
        // Zero to six days left shows the expiry icon in lp_voucher_expired_color. A past date
        // (negative) or seven or more days shows the clock icon in the generic text color. For
        // example, 3 gives the warning style, while 10 or -2 give the plain one.
        if (daysUntil < 0 || daysUntil >= 7) {
            holder.price.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_clock_icon, 0, 0, 0);
            holder.price.setTextColor(context.getResources().getColor(ColorRes.lp_genericTextColor));
        } else {
            holder.price.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_expiry_icon, 0, 0, 0);
            holder.price.setTextColor(context.getResources().getColor(ColorRes.lp_voucher_expired_color));
        }
        // The lambda captures this row's voucher. When the view is recycled and rebound, a new
        // listener replaces it, so a click always reports the voucher currently bound.
        holder.itemView.setOnClickListener(view -> {
            handleVoucherClick(this, voucher, view);
        });
    }
}
