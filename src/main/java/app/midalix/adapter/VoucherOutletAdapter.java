/*
 * A ViewPager adapter that builds each outlet page as a plain TextView in code. instantiateItem
 * joins the outlet's non-empty details with newlines and adds the view to the container, and
 * destroyItem removes it. isViewFromObject matches by identity because the view itself is the key
 * object.
 */
package app.midalix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import widget.midalix.com.widget.model.LPMerchantOutlet;
import widget.midalix.com.widget.model.LPOutletAddress;

/**
 * One page per outlet of the voucher's merchant: its name, address, telephone and nearest MRT.
 */
public final class VoucherOutletAdapter extends PagerAdapter {
    public final Context context;
    public final ArrayList<LPMerchantOutlet> outlets;

    public VoucherOutletAdapter(Context context, ArrayList<LPMerchantOutlet> outlets) {
        this.context = context;
        this.outlets = outlets;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never asked for one.
        return outlets == null ? 0 : outlets.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LPMerchantOutlet outlet = outlets.get(position);
        ArrayList<String> lines = new ArrayList<>();
        lines.add(outlet.outlet_name);
        LPOutletAddress address = outlet.outlet_address;
        // Without an address object, the page holds only the name, telephone and MRT lines.
        if (address != null) {
            lines.add(address.address_line_1);
            lines.add(address.address_line_2);
            lines.add(address.address_line_3);
            lines.add(address.postal_code);
        }
        // An empty telephone or MRT value becomes null rather than a bare prefix, so the removeIf
        // below drops it.
        lines.add(TextUtils.isEmpty(outlet.outlet_tel) ? null : "Tel: " + outlet.outlet_tel);
        lines.add(TextUtils.isEmpty(outlet.nearest_mrt) ? null : "MRT: " + outlet.nearest_mrt);
        // Removes null and empty entries. For example, a name, one address line and a postal code
        // with the other fields blank give three lines with no blank gaps.
        lines.removeIf(TextUtils::isEmpty);
        TextView page = new TextView(context);
        page.setText(TextUtils.join("\n", lines));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
