package com.evveria.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.evveria.autoupdate.AutoupdateDataHelper;
import com.evveria.autoupdate.AutoupdateHelper;
import com.evveria.autoupdate.CDNHelper;
import com.belnevo.helpers.LatoFont;
import com.evveria.helpers.Prefs;
import com.fenrelio.sdk.telemetry.TelemetryConfig;
import com.fenrelio.sdk.telemetry.TelemetryService;
import com.fenrelio.sdk.utils.Foreground;
import com.flurry.android.FlurryAgent;
import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tornemex.pax.sdk.APXManager;
import com.tornemex.pax.sdk.APXSetupParameter;
import com.tornemex.pax.sdk.exceptions.APXException;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The evveria program's Application: the same thing as com.belnevo.main.Application of the other
 * version, with the members the evveria files call on it.
 */
public class Application extends MultiDexApplication {
    private static final String TAG = "Application";
    private static final String APP_ENV = "prod";
    private static Application instance;
    public static JSONObject cached_logos = new JSONObject();
    public static JSONObject logos = new JSONObject();
    public static JSONObject destinationImage = new JSONObject();
    public static int photoCount;
    public static boolean HAS_PUBLIC_CATALOG = true;
    /** e-reader sign-in; like belnevo's PAX values they come from the native library that is not here. */
    public static String PAX_USER_LOGIN = "";
    public static String PAX_USER_PASSWORD = "";
    private boolean autoupdateStarted = false;
    private boolean autoupdateFinished = false;
    private boolean autoupdateDataFinished = false;
    private AppLifeCycleHandler appLifeCycleHandler;
    private String macAddress = "";
    private String APP_ID = "";
    private Activity currentActivity;
    private final Handler handler;
    private final ExecutorService backgroundExecutor;

    public Application() {
        handler = new Handler();
        backgroundExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Background executor service");
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static Application getInstance() {
        if (instance == null)
            instance = new Application();
        return instance;
    }

    public static String getAppEnv() {
        return APP_ENV;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The instance handed out is the one the system attached (a test host may make others).
        instance = this;
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.adobe.mobile.Config.setContext(getApplicationContext());

        // Flurry refuses an empty key: analytics run where app.properties names one.
        String flurryKey = AppProperties.getTrackingFlurryKey();
        if (!flurryKey.isEmpty())
            (new FlurryAgent.Builder()).withLogEnabled(true).build(this, flurryKey);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        APP_ID = settings.getString("APP_ID", "");
        if (APP_ID.equals("")) {
            APP_ID = UUID.randomUUID().toString();
            settings.edit().putString("APP_ID", APP_ID).apply();
        }

        appLifeCycleHandler = new AppLifeCycleHandler();
        registerActivityLifecycleCallbacks(appLifeCycleHandler);
        // The zone SDK asks to be initialised by the main application before its service runs.
        nz.co.rallavo.zta.RallaVoZTA.init(this);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(50 * 1024 * 1024).defaultDisplayImageOptions(options).build());

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(LatoFont.getLatoRegular())
                .setFontAttrId(R.attr.fontPath)
                .build());

