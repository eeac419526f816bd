/*
 * Row holder for a section heading; it looks up the title TextView once, when the row view is
 * created.
 */
package app.midalix.adapter;

import app.midalix.R;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SectionTitleViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;

    public SectionTitleViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tv_section_title);
    }
}
