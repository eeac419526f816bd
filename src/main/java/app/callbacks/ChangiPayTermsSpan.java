/*
 * A clickable span that, on tap, opens the wallet terms-of-use page in LPWebActivity from the
 * onboarding activity's application context. It draws its link text in the theme's secondary
 * colour.
 */
package app.callbacks;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.resources.StringResourceIds;
import app.resources.ThemeSelector;
import widget.midalix.com.widget.activity.LPCAGOnboardingActivity;
import widget.midalix.com.widget.activity.LPWebActivity;

/** The wallet's terms of use in the onboarding consent text (the group's terms are TermsAndConditionsSpan). */
public final class ChangiPayTermsSpan extends ClickableSpan {
    public final LPCAGOnboardingActivity activity;

    public ChangiPayTermsSpan(LPCAGOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LPWebActivity.start(this.activity.getApplicationContext(), StringResourceIds.lp_settings_terms_of_use, "https://www.wallet-provider.example/terms-of-use/", null, true);
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // super.updateDrawState applies the default link colour and underline first. Setting the
        // colour afterwards replaces only that colour, and the underline stays.
        textPaint.setColor(this.activity.getResources().getColor(ThemeSelector.getInstance().secondaryColor, null));
    }
}
