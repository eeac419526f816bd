/*
 * BaseAdapter for merchant voucher cards, capped at five merchants. The constructor copies the
 * first entries and computes one card height from the screen width. getView inflates or reuses a
 * row, forces that height on its CardView, and fills in the icon, name, classification and an
 * optional count badge.
 */
package app.midalix.adapter;

import app.midalix.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;

import widget.midalix.com.widget.model.LPMarketplaceMerchant;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPLazyImage;

public final class MerchantVoucherAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList merchants;
    public final int itemHeight;

    public MerchantVoucherAdapter(Context context, ArrayList merchants) {
        this.context = context;

        // The adapter keeps its own list, so later changes to the caller's list do not show here;
        // a null argument yields an empty list.
        this.merchants = new ArrayList();
        if (merchants != null) {
            // i <= 4 keeps indices 0 to 4, so eight merchants in gives five out.
            for (int i = 0; i < merchants.size() && i <= 4; i++) this.merchants.add(merchants.get(i));
        }

        // The height is the screen width minus the reserved padding on both sides, scaled by
        // 80/306 with integer math. For example, width 1080 and padding 24 give (1080 - 48) * 80 /
        // 306 = 269.
        this.itemHeight = (LPUtils.getScreenWidth(context) -
                context.getResources().getDimensionPixelSize(R.dimen.lp_view_margin_reserved_padding) * 2) * 80 / 306;
    }

    @Override
    public int getCount() {
        return merchants.size();
    }

    @Override
    public Object getItem(int position) {
        return (LPMarketplaceMerchant) merchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // There is no view holder, so findViewById runs on every bind, whether or not the view is
        // reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lp_merchant_voucher_item, parent, false);
        }

        LPMarketplaceMerchant merchant = (LPMarketplaceMerchant) merchants.get(position);

        final CardView cardView = (CardView) view.findViewById(R.id.lp_cardview_merchant_voucher);
        final LPLazyImage icon = (LPLazyImage) view.findViewById(R.id.lp_merchant_icon);
        final TextView name = (TextView) view.findViewById(R.id.lp_merchant_name);
        final TextView category = (TextView) view.findViewById(R.id.lp_merchant_category);
        final TextView amount = (TextView) view.findViewById(R.id.lp_voucher_amount);

        cardView.getLayoutParams().height = itemHeight;

        icon.loadImage(merchant.merchant_image);
        name.setText(merchant.merchant_name);
        category.setText(merchant.classification);
        // The badge is shown only for a positive count and set back to GONE otherwise, so recycled
        // rows never keep a stale count.
        if (merchant.count > 0) {
            amount.setVisibility(View.VISIBLE);
            amount.setText(String.valueOf(merchant.count));
        } else {
            amount.setVisibility(View.GONE);
        }

        return view;
    }
}
