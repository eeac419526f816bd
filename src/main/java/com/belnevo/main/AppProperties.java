/*
 * Supplies configuration strings from two sources: keys read from the bundled app.properties
 * asset, and values returned by native methods of the app-properties library. Asset-backed getters
 * all go through getProperties, which caches the parsed file in a static field after the first
 * successful load and gives each missing key a default. That default is usually the empty string.
 * Native-backed getters are static wrappers that call instance natives on a lazily created single
 * object, and the library loads in the static initializer before any getter runs. getHostURL uses
 * the same asset to reroute URLs by host.
 */
package com.belnevo.main;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import timber.log.Timber;

public class AppProperties {

    /**
     * Created on the first getInstance call and reused after that; it exists only so the static
     * wrappers can reach the instance native methods.
     */
    private static AppProperties instance;

    /**
     * Parsed asset cache; it stays null until a load succeeds, so a failed load is tried again on
     * the next getter call.
     */
    private static Properties properties;

    /**
     * Asset name opened through Application.getInstance().getAssets(); the constants below are the
     * keys looked up in that file.
     */
    private static final String FILENAME = "app.properties";
    private static final String WSHELPER__SERVER_PREFIX = "wshelper.server-prefix";
    private static final String WSHELPER__SERVER_PREFIX_SEARCH = "wshelper.server-prefix-search";
    private static final String WSHELPER__SERVER_PREFIX_LOGIN = "wshelper.server-prefix-login";
    private static final String WSHELPER__FLIGHT_SERVER_PREFIX = "wshelper.flight-server-prefix";
    private static final String WSHELPER__HAWK_ID = "wshelper.hawk-id";
    private static final String WSHELPER__HAWK_KEY = "wshelper.hawk-key";
    private static final String WSHELPER__MAP_HAWK_KEY = "wshelper.hawk-map-key";
    private static final String WSHELPER__WIFI_SERVER_PREFIX = "wshelper.wifi-server-prefix";
    private static final String WSHELPER__WIFI_SERVER_PREFIX_PROD = "wshelper.wifi-server-prefix-prod";
    private static final String WSHELPER__WIFI_SERVER_PREFIX_TEST1 = "wshelper.wifi-server-prefix-test1";
    private static final String WSHELPER__WIFI_SERVER_PREFIX_TEST2 = "wshelper.wifi-server-prefix-test2";
    private static final String WSHELPER__WIFI_WW_SERVER_PREFIX = "wshelper.wifi-ww-server-prefix";
    private static final String WSHELPER__WIFI_SERVER_CONTROLLER = "wshelper.wifi-server-controller";
    private static final String WSHELPER__MAINTENANCE_PREFIX = "wshelper.maintenance-url-prefix";

    private static final String LOGOHELPER__LOGO_PREFIX = "logohelper.logo-prefix";

    private static final String TRACKING__FLURRY_KEY = "tracking.flurry-key";
    private static final String TRACKING__FACEBOOK_APP_ID = "tracking.facebook-app-id";
    private static final String TRACKING__MILLENIAL_GOAL_ID = "tracking.millenial-goal-id";
    private static final String CHATBOT_URL = "chatbot_url";
    private static final String CHATBOT_AUTHORIZE_URL = "chatbot_authorize_url";
    private static final String CHATBOT_REDIRECT_URL = "chatbot_redirect_url";
    private static final String ADOBE_ENVIRONMENT_ID = "adobe_environment_id";

    private static final String FORGET_PASSWORD_URL = "login.forget-password-url";
    private static final String FORGET_PASSWORD_ZH_URL = "login.forget-password-zh-url";

    // Native library providing the implementations of the native getters below.
    static {
        // If the library cannot be loaded, the error aborts class initialization, so no member of
        // this class can be used, the asset-backed getters included.
        System.loadLibrary("app-properties");
    }

    private static AppProperties getInstance() {

        if (instance == null) {

            instance = new AppProperties();
        }

        return instance;
    }

