/*
 * Wraps the map widget with indoor-map loading, a locate-me button, a sliding bottom sheet, and
 * route preview and navigation. Startup runs in stages: onCreate resolves a style file, a local
 * MapServer serves it, continueWithMapLoading marks the map ready, and getMapAsync then hands over
 * a FenrelioMap once the view is started. Location updates reach the view through the
 * FenrelioMap.Callback built in init, which refreshes the locate-me button, the debug panels, the
 * camera and the route finder. Routing goes through a single RouteFinder whose callbacks drive the
 * bottom sheet holders and the direction sheet. The host must forward the lifecycle calls in
 * order, because isStarted and the handler gate most deferred work.
 */
package com.fenrelio.sdk.maps;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.fenrelio.sdk.R;
import com.fenrelio.sdk.common.FenrelioClient;
import com.fenrelio.sdk.common.internal.DeveloperOptions;
import com.fenrelio.sdk.common.internal.FenrelioConnection;
import com.fenrelio.sdk.directions.DirectionsException;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.Route;
import com.fenrelio.sdk.directions.RouteListener;
import com.fenrelio.sdk.directions.RouteOptionsFactory;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteTrackerProgress;
import com.fenrelio.sdk.directions.RouteUtils;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.directions.internal.RouteFinder;
import com.fenrelio.sdk.directions.internal.RouteRequest;
import com.fenrelio.sdk.directions.internal.waypoint.WaypointRouteFinder;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.location.internal.FusedLocationProviderApiImpl;
import com.fenrelio.sdk.location.internal.PositioningHardwareAccess;
import com.fenrelio.sdk.location.internal.ips.GuideManager;
import com.fenrelio.sdk.maps.defaults.CompassCalibrationFragment;
import com.fenrelio.sdk.maps.defaults.DefaultDirectionSheet;
import com.fenrelio.sdk.maps.defaults.DefaultRoutePreviewHolder;
import com.fenrelio.sdk.maps.defaults.DefaultRouteStepViewHolder;
import com.fenrelio.sdk.maps.defaults.DefaultWaypointViewHolder;
import com.fenrelio.sdk.maps.internal.AccuracyAnalysisFragment;
import com.fenrelio.sdk.maps.internal.AttributionDialogManager;
import com.fenrelio.sdk.maps.internal.BottomSheetBadgeHolder;
import com.fenrelio.sdk.maps.internal.BuildingSelector;
import com.fenrelio.sdk.maps.internal.DebugDialogFragment;
import com.fenrelio.sdk.maps.internal.IndoorMapManager;
import com.fenrelio.sdk.maps.internal.LevelContentManager;
import com.fenrelio.sdk.maps.internal.LevelPickerView;
import com.fenrelio.sdk.maps.internal.MapServer;
import com.fenrelio.sdk.maps.internal.MarkerBottomSheetContentProvider;
import com.fenrelio.sdk.maps.internal.MonitorFragment;
import com.fenrelio.sdk.maps.internal.OnFenrelioMarkerClickListener;
import com.fenrelio.sdk.maps.internal.RuntimeStyleSwitcher;
import com.fenrelio.sdk.maps.internal.SnackbarHelper;
import com.fenrelio.sdk.maps.internal.FenrelioMapMarkerView;
import com.fenrelio.sdk.maps.internal.FenrelioMarkerAdapter;
import com.fenrelio.sdk.maps.internal.UserLocationView;
import com.fenrelio.sdk.maps.model.IndoorLevel;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.utils.CompassUtils;
import com.fenrelio.sdk.utils.internal.FileLoader;
import com.fenrelio.sdk.utils.internal.FileQuery;
import com.fenrelio.sdk.utils.internal.FileQueryFactory;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * A view that displays a map and associated controls.
 * </p>
 */
public class FenrelioMapView extends MapView {

    /**
     * Values for setBlueDotHeadingModeBehavior. Any value other than BEHAVIOR_ROTATE_CAMERA
     * selects the cone behavior, so BEHAVIOR_ROTATE_CONE is never compared directly.
     */
    public static final int BEHAVIOR_ROTATE_CAMERA = 0;
    public static final int BEHAVIOR_ROTATE_CONE = 1;

    /**
     * Modes the locate-me button cycles through, in the order held by locateMeButtonModes. Each
     * press moves to the next listed mode and wraps back to the first, which
     * setLocateMeButtonModes requires to be NORMAL.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LocateMeButtonMode.NORMAL, LocateMeButtonMode.FOLLOW_USER, LocateMeButtonMode.HEADING})
    public @interface LocateMeButtonMode {
        int NORMAL = 0;
        int FOLLOW_USER = 1;
        int HEADING = 2;
    }

    /**
     * Receives the permissions still missing when the locate-me button is pressed in the
     * MISSING_PERMISSIONS state. Setting this listener also turns on resolveAlert's checks; while
     * none is set, every alert resolves to ALL_CLEAR.
     */
    public interface OnPermissionsNotGrantedListener {
        void onMissingPermissions(String[] permissionsArray);
    }

    /**
     * Lets the host intercept locate-me presses before the built-in mode toggle runs.
     */
    public interface LocateMeButtonListener {
        /**
         * Called when the locate-me button is pressed
         *
         * @param oldMode Previous Map Mode
         * @return true if the event has been consumed or false otherwise.
         */
        boolean onClick(FenrelioMap.MapMode oldMode);
    }

    /**
     * Handler bound to the thread that built the view. Posted work such as level activation,
     * camera moves and the SDK info refresh runs on it, and onPause drops every pending message at
     * once.
     */
    private Handler handler = new Handler();

    /**
     * Last modes reported by FenrelioMap through callback; the locate-me button's icon and click
     * behavior are rebuilt from them on each change.
     */
    private FenrelioMap.MapMode mapMode = FenrelioMap.MapMode.NORMAL;

    private FenrelioMap.BlueDotMode blueDotMode = FenrelioMap.BlueDotMode.NORMAL;

    /**
     * Set once continueWithMapLoading has pointed the view at the local style server, and also by
     * map change code 6. getMapAsync calls doGetMapAsync directly only while this is true.
     */
    private boolean mapReady = false;

    /**
     * Records that the host has called getMapAsync, so continueWithMapLoading can issue the
     * deferred map request when the style becomes ready later.
     */
    private boolean getMapAsyncRequested = false;

    /**
     * Kept so onDestroy can unregister the listener added while map tiles were still installing;
     * it stays null otherwise.
     */
    private FenrelioClient.OfflineBundleStartListener offlineBundleInstallListener = null;

    /**
     * Host callback from getMapAsync, invoked by onMapboxMapReady; it must be set before the map
     * becomes ready.
     */
    private OnMapReadyCallback pendingOnMapReadyCallback = null;

    /**
     * A map that became ready while the view was stopped; onStart consumes and clears it.
     */
    private MapboxMap readyMapboxMap = null;

    private FenrelioMap fenrelioMap;

    /**
     * Callback handed to FenrelioMap in initMap; location, mode and refresh events from the map
     * reach this view through it.
     */
    private FenrelioMap.Callback callback;

    /**
     * Local server that serves the style JSON; the URL it reports becomes the map's style URL.
     * Stopped and dropped in onDestroy.
     */
    private MapServer mapServer;

    private RuntimeStyleSwitcher styleSwitcher;

    private FloatingActionButton locateMeButton;

    private FloatingActionButton bottomSheetButton;

    private TextView debugTextView;

    private TextView attributionTextView;

    /**
     * Package-visible blue-dot view and level picker; both start hidden in init and are handed to
     * the indoor managers in createIndoorMapManager.
     */
    UserLocationView locationView;

    LevelPickerView levelPickerView;

    /**
     * Last alert from resolveAlert. The initial value is never produced by resolveAlert, so the
     * first location update always rebuilds the locate-me button. Compared by reference, which
     * works because every alert is a string literal and Java interns literals.
     */
    private String lastAlert = "INVALID";

    private DirectionSheet directionSheet = null;
    /**
     * True after the user tapped the route step view to open the direction sheet; routing events
     * then keep the sheet updated until notifyDirectionSheetCanceled clears it.
     */
    private boolean isDirectionSheetShown = false;

    private FenrelioMarkerAdapter fenrelioMarkerAdapter;

    /**
     * Marker view currently shown as selected; cleared on map clicks, on deselection, and when its
     * marker is on a level other than the one activated.
     */
    private FenrelioMapMarkerView selectedMapMarkerView;
    private MarkerBottomSheetContentProvider markerBottomSheetContentProvider;
    @Nullable
    private BottomSheetBehavior.BottomSheetCallback externalBottomSheetCallback;
    /**
     * Bottom sheet state: the behavior wraps nestedScrollView, bottomSheetContainer holds the
     * current content, and mapControlsContainer's bottom margin is animated to follow the sheet.
     * previousNestedScrollBottomMargin stores that margin as first seen so hiding the sheet can
     * restore it.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private NestedScrollView nestedScrollView;
    private FrameLayout bottomSheetContainer;
    private ViewGroup mapControlsContainer;
    /**
     * Peek height used for the slide distance and the controls margin; setBottomSheetPeekSize and
     * updateBottomSheet both overwrite it.
     */
    private int peekSize;
    private Integer previousNestedScrollBottomMargin;
    private ViewGroup externalFabs;

    /**
     * Remembered so the choice applies to a FenrelioMap created later in initMap.
     */
    private boolean levelPickerEnabled = true;

    private OnPermissionsNotGrantedListener onPermissionsNotGrantedListener;

    private MapboxMap.OnMarkerClickListener externalMarkerClickListener;

    @Nullable
    private MapboxMap.OnMapClickListener externalMapClickListener;

    private SnackbarHelper snackbarHelper;

    private CompassUtils compassUtils;

    private RouteStepViewHolder routeStepViewHolder;

    private RoutePreviewHolder routePreviewHolder;
    private WaypointViewHolder waypointViewHolder;

    // route preview feature keeps track of current map zoom when preview starts
    // and restores that zoom level when navigation starts (if start is not specified)
    private double zoomLevelBeforeRoutePreview = -1.0;
    /**
     * Self-rescheduling task that refreshes the SDK info text every second; created on resume only
     * when the developer option is on.
     */
    private SDKInfoUpdater sdkInfoUpdater = null;
    /**
     * Target state of the bottom sheet, so toggleBottomSheetVisibility can ignore a request for
     * the state it is already in.
     */
    private boolean isBottomSheetVisible = false;
    /**
     * Extra bottom margin added above the peek height for the map controls: 80 when the current
     * holder uses the built-in action button, otherwise 0.
     */
    private int offsetToPushFABMoreUpwards = 0;
    /**
     * Single RouteFinder shared by preview and navigation; created lazily by startRouteFinder and
     * set to null by doStopNavigation.
     */
    private RouteFinder routeFinder;

    /**
     * Plan and listener from the last preview, read again by acceptRoute and by the camera update
     * when navigation starts.
     */
    private RoutePlan planInPreview;
    private RouteListener listenerInPreview;

    private LocateMeButtonListener locateMeButtonListener;

