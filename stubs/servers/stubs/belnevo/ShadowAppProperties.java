// Stand-in for belnevo's native library "app-properties" (not in the tree): a Robolectric shadow of
// com.belnevo.main.AppProperties. The library is not loaded and every native getter hands back "" (no key,
// secret or PAX setting); the app.properties-backed getters run as written. List it in the shadows of a
// Robolectric config that runs belnevo.
package stubs.belnevo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.belnevo.main.AppProperties")
public class ShadowAppProperties {

    /** Skips System.loadLibrary("app-properties"). */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation protected String getHawkID() { return ""; }
    @Implementation protected String getHawkKey() { return ""; }
    @Implementation protected String getMapHawkKey() { return ""; }
    @Implementation protected String getClientID() { return ""; }
    @Implementation protected String getClientSecret() { return ""; }
    @Implementation protected String get2c2pPrivateKey() { return ""; }
    @Implementation protected String get2c2pKey() { return ""; }
    @Implementation protected String get2c2pKeyDev() { return ""; }
    @Implementation protected String get2c2pMerchantID() { return ""; }
    @Implementation protected String getFlurryKey() { return ""; }
    @Implementation protected String getPAXBaseURL() { return ""; }
    @Implementation protected String getPAXUserLogin() { return ""; }
    @Implementation protected String getPAXUserPassword() { return ""; }
    @Implementation protected String getPAXCatalogKey() { return ""; }
    @Implementation protected String getPAXLicenseKey() { return ""; }
    @Implementation protected String getChatBotProdClientID() { return ""; }
    @Implementation protected String getChatBotDevClientID() { return ""; }
}