    private static Properties getProperties() {

        // Fast path once a load has succeeded; the asset is not read again for as long as the
        // class stays loaded.
        if (properties != null) {

            return properties;
        }

        try (InputStream is = Application.getInstance().getAssets().open(FILENAME)) {

            // Parsing into a local and publishing it only after load returns keeps a partly read
            // file out of the cache if load throws.
            Properties loaded = new Properties();
            loaded.load(is);
            properties = loaded;

            return properties;
        } catch (IOException e) {

            // The failure is logged at debug level and an empty, uncached Properties is returned,
            // so every getter falls back to its default for this call only.
            Timber.d(e, "Error loading app.properties.");
            return new Properties();
        }

    }

    public static String getWSHelperServerPrefix() {
        Properties properties = getProperties();
        // A missing key and a key set to an empty value both yield the empty string, so callers
        // cannot tell them apart; the other asset getters below behave the same way.
        return properties.getProperty(WSHELPER__SERVER_PREFIX, "");
    }

    public static String getWSHelperServerPrefixSearch() {
        Properties properties = getProperties();
        return properties.getProperty(WSHELPER__SERVER_PREFIX_SEARCH, "");
    }

    /**
     * A URL that the code writes out, with its scheme and host replaced by the asset's setting
     * "host.&lt;host&gt;" where there is one (e.g. host.cdn.example=http://127.0.0.1:18082/cdn).
     */
    public static String getHostURL(String url) {
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        if (end < 0) {
            end = url.length();
        }
        // The key uses all the text between :// and the first slash, so a port or user part in the
        // URL must also appear in the setting's name.
        String base = getProperties().getProperty("host." + url.substring(start, end));
        // Without a matching setting the argument is returned unchanged, and that also happens
        // when the asset failed to load.
        return base == null ? url : base + url.substring(end);
    }

    /** The flight API prefix; the given one where the asset names none. */
    public static String getWSHelperFlightServerPrefix(String fallback) {
        Properties properties = getProperties();
        // The fallback is returned both when the key is absent and when the asset could not be
        // read.
        return properties.getProperty(WSHELPER__FLIGHT_SERVER_PREFIX, fallback);
    }

    public static String getWSHelperServerPrefixLogin() {
        Properties properties = getProperties();
        return properties.getProperty(WSHELPER__SERVER_PREFIX_LOGIN, "");
    }

    public static String getWSHelperHawkID(){
        // Static wrappers like this one delegate to instance natives through the shared object, so
        // the value comes from the native library and not from the asset.
        return getInstance().getHawkID();
    }
    public static String getWSHelperHawkKey(){
        return getInstance().getHawkKey();
    }
    public static String getWSMapHawkKey(){return getInstance().getMapHawkKey();}


    /**
     * These natives are implemented in the app-properties library, and nothing caches their
     * results on the Java side, so each wrapper call crosses into native code.
     */
    public native String getHawkID();
    public native String getHawkKey();
    public native String getMapHawkKey();

    public static String getWSHelperClientID(){
        return getInstance().getClientID();
    }
    public static String getWSHelperClientSecret(){
        return getInstance().getClientSecret();
    }

    public native String getClientID();
    public native String getClientSecret();

    public static String getCRT2c2pPrivateKey(){
        return getInstance().get2c2pPrivateKey();
    }

    public static String getCRT2c2pKey(){
        return getInstance().get2c2pKey();
    }

    public static String getCRT2c2pMerchantID(){
        return getInstance().get2c2pMerchantID();
    }

    public native String get2c2pPrivateKey();
    public native String get2c2pKey();
    public native String get2c2pKeyDev();
    public native String get2c2pMerchantID();


    public static String getAppFlurryKey() {
        // Reads the value from the native library, whereas getTrackingFlurryKey reads
        // tracking.flurry-key from the asset; the two sources are independent of each other.
        return getInstance().getFlurryKey();
    }

    public static String getAppPAXBaseURL() {
        return getInstance().getPAXBaseURL();
    }

