/*
 * Shows one ad row of the home list. The constructor sizes the ad area to the full screen width at
 * a fixed aspect ratio and wires the learn-more text, so a tap moves the main activity's pager to
 * its fourth page, with each tap wrapped in Tracer enter and exit calls.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.utility.LPUtils;

public final class AdViewHolder extends RecyclerView.ViewHolder {
    public final HomeListAdapter host;

    public AdViewHolder(HomeListAdapter host, View itemView) {
        super(itemView);
        this.host = host;
        TextView learnMore = itemView.findViewById(ViewIds.lp_tv_learnmore);
        ConstraintLayout adLayout = itemView.findViewById(ViewIds.lp_ad_layout);
        var screenWidth = LPUtils.getScreenWidth(host.context);
        // Height keeps a 360:224 ratio to width, so a 1080-pixel screen gives an ad 1080 by 672
        // pixels.
        adLayout.setLayoutParams(new ConstraintLayout.LayoutParams(screenWidth, (screenWidth * 224) / 360));

        learnMore.setOnClickListener(this::onLearnMoreClick);

    }

    private void onLearnMoreClick (View view) {
        Tracer.enter(view);
        try {
            // Because of the finally block, Tracer.exit runs even if the page switch throws, which
            // keeps enter and exit paired.
            openRewardsTab(view);
        } finally {
            Tracer.exit();
        }
    }

    /**
     * The host adapter must have been built with an LPLiquidMainActivity as its context, or the
     * cast below throws; index 3 is the fourth page and true animates the scroll.
     */
    public final void openRewardsTab(View view) {
        ((LPLiquidMainActivity) host.context).viewPager.setCurrentItem(3, true);
    }
}
