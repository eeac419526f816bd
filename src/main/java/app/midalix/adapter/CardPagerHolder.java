/*
 * Holds the card-pager section of a PayListAdapter list. It caches the section title and message
 * views and takes the ViewPager out of the LPCardPagerContainer to set it up. It also makes the
 * "Top Up" text in the message clickable through a span built from the parent adapter's callback.
 */
package app.midalix.adapter;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.campaign.ScalePageTransformer;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.TextSpanHelper;
import widget.midalix.com.widget.view.LPCardPagerContainer;

public final class CardPagerHolder extends RecyclerView.ViewHolder {

    public final ViewPager pager;
    public final TextView sectionTitleView, sectionMessageView;
    public final PayListAdapter parentAdapter;

    public CardPagerHolder(PayListAdapter parent, View view) {
        super(view);
        parentAdapter = parent;
        TopUpSvcLinkSpan tupSvcSpan = new TopUpSvcLinkSpan(parentAdapter.callback);
        LPCardPagerContainer pagerContainer = view.findViewById(ViewIds.lp_pager_container);
        sectionTitleView = view.findViewById(ViewIds.lp_section_title);
        pager = pagerContainer.getViewPager();
        // Keeps three pages on each side of the current one alive, so neighbouring cards stay
        // built while they scroll in.
        pager.setOffscreenPageLimit(3);
        ScalePageTransformer transformer = new ScalePageTransformer();
        // The true argument makes ViewPager draw pages from last to first, as the scaling
        // transformer is given overlapping pages.
        pager.setPageTransformer(true, transformer);
        sectionMessageView = view.findViewById(ViewIds.lp_section_message);

        TextSpanHelper.applySpans(sectionMessageView, new String[]{ "Top Up" }, new ClickableSpan[]{
                tupSvcSpan
        });
    }
}
