/*
 * Base adapter for lists of small voucher cards. It supplies card sizing, the item count taken
 * from items, and holder creation. Holder creation inflates the voucher card layout, checks that
 * every expected child view is present, and wraps the found views in a ListingHolder for a
 * ListingViewHolder. Subclasses provide the binding. computeCardSize derives a card's pixel size
 * from the screen width, so that two cards split the usable width, each widened by twice the
 * corner inset.
 */
package app.midalix.adapter;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.payment.ResultListener;
import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.ViewIds;
import binding.ListingHolder;
import androidx.viewbinding.ViewBindings;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPLazyImage;
import widget.midalix.com.widget.view.LPTextView;

/**
 * Subclasses must implement onBindViewHolder. items must be assigned before the list asks for its
 * count.
 */
public abstract class VoucherCardAdapter extends RecyclerView.Adapter {
    public ArrayList items;
    /**
     * listener and enabled are not read in this class; enabled defaults to true.
     */
    public ResultListener listener;
    public boolean enabled = true;

    /**
     * Steps: inset = elevation + corner radius x (1 - cos 45°), truncated; usable = screen width -
     * 2 view margins - the lp_margin_10 margin; width = (usable + 4 x inset) / 2; height = width x
     * 188 / 156 + 2 x inset, using integer division throughout. Example: elevation 4, corner 8,
     * margin 10, view margin 16 and screen 1080 give inset 6, usable 1038, width 531 and height
     * 639 + 12 = 651.
     */
    public static Size computeCardSize(Context ctx) {
        final float cardElevation = ctx.getResources().getDimensionPixelSize(DimenRes.lp_elevation);
        final float cardRadius = ctx.getResources().getDimensionPixelSize(DimenRes.lp_small_card_corner_radius);
        // A rounded corner's arc lies r x (1 - cos 45°), about 0.293r, in from each edge at its
        // 45° point. Adding the elevation gives the inset, truncated to whole pixels.
        final int radius = (int) (cardElevation + cardRadius * (1.0 - Math.cos(Math.toRadians(45))));

        final int margin = ctx.getResources().getDimensionPixelSize(DimenRes.lp_margin_10);

        final int screenWidth = LPUtils.getScreenWidth(ctx) - ctx.getResources().getDimensionPixelSize(DimenRes.lp_view_margin) * 2 - margin;
        final int viewWidth = (screenWidth + radius * 4) / 2;
        // The multiplication comes before the division, so the 188/156 ratio is not truncated to 1
        // by integer arithmetic.
        final int viewHeight = viewWidth * 188 / 156 + 2 * radius;

        return new Size(viewWidth, viewHeight);
    }

    @Override
    public final int getItemCount() {
        // Throws if items was never assigned.
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated unattached, because RecyclerView attaches the holder's view itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutResources.lp_voucher_card_small, parent, false);
        // Look up every required child; the first missing one is reported by its resource name
        int id = ViewIds.button_save_voucher;
        // The save button, card view, guideline and price are only checked for presence; they are
        // not passed into the binding.
        if ((ImageButton) ViewBindings.findChildViewById(view, id) != null) {
            id = ViewIds.lp_campaign_expiry;
            LPTextView campaignExpiry = (LPTextView) ViewBindings.findChildViewById(view, id);
            if (campaignExpiry != null) {
                id = ViewIds.lp_campaign_info;
                LinearLayout campaignInfo = (LinearLayout) ViewBindings.findChildViewById(view, id);
                if (campaignInfo != null) {
                    id = ViewIds.lp_campaign_title;
                    LPTextView campaignTitle = (LPTextView) ViewBindings.findChildViewById(view, id);
                    if (campaignTitle != null) {
                        id = ViewIds.lp_card_view;
                        if ((CardView) ViewBindings.findChildViewById(view, id) != null) {
                            id = ViewIds.lp_discount_info;
                            CardView discountInfo = (CardView) ViewBindings.findChildViewById(view, id);
                            if (discountInfo != null) {
                                id = ViewIds.lp_guideline;
                                if ((Guideline) ViewBindings.findChildViewById(view, id) != null) {
                                    id = ViewIds.lp_ll_info;
                                    LinearLayout infoLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (infoLayout != null) {
                                        id = ViewIds.lp_merchant_name;
                                        LPTextView merchantName = (LPTextView) ViewBindings.findChildViewById(view, id);
                                        if (merchantName != null) {
                                            id = ViewIds.lp_tv_savings;
                                            LPTextView savings = (LPTextView) ViewBindings.findChildViewById(view, id);
                                            if (savings != null) {
                                                id = ViewIds.lp_voucher_cover;
                                                LPLazyImage cover = (LPLazyImage) ViewBindings.findChildViewById(view, id);
                                                if (cover != null) {
                                                    id = ViewIds.lp_voucher_description;
                                                    LPTextView description = (LPTextView) ViewBindings.findChildViewById(view, id);
                                                    if (description != null) {
                                                        id = ViewIds.lp_voucher_expiry;
                                                        LPTextView voucherExpiry = (LPTextView) ViewBindings.findChildViewById(view, id);
                                                        if (voucherExpiry != null) {
                                                            id = ViewIds.lp_voucher_price;
                                                            if ((LPTextView) ViewBindings.findChildViewById(view, id) != null) {
                                                                // The inflated root must be a FrameLayout. It is
                                                                // passed to ListingHolder twice: once as the root
                                                                // and once as one of the named views.
                                                                FrameLayout root = (FrameLayout) view;
                                                                id = ViewIds.lp_voucher_view;
                                                                FrameLayout voucherView = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                                                if (voucherView != null) {
                                                                    // Views go in constructor order. Swapping arguments
                                                                    // would misassign views of the same type, such as
                                                                    // the several LPTextViews, without a compile error.
                                                                    final ListingHolder rawBinding = new ListingHolder(root,
                                                                            campaignExpiry, campaignInfo, campaignTitle,
                                                                            discountInfo, infoLayout, merchantName, savings,
                                                                            cover, description, voucherExpiry, root,
                                                                            voucherView);
                                                                    return new ListingViewHolder(this, rawBinding);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName returns the qualified package:type/name form used in the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
