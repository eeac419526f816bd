/*
 * Click listener for a section row: it asks the holder's parent adapter listener to switch to page
 * 3, inside Tracer enter and exit calls, so exit runs even if the switch throws.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class PageSwitchThreeListener implements View.OnClickListener {
    public final SectionViewHolder2 host;

    public PageSwitchThreeListener(SectionViewHolder2 host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        Tracer.enter(view);
        try {
            // Switch to page 3
            host.parentAdapter.listener.switchToPage(3);
        } finally {
            Tracer.exit();
        }
    }
}
