/*
 * Supplies ViewPager pages that show up to five vouchers as large cards. instantiateItem inflates
 * and fills a page when the pager asks for it, adds it to the container and returns the view
 * itself as the page key. That is why isViewFromObject compares by identity and destroyItem
 * removes that same view. Clicks on a page go through VoucherCardClickListener to this adapter's
 * listener.
 */
package app.midalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import app.payment.ResultListener;
import app.resources.ColorRes;
import app.resources.Drawable2;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import app.midalix.ui.MarketplaceFragment;
import widget.midalix.com.widget.model.LPMarketPlaceVoucher;
import widget.midalix.com.widget.view.LPLazyImage;
import widget.midalix.com.widget.utility.DateFormatUtils;

public final class VoucherPagerAdapter extends PagerAdapter {

    public final Context context;
    public final ResultListener listener;
    public final ArrayList<LPMarketPlaceVoucher> vouchers;

    /**
     * The listener arrives as a MarketplaceFragment and is stored only as a ResultListener.
     */
    public VoucherPagerAdapter(Context context, ArrayList<LPMarketPlaceVoucher> vouchers, MarketplaceFragment resultListener) {
        this.context = context;
        this.listener = resultListener;
        this.vouchers = new ArrayList<>();

        // A null list gives zero pages. Only indices 0 to 4 are copied, so this matches the
        // five-row limit of VoucherListingAdapter.
        if (vouchers != null) {
            for (int i = 0; i < vouchers.size(); i++) {
                if (i <= 4) {
                    this.vouchers.add(vouchers.get(i));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.vouchers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflates with attachToRoot false and adds the view explicitly further down, so the
        // container holds it once.
        View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutResources.lp_voucher_card_big, container, false);
        LPMarketPlaceVoucher voucher = this.vouchers.get(position);
        final LPLazyImage cover = (LPLazyImage) view.findViewById(ViewIds.lp_voucher_cover);
        CardView discountInfo = (CardView) view.findViewById(ViewIds.lp_discount_info);
        TextView tvSavings = (TextView) view.findViewById(ViewIds.lp_tv_savings);
        TextView merchantName = (TextView) view.findViewById(ViewIds.lp_merchant_name);
        TextView description = (TextView) view.findViewById(ViewIds.lp_voucher_description);
        TextView expiry = (TextView) view.findViewById(ViewIds.lp_voucher_expiry);
        cover.loadFitCenter(voucher.discount_cover_image);
        merchantName.setText(voucher.merchant_name);
        description.setText(voucher.info_msg);
        expiry.setText(this.context.getString(StringResourceIds.lp_exp_date, new Object[]{DateFormatUtils.formatDate(voucher.redeem_end_at)}));
        int daysUntil = DateFormatUtils.daysUntil(voucher.redeem_end_at);
        // Same day thresholds as the listing rows: 0 to 6 days gives the expiry icon and color,
        // while a negative count or 7 or more gives the clock icon.
        if (daysUntil < 0 || daysUntil >= 7) {
            expiry.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_clock_icon, 0, 0, 0);
            expiry.setTextColor(this.context.getResources().getColor(ColorRes.lp_genericTextColor));
        } else {
            expiry.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_expiry_icon, 0, 0, 0);
            expiry.setTextColor(this.context.getResources().getColor(ColorRes.lp_voucher_expired_color));
        }
        view.setOnClickListener(new VoucherCardClickListener(this, voucher));
        // The returned view is the key the pager later passes back to isViewFromObject and
        // destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The object is the view instantiateItem returned, which is why it can be cast to View and
        // removed.
        container.removeView((View) view);
    }
}
