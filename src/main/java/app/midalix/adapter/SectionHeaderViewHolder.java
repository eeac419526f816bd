/*
 * Holds a marketplace section header's title view and gives the section's action view a
 * MinusClickListener built with this holder.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public final class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final MarketplaceAdapter parentAdapter;

    public SectionHeaderViewHolder(MarketplaceAdapter parentAdapter, View itemView) {
        super(itemView);
        this.parentAdapter = parentAdapter;
        titleView = itemView.findViewById(ViewIds.lp_section_title);

        // The action view must exist in the layout; otherwise setOnClickListener throws.
        TextView actionView = itemView.findViewById(ViewIds.lp_section_action);
        actionView.setOnClickListener(new MinusClickListener(this));
    }
}
