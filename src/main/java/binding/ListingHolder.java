/*
 * Holds the views of one listing card and exposes them under three sets of names: the layout's
 * own, the listing holder's and the campaign list's. The constructor stores the thirteen layout
 * views and then points each alias field at one of those same objects, so an alias and its source
 * are a single view. getRoot returns the card's FrameLayout.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import widget.midalix.com.widget.view.LPLazyImage;
import widget.midalix.com.widget.view.LPTextView;

/**
 * View binding of lp_voucher_card_small, a voucher or campaign listing card; image, title,
 * subtitle, price, imageContainer, badge and footer are the views under the names the listing
 * holder reads.
 */
public final class ListingHolder implements ViewBinding {
    public final FrameLayout root;
    public final LPTextView campaignExpiry;
    public final LinearLayout campaignInfo;
    public final LPTextView campaignTitle;
    public final CardView discountInfo;
    public final LinearLayout infoLayout;
    public final LPTextView merchantName;
    public final LPTextView savings;
    public final LPLazyImage cover;
    public final LPTextView description;
    public final LPTextView voucherExpiry;
    public final FrameLayout voucherLayout;
    public final FrameLayout voucherView;
    public final LPLazyImage image;
    public final LPTextView title;
    public final LPTextView subtitle;
    public final LPTextView price;
    public final View imageContainer;
    public final View badge;
    public final View footer;
    /** The same views under the names the campaign list reads. */
    public final View extraView;
    public final View dateIcon;
    public final LPTextView titleText;
    public final LPTextView dateText;

    /**
     * Aliases are taken from the parameters, not looked up again, so every alias is exactly as
     * null or non-null as the view it copies.
     */
    public ListingHolder(FrameLayout root, LPTextView campaignExpiry, LinearLayout campaignInfo, LPTextView campaignTitle,
                         CardView discountInfo, LinearLayout infoLayout, LPTextView merchantName, LPTextView savings,
                         LPLazyImage cover, LPTextView description, LPTextView voucherExpiry, FrameLayout voucherLayout,
                         FrameLayout voucherView) {
        this.root = root;
        this.campaignExpiry = campaignExpiry;
        this.campaignInfo = campaignInfo;
        this.campaignTitle = campaignTitle;
        this.discountInfo = discountInfo;
        this.infoLayout = infoLayout;
        this.merchantName = merchantName;
        this.savings = savings;
        this.cover = cover;
        this.description = description;
        this.voucherExpiry = voucherExpiry;
        this.voucherLayout = voucherLayout;
        this.voucherView = voucherView;
        // The listing holder's names: image is cover, title is merchantName, subtitle is
        // description, price is voucherExpiry, imageContainer is voucherView, badge is
        // discountInfo and footer is infoLayout. Renaming or retyping one of these layout views
        // changes its alias too.
        this.image = cover;
        this.title = merchantName;
        this.subtitle = description;
        this.price = voucherExpiry;
        this.imageContainer = voucherView;
        this.badge = discountInfo;
        this.footer = infoLayout;
        // extraView and footer both point at infoLayout, so hiding or changing one through either
        // name affects the other.
        this.extraView = infoLayout;
        // dateIcon is the campaignInfo LinearLayout, not an image view, and titleText and dateText
        // are the campaign title and expiry texts.
        this.dateIcon = campaignInfo;
        this.titleText = campaignTitle;
        this.dateText = campaignExpiry;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
