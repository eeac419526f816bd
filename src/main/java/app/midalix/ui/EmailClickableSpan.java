/*
 * Clickable text span for the sign-in screen: tapping it starts an email intent through LPUtils,
 * and drawing it drops the underline and uses the theme's secondary color.
 */
package app.midalix.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.resources.ThemeSelector;
import widget.midalix.com.widget.utility.LPUtils;

public final class EmailClickableSpan extends ClickableSpan {
    public final SignInFragment fragment;

    public EmailClickableSpan(SignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        LPUtils.sendEmailIntent(this.fragment.getActivity());
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
        // getContext() must be non-null here, so the span should only be drawn while the fragment
        // is attached. The null theme argument resolves the color without theme attributes.
        textPaint.setColor(this.fragment.getContext().getResources().getColor(ThemeSelector.getInstance().secondaryColor, null));
    }
}
