/*
 * Click handler that forwards a tap to PaymentCardsFragment.navigateAfterCheck, wrapped in Tracer
 * enter and exit calls.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class ButtonClickListener implements View.OnClickListener {
    public final PaymentCardsFragment fragment;

    public ButtonClickListener(PaymentCardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Tracer.onClickEnter(view);
        // The finally block makes onClickExit run even when navigation throws, so every enter
        // stays paired with an exit.
        try {
            fragment.navigateAfterCheck();
        } finally {
            Tracer.onClickExit();
        }
    }

}
