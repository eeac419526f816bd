/*
 * Sets up the process-wide application object. onCreate configures analytics, stores locale and
 * per-install identifiers in shared preferences, and starts the positioning client, whose start
 * callback loads tagged areas as geofences. It also sets up social login, barcode-scanner
 * licensing, image loading and the default font. A lifecycle callback records the resumed activity
 * for getCurrentActivity and listens for local broadcasts only while an activity is resumed,
 * showing them as a dialog. A single low-priority daemon thread and a Handler serve background and
 * UI posts, and autoupdate chains a CDN token refresh into two downloads guarded by three flags.
 */
package com.belnevo.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.UserProfile;
import com.lanletor.helpers.BluedotHelper;
import com.lanletor.helpers.EidUpdateHelper;
import com.lanletor.helpers.MapUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaLogger;
import com.belnevo.R;
import com.belnevo.autoupdate.AutoupdateDataHelper;
import com.belnevo.autoupdate.AutoupdateHelper;
import com.belnevo.autoupdate.CDNHelper;
import com.belnevo.fragments.ChatBotFragment;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LatoFont;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.MyGigyaAccount;
import com.manateeworks.BarcodeScanner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenrelio.sdk.common.FenrelioClient;
import com.fenrelio.sdk.geofence.Geofence;
import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.MetaQueryResult;
import com.fenrelio.sdk.telemetry.TelemetryConfig;
import com.fenrelio.sdk.telemetry.TelemetryService;
import com.fenrelio.sdk.utils.GeoJsonHelper;
import com.fenrelio.sdk.utils.LocalizationHelper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