    public static String getAppPAXUserLogin() {
        return getInstance().getPAXUserLogin();
    }

    public static String getAppPAXUserPassword() {
        return getInstance().getPAXUserPassword();
    }

    public static String getAppPAXCatalogKey() {
        return getInstance().getPAXCatalogKey();
    }

    public static String getAppPAXLicenseKey() {
        return getInstance().getPAXLicenseKey();
    }


    public native String getFlurryKey();

    public native String getPAXBaseURL();

    public native String getPAXUserLogin();

    public native String getPAXUserPassword();

    public native String getPAXCatalogKey();

    public native String getPAXLicenseKey();


    public static String getLogoHelperLogoPrefix() {
        Properties properties = getProperties();
        return properties.getProperty(LOGOHELPER__LOGO_PREFIX, "");
    }

    public static String getTrackingFlurryKey() {
        Properties properties = getProperties();
        return properties.getProperty(TRACKING__FLURRY_KEY, "");
    }

    public static String getTrackingFacebookAppID() {
        Properties properties = getProperties();
        return properties.getProperty(TRACKING__FACEBOOK_APP_ID, "");
    }

    public static String getTrackingMillenialGoalID() {
        Properties properties = getProperties();
        return properties.getProperty(TRACKING__MILLENIAL_GOAL_ID, "");
    }

    public static String getWshelperWifiServerPrefix() {
        Properties properties = getProperties();
        return properties.getProperty(WSHELPER__WIFI_SERVER_PREFIX, "");
    }

    public static String getWshelperWifiServerPrefixProd() {
        Properties properties = getProperties();
        return properties.getProperty(WSHELPER__WIFI_SERVER_PREFIX_PROD, "");
    }

    public static String getWshelperWifiServerPrefixTest1() {
        Properties properties = getProperties();
        return properties.getProperty(WSHELPER__WIFI_SERVER_PREFIX_TEST1, "");
    }

    public static String getWshelperWifiServerPrefixTest2() {
        Properties properties = getProperties();
        return properties.getProperty(WSHELPER__WIFI_SERVER_PREFIX_TEST2, "");
    }

    public static String getWshelperWifiWWServerPrefix() {
        Properties properties = getProperties();
        return properties.getProperty(WSHELPER__WIFI_WW_SERVER_PREFIX, "");
    }

    public static String getWshelperWifiServerController() {
        Properties properties = getProperties();
        return properties.getProperty(WSHELPER__WIFI_SERVER_CONTROLLER, "");
    }

    public static String getWSHelperMaintenanceMsgPrefix() {
        Properties properties = getProperties();
        return properties.getProperty(WSHELPER__MAINTENANCE_PREFIX, "");
    }

    public static String getChatBotURL() {
        Properties properties = getProperties();
        return properties.getProperty(CHATBOT_URL, "");
    }

    public static String getChatBotAuthorizeUrl() {
        Properties properties = getProperties();
        return properties.getProperty(CHATBOT_AUTHORIZE_URL, "");
    }

    public static String getChatbotRedirectUrl() {
        Properties properties = getProperties();
        return properties.getProperty(CHATBOT_REDIRECT_URL, "");
    }

    public static String getChatBotClientID(){
        // Delegates to the prod native getter in every case, whatever the asset contains.
        return getInstance().getChatBotProdClientID();
    }

    public native String getChatBotProdClientID();
    public native String getChatBotDevClientID();


    public static String getAdobeEnvironmentID() {
        Properties properties = getProperties();
        return properties.getProperty(ADOBE_ENVIRONMENT_ID, "");
    }

    public static String getForgetPasswordURL() {
        Properties properties = getProperties();
        return properties.getProperty(FORGET_PASSWORD_URL, "");
    }

    public static String getForgetPasswordURL_ZH() {
        Properties properties = getProperties();
        // Each locale variant has its own key and nothing falls back from the zh key to the
        // default one, so an absent zh key yields the empty string.
        return properties.getProperty(FORGET_PASSWORD_ZH_URL, "");
    }

}
