/*
 * Reads settings from the app.properties asset bundled with the application, loading the file once
 * on first use and keeping it in a static field. Only the web-service server prefix is read out,
 * as an empty string when the key is absent.
 */
package com.belnevo.autoupdate;

import com.belnevo.main.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import timber.log.Timber;

public class AppProperties {

	private static final String FILENAME										= "app.properties";

	private static final String WSHELPER__SERVER_PREFIX						= "wshelper.server-prefix";
	private static final String WSHELPER_MAPSERVER_PREFIX					= "wshelper.map_server";
	private static final String WSHELPER__HAWK_ID							= "wshelper.hawk-id";
	private static final String WSHELPER__HAWK_KEY 							= "wshelper.hawk-key";


	private static final String TRACKING__FLURRY_KEY						= "tracking.flurry-key";
	private static final String TRACKING__FACEBOOK_APP_ID					= "tracking.facebook-app-id";
	private static final String TRACKING__MILLENIAL_GOAL_ID					= "tracking.millenial-goal-id";

	private static final String LOGOHELPER__LOGO_PREFIX						= "logohelper.logo-prefix";

	private static Properties properties;

	/**
	 * Returns the cached Properties once a load has succeeded. If opening or reading the asset
	 * throws an IOException, it logs the error and returns a new empty Properties without caching
	 * it, so the next call tries the asset again.
	 */
	private static Properties getProperties() {
		if (AppProperties.properties != null) {
			return AppProperties.properties;
		} else {
			try (InputStream assetsPropertiesFile = Application.getInstance().getAssets().open(FILENAME)) {
				Properties properties = new Properties();
				properties.load(assetsPropertiesFile);
				AppProperties.properties = properties;
				return AppProperties.properties;
			} catch (IOException e) {
				Timber.e(e, "Error loading " +  FILENAME + ".");
				return new Properties();
			}
		}
	}

	public static String getWSHelperServerPrefix() {
		return getProperties().getProperty(WSHELPER__SERVER_PREFIX, "");
	}
}