import tech.gusavila92.websocketclient.WebSocketClient;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class Application extends MultiDexApplication {
    private static final String TAG = "Application";
    /**
     * Set in the constructor, so once the framework has built this object getInstance returns that
     * same object.
     */
    private static Application instance;
    public static JSONObject cached_logos = new JSONObject();
    public static JSONObject logos = new JSONObject();
    public static int photoCount;
    /**
     * True from the moment autoupdate runs until both downloads report back or the token refresh
     * fails; while true, further autoupdate calls do nothing.
     */
    private boolean autoupdateStarted = false;
    /**
     * Set by either callback of the code download; together with autoupdateDataFinished it decides
     * when autoupdateStarted drops back to false.
     */
    private boolean autoupdateFinished = false;
    private boolean autoupdateDataFinished = false;
    public WebSocketClient webSocketClient;
    public static ImageLoaderConfiguration con;
    private AppLifeCycleHandler appLifeCycleHandler;
    /**
     * Empty until setMacAddress is called; nothing in this class fills it.
     */
    private String macAddress = "";

    /**
     * Bound to the Looper of the thread that constructs this object, which is the main thread when
     * the framework creates the Application, so posts here run on the UI thread.
     */
    private Handler handler;
    /**
     * One worker thread, so tasks passed to runInBackground run one at a time in the order they
     * were submitted.
     */
    private final ExecutorService backgroundExecutor;
    public static boolean HAS_PUBLIC_CATALOG = true;
    public static String PAX_APP_ID = "changi_airport";

    public Application() {
        instance = this;
        handler = new Handler();
        // Minimum priority keeps background work from competing with the UI, and daemon threads do
        // not keep the process alive on their own.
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

    public Activity myActivity = null;
    /**
     * Replaced in onCreate by the identifier stored in default preferences, or by a new UUID, so
     * getAppID only returns this initial value before onCreate.
     */
    private String APP_ID = "changi_airport";

    @Override
    public void onCreate() {
        super.onCreate();

        // The application must be handed to the analytics core before it is configured and started
        // below.
        MobileCore.setApplication(this);

        MobileCore.setLogLevel(LoggingMode.DEBUG);
        MobileCore.configureWithAppID(AppProperties.getAdobeEnvironmentID());
        // Any exception from registering the extensions or starting the core is ignored, so the
        // rest of onCreate still runs.
        try {
            Analytics.registerExtension();
            UserProfile.registerExtension();
            Identity.registerExtension();
            Lifecycle.registerExtension();
            MobileCore.start(null);
        } catch (Exception e) {
        }

        com.adobe.mobile.Config.setContext(this.getApplicationContext());
        com.adobe.mobile.Config.setDebugLogging(true);
        // Logs each analytics data event with its map at error level.
        com.adobe.mobile.Config.registerAdobeDataCallback(new com.adobe.mobile.Config.AdobeDataCallback() {
            @Override
            public void call(com.adobe.mobile.Config.MobileDataEvent event, Map<String, Object> map) {
                Timber.e("ADOBMobile " + event.toString() + " Map:" + map.toString());
            }
        });

        SharedPreferences shared_prefs = Prefs.getPrefs();

        // Runs when the first-time flag is false or the marker key is missing. It writes the
        // marker and sets LOCAL and the Language flag from the default locale: zh_CN gives "zh"
        // and true, en_US gives "en" and false. Any other locale leaves both keys unchanged. The
        // first-time flag is only set true by copyAutoupdateAsset.
        if (!Prefs.getFirstTime() || !shared_prefs.contains("WW_DEV_THIS_IS_ONECHANIGI")) {
            shared_prefs.edit().putString("WW_DEV_THIS_IS_ONECHANIGI", "evveria").apply();
            String language = Locale.getDefault().toString();
            if (language.contains("zh")) {
                shared_prefs.edit().putString("LOCAL", "zh").apply();
                shared_prefs.edit().putBoolean("Language", true).apply();
            }
            if (language.contains("en")) {
                shared_prefs.edit().putString("LOCAL", "en").apply();
                shared_prefs.edit().putBoolean("Language", false).apply();
            }
        }

        // The chat bot ID is generated with length 16 only while the stored value is empty, so it
        // stays the same across launches.
        if (Prefs.getChatBotID().equals(""))
            Prefs.setChatBotID(ChatBotFragment.generateRandom(16));

        (new FlurryAgent.Builder()).withLogEnabled(true).build(this, AppProperties.getAppFlurryKey());

        MapUtils.getInstance();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // An empty default marks a fresh install, and the new UUID is persisted so the same APP_ID
        // is returned on every later launch.
        APP_ID = settings.getString("APP_ID", "");

        if (APP_ID.equals("")) {
            APP_ID = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("APP_ID", APP_ID);
            edit.apply();
        }

        // Starts the positioning client; geofences are added later from its start callback, not
        // here.
        initFenrelioAsync();
        EidUpdateHelper.getInstance().init(this);

        // Registered in onCreate so every activity's resume, pause and stop is seen, which
        // currentActivity and isAppInBackground depend on.
        appLifeCycleHandler = new AppLifeCycleHandler();

        registerActivityLifecycleCallbacks(appLifeCycleHandler);

        setupSocialLoginConfig();

        AppEventsLogger.activateApp(this);


        LocalizationHelper.setTranslator(new MyTranslator());

        registerManateeScanner();

        // This no-cache configuration is only kept in the static con for other code; the shared
        // ImageLoader is initialised with the caching configuration below.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();

        con = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).build();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The disk cache limit is 50 * 1024 * 1024 = 52,428,800 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).diskCacheSize(50 * 1024 * 1024).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);

        // Gives views without their own font attribute the regular Lato font, and reads per-view
        // fonts from the fontPath attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(LatoFont.getLatoRegular())
                .setFontAttrId(R.attr.fontPath)
                .build());

    }

    /**
     * Maps the four place-type names skytrain, elevator, escalator and bus to string resources;
     * any other name, including null, goes to the default translator.
     */
    private static class MyTranslator extends LocalizationHelper.DefaultTranslator {
        @Nullable
        @Override
        public String translate(Context context, String name) {
            if (name != null) {
                if (name.equals("skytrain")) {
                    return context.getString(R.string.example_translation_skytrain);
                } else if (name.equals("elevator")) {
                    return context.getString(R.string.example_translation_elevator);
                } else if (name.equals("escalator")) {
                    return context.getString(R.string.example_translation_escalator);
                } else if (name.equals("bus")) {
                    return context.getString(R.string.example_translation_bus);
                }
            }
            return super.translate(context, name);
        }
    }

    public interface FragmentRefreshListener {
        void onRefresh();
    }

    /**
     * Holds a single listener: setting a new one replaces the old, and it may be null, which the
     * broadcast receiver checks for.
     */
    private FragmentRefreshListener fragmentRefreshListener;

    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * Builds the dialog on the activity recorded by the lifecycle handler, so it needs a resumed
     * activity. OK opens the deeplink in the internal browser and then dismisses, while Cancel
     * only dismisses.
     */
    public void showEvdeNorNotificationMessage(String descriptions, final String deeplink) {
        final Application app = Application.getInstance();
        final Dialog dialog = new Dialog(app.getCurrentActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The inflater comes from the application context, while the dialog itself uses the
        // current activity.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.evdenor_notification, null, false);
        ((TextView) dialogView.findViewById(R.id.txtEvdeNorMessage)).setText(descriptions);
        TextView txtTitle = ((TextView) dialogView.findViewById(R.id.txtTitle));
        txtTitle.setText(R.string.EvveRia);
        txtTitle.setVisibility(View.VISIBLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        ((TextView) dialogView.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helpers.openInternalBrowser(app.getCurrentActivity(), deeplink);
                dialog.dismiss();
            }
        });

        ((TextView) dialogView.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Web content debugging is turned on only when the app is built debuggable. An exception in
     * the social-login setup is printed and does not stop the Facebook initialisation that
     * follows.
     */
    private void setupSocialLoginConfig() {
        try {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            GigyaLogger.setDebugMode(true);
            GigyaLogger.enableSmartLog(this);
            Timber.d("GigyaSampleApplication 4.0.0");
            Gigya.setApplication(this);
            // Initialize the Gigya instance with the custom account model
            Gigya.getInstance(MyGigyaAccount.class);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        //Facebook SDK initialize

        // The app id is the tracking.facebook-app-id setting of app.properties.
        FacebookSdk.setApplicationId(AppProperties.getTrackingFacebookAppID());
        FacebookSdk.sdkInitialize(this);

    }

    //Add areas tagged with transit_area
    private void addTransitPublicArea() {
        // Queries points of interest carrying any of the given tags. Each feature with a polygon
        // becomes a geofence with its tags as info, its floor as level index and its id as request
        // id. Features without a polygon are skipped, and a JSON error drops only that feature.
        final GeofencingApi api = GeofencingApi.getApi(this);
        String[] tags = {"transit_area"};
        MetaQuery metaQuery = new MetaQuery.Builder(this, MetaQuery.DataType.POINTS_OF_INTEREST)
                .withAnyTags(tags)
                .build();
        MetaLoader.load(metaQuery, new MetaLoader.LoadListener() {
            @Override
            public void onLoaded(MetaQueryResult result) {
                Timber.d("Application onLoaded() called with: result = [" + result + "]");
                for (MetaFeature feature : result.getMetaFeatures()) {
                    Timber.d("Application onLoaded: " + feature);
                    JSONObject polygon = GeoJsonHelper.getPolygonJson(feature, result.getJson());
                    if (polygon != null) {
                        try {
                            Geofence geofence = new Geofence.Builder()
                                    .addPolygon(polygon)
                                    .setInfo(feature.getTags().toString())
                                    .setLevelIndex(feature.getFloor())
                                    .setRequestId(feature.getId())
                                    .build();
                            api.addGeofence(geofence);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a telemetry configuration for the given user, with a location interval of 60 and a
     * transmission interval of 300. The base URL comes from AppProperties.getHostURL, called with
     * the default shown, and the service is then started with this configuration.
     */
    public void startTelemetry(String userID) {
        TelemetryConfig config = new TelemetryConfig.Builder(this)
                .accessToken("YOUR_TELEMETRY_ACCESS_TOKEN")
                .baseUrl(AppProperties.getHostURL("https://capture-ap.cnx.fi/prod/v1/"))
                .userId(userID)
                .locationInterval(60)
                .transmissionInterval(300)
                .build();
        TelemetryService.getInstance().start(this, config);
    }

    /**
     * Production start configuration with its own region and bundled offline data file;
     * initFenrelioAsync starts the client with it.
     */
    private static FenrelioClient.StartConfig createChangiProduction() {
        return new FenrelioClient.StartConfig.Builder()
                .name("CHANGI_v151")
                .apiKey("YOUR_FENRELIO_PRODUCTION_API_KEY")
                .region("SEA2")
                .installOfflineBundle("sp_offline_data_20200211T104932Z.sff")
                .developerOptions(0)
                .bluetoothAutoRecovery(false)
                .build();
    }

    /**
     * Staging start configuration with a different key, region and offline data file.
     */
    private static FenrelioClient.StartConfig createChangiStaging() {
        return new FenrelioClient.StartConfig.Builder()
                .name("CHANGI_v151")
                .apiKey("YOUR_FENRELIO_STAGING_API_KEY")
                .region("EU1")
                .installOfflineBundle("staging_jewel_offline_data_20190215T141027Z.sff")
                .bluetoothAutoRecovery(false)
                .developerOptions(0)
                .build();
    }

    /**
     * onStarted hands addTransitPublicArea to the AsyncTask thread pool so the metadata query runs
     * off the callback thread. BluedotHelper is initialised straight away, without waiting for the
     * client to start.
     */
    private void initFenrelioAsync() {
        FenrelioClient.StartConfig config = createChangiProduction();
        FenrelioClient.getInstance().start(this,
                config,
                new FenrelioClient.StartListener() {
                    @Override
                    public void onStarted() {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                addTransitPublicArea();
                            }
                        });
                    }
                });
        BluedotHelper.getInstance().init(this);
    }

    /**
     * Normally returns the object stored by the constructor; the null branch builds a plain
     * instance that has not been through onCreate.
     */
    public static Application getInstance() {
        if (instance == null)
            instance = new Application();
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files as the base context is attached, before onCreate touches
        // classes that may live in them.
        MultiDex.install(this);
    }

    /**
     * Exceptions from the task are caught and logged here; otherwise submit would keep them in the
     * returned Future, which is discarded.
     */
    public void runInBackground(final Runnable runnable) {
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception ex) {
                    Timber.e(ex, "%s: Error running background thread.", Application.class.getName());
                }
            }
        });
    }

    /**
     * Posts to the handler, so the runnable runs later on the handler's thread even when called
     * from that thread.
     */
    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * The delay is in milliseconds, as postDelayed expects.
     */
    public void runOnUiThreadDelay(Runnable runnable, long dely) {
        handler.postDelayed(runnable, dely);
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

    /**
     * Copies the bundled autoupdate assets into the autoupdate directory on the background thread,
     * and only then sets the first-time flag that onCreate checks on the next launch.
     */
    public void copyAutoupdateAsset() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                AutoupdateHelper.copyAssetFolder(getAssets(), "autoupdate", AutoupdateHelper.getInstance().getAutoupdateDirectory().getPath() + "/");
                Prefs.setFirstTime(true);
            }
        });
    }

    /**
     * A call while autoupdateStarted is true is ignored. Otherwise the flags are reset, assets are
     * copied in the background, and after a token refresh the code and data downloads start in
     * parallel.
     */
    public void autoupdate() {
        if (!autoupdateStarted) {
            autoupdateStarted = true;
            autoupdateFinished = false;
            autoupdateDataFinished = false;
            Timber.d("start autoupdate autoupdate");
            copyAutoupdateAsset();
            final CDNHelper cdnHelper = CDNHelper.getInstance();
            cdnHelper.refreshTokens(new CDNHelper.CDNHelperHandler() {
                @Override
                public void onSuccess() {
                    // Uses the first URL from the CDN helper and its current token; both downloads
                    // share them, adding "autoupdate2/" and "autoupdate_data/" to the base URL.
                    String baseUrl = cdnHelper.getURLs().iterator().next();
                    String token = cdnHelper.getCurrentTokenForURL(baseUrl);
                    String autoupdateUrl = String.format("%s%s", baseUrl, "autoupdate2/");
                    AutoupdateHelper.getInstance().startAutoupdateForURL(autoupdateUrl, token, new AutoupdateHelper.AutoupdateHelperHandler() {
                        @Override
                        public void onSuccess(String lastVersion) {
                            Timber.d("Autoupdate: done AutoUpdate");
                            autoupdateFinished = true;
                            // Success and failure both count as finished. If the code download
                            // ends first, started stays true because data is still false, and it
                            // turns false only when the second callback arrives.
                            autoupdateStarted = !autoupdateFinished || !autoupdateDataFinished;
                            Timber.d("autoupdateStarted(" + autoupdateStarted + ") = : autoupdateFinished(" + autoupdateFinished + ") && autoupdateDataFinished(" + autoupdateDataFinished + ") AutoUpdate");
                        }

                        @Override
                        public void onFailure(String url, String message) {
                            Timber.d("Autoupdate: fail - " + message + " AutoUpdate");
                            autoupdateFinished = true;
                            autoupdateStarted = !autoupdateFinished || !autoupdateDataFinished;
                            Timber.d("autoupdateStarted(" + autoupdateStarted + ") = : autoupdateFinished(" + autoupdateFinished + ") && autoupdateDataFinished(" + autoupdateDataFinished + ") AutoUpdate");
                        }
                    });

                    String autoupdateDataUrl = String.format("%s%s", baseUrl, "autoupdate_data/");
                    AutoupdateDataHelper.getInstance().startAutoupdateDataForURL(autoupdateDataUrl, token, new AutoupdateDataHelper.AutoupdateDataHelperHandler() {
                        @Override
                        public void onSuccess(String lastVersion, boolean atLeastOneFileUpdate) {
                            Timber.d("AutoUpdateData AutoupdateData: done");
                            autoupdateDataFinished = true;
                            // Same rule as the code callbacks: autoupdateStarted becomes false
                            // only once both finished flags are true, whichever download ends
                            // last.
                            autoupdateStarted = !autoupdateFinished || !autoupdateDataFinished;
                            Timber.d("AutoUpdateData autoupdateStarted(" + autoupdateStarted + ") = : autoupdateFinished(" + autoupdateFinished + ") && autoupdateDataFinished(" + autoupdateDataFinished + ")");
                        }

                        @Override
                        public void onFailure(String url, String message) {
                            Timber.d("AutoUpdateData AutoUpdateData: fail - " + message);
                            autoupdateDataFinished = true;
                            autoupdateStarted = !autoupdateFinished || !autoupdateDataFinished;
                            Timber.d("AutoUpdateData autoupdateStarted(" + autoupdateStarted + ") = : autoupdateFinished(" + autoupdateFinished + ") && autoupdateDataFinished(" + autoupdateDataFinished + ")");
                        }
                    });

                }

                @Override
                public void onFailure(String message) {
                    Timber.d("AutoUpdate Autoupdate: fail getting token - " + message);
                    Timber.d("AutoUpdate Autoupdate data: fail getting token - " + message);
                    // A token failure clears autoupdateStarted so a later autoupdate call can
                    // retry; neither download has been started in this case.
                    autoupdateStarted = false;
                }
            });
        }
    }

    /**
     * Tracks visible activities in a set keyed by local class name, added on resume and removed on
     * stop. Two live instances of one class share a single entry, so stopping one removes it for
     * both.
     */
    private class AppLifeCycleHandler implements android.app.Application.ActivityLifecycleCallbacks {
        private int lives = 0;
        private int dead = 0;
        private final HashSet<String> activities = new HashSet<>();

        public int getLives() {
            return lives;
        }

        public int getDead() {
            return dead;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            activities.add(activity.getLocalClassName());
            myActivity = activity;
            Application.this.setCurrentActivity(myActivity);
            // The receiver is registered on each resume and unregistered on pause, so foreground
            // messages reach it only while an activity is resumed.
            LocalBroadcastManager.getInstance(myActivity).registerReceiver(gcmRegistrationBroadcastReceiver,
                    new IntentFilter("foreground_message"));
            Timber.d("onActivityResumed() called with: activity = [" + activity + "]");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Timber.d("onActivityPause() called with: activity = [" + activity + "]");
            if (activity != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(gcmRegistrationBroadcastReceiver);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity != null) {
                // Removal on stop, not on pause, keeps an activity counted while it is paused but
                // still visible.
                activities.remove(activity.getLocalClassName());
            }
            Timber.d("onActivityStopped() called with: activity = [" + activity + "]");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        public int getActivitiesSize() {
            Timber.d("Application getActivitiesSize() called with: " + activities.size());
            return activities.size();
        }
    }

    /**
     * True when the set is empty. For example, resume A, resume B, stop A leaves size 1, so the
     * app is not in the background.
     */
    public boolean isAppInBackground() {
        return appLifeCycleHandler.getActivitiesSize() == 0;
    }

    public void setCurrentActivity(Activity activity) {
        myActivity = activity;
    }

    public Activity getCurrentActivity() {
        return myActivity;
    }

    /**
     * Acts only when the intent has a non-empty alert extra. It shows the alert text in the dialog
     * with the p_dl link, or an empty string if that link is absent, and then notifies the refresh
     * listener if one is set.
     */
    private BroadcastReceiver gcmRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().containsKey("alert") && !intent.getExtras().getString("alert").equals("")) {
                Timber.e("alert " + intent.getExtras().getString("p_dl", ""));
                showEvdeNorNotificationMessage(intent.getExtras().getString("alert", ""), intent.getExtras().getString("p_dl", ""));
                if (getFragmentRefreshListener() != null) {
                    getFragmentRefreshListener().onRefresh();
                }
            }
        }
    };

    /**
     * Registers the barcode scanner SDK licence and logs the outcome: 0 is success, -1 to -7 each
     * log a specific error, and any other code logs an unknown error. Registration failures are
     * only logged.
     */
    private void registerManateeScanner() {
        int result = BarcodeScanner.MWBregisterSDK("YOUR_MANATEE_LICENSE_KEY", this);
        switch (result) {
            case 0:
                Timber.i("MWBregisterSDK Registration OK");
                break;
            case -1:
                Timber.e("MWBregisterSDK Registration Invalid Key");
                break;
            case -2:
                Timber.e("MWBregisterSDK Registration Invalid Checksum");
                break;
            case -3:
                Timber.e("MWBregisterSDK Registration Invalid Application");
                break;
            case -4:
                Timber.e("MWBregisterSDK Registration Invalid SDK Version");
                break;
            case -5:
                Timber.e("MWBregisterSDK Registration Invalid Key Version");
                break;
            case -6:
                Timber.e("MWBregisterSDK Registration Invalid Platform");
                break;
            case -7:
                Timber.e("MWBregisterSDK Registration Key Expired");
                break;
            default:
                Timber.e("MWBregisterSDK Registration Unknown Error");
                break;
        }
    }
}
