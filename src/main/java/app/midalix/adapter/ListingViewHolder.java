/*
 * Wraps a ListingHolder binding for a voucher listing card and exposes its image and text views.
 * It hides the badge and sizes the image box using VoucherCardAdapter.computeCardSize. When the
 * adapter is enabled, it also shrinks the footer to wrap its content and centres the image with a
 * bottom margin.
 */
package app.midalix.adapter;

import android.content.Context;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import binding.ListingHolder;
import app.resources.DimenRes;
import widget.midalix.com.widget.view.LPLazyImage;
import widget.midalix.com.widget.view.LPTextView;

public final class ListingViewHolder extends RecyclerView.ViewHolder {
    public final ListingHolder holder;
    public final LPLazyImage image;
    public final LPTextView title;
    public final LPTextView subtitle;
    public final LPTextView price;

    public ListingViewHolder(VoucherCardAdapter voucherCardAdapter, ListingHolder holder) {
        // The binding's root becomes this holder's itemView, so the itemView context used below is
        // that of the root.
        super(holder.root);

        this.holder = holder;
        image = holder.image;
        title = holder.title;
        subtitle = holder.subtitle;
        price = holder.price;

        View imageContainer = holder.imageContainer;
        View badge = holder.badge;

        // The badge is hidden for every row built by this holder; nothing here shows it again.
        badge.setVisibility(View.GONE);

        // Set image box size
        Context context = itemView.getContext();
        Size cardSize = VoucherCardAdapter.computeCardSize(context);
        // The image box takes the exact computed card size in pixels.
        FrameLayout.LayoutParams box = new FrameLayout.LayoutParams(
                cardSize.getWidth(),
                cardSize.getHeight()
        );

        // Only the enabled case changes the footer and the centring. Otherwise the box keeps its
        // default gravity and no margin.
        if (voucherCardAdapter.enabled) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, // width
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT  // height
            );

            holder.footer.setLayoutParams(params);

            box.gravity = Gravity.CENTER;
            box.bottomMargin = context.getResources().getDimensionPixelSize(DimenRes.lp_margin_5);
        }

        // Applied in both branches, so the image container always gets the computed size.
        imageContainer.setLayoutParams(box);
    }
}
