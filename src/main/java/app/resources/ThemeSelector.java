/*
 * Picks one of two theme variants and stores the matching style, colors, color state list and icon
 * resource IDs in public fields. The constructor chooses the variant from
 * FeatureFlags.isChangiTheme(), and getInstance() builds one shared instance lazily on its first
 * call and returns that same object afterward. A later call to applyVariant overwrites all six
 * resource fields plus variant, switching the shared selection for every later reader.
 */
package app.resources;

import widget.midalix.com.widget.utility.FeatureFlags;

public final class ThemeSelector {
    public static ThemeSelector instance;
    public int themeStyle;
    public int primaryColor;
    public int secondaryColor;
    public int accentColor;
    public int variant;
    public int colorStateList;
    public int iconResource;

    public ThemeSelector() {
        this.applyVariant((FeatureFlags.isChangiTheme() ? 1 : 0));
    }

    public static ThemeSelector getInstance() {
        if (instance == null) {
            ThemeSelector.instance = new ThemeSelector();

        }
        return instance;

    }

    // 1 selects the Changi theme, any other value the Liquid theme.
    public final void applyVariant(int n) {
        if (n == 1) {
            // Chained assignment: here primary and accent share one color, while in the other
            // branch secondary and accent share one.
            this.accentColor = this.primaryColor = ColorRes.lp_colorChangi;
            this.secondaryColor = ColorRes.lp_colorSecondary;
            this.variant = 1;
            this.themeStyle = StyleResources.LPAppThemeStyle_Changi;
            this.colorStateList = Drawable2.lp_colorstate_list_c;
            this.iconResource = Drawable2.lp_fingerprint_signin_icon_c;
        } else {
            // Any n other than 1, e.g. 2, lands here and stores variant 0, so variant only ever
            // ends up 0 or 1.
            this.primaryColor = ColorRes.lp_colorPrimary;
            this.accentColor = this.secondaryColor = ColorRes.lp_colorTextNegative;
            this.variant = 0;
            this.themeStyle = StyleResources.LPAppThemeStyle_Liquid;
            this.colorStateList = Drawable2.lp_colorstate_list;
            this.iconResource = Drawable2.lp_fingerprint_signin_icon;
        }
    }

}
