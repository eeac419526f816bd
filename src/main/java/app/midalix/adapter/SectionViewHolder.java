/*
 * Holds a section header row, keeping the title TextView found by lp_section_title so an adapter
 * can set the heading text.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public final class SectionViewHolder extends RecyclerView.ViewHolder {
    public final TextView sectionTitle;

    public SectionViewHolder(View itemView) {
        super(itemView);
        this.sectionTitle = (TextView) itemView.findViewById(ViewIds.lp_section_title);

    }
}