    /**
     * Set when the user pressed Enable in the location or Bluetooth dialog; the next matching
     * broadcast then switches the map mode once through autoChangeMapMode.
     */
    private boolean wasServiceEnablingSuggested = false;
    private boolean compassCalibrationDialogEnabled = true;
    private CompassUtils.Listener externalCompassListener;
    /**
     * Style file that was loaded, kept for setRuntimeStyle once the map exists.
     */
    private File styleFile = null;
    /**
     * True between onStart and onStop. Location updates, refreshes, compass prompts and the end of
     * bottom sheet animations are ignored while it is false.
     */
    private boolean isStarted = false;
    /**
     * Building id from the last location; a change triggers the level and mode switch in
     * moveCameraToUserIfNeeded. Starts empty.
     */
    private String currentBuildingId = "";
    /**
     * Set by doNavigateTo and consumed by the first onDirections, which then moves the camera to
     * the user.
     */
    private boolean updateCameraPosition = false;
    /**
     * levelSwitchTimestamp and levelSwitchRequested time a level switch from setLevel until map
     * change code 10 arrives.
     */
    private long levelSwitchTimestamp = 0L;
    private boolean levelSwitchRequested = false;
    /**
     * Marker showing the debug grid position; removed before each new one is added, so at most one
     * is on the map.
     */
    private Marker debugGridLocationMarker = null;
    /**
     * Ordered modes the locate-me button cycles through. init fills it with NORMAL and FOLLOW_USER
     * and adds HEADING only on devices with a compass.
     */
    private List<Integer> locateMeButtonModes = new ArrayList<>();

    /**
     * Current position in locateMeButtonModes, from which getNextToggleMode finds the next mode.
     */
    private int locateMeButtonMode = LocateMeButtonMode.NORMAL;

    @UiThread
    public FenrelioMapView(@NonNull Context context) {
        // Each constructor calls init after super, so field initializers such as the handler, the
        // mode list and the internal listeners have already run when init uses them.
        super(context);
        init(getContext());
    }

