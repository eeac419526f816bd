/*
 * Runs the indoor map screen. It embeds the SDK map fragment, pins features looked up by local
 * reference or listed in a passed-in itinerary, and plans, previews and runs walking routes
 * between features or the user's current location. Static factory methods fill static fields and
 * the argument bundle. Once the map view and map are ready, onMapReady builds the itinerary panel
 * and markers, and after buildings load it moves to a terminal and pins the requested destination.
 * Route requests go through performRoute, the area check in showTransitionWarningOrNavigate, then
 * startNavigation and RoutePlanner, and the resulting plan is previewed with routeListener. Most
 * shared state is static, so it outlives a single instance and is reset by the factories and
 * onCreate.
 */
package com.lanletor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.mobile.Analytics;
import com.bumptech.glide.Glide;
import com.lanletor.helpers.BluedotHelper;
import com.lanletor.helpers.EidUpdateHelper;
import com.lanletor.helpers.FeatureQuery;
import com.lanletor.helpers.MapUtils;
import com.lanletor.helpers.RoutePlanner;
import com.lanletor.helpers.SkytrainHelper;
import com.lanletor.models.FeatureWrapper;
import com.lanletor.models.Metadata;
import com.lanletor.routechooser.RouteChooserFragment;
import com.lanletor.widgets.MyMarkerAdapter;
import com.facebook.FacebookSdk;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.activities.RootActivity;
import com.belnevo.fragments.PersonalisedItineraryFragment;
import com.belnevo.fragments.RootFragment;
import com.belnevo.fragments.ShopDineDetailsFragment;
import com.belnevo.fragments.TemplateWebViewFragment;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SavedItineraryHelper;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.smartsearch.MapSearchWidget;
import com.belnevo.smartsearch.MapSmartSearchPresenter;
import com.belnevo.smartsearch.MyLocationTracker;
import com.belnevo.views.SelectableRoundedImageView;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.fenrelio.sdk.directions.DirectionsException;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.RouteListener;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteTrackerProgress;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.maps.OnMapReadyCallback;
import com.fenrelio.sdk.maps.RoutePreviewHolder;
import com.fenrelio.sdk.maps.RouteStepViewHolder;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.maps.FenrelioMapFragment;
import com.fenrelio.sdk.maps.FenrelioMapView;
import com.fenrelio.sdk.maps.defaults.DirectionsAssetHelper;
import com.fenrelio.sdk.maps.model.IndoorBuilding;
import com.fenrelio.sdk.maps.model.IndoorLevel;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.utils.CompassUtils;
import com.fenrelio.sdk.utils.internal.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

/**
 * The map view and the search widget call into this class through onMapViewReady and the
 * onReceived... methods. They are entry points from outside the class, not calls made by the
 * fragment itself.
 */
public class LanleTorFragment extends RootFragment implements FenrelioMapFragment.MapViewListener, MapSearchWidget.MapActionListener {

    public static final String TAG = "LanleTorFragment";
    MyMarkerAdapter myMarkerAdapter;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressbar;
    @BindView(R.id.saveIcon)
    ImageView saveIcon;
    @BindView(R.id.app_bar_layout)
    RelativeLayout app_bar_layout;
    /**
     * Static. It is assigned only in MyRoutePreviewHolder.create, so it holds the cancel button of
     * the most recent route preview. reRoute and onBackPressed click it to cancel the active
     * route.
     */
    public static ImageButton cancelButton;
    /**
     * Set true in routeListener.onDirections. It is cleared by the preview's cancel button, by
     * onBackPressed and by reRoute before that method replans.
     */
    static boolean isNavigating;
    /**
     * When true, onDestroyView shows the host activity's main menu again. Several factories set it
     * to false. Only newPinInstance(String, boolean) sets it back, so a false value carries over
     * to later instances.
     */
    static boolean needMainMenu = true;
    private static final String KEY_ARR_LOCALREF = "localRef";
    public static final String KEY_TERMINAL = "load_terminal";
    /**
     * Filled by setDIResultView with the marker local refs of the shown itinerary entries. The
     * array is sized to the whole DIList, so slots past the last shown entry stay null.
     */
    public static String[] localrefs;
    @BindView(R.id.mapSearchView)
    MapSearchWidget mSearchView;
    /**
     * Static route end. It is null when the user's current location is the origin. onCreate clears
     * it, and the onReceived... callbacks set it.
     */
    public static MetaFeature origin;
    /**
     * Static route end, set from search results and from map clicks. onCreate clears it so a new
     * screen starts without a destination.
     */
    public static MetaFeature destination;
    @BindView(R.id.containerDI)
    LinearLayout containerDI;
    @BindView(R.id.btn_save)
    LinearLayout btn_save;
    @BindView(R.id.mapBackground)
    FrameLayout mapBackground;
    @BindView(R.id.goToCreateItinerary)
    TextView goToCreateItinerary;
    @BindView(R.id.DILayout)
    FrameLayout DILayout;
    @BindView(R.id.txtSaveTitle)
    TextView txtSaveTitle;
    /**
     * Set true only when the route chooser is opened from gotoRouteChoserFragment.
     */
    public static boolean isOnRouteChooserView;
    /**
     * Set by newTerminalInstance. The buildings callback in onMapViewReady reads it once to pick
     * the all-terminals view, then clears it.
     */
    private static boolean isShowAllTerminal;
    private LocalizationHelper localizationHelper;

    /**
     * Makes the search widget's start switch to the current location only on the first location
     * fix that reports a building.
     */
    private boolean isFirstTime = true;
    /**
     * True between the user confirming a Bluetooth restart and the adapter reporting STATE_ON
     * again. While it is set, the receiver turns Bluetooth back on instead of showing the warning.
     */
    private boolean isRestartingBluetooth = false;

    /**
     * Bluetooth-off warning. It is null when none is showing, which keeps more than one warning
     * from being created at a time.
     */
    private AlertDialog bluetoothDialog = null;

    private AnnotationManager annotationManager;
    private FenrelioMapView mFenrelioMapView;
    /**
     * All buildings from FeatureQuery.loadBuildings. loadTerminalView searches this list by title,
     * and loadAllTerminalsView uses its first entry.
     */
    private List<MetaFeature> mBuildings;
    /**
     * The last feature pinned by a lookup or a map click, kept with the local ref it was found
     * under.
     */
    private FeatureWrapper selectedFeature;
    private MyLocationTracker myLocationTracker;
    private RoutePlanner routePlanner;
    private RouteListener routeListener;

    private FloatingActionButton mCustomRouteButton;

    /**
     * Itinerary entries, each a string map read through the keys "localref_marker", "name", "img"
     * and "selectedlocation". Most factories replace it with an empty list so the panel stays
     * hidden. The itinerary newPinInstance keeps the caller's list object itself, so removing an
     * entry with a row's close button also changes that caller's list.
     */
    private static ArrayList<HashMap<String, String>> DIList = new ArrayList<>();
    /**
     * Copy taken when the itinerary is passed in, and again each time it is saved. Saving and
     * deleting use it to find the stored itinerary, even after entries are removed from DIList.
     */
    private static ArrayList<HashMap<String, String>> DIListCOPY = new ArrayList<>();
    /**
     * Upper bound on the number of marker-bearing entries that setDIResultView shows. Entries
     * after that count are left out of the panel.
     */
    private static int totalCountToShow;
    /**
     * Picks the SAVED or SAVE label when the panel is built. It is cleared whenever an entry is
     * removed, because the list then no longer matches what was stored.
     */
    private static boolean isSavedItinerary;
    private SavedItineraryHelper savedItineraryHelper;

    /**
     * Features loaded for the itinerary markers. A tap on an itinerary row looks its local ref up
     * here to move the camera.
     */
    private static List<MetaFeature> ItineraryFeatures;

    /**
     * Created and registered once in setupBT, and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    /**
     * Skytrain overlay. It is null when no overlay is showing, so showNotification creates at most
     * one.
     */
    private Dialog dialog = null;

    private SkytrainHelper skytrainHelper;

    /**
     * Wheelchair routing mode, toggled by the floating button. RoutePlanner receives this value
     * only when it is constructed, so every toggle goes through reRoute, which builds a new
     * planner.
     */
    private boolean isAccessibility = false;

