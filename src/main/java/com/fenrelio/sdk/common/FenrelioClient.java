package com.fenrelio.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v7.app.AppCompatDelegate;

import com.mapbox.mapboxsdk.Mapbox;
import com.fenrelio.sdk.R;
import com.fenrelio.sdk.common.internal.BuildingfenceRepository;
import com.fenrelio.sdk.common.internal.DefaultEidUpdater;
import com.fenrelio.sdk.common.internal.DefaultOfflineUpdater;
import com.fenrelio.sdk.common.internal.DeveloperOptions;
import com.fenrelio.sdk.common.internal.OnUpgradeReceiver;
import com.fenrelio.sdk.common.internal.FenrelioConnection;
import com.fenrelio.sdk.directions.DirectionsApi;
import com.fenrelio.sdk.directions.internal.DirectionsServices;
import com.fenrelio.sdk.location.internal.ips.BluetoothRecoveryResolver;
import com.fenrelio.sdk.location.internal.ips.GuideManager;
import com.fenrelio.sdk.telemetry.TelemetryConfig;
import com.fenrelio.sdk.telemetry.TelemetryService;
import com.fenrelio.sdk.utils.Foreground;
import com.fenrelio.sdk.utils.internal.ApiKeyExtractor;
import com.fenrelio.sdk.utils.internal.CacheOptions;
import com.fenrelio.sdk.utils.internal.ConnectivityUtils;
import com.fenrelio.sdk.utils.internal.EidMonitor;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.HealthMonitor;
import com.fenrelio.sdk.utils.internal.LocationMonitor;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.NetworkStats;
import com.fenrelio.sdk.utils.internal.TestFile;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FenrelioClient {
    private final static String TAG = FenrelioClient.class.getSimpleName();


    // Region names visible to public API
    public static final String REGION_EU1 = "EU1";
    public static final String REGION_SEA1 = "SEA1";
    public static final String REGION_SEA2 = "SEA2";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({REGION_EU1, REGION_SEA1, REGION_SEA2})
    public @interface ServiceRegion {
    }

    static {
        // The native library loads when the class is initialized, for example on the first
        // getInstance(). A missing library fails there, before any start.
        System.loadLibrary("fenrelio-jni");

        // Enable vector drawables from resources through the support library
        //noinspection deprecation
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Callback for onStarted. Listener is called when the SDK has been started.
     */
    public interface StartListener {
        void onStarted();
    }

    public interface OfflineBundleStartListener extends  StartListener {
        void onMapReady();
    }

    private static final class StartHelper implements OfflineUpdater.OfflineUpdateListener {
        private Context context;
        private StartConfig params;
        private StartListener listener;
        private boolean didInstallOfflineBundle = false;
        private boolean didDownloadAndInstallOfflineBundle = false;

        private void load(final Context context, final StartConfig startParams, @Nullable StartListener startListener) {
            this.context = context;
            this.params = startParams;
            this.listener = startListener;
            // checkDeveloperOptions and the helpers it calls read the fields set above, not these
            // arguments, so the fields must be assigned first.
            configure(context, startParams);
        }

        private void configure(final Context context, final StartConfig params) {
            // This runs after initAccessors in initInOrder, because it registers the location
            // provider and guide manager with HealthMonitor.
            checkDeveloperOptions();

            // Set developer mode setting for offline bundle upgrades
            OnUpgradeReceiver.setEnabled(DeveloperOptions.isPersistentOfflineBundleEnabled(params.developerOptions));

            // Configure developer mode for Cache age settings
            CacheOptions.enableDeveloperMode(DeveloperOptions.isCacheAgeAccelerationEnabled(params.developerOptions));

            FenrelioConnection.getInstance().setRegion(params.region);
            Monitor.add("[SERVICE]", "region: " + params.region);

            // Apply service URI overrides
            if (params.nddUri != null) {
                FenrelioConnection.getInstance().setNddUri(params.nddUri);
                Monitor.add("[SERVICE]", "override positioning uri: " + params.nddUri);
            }
            if (params.beaconsUri != null) {
                FenrelioConnection.getInstance().setBeaconsUri(params.beaconsUri);
                Monitor.add("[SERVICE]", "override beacons uri: " + params.beaconsUri);
            }
            if (params.routeTileUri != null) {
                FenrelioConnection.getInstance().setRouteTileUri(params.routeTileUri);
                Monitor.add("[SERVICE]", "override route tile uri: " + params.routeTileUri);
            }
            if (params.mapTileUri != null) {
                FenrelioConnection.getInstance().setMapTileUri(params.mapTileUri);
                Monitor.add("[SERVICE]", "override map tile uri: " + params.mapTileUri);
            }
            if (params.metaUri != null) {
                FenrelioConnection.getInstance().setMetaUri(params.metaUri);
                Monitor.add("[SERVICE]", "override meta uri: " + params.metaUri);
            }
            if (params.eidUpdaterUri != null) {
                FenrelioConnection.getInstance().setEidUpdaterUri(params.eidUpdaterUri);
                Monitor.add("[SERVICE]", "override eid updater uri: " + params.eidUpdaterUri);
            }
            if (params.offlineBundleUri != null) {
                FenrelioConnection.getInstance().setOfflineBundleUri(params.offlineBundleUri);
                Monitor.add("[SERVICE]", "override offline bundle uri: " + params.offlineBundleUri);
            }
            // Apply map style override
            if (params.mapStyle != null) {
                Monitor.add("[SERVICE]", "override style uri: " + params.mapStyle);
                FenrelioConnection.getInstance().setStyleUri(Uri.parse(params.mapStyle));
            }

            // Apply guiding settings
            GuideManager.getInstance().enableCompass(context, params.compassEnabled);
            GuideManager.getInstance().enableGyroscope(context, params.gyroscopeEnabled);
            GuideManager.getInstance().enableAccelerometer(context, params.accelerometerEnabled);
            // This is a static flag, so the latest start's setting applies process-wide.
            BluetoothRecoveryResolver.AUTO_RECOVERY_ENABLED = params.bluetoothAutoRecoveryEnabled;

            // Steps that are not requested count as already done
            boolean installOfflineBundle = params.offlineBundleAsset != null || params.offlineBundleFile != null;
            // checkStatusAndNotify reports ready only when both flags are true. onUpdated and
            // onError each set both flags, so one callback from whichever updater was started
            // completes startup.
            didDownloadAndInstallOfflineBundle = !params.downloadOfflineBundle;
            didInstallOfflineBundle = !installOfflineBundle;

            // Detect if setup version has changed between previous launches
            String previousSetupVersion = Utils.getPreference(context, "setup-version", "unknown");
            boolean appVersionChanged = false;

            // On first launch the stored preference is the default "unknown", so any other name
            // counts as a change and triggers the uninstall below. After that, a change happens
            // only when the name differs from the one written last time.
            if (previousSetupVersion.compareTo(this.params.name) != 0) {
                Utils.writePreference(context, "setup-version", this.params.name);
                Monitor.add("[SERVICE]", "version changed from " + previousSetupVersion + " to " + this.params.name);
                appVersionChanged = true;
            }

            // Uninstall OfflineBundle if any of these were met:
            // -requested by dev
            // -requested by the upgrade receiver
            // -setup version name has changed
            if (this.params.uninstallOfflineBundle
                    || OnUpgradeReceiver.shouldUninstallOfflineBundle(context)
                    || appVersionChanged) {
                // The bundle removed is the one belonging to the previous setup version, not the
                // new name. The uninstall runs before any install or download below, so a bundle
                // installed in this same start is never removed by it.
                OfflineBundle.uninstall(context, previousSetupVersion);
                FenrelioClient.getInstance().offlineBundle = null;
                // The upgrade receiver's request is cleared once it has been acted on, so it
                // causes only one uninstall.
                OnUpgradeReceiver.setShouldUninstallOfflineBundle(context, false);
            }

            // Rssi corrections are copied only when no offline bundle is installed or downloaded
            if (!installOfflineBundle && !(params.downloadOfflineBundle)) {
                updateRssiCorrectionFile();
            }

            // Init Foreground class for monitoring app visibility to user
            initForeground(context);

            initTelemetry(this.params);

            // Begin with offline bundle install
            if (installOfflineBundle) {
                // The flag is raised before the updater is called, so a reset from
                // onMapDataInstalled that arrives during the call is not overwritten afterwards.
                FenrelioClient.getInstance().isInstallingMapTiles = true;
                // Installing the bundle from file?
                if (params.offlineBundleFile != null) {
                    // When both a File and an asset name are set, the File is installed and the
                    // asset name is ignored.
                    getOfflineUpdater().install(context, OfflineBundle.createFromFile(context, params.offlineBundleFile), this);
                } else {
                    getOfflineUpdater().install(context, OfflineBundle.createFromAssets(context, params.offlineBundleAsset), this);
                }
            } else if (params.downloadOfflineBundle) {
                FenrelioClient.getInstance().isInstallingMapTiles = true;
                getOfflineUpdater().downloadAndInstall(context, this);
            } else {
                // Without an offline bundle, update route database if configured
                if (params.updateRoutes) {
                    DirectionsApi.getInstance().updateRouteDatabase(context);
                }
            }

            // If offline bundle install or download is not initiated, just copy test files and report started
            if (!installOfflineBundle && !(params.downloadOfflineBundle)) {
                setTestFiles();
                Monitor.printCaches(context);
                notifyReady(); // no waiting
            }
        }

        // Applies developer options: network stats, health monitor observables and stack tracing
        private void checkDeveloperOptions() {
            if (DeveloperOptions.isNetworkStatsEnabled(params.developerOptions)) {
                NetworkStats.init(context);
            }
            if (DeveloperOptions.isHealthMonitorEnabled(params.developerOptions)) {
                HealthMonitor.init();
                // Register predefined components to HealthMonitor
                Accessor.getFusedLocationProviderApi().registerToHealthMonitor();
                Accessor.getGuideManager().registerToHealthMonitor();

                // Install internal observables for HealthMonitor
                if (DeveloperOptions.isEidMonitorEnabled(params.developerOptions)) {
                    FenrelioClient.getInstance().eidMonitor = new EidMonitor(context);
                    HealthMonitor.registerObservable(FenrelioClient.getInstance().eidMonitor);
                } else {
                    HealthMonitor.unregisterObservable(FenrelioClient.getInstance().eidMonitor);
                    FenrelioClient.getInstance().eidMonitor = null;
                }
                // Start and add observable or stop and remove it from the list, depending on the configuration
                if (DeveloperOptions.isLocationMonitorEnabled(params.developerOptions)) {
                    // Install a new location monitor
                    if (FenrelioClient.getInstance().locationMonitor != null) {
                        FenrelioClient.getInstance().locationMonitor.stop();
                    }
                    // A previous monitor is stopped above before it is replaced, so only one
                    // location monitor runs and is registered.
                    FenrelioClient.getInstance().locationMonitor = new LocationMonitor(60);
                    FenrelioClient.getInstance().locationMonitor.start(context, DeveloperOptions.isMonitorEnabled(params.developerOptions), true);
                    HealthMonitor.registerObservable(FenrelioClient.getInstance().locationMonitor);
                } else if (FenrelioClient.getInstance().locationMonitor != null) {
                    FenrelioClient.getInstance().locationMonitor.stop();
                    HealthMonitor.unregisterObservable(FenrelioClient.getInstance().locationMonitor);
                    FenrelioClient.getInstance().locationMonitor = null;
                }

            } else {
                // Release resources if HealthMonitor gets disabled
                HealthMonitor.unregisterObservable(FenrelioClient.getInstance().eidMonitor);
                FenrelioClient.getInstance().eidMonitor = null;
                if (FenrelioClient.getInstance().locationMonitor != null) {
                    FenrelioClient.getInstance().locationMonitor.stop();
                    FenrelioClient.getInstance().locationMonitor = null;
                }
                HealthMonitor.deinit();
            }
            // Enable stack tracing, if requested
            if (DeveloperOptions.isStackTracingEnabled(params.developerOptions)) {
                // Each start with stack tracing enabled wraps the handler installed before it.
                // Repeated starts therefore chain handlers, and each layer logs the same
                // exception.
                FenrelioClient.getInstance().captureStackTraces();
            }
        }

        private void setTestFiles() {
            // Test files are copied only when startup completes: immediately without a bundle,
            // otherwise after the bundle callback.
            for (TestFile file : params.testFiles) {
                Utils.copyTestFileToFilepathAndAddToUrlCache(context, file);
            }
        }

        private void notifyReady() {
            Monitor.add("[SERVICE]", "FenrelioClient started");
            FenrelioClient.getInstance().isStarted = true;
            // The building reference resolver is installed with each readiness report, before the
            // listener runs.
            DirectionsServices.setBuildingRefResolver(new BuildingfenceRepository(context));
            if (listener != null) {
                listener.onStarted();
            }
        }

        private void updateRssiCorrectionFile() {
            // The cache file name is the raw resource's entry name plus ".json", for example
            // rssi_corrections becomes "rssi_corrections.json".
            File outputFile = FileCache.getFile(context.getResources().getResourceEntryName(R.raw.rssi_corrections) + ".json");
            // Copied only when missing or empty, so a non-empty file already in the cache is kept
            // as is.
            if (!outputFile.exists() || outputFile.length() == 0) {
                Utils.getRawResourceAsFile(context, R.raw.rssi_corrections, outputFile);
            }
        }

        private void checkStatusAndNotify(boolean printCaches) {
            // Both the install and the download must be done or not requested before readiness is
            // reported.
            if (didInstallOfflineBundle && didDownloadAndInstallOfflineBundle) {
                setTestFiles();
                if (printCaches) {
                    Monitor.printCaches(context);
                }
                notifyReady();
            }
        }

        private void initTelemetry(StartConfig params) {
            // A null telemetry config stops any telemetry still running from an earlier start.
            if (params.telemetryConfig != null) {
                TelemetryService.getInstance().start(context, params.telemetryConfig);
            } else {
                TelemetryService.getInstance().stop();
            }
        }

        private void initForeground(Context context) {
            // A context that is neither an Activity nor an Application, such as a Service, leaves
            // Foreground uninitialized.
            if (context instanceof Activity) {
                Foreground.init(((Activity) context).getApplication());
            } else if (context instanceof Application) {
                Foreground.init((Application) context);
            }
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onMapDataInstalled() {
            // Internal flag for API clients to know if map install is still in progress
            FenrelioClient.getInstance().isInstallingMapTiles = false;

            // Notify the OfflineBundleStartListener explicitly about the event
            if (listener instanceof OfflineBundleStartListener) {
                ((OfflineBundleStartListener)listener).onMapReady();
            }

            // Attempt to notify external API clients
            FenrelioClient.getInstance().notifyMapReadyAndConsumeListeners();
        }

        @Override
        public void onUpdated(OfflineBundle bundle) {
            // The installed bundle becomes visible through getOfflineBundle before the start
            // listener is notified.
            FenrelioClient.getInstance().offlineBundle = bundle;
            didInstallOfflineBundle = true;
            didDownloadAndInstallOfflineBundle = true;
            checkStatusAndNotify(true);
        }

        @Override
        public void onError(String error) {
            Monitor.add("[ ERROR ]", "failed to install OfflineBundle: " + error);
            didInstallOfflineBundle = true;
            didDownloadAndInstallOfflineBundle = true;
            checkStatusAndNotify(true);
        }
    }


    /**
     * StartConfig contains parameters for <code>FenrelioClient</code> startup.
     * Parameters are configurable only through <code>StartConfig.Builder</code> and
     * then built into <code>StartConfig</code> object used with <code>FenrelioClient.start();</code>.
     *
     * <code>StartConfig</code> implements <code>equals</code> so that compatible <code>FenrelioClient</code>
     * will NOT be reinitialized when <code>start(Context, StartConfig, StartListener)</code> is called. In practice
     * this means that initialization only occurs if configurations do not match with previous
     * initialization.
     *
     */
    public static class StartConfig {
        private final String name;
        private final TelemetryConfig telemetryConfig;
        private final String mapStyle;
        private final String apiKey;
        private final boolean compassEnabled;
        private final boolean gyroscopeEnabled;
        private final boolean accelerometerEnabled;
        private final String offlineBundleAsset;
        private final boolean updateRoutes;
        private final boolean updateMeta;
        private final boolean downloadOfflineBundle;
        private final boolean uninstallOfflineBundle;
        private final File offlineBundleFile;
        private final int developerOptions;
        private final boolean bluetoothAutoRecoveryEnabled;
        private final List<TestFile> testFiles;

        // Params for external services end points
        private String region;
        private final Uri nddUri;
        private final Uri beaconsUri;
        private final Uri routeTileUri;
        private final Uri mapTileUri;
        private final Uri metaUri;
        private final Uri eidUpdaterUri;
        private final Uri offlineBundleUri;

        @Override
        public String toString() {
            // Only the name and hash are printed. printGreetings logs this string, so the API key
            // and URIs stay out of the log.
            return StartConfig.class.getSimpleName() + "@" + Integer.toHexString(hashCode()) + " [name=" + name + "]";
        }

        /**
         * Mandatory name identifier. Start config is forced to have some name for management purposes
         * @return name
         */
        public String getName() {
            return this.name;
        }

        /**
         * Resolved end point of Fenrelio cloud services
         * @return region
         */
        public String getRegion() {
            return this.region;
        }

        /**
         * @return developer options flag
         */
        public int getDeveloperOptions() {
            return developerOptions;
        }

        /**
         * Check if this StartConfig is compatible with another StartConfig.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            } else if (!(other instanceof StartConfig)) {
                return false;
            }

            StartConfig otherConfig = (StartConfig) other;

            // telemetryConfig is not compared here or in hashCode. A config that differs only in
            // telemetry therefore takes the already-started path in start(), and the stored
            // config's telemetry stays in effect.
            return otherConfig.name.equals(this.name) &&
                    otherConfig.region.equals(region) &&
                    equalsObject(otherConfig.nddUri, this.nddUri) &&
                    equalsObject(otherConfig.beaconsUri, this.beaconsUri) &&
                    equalsObject(otherConfig.routeTileUri, this.routeTileUri) &&
                    equalsObject(otherConfig.mapTileUri, this.mapTileUri) &&
                    equalsObject(otherConfig.metaUri, this.metaUri) &&
                    equalsObject(otherConfig.eidUpdaterUri, this.eidUpdaterUri) &&
                    equalsObject(otherConfig.offlineBundleUri, this.offlineBundleUri) &&
                    otherConfig.apiKey.equals(this.apiKey) &&
                    otherConfig.compassEnabled == this.compassEnabled &&
                    otherConfig.gyroscopeEnabled == this.gyroscopeEnabled &&
                    otherConfig.accelerometerEnabled == this.accelerometerEnabled &&
                    equalsObject(otherConfig.offlineBundleAsset, this.offlineBundleAsset) &&
                    otherConfig.updateRoutes == this.updateRoutes &&
                    otherConfig.updateMeta == this.updateMeta &&
                    equalsObject(otherConfig.mapStyle, this.mapStyle) &&
                    otherConfig.downloadOfflineBundle == this.downloadOfflineBundle &&
                    otherConfig.uninstallOfflineBundle == this.uninstallOfflineBundle &&
                    equalsObject(otherConfig.offlineBundleFile, this.offlineBundleFile) &&
                    otherConfig.testFiles.equals(this.testFiles) &&
                    otherConfig.developerOptions == this.developerOptions && otherConfig.bluetoothAutoRecoveryEnabled == this.bluetoothAutoRecoveryEnabled;
        }

        private static boolean equalsObject(Object unknownObjectA, Object unknownObjectB) {
            // True when both are null or the same reference; otherwise both must be non-null and
            // equal.
            return unknownObjectA == unknownObjectB ||
                    (unknownObjectA != null && unknownObjectB != null && unknownObjectA.equals(unknownObjectB));
        }

        @Override
        public int hashCode() {
            // Standard 17/31 accumulation. For example, with name hash 5, the first step gives 31
            // * 17 + 5 = 532, and each later field multiplies by 31 again. Null optional fields
            // add nothing, so equal configs, where equalsObject treats two nulls as equal, still
            // hash alike.
            int hash = 17;
            hash = 31 * hash + name.hashCode();
            hash = 31 * hash + region.hashCode();
            if (this.nddUri != null) {
                hash = 31 * hash + nddUri.hashCode();
            }
            if (this.beaconsUri != null) {
                hash = 31 * hash + beaconsUri.hashCode();
            }
            if (this.routeTileUri != null) {
                hash = 31 * hash + routeTileUri.hashCode();
            }
            if (this.mapTileUri != null) {
                hash = 31 * hash + mapTileUri.hashCode();
            }
            if (this.metaUri != null) {
                hash = 31 * hash + metaUri.hashCode();
            }
            if (this.eidUpdaterUri != null) {
                hash = 31 * hash + eidUpdaterUri.hashCode();
            }
            if (this.offlineBundleUri != null) {
                hash = 31 * hash + offlineBundleUri.hashCode();
            }
            hash = 31 * hash + apiKey.hashCode();
            hash = 31 * hash + Boolean.valueOf(compassEnabled).hashCode();
            hash = 31 * hash + Boolean.valueOf(gyroscopeEnabled).hashCode();
            hash = 31 * hash + Boolean.valueOf(accelerometerEnabled).hashCode();
            if (offlineBundleAsset != null) {
                hash = 31 * hash + offlineBundleAsset.hashCode();
            }
            hash = 31 * hash + Boolean.valueOf(updateRoutes).hashCode();
            hash = 31 * hash + Boolean.valueOf(updateMeta).hashCode();
            if (mapStyle != null) {
                hash = 31 * hash + mapStyle.hashCode();
            }
            hash = 31 * hash + Boolean.valueOf(downloadOfflineBundle).hashCode();
            hash = 31 * hash + Boolean.valueOf(uninstallOfflineBundle).hashCode();
            if (offlineBundleFile != null) {
                hash = 31 * hash + offlineBundleFile.hashCode();
            }
            hash = 31 * hash + testFiles.hashCode();
            // developerOptions is added as its raw int value, since it is already a number.
            hash = 31 * hash + developerOptions;
            hash = 31 * hash + Boolean.valueOf(bluetoothAutoRecoveryEnabled).hashCode();
            return hash;
        }


        private StartConfig(Builder builder) {
            name = builder.name;
            telemetryConfig = builder.telemetryConfig;
            region = builder.region;
            nddUri = builder.nddUri;
            beaconsUri = builder.beaconsUri;
            routeTileUri = builder.routeTileUri;
            mapTileUri = builder.mapTileUri;
            metaUri = builder.metaUri;
            eidUpdaterUri = builder.eidUpdaterUri;
            offlineBundleUri = builder.offlineBundleUri;
            mapStyle = builder.mapStyle;
            apiKey = builder.apiKey;
            compassEnabled = builder.compassEnabled;
            gyroscopeEnabled = builder.gyroscopeEnabled;
            accelerometerEnabled = builder.accelerometerEnabled;
            offlineBundleAsset = builder.offlineBundleAsset;
            updateRoutes = builder.updateRoutes;
            updateMeta = builder.updateMeta;
            downloadOfflineBundle = builder.downloadOfflineBundle;
            uninstallOfflineBundle = builder.uninstallOfflineBundle;
            offlineBundleFile = builder.offlineBundleFile;
            testFiles = builder.testFiles;
            developerOptions = builder.developerOptions;
            bluetoothAutoRecoveryEnabled = builder.bluetoothAutoRecoveryEnabled;
        }


        /**
         * Builder for <code>StartConfig</code>.
         * <br><br>
         * Configurable startup parameters are:
         * <ul>
         *     <li><b>name</b>: name of configuration. This is usually SDK version code. Upon update, SDK can use the information to to manage cache files, for instance!</li>
         *     <li><b>region</b>: SDK cloud services end points are region-specific. Possible values: <b>EU1</b>, <b>SEA1</b> and <b>SEA2</b>. DEFAULT is <b>EU1</b>.</li>
         *     <li><b>uris</b>: advanced option for internal hosting by dev</li>
         *     <li><b>apiKey</b>: mandatory API key for cloud services</li>
         *     <li><b>compass</b>: optional compass hardware sensor usage, DEFAULT off</li>
         *     <li><b>gyroscope</b>: optional gyroscope hardware sensor usage, DEFAULT off</li>
         *     <li><b>installOfflineBundle</b>: installing mapdata from local file</li>
         *     <li><b>downloadAndInstallOfflineBundle</b>: optional download of Offline Bundle</li>
         *     <li><b>developerOptions</b>: optional developer stuff</li>
         * </ul>
         *
         * If <code>FenrelioClient.getInstance().start()</code> has already been called and config does not chance, our SDK will not
         * reinitialize SDK on second and more calls.
         *
         * Builder functions return builder so they can be chained.
         */
        public static class Builder {
            private String name = "";
            private TelemetryConfig telemetryConfig = null;
            private String region = REGION_EU1;
            private Uri nddUri = null;
            private Uri beaconsUri = null;
            private Uri routeTileUri = null;
            private Uri mapTileUri = null;
            private Uri metaUri = null;
            private Uri eidUpdaterUri = null;
            private Uri offlineBundleUri = null;
            private String mapStyle = null;
            private String apiKey = "";
            private boolean compassEnabled = false;
            private boolean gyroscopeEnabled = false;
            /**
             * Defaults: accelerometer on, compass and gyroscope off, routes updated, region EU1,
             * Bluetooth auto recovery on.
             */
            private boolean accelerometerEnabled = true;
            private String offlineBundleAsset = null;
            private boolean updateRoutes = true;
            private boolean updateMeta = true;
            private boolean downloadOfflineBundle = false;
            private boolean uninstallOfflineBundle = false;
            private File offlineBundleFile = null;
            private List<TestFile> testFiles = new ArrayList<>();
            private int developerOptions = 0;
            private boolean bluetoothAutoRecoveryEnabled = true;

            /**
             * Mandatory name identifier. Start config is forced to have some name for management purposes
             * @param name identifier for StartConfig (SDK usual suspect: versionName from manifest)
             * @return Builder
             */
            public Builder name(@NonNull String name) {
                this.name = name;
                return this;
            }

            /**
             * Optional set of test files to install.
             * @param testFiles optional test files for debugging and testing
             * @return Builder
             */
            public Builder testFiles(List<TestFile> testFiles) {
                // The test files are appended, so repeated calls accumulate and duplicates are
                // kept.
                this.testFiles.addAll(testFiles);
                return this;
            }

            /**
             * Telemetry configuration for location data analysis
             * @param config TelemetryConfig, or null to stop telemetry
             * @return Builder
             */
            public Builder telemetry(TelemetryConfig config) {
                this.telemetryConfig = config;
                return this;
            }

            /**
             * Resolved end point of Fenrelio cloud services
             * @param region Possible values: <b>EU1</b>, <b>SEA1</b> and <b>SEA2</b>. DEFAULT is <b>EU1</b>
             */
            public Builder region(@ServiceRegion String region) {
                this.region = region;
                return this;
            }

            /**
             * Apply positioning service address. Usually empty (from configuration or default value)
             * @param uri
             */
            public Builder positioningUri(Uri uri) {
                this.nddUri = uri;
                return this;
            }

            /**
             * Apply beacons service address. Usually empty (from configuration or default value)
             * @param uri
             */
            public Builder beaconsUri(Uri uri) {
                this.beaconsUri = uri;
                return this;
            }

            /**
             * Apply route tile service address. Usually empty (from configuration or default value)
             * @param uri
             */
            public Builder routeTileUri(Uri uri) {
                this.routeTileUri = uri;
                return this;
            }

            /**
             * Apply maptile service address. Usually empty (from configuration or default value)
             * @param uri
             */
            public Builder mapTileUri(Uri uri) {
                this.mapTileUri = uri;
                return this;
            }

            /**
             * Apply meta service address. Usually empty (from configuration or default value)
             * @param uri
             */
            public Builder metaUri(Uri uri) {
                this.metaUri = uri;
                return this;
            }

            /**
             * Apply eid updater address. Usually empty (from configuration or default value)
             * @param uri
             */
            public Builder eidUpdaterUri(Uri uri) {
                this.eidUpdaterUri = uri;
                return this;
            }

            /**
             * Apply offlineBundle service address. Usually empty (from configuration or default value)
             * @param uri
             */
            public Builder offlineBundleUri(Uri uri) {
                this.offlineBundleUri = uri;
                return this;
            }

            /**
             * Apply optional map style url
             * @param url map style url
             */
            public Builder mapStyleUrl(String url) {
                this.mapStyle = url;
                return this;
            }

            /**
             * Apply mandatory API key
             *
             * @param key
             */
            public Builder apiKey(String key) {
                this.apiKey = key;
                return this;
            }

            /**
             * Enable default developer options.
             * @param enabled
             * @deprecated  Use developerOptions(int) instead.
             */
            @Deprecated
            public Builder monitor(boolean enabled) {
                // Passing false leaves any options already set; it does not clear them.
                if (enabled) {
                    developerOptions = DeveloperOptions.getDefaultOptions();
                }
                return this;
            }

            /**
             * Enable to use compass hardware sensors for guiding.
             * @param enabled
             * @return Builder
             */
            public Builder compass(boolean enabled) {
                this.compassEnabled = enabled;
                return this;
            }

            /**
             * Enable to use gyroscope hardware sensors for guiding.
             * @param enabled
             * @return Builder
             */
            public Builder gyroscope(boolean enabled) {
                this.gyroscopeEnabled = enabled;
                return this;
            }

            /**
             * Enable to use accelerometer hardware sensors for guiding.
             * @param enabled
             * @return Builder
             */
            public Builder accelerometer(boolean enabled) {
                this.accelerometerEnabled = enabled;
                return this;
            }

            /**
             * Give the offline bundle filename which will be attempted to install to SDK.
             *
             * @param offlineBundleFilename
             * @return Builder
             * @deprecated Use installOfflineBundle(String) instead.
             */
            @Deprecated
            public Builder offlineBundle(String offlineBundleFilename) {
                return installOfflineBundle(offlineBundleFilename);
            }

            /**
             * Give filename of OfflineBundle file which will be attempted to install to SDK.
             *
             * @param assetFilename name of OfflineBundle file bundled in Android assets folder.
             * @return Builder
             */
            public Builder installOfflineBundle(String assetFilename) {
                this.offlineBundleAsset = assetFilename;
                return this;
            }

            /**
             * Enable to update route database when no offline bundle is installed or downloaded.
             * @param updateRoutes
             * @return Builder
             */
            public Builder updateRoutes(boolean updateRoutes) {
                this.updateRoutes = updateRoutes;
                return this;
            }

            /**
             * Enable to update meta information files.
             * Metainformation is data field for building information (name, hours, website etc.).
             *
             * @param updateMeta
             * @deprecated Meta updates feature is removed
             */
            @Deprecated
            public Builder updateMeta(boolean updateMeta) {
                this.updateMeta = updateMeta;
                return this;
            }

            /**
             * Download and unpack the OfflineBundle.
             * <p>
             * Note: Do not use it in combination with installOfflineBundle. Only one option can be set at a time.
             *
             * @param getOfflineBundle
             * @return Builder
             */
            public Builder downloadAndInstallOfflineBundle(boolean getOfflineBundle) {
                this.downloadOfflineBundle = getOfflineBundle;
                return this;
            }

            /**
             * Remove any previously installed OfflineBundle.
             * @param uninstall
             * @return Builder
             */
            public Builder uninstallOfflineBundle(boolean uninstall) {
                this.uninstallOfflineBundle = uninstall;
                return this;
            }

            /**
             * Install mapdata from local file.
             *
             * @param offlineBundleFile
             * @return Builder
             */
            public Builder installOfflineBundle(File offlineBundleFile) {
                this.offlineBundleFile = offlineBundleFile;
                return this;
            }

            /**
             * Has no effect.
             *
             * @param write
             * @return Builder
             * @deprecated Use developerOptions(int) instead.
             */
            @Deprecated
            public Builder writeMonitorToFile(boolean write) {
                return this;
            }

            /**
             * Set advanced SDK developer options. Default options can be obtained from
             * <code>DeveloperOptions.getDefaultOptions()</code>.
             * @param developerOptions
             * @return Builder
             */
            public Builder developerOptions(int developerOptions) {
                this.developerOptions = developerOptions;
                return this;
            }

            /**
             * Enable or disable auto recovery for BluetoothAdapter.
             * Default is <b>enabled</b>.
             * @param enabled
             * @return this
             */
            public Builder bluetoothAutoRecovery(boolean enabled) {
                bluetoothAutoRecoveryEnabled = enabled;
                return this;
            }

            /**
             * Build the <code>StartConfig</code> object configured by this builder. Throws <b>IllegalArgumentException</b> for faulty
             * combinations of parameters. e.g. when apiKey is not given.
             *
             * This <code>StartConfig</code> object is then used with <code>FenrelioClient.start()</code>.
             */
            public StartConfig build() {
                // Null and empty keys are both rejected, so a built config always has a non-empty
                // API key.
                if (this.apiKey == null || this.apiKey.isEmpty()) {
                    throw new IllegalArgumentException("Fenrelio API key required!");
                }
                // Only the asset form is checked against download; a File bundle set with download
                // passes this check.
                if (this.downloadOfflineBundle && this.offlineBundleAsset != null) {
                    throw new IllegalArgumentException("Cannot use installOfflineBundle() and " +
                            "downloadAndInstallOfflineBundle() at the same time.");
                }
                return new StartConfig(this);
            }
        }
    }

    // Singleton instance
    private static FenrelioClient INSTANCE = null;
    private boolean isInitialized = false;
    private boolean isStarted = false;
    private boolean isInstallingMapTiles = false;
    private List<OfflineBundleStartListener> offlineBundleInstallListeners = null;

    private StartConfig startConfig = null;
    private OfflineBundle offlineBundle = null;
    private EidMonitor eidMonitor = null;
    private LocationMonitor locationMonitor = null;

    /**
     * Created lazily on first call and kept for the process lifetime.
     */
    public static FenrelioClient getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FenrelioClient();
        }
        return INSTANCE;
    }

    private FenrelioClient() {
        // Private Constructor
    }

    /**
     * Start SDK. Usually called from Application class.
     * <b>IMPORTANT</b>: Start SDK from your Application class to avoid resource problems!
     *
     * @param context             Context
     * @param startParams         Parameters for SDK
     * @param startListener       Optional callback to notify when SDK started
     */
    public void start(final Context context, @NonNull final StartConfig startParams, @Nullable StartListener startListener) {
        // The first call always initializes, whatever the config. Mapbox and FileCache are set up
        // only once per process, never on later config changes.
        if (!isInitialized) {
            isInitialized = true;
            startConfig = startParams;

            // Initialize Mapbox as soon as possible
            Mapbox.getInstance(context, null);
            Mapbox.setConnected(true);

            Utils.writeUserAgent(context);

            FileCache.init(context);

        } else if (startConfig != null && startConfig.equals(startParams)) {
            // Just set apikey in case it has changed
            setApikey(context, startParams);

            // Restart telemetry if it runs with the process
            restart(context);

            // Report to listener immediately
            if (startListener != null) {
                Monitor.add("[SERVICE]", "FenrelioClient already started");
                // The listener is told started at once, even if a bundle install from the earlier
                // start is still running.
                FenrelioClient.getInstance().isStarted = true;
                startListener.onStarted();
            }
            return;

        } else {
            // New config - set this first!
            this.startConfig = startParams;

            // Resources from the previous config are released before initInOrder allocates them
            // again. Frees run in the reverse order of initAccessors.
            deinitAccessors(context.getApplicationContext());
        }

        // Initialize SDK other helper classes
        initInOrder(context, startParams, startListener);
    }

    private void initInOrder(final Context context, final StartConfig startParams, final StartListener startListener) {
        // Init Access token and apikey
        FileCache.setApiKey(startParams.apiKey, startParams.getName());
        setApikey(context, startParams);

        // Monitor can be enabled as soon as possible
        Monitor.start(context, DeveloperOptions.isMonitorEnabled(startParams.developerOptions), true);
        printGreetings(context, startParams);

        // Accessors must be allocated before StartHelper runs, since its developer-option step
        // registers them with HealthMonitor.
        initAccessors(context.getApplicationContext());

        // Helper class keeps the start state and receives offline bundle callbacks
        StartHelper startHelper = new StartHelper();
        startHelper.load(context, startParams, startListener);
    }

    private void printGreetings(final Context context, final StartConfig startParams) {
        // Print basic app and device information to logcat
        Monitor.print("[  SDK  ]", "==================== FENRELIO STARTED ====================");
        Monitor.print("[  SDK  ]", "SDK version: android-3.4.4.2");
        Monitor.print("[  SDK  ]", "SDK version code: 1497");
        Monitor.print("[  SDK  ]", "Map SDK version: " + FenrelioClient.getInstance().getMapSdkVersion());
        Monitor.print("[  SDK  ]", "device: " + Utils.getDeviceInfo());
        Monitor.print("[  SDK  ]", "process: " + Utils.getProcessName(context));
        Monitor.print("[  SDK  ]", "app version: " + Utils.getVersionInfo(context));
        Monitor.print("[  SDK  ]", "pid: " + android.os.Process.myPid());
        Monitor.print("[  SDK  ]", "API level: " + Build.VERSION.SDK_INT);
        Monitor.print("[  SDK  ]", "network info: " + ConnectivityUtils.getNetworkInfoString(context));
        Monitor.print("[  SDK  ]", "architecture info: " + Build.CPU_ABI);
        Monitor.print("[  SDK  ]", "configuration: " + startParams);
    }

    private static void initAccessors(Context context) {
        Accessor.getDirectionsApi().alloc(context);
        Accessor.getGuideManager().alloc(context);
        Accessor.getFusedLocationProviderApi().alloc(context);
    }

    /**
     * This runs in the reverse order of initAccessors.
     */
    private static void deinitAccessors(Context context) {
        Accessor.getFusedLocationProviderApi().free(context);
        Accessor.getGuideManager().free(context);
        Accessor.getDirectionsApi().free(context);
    }


    /**
     * @param context
     * @param startParams
     * @deprecated Intent should not be used for keeping API key!
     */
    @Deprecated
    private static void setApikey(Context context, StartConfig startParams) {
        ApiKeyExtractor.setApiKey(startParams.apiKey);
        // The key always goes to ApiKeyExtractor. It is also put on the intent only when started
        // from an Activity, and then only on that Activity's current intent.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.getIntent().putExtra("com.fenrelio.APIKEY", startParams.apiKey);
        }
    }

    public boolean isStarted() {
        return this.isStarted;
    }

    public boolean isInstallingMapTiles() {
        return isInstallingMapTiles;
    }

    /**
     * Stops telemetry.
     */
    public void stop() {
        TelemetryService.getInstance().stop();
    }

    private void restart(Context context) {
        // Only telemetry whose background policy is PROCESS is restarted. Other policies are left
        // as they are.
        if (this.startConfig.telemetryConfig != null
                && this.startConfig.telemetryConfig.backgroundPolicy == TelemetryConfig.BackgroundPolicy.PROCESS) {
            TelemetryService.getInstance().start(context, this.startConfig.telemetryConfig);
        }
    }

    /**
     * Creates a new utility object that can be used for updating the instance identifier (nearestNeighborId)
     * for a building. Instance identifier is required for routing indoors.
     *
     * @param context application context
     * @return EidUpdater
     */
    public static EidUpdater createEidUpdater(Context context) {
        // The updater takes the EID updater URI current at call time, including any override from
        // start().
        return new DefaultEidUpdater(context, FenrelioConnection.getInstance().getEidUpdaterUri());
    }

    /**
     * Creates a new OfflineUpdater object that can be used for updating an OfflineBundle directly.
     *
     * @return OfflineUpdater
     * @deprecated Use {@link #getOfflineUpdater()} instead.
     */
    @Deprecated
    public static OfflineUpdater createOfflineUpdater() {
        return new DefaultOfflineUpdater();
    }

    /**
     * Get a new OfflineUpdater object that can be used for updating an OfflineBundle directly.
     *
     * @return OfflineUpdater
     */
    public static OfflineUpdater getOfflineUpdater() {
        // A new updater is returned on every call; no instance is shared.
        return new DefaultOfflineUpdater();
    }

    /**
     * Returns the installed OfflineBundle to be used. If no OfflineBundle is installed
     * returns null.
     *
     * @return OfflineBundle
     */
    @Nullable
    public OfflineBundle getOfflineBundle() {
        return offlineBundle;
    }

    /**
     * Returns the map style url
     *
     * @return url
     * @deprecated Not required for SDK use
     */
    @Deprecated
    public String getMapStyleUrl() {
        return FenrelioConnection.getInstance().getStyleUri().toString();
    }

    /**
     * Returns true if the specified building contains a valid instance identifier (nearestNeighborId)
     * which is not older than the given date.
     *
     * @param buildingId Fenrelio building identifier
     * @return True if database contains instance identifier for building
     */
    public boolean hasValidEid(String buildingId, Date maxAge) {
        // The Date is passed as epoch milliseconds.
        return GuideManager.getInstance().hasValidEIDMappings(buildingId, maxAge.getTime());
    }

    /**
     * Returns the list of buildings for which a valid instance identifier is not available or is older
     * than the given date. This information can then be used to determine which building(s) have to updated.
     *
     * @param buildingIds buildings
     * @param maxAge      age of buildings which are valid
     * @return buildings which must be updated
     * @see #hasValidEid(String, Date)
     */
    public List<String> getBuildingsWithInvalidEid(List<String> buildingIds, Date maxAge) {
        // Input order is kept. An empty input gives an empty list, and maxAge is compared as epoch
        // milliseconds.
        List<String> buildingsWithInvalidEid = new ArrayList<>();
        for (String buildingId : buildingIds) {
            if (!GuideManager.getInstance().hasValidEIDMappings(buildingId, maxAge.getTime())) {
                buildingsWithInvalidEid.add(buildingId);
            }
        }
        return buildingsWithInvalidEid;
    }

    public StartConfig getStartConfig() {
        return this.startConfig;
    }

    public void deleteCaches(Context context, String newApiKey) {
        String lastApiKey = ApiKeyExtractor.getApiKey(context);
        // Databases are deleted only when the new key differs from the last stored key.
        if (!lastApiKey.equals(newApiKey)) {
            FileCache.deleteDatabases();
        }
    }

    // Listeners notified once offline bundle map data has been installed
    public void addOfflineBundleInstallListener(OfflineBundleStartListener listener) {
        // The list is created lazily and dropped after notification, so a null list means no
        // pending listeners.
        if (offlineBundleInstallListeners == null) {
            offlineBundleInstallListeners = new ArrayList<>();
        }
        offlineBundleInstallListeners.add(listener);
    }

    public void removeOfflineBundleInstallListener(OfflineBundleStartListener listener) {
        if (offlineBundleInstallListeners != null && listener != null) {
            offlineBundleInstallListeners.remove(listener);
        }
    }

    /**
     * Each registered listener is called once, then the list is dropped. Listeners added later
     * wait for the next map-data install.
     */
    private void notifyMapReadyAndConsumeListeners() {
        if (offlineBundleInstallListeners != null) {
            for (OfflineBundleStartListener listener : new ArrayList<>(offlineBundleInstallListeners)) {
                listener.onMapReady();
            }

            offlineBundleInstallListeners.clear();
            offlineBundleInstallListeners = null;
        }
    }

    public String getMapSdkVersion() {
        return com.mapbox.mapboxsdk.BuildConfig.MAPBOX_VERSION_STRING;
    }

    /**
     * Create a default uncaught exception handler that logs the exception to Monitor and calls the original
     * handler, or exits the process if there is none.
     */
    private void captureStackTraces() {
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                //log the exception
                Monitor.addError("[ ERROR ]", e);
                // The previous handler keeps its behaviour. Only when there was none does the
                // process exit with status 2.
                if (oldHandler != null) {
                    oldHandler.uncaughtException(t, e);
                } else {
                    // Exit with error code which indicates crash has happened
                    System.exit(2);
                }
            }
        });
    }
}