    @UiThread
    public FenrelioMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(getContext());
    }

    @UiThread
    public FenrelioMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(getContext());
    }

    @UiThread
    public FenrelioMapView(@NonNull Context context, @Nullable MapboxMapOptions options) {
        super(context, options);
        init(getContext());
    }

    /**
     * Wires child views from the inflated layout and builds the listeners the map will need. No
     * map exists yet, so everything that needs one waits for initMap. Developer buttons are shown
     * only when the matching developer option is enabled in the client's start config.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fenrelio_map_tools, this, true);

        // The adapter's click listener updates selectedMapMarkerView and then runs
        // internalOnMarkerClickListener.
        fenrelioMarkerAdapter = new FenrelioMarkerAdapter(context);
        fenrelioMarkerAdapter.setOnMarkerClickListener(createFenrelioMarkerClickListener());

        debugTextView = findViewById(R.id.debug_text);
        debugTextView.setVisibility(View.GONE);

        attributionTextView = findViewById(R.id.attribution);
        attributionTextView.setOnClickListener(new AttributionDialogManager(getContext()));
        attributionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sp_ic_info, 0, 0, 0);

        snackbarHelper = new SnackbarHelper(findViewById(R.id.streetpath_map_coordinator_layout));

        locationView = findViewById(R.id.fenrelio_map_user_location_view);
        locationView.setVisibility(View.GONE);

        levelPickerView = findViewById(R.id.fenrelio_map_level_switcher);
        levelPickerView.setFocusable(true);
        levelPickerView.setVisibility(View.GONE);

        mapControlsContainer = findViewById(R.id.fenrelio_map_controls_container);

        externalFabs = findViewById(R.id.fenrelio_map_external_fabs);

        // initBottomSheet must run before any bottom sheet method, since they all use
        // nestedScrollView and bottomSheetBehavior.
        initBottomSheet();

        locateMeButton = findViewById(R.id.fenrelio_map_fab_navigate);

        FloatingActionButton debugButton = findViewById(R.id.fenrelio_map_fab_debug);
        FloatingActionButton accuracyAnalysisButton = findViewById(R.id.fenrelio_map_fab_accuracy_analysis);
        FloatingActionButton monitorButton = findViewById(R.id.fenrelio_map_fab_monitor);
        // Each developer option is read from the start config separately, so the monitor, tuning
        // and accuracy buttons can be shown in any combination.
        if (DeveloperOptions.isEnabled(FenrelioClient.getInstance().getStartConfig().getDeveloperOptions())) {
            monitorButton.setImageResource(R.drawable.ic_developer_mode);
            monitorButton.setVisibility(View.VISIBLE);
            initMonitorButton(monitorButton);
        } else {
            monitorButton.setVisibility(View.GONE);
        }
        if (DeveloperOptions.isRssiTunerEnabled(FenrelioClient.getInstance().getStartConfig().getDeveloperOptions())) {
            debugButton.setImageResource(R.drawable.ic_tune);
            debugButton.setVisibility(View.VISIBLE);
            initDebugButton(debugButton);
        } else {
            debugButton.setVisibility(View.GONE);
        }
        if (DeveloperOptions.isAccuracyAnalysisEnabled(FenrelioClient.getInstance().getStartConfig().getDeveloperOptions())) {
            accuracyAnalysisButton.setImageResource(R.drawable.ic_insert_chart);
            accuracyAnalysisButton.setVisibility(View.VISIBLE);
            initAccuracyAnalysisButton(accuracyAnalysisButton);
        } else {
            accuracyAnalysisButton.setVisibility(View.GONE);
        }
        bottomSheetButton = findViewById(R.id.fenrelio_map_fab_stop_routing);
        // Until a route is previewed or accepted, this button stops navigation; doPreviewRoute and
        // configureBottomSheetButtonForNavigation later replace its click listener.
        bottomSheetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopNavigation();
            }
        });

        // Default cycle is NORMAL then FOLLOW_USER, plus HEADING only where a compass exists;
        // setLocateMeButtonModes can replace this list.
        locateMeButtonModes.add(LocateMeButtonMode.NORMAL);
        locateMeButtonModes.add(LocateMeButtonMode.FOLLOW_USER);
        if (CompassUtils.hasCompass(getContext())) {
            locateMeButtonModes.add(LocateMeButtonMode.HEADING);
        }

        callback = new FenrelioMap.Callback() {
            @Override
            public void onMapModeChanged(FenrelioMap.MapMode mode) {
                mapMode = mode;
                updateNavigateButton(lastAlert, mapMode, blueDotMode);
            }

            // Heading display and the compass are switched off on every change and turned back on
            // only for HEADING, so leaving HEADING always stops them. The compass starts only
            // while the calibration dialog is enabled.
            @Override
            public void onBlueDotModeChanged(FenrelioMap.BlueDotMode mode) {
                blueDotMode = mode;
                updateNavigateButton(lastAlert, mapMode, blueDotMode);

                locationView.setHeadingEnabled(false);
                compassUtils.stop();

                if (mode == FenrelioMap.BlueDotMode.HEADING) {
                    locationView.setHeadingEnabled(true);
                    if (compassCalibrationDialogEnabled) {
                        compassUtils.start();
                    }
                }
            }

            @Override
            public void onMyLocationEnabled(boolean isEnabled) {
            }

            // Only resets the stored toggle position; the button icon is not changed here.
            @Override
            public void onResetLocateMeButtonToggle() {
                locateMeButtonMode = LocateMeButtonMode.NORMAL;
            }

            // Stores the listener as the external one; the internal map click listener stays
            // registered on the map and calls it first.
            @Override
            public void setExternalOnMapClickListener(MapboxMap.OnMapClickListener listener) {
                setOnMapClickListener(listener);
            }

            // Each fix is handled in this order, and only while started. The route finder receives
            // the fix only after it has been started.
            @Override
            public void onLocationChanged(Location location) {
                if (isStarted) {
                    updateDebugView(location);
                    updateActionButtons(location);
                    updateAccuracyAnalysis(location);
                    moveCameraToUserIfNeeded(location);
                    if (routeFinder != null && routeFinder.isStarted()) {
                        routeFinder.updateLocation(location);
                    }
                }
            }

            // The refresh is posted rather than run inline, so onPause's
            // removeCallbacksAndMessages drops any that are still pending.
            @Override
            public void refresh() {
                if (isStarted) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MapUtils.refresh(fenrelioMap);
                        }
                    });
                }
            }
        };

        setRouteStepViewHolder(new DefaultRouteStepViewHolder(this));
        setRoutePreviewHolder(new DefaultRoutePreviewHolder(this));
        setWaypointViewHolder(new DefaultWaypointViewHolder(this));

        // Calibration prompts go to the external listener when one is set, otherwise to the
        // built-in dialog, and only while started. The compass is stopped after every
        // notification, so each start in onBlueDotModeChanged yields at most one prompt.
        compassUtils = new CompassUtils(getContext(), new CompassUtils.Listener() {
            @Override
            public void onCompassCalibrationRecommended(boolean isRecommended) {
                if (isStarted && isRecommended) {
                    if (externalCompassListener != null) {
                        externalCompassListener.onCompassCalibrationRecommended(isRecommended);
                    } else {
                        launchCompassCalibrationDialog();
                    }
                }
                compassUtils.stop();
            }
        });
    }

    /**
     * Keeps selectedMapMarkerView and the marker's checked state in step with the adapter's
     * selection before running the same path as a map marker click.
     */
    private OnFenrelioMarkerClickListener createFenrelioMarkerClickListener() {
        return new OnFenrelioMarkerClickListener() {
            @Override
            public void onMarkerClick(com.fenrelio.sdk.maps.internal.FenrelioMarkerView marker, boolean isSelected, FenrelioMapMarkerView mapMarkerView) {
                if (isSelected) {
                    selectedMapMarkerView = mapMarkerView;
                } else {
                    selectedMapMarkerView = null;
                }
                marker.setChecked(isSelected);
                internalOnMarkerClickListener.onMarkerClick(marker);
            }
        };
    }

    /**
     * The sheet starts collapsed at the peek height and hidden; toggleBottomSheetVisibility makes
     * it visible. State and slide events are relayed to the host callback when one is set.
     */
    private void initBottomSheet() {
        nestedScrollView = findViewById(R.id.fenrelio_map_nested_scroll_view);

        bottomSheetBehavior = BottomSheetBehavior.from(nestedScrollView);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
                if (externalBottomSheetCallback != null) {
                    externalBottomSheetCallback.onStateChanged(view, i);
                }
            }

            @Override
            public void onSlide(View view, float v) {
                if (externalBottomSheetCallback != null) {
                    externalBottomSheetCallback.onSlide(view, v);
                }
            }
        });
        peekSize = getResources().getDimensionPixelSize(R.dimen.bottom_bar_peek);
        bottomSheetBehavior.setPeekHeight(peekSize);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetContainer = findViewById(R.id.fenrelio_map_bottom_sheet_container);
        nestedScrollView.setVisibility(View.GONE);
    }

    /**
     * <p>
     * Call from your {@link android.app.Activity#onCreate(Bundle)} method.
     * </p>
     *
     * @param savedInstanceState this value should be provided so that the map can restore the
     *                           state of previous instance
     */
    @UiThread
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers for Bluetooth and location provider changes, then starts style loading. If the
        // client is still installing map tiles, loading waits for the offline bundle listener and
        // the loading text explains the wait.
        super.onCreate(savedInstanceState);
        Monitor.add("[  MAP  ]", "create: " + this);

        IntentFilter locationServicesAndBtChangedIntentFilter = new IntentFilter();
        locationServicesAndBtChangedIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        locationServicesAndBtChangedIntentFilter.addAction("android.location.PROVIDERS_CHANGED");
        getContext().registerReceiver(receiver, locationServicesAndBtChangedIntentFilter);

        // Map change code 6 marks the map ready. Code 10 logs the duration of a level switch
        // started in setLevel, once per switch.
        addOnMapChangedListener(new OnMapChangedListener() {
            @Override
            public void onMapChanged(int mapChange) {
                switch (mapChange) {
                    case 6:
                        mapReady = true;
                        break;

                    case 10:
                        if (levelSwitchRequested) {
                            levelSwitchRequested = false;
                            Monitor.add("[PRFRMNC]", "floor switching took: " + Utils.toDurationSince(levelSwitchTimestamp));
                        }
                        break;
                }
            }
        });
        if (FenrelioClient.getInstance().isInstallingMapTiles()) {
            Monitor.add("[  MAP  ]", "still installing map tiles... hold on");
            setLoadingScreen(getContext().getString(R.string.mapview_init_in_progress), true);
            this.offlineBundleInstallListener = new FenrelioClient.OfflineBundleStartListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onMapReady() {
                    Monitor.add("[  MAP  ]", "continue now");
                    checkStyleUrlAndLoad(true);
                }
            };
            FenrelioClient.getInstance().addOfflineBundleInstallListener(offlineBundleInstallListener);
        } else {
            // The progress bar shows at once only when no usable style file is cached yet.
            boolean isVisibleRightAway = !styleFileExists(getContext());
            setLoadingScreen(null, isVisibleRightAway);
            checkStyleUrlAndLoad(false);
        }
    }

    /**
     * Null text hides the message; the progress bar follows isVisibleRightAway. Either view may be
     * absent from the layout, and each is checked on its own.
     */
    private void setLoadingScreen(String text, boolean isVisibleRightAway) {
        View view = findViewById(R.id.fenrelio_map_loading_screen_text);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text != null) {
                textView.setText(text);
                textView.setVisibility(VISIBLE);
            } else {
                textView.setText("");
                textView.setVisibility(GONE);
            }
        }
        view = findViewById(R.id.fenrelio_map_loading_screen_progressbar);
        if (view != null) {
            if (isVisibleRightAway) {
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * shouldDelay is passed on to onStyleAvailable, where it decides whether
     * continueWithMapLoading runs inline or on a later handler turn.
     */
    private void checkStyleUrlAndLoad(boolean shouldDelay) {
        String styleUrl = FenrelioConnection.getInstance().getStyleUri().toString();
        // Style URLs containing "mapbox" throw. Only URLs of the map-data service (host
        // "*.indoor-maps.example") are loaded, and any other URL leaves the map without a style.
        if (styleUrl.contains("mapbox")) {
            throw new IllegalArgumentException("This version supports only maps hosted by Fenrelio");
        }
        Monitor.add("[  MAP  ]", "style requested: " + styleUrl);
        if (styleUrl.contains("indoor-maps.example")) {
            loadStyle(FileQueryFactory.createStyleQuery(getContext(), Uri.parse(styleUrl)), shouldDelay(getContext(), shouldDelay));
        }
    }

    /**
     * Always delays on one specific map SDK version string; otherwise delays when the caller asks
     * or when no usable style file is cached. Example: caller false and a non-empty cached style
     * give false, so loading continues inline.
     */
    private static boolean shouldDelay(Context context, boolean shouldDelay) {
        if (FenrelioClient.getInstance().getMapSdkVersion().contains("android-v4.2")) {
            return true;
        }
        return shouldDelay || !styleFileExists(context);
    }

    /**
     * A zero-length file counts as missing, so an empty file shows the progress bar and forces the
     * delayed path.
     */
    private static boolean styleFileExists(Context context) {
        File file = FileQueryFactory.getStyleFile(context);
        return file.exists() && file.length() != 0;
    }

    /**
     * Load failures are only logged; the loading screen stays up and no map request is issued from
     * here.
     */
    private void loadStyle(FileQuery fileQuery, final boolean shouldDelay) {
        FileLoader fileLoader = FileLoader.create();
        fileLoader.getAsync(fileQuery, new FileLoader.LoadListener() {
            @Override
            public void onLoaded(File file) {
                onStyleAvailable(file, shouldDelay);
            }

            @Override
            public void onError(FileQuery fileQuery, com.fenrelio.sdk.utils.Error error) {
                Monitor.add("[ ERROR ]", "failed to load style: " + error);
            }
        });
    }

    /**
     * Reads the style, starts the local MapServer with the style JSON and the tile URI, and
     * continues once the server reports its URL. styleFile is kept so initMap can apply the same
     * JSON as the runtime base style. Read or start failures are logged and loading stops there.
     */
    private void onStyleAvailable(File file, final boolean useDelay) {
        try {
            Monitor.add("[  MAP  ]", "style loaded: " + Utils.toShortPath(file));
            String styleJson = Utils.getStringFromFile(file);
            mapServer = new MapServer();
            styleFile = file;
            mapServer.start(getContext().getApplicationContext(), styleJson, FenrelioConnection.getInstance().getMapTileUri().toString(), new MapServer.OnStartedListener() {
                @Override
                public void onStarted(final String url) {
                    if (useDelay) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                continueWithMapLoading(url);
                            }
                        });
                    } else {
                        continueWithMapLoading(url);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Monitor.add("[ ERROR ]", "failed to read style file: " + Utils.toShortPath(file) + ", " + e.getLocalizedMessage());
        }
    }

    /**
     * Whichever comes second, this method or getMapAsync, issues the map request through
     * doGetMapAsync.
     */
    private void continueWithMapLoading(String styleUrl) {
        setStyleUrl(styleUrl);
        mapReady = true;
        if (getMapAsyncRequested) {
            doGetMapAsync();
        }
    }

    /**
     * Call from your {@link Activity#onSaveInstanceState(Bundle)} method.
     *
     * @param outState The bundle to save the state in.
     */
    @UiThread
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Call from your Activity's {@link Activity#onStart()} method.
     */
    @UiThread
    @Override
    public void onStart() {
        // isStarted is set before a deferred map is delivered so onMapboxMapReady and what it
        // triggers see the view as started; the field is cleared first so the map is handled once.
        super.onStart();
        isStarted = true;
        if (readyMapboxMap != null) {
            MapboxMap mapboxMap = readyMapboxMap;
            readyMapboxMap = null;
            onMapboxMapReady(mapboxMap);
        }
    }

    /**
     * Call from your Activity's {@link Activity#onResume()} method.
     */
    @UiThread
    @Override
    public void onResume() {
        // Rebuilds the locate-me button from the last known location, since permissions or
        // services may have changed while paused.
        super.onResume();
        updateActionButtons(FusedLocationProviderApi.Api.get().getLastLocation());
        GuideManager.getInstance().resumeEnabledSensors(getContext());
        if (fenrelioMap != null) {
            fenrelioMap.start();
        }
        if (DeveloperOptions.isFloatingSdkInfoEnabled(FenrelioClient.getInstance().getStartConfig().getDeveloperOptions())) {
            // A new updater is made on each resume; updateSdkInfoText reposts it every second
            // until onPause clears the handler.
            sdkInfoUpdater = new SDKInfoUpdater(this);
            updateSdkInfoText();
        }
    }

    /**
     * Call from your Activity's {@link Activity#onPause()} method.
     */
    @UiThread
    @Override
    public void onPause() {
        super.onPause();
        GuideManager.getInstance().pauseAllSensors(getContext());
        // Drops every pending post, including the SDK info loop, posted level activations and
        // camera moves.
        handler.removeCallbacksAndMessages(null);
        if (fenrelioMap != null) {
            fenrelioMap.stop();
        }
    }

    /**
     * Call from your Activity's {@link Activity#onStop()} method.
     */
    @UiThread
    @Override
    public void onStop() {
        super.onStop();
        // Clearing isStarted gates location handling; stopping the compass ends any calibration
        // prompt it would have sent.
        isStarted = false;
        compassUtils.stop();
    }

    /**
     * Call from your Activity's {@link Activity#onLowMemory()} method.
     */
    @UiThread
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Call from your Activity's {@link Activity#onDestroy()} method or your Fragment's
     * {@link android.app.Fragment#onDestroyView()} method based on where you initialised your
     * MapView.
     */
    @UiThread
    @Override
    public void onDestroy() {
        // Teardown order: receiver, pending callback and offline listener, local server,
        // FenrelioMap callback, then navigation. Unregistering is wrapped because Android throws
        // when the receiver is not registered.
        Monitor.add("[  MAP  ]", "destroy " + this);
        try {
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            // TODO handle exception
        }
        pendingOnMapReadyCallback = null; // TODO Maybe move this somewhere safer?
        FenrelioClient.getInstance().removeOfflineBundleInstallListener(offlineBundleInstallListener);

        if (mapServer != null) {
            mapServer.stop();
            mapServer = null;
        }
        if (fenrelioMap != null) {
            fenrelioMap.setCallback(null);
        }
        // Passes false as the user-triggered flag to the route finder and hides the bottom sheet.
        doStopNavigation(false);
        // fenrelioMap is cleared only after doStopNavigation, which still calls setNavigating on
        // it.
        fenrelioMap = null;

        super.onDestroy();
    }

    /**
     * Call from your Activity or Fragment's {@code onCreateView} with a {@link OnMapReadyCallback}.
     * <p>
     * This creates the MapboxMap asynchronously, which is ready to be used when the callback {@link OnMapReadyCallback#onMapReady(FenrelioMap)}
     * is invoked.
     * </p>
     *
     * @param callback Will receive the FenrelioMap instance when ready.
     */
    @UiThread
    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        // The callback replaces any earlier one; only the most recent receives the map.
        this.pendingOnMapReadyCallback = callback;
        this.getMapAsyncRequested = true;
        if (mapReady) {
            doGetMapAsync();
        } else {
            Monitor.add("[  MAP  ]", "waiting for map to be loaded...");
        }
    }

    /**
     * Logs the local style server URL, then asks the base view for the map; the ready handler
     * below defers it when the view is stopped.
     */
    private void doGetMapAsync() {
        Monitor.add("[  MAP  ]", "requested map: " + mapServer.getUrl());
        super.getMapAsync(new com.mapbox.mapboxsdk.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                Monitor.add("[  MAP  ]", "map ready");
                // A map that becomes ready while the view is stopped is initialised, and the
                // callback called, when the view starts again.
                if (isStarted) {
                    onMapboxMapReady(mapboxMap);
                } else {
                    readyMapboxMap = mapboxMap;
                }
            }
        });
    }

    /**
     * The host callback runs after initMap, so the FenrelioMap it receives is fully wired;
     * findInitialBuilding comes last, after the host has had a chance to configure the map.
     */
    private void onMapboxMapReady(MapboxMap mapboxMap) {
        initMap(mapboxMap);
        pendingOnMapReadyCallback.onMapReady(fenrelioMap);
        fenrelioMap.findInitialBuilding();
    }

    /**
     * Builds FenrelioMap and its indoor managers, applies the style, then hooks map listeners and
     * widget margins. The default direction sheet is created only if the host has not set one.
     */
    private void initMap(MapboxMap mapboxMap) {
        // This guards against a second map-ready event; the first FenrelioMap and its managers
        // are kept.
        if (fenrelioMap != null) {
            return;
        }
        UiSettings uiSettings = new UiSettings(this);
        fenrelioMap = new FenrelioMap(getContext(), mapboxMap, uiSettings);
        // styleSwitcher must exist before createIndoorMapManager and setRuntimeStyle, which both
        // use it. fenrelioMap must likewise be set before createIndoorMapManager hands it to the
        // level content manager and building selector.
        styleSwitcher = new RuntimeStyleSwitcher();

        IndoorMapManager indoorMapManager = createIndoorMapManager();
        fenrelioMap.setIndoorMapManager(indoorMapManager);

        setRuntimeStyle(styleFile);
        fenrelioMap.setCallback(this.callback);
        fenrelioMap.enableLevelPicker(levelPickerEnabled);
        indoorMapManager.start();

        mapboxMap.getUiSettings().setLogoEnabled(false);

        int topMargin = getResources().getDimensionPixelSize(R.dimen.map_widget_margin_top);
        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.map_widget_margin_bottom);
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.map_widget_margin_left);
        int endMargin = getResources().getDimensionPixelSize(R.dimen.map_widget_compass_margin_right);
        mapboxMap.getUiSettings().setAttributionMargins(leftMargin, 0, 0, bottomMargin);
        mapboxMap.getUiSettings().setCompassMargins(leftMargin, topMargin, endMargin, 0);

        // The internal listeners are the ones registered on the map; host listeners are called
        // from inside them.
        mapboxMap.setOnMapClickListener(internalOnMapClickListener);

        mapboxMap.getMarkerViewManager().addMarkerViewAdapter(fenrelioMarkerAdapter);
        mapboxMap.setOnMarkerClickListener(internalOnMarkerClickListener);

        if (directionSheet == null) {
            directionSheet = new DefaultDirectionSheet(fenrelioMap, new DefaultDirectionSheet.EventListener() {
                @Override
                public void onRouteStepSelected(List<RouteStep> routeSteps, RouteStep routeStep) {
                    fenrelioMap.setMapMode(FenrelioMap.MapMode.NORMAL);
                    fenrelioMap.setBlueDotMode(FenrelioMap.BlueDotMode.NORMAL);

                    // The last step in the list shows the arrival state; any other step updates
                    // the holder with that step and with progress computed as if the user were at
                    // it.
                    int size = routeSteps.size();
                    if (routeStep == routeSteps.get(size - 1)) {
                        routeStepViewHolder.onDestinationReached(getContext());
                    } else {
                        routeStepViewHolder.update(getContext(), routeStep);
                        routeStepViewHolder.update(getContext(), RouteUtils.createRouteTrackerProgress(routeSteps, routeStep));
                    }
                }

                @Override
                public void onCanceled() {
                    notifyDirectionSheetCanceled();
                }
            });
        }
    }

    /**
     * Level activations are posted to the handler, so they run on this view's thread and are
     * dropped on pause. For each level, markers on other levels are cleared, the level is shown,
     * and the indoor attribution appears. Leaving the building passes -100 to
     * setBottomSheetForLevel, so any checked marker whose level differs from it is cleared, and
     * the other attribution text is shown.
     */
    private IndoorMapManager createIndoorMapManager() {
        @SuppressWarnings("Convert2Lambda")
        IndoorMapManager.LevelActivationListener activationListener = new IndoorMapManager.LevelActivationListener() {
            @Override
            public void requestLevelActivation(final IndoorLevel level, final boolean forced) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBottomSheetForLevel(level.getNumber());
                        setLevel(level, forced);
                        updateAttribution(true);
                    }
                });
            }

            @Override
            public void onBuildingOutOfScope() {
                setBottomSheetForLevel(-100);

                updateAttribution(false);
            }
        };
        IndoorMapManager indoorMapManager = new IndoorMapManager(activationListener);
        indoorMapManager.setLevelContentManager(new LevelContentManager(fenrelioMap, locationView));
        indoorMapManager.setStyleSwitcher(styleSwitcher);
        indoorMapManager.setBuildingSelector(new BuildingSelector(fenrelioMap));
        indoorMapManager.setLevelPickerView(levelPickerView);
        return indoorMapManager;
    }

    /**
     * On any failure the loading screen stays visible and the error is logged.
     */
    private void setRuntimeStyle(File file) {
        try {
            String styleJson = Utils.getStringFromFile(file);
            JSONObject styleRoot = new JSONObject(styleJson);
            styleSwitcher.setBaseStyle(fenrelioMap.getMapboxMap(), styleRoot);
            View view = findViewById(R.id.fenrelio_map_loading_screen);
            Utils.fadeOutAndHide(view);
        } catch (Exception e) {
            e.printStackTrace();
            Monitor.add("[ ERROR ]", "failed to set base style: " + e.getMessage() + ", " + file);
        }
    }

    /**
     * Only one host callback is kept; the internal bottom sheet callback relays to it.
     */
    public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback bottomSheetCallback) {
        this.externalBottomSheetCallback = bottomSheetCallback;
    }

    /**
     * Applied to the behavior at once; the next route, preview or waypoint badge replaces it with
     * the measured height of its view.
     */
    public void setBottomSheetPeekSize(int bottomSheetPeekSize) {
        this.peekSize = bottomSheetPeekSize;
        bottomSheetBehavior.setPeekHeight(this.peekSize);
    }

    // TODO Once all holders are created, rename all these methods to something else
    public void setBottomSheetContent(final View contentView) {
        doSetBottomSheetContent(contentView, null);
    }

    /**
     * Three cases: null content clears and slides the sheet away, content while visible is swapped
     * in place, and content while hidden starts the show animation and then adds the view.
     * afterRunnable runs only through the animation, so it is skipped when the sheet is already in
     * the requested state.
     */
    private void doSetBottomSheetContent(final View contentView, final Runnable afterRunnable) {
        View anchorView = nestedScrollView.findViewById(R.id.fenrelio_map_stop_navigation_anchor);
        anchorView.setVisibility(View.GONE);
        if (contentView == null) {
            bottomSheetContainer.removeAllViews();
            toggleBottomSheetVisibility(false, afterRunnable);
        } else {
            if (isBottomSheetVisible) {
                bottomSheetContainer.removeAllViews();
                bottomSheetContainer.addView(contentView);
            } else {
                toggleBottomSheetVisibility(true, afterRunnable);
                bottomSheetContainer.removeAllViews();
                bottomSheetContainer.addView(contentView);
            }
        }
    }

    public void hideBottomSheet() {
        toggleBottomSheetVisibility(false, null);
    }

    /**
     * Returns at once when the sheet is already in the requested state. Otherwise the sheet slides
     * between an offset of peekSize and 0 while the animator from createPeekAnimator moves the map
     * controls' margin alongside it.
     */
    private void toggleBottomSheetVisibility(final boolean bottomSheetVisible, final Runnable afterRunnable) {
        if (bottomSheetVisible == isBottomSheetVisible) {
            return;
        }
        isBottomSheetVisible = bottomSheetVisible;

        // The view is made visible and placed at the start offset before animating, so showing
        // slides up from peekSize and hiding slides down to it.
        nestedScrollView.setVisibility(View.VISIBLE);
        float nestedScrollViewTranslationY = bottomSheetVisible ? peekSize : 0;
        nestedScrollView.setTranslationY(nestedScrollViewTranslationY);

        final ValueAnimator peekAnimator = createPeekAnimator(bottomSheetVisible);

        nestedScrollView.animate()
            .translationY(bottomSheetVisible ? 0 : peekSize)
            .setInterpolator(new AccelerateDecelerateInterpolator())
            .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // While stopped, both the final hide and afterRunnable are skipped.
                    if (isStarted) {
                        if (!bottomSheetVisible) {
                            nestedScrollView.setVisibility(View.GONE);
                        }

                        if (afterRunnable != null) {
                            afterRunnable.run();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // On cancel the margin animation stops too, listeners are removed from the
                    // animator, and afterRunnable runs regardless of isStarted.
                    peekAnimator.cancel();
                    animator.removeAllListeners();
                    if (afterRunnable != null) {
                        afterRunnable.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();

        peekAnimator.start();
    }

    /**
     * Animates mapControlsContainer's bottom margin from its current value to peekSize plus
     * offsetToPushFABMoreUpwards when showing, or back to the margin recorded on the first call
     * when hiding. Example: first margin 16, peekSize 200, offset 80: showing goes from 16 to 280
     * and hiding returns to 16, each over 300 ms.
     */
    private ValueAnimator createPeekAnimator(final boolean bottomSheetVisible) {
        final MarginLayoutParams params = (MarginLayoutParams) mapControlsContainer.getLayoutParams();
        if (previousNestedScrollBottomMargin == null) {
            previousNestedScrollBottomMargin = params.bottomMargin;
        }
        ValueAnimator peekAnimator = ValueAnimator.ofInt(params.bottomMargin,
            bottomSheetVisible ? peekSize + offsetToPushFABMoreUpwards : previousNestedScrollBottomMargin);

        peekAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // requestLayout on each frame applies the new margin.
                params.bottomMargin = (Integer) animation.getAnimatedValue();
                mapControlsContainer.requestLayout();
            }
        });

        peekAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        peekAnimator.setDuration(300);
        return peekAnimator;
    }


    /**
     * Deselects every marker, and for indoor markers on a different level that were checked,
     * clears the check and the selected view and hides the sheet. Returns early before the map
     * exists.
     */
    private void setBottomSheetForLevel(int level) {
        if (fenrelioMap == null || fenrelioMap.getMapboxMap() == null) {
            return;
        }
        List<Marker> markerList = fenrelioMap.getMapboxMap().getMarkers();
        for (Marker marker : markerList) {
            fenrelioMap.getMapboxMap().deselectMarker(marker);
            if (marker instanceof com.fenrelio.sdk.maps.internal.FenrelioMarkerView) {
                com.fenrelio.sdk.maps.internal.FenrelioMarkerView multiplexingMarker = (com.fenrelio.sdk.maps.internal.FenrelioMarkerView) marker;
                if (level != multiplexingMarker.getLevel()) {
                    if (multiplexingMarker.isChecked()) {
                        multiplexingMarker.setChecked(false);
                        if (selectedMapMarkerView != null) {
                            selectedMapMarkerView.setSelected(false);
                            this.selectedMapMarkerView = null;
                        }
                        hideBottomSheet();
                    }
                }
            }
        }
    }

    /**
     * true shows the indoor attribution text, used when a level is activated; false shows the
     * street map attribution, used when the building leaves scope.
     */
    private void updateAttribution(boolean forFenrelio) {
        if (forFenrelio) {
            attributionTextView.setText(R.string.attribution_fenrelio);
        } else {
            attributionTextView.setText(R.string.attribution_open_streetmap);
        }
    }

    /**
     * A forced switch also resets the map and blue-dot modes to NORMAL.
     */
    private void setLevel(IndoorLevel level, boolean forced) {
        if (fenrelioMap == null) {
            return;
        }
        if (forced) {
            fenrelioMap.setMapMode(FenrelioMap.MapMode.NORMAL);
            fenrelioMap.setBlueDotMode(FenrelioMap.BlueDotMode.NORMAL);
        }
        // The flag and timestamp are set before fenrelioMap.setLevel, so the map change that
        // follows finds them.
        levelSwitchRequested = true;
        levelSwitchTimestamp = System.currentTimeMillis();
        fenrelioMap.setLevel(level);
    }

    @SuppressWarnings("WeakerAccess")
    public void setOnMarkerClickListener(MapboxMap.OnMarkerClickListener onMarkerClickListener) {
        this.externalMarkerClickListener = onMarkerClickListener;
    }

    /**
     * Shows provider content in the sheet, or hides the sheet when the provider returns null; with
     * no provider the sheet is left alone. The result is the host listener's, or false when none
     * is set.
     */
    private MapboxMap.OnMarkerClickListener internalOnMarkerClickListener = new MapboxMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(@NonNull Marker marker) {
            View contentView;
            if (markerBottomSheetContentProvider != null) {
                contentView = markerBottomSheetContentProvider.onShowBottomSheetContent(marker);
                if (contentView != null) {
                    offsetToPushFABMoreUpwards = 0;
                    setBottomSheetContent(contentView);
                } else {
                    hideBottomSheet();
                }
            }
            // Every adapter that also implements the click listener hears the click, whatever the
            // provider returned.
            for (MapboxMap.MarkerViewAdapter markerViewAdapter : fenrelioMap.getMapboxMap().getMarkerViewManager().getMarkerViewAdapters()) {
                if (markerViewAdapter instanceof MapboxMap.OnMarkerClickListener) {
                    ((MapboxMap.OnMarkerClickListener) markerViewAdapter).onMarkerClick(marker);
                }
            }
            return externalMarkerClickListener != null && externalMarkerClickListener.onMarkerClick(marker);
        }
    };

    @Deprecated
    public void setMarkerBottomSheetContentProvider(MarkerBottomSheetContentProvider provider) {
        this.markerBottomSheetContentProvider = provider;
    }

    public void setOnMapClickListener(MapboxMap.OnMapClickListener mapClickListener) {
        this.externalMapClickListener = mapClickListener;
    }

    /**
     * Calls the host listener first, then clears any selected marker view; the marker's checked
     * state is not touched here.
     */
    private MapboxMap.OnMapClickListener internalOnMapClickListener = new MapboxMap.OnMapClickListener() {
        @Override
        public void onMapClick(@NonNull LatLng point) {
            if (externalMapClickListener != null) {
                externalMapClickListener.onMapClick(point);
            }
            if (selectedMapMarkerView != null) {
                selectedMapMarkerView.setSelected(false);
                selectedMapMarkerView = null;
            }
        }
    };

    /**
     * Applied now when the map exists; otherwise initMap applies the stored value.
     */
    public final void enableLevelPicker(boolean enableLevelPicker) {
        this.levelPickerEnabled = enableLevelPicker;
        if (fenrelioMap != null) {
            fenrelioMap.enableLevelPicker(levelPickerEnabled);
        }
    }

    /**
     * Only changes visibility; the button's icon and handler keep updating while hidden.
     */
    public final void enableFollowMeButton(boolean enableFollowMeButton) {
        if (enableFollowMeButton) {
            locateMeButton.setVisibility(View.VISIBLE);
        } else {
            locateMeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the tuning dialog on the activity, so the context must be an Activity. Each grid
     * result replaces the previous debug marker.
     */
    private void initDebugButton(View button) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugDialogFragment debugDialogFragment = DebugDialogFragment.newInstance();
                debugDialogFragment.show(((Activity) getContext()).getFragmentManager(), "debug-view");
                debugDialogFragment.setDebugGridDataListener(new GuideManager.DebugGridDataListener() {
                    @Override
                    public void onDataAvailable(GuideManager.DebugGridData debugGridData) {
                        if(debugGridLocationMarker != null){
                            fenrelioMap.getMapboxMap().removeMarker(debugGridLocationMarker);
                        }
                        debugGridLocationMarker = fenrelioMap.getMapboxMap().addMarker(new MarkerViewOptions().position(new LatLng(debugGridData.lat, debugGridData.lon)).title("Debug Grid").flat(true));
                    }
                });
            }
        });
    }

    /**
     * Runs on every location update and finds the dialog by its tag, so updates stop once it is
     * dismissed.
     */
    private void updateDebugView(Location location) {
        Fragment fragment = ((Activity) getContext()).getFragmentManager().findFragmentByTag("debug-view");
        if (fragment instanceof DebugDialogFragment) {
            ((DebugDialogFragment) fragment).update(location);
        }
    }

    private void initMonitorButton(View button) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MonitorFragment monitorFragment = MonitorFragment.newInstance();
                monitorFragment.show(((Activity) getContext()).getFragmentManager(), "monitor-view");
            }
        });
    }

    /**
     * Recomputes the alert and rebuilds the button only when it changed, so repeated fixes in the
     * same state do nothing.
     */
    @SuppressWarnings("StringEquality")
    private void updateActionButtons(Location location) {
        String alert = resolveAlert(location);
        if (alert != lastAlert) {
            lastAlert = alert;
            updateNavigateButton(alert, mapMode, blueDotMode);
        }
    }

    /**
     * Checks run in priority order and the first failing one decides. Example: permissions
     * granted, location on and Bluetooth off give BLUETOOTH_OFF without looking at the fix. A null
     * location reaches UNKNOWN_LOCATION only after the service checks pass.
     */
    private String resolveAlert(Location location) {
        if (onPermissionsNotGrantedListener == null) {
            return "ALL_CLEAR";
        }
        if (!PositioningHardwareAccess.hasAllPermissions(getContext())) {
            return "MISSING_PERMISSIONS";
        }
        if (!Utils.isLocationOn(getContext())) {
            return "LOCATION_OFF";
        }
        // Bluetooth LE needs API 18 or later, so API 17 and below report it as unsupported.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return "BLUETOOTH_LE_NOT_SUPPORTED";
        }
        if (!Utils.isBluetoothOn(getContext())) {
            return "BLUETOOTH_OFF";
        }
        if (location == null) {
            return "UNKNOWN_LOCATION";
        }
        // With the venue resource flag on, a fix farther than venue_distance from the configured
        // venue centre is flagged; Location.distanceTo measures in meters.
        if (getResources().getBoolean(R.bool.venue_enabled)) {
            TypedValue typedLat = new TypedValue();
            getResources().getValue(R.dimen.venue_lat, typedLat, true);
            float lat = typedLat.getFloat();

            TypedValue typedLon = new TypedValue();
            getResources().getValue(R.dimen.venue_lon, typedLon, true);
            float lon = typedLon.getFloat();

            int distance = getResources().getInteger(R.integer.venue_distance);
            Location center = new Location("venue");
            center.setLatitude(lat);
            center.setLongitude(lon);
            if (location.distanceTo(center) > distance) {
                return "USER_TOO_FAR_FROM_VENUE";
            }
        }
        // Only a fix whose provider name starts with "Fenrelio" counts as indoor positioning.
        if (!location.getProvider().startsWith("Fenrelio")) {
            return "INDOOR_POSITIONING_UNREACHABLE";
        }
        return "ALL_CLEAR";
    }

    // TODO Refactor this mess
    private void updateNavigateButton(String alert, FenrelioMap.MapMode mapMode, FenrelioMap.BlueDotMode blueDotMode) {
        switch (alert) {
            case "MISSING_PERMISSIONS":
                locateMeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.error_button)));
                locateMeButton.setImageResource(R.drawable.ic_no_permissions);
                locateMeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onPermissionsNotGrantedListener != null) {
                            onPermissionsNotGrantedListener.onMissingPermissions(PositioningHardwareAccess.getMissingPermissions(getContext()));
                        }
                    }
                });
                break;

            case "BLUETOOTH_LE_NOT_SUPPORTED":
                locateMeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.error_button)));
                locateMeButton.setImageResource(R.drawable.ic_nav_error);
                locateMeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLeNotSupportedDialog();
                    }
                });
                break;

            case "LOCATION_OFF":
                locateMeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.disabled_button)));
                locateMeButton.setImageResource(R.drawable.ic_gps_off);
                locateMeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEnableLocationDialog();
                    }
                });
                break;

            case "BLUETOOTH_OFF":
                if (mapMode != FenrelioMap.MapMode.NORMAL) {
                    updateNavigateButton(mapMode, blueDotMode);
                } else {
                    locateMeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.disabled_button)));
                    locateMeButton.setImageResource(R.drawable.ic_bluetooth_off);
                    locateMeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showEnableBluetoothDialog();
                        }
                    });
                }
                break;

            default:
                updateNavigateButton(mapMode, blueDotMode);
        }
    }


    /**
     * Resets locateMeButtonMode and derives it from the current modes, but only to modes listed in
     * locateMeButtonModes. A HEADING blue dot shows the compass icon whatever the map mode; with a
     * NORMAL blue dot, map modes other than NORMAL and FOLLOW_USER leave the icon as it was.
     */
    private void updateNavigateButton(FenrelioMap.MapMode mapMode, FenrelioMap.BlueDotMode blueDotMode) {
        locateMeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.iconized_button)));
        locateMeButtonMode = LocateMeButtonMode.NORMAL;
        if (blueDotMode == FenrelioMap.BlueDotMode.NORMAL) {
            if (mapMode == FenrelioMap.MapMode.NORMAL) {
                locateMeButton.setImageResource(R.drawable.ic_gps_not_fixed);
            } else if (mapMode == FenrelioMap.MapMode.FOLLOW_USER) {
                locateMeButton.setImageResource(R.drawable.ic_gps_fixed);
                if (hasToggleMode(LocateMeButtonMode.FOLLOW_USER)) {
                    locateMeButtonMode = LocateMeButtonMode.FOLLOW_USER;
                }
            }
        } else {
            locateMeButton.setImageResource(R.drawable.ic_explore);
            if (hasToggleMode(LocateMeButtonMode.HEADING)) {
                locateMeButtonMode = LocateMeButtonMode.HEADING;
            }
        }
        // The click handler captures the mapMode parameter, so the host listener receives the mode
        // as of the last rebuild. If the listener returns true the press is consumed; otherwise
        // the next listed mode is applied. HEADING sets only the blue-dot mode and leaves the map
        // mode unchanged.
        locateMeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locateMeButtonListener == null || !locateMeButtonListener.onClick(mapMode)) {
                    if (fenrelioMap != null) {
                        locateMeButtonMode = getNextToggleMode();
                        switch (locateMeButtonMode) {
                            case LocateMeButtonMode.NORMAL:
                                fenrelioMap.setBlueDotMode(FenrelioMap.BlueDotMode.NORMAL);
                                fenrelioMap.setMapMode(FenrelioMap.MapMode.NORMAL);
                                break;

                            case LocateMeButtonMode.FOLLOW_USER:
                                fenrelioMap.setBlueDotMode(FenrelioMap.BlueDotMode.NORMAL);
                                fenrelioMap.setMapMode(FenrelioMap.MapMode.FOLLOW_USER);
                                break;

                            case LocateMeButtonMode.HEADING:
                                fenrelioMap.setBlueDotMode(FenrelioMap.BlueDotMode.HEADING);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * True when the mode appears anywhere in the list.
     */
    private boolean hasToggleMode(int modeToCheck) {
        for (int mode : locateMeButtonModes) {
            if (mode == modeToCheck) {
                return true;
            }
        }
        return false;
    }

    private int getNextToggleMode() {
        // A mode missing from the list gives -1, which steps to index 0. Example with NORMAL,
        // FOLLOW_USER, HEADING: HEADING at index 2 steps to 3 and wraps to NORMAL. An empty list
        // gives NORMAL.
        if (locateMeButtonModes.isEmpty()) {
            return LocateMeButtonMode.NORMAL;
        }
        int index = locateMeButtonModes.indexOf(locateMeButtonMode);
        index++;
        if (index >= locateMeButtonModes.size()) {
            index = 0;
        }
        // Any listed value other than NORMAL or FOLLOW_USER is returned as HEADING.
        int mode = locateMeButtonModes.get(index);
        if (mode == LocateMeButtonMode.NORMAL) {
            return LocateMeButtonMode.NORMAL;
        }
        if (mode == LocateMeButtonMode.FOLLOW_USER) {
            return LocateMeButtonMode.FOLLOW_USER;
        }
        return LocateMeButtonMode.HEADING;
    }

    /**
     * A titleRes of 0 shows the message without a title.
     */
    private void showAlertMessage(int titleRes, int bodyRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setMessage(bodyRes);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.sp_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The flag is cleared first and set only when Enable is pressed, so dismissing or choosing Not
     * now leaves no pending mode switch.
     */
    private void showEnableLocationDialog() {
        wasServiceEnablingSuggested = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.sp_location_required_dialog_title);
        builder.setMessage(R.string.sp_location_required_dialog_body);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.sp_enable, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                wasServiceEnablingSuggested = true;
            }
        });
        builder.setNegativeButton(R.string.sp_not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Enable turns Bluetooth on directly and arms autoChangeMapMode for the next state broadcast.
     * Not now still toggles the map mode.
     */
    private void showEnableBluetoothDialog() {
        wasServiceEnablingSuggested = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.sp_bluetooth_required_dialog_title);
        builder.setMessage(R.string.sp_bluetooth_required_dialog_body);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.sp_enable, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                wasServiceEnablingSuggested = true;
                Utils.enableBluetooth(true);
            }
        });
        builder.setNegativeButton(R.string.sp_not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (fenrelioMap != null) {
                    fenrelioMap.toggleMapMode();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only informs the user; there is nothing to enable here.
     */
    private void showLeNotSupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.sp_not_supported_dialog_title);
        builder.setMessage(R.string.sp_not_supported_dialog_body);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.sp_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Registered in onCreate for Bluetooth state and location provider changes. A Bluetooth change
     * counts only when the new state is on or turning off; a missing state extra reads as
     * Integer.MIN_VALUE and is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    updateActionButtons(FusedLocationProviderApi.Api.get().getLastLocation());
                    autoChangeMapMode();
                }
            } else if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
                updateActionButtons(FusedLocationProviderApi.Api.get().getLastLocation());
                autoChangeMapMode();
            }
        }
    };

    /**
     * Runs only while the map mode is NORMAL, so a map already in another mode keeps it and the
     * flag stays set.
     */
    private void autoChangeMapMode() {
        // This acts only after the user pressed Enable in the location or Bluetooth dialog, and
        // only once. The flag is cleared even when fenrelioMap is null.
        if (wasServiceEnablingSuggested && mapMode == FenrelioMap.MapMode.NORMAL) {
            if (fenrelioMap != null) {
                fenrelioMap.toggleMapMode();
            }
            wasServiceEnablingSuggested = false;
        }
    }

    /**
     * Sets the listener that is notified when the locate-me button is pressed while
     * positioning permissions are missing. Location alerts are only resolved while a listener is set.
     */
    public void setOnPermissionsNotGrantedListener(OnPermissionsNotGrantedListener onPermissionsNotGrantedListener) {
        this.onPermissionsNotGrantedListener = onPermissionsNotGrantedListener;
    }

        /**
         * The button exists only when accuracy analysis is enabled in the developer options;
         * pressing it opens the analysis dialog.
         */
        private void initAccuracyAnalysisButton(final View button) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchAccuracyAnalysis(button);
                }
            });
        }

        /**
         * Passes this view and the current FenrelioMap, which is null until the map is ready. The
         * tag is how updateAccuracyAnalysis finds the dialog later.
         */
        private void launchAccuracyAnalysis(View button) {
            FragmentManager fragmentManager = ((Activity) getContext()).getFragmentManager();
            AccuracyAnalysisFragment accuracyAnalysisFragment = AccuracyAnalysisFragment.newInstance();
            accuracyAnalysisFragment.setFenrelioMapView(this, fenrelioMap);
            accuracyAnalysisFragment.show(fragmentManager,
                "accuracy-analysis-fragment");
        }

        /**
         * Runs on every location update and feeds the dialog only while it is attached under its
         * tag.
         */
        private void updateAccuracyAnalysis(Location location) {
            Fragment fragment = ((Activity) getContext())
                .getFragmentManager().findFragmentByTag("accuracy-analysis-fragment");
            if (fragment instanceof AccuracyAnalysisFragment) {
                ((AccuracyAnalysisFragment) fragment).update(location);
            }
        }

    /**
     * Uses the plan's preview options; the deprecated overload takes the factory explicitly.
     */
    public void previewRoute(@NonNull RoutePlan plan, @Nullable RouteListener listener) {
        doPreviewRoute(plan, plan.previewRouteOptionsFactory, listener);
    }

    @SuppressWarnings("Deprecation")
    @Deprecated
    public void previewRoute(@NonNull RoutePlan plan, @NonNull RouteOptionsFactory factory, @Nullable RouteListener listener) {
        doPreviewRoute(plan, factory, listener);
    }

    /**
     * Without an origin the camera switches to the user's floor first. The plan and listener are
     * kept for acceptRoute, the map mode returns to NORMAL, and the sheet button becomes accept.
     * The request passes 0 where navigation requests pass 1, and its callback only builds the
     * preview badge and fits the camera.
     */
    private void doPreviewRoute(RoutePlan plan, RouteOptionsFactory routeOptionsFactory, RouteListener listener) {
        if (plan.origin == null) {
            fenrelioMap.switchToCurrentFloorWithoutAnimation();
        }
        this.planInPreview = plan;
        this.listenerInPreview = listener;
        fenrelioMap.setMapMode(FenrelioMap.MapMode.NORMAL);
        hideOrShowActionButtonAnchor(routePreviewHolder);
        bottomSheetButton.setImageResource(R.drawable.ic_directions);
        bottomSheetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptRoute();
            }
        });
        startRouteFinder(new RouteRequest(plan, 0, getLocationForRouteFinder()), routeOptionsFactory, createPreviewCallback(listener));
    }

    /**
     * False when no route finder exists, such as after stopNavigation.
     */
    public boolean isInRoutePreviewMode() {
        if (routeFinder != null) {
            return routeFinder.isInPreview();
        }
        return false;
    }

    /**
     * Shows the built-in action button anchor only for holders that use it.
     * doSetBottomSheetContent hides the anchor again, so callers set it after placing new content.
     */
    private void hideOrShowActionButtonAnchor(BottomSheetBadgeHolder routePreviewHolder) {
        View anchorView = nestedScrollView.findViewById(R.id.fenrelio_map_stop_navigation_anchor);
        if (routePreviewHolder.useInBuiltActionButton()) {
            anchorView.setVisibility(View.VISIBLE);
        } else {
            anchorView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the plan's navigation options, not its preview options; does nothing when no route has
     * been previewed.
     */
    public void acceptRoute() {
        doAcceptRoute(planInPreview != null ? planInPreview.routeOptionsFactory : null);
    }

    @Deprecated
    public void acceptRoute(RouteOptionsFactory routeOptionsFactory) {
        doAcceptRoute(routeOptionsFactory);
    }

    /**
     * The preview content is removed before the finder switches to navigation on the same
     * instance, so the next onDirections can build the step holder. If the finder is not in
     * preview, the listener gets an error and navigation stops.
     */
    private void doAcceptRoute(RouteOptionsFactory routeOptionsFactory) {
        if (planInPreview != null) {
            bottomSheetContainer.removeAllViews();
            configureBottomSheetButtonForNavigation();
            hideOrShowActionButtonAnchor(routeStepViewHolder);
            if (routeFinder != null && routeFinder.isInPreview()) {
                routeFinder.accept(new RouteRequest(planInPreview, 1, getLocationForRouteFinder()), routeOptionsFactory, createRoutingCallback(listenerInPreview));
                updateCameraPositionWhenNavigationStarts();
            } else {
                Monitor.add("[ ERROR ]", "Internal error: attempting to accept route even though we are not in preview mode");
                if (listenerInPreview != null) {
                    listenerInPreview.onError(new DirectionsException("Internal error: attempting to accept route even though we are not in preview mode. Stopping navigation."));
                }
                stopNavigation();
            }
        }
    }

    /**
     * Prefers the positioning implementation's user location and falls back to the API's last
     * known location, which may be null.
     */
    private Location getLocationForRouteFinder() {
        if (FusedLocationProviderApiImpl.getInstance().getUserLocation() != null) {
            return FusedLocationProviderApiImpl.getInstance().getUserLocation();
        } else {
            return FusedLocationProviderApi.Api.get().getLastLocation();
        }
    }

    private void configureBottomSheetButtonForNavigation() {
        bottomSheetButton.setImageResource(R.drawable.ic_close);
        bottomSheetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopNavigation();
            }
        });
    }

    /**
     * Posted so it runs after the current routing callback. The pan runs when no plan was
     * previewed, or when a zoom was recorded and the plan has no origin; && binds before ||. After
     * panning, HEADING is preferred over FOLLOW_USER when listed; with neither, the camera only
     * pans. The zoom returns to -1 afterwards, so with a previewed plan a later call does nothing
     * until a new zoom is recorded.
     */
    private void updateCameraPositionWhenNavigationStarts() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (planInPreview == null || zoomLevelBeforeRoutePreview != -1 && planInPreview.origin == null) {
                    MapboxMap.CancelableCallback cancelableCallback = null;
                    if (hasToggleMode(LocateMeButtonMode.HEADING)) {
                        cancelableCallback = new MapboxMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                fenrelioMap.setBlueDotMode(FenrelioMap.BlueDotMode.HEADING);
                                locateMeButtonMode = LocateMeButtonMode.HEADING;
                            }

                            @Override
                            public void onCancel() {

                            }
                        };
                    } else if (hasToggleMode(LocateMeButtonMode.FOLLOW_USER)) {
                        cancelableCallback = new MapboxMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                fenrelioMap.setMapMode(FenrelioMap.MapMode.FOLLOW_USER);
                                locateMeButtonMode = LocateMeButtonMode.FOLLOW_USER;
                            }

                            @Override
                            public void onCancel() {

                            }
                        };
                    }
                    if (cancelableCallback != null) {
                        fenrelioMap.panToUser(zoomLevelBeforeRoutePreview, 500, cancelableCallback);
                        zoomLevelBeforeRoutePreview = -1;
                    } else {
                        fenrelioMap.panToUser(zoomLevelBeforeRoutePreview);
                        zoomLevelBeforeRoutePreview = -1;
                    }
                }
            }
        });
    }

    /**
     * Starts navigation directly without a preview step.
     */
    public void navigateTo(@NonNull RoutePlan plan, @Nullable RouteListener listener) {
        doNavigateTo(plan, plan.routeOptionsFactory, listener);
    }

    @SuppressWarnings("Deprecation")
    @Deprecated
    public void navigateTo(
        @NonNull RoutePlan plan,
        @NonNull RouteOptionsFactory routeOptionsFactory,
        @Nullable RouteListener listener) {
        doNavigateTo(plan, routeOptionsFactory, listener);
    }

    /**
     * The start zoom is the plan's own or the current camera zoom, and updateCameraPosition makes
     * the first onDirections pan to the user at that zoom.
     */
    private void doNavigateTo(
        RoutePlan plan,
        RouteOptionsFactory routeOptionsFactory,
        RouteListener listener) {
        hideOrShowActionButtonAnchor(routeStepViewHolder);
        configureBottomSheetButtonForNavigation();
        startRouteFinder(new RouteRequest(plan, 1, getLocationForRouteFinder()), routeOptionsFactory, createRoutingCallback(listener));
        if (plan.startZoomLevel != -1) {
            zoomLevelBeforeRoutePreview = plan.startZoomLevel;
        } else {
            zoomLevelBeforeRoutePreview = fenrelioMap.getMapboxMap().getCameraPosition().zoom;
        }
        updateCameraPosition = true;
    }

    /**
     * Ignored before the map exists. An existing finder is reused, which lets a preview finder
     * carry over into navigation.
     */
    private void startRouteFinder(RouteRequest routeRequest, RouteOptionsFactory routeOptionsFactory, RouteFinder.RoutingCallback routingCallback) {
        if (fenrelioMap != null) {
            if (routeFinder == null) {
                routeFinder = new WaypointRouteFinder(getContext());
            }
            routeFinder.start(routeRequest, routeOptionsFactory, createMapCallback(), routingCallback);
        }
    }

    /**
     * Adapts the route finder's map operations to FenrelioMap; each method forwards one call.
     */
    private RouteFinder.MapCallback createMapCallback() {
        return new RouteFinder.MapCallback() {
            @SuppressWarnings("Deprecation")
            @Deprecated
            @Override
            public List<FenrelioAnnotation> setRoute(Route route, RouteRequest routeRequest, RouteOptionsFactory routeOptionsFactory) {
                return fenrelioMap.setRouteLine(route, routeRequest, routeOptionsFactory);
            }

            @Override
            public List<FenrelioAnnotation> setRoute(Route route, RouteRequest routeRequest, @NonNull HashMap<Waypoint, RouteOptionsFactory> routeOptionsFactoryHashMap, RouteOptionsFactory defaultRouteOptionsFactory) {
                return fenrelioMap.setRouteLine(route, routeRequest, routeOptionsFactoryHashMap, defaultRouteOptionsFactory);
            }

            @Override
            public void removeAnnotations(List<FenrelioAnnotation> annotations) {
                fenrelioMap.removeAnnotations(annotations);
            }

            @Override
            public void snapToPath(Location location) {
                fenrelioMap.updateBlueDot(location);
            }

            @Override
            public void refresh() {
                fenrelioMap.refresh();
            }

            @Override
            public void onLocationTimeout() {
                fenrelioMap.handleLocationTimeout();
            }

            @Override
            public void onAccuracyRadiusChanged(float accuracyRadius) {
                fenrelioMap.handleAccuracyRadiusChange(accuracyRadius);
            }
        };
    }

    /**
     * Wraps a host listener for active navigation. When the plan shows the navigation view, route
     * events update the step holder and, while it is open, the direction sheet; the host listener
     * is called after that in each case. Any error ends navigation.
     */
    private RouteFinder.RoutingCallback createRoutingCallback(RouteListener listener) {
        return new RouteFinder.RoutingCallback() {
            @Override
            public void onDirections(RoutePlan routePlan, DirectionsResponse directions, RouteStep routeStep) {
                // The first directions build the step holder in the sheet; progress is shown at
                // once only when the plan has an explicit origin.
                if (routePlan.showNavigationView) {
                    configureBottomSheetButtonForNavigation();
                    createRouteStepViewHolder(directions, routeStep);
                    if (routePlan.origin != null) {
                        routeStepViewHolder.update(getContext(), RouteUtils.createRouteTrackerProgress(directions.getRoutes().get(0).getSteps(), routeStep));
                    }
                }
                if (fenrelioMap != null) {
                    fenrelioMap.setNavigating(true);
                }
                // The camera update runs only for the first directions after doNavigateTo; the
                // flag is cleared either way.
                if (updateCameraPosition) {
                    updateCameraPositionWhenNavigationStarts();
                }
                updateCameraPosition = false;

                if (listener != null) {
                    listener.onDirections(directions);
                }
            }

            // Without a host listener, rerouting is declined.
            @Override
            public boolean onReRouteRecommended(RoutePlan plan) {
                if (listener != null) {
                    return listener.onReRouteRecommended(plan);
                }
                return false;
            }

            @Override
            public void onReRouteStarted(RoutePlan routePlan, RouteStep routeStep) {
                if (routePlan.showNavigationView) {
                    routeStepViewHolder.update(getContext(), routeStep);
                    if (isDirectionSheetShown) {
                        updateDirectionSheet(false);
                    }
                }
            }

            @Override
            public void onReRouteEnded(RoutePlan routePlan, DirectionsResponse directions, RouteStep routeStep) {
                // After a reroute the step holder receives the new directions, navigation mode is
                // set again, and the host receives them as new directions.
                if (routePlan.showNavigationView) {
                    configureBottomSheetButtonForNavigation();
                    routeStepViewHolder.onReRoute(getContext(), directions);
                    if (isDirectionSheetShown) {
                        updateDirectionSheet(false);
                    }
                    if (fenrelioMap != null) {
                        fenrelioMap.setNavigating(true);
                    }
                }
                if (listener != null) {
                    listener.onDirections(directions);
                }
            }

            @Override
            public void onStepEntered(RoutePlan routePlan, RouteStep routeStep) {
                if (routePlan.showNavigationView) {
                    routeStepViewHolder.update(getContext(), routeStep);
                    if (isDirectionSheetShown) {
                        updateDirectionSheet(false);
                    }
                }
                if (listener != null) {
                    listener.onStepEntered(routeStep);
                }
            }

            @Override
            public void onProgress(RoutePlan routePlan, RouteTrackerProgress routeTrackerProgress) {
                if (routePlan.showNavigationView) {
                    routeStepViewHolder.update(getContext(), routeTrackerProgress);
                    if (isDirectionSheetShown) {
                        updateDirectionSheet(false);
                    }
                }
                if (listener != null) {
                    listener.onProgress(routeTrackerProgress);
                }
            }

            @Override
            public void onStop() {
                if (fenrelioMap != null) {
                    fenrelioMap.setNavigating(false);
                }
                if (listener != null) {
                    listener.onNavigationStopped();
                }
            }

            @Override
            public void onWaypointReached(Waypoint waypoint) {
                if (listener != null) {
                    listener.onWaypointReached(waypoint);
                }
            }

            @Override
            public void onDestinationReached(RoutePlan routePlan) {
                if (routePlan.showNavigationView && routeStepViewHolder != null) {
                    routeStepViewHolder.onDestinationReached(getContext());
                }
                if (listener != null) {
                    listener.onDestinationReached();
                }
            }

            // Navigation mode is cleared, the host hears the error, and the finder is stopped and
            // dropped, which also hides the sheet.
            @Override
            public void onError(RoutePlan routePlan, DirectionsException directionsException) {
                Monitor.add("[ ERROR ]", "Routing error: " + directionsException.getLocalizedMessage());
                if (fenrelioMap != null) {
                    fenrelioMap.setNavigating(false);
                }
                if (listener != null) {
                    listener.onError(directionsException);
                }
                doStopNavigation(false);
            }
        };
    }

    /**
     * The holder creates the view and shows the current step, then the view becomes the sheet
     * content. Tapping it opens the direction sheet, which later routing events keep updated.
     */
    private void createRouteStepViewHolder(DirectionsResponse directionsResponse, RouteStep routeStep) {
        View view = routeStepViewHolder.create(getContext(), directionsResponse, routeStep);
        routeStepViewHolder.update(getContext(), routeStep);
        updateBottomSheet(view, routeStepViewHolder);
        view.setClickable(true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDirectionSheet(true);
                isDirectionSheetShown = true;
            }
        });
    }

    /**
     * The offset is added to the peek height in createPeekAnimator, lifting the controls further
     * when the built-in action button is shown.
     */
    private void adjustFabOffset(BottomSheetBadgeHolder holder) {
        if (holder.useInBuiltActionButton()) {
            offsetToPushFABMoreUpwards = 80;
        } else {
            offsetToPushFABMoreUpwards = 0;
        }
    }

    /**
     * true shows the sheet and false refreshes it; both build data from the running finder and do
     * nothing when it is not started. Exceptions while building or showing are logged and
     * swallowed.
     */
    private void updateDirectionSheet(boolean showDirectionSheet) {
        if (directionSheet != null) {
            if (routeFinder != null && routeFinder.isStarted()) {
                try {
                    DirectionSheet.Data data = new DirectionSheet.Data(routeFinder.getRouteSteps(), routeFinder.getCurrentStep(), routeFinder.getProgress(), routeFinder.getRoutePlan());
                    if (showDirectionSheet) {
                        directionSheet.show(getContext(), data);
                    } else {
                        directionSheet.update(getContext(), data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Monitor.addError("[ ERROR ]", e);
                }
            }
        }
    }

    /**
     * Sends the new plan to the current finder with the current location; ignored without a
     * finder.
     */
    public void updateRoutePlan(RoutePlan routePlan) {
        if (routeFinder != null) {
            routeFinder.update(new RouteRequest(routePlan, 1, getLocationForRouteFinder()));
        }
    }

    /**
     * The public stop passes true as the user-triggered flag; teardown and routing errors pass
     * false.
     */
    public void stopNavigation() {
        doStopNavigation(true);
    }

    /**
     * Dropping routeFinder makes isNavigating and isInRoutePreviewMode false; the sheet hides even
     * when nothing was running.
     */
    private void doStopNavigation(boolean isOnlyUserTriggered) {
        if (fenrelioMap != null) {
            fenrelioMap.setNavigating(false);
        }
        if (routeFinder != null) {
            routeFinder.stop(isOnlyUserTriggered);
            routeFinder = null;
        }
        hideBottomSheet();
    }

    /**
     * Null restores the default holder; init sets each holder through these setters, so the holder
     * fields are never null.
     */
    public void setRouteStepViewHolder(@Nullable RouteStepViewHolder routeStepViewHolder) {
        if (routeStepViewHolder == null) {
            this.routeStepViewHolder = new DefaultRouteStepViewHolder(FenrelioMapView.this);
        } else {
            this.routeStepViewHolder = routeStepViewHolder;
        }
    }

    /**
     * Unlike the holders, null is stored as is. initMap creates the default sheet only when none
     * is set at that moment, and with no sheet updateDirectionSheet does nothing.
     */
    public void setDirectionSheet(@Nullable DirectionSheet directionSheet) {
        this.directionSheet = directionSheet;
    }

    public void setRoutePreviewHolder(@Nullable RoutePreviewHolder routePreviewHolder) {
        if (routePreviewHolder == null) {
            this.routePreviewHolder = new DefaultRoutePreviewHolder(FenrelioMapView.this);
        } else {
            this.routePreviewHolder = routePreviewHolder;
        }
    }

    public void setWaypointViewHolder(@Nullable WaypointViewHolder waypointViewHolder) {
        if (waypointViewHolder == null) {
            this.waypointViewHolder = new DefaultWaypointViewHolder(FenrelioMapView.this);
        } else {
            this.waypointViewHolder = waypointViewHolder;
        }
    }

    /**
     * Preview callbacks only: directions build the preview badge, then a posted task records the
     * start zoom and fits the camera to the first route, animating only when the plan has no
     * origin. The host listener hears the directions before that task runs. Step, progress and
     * reroute events are ignored, and rerouting is declined.
     */
    private RouteFinder.RoutingCallback createPreviewCallback(RouteListener listener) {
        return new RouteFinder.RoutingCallback() {
            @Override
            public void onDirections(final RoutePlan routePlan, final DirectionsResponse directions, final RouteStep routeStep) {
                createPreviewHolder(routePlan, directions);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (routePlan.startZoomLevel != -1) {
                            zoomLevelBeforeRoutePreview = routePlan.startZoomLevel;
                        } else {
                            CameraPosition cameraPosition = fenrelioMap.getMapboxMap().getCameraPosition();
                            zoomLevelBeforeRoutePreview = cameraPosition.zoom;
                        }
                        boolean animate = routePlan.origin == null;
                        MapUtils.fitMapToRoute(fenrelioMap, directions.getRoutes().iterator().next(), routePlan.previewCameraPadding, animate);
                    }
                });
                if (listener != null) {
                    listener.onDirections(directions);
                }
            }

            @Override
            public void onStop() {
                if (listener != null) {
                    listener.onNavigationStopped();
                }
            }

            @Override
            public void onError(RoutePlan routePlan, DirectionsException directionsException) {
                Monitor.add("[ ERROR ]", "Routing error: " + directionsException.getLocalizedMessage());
                if (listener != null) {
                    listener.onError(directionsException);
                }
                doStopNavigation(false);
            }

            @Override
            public void onDestinationReached(RoutePlan routePlan) {}

            @Override
            public void onProgress(RoutePlan routePlan, RouteTrackerProgress routeTrackerProgress) {}

            @Override
            public void onReRouteEnded(RoutePlan routePlan, DirectionsResponse directions, RouteStep routeStep) {}

            @Override
            public boolean onReRouteRecommended(RoutePlan routePlan) {
                return false;
            }

            @Override
            public void onReRouteStarted(RoutePlan routePlan, RouteStep routeStep) {}

            @Override
            public void onStepEntered(RoutePlan routePlan, RouteStep routeStep) {}

            @Override
            public void onWaypointReached(Waypoint waypoint) {}
        };
    }

    /**
     * Replaces the sheet content with the holder's preview view.
     */
    private void createPreviewHolder(RoutePlan routePlan, DirectionsResponse directions) {
        View view = routePreviewHolder.create(getContext(), routePlan, directions);
        updateBottomSheet(view, routePreviewHolder);
    }

    /**
     * The offset is set before createPeekAnimator, since its target adds it. The scroll to the
     * selected floor runs only if the sheet was hidden, because doSetBottomSheetContent runs its
     * runnable only through the show animation.
     */
    private void updateBottomSheet(View view, BottomSheetBadgeHolder holder) {
        // Measuring the view gives the peek height before the transition begins
        view.measure(0, 0);
        peekSize = view.getMeasuredHeight();
        bottomSheetBehavior.setPeekHeight(peekSize);
        adjustFabOffset(holder);
        createPeekAnimator(true).start();
        doSetBottomSheetContent(view, new Runnable() {
            @Override
            public void run() {
                levelPickerView.scrollToSelectedFloor();
            }
        });
        hideOrShowActionButtonAnchor(holder);
    }

    @SuppressWarnings("WeakerAccess")
    // Adds a custom view to the external FAB container. Use this only for FABs.
    public void addCustomView(View view) {
        // The spacer view below the FABs stays hidden while any custom view is present;
        // removeCustomView shows it again after the last one is removed.
        externalFabs.setVisibility(VISIBLE);

        View externalFabsBottomMarginView = findViewById(R.id.fenrelio_map_fab_bottom_margin_view);
        externalFabsBottomMarginView.setVisibility(GONE);
        externalFabs.addView(view);
    }

    public void removeCustomView(View view) {
        externalFabs.removeView(view);
        if (externalFabs.getChildCount() == 0) {
            externalFabs.setVisibility(GONE);
            View externalFabsBottomMarginView = findViewById(R.id.fenrelio_map_fab_bottom_margin_view);
            externalFabsBottomMarginView.setVisibility(VISIBLE);
        }
    }

    public void setLocateMeButtonListener(LocateMeButtonListener locateMeButtonListener) {
        this.locateMeButtonListener = locateMeButtonListener;
    }

    /**
     * Shows the calibration dialog on the activity, so the context must be an Activity. The
     * dismiss listener does nothing.
     */
    public void launchCompassCalibrationDialog() {
        FragmentManager fragmentManager = ((Activity) getContext()).getFragmentManager();
        CompassCalibrationFragment compassCalibrationFragment = CompassCalibrationFragment.newInstance(R.layout.fragment_compass_calibration);
        compassCalibrationFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        compassCalibrationFragment.show(fragmentManager, "compass-calibration-fragment");
    }

    /**
     * Any value other than BEHAVIOR_ROTATE_CAMERA selects the cone behavior.
     */
    public void setBlueDotHeadingModeBehavior(int behavior) {
        if (behavior == BEHAVIOR_ROTATE_CAMERA) {
            locationView.setRotateCameraBehavior();
        } else {
            locationView.setRotateConeBehavior();
        }
    }

    /**
     * Read when heading mode starts; while disabled the compass is not started, so no calibration
     * prompts arrive.
     */
    public void setCompassCalibrationDialogEnabled(boolean compassCalibrationDialogEnabled) {
        this.compassCalibrationDialogEnabled = compassCalibrationDialogEnabled;
    }

    /**
     * When set, calibration prompts go here instead of to the built-in dialog.
     */
    public void setCompassCalibrationRecommendedListener(CompassUtils.Listener compassListener) {
        this.externalCompassListener = compassListener;
    }

    /**
     * Called when the direction sheet closes, so routing events stop updating it.
     */
    public void notifyDirectionSheetCanceled() {
        isDirectionSheetShown = false;
    }

    /**
     * The first entry must be NORMAL, otherwise IllegalArgumentException; an empty array is
     * accepted and leaves an empty list, which getNextToggleMode treats as NORMAL. Duplicates are
     * skipped, and HEADING is dropped with an error log on devices without a compass. Example:
     * NORMAL, HEADING, NORMAL, FOLLOW_USER on a device with a compass gives NORMAL, HEADING,
     * FOLLOW_USER.
     */
    public void setLocateMeButtonModes(int[] locateMeButtonModes) {
        if (locateMeButtonModes == null || locateMeButtonModes.length > 0 && locateMeButtonModes[0] != LocateMeButtonMode.NORMAL) {
            throw new IllegalArgumentException("First LocateMeButtonMode must be LocateMeButtonMode.NORMAL");
        }
        this.locateMeButtonModes.clear();
        for (int locateMeButtonMode : locateMeButtonModes) {
            if (!this.locateMeButtonModes.contains(locateMeButtonMode)) {
                if (locateMeButtonMode == LocateMeButtonMode.HEADING && !CompassUtils.hasCompass(getContext())) {
                    Monitor.add("[ ERROR ]", "Device does not have compass. Cannot use LocateMeButtonMode.HEADING");
                } else {
                    this.locateMeButtonModes.add(locateMeButtonMode);
                }
            }
        }
    }

    /**
     * Delegates to MapUtils with the current FenrelioMap, which is null until the map is ready.
     */
    @Nullable
    @SuppressWarnings("unused")
    public MetaFeature getRenderedMetaFeature(LatLng latLng) {
        return MapUtils.getRenderedMetaFeature(fenrelioMap, latLng);
    }

    /**
     * Requires a route finder, since the badge is built from its plan.
     */
    public void showWaypointViewHolder(Waypoint waypoint) {
        hideOrShowActionButtonAnchor(waypointViewHolder);
        createWaypointBadge(waypoint);
    }

    /**
     * Moves to the waypoint after the given one in the plan. Example: with waypoints A, B, C,
     * passing B steps to C and passing C does nothing. A waypoint not in the list gives index -1,
     * which steps to the first. The sheet then hides and the button is reset for navigation once
     * the hide animation ends.
     */
    public void nextWaypoint(Waypoint waypoint) {
        if (routeFinder == null) {
            return;
        }
        List<Waypoint> waypoints = routeFinder.getRoutePlan().waypoints;
        int currentIndex = waypoints.indexOf(waypoint);
        if (currentIndex < waypoints.size() - 1) {
            currentIndex++;
            waypoint = waypoints.get(currentIndex);
            routeFinder.navigateTo(waypoint);
            toggleBottomSheetVisibility(false, new Runnable() {
                @Override
                public void run() {
                    configureBottomSheetButtonForNavigation();
                }
            });
        }
    }

    /**
     * Jumps the current finder to the given waypoint and hides the sheet as nextWaypoint does;
     * ignored without a finder.
     */
    public void navigateTo(Waypoint waypoint) {
        if (routeFinder != null) {
            routeFinder.navigateTo(waypoint);
            toggleBottomSheetVisibility(false, new Runnable() {
                @Override
                public void run() {
                    configureBottomSheetButtonForNavigation();
                }
            });
        }
    }

    private void createWaypointBadge(Waypoint waypoint) {
        View waypointView = waypointViewHolder.create(getContext(), routeFinder.getRoutePlan(), waypoint);
        updateBottomSheet(waypointView, waypointViewHolder);
    }

    /**
     * Turns snackbar messages on or off through the helper.
     */
    @SuppressWarnings("SameParameterValue")
    private void enableSnackBarNotifications(boolean shouldEnable) {
        snackbarHelper.setEnabled(shouldEnable);
    }

    /**
     * Detects a change of building from the location, using the current id as fallback. The id is
     * updated even when not navigating; only during navigation does the change switch the active
     * level and then the map and blue-dot modes. -100 is passed as the fallback level and compared
     * afterwards, so only another value changes the active level.
     */
    private void moveCameraToUserIfNeeded(Location location) {
        String buildingIdLatestLocation = Utils.getBuildingFromLocation(location, currentBuildingId);
        if (buildingIdLatestLocation.compareTo(currentBuildingId) != 0) {
            currentBuildingId = buildingIdLatestLocation;

            if (routeFinder == null || !routeFinder.isStarted()) {
                return;
            }
            int userLevel = Utils.getLevelFromLocation(location, -100);
            if (userLevel != -100) {
                fenrelioMap.setActiveLevel(currentBuildingId,  userLevel);
            }
            autoChangeMapAndBluedotMode();
        }
    }

    /**
     * Sets each mode that is listed in locateMeButtonModes; with both listed, the blue dot goes to
     * HEADING and the map to FOLLOW_USER.
     */
    private void autoChangeMapAndBluedotMode() {
        if (hasToggleMode(LocateMeButtonMode.HEADING)) {
            fenrelioMap.setBlueDotMode(FenrelioMap.BlueDotMode.HEADING);
        }
        if (hasToggleMode(LocateMeButtonMode.FOLLOW_USER)) {
            fenrelioMap.setMapMode(FenrelioMap.MapMode.FOLLOW_USER);
        }
    }

    /**
     * Pauses only a started finder that is not already paused, and slides the sheet away;
     * resumeNavigation reverses both.
     */
    public void pauseNavigation() {
        if (isNavigating()) {
            if (!routeFinder.isPaused()) {
                Monitor.add("[ROUTING]", "pausing navigation");
                routeFinder.pause();
                toggleBottomSheetVisibility(false, null);
            }
        }
    }

    public void resumeNavigation() {
        if (isNavigating()) {
            if (routeFinder.isPaused()) {
                Monitor.add("[ROUTING]", "resuming navigation");
                routeFinder.resume();
                toggleBottomSheetVisibility(true, null);
            }
        }
    }

    /**
     * True when a route finder exists and reports itself started.
     */
    public boolean isNavigating() {
        return routeFinder != null && routeFinder.isStarted();
    }

    /**
     * Holds the view weakly so a pending post does not keep a discarded view alive; run does
     * nothing once the view has been collected.
     */
    private static final class SDKInfoUpdater implements Runnable {
        private final WeakReference<FenrelioMapView> ref;

        private SDKInfoUpdater(FenrelioMapView view) {
            ref = new WeakReference<>(view);
        }

        @Override
        public void run() {
            FenrelioMapView view = ref.get();
            if (view != null) {
                view.updateSdkInfoText();
            }
        }
    }

    /**
     * Shows device info, the offline bundle name when one exists, the current log file name and a
     * timestamp, then reposts the updater one second later; onPause ends the loop by clearing the
     * handler.
     */
    private void updateSdkInfoText() {
        debugTextView.setVisibility(View.VISIBLE);
        if (FenrelioClient.getInstance().getOfflineBundle() != null) {
            debugTextView.setText(Utils.getDeviceInfo() + "\n" + FenrelioClient.getInstance().getOfflineBundle().getName() + "\n" + Monitor.getCurrentSdkLogFile().getName() + "\n" + Monitor.getTimestamp());
        } else {
            debugTextView.setText(Utils.getDeviceInfo() + "\n" + Monitor.getCurrentSdkLogFile().getName() + "\n" + Monitor.getTimestamp());
        }
        handler.postDelayed(sdkInfoUpdater, 1000);
    }
}
