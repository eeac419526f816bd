/*
 * Reads named settings from the app.properties asset, loading the file once into a static
 * Properties cache on first use, and exposes each setting through a static getter that returns an
 * empty string when the key is absent. getHostURL uses the same file to swap the scheme and host
 * of an address for a configured base chosen by host name.
 */
package com.evveria.main;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppProperties {

    /**
     * Filename contains application properties.
     */
    private static final String FILENAME = "app.properties";

    /**
     * Property keys looked up in the asset file; each getter below passes one of them with an
     * empty default.
     */
    private static final String WSHELPER__SERVER_PREFIX = "wshelper.server-prefix";
    private static final String WSHELPER__SERVER_PREFIX_SEARCH = "wshelper.server-prefix-search";
    private static final String WSHELPER__SERVER_PREFIX_LOGIN = "wshelper.server-prefix-login";
    private static final String WSHELPER__HAWK_ID = "wshelper.hawk-id";
    private static final String WSHELPER__HAWK_KEY = "wshelper.hawk-key";
    private static final String WSHELPER__MAP_HAWK_KEY = "wshelper.hawk-map-key";
    private static final String WSHELPER__WIFI_SERVER_PREFIX_TEST1 = "wshelper.wifi-server-prefix-test1";
    private static final String WSHELPER__WIFI_SERVER_PREFIX_TEST2 = "wshelper.wifi-server-prefix-test2";
    private static final String WSHELPER__WIFI_SERVER_PREFIX_PROD = "wshelper.wifi-server-prefix-prod";
    private static final String WSHELPER__WIFI_SERVER_CONTROLLER = "wshelper.wifi-server-controller";
    private static final String WSHELPER__WIFI_WW_SERVER_PREFIX = "wshelper.wifi-ww-server-prefix";
    private static final String WSHELPER__MAINTENANCE_PREFIX = "wshelper.maintenance-url-prefix";
    private static final String LOGOHELPER__LOGO_PREFIX = "logohelper.logo-prefix";

    private static final String TRACKING__FLURRY_KEY = "tracking.flurry-key";
    private static final String TRACKING__FACEBOOK_APP_ID = "tracking.facebook-app-id";
    private static final String TRACKING__MILLENIAL_GOAL_ID = "tracking.millenial-goal-id";
    private static final String TRACKING__TELEMETRY_URL = "tracking.telemetry-url";

    /**
     * Contain all properties.
     */
    private static Properties properties;

    /**
     * Returns the cached set when present; otherwise opens the asset through the application's
     * AssetManager and caches the result only after the load succeeds.
     */
    private static Properties getProperties() {
        if (properties != null) {
            return properties;
        }

        try (InputStream is = Application.getInstance().getAssets().open(FILENAME)) {
            Properties tempProp = new Properties();
            tempProp.load(is);
            // Assigned only after a full load, so a partial read never becomes the cached set.
            properties = tempProp;
            return properties;
        } catch (IOException e) {
            Log.e(AppProperties.class.getName(), "Error loading app.properties.", e);
            // On failure an empty set is returned but not cached, so every later getter call tries
            // to open the file again and returns empty strings until it succeeds.
            return new Properties();
        }
    }

    public static String getWSHelperServerPrefix() {
        return getProperties().getProperty(WSHELPER__SERVER_PREFIX, "");
    }

    public static String getWSHelperServerPrefixSearch() {
        return getProperties().getProperty(WSHELPER__SERVER_PREFIX_SEARCH, "");
    }

    public static String getWSHelperServerPrefixLogin() {
        return getProperties().getProperty(WSHELPER__SERVER_PREFIX_LOGIN, "");
    }

    public static String getWSHelperHawkID() {
        return getProperties().getProperty(WSHELPER__HAWK_ID, "");
    }

    public static String getWSHelperHawkKey() {
        return getProperties().getProperty(WSHELPER__HAWK_KEY, "");
    }

    public static String getWSMapHawkKey() {
        return getProperties().getProperty(WSHELPER__MAP_HAWK_KEY, "");
    }

    public static String getLogoHelperLogoPrefix() {
        return getProperties().getProperty(LOGOHELPER__LOGO_PREFIX, "");
    }

    public static String getTrackingFlurryKey() {
        return getProperties().getProperty(TRACKING__FLURRY_KEY, "");
    }

    public static String getTrackingFacebookAppID() {
        return getProperties().getProperty(TRACKING__FACEBOOK_APP_ID, "");
    }

    public static String getTrackingMillenialGoalID() {
        return getProperties().getProperty(TRACKING__MILLENIAL_GOAL_ID, "");
    }

    public static String getTrackingTelemetryUrl() {
        return getProperties().getProperty(TRACKING__TELEMETRY_URL, "");
    }

    public static String getWshelperWifiServerPrefixProd() {
        return getProperties().getProperty(WSHELPER__WIFI_SERVER_PREFIX_PROD, "");
    }

    public static String getWshelperWifiServerPrefixTest1() {
        return getProperties().getProperty(WSHELPER__WIFI_SERVER_PREFIX_TEST1, "");
    }

    public static String getWshelperWifiServerPrefixTest2() {
        return getProperties().getProperty(WSHELPER__WIFI_SERVER_PREFIX_TEST2, "");
    }

    public static String getWshelperWifiWWServerPrefix() {
        return getProperties().getProperty(WSHELPER__WIFI_WW_SERVER_PREFIX, "");
    }

    public static String getHockeyAppID() {
        // The key is the app environment value joined to a fixed suffix by a hyphen, so each
        // environment can have its own entry.
        return getProperties().getProperty(String.format("%s-%s", Application.getAppEnv(), "hockeyapp"), "");
    }

    public static String getWshelperWifiServerController() {
        return getProperties().getProperty(WSHELPER__WIFI_SERVER_CONTROLLER, "");
    }

    public static String getWSHelperMaintenanceMsgPrefix() {
        return getProperties().getProperty(WSHELPER__MAINTENANCE_PREFIX, "");
    }

    /** The address with its scheme and host replaced by the asset's "host.<host>" setting, if there is one. */
    public static String getHostURL(String url) {
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        // With no path after the host, the whole rest is taken as the host and the suffix appended
        // to the base is empty.
        if (end < 0) {
            end = url.length();
        }
        String base = getProperties().getProperty("host." + url.substring(start, end));
        // When the host has no setting, the address is returned unchanged.
        return base == null ? url : base + url.substring(end);
    }
}
