/*
 * Finds the carousel pager and its dot indicator, then sizes the enclosing card to the screen
 * width. The holder keeps the pager and tab fields for the adapter to bind.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.resources.DimenRes;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public final class CarouselViewHolder extends RecyclerView.ViewHolder {
    public final ViewPager pager;
    public final TabLayout tabDots;

    public CarouselViewHolder(
            final HomeListAdapter parent,
            View inflate
    ) {
        super(inflate);
        pager = (ViewPager) inflate.findViewById(ViewIds.square_pager);
        tabDots = (TabLayout) inflate.findViewById(ViewIds.tabDots);
        CardView container = (CardView) inflate.findViewById(ViewIds.lp_carousell_view);

        int padding = parent.context.getResources().getDimensionPixelSize(DimenRes.lp_view_margin_reserved_padding);
        int width = LPUtils.getScreenWidth(parent.context);
        // Reserved padding is taken off both sides. A 1080 px screen with 24 px padding leaves a
        // width of 1032.
        width -= padding * 2;
        // Height keeps a 287:306 ratio to width with integer truncation: 1032 * 287 / 306 = 967.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 287 / 306);
        container.setLayoutParams(params);
    }
}