    @Override
    public void onStop() {
        super.onStop();
        routePlanner.stop();
        FusedLocationProviderApi.Api.get().removeLocationUpdates(myLocationTracker);
        skytrainHelper.stop();
        mSearchView.displaySuggestions(Collections.emptyList(), true);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the tracker built in onCreate. onStop removes the same instance, so the two
        // calls stay paired across start and stop cycles.
        FusedLocationProviderApi.Api.get().requestLocationUpdates(myLocationTracker);
        skytrainHelper.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses the skytrain overlay if it is still showing when the view is torn down.
        if(dialog != null){
            dialog.dismiss();
        }

        // Restores the host activity's main menu that onResume hid, unless a factory turned
        // needMainMenu off.
        if (needMainMenu) {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).showMainMenu();
            } else if (getActivity() instanceof MyProfileActivity) {
                ((MyProfileActivity) getActivity()).showMainMenu();
            }
        }
    }

    private FenrelioMap mFenrelioMap;

    /**
     * Every factory except newPinInstance(String, String) goes through here. The Bundle is the
     * only state kept as arguments; everything else the factories set is static.
     */
    private static LanleTorFragment getInstance(@NonNull Bundle options) {
        LanleTorFragment mapFragment = new LanleTorFragment();
        mapFragment.setArguments(options);
        return mapFragment;
    }

    /**
     * Pins one local ref. It clears any itinerary and switches off main-menu restoration for this
     * instance and for later ones.
     */
    public static LanleTorFragment newMapInstance(String localRef) {
        DIList = new ArrayList<>();
        needMainMenu = false;
        Bundle options = new Bundle();
        options.putStringArray(KEY_ARR_LOCALREF, new String[]{
                localRef
        });
        return getInstance(options);
    }

    /**
     * Same as the single-ref version, but onReceivedDestinationLocalRef receives every ref in the
     * array.
     */
    public static LanleTorFragment newMapInstance(String[] localRefs) {
        DIList = new ArrayList<>();
        needMainMenu = false;
        Bundle options = new Bundle();
        options.putStringArray(KEY_ARR_LOCALREF, localRefs);
        return getInstance(options);
    }

    /**
     * Itinerary mode. DIListCOPY is a new list holding the same map objects, while DIList stays
     * the caller's list. No local refs go into the arguments, so after buildings load the camera
     * goes to Terminal 2 and no destination is pinned.
     */
    public static LanleTorFragment newPinInstance(ArrayList<HashMap<String, String>> DIList, int countToShow, boolean isSavedItinerary) {
        LanleTorFragment.DIListCOPY = new ArrayList<>(DIList);
        LanleTorFragment.DIList = DIList;
        totalCountToShow = countToShow;
        LanleTorFragment.isSavedItinerary = isSavedItinerary;
        Bundle options = new Bundle();
        options.putString(KEY_TERMINAL, "Terminal 2");
        return getInstance(options);
    }

    /**
     * The name is stored, but isShowAllTerminal makes the buildings callback show the
     * all-terminals view instead of this terminal.
     */
    public static LanleTorFragment newTerminalInstance(String name) {
        DIList = new ArrayList<>();
        isShowAllTerminal = true;
        Bundle options = new Bundle();
        options.putString(KEY_TERMINAL, name);
        return getInstance(options);
    }

    /**
     * Builds the ref as type, underscore, code; for example type "shop" and code "12" give
     * "shop_12". It sets the arguments directly instead of calling getInstance, with the same
     * result.
     */
    public static LanleTorFragment newPinInstance(String type, String code) {
        DIList = new ArrayList<>();
        Bundle options = new Bundle();
        options.putStringArray(KEY_ARR_LOCALREF, new String[]{
                String.format("%s_%s", type, code)
        });
        LanleTorFragment  f = new LanleTorFragment();
        f.setArguments(options);
        return f;
    }

    /**
     * Pins one local ref and leaves needMainMenu as it is.
     */
    public static LanleTorFragment newPinInstance(String localRef) {
        DIList = new ArrayList<>();
        Bundle options = new Bundle();
        options.putStringArray(KEY_ARR_LOCALREF, new String[]{
                localRef
        });
        return getInstance(options);
    }

    /**
     * Pins one local ref and sets whether closing the map shows the host's main menu again.
     */
    public static LanleTorFragment newPinInstance(String localRef, boolean needMainMenu) {
        DIList = new ArrayList<>();
        LanleTorFragment.needMainMenu = needMainMenu;
        Bundle options = new Bundle();
        options.putStringArray(KEY_ARR_LOCALREF, new String[]{
                localRef
        });
        return getInstance(options);
    }

    /**
     * Pins several local refs. The first ref decides the search text when the lookup returns its
     * features.
     */
    public static LanleTorFragment newPinInstance(String[] localRef) {
        DIList = new ArrayList<>();
        Bundle options = new Bundle();
        options.putStringArray(KEY_ARR_LOCALREF, localRef);
        return getInstance(options);
    }

    /**
     * The type check is case-insensitive. Terminal "2", type "Belt" and code "5" give
     * "belt-2-transit-5"; any other type gives "gate-2-transit-5".
     */
    public static LanleTorFragment newBeltGatePinInstance(String terminal, String type, String code) {
        String localRef = String.format(type.toLowerCase().equals("belt") ? "belt-%s-transit-%s" : "gate-%s-transit-%s", terminal, code);
        return newPinInstance(localRef);
    }

    /**
     * The format string comes from Metadata under the key "gate" and receives the terminal, then
     * the code.
     */
    public static LanleTorFragment newGatePinInstance(String terminal, String code) {
        final String localRef = String.format(Metadata.getStringFormat("gate"), terminal, code);
        return newPinInstance(localRef);
    }

    /**
     * Check-in rows also switch off main-menu restoration before pinning.
     */
    public static LanleTorFragment newCheckinRowPinInstance(String terminal, String checkinRow) {
        needMainMenu = false;
        final String localRef = String.format(Metadata.getStringFormat("checkin"), terminal, checkinRow);
        return newPinInstance(localRef);
    }

    /**
     * Picks the refs in order of precedence. The "ids_for_app" array wins when the key is present,
     * even if its value is null, which gives no refs. Otherwise mapName and unit_no are joined
     * with an underscore, for example "T3" and "12" give "T3_12". Otherwise "id_for_app" is used.
     * If none apply, an empty array is passed.
     */
    public static LanleTorFragment newBundleInstance(Bundle bundle) {
        DIList = new ArrayList<>();
        final String unitNo = bundle.getString("unit_no", "");
        final String mapName = bundle.getString("mapName", "");
        String idForApp = bundle.getString("id_for_app", "");
        List<String> idForApps = new ArrayList<>();
        if (bundle.containsKey("ids_for_app")) {
            String[] list = bundle.getStringArray("ids_for_app");
            if (list != null) {
                Collections.addAll(idForApps, list);
            }
        } else if (!StringUtils.isEmpty(unitNo)) {
            Collections.addAll(idForApps, new String[]{String.format("%s_%s", mapName, unitNo)});
        } else if (!StringUtils.isEmpty(idForApp)) {
            Collections.addAll(idForApps, new String[]{idForApp});
        }
        Bundle options = new Bundle();
        options.putStringArray(KEY_ARR_LOCALREF, idForApps.toArray(new String[idForApps.size()]));
        return getInstance(options);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("LanleTorFragment", "onCreate: " + this);
        AdobeHelper.LaunchMapAA();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MapUtils.getInstance().loadRouteData(getContext());

        initRoutePlanner();
        annotationManager = new AnnotationManager();
        // On the first location update that reports a building, it sets the search widget's start
        // to the current location and logs the blue-dot event once.
        myLocationTracker = new MyLocationTracker("Map Location") {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);

                if(myLocationTracker.getBuilding() != "no-building") {
                    if (isFirstTime) {
                        isFirstTime = false;
                        mSearchView.setCurrentLocationToStart();
                        FlurryHelper.sendFlurryEvent("Blue_dot_shown",null);
                    }
                }

            }
        };

        initBlueDot();
        // Shows the Bluetooth warning straight away when the adapter is off or missing.
        initBluetooth();
        initSkytrain();

        // origin and destination are static, so they are reset here to drop a route left over from
        // an earlier instance.
        origin = null;
        destination = null;

    }

    /**
     * Rebuilds both the planner and routeListener, which passes the current isAccessibility value
     * to the new planner.
     */
    private void initRoutePlanner() {
        routePlanner = new RoutePlanner(FacebookSdk.getApplicationContext(), isAccessibility);
        initRouteListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this, v);
        // Pads the app bar by the status bar height so the toolbar sits below it.
        int height = Helpers.getStatusBarHeight(getActivity());
        app_bar_layout.setPadding(0, height, 0, 0);
        setCustomToolbar(v, local.getNameLocalized("GETTING AROUND"),ContextCompat.getColor(getContext(),R.color.background_blue));


        // The tutorial belongs to belnevo's activities; the evveria program hosts this map in its Main.
        if (Prefs.getPrefTutoMapPRM() && getActivity() instanceof RootActivity) {
            ((RootActivity)getActivity()).showTuto("map_PRM");
        }

        // If the tracker already knows a building, for example from an earlier fix, the search
        // start is set to the current location at once instead of waiting for the next update.
        if(myLocationTracker.getBuilding() != "no-building"){
            mSearchView.setCurrentLocationToStart();
        }

        mSearchView.setMapActionListener(this);
        mSearchView.setHideOnItemClick(true);
        mSearchView.bringToFront();

        // The SDK map fragment is added only on first creation. On restore, the child fragment
        // manager brings back the existing one under the same tag.
        if (savedInstanceState == null) {
            FenrelioMapFragment mapFragment = FenrelioMapFragment.newInstance();

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mapView, mapFragment, "fenrelio-map-fragment")
                    .commit();
        }

        savedItineraryHelper = new SavedItineraryHelper(getActivity());
        btn_save.setOnClickListener(new onSaveClicked());
        localizationHelper = new LocalizationHelper(getActivity());
        return v;
    }

    /**
     * Lays out the screen for itinerary mode or normal mode. With entries, the map is shrunk by a
     * 500-pixel bottom margin to make room for the panel, a row is built for each shown entry, and
     * markers are added for the collected refs. It is called again after each row removal, so the
     * panel and markers are rebuilt from DIList every time.
     */
    private void setDIResultView(){
        if(DIList.size() > 0) {
            mSearchView.displaySuggestions(Collections.emptyList(), true);
            MapSmartSearchPresenter.isSelected = true;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 500);
            mFenrelioMapView.setLayoutParams(lp);
            localrefs = new String[DIList.size()];
            mapBackground.setVisibility(View.GONE);
            DILayout.setVisibility(View.VISIBLE);
            // i counts marker-bearing entries only, so it is both the next localrefs slot and the
            // row label. With totalCountToShow 2 and entries A(marker), B(none), C(marker),
            // D(marker), the labels are "1", "1", "2", and D is skipped because i has reached 2.
            int i = 0;
            containerDI.removeAllViews();
            try{
                for (HashMap<String,String> map : DIList) {
                    if(i < totalCountToShow){
                        if(map.containsKey("localref_marker")){
                            localrefs[i] = map.get("localref_marker");
                            i++;
                        }

                        containerDI.addView(getDIView(map, String.valueOf(i)));
                    }
                }

                // The label comes from how the list arrived; after a row is removed it always
                // shows SAVE.
                if(isSavedItinerary){
                    changeToDeleteButton();
                }else{
                    changeToSaveButton();
                }

                // Places the markers and focuses the first DIList entry's feature once the lookup
                // returns.
                addMarkersOnMap(localrefs, null);

            }catch (Exception e){

            }
        }else{
            // With no entries, the panel is hidden and the map gets its full height back.
            mSearchView.displaySuggestions(Collections.emptyList(), true);
            MapSmartSearchPresenter.isSelected = true;
            DILayout.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0,0, 0, 0);
            mFenrelioMapView.setLayoutParams(lp);
        }

        // Replaces the listener on each call, so repeated rebuilds do not stack listeners.
        goToCreateItinerary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getContext());
                builder.setMessage(local.getNameLocalized("Close this and create your own Customised Itinerary?"))
                        .setCancelable(false)
                        .setPositiveButton(local.getNameLocalized("Yes"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // redirect to next fragment
                                        FragmentTransaction fragmentTransaction;
                                        PersonalisedItineraryFragment personalisedItineraryFragment = new PersonalisedItineraryFragment();
                                        fragmentTransaction = getFragmentManager().beginTransaction();
                                        // Replaces whatever is in frameLayout with the itinerary
                                        // builder, without adding to the back stack.
                                        fragmentTransaction.replace(R.id.frameLayout, personalisedItineraryFragment);
                                        fragmentTransaction.commit();
                                    }
                                })
                        .setNegativeButton(local.getNameLocalized("No"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // dismiss
                                        dialog.dismiss();
                                    }
                                });
                builder.create().show();
            }
        });
    }

    /**
     * onSaveClicked compares this localized text to choose between saving and deleting, so both
     * labels must stay in step with it.
     */
    private void changeToSaveButton(){
        saveIcon.setImageResource(R.drawable.ic_save);
        txtSaveTitle.setText(local.getNameLocalized("SAVE"));
    }

    private void changeToDeleteButton(){
        saveIcon.setImageResource(R.drawable.ic_save_filled);
        txtSaveTitle.setText(local.getNameLocalized("SAVED"));
    }

    /**
     * Builds one itinerary row from the entry map and count label. It needs "selectedlocation" to
     * parse into at least one location with a "mapname" of two or more characters. The close
     * button removes the entry and rebuilds the panel, and tapping the row focuses the entry's
     * feature on the map.
     */
    private View getDIView(final HashMap<String,String> map, String count){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_di_template, null, false);

        TextView txtLabel = (TextView) view.findViewById(R.id.DILabel);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        SelectableRoundedImageView img = (SelectableRoundedImageView) view.findViewById(R.id.imageView);
        TextView txtLocation = (TextView) view.findViewById(R.id.textLocation);
        TextView txtStatus = (TextView) view.findViewById(R.id.txtStatus);
        ImageView btnClose = (ImageView) view.findViewById(R.id.btnClose);

        ArrayList<HashMap<String, String>> location = new ArrayList<>();
        try {
            location = (ShopHelper.getItineraryLocationList(new JSONArray(map.get("selectedlocation"))));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Glide.with(getContext())
                .load(map.get("img"))
                .into(img);

        txtLabel.setText(count);
        txtTitle.setText(map.get("name"));

        // The first two characters are the map name and the rest is the unit; for example "T2105"
        // shows as "T2 | 105". The map name "J1" is replaced by the JEWEL string.
        String mapName = location.get(0).get("mapname").substring(0,2), unit = location.get(0).get("mapname").substring(2);
        if(mapName.equals("J1")){
            mapName = getString(R.string.JEWEL);
        }
        txtLocation.setText(mapName + " | " + unit);


        // "Open" shows a green dot, "Closing" yellow and "Closed" red. Any other status is
        // replaced by the location's localized hours text and shown with a green dot.
        String status = ShopHelper.getShopOpenHourStatus(location.get(0));

        switch (status){
            case "Open" :
                txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_green), null, null, null);
                break;
            case "Closing" :
                txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_yellow), null, null, null);
                break;
            case "Closed" :
                txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_red), null, null, null);
                break;
            default:
                status = location.get(0).get(localizationHelper.getKeyLocalized("hours"));
                txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_green), null, null, null);
                break;

        }

        txtStatus.setText(localizationHelper.getNameLocalized(status));

        // Removes by identity from DIList, then rebuilds the whole panel and its markers.
        // DIListCOPY is left as it was, so save and delete still match the stored itinerary.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DIList.remove(map);
                isSavedItinerary = false;
                setDIResultView();
            }
        });

        // Looks up the entry's feature among the loaded itinerary features and moves the camera to
        // it. It sets the floor 500 ms later, after the camera move has started. If the features
        // are not loaded or none matches, an alert is shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String localref = map.get("localref_marker");

                if (ItineraryFeatures != null) {

                    for (final MetaFeature poi : ItineraryFeatures) {
                        if (poi.getLocalRef().equals(localref)) {

                            MapUtils.moveCameraTo(mFenrelioMap, poi);
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (mFenrelioMap != null) {
                                                mFenrelioMap.setActiveLevel(poi.getBuildingReference(), poi.getFloor());
                                            }
                                        }
                                    }, 500);

                            return;
                        }
                    }
                }

                Helpers.showMapDialogAlert(getActivity(), getResources().getString(R.string.msgNoOutletPosition));

            }
        });

        return view;
    }

    /**
     * Callbacks for the previewed and active route. They keep isNavigating, the progress bar and
     * the map background in step with the SDK's route state.
     */
    private void initRouteListener() {
        routeListener = new RouteListener() {
            @Override
            public void onDirections(DirectionsResponse response) {
                // Directions arriving means navigation has started, so the background is hidden
                // and the progress bar from startNavigation is cleared.
                hideViewsOnNavigate(true);
                showProgress(false);
                isNavigating = true;
            }

            @Override
            public boolean onReRouteRecommended(RoutePlan plan) {
                // Replans between the same ends under the same name and hands the new plan to the
                // map view when it is ready. The true return is given before that plan exists.
                routePlanner.createPlan(plan.origin, plan.destination, plan.name, new RoutePlanner.Listener() {
                    @Override
                    public void onRoutePlanReady(RoutePlan plan) {
                        mFenrelioMapView.updateRoutePlan(plan);
                    }
                });
                return true;
            }

            @Override
            public void onDestinationReached() {
                Timber.d("LanleTorFragment", "onDestinationReached() called");
                // Uses the destination name held by the planner. The message is English and not
                // localized.
                Helpers.showMapDialogAlert(getActivity(), String.format("You have arrived at your destination - %s", routePlanner.getDestName()));
                stopNavigation();
                mSearchView.clearFocus();
                AdobeHelper.ArriveMapDestinationAA();
                if (isAccessibility) {
                    FlurryHelper.sendFlurryEvent("Successful_Routing_with_PRM_Mode_Prompt_showed", null);
                } else {
                    FlurryHelper.sendFlurryEvent("Successful_Routing_Prompt_showed", null);
                }

            }

            @Override
            public void onError(DirectionsException error) {
                showProgress(false);
                mSearchView.setVisibility(View.VISIBLE);
                mSearchView.clearFocus();

                Helpers.showMapDialogAlert(getActivity(), getResources().getString(R.string.outside_transit_msg));
                Timber.d("LanleTorFragment", "onError() called with: error = [" + error + "]");
            }

            @Override
            public void onWaypointReached(Waypoint waypoint) {
                // Moves the map view on to the waypoint that follows the one just reached.
                mFenrelioMapView.nextWaypoint(waypoint);
            }

            @Override
            public void onNavigationStopped() {
                // Brings the background back that onDirections hid.
                hideViewsOnNavigate(false);
            }
        };
    }

    /**
     * Adds a right-aligned floating button to the map view. Each tap asks to confirm switching to
     * or from wheelchair routing. On confirm, it flips isAccessibility, tints the button orange
     * when on or gray when off, and calls reRoute.
     */
    private void addWheelChairButton() {

        mCustomRouteButton = (FloatingActionButton) getActivity()
                .getLayoutInflater()
                .inflate(R.layout.custom_floating_action_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int labelMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin_between_buttons);
        params.setMargins(0, labelMargin, getResources().getDimensionPixelSize(R.dimen.fab_margin_right), labelMargin);
        params.gravity = Gravity.RIGHT;
        mCustomRouteButton.setLayoutParams(params);
        mCustomRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.sendFlurryEvent("PRM_Clicked", null);
                if (isAccessibility) {
                    new android.app.AlertDialog.Builder(getContext())
                            .setMessage(localizationHelper.getNameLocalized("Revert to original route settings?"))
                            .setNegativeButton(localizationHelper.getNameLocalized("Cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(localizationHelper.getNameLocalized("Confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isAccessibility = false;
                                    mCustomRouteButton.setBackgroundTintList(
                                            getContext().getResources().getColorStateList(R.color.gray_BB));
                                    dialog.dismiss();
                                    reRoute();
                                    FlurryHelper.sendFlurryEvent("Original_Route_Confirmed", null);
                                }
                            })
                            .create().show();
                } else {
                    new android.app.AlertDialog.Builder(getContext())
                            .setMessage(localizationHelper.getNameLocalized("Show wheelchair-accessible route?"))
                            .setNegativeButton(localizationHelper.getNameLocalized("Cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(localizationHelper.getNameLocalized("Confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isAccessibility = true;
                                    mCustomRouteButton.setBackgroundTintList(
                                            getContext().getResources().getColorStateList(R.color.orange));
                                    dialog.dismiss();
                                    reRoute();
                                    FlurryHelper.sendFlurryEvent("Accessible_Route_Confirmed", null);
                                }
                            })
                            .create().show();
                }
            }
        });
        mFenrelioMapView.addCustomView(mCustomRouteButton);
    }

    /**
     * Builds a new planner for the current mode. During navigation it cancels the preview through
     * the static cancelButton and replans between the same ends; a destination-only route is
     * replanned only if the user can be located. Otherwise it just clears the markers. In both
     * cases the marker adapter learns the new mode.
     */
    private void reRoute() {
        initRoutePlanner();

        if (isNavigating) {
            // Cleared before the click, so the cancel handler and onBackPressed do not treat the
            // route as still running.
            isNavigating = false;
            cancelButton.performClick();
            if (origin != null && destination != null) {
                performRoute(origin, destination);
            } else if (isUserLocatable() && origin == null && destination != null) {
                performRoute((MetaFeature) null, destination);
            }
        } else {
            annotationManager.removeAllMarkers(mFenrelioMap);
        }
        myMarkerAdapter.setAccessibility(isAccessibility);
    }

    /**
     * Classifies both ends by terminal and side; a null end uses the user's current area. Between
     * T4 and another terminal, with both ends in transit, it shows a dialog and does not navigate.
     * Otherwise, a crossing between transit and public shows a notice and logs the
     * acknowledgement, and navigation starts in every case. For example, origin side 2 and
     * destination side 1 show publicMsg, then the route is planned.
     */
    private void showTransitionWarningOrNavigate(final MetaFeature origin, final MetaFeature destination) {
        BluedotHelper.Area originArea;
        BluedotHelper.Area destinationArea;

        if (origin == null) {
            originArea = BluedotHelper.getInstance().getArea(FacebookSdk.getApplicationContext());
            Timber.d("LanleTorFragment", "printArea: Origin: " +  originArea.buildingRef);
        }
        else {
            originArea = BluedotHelper.getInstance().getArea(FacebookSdk.getApplicationContext(), Utils.toLocation(origin));
            Timber.d("LanleTorFragment", "printArea: Origin: " +  originArea.buildingRef);
        }

        if (destination == null) {
            destinationArea = BluedotHelper.getInstance().getArea(FacebookSdk.getApplicationContext());
            Timber.d("LanleTorFragment", "printArea: destination: " + destinationArea.buildingRef);
        } else {
            destinationArea = BluedotHelper.getInstance().getArea(FacebookSdk.getApplicationContext(), Utils.toLocation(destination));
            Timber.d("LanleTorFragment", "printArea: destination: " + destinationArea.buildingRef);
        }

        String msg = null;

        // terminal 4 is T4; side 2 is the transit area, side 1 the public area
        if (originArea.terminal == 4 && destinationArea.terminal != 4 && originArea.side == 2 && destinationArea.side == 2) {
            Helpers.showTransitDialogAlert(getActivity(), getActivity().getResources().getString(R.string.from_t4_title));
        } else if(destinationArea.terminal == 4 && originArea.terminal != 4 && originArea.side == 2 && destinationArea.side == 2) {
            Helpers.showTransitDialogAlert(getActivity(), getActivity().getResources().getString(R.string.to_t4_title));
        } else {
            if (originArea.side == 2 && destinationArea.side == 1) {
                msg = getActivity().getResources().getString(R.string.publicMsg);
            } else if (originArea.side == 1 && destinationArea.side == 2) {
                msg = getActivity().getResources().getString(R.string.transitMsg);
            }
            if (msg != null) {
                Timber.d("LanleTorFragment", "popup msg: " + msg);
                Helpers.showMapDialogAlert(getActivity(), msg);

                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.evar46", "Ok Pop Up Button");
                contextData.put("s.prop46", "Ok Pop Up Button");
                Analytics.trackAction("s.event61", contextData);
            }

            startNavigation(origin, destination);
        }
    }


    /**
     * Returns false when there is no location fix. Otherwise it returns true when the fix lies in
     * at least one geofence.
     */
    public boolean isUserLocationInAnyTransitArea(){
        GeofencingApi geofencingApi = GeofencingApi.getApi(getContext());
        Location userLocation = FusedLocationProviderApi.Api.get().getUserLocation();

        if(userLocation != null){
            return geofencingApi.hitTest(userLocation).size() > 0;
        }

        return false;


    }

    /**
     * The bound progress bar can be null if this runs before the view is bound or after it is
     * gone.
     */
    private void showProgress(boolean show) {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the user's area and logs its terminal, side and floor only when its status is 3.
     */
    private void initBlueDot() {
        BluedotHelper.Area area = BluedotHelper.getInstance().getArea(FacebookSdk.getApplicationContext());
        if (area.status == 3) {
            Timber.d("TAG", "printArea: terminal: " + area.terminal + ", side: " + area.side + ", floor: " + area.floorIndex);
        }
    }

    /**
     * Shows the warning only when the adapter is off or absent and no warning exists yet. The
     * receiver in setupBT dismisses it once Bluetooth turns on.
     */
    private void initBluetooth() {
        if (!isBluetoothEnabled()) {
            if (bluetoothDialog == null) {
                bluetoothDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getResources().getString(R.string.bt_warning))
                        .setPositiveButton(getActivity().getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                bluetoothDialog.show();
            }
        }

    }

    /**
     * Devices with no Bluetooth adapter count as disabled.
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * Entering the skytrain shows the overlay and pauses navigation; leaving hides it and resumes
     * navigation.
     */
    private void initSkytrain() {
        skytrainHelper = new SkytrainHelper(getActivity(), new SkytrainHelper.Listener() {
            @Override
            public void onEnterSkytrain() {
                showNotification();
                mFenrelioMapView.pauseNavigation();
            }

            @Override
            public void onExitSkytrain() {
                hideNotification();
                mFenrelioMapView.resumeNavigation();
            }
        });
    }

    /**
     * The overlay window is transparent, undimmed and not focusable, so it does not take input
     * focus from the map screen. The null check keeps repeated enter events from stacking
     * overlays.
     */
    private void showNotification() {
        if (dialog == null) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setDimAmount(0);
            dialog.setContentView(R.layout.alert_skytrain);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Resets the field to null so the next entry into the skytrain creates a fresh overlay.
     */
    public void hideNotification() {
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Timber.d("LanleTorFragment", "onAttach() called with: context = [" + context + "]");
    }

    /**
     * Configures the map view, then waits for the map. Inside onMapReady, setDIResultView runs
     * before setupMarkerUI because the adapter's itinerary mode depends on the panel's visibility,
     * which setDIResultView sets. The building load then chooses the camera target and pins any
     * requested local refs.
     */
    @Override
    public void onMapViewReady(FenrelioMapView mapView) {
        // Stored before the isAdded check, so a later map-ready call can still use the view.
        mFenrelioMapView = mapView;
        final View layout;
        ViewGroup.MarginLayoutParams params;

        Timber.i("LanleTorFragment", "onMapViewReady: " + this);
        if (!isAdded()) {
            Timber.d("LanleTorFragment", "onMapView Ready: Fragment is not associated with activity yet!");
            return;
        }

        layout = mFenrelioMapView.findViewById(R.id.fenrelio_map_controls_container);
        params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        // Pushes the SDK's map controls down by 500 pixels.
        params.topMargin = 500;

        // Modes the locate-me button cycles through; the second depends on compass availability
        int mode[] = new int[2];
        mode[0] = 0;
        if (CompassUtils.hasCompass(FacebookSdk.getApplicationContext()))
            mode[1] = 2;
        else
            mode[1] = 1;

        mFenrelioMapView.setLocateMeButtonModes(mode);

        // The step badge's stop button ends navigation through stopNavigation.
        mFenrelioMapView.setRouteStepViewHolder(new MyRouteStepViewHolder(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopNavigation();
            }
        }));

        // The preview badge holds this fragment only weakly.
        mFenrelioMapView.setRoutePreviewHolder(new MyRoutePreviewHolder(this));

        mFenrelioMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(FenrelioMap map) {
                if (!isAdded()) {
                    Timber.d("LanleTorFragment", "onMapViewReady: Fragment is not associated with activity yet!");
                    return;
                }
                // Must run before setupMarkerUI, which reads DILayout's visibility to choose the
                // adapter mode.
                setDIResultView();
                addWheelChairButton();
                mFenrelioMap = map;
                setupMarkerUI(mFenrelioMap, isAccessibility);
                addLocateMeButtonListener();
                // Zoom levels below 14 are not allowed.
                mFenrelioMap.getMapboxMap().setMinZoomPreference(14);

                mFenrelioMap.getMapboxMap().getUiSettings().setAttributionEnabled(false);
                mFenrelioMap.getMapboxMap().getUiSettings().setCompassEnabled(false);

                // Hides the level picker while the itinerary panel is shown.
                if (DILayout.getVisibility() == View.VISIBLE) {
                    mFenrelioMap.getUISettings().setIndoorLevelPickerEnabled(false);
                }

                trackFloorChanges();

                mFenrelioMap.setMyLocationEnabled(true);
                queryRenderedFeatures(mFenrelioMapView, mFenrelioMap);

                FeatureQuery.getInstance().loadBuildings(getActivity(), new FeatureQuery.FeatureLoader() {
                    @Override
                    public void onLoaded(List<MetaFeature> features) {
                        mBuildings = features;

                        if (isShowAllTerminal) {
                            loadAllTerminalsView();
                            isShowAllTerminal = false;
                        } else {
                            // Falls back to "Terminal 2" when no terminal was passed.
                            String terminalName = getArguments().getString(KEY_TERMINAL, "Terminal 2");
                            loadTerminalView(terminalName);
                        }

                        if (getArguments().containsKey(KEY_ARR_LOCALREF)) {
                            Object args = getArguments().get(KEY_ARR_LOCALREF);
                            if ((args instanceof String[])) {
                                // Pins the requested refs as the destination. origin is cleared
                                // right after, before the asynchronous lookup reports back, so a
                                // route built from it starts at the user's location.
                                onReceivedDestinationLocalRef(args);
                                origin = null;
                            }
                        }
                    }
                });


            }
        });
    }

    /**
     * Returning true consumes the tap. When there is no location fix, it shows a message that
     * depends on whether valid EIDs exist and logs a retry event. Returning false leaves the tap
     * to the SDK.
     */
    private void addLocateMeButtonListener() {
        mFenrelioMapView.setLocateMeButtonListener(new FenrelioMapView.LocateMeButtonListener() {
            @Override
            public boolean onClick(FenrelioMap.MapMode mapMode) {
                if (mFenrelioMap == null) return true;
                if (FusedLocationProviderApi.Api.get().getUserLocation() == null) {
                    if (EidUpdateHelper.hasValidEids()) {
                        Helpers.showMapDialogAlert(getActivity(), getResources().getString(R.string.msgNoPointPosition));
                    } else {
                        Helpers.showMapDialogAlert(getActivity(), getResources().getString(R.string.msgFetchPositionData));
                    }
                    HashMap<String, Object> contextData = new HashMap<String, Object>();
                    contextData.put("s.evar46", "Try Again Button");
                    contextData.put("s.prop46", "Try Again Button");
                    Analytics.trackAction("s.event61", contextData);
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * True only when the map is ready and a location fix exists.
     */
    private boolean isUserLocatable() {
        return mFenrelioMap != null && FusedLocationProviderApi.Api.get().getUserLocation() != null;
    }

    private void loadAllTerminalsView() {
        try {
            //Zoom in to terminal

            Timber.d("Load Map", mBuildings.get(0).toString());

            // Shows the all-terminals view around the first loaded building.
            MapUtils.loadOverAllTerminalView(mFenrelioMap, mBuildings.get(0));
        } catch (Exception e) {

        }
    }

    /**
     * Moves to each building whose title equals the name or its short form, for example "Terminal
     * 2" or "T2". If several match, the last camera move wins.
     */
    private void loadTerminalView(final String name){
        for (MetaFeature terminal : mBuildings) {
            if(terminal.getTitle().equals(name) || terminal.getTitle().equals(name.replace("Terminal ", "T"))){
                MapUtils.moveCameraTo(mFenrelioMap, terminal);
            }
        }
    }

    @Override
    public void onReceivedOriginLocalRef(Object key) {
        addMarkerOnMap(true, (key instanceof String) ? new String[]{
                (String) key
        } : (String[]) key, new FeaturesOnScreenListener() {
            @Override
            public void featuresOnScreened(List<MetaFeature> screenedFeatures) {
                if (screenedFeatures.size() >= 1) {
                    origin = screenedFeatures.get(0);
                    if (destination != null && origin != null) {
                        performRoute(origin, destination);
                    }
                }
            }
        });
    }

    @Override
    public void onReceivedDestinationLocalRef(Object key) {
        addMarkerOnMap(false, (key instanceof String) ? new String[]{
                (String) key
        } : (String[]) key, new FeaturesOnScreenListener() {
            @Override
            public void featuresOnScreened(List<MetaFeature> screenedFeatures) {
                if (screenedFeatures.size() >= 1) {
                    destination = screenedFeatures.get(0);
                    if (origin != null && destination != null) {
                        performRoute(origin, destination);
                    } else if (isUserLocatable() && origin == null && destination != null) {
                        if (screenedFeatures.size() <= 1 || (!destination.getLocalRef().contains("toilets") && !destination.getLocalRef().contains("atm"))) {
                            performRoute((MetaFeature) null, destination);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onReceivedBothLocations() {
        if (origin != null && destination != null) {
            performRoute(origin, destination);
        } else if (isUserLocatable()) {
            if (origin == null) {
                performRoute((MetaFeature) null, destination);
            } else if (destination == null) {
                performRoute(origin, (MetaFeature) null);
            }
        } else {
            Helpers.showSimpleDialogAlert(getActivity(), getResources().getString(R.string.route_locate_error));
        }
    }

    /**
     * Accepts the previewed route and logs the start, using the marker adapter's mode to tell
     * wheelchair routing apart.
     */
    private void onStartWalking() {
        mFenrelioMapView.acceptRoute();
        AdobeHelper.ClickMapDirectionAA();
        if (myMarkerAdapter.getAccessibility()) {
            FlurryHelper.sendFlurryEvent("Start_Walking_with_PRM_Mode_Clicked", null);
        } else {
            FlurryHelper.sendFlurryEvent("Start_Walking_Clicked", null);
        }
    }

    private void onStopWalking() {
        // Cancelling a preview stops navigation in the map view.
        mFenrelioMapView.stopNavigation();
    }

    /**
     * If a single ref already has a marker, it skips the lookup: 400 ms later it moves the camera
     * there, using the T1 variant when the ref contains "t1" in any case, and reports that
     * feature. Otherwise it loads the refs by tag. autoComplete skips the progress bar, the camera
     * move and new markers, but still fills the search text and sets the active floor.
     */
    private void addMarkerOnMap(boolean autoComplete, final String[] arrLocalRef, final FeaturesOnScreenListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());

        if (arrLocalRef.length == 1) {
            for (final MarkerViewToFloorMap mv : annotationManager.getAnnotationsRepo()) {
                if (mv.getLocalRef().equals(arrLocalRef[0])) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (arrLocalRef[0].toLowerCase().contains("t1")) {
                                MapUtils.moveCameraToForT1(mFenrelioMap, mv.getFeature());
                            } else {
                                MapUtils.moveCameraTo(mFenrelioMap, mv.getFeature());
                            }

                            if (listener != null) {
                                ArrayList<MetaFeature> features = new ArrayList<MetaFeature>(1);
                                features.add(mv.getFeature());
                                listener.featuresOnScreened(features);
                            }
                        }
                    }, 400);
                    return;
                }
            }
        }

        if (!autoComplete)
            showProgress(true);

        FeatureQuery.loadFeaturesByTag(arrLocalRef, new FeatureQuery.FeatureLoader() {
            @Override
            public void onLoaded(List<MetaFeature> features) {
                showProgress(false);
                if (features.size() == 0) {
                    Helpers.showMapDialogAlert(getActivity(), getResources().getString(R.string.msgNoOutletPosition));
                    return;
                }
                final MetaFeature poi = features.get(0);
                // The search text is filled only when the first feature carries the first ref,
                // with its title taken through MapUtils.
                if (poi.getTags().contains(arrLocalRef[0])) {
                    mSearchView.fillSearchQuery(MapUtils.getInstance().getFeatureTitle(arrLocalRef[0], poi.getTitle()), autoComplete);
                }

                if (mFenrelioMap != null)
                    mFenrelioMap.setActiveLevel(poi.getBuildingReference(), poi.getFloor());

                if(!autoComplete){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (poi.getTags().toString().toLowerCase().contains("t1")) {
                                MapUtils.moveCameraToForT1(mFenrelioMap, poi);
                            } else {
                                MapUtils.moveCameraTo(mFenrelioMap, poi);
                            }
                        }
                    }, 400);
                }

                // One wrapper per feature and matching ref, so a feature tagged with two requested
                // refs gets two wrappers.
                ArrayList<FeatureWrapper> featureWrappers = new ArrayList<FeatureWrapper>(features.size());
                for (int i = 0; i < features.size(); i++) {
                    final MetaFeature feature = features.get(i);
                    for (String ref : arrLocalRef) {
                        if (feature.getTags().contains(ref)) {
                            featureWrappers.add(new FeatureWrapper(ref, feature));
                        }
                    }
                }


                if (!featureWrappers.equals(null) && featureWrappers.size() != 0) {
                    selectedFeature = featureWrappers.get(0);
                    if (!autoComplete) {
                        annotationManager.addAllMarkers(featureWrappers, mFenrelioMap);
                    }
                }

                // The listener receives the raw features in lookup order, not the wrappers.
                if (listener != null) {
                    listener.featuresOnScreened(features);
                }
            }
        });
    }

    /**
     * The itinerary version of addMarkerOnMap. It uses the same cached single-ref shortcut, always
     * adds markers and stores the features for row taps. It focuses the feature whose local ref
     * equals the first DIList entry's marker ref rather than the first feature returned, and it
     * reads DIList.get(0), so it needs a non-empty itinerary.
     */
    private void addMarkersOnMap(final String[] arrLocalRef, final FeaturesOnScreenListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());

        if (arrLocalRef.length == 1) {
            for (final MarkerViewToFloorMap mv : annotationManager.getAnnotationsRepo()) {
                if (mv.getLocalRef().equals(arrLocalRef[0])) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (arrLocalRef[0].toLowerCase().contains("t1")) {
                                MapUtils.moveCameraToForT1(mFenrelioMap, mv.getFeature());
                            } else {
                                MapUtils.moveCameraTo(mFenrelioMap, mv.getFeature());
                            }

                            if (listener != null) {
                                ArrayList<MetaFeature> features = new ArrayList<MetaFeature>(1);
                                features.add(mv.getFeature());
                                listener.featuresOnScreened(features);
                            }
                        }
                    }, 400);
                    return;
                }
            }
        }

        FeatureQuery.loadFeaturesByTag(arrLocalRef, new FeatureQuery.FeatureLoader() {
            @Override
            public void onLoaded(List<MetaFeature> features) {
                showProgress(false);
                if (features.size() == 0) {
                    Helpers.showMapDialogAlert(getActivity(), getResources().getString(R.string.msgNoOutletPosition));
                    return;
                }

                ItineraryFeatures = features;
                MetaFeature firstPoi = null;

                // The camera and floor follow the itinerary's first entry, not whichever feature
                // the lookup returned first.
                String fpoi = (String) DIList.get(0).get("localref_marker");

                for (MetaFeature poi : features) {
                    if (poi.getLocalRef().equals(fpoi)) {
                        firstPoi = poi;
                        break;
                    }
                }

                if (mFenrelioMap != null && firstPoi != null)
                    mFenrelioMap.setActiveLevel(firstPoi.getBuildingReference(), firstPoi.getFloor());

                if(firstPoi != null){
                    final MetaFeature finalFirstPoi = firstPoi;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (finalFirstPoi.getTags().toString().toLowerCase().contains("t1")) {
                                MapUtils.moveCameraToForT1(mFenrelioMap, finalFirstPoi);
                            } else {
                                MapUtils.moveCameraTo(mFenrelioMap, finalFirstPoi);
                            }
                        }
                    }, 400);
                }

                ArrayList<FeatureWrapper> featureWrappers = new ArrayList<FeatureWrapper>(features.size());
                for (int i = 0; i < features.size(); i++) {
                    final MetaFeature feature = features.get(i);
                    for (String ref : arrLocalRef) {
                        if (feature.getTags().contains(ref)) {
                            featureWrappers.add(new FeatureWrapper(ref, feature));
                        }
                    }
                }

                if (!featureWrappers.equals(null) && featureWrappers.size() != 0) {
                    selectedFeature = featureWrappers.get(0);
                    annotationManager.addAllMarkers(featureWrappers, mFenrelioMap);
                }

                if (listener != null) {
                    listener.featuresOnScreened(features);
                }
            }
        });
    }

    /**
     * Returns early when detached. The adapter is built in itinerary mode when the panel is
     * visible, so setDIResultView must have run first. It then wires route and info clicks, marker
     * visibility by zoom, and marker taps.
     */
    private void setupMarkerUI(final FenrelioMap map, boolean isAccessibility) {
        Context context = getContext();
        if (context == null || !isAdded()) {
            return;
        }



        if(DILayout.getVisibility() == View.VISIBLE){
            myMarkerAdapter = new MyMarkerAdapter(getContext(), annotationManager, true);
        }else{
            myMarkerAdapter = new MyMarkerAdapter(getContext(), annotationManager);
        }

        // With no origin, it routes from the user's location or shows the locate error and stops
        // before logging. Otherwise it routes by local ref from the stored origin.
        myMarkerAdapter.setRouteClickListener(new MyMarkerAdapter.RouteClickListener() {
            @Override
            public void onRouteClick(String destinationRef) {
                if (origin == null) {
                    if (FusedLocationProviderApi.Api.get().getUserLocation() != null) {
                        performRoute((String) null, destinationRef);
                    } else {
                        Helpers.showSimpleDialogAlert(getActivity(), getResources().getString(R.string.route_locate_error));
                        return;
                    }

                } else {
                    performRoute(origin.getLocalRef(), destinationRef);
                }


                if (myMarkerAdapter.getAccessibility()) {
                    FlurryHelper.sendFlurryEvent("Red_Man_with_PRM_Mode_Clicked", null);
                } else {
                    FlurryHelper.sendFlurryEvent("Red_Man_Clicked", null);
                }
            }
        });

        // Finds the shop in HomeActivity.List by exact name. Attractions and services open the web
        // view with the same fields and a different "from" value, and anything else opens shop
        // details. Each screen is added over the map with a back stack entry. With no match,
        // nothing happens.
        myMarkerAdapter.setInfoClickListener(new MyMarkerAdapter.InfoClickListener() {
            @Override
            public void onClick(Metadata metadata) {
                HashMap<String, String> item = null;
                String shopName = metadata.getName();
                ArrayList<HashMap<String,String>> list = HomeActivity.List;
                if(list.size() > 0){
                    for (int i = 0; i < list.size(); i++) {
                        if(shopName.equals(list.get(i).get("name"))) {
                            item = list.get(i);
                            break;
                        }
                    }
                }
                if(item != null){
                    String type = item.get("type");

                    if(type.equals("attraction")){
                        TemplateWebViewFragment templateWebViewFragment = new TemplateWebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", item.get("content_filename"));
                        bundle.putString("title", item.get(local.getKeyLocalized("name")));

                        bundle.putString("name", item.get("name"));
                        bundle.putString("name_zh", item.get("name_zh"));
                        bundle.putString("location", item.get("location"));
                        bundle.putString("link", item.get("link"));
                        bundle.putString("link_zh", item.get("link_zh"));

                        bundle.putString("from", "attractions");
                        templateWebViewFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.frameLayout, templateWebViewFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }else if(type.equals("service")){

                        TemplateWebViewFragment templateWebViewFragment = new TemplateWebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", item.get("content_filename"));
                        bundle.putString("title", item.get(local.getKeyLocalized("name")));

                        bundle.putString("name", item.get("name"));
                        bundle.putString("name_zh", item.get("name_zh"));
                        bundle.putString("location", item.get("location"));
                        bundle.putString("link", item.get("link"));
                        bundle.putString("link_zh", item.get("link_zh"));

                        bundle.putString("from", getString(R.string.facilities_services));

                        templateWebViewFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.frameLayout, templateWebViewFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }else{
                        ShopDineDetailsFragment shopDineDetailsFragment = new ShopDineDetailsFragment(item,"MapView");
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.frameLayout, shopDineDetailsFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }

            }
        });

        map.getMapboxMap().getMarkerViewManager().addMarkerViewAdapter(myMarkerAdapter);

        // Markers are shown at zoom 17 or below and hidden above it; for example 16.5 shows them
        // and 17.5 hides them.
        map.setOnCameraChangeListener(new MapboxMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                boolean show = position.zoom <= 17.0;
                annotationManager.toggleMarkersVisibility(map, show);
            }
        });

        // Re-adds the marker for the tapped marker's feature and refreshes the visible marker
        // views. Returning true consumes every tap, including taps on markers not found in the
        // repository.
        map.getMapboxMap().setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(@NonNull Marker marker) {
                for (MarkerViewToFloorMap markerViewToFloorMap : annotationManager.getAnnotationsRepo()) {
                    if (markerViewToFloorMap.getMarkerView().getId() == marker.getId()) {
                        annotationManager.addMarker(new FeatureWrapper(markerViewToFloorMap.getLocalRef(), markerViewToFloorMap.getFeature()), map);
                        map.getMapboxMap().getMarkerViewManager().invalidateViewMarkersInVisibleRegion();
                        return true;
                    }
                }

                return true;
            }
        });
    }

    /**
     * Logs the route tap, then stops with an alert when there is no connection.
     */
    public void onRouteButtonClick() {
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("s.evar50", 1);
        contextData.put("s.prop50", 1);
        Analytics.trackAction("s.event67", contextData);

        if (!Helpers.checkConnection(getActivity())) {
            Helpers.showMapDialogAlert(getActivity(), getString(R.string.alert_no_connection));
            return;
        }

        if (selectedFeature != null) {
            selectedFeature.getLocalRef();
        }
    }

    /**
     * Logs the levels of the focused building and level activations.
     */
    private void trackFloorChanges() {
        mFenrelioMap.setOnIndoorStateChangeListener(new FenrelioMap.OnIndoorStateChangeListener() {
            @Override
            public void onIndoorBuildingFocused() {
                // The focused building can be null, so its levels are logged only when one exists.
                if (mFenrelioMap.getFocusedBuilding() != null) {
                    for (IndoorLevel level : mFenrelioMap.getFocusedBuilding().getLevels().values()) {
                        Timber.d("Level", level.toString());
                    }
                }
            }

            @Override
            public void onIndoorLevelActivated(IndoorBuilding indoorBuilding) {
                Timber.d("LanleTorFragment", "onIndoorLevelActivated() called with: indoorBuilding = [" + indoorBuilding + "]");
            }
        });
    }

    /**
     * Sets a map click listener that marks the clicked rendered meta feature and sets it as destination.
     *
     * @see FenrelioMap
     */
    @UiThread
    protected void queryRenderedFeatures(FenrelioMapView mapView, final FenrelioMap map) {


        // Map clicks we handle within this callback
        // If a feature is clicked, we set the marker to the clicked point
        mapView.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public void onMapClick(@NonNull LatLng point) {
                Timber.d("LanleTorFragment", "onMapClick() called with: point = [" + point + "]");


                // Map taps are ignored while the itinerary panel is shown.
                if (DILayout.getVisibility() == View.VISIBLE) {
                    return;
                }


                MetaFeature feature = mFenrelioMapView.getRenderedMetaFeature(point);
                if (feature != null) {
                    // A feature with an empty local ref gets the no-position alert. One with a
                    // non-empty ref but an empty title is ignored.
                    if(feature.getLocalRef().equals("")){
                        Helpers.showMapDialogAlert(getActivity(), getResources().getString(R.string.msgNoOutletPosition));
                        return;
                    } else
                    if (!feature.getTitle().equals("")) {
                        // Pins the feature and makes it the destination without routing. The
                        // search text uses the localized metadata name when there is one,
                        // otherwise the feature title, and it is filled without autocomplete.
                        selectedFeature = new FeatureWrapper(feature.getLocalRef(), feature);

                        Metadata metadata = MapUtils.getInstance().getMetadataValue(selectedFeature.getLocalRef());

                        annotationManager.addMarker(selectedFeature, map);
                        destination = feature;

                        if (metadata != null) {
                            mSearchView.fillSearchQuery(metadata.getLocalizedName(), false);
                        } else {
                            mSearchView.fillSearchQuery(feature.getTitle(), false);
                        }

                        map.getMapboxMap().getMarkerViewManager().invalidateViewMarkersInVisibleRegion();
                    }
                }
            }
        });
    }

    /**
     * Loads both refs in one query. A feature matching the origin, or the origin with "L3a"
     * replaced by "L3", becomes the start; otherwise one matching the destination the same way
     * becomes the end, so a feature matching both counts only as the start. A null origin leaves
     * the start null, meaning the current location. An empty destination, or no match, shows the
     * outside-transit alert.
     */
    private void performRoute(final String origin, final String destination) {
        mSearchView.clearFocus();
        FeatureQuery.loadFeaturesByTag(new String[]{
                origin, destination
        }, new FeatureQuery.FeatureLoader() {
            @Override
            public void onLoaded(List<MetaFeature> features) {
                Timber.d("LanleTorFragment", "onLoaded() called with: features = [" + features + "]");

                MetaFeature from = null;
                MetaFeature to = null;
                if (!destination.equals("")) {
                    for (final MetaFeature feature : features) {
                        if (origin != null && (feature.getTags().contains(origin) || feature.getTags().contains(origin.replace("L3a", "L3")))) {
                            from = feature;
                        } else if (feature.getTags().contains(destination) || feature.getTags().contains(destination.replace("L3a", "L3"))) {
                            to = feature;
                        }
                    }
                }

                if (to == null) {
                    Helpers.showMapDialogAlert(getActivity(), getResources().getString(R.string.outside_transit_msg));
                    return;
                }

                performRoute(from, to);
            }
        });
    }

    /**
     * blockCompletion covers only the synchronous check and the plan request. Plan callbacks run
     * after it has been reset.
     */
    private void performRoute(MetaFeature origin, MetaFeature destination) {
        MapSearchWidget.blockCompletion = true;
        showTransitionWarningOrNavigate(origin, destination);
        MapSearchWidget.blockCompletion = false;
    }

    /**
     * Chooses the plan from which ends are null; a null end means the current location. For
     * destination-only routes, the name is the feature title, then the metadata display name, then
     * the search widget's destination name. Routes to the user are named "My Location". Markers
     * are removed right after the plan is requested, before it is ready.
     */
    private void startNavigation(MetaFeature origin, MetaFeature destination) {
        showProgress(true);

        if (origin == null && destination != null) {
            String destinationName = destination.getTitle();
            if (destinationName.equals("")) {
                Metadata metadata = MapUtils.getInstance().getMetadataValue(destination.getLocalRef());
                if (metadata != null) {
                    destinationName = metadata.getDisplayName();
                    Timber.d("LanleTorFragment", "performRoute -- Origin: Current location, Destination: " + destinationName);
                }
            }

            String name = destinationName.equals("") ? mSearchView.getDestinationName() : destinationName;
            routePlanner.createPlan(destination, name, new RoutePlanner.Listener() {
                @Override
                public void onRoutePlanReady(RoutePlan plan) {
                    //Previews route in map
                    mFenrelioMapView.previewRoute(plan, routeListener);
                }
            });

        } else if (destination == null && origin != null) {
            String destinationName = "My Location";

            Metadata metadata = MapUtils.getInstance().getMetadataValue(origin.getLocalRef());
            if (metadata != null) {
                Timber.d("LanleTorFragment", "performRoute -- Origin: " + metadata.getDisplayName() + ", Destination: current location");
            }

            Location location = FusedLocationProviderApi.Api.get().getUserLocation();
            String name = destinationName.equals("") ? mSearchView.getDestinationName() : destinationName;
            routePlanner.createPlan(origin, location, name, new RoutePlanner.Listener() {
                @Override
                public void onRoutePlanReady(RoutePlan plan) {
                    //Previews route in map
                    mFenrelioMapView.previewRoute(plan, routeListener);
                }
            });

        } else if (destination == null && origin == null) {
            Location location = FusedLocationProviderApi.Api.get().getUserLocation();
            String destinationName = "My Location";
            String name = destinationName.equals("") ? mSearchView.getDestinationName() : destinationName;
            routePlanner.createPlan(location, name, new RoutePlanner.Listener() {
                @Override
                public void onRoutePlanReady(RoutePlan plan) {
                    //Previews route in map
                    mFenrelioMapView.previewRoute(plan, routeListener);
                }
            });
        } else {

            // With both ends set, the metadata display name replaces the title whenever metadata
            // exists.
            String destinationName = destination.getTitle();

            Metadata destinationMetadata = MapUtils.getInstance().getMetadataValue(destination.getLocalRef());
            Metadata originMetadata = MapUtils.getInstance().getMetadataValue(origin.getLocalRef());

            if (destinationMetadata != null) {
                destinationName = destinationMetadata.getDisplayName();
                Timber.d("LanleTorFragment", "performRoute -- Origin: " + (originMetadata != null ? originMetadata.getDisplayName() : "") + ", Destination: " + destinationName);
            }

            String name = destinationName.equals("") ? mSearchView.getDestinationName() : destinationName;
            routePlanner.createPlan(origin, destination, name, new RoutePlanner.Listener() {
                @Override
                public void onRoutePlanReady(RoutePlan plan) {
                    //Previews route in map
                    mFenrelioMapView.previewRoute(plan, routeListener);
                }
            });
            // The from/to analytics event fires only when both ends have metadata.
            if (originMetadata != null && destinationMetadata != null) {
                AdobeHelper.SearchMapDestinationFromTo(originMetadata.getDisplayName(),destinationMetadata.getDisplayName());
            }
        }

        annotationManager.removeAllMarkers(mFenrelioMap); //Removes all POI markers on the map
    }

    private void hideViewsOnNavigate(boolean hide) {
        // Hides the map background while navigating and shows it again afterwards.
        mapBackground.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops navigation and clears search focus with completion blocked. If the user is locatable,
     * it then clicks the map's own my-location button.
     */
    private void stopNavigation() {
        if (mFenrelioMapView != null) {
            MapSearchWidget.blockCompletion = true;
            mFenrelioMapView.stopNavigation();
            mSearchView.removeFocus();
            MapSearchWidget.blockCompletion = false;
        }

        if (isUserLocatable()) {
            mFenrelioMap.getUISettings().getMyLocationButton().performClick();
        }
    }

    /**
     * Step badge shown during navigation. create must run before the update calls, since they
     * write to the views it finds. update with a step stores that step, and update with progress
     * composes text from the stored step and directions. onReRoute swaps in new directions so
     * distances follow the new route.
     */
    private static class MyRouteStepViewHolder implements RouteStepViewHolder {
        private final View.OnClickListener stopButtonOnClickListener;

        private RouteStep latestRouteStep;
        private ImageView stopButton;
        private TextView distanceInfo;
        private ImageView image;
        private TextView stepInfo;

        private DirectionsResponse directions;

        private MyRouteStepViewHolder(View.OnClickListener stopButtonOnClickListener) {
            this.stopButtonOnClickListener = stopButtonOnClickListener;
        }

        @Override
        public View create(final Context context, DirectionsResponse response, RouteStep initialRouteStep) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.custom_route_step_badge, null, false);
            image = (ImageView) layout.findViewById(R.id.my_step_badge_image);
            stepInfo = (TextView) layout.findViewById(R.id.my_step_badge_directions);
            distanceInfo = (TextView) layout.findViewById(R.id.my_step_badge_distance);
            stopButton = (ImageView) layout.findViewById(R.id.my_step_badge_stop_button);
            stopButton.setOnClickListener(stopButtonOnClickListener);

            this.directions = response;
            return layout;
        }

        @Override
        public boolean useInBuiltActionButton() {
            return false;
        }

        @Override
        public void onReRoute(Context context, DirectionsResponse directions) {
            this.directions = directions;
        }

        @Override
        public void update(Context context, RouteStep routeStep) {
            latestRouteStep = routeStep;
            // The icon resource is chosen by the SDK's icon chooser for this step.
            int resId = DirectionsAssetHelper.getIconChooser().getDrawable(context, routeStep);
            image.setImageResource(resId);
            stepInfo.setText(DirectionsAssetHelper.getComposer().compose(context, latestRouteStep));
        }

        @Override
        public void update(Context context, RouteTrackerProgress routeTrackerProgress) {
            stepInfo.setText(DirectionsAssetHelper.getComposer().compose(context, latestRouteStep, routeTrackerProgress));
            // Distance text uses the whole directions response together with the latest step and
            // the progress.
            distanceInfo.setText(DirectionsAssetHelper.getComposer().compose(context, directions, latestRouteStep, routeTrackerProgress));
        }

        @Override
        public void onDestinationReached(Context context) {
            stepInfo.setText(DirectionsAssetHelper.getComposer().getDestinationReachedMessage(context));
            // Clears the distance and shows the SDK's arrival message and icon.
            distanceInfo.setText("");
            image.setImageResource(DirectionsAssetHelper.getIconChooser().getDestinationReachedDrawableRes());
        }
    }

    /**
     * Preview badge with start and cancel buttons. It holds the fragment through a WeakReference
     * so the map view's holder does not keep the fragment alive. Once the fragment is gone, both
     * buttons do nothing.
     */
    private static class MyRoutePreviewHolder implements RoutePreviewHolder {
        private final WeakReference<LanleTorFragment> ref;

        private MyRoutePreviewHolder(LanleTorFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public View create(Context context, RoutePlan plan, DirectionsResponse response) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.route_preview_badge, null, false);
            TextView description = (TextView) layout.findViewById(R.id.preview_badge_description);
            layout.findViewById(R.id.get_directions_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ref.get() != null) {
                        ref.get().onStartWalking();
                    }
                }
            });
            // Overwrites the static cancelButton on each preview, so reRoute and onBackPressed
            // always click the newest one.
            cancelButton = (ImageButton) layout.findViewById(R.id.cancel_directions_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ref.get() != null) {
                        // Cleared before stopping, so a later back press is not treated as a
                        // cancel.
                        isNavigating = false;
                        ref.get().onStopWalking();
                    }
                }
            });

            // The summary text is composed by the SDK from the directions response.
            CharSequence text = DirectionsAssetHelper.getComposer().compose(context, response);
            description.setText(text);
            return layout;
        }

        @Override
        public boolean useInBuiltActionButton() {
            return false;
        }
    }

    /**
     * Reports the features found for a lookup, on the main thread through the handlers above.
     */
    private interface FeaturesOnScreenListener {
        void featuresOnScreened(List<MetaFeature> screenedFeatures);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupBT();

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideMainMenu();
        }

        if (getActivity() instanceof MyProfileActivity) {
            ((MyProfileActivity) getActivity()).hideMainMenu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * The receiver serves two events. The SDK's restart recommendation opens the restart dialog.
     * State changes drive the restart: once the user confirms, Bluetooth is turned off, STATE_OFF
     * turns it back on, and STATE_ON clears the flag. Outside a restart, ON dismisses the warning
     * and OFF shows one if none exists.
     */
    public void setupBT(){
        //Broadcast Receiver for Bluetooth restart recommendations and Bluetooth state changes

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.fenrelio.sdk.STATUS_BLUETOOTH_RESTART_RECOMMENDED")) {
                        // show dialog
                        showBluetoothRestartRecommendedDialog(context);
                    } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        if (isRestartingBluetooth) {
                            // ERROR is the fallback when the intent carries no state, and it
                            // matches neither branch.
                            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                            if (state == BluetoothAdapter.STATE_OFF) {
                                // enable bt
                                Utils.enableBluetooth(true);
                            } else if (state == BluetoothAdapter.STATE_ON) {
                                isRestartingBluetooth = false;
                            }
                        } else {
                            int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                            if (bluetoothState == BluetoothAdapter.STATE_ON) {
                                if (bluetoothDialog != null) {
                                    bluetoothDialog.dismiss();
                                }
                                bluetoothDialog = null;
                            } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                                if (bluetoothDialog == null) {
                                    bluetoothDialog = new AlertDialog.Builder(getActivity())
                                            .setMessage(getActivity().getResources().getString(R.string.bt_warning))
                                            .setPositiveButton(getActivity().getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            }).create();
                                    bluetoothDialog.show();
                                }
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fenrelio.sdk.STATUS_BLUETOOTH_RESTART_RECOMMENDED");
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * The dialog cannot be dismissed without a choice. Restart sets the flag and turns Bluetooth
     * off, and the receiver then turns it back on. "Not now" clears the flag.
     */
    private void showBluetoothRestartRecommendedDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Oh no! Looks like Bluetooth did not start right!")
                .setMessage("This might affect indoor positioning. We recommend restarting Bluetooth.")
                .setCancelable(false)
                .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        isRestartingBluetooth = true;
                        Utils.enableBluetooth(false);
                    }
                })
                .setNegativeButton(R.string.sp_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        isRestartingBluetooth = false;
                    }
                });
        builder.show();
    }

    public interface MapInteacor {
        void setMapInteractionListener(MapInteractionListener listener);
    }

    public interface MapInteractionListener {
        void onLocate(String locateKey);
    }

    /**
     * Logs the tap and checks the connection, then opens the route chooser over the map with a
     * back stack entry. It passes whether the user is locatable, and the chooser's result goes to
     * performRoute.
     */
    private void gotoRouteChoserFragment() {
        isOnRouteChooserView = true;
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("s.evar50", 1);
        contextData.put("s.prop50", 1);
        Analytics.trackAction("s.event67", contextData);

        if (!Helpers.checkConnection(getActivity())) {
            Helpers.showMapDialogAlert(getActivity(), getString(R.string.alert_no_connection));
            return;
        }

        RouteChooserFragment fragment = RouteChooserFragment.newInstance(null, isUserLocatable());
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(R.id.frameLayout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        fragment.setRouteListener(new RouteChooserFragment.RouteListener() {
            @Override
            public void onRoute(MetaFeature origin, MetaFeature destination) {
                performRoute(origin, destination);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        Timber.d("Alex : onBackPressed >> " + isNavigating);
        if (isNavigating) {
            isNavigating = false;
            cancelButton.performClick();

            return false;
        }

        return super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Toggles by the button's text. Both branches first delete the stored itinerary that matches
     * the last passed-in or saved list, so saving again replaces it instead of adding a second copy.
     */
    private class onSaveClicked implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {

            // The choice depends on the current label text, which changeToSaveButton and
            // changeToDeleteButton set.
            if(txtSaveTitle.getText().equals(local.getNameLocalized("SAVED"))){
                savedItineraryHelper.deleteItineraryListByValue(DIListCOPY);
                changeToSaveButton();
            }else{
                savedItineraryHelper.deleteItineraryListByValue(DIListCOPY);
                Date date = Calendar.getInstance().getTime();
                // The save key joins the display date and time, the CREATED_ON marker with a short
                // date, and the entry count, separated by ",,".
                String formattedDate = new SimpleDateFormat("MMM dd, yyyy  | hh:mma", Locale.ENGLISH).format(date);
                final String CREATEDON = new SimpleDateFormat("dd/MM/yy").format(date);
                savedItineraryHelper.saveItineararyList(formattedDate + ",," + SavedItineraryHelper.CREATED_ON +  CREATEDON + ",," + DIList.size(), new ArrayList<>(DIList));
                // Becomes the reference list for the next delete, so it matches the entry just
                // stored.
                DIListCOPY = new ArrayList<>(DIList);
                changeToDeleteButton();
                FlurryHelper.sendFlurryEvent("Itinerary_Save", null);
                String labels = "";
                if(DIList != null) {
                    // Joins the entry names with " | "; for example A, B and C give "A | B | C".
                    for (int i=0; i < DIList.size(); i++){
                        labels+= DIList.get(i).get("name") + ((i == DIList.size()-1) ? "" : " | ");
                    }
                }

                // The itinerary type is reported once with the labels, then cleared so a later
                // save does not report it again.
                if(Constant.ITINERARY_TYPE != ""){
                    AdobeHelper.SaveItineraryAA(Constant.ITINERARY_TYPE, labels);
                    Constant.ITINERARY_TYPE = "";
                }
            }
        }
    }

}