        setupEReader();
        new MapHost(getBaseContext());
    }

    /**
     * lanletor's terminal map and the belnevo helpers it runs on reach their app through
     * com.belnevo.main.Application, the other version of this class: one on this app's context,
     * set up as that version sets itself up (the indoor-map SDK, Facebook, the route words). Of its
     * activity callbacks only the SDK's foreground tracker goes on to this app (the telemetry runs
     * while the app is in the foreground); the others stay dropped, as this app gets them itself.
     */
    private static final class MapHost extends com.belnevo.main.Application {
        MapHost(Context base) {
            attachBaseContext(base);
            onCreate();
        }

        @Override
        public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
            // This program's activities report to this program's app (Main shows its push alerts).
            if (callback instanceof Foreground)
                Application.getInstance().registerActivityLifecycleCallbacks(callback);
        }
    }

    /** The e-reader SDK (the press library of MyLibraryFragment) works in this app's folders. */
    private void setupEReader() {
        try {
            APXSetupParameter setupParameter = APXSetupParameter.getNewOpenOpeningParameter();
            setupParameter.setApplication(this);
            APXManager.Singleton.get().setup(setupParameter);
        } catch (APXException e) {
            Log.e(TAG, "e-reader setup failed", e);
        }
    }

    /** Starts the fenrelio telemetry for the user (Splash, with the FCM token). */
    public void startTelemetry(String userID) {
        TelemetryConfig config = new TelemetryConfig.Builder(this)
                .accessToken("YOUR_TELEMETRY_ACCESS_TOKEN")
                .baseUrl(AppProperties.getTrackingTelemetryUrl())
                .userId(userID)
                .locationInterval(60)
                .transmissionInterval(300)
                .build();
        TelemetryService.getInstance().start(this, config);
    }

    public void runInBackground(final Runnable runnable) {
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception ex) {
                    Log.e(TAG, "Error running background thread.", ex);
                }
            }
        });
    }

    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    public String getAppID() {
        return APP_ID;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void copyAutoupdateAsset() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // (belnevo marks its first-time flag here; evveria's same flag says the tutorial was seen.)
                AutoupdateHelper.copyAssetFolder(getAssets(), "autoupdate", AutoupdateHelper.getInstance().getAutoupdateDirectory().getPath() + "/");
            }
        });
    }

    public void autoupdate() {
        if (!autoupdateStarted) {
            autoupdateStarted = true;
            autoupdateFinished = false;
            autoupdateDataFinished = false;
            copyAutoupdateAsset();
            final CDNHelper cdnHelper = CDNHelper.getInstance();
            cdnHelper.refreshTokens(new CDNHelper.CDNHelperHandler() {
                @Override
                public void onSuccess() {
                    String baseUrl = cdnHelper.getURLs().iterator().next();
                    String token = cdnHelper.getCurrentTokenForURL(baseUrl);
                    AutoupdateHelper.getInstance().startAutoupdateForURL(baseUrl + "autoupdate2/", token, new AutoupdateHelper.AutoupdateHelperHandler() {
                        @Override
                        public void onSuccess(String url) {
                            autoupdateFinished = true;
                            autoupdateStarted = !autoupdateFinished || !autoupdateDataFinished;
                        }

                        @Override
                        public void onFailure(String url, String message) {
                            Log.d(TAG, "Autoupdate: fail - " + message);
                            autoupdateFinished = true;
                            autoupdateStarted = !autoupdateFinished || !autoupdateDataFinished;
                        }
                    });
                    AutoupdateDataHelper.getInstance().startAutoupdateDataForURL(baseUrl + "autoupdate_data/", token, new AutoupdateDataHelper.AutoupdateDataHelperHandler() {
                        @Override
                        public void onSuccess(String url, boolean hasChanges) {
                            autoupdateDataFinished = true;
                            autoupdateStarted = !autoupdateFinished || !autoupdateDataFinished;
                        }

                        @Override
                        public void onFailure(String url, String errMsg) {
                            Log.d(TAG, "AutoupdateData: fail - " + errMsg);
                            autoupdateDataFinished = true;
                            autoupdateStarted = !autoupdateFinished || !autoupdateDataFinished;
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    Log.d(TAG, "Autoupdate: fail getting token - " + message);
                    autoupdateStarted = false;
                }
            });
        }
    }

    /** Visible activities by local class name: added on resume, removed on stop. */
    private static class AppLifeCycleHandler implements ActivityLifecycleCallbacks {
        private final HashSet<String> activities = new HashSet<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activities.add(activity.getLocalClassName());
            getInstance().currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activities.remove(activity.getLocalClassName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** The last resumed activity. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** A user who had the app before this run (the tutorial was seen on an earlier start). */
    public boolean isCurrentUser() {
        return Prefs.getFirstTime();
    }

    public boolean isAppInBackground() {
        return appLifeCycleHandler.activities.isEmpty();
    }
}
