/*
 * Clickable text span on the onboarding screen that opens the partner's terms and conditions in
 * the in-app web activity and is drawn in the theme's secondary color.
 */
package app.callbacks;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.resources.StringResourceIds;
import app.resources.ThemeSelector;
import widget.midalix.com.widget.activity.LPCAGOnboardingActivity;
import widget.midalix.com.widget.activity.LPWebActivity;

public final class TermsAndConditionsSpan extends ClickableSpan {
    public final LPCAGOnboardingActivity activity;

    public TermsAndConditionsSpan(LPCAGOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The web activity starts from the application context and reuses the terms-of-use string
        // resource as its title.
        LPWebActivity.start(this.activity.getApplicationContext(), StringResourceIds.lp_settings_terms_of_use, "https://www.partner-site.example/en/help/terms-and-conditions.html?src=app", null, true);
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // Calling super first keeps the default link styling, such as the underline, and then only
        // the color is set from the theme.
        super.updateDrawState(textPaint);
        textPaint.setColor(this.activity.getResources().getColor(ThemeSelector.getInstance().secondaryColor, null));
    }
}
