/*
 * Clickable span used on signup text: a tap opens the terms page in the in-app web screen, and the
 * span is drawn without an underline in the theme accent colour.
 */
package app.midalix.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import widget.midalix.com.widget.utility.FeatureFlags;
import app.resources.StringResourceIds;
import app.resources.ThemeSelector;

import widget.midalix.com.widget.activity.LPWebActivity;

public final class TermsClickableSpan extends ClickableSpan {

    public final SignupFragment owner;

    public TermsClickableSpan(SignupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View widget) {
        // Partner builds open a different terms address than standard builds.
        String contentUrl = FeatureFlags.isPartnerBuild()
            ? "https://www.travel-hub.example/help/terms-and-conditions.html?src=app"
            : "https://www.wallet-vendor.example/terms-of-use/";
        LPWebActivity.start(owner.getContext(), StringResourceIds.lp_terms_of_use, contentUrl, null, false);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // owner must still be attached, since its context supplies the colour resource.
        Context context = owner.getContext();
        ds.setUnderlineText(false);
        ds.setColor(context.getResources().getColor(ThemeSelector.getInstance().accentColor, null));
    }
}
