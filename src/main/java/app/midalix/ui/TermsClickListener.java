/*
 * Click handler on the card sign-up screen that opens LPWebActivity titled with
 * lp_screen_title_tnc, passing null, an empty string and false as its other arguments. Tracer
 * brackets the click so exitClick runs even if starting fails.
 */
package app.midalix.ui;

import android.view.View;

import app.resources.StringResourceIds;

import widget.midalix.com.widget.activity.LPWebActivity;
import widget.midalix.com.widget.utility.Tracer;

public final class TermsClickListener implements View.OnClickListener {
    public final SignUpCardFragment fragment;

    public TermsClickListener(SignUpCardFragment signUpCardFragment) {
        this.fragment = signUpCardFragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enterClick(view);
        try {
            LPWebActivity.start(this.fragment.getContext(), StringResourceIds.lp_screen_title_tnc, null, "", false);
        } finally {
            Tracer.exitClick();
        }
    }
}
