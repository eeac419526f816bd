/*
 * Reads string settings from the app.properties asset through a lazily filled static cache. Each
 * getter looks up one fixed key and returns "" when the key is absent; getMapAreaLabel builds its
 * key from a parameter and returns null instead. A failed load is only logged and yields empty
 * Properties, so every getter then returns its default.
 */
package com.evveria.autoupdate;

import android.util.Log;

import com.evveria.main.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Derives configuration values from app.properties file in assets folder.
 */
public class AppProperties {
    /**
     * Stays null until a load succeeds; after that it is reused for the life of the process.
     */
    private static Properties properties;

    private static final String FILENAME = "app.properties";


    private static final String TRACKING__FLURRY_KEY = "tracking.flurry-key";
    private static final String TRACKING__FACEBOOK_APP_ID = "tracking.facebook-app-id";
    private static final String TRACKING__MILLENIAL_GOAL_ID = "tracking.millenial-goal-id";


    private static final String WSHELPER__SERVER_PREFIX = "wshelper.server-prefix";
    private static final String WSHELPER_MAPSERVER_PREFIX = "wshelper.map_server";
    private static final String WSHELPER__HAWK_ID = "wshelper.hawk-id";
    private static final String WSHELPER__HAWK_KEY = "wshelper.hawk-key";


    private static final String LOGOHELPER__LOGO_PREFIX = "logohelper.logo-prefix";


    /**
     * An IOException returns a fresh empty Properties without caching it, so each later call tries
     * to open the asset again.
     */
    private static Properties getProperties() {
        if (properties != null) {
            return properties;
        }

        try (InputStream is = Application.getInstance().getAssets().open(FILENAME)) {
            Properties loaded = new Properties();
            loaded.load(is);
            // The cache is assigned only after load completes, so a load that throws part way is
            // never cached.
            properties = loaded;
            return properties;
        } catch (IOException e) {
            Log.e(AppProperties.class.getName(), "Error loading " + FILENAME + ".", e);
            return new Properties();
        }
    }


    public static String getWSHelperServerPrefix() {
        return getProperties().getProperty(WSHELPER__SERVER_PREFIX, "");
    }

    public static String getWSHelperHawkID() {
        return getProperties().getProperty(WSHELPER__HAWK_ID, "");
    }

    public static String getWSHelperHawkKey() {
        return getProperties().getProperty(WSHELPER__HAWK_KEY, "");
    }


    /**
     * The key is "map." plus the argument: for example, "T1L2" reads "map.T1L2". There is no
     * default, so a missing label gives null.
     */
    public static String getMapAreaLabel(String key) {
        return getProperties().getProperty("map." + key);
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

    public static String getMapServerPrefix() {
        return getProperties().getProperty(WSHELPER_MAPSERVER_PREFIX, "");
    }
}
