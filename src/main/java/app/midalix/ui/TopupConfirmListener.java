/*
 * Click handler that swaps the confirmation for a new TopupStatusFragment, with Tracer enter and
 * exit calls around the work.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

/** Confirm on the top-up confirmation: goes on to the top-up status. */
public final class TopupConfirmListener implements View.OnClickListener {
    public final TopupConfirmationFragment fragment;

    public TopupConfirmListener(TopupConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            fragment.replaceFragment(new TopupStatusFragment(), true);
        } finally {
            // This runs in finally, so the trace closes even if the swap throws.
            Tracer.onClickExit();
        }
    }
}
