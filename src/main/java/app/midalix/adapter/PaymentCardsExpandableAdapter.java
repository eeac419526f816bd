/*
 * Backs an expandable list whose group headers are the strings in groups. The only child sits
 * under group 0 and is a swipeable pager of payment cards. The child view builds its pager once,
 * from a copy of the global card array, and a recycled child keeps the pager it was built with.
 * The subtitle field is read each time a header is drawn, and the subtitle shows only on group 1.
 */
package app.midalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.campaign.ScalePageTransformer;
import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.ViewIds;
import app.midalix.ui.AmountFragment;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.view.LPCardPagerContainer;

public final class PaymentCardsExpandableAdapter extends BaseExpandableListAdapter {
    
    public final ArrayList groups;
    public final Context context;
    public String subtitle;
    public final AmountFragment listener;

    public PaymentCardsExpandableAdapter(Context context, ArrayList groups, AmountFragment listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public final Object getChild(int groupIndex, int childIndex) {
        // Children carry no data object; the child view takes its cards from LPGlobalSingleton
        // instead.
        return null;
    }

    @Override
    public final long getChildId(int groupIndex, int childIndex) {
        return childIndex;
    }

    @Override
    public final View getChildView(int groupIndex, int childIndex, boolean isLastChild, View view, ViewGroup viewGroup) {
        View v;
        // All pager setup runs only for a freshly inflated view. A recycled view is returned as it
        // is, with the pager and listener attached at inflation, and is never rebound to
        // groupIndex or childIndex.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            v = layoutInflater.inflate(LayoutResources.lp_pay_card_view, viewGroup, false);
            LPCardPagerContainer pagerContainer = v.findViewById(ViewIds.lp_pager_container);
            ViewPager viewPager = pagerContainer.getViewPager();
            TextView sectionMessageTextView = v.findViewById(ViewIds.lp_section_message);
            viewPager.setPageTransformer(true, new ScalePageTransformer());
            // Copies the global card list into a new ArrayList, so the pager's adapter holds a
            // list of its own rather than the singleton's.
            ArrayList cards = new ArrayList<>(LPGlobalSingleton.getInstance().getCardArray());
            CardPagerAdapter cardPagerAdapter = new CardPagerAdapter(this.context, cards);
            // Turning clipping off lets the pages draw into the pager's padding area.
            viewPager.setClipToPadding(false);
            viewPager.setPageMargin(this.context.getResources().getDimensionPixelSize(DimenRes.lp_page_margin));
            // Keeps up to three pages on each side of the current one alive, instead of recreating
            // them while swiping.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(cardPagerAdapter);
            viewPager.addOnPageChangeListener(new CardPageChangeListener(this, cardPagerAdapter));
        } else {
            v = view;
        }
        return v;
    }

    @Override
    public final int getChildrenCount(int groupIndex) {
        // Only group 0 has a child, the card pager. For example, with groups ["A", "B"] the counts
        // are 1 and 0.
        if (groupIndex == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public final Object getGroup(int groupIndex) {
        return this.groups.get(groupIndex);
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final long getGroupId(int groupIndex) {
        return groupIndex;
    }

    @Override
    public final View getGroupView(int groupIndex, boolean isExpanded, View view, ViewGroup viewGroup) {
        // Cast to String, so every entry in groups must be a String, or drawing the header throws
        // ClassCastException.
        String groupTitle = (String) this.groups.get(groupIndex);
        View v = view;
        if (view == null) {
            v = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(LayoutResources.lp_expandable_list_group, viewGroup, false);
        }
        ((TextView) v.findViewById(ViewIds.lp_list_group_title)).setText(groupTitle);
        TextView tv = v.findViewById(ViewIds.lp_list_group_subtitle);
        // The subtitle shows only on the second group (index 1) and is hidden everywhere else.
        if (groupIndex != 1) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
        // A null or empty subtitle leaves whatever text the view already shows, which is either
        // the layout's default or a recycled header's earlier subtitle.
        if (this.subtitle != null && !this.subtitle.isEmpty()) {
            tv.setText(this.subtitle);
        }
        return v;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are just positions, so they are declared unstable.
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupIndex, int childIndex) {
        // No child can be selected, so the list fires no child click for the card pager row.
        return false;
    }
}
