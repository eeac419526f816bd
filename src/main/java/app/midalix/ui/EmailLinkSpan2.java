/*
 * Clickable text span that opens an email intent from the fragment's activity and draws without an
 * underline, in the theme's secondary color.
 */
package app.midalix.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.resources.ThemeSelector;

import widget.midalix.com.widget.utility.LPUtils;

public final class EmailLinkSpan2 extends ClickableSpan {
    public final androidx.fragment.app.Fragment fragment;

    public EmailLinkSpan2(androidx.fragment.app.Fragment contactFragment) {
        this.fragment = contactFragment;
    }

    @Override
    public final void onClick(View view) {
        LPUtils.sendEmailIntent(this.fragment.getActivity());
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
        // The color is resolved through the fragment's context on every draw, so the fragment must
        // be attached whenever this text is drawn.
        textPaint.setColor(this.fragment.getContext().getResources().getColor(ThemeSelector.getInstance().secondaryColor, null));
    }
}
