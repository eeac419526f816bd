/*
 * Click handler that replaces the sign-up card with a new SvcSignupFragment through the fragment's
 * replaceFragment, bracketed by Tracer enter and exit calls that the finally block keeps paired.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class SignUpClickListener implements View.OnClickListener {
    public final SignUpCardFragment fragment;

    public SignUpClickListener(SignUpCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            this.fragment.replaceFragment(new SvcSignupFragment(), true);
        } finally {
            Tracer.onClickExit();
        }
    }
}
