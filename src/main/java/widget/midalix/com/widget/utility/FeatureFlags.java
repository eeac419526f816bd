package widget.midalix.com.widget.utility;

import app.session.SessionStore;
import widget.midalix.com.widget.model.LPGlobalSingleton;

/**
 * The widget's build and partner switches. Partner mode (the co-branded partner variant with its
 * onboarding, theme, support address and terms) is on when the host application id is one of the
 * partner ids; the other switches follow from it.
 */
public final class FeatureFlags {
    /** Lucky-draw entries on the overview tab. */
    public static boolean isLuckyDrawEnabled = true;

    private FeatureFlags() {
    }

    public static boolean isPartnerMode() {
        String appId = SessionStore.applicationId;
        return appId != null && appId.startsWith("com.example.partner");
    }

    public static boolean isPartnerBuild() { return isPartnerMode(); }
    public static boolean isEnabled() { return isPartnerMode(); }
    public static boolean isChangi() { return isPartnerMode(); }
    public static boolean isChangiEnabled() { return isPartnerMode(); }
    public static boolean isChangiTheme() { return isPartnerMode(); }
    public static boolean isCoBranded() { return isPartnerMode(); }
    public static boolean isActive() { return isPartnerMode(); }
    public static boolean isSignInEnabled() { return isPartnerMode(); }
    public static boolean isEmailSaveEnabled() { return isPartnerMode(); }
    public static boolean defaultEmailStatus() { return isPartnerMode(); }
    public static boolean useDefaultTextColor() { return !isPartnerMode(); }
    public static boolean hasRegisteredMobile() { return isPartnerMode(); }

    public static boolean hasWidgetProfile() {
        return isPartnerMode() && LPGlobalSingleton.getInstance().getWidgetProfile() != null;
    }

    /** Test servers are not used: the widget runs against its production base URL setting. */
    public static boolean isUat() { return false; }

    public static boolean isCashbackEnabled() { return false; }
}
