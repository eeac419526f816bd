/*
 * A clickable text span on DisclaimerFragment that opens the terms of use in LPWebActivity, with
 * the address chosen by partner mode. It is drawn underlined in the theme's accent color.
 */
package app.midalix.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import widget.midalix.com.widget.utility.FeatureFlags;
import app.resources.StringResourceIds;
import app.resources.ThemeSelector;

import widget.midalix.com.widget.activity.LPWebActivity;

public final class TermsOfUseSpan extends ClickableSpan {
    public final DisclaimerFragment fragment;

    public TermsOfUseSpan(DisclaimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // Partner mode selects the first address and any other mode the second; both open with the
        // lp_settings_terms_of_use title.
        LPWebActivity.start(
                fragment.getActivity(),
                StringResourceIds.lp_settings_terms_of_use,
                FeatureFlags.isPartnerMode() ? "https://www.airport-partner.example/en/help/partner-app/partner-wallet/terms-and-conditions.html?src=app" : "https://www.wallet-provider.example/terms-of-use/",
                null,
                false
        );
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass style is applied first so that the underline and accent color set after
        // it take effect.
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        // The fragment must be attached when the span is drawn, since getContext would otherwise
        // return null.
        ds.setColor(fragment.getContext().getResources().getColor(ThemeSelector.getInstance().accentColor, null));
    }
}
