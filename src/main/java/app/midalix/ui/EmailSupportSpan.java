/*
 * Clickable text span in a CardAddFragment. A tap opens an email through LPUtils.sendEmailIntent,
 * and the span draws without underline in the theme's secondary color.
 */
package app.midalix.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.resources.ThemeSelector;

import widget.midalix.com.widget.utility.LPUtils;

public final class EmailSupportSpan extends ClickableSpan {
    public final CardAddFragment fragment;

    public EmailSupportSpan(CardAddFragment cardAddFragment) {
        fragment = cardAddFragment;
    }

    @Override
    public final void onClick(View view) {
        LPUtils.sendEmailIntent(fragment.getActivity());
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
        // getContext is non-null only while the fragment is attached, so the span must be drawn
        // only then. The null theme argument makes getColor use no theme.
        textPaint.setColor(fragment.getContext().getResources().getColor(ThemeSelector.getInstance().secondaryColor, null));
    }
}
