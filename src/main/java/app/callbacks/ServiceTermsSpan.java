/*
 * Clickable text span on the onboarding screen that opens the service terms of use in the in-app
 * web activity and is drawn in the theme's secondary color.
 */
package app.callbacks;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.resources.StringResourceIds;
import app.resources.ThemeSelector;
import widget.midalix.com.widget.activity.LPCAGOnboardingActivity;
import widget.midalix.com.widget.activity.LPWebActivity;

public final class ServiceTermsSpan extends ClickableSpan {
    public final LPCAGOnboardingActivity activity;

    public ServiceTermsSpan(LPCAGOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The web activity starts from the application context, and its title comes from the
        // terms-of-use string resource.
        LPWebActivity.start(this.activity.getApplicationContext(), StringResourceIds.lp_settings_terms_of_use, "https://www.provider-site.example/terms-of-use/", null, true);
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // Calling super first keeps the default link styling, such as the underline, and only the
        // color is replaced after it.
        super.updateDrawState(textPaint);
        textPaint.setColor(this.activity.getResources().getColor(ThemeSelector.getInstance().secondaryColor, null));
    }
}
