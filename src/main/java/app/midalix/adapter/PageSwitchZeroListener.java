/*
 * Click listener for a popular-cards row: it asks the holder's parent adapter listener to switch
 * to page 0, inside Tracer enter and exit calls, so exit runs even if the switch throws.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class PageSwitchZeroListener implements View.OnClickListener {
    public final PopularCardsViewHolder host;

    public PageSwitchZeroListener(PopularCardsViewHolder host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        Tracer.enter(view);
        try {
            // Switch to page 0
            host.parentAdapter.listener.switchToPage(0);
        } finally {
            Tracer.exit();
        }
    }
}
