/*
 * Click handler that finishes the activity hosting the card details fragment, which closes the
 * whole screen. Tracer brackets the click so exitClick runs even if finishing throws.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class CloseScreenListener implements View.OnClickListener {
    public final CardDetailsFragment fragment;

    public CloseScreenListener(CardDetailsFragment addCardDetailsFragment) {
        this.fragment = addCardDetailsFragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enterClick(view);
        try {
            this.fragment.getActivity().finish();
        } finally {
            Tracer.exitClick();
        }
    }
}
