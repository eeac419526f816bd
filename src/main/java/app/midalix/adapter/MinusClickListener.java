/*
 * Click handler for a header's minus button that lowers a count by one. The count is changed
 * through the listener held by the header's parent adapter.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class MinusClickListener implements View.OnClickListener {
    public final SectionHeaderViewHolder owner;

    public MinusClickListener(SectionHeaderViewHolder sectionHeaderViewHolder) {
        owner = sectionHeaderViewHolder;
    }

    @Override
    public final void onClick(View v) {
        Tracer.enter(v);
        // The Tracer calls bracket the work, and exit runs from finally even if adjustCount
        // throws.
        try {
            owner.parentAdapter.listener.adjustCount(-1);
        } finally {
            Tracer.exit();
        }
    }
}
