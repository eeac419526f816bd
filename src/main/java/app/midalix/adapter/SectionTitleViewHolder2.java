/*
 * Row holder for a section title, wrapping the item view it is given through
 * RecyclerView.ViewHolder.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public final class SectionTitleViewHolder2 extends RecyclerView.ViewHolder {
    public SectionTitleViewHolder2(View itemView) {
        super(itemView);
        TextView sectionTitle = (TextView) itemView.findViewById(ViewIds.lp_section_title);
    }
}
