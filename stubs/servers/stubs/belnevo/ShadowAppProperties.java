// Stand-in for belnevo's native library "app-properties" (not in the tree): a Robolectric shadow of
// com.belnevo.main.AppProperties. The library is not loaded and no native getter hands back a key or secret: each
// gives a fixed, public placeholder that names the getter (the analytics SDKs refuse an empty key; the stand-in
// servers do not check signatures). The app.properties-backed getters run as written.
package stubs.belnevo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.belnevo.main.AppProperties")
public class ShadowAppProperties {

    /** Skips System.loadLibrary("app-properties"). */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation protected String getHawkID() { return "standin-hawkid"; }
    @Implementation protected String getHawkKey() { return "standin-hawkkey"; }
    @Implementation protected String getMapHawkKey() { return "standin-maphawkkey"; }
    @Implementation protected String getClientID() { return "standin-clientid"; }
    @Implementation protected String getClientSecret() { return "standin-clientsecret"; }
    @Implementation protected String get2c2pPrivateKey() { return "standin-2c2pprivatekey"; }
    @Implementation protected String get2c2pKey() { return "standin-2c2pkey"; }
    @Implementation protected String get2c2pKeyDev() { return "standin-2c2pkeydev"; }
    @Implementation protected String get2c2pMerchantID() { return "standin-2c2pmerchantid"; }
    @Implementation protected String getFlurryKey() { return "standin-flurrykey"; }
    @Implementation protected String getPAXBaseURL() { return "standin-paxbaseurl"; }
    @Implementation protected String getPAXUserLogin() { return "standin-paxuserlogin"; }
    @Implementation protected String getPAXUserPassword() { return "standin-paxuserpassword"; }
    @Implementation protected String getPAXCatalogKey() { return "standin-paxcatalogkey"; }
    @Implementation protected String getPAXLicenseKey() { return "standin-paxlicensekey"; }
    @Implementation protected String getChatBotProdClientID() { return "standin-chatbotprodclientid"; }
    @Implementation protected String getChatBotDevClientID() { return "standin-chatbotdevclientid"; }
}
