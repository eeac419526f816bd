/*
 * Click handler that swaps the host DisclaimerFragment for a new CardDetailsFragment with no
 * arguments; the finally block records the Tracer exit even if the swap throws.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class OpenNewFragmentClickListener implements View.OnClickListener {

    public final DisclaimerFragment host;

    public OpenNewFragmentClickListener(DisclaimerFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            host.replaceFragment(new CardDetailsFragment(), true);
        } finally {
            Tracer.onClickExit();
        }
    }
}
