/*
 * Lists voucher history entries, one LPVoucherHistory per row, in a RecyclerView with a single row
 * layout. Binding loads the merchant image, then styles the row by availability. Available entries
 * are opaque with black text. Unavailable ones are greyed with a zero-saturation color filter, the
 * lp_color_c6 text color and 30% alpha. Each row also shows the name, info message and formatted
 * expiry date, hides the quantity, and opens details on click.
 */
package app.midalix.adapter;

import app.midalix.R;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import widget.midalix.com.widget.activity.LPVoucherHistoryActivity;
import widget.midalix.com.widget.model.LPVoucherHistory;
import widget.midalix.com.widget.utility.DateFormatUtils;

/**
 * Voucher history adapter
 */
public final class VoucherHistoryAdapter extends RecyclerView.Adapter {

    public final LPVoucherHistoryActivity activity;
    /**
     * The list is held by reference, and getItemCount reads its size directly, so it must be
     * non-null.
     */
    public ArrayList history;

    public VoucherHistoryAdapter(LPVoucherHistoryActivity activity, ArrayList history) {
        this.activity = activity;
        this.history = history;
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_vouchers_my_vouchers_item, parent, false);
        return new VoucherMerchantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final VoucherMerchantViewHolder merchantViewHolder = (VoucherMerchantViewHolder) holder;
        LPVoucherHistory merchantVouchers = (LPVoucherHistory) history.get(position);

        // A null entry skips binding, leaving the recycled row's old content and click listener in
        // place.
        if (merchantVouchers != null) {

            merchantViewHolder.merchantIcon.loadImage(merchantVouchers.merchant_profile_image);
            if (merchantVouchers.is_available) {
                merchantViewHolder.merchantIcon.setAlpha(1.0f);
                merchantViewHolder.merchantName.setTextColor(activity.getResources().getColor(R.color.lp_black));
                merchantViewHolder.discount.setTextColor(activity.getResources().getColor(R.color.lp_black));
            } else {
                // The filter goes on the drawable present at bind time; when there is none, only
                // the alpha and text colors dim the row.
                Drawable imgDisabled = merchantViewHolder.merchantIcon.getDrawable();
                if (imgDisabled != null) {
                    final ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 maps every color to grey.
                    matrix.setSaturation(0f);
                    imgDisabled.setColorFilter(new ColorMatrixColorFilter(matrix));
                }
                merchantViewHolder.merchantName.setTextColor(activity.getResources().getColor(R.color.lp_color_c6));
                merchantViewHolder.discount.setTextColor(activity.getResources().getColor(R.color.lp_color_c6));
                merchantViewHolder.merchantIcon.setAlpha(0.3f);
            }
            merchantViewHolder.merchantName.setText(merchantVouchers.merchant_name);
            merchantViewHolder.discount.setText(merchantVouchers.info_msg);
            merchantViewHolder.quantity.setVisibility(View.GONE);
            // The expiry date is formatted by DateFormatUtils and inserted into the lp_exp_date
            // string.
            merchantViewHolder.expiryDate.setText(activity.getString(R.string.lp_exp_date, DateFormatUtils.format(merchantVouchers.expiry_date)));
            // A new listener is set on each bind, so a recycled row opens the entry it now shows.
            merchantViewHolder.itemView.setOnClickListener(new VoucherDetailsClickListener(this, merchantVouchers));
        }
    }
}
