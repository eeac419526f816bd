package com.fenrelio.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.fenrelio.sdk.common.EidUpdater;
import com.fenrelio.sdk.common.FenrelioClient;
import com.fenrelio.sdk.directions.DirectionsApi;
import com.fenrelio.sdk.directions.DirectionsListener;
import com.fenrelio.sdk.directions.DirectionsRequest;
import com.fenrelio.sdk.directions.RouteListener;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.geofence.Geofence;
import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.maps.FenrelioMapFragment;
import com.fenrelio.sdk.maps.FenrelioMapView;
import com.fenrelio.sdk.maps.OnMapReadyCallback;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.MetaQueryResult;
import com.fenrelio.sdk.telemetry.TelemetryConfig;
import com.fenrelio.sdk.telemetry.TelemetryService;
import com.fenrelio.sdk.utils.internal.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import stubs.mapdata.MapDataServer;

/**
 * The calls the apps (belnevo's Application, lanletor's map fragment, RoutePlanner and
 * RouteInfoPresenter) make into the SDK, one per job, until those apps are in the build.
 */
final class FenrelioExample {

    private FenrelioExample() {
    }

    /** Start the SDK (belnevo Application.initFenrelioAsync). */
    static void start(Context context, FenrelioClient.StartListener listener) {
        FenrelioClient.StartConfig config = new FenrelioClient.StartConfig.Builder()
                .name("CHANGI_v151")
                .apiKey("YOUR_FENRELIO_PRODUCTION_API_KEY")
                .region("SEA2")
                .installOfflineBundle("sp_offline_data_20200211T104932Z.sff")
                .developerOptions(0)
                .bluetoothAutoRecovery(false)
                .build();
        FenrelioClient.getInstance().start(context, config, listener);
    }

    /** A screen showing the indoor map, as lanletor's map fragment hosts it. */
    public static class MapActivity extends AppCompatActivity implements FenrelioMapFragment.MapViewListener {
        FenrelioMapView mapView;
        FenrelioMap map;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.sup_Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container);
            setContentView(container);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, FenrelioMapFragment.newInstance())
                    .commitNow();
        }

        @Override
        public void onMapViewReady(FenrelioMapView mapView) {
            this.mapView = mapView;
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(FenrelioMap fenrelioMap) {
                    map = fenrelioMap;
                    fenrelioMap.getUISettings().setIndoorLevelPickerEnabled(true);
                }
            });
        }
    }

    /** A location on a level of the venue (lanletor Utils.createLocation). */
    static Location location(double latitude, double longitude, int level) {
        return Utils.createLocation("routeplanner", latitude, longitude, "jewel", level);
    }

    /** Route preview on the map (lanletor RoutePlanner.createBuilder + previewRoute). */
    static void previewRoute(FenrelioMapView mapView, Location origin, Location destination, boolean accessible,
            RouteListener listener) {
        RoutePlan plan = new RoutePlan.Builder()
                .name("Book Shop")
                .origin(origin)
                .destination(destination)
                .startZoomLevel(19)
                .accessibility(accessible)
                .rerouteThreshold(3)
                .goalDistanceThreshold(3)
                .build();
        mapView.previewRoute(plan, listener);
    }

    /** Route info without the map (lanletor RouteInfoPresenter). */
    static DirectionsRequest routeInfo(Context context, Location origin, Location destination, boolean accessible,
            DirectionsListener listener) {
        DirectionsRequest request = new DirectionsRequest.Builder()
                .setSource(origin.getLatitude(), origin.getLongitude(), Utils.getLevelFromLocation(origin, 0), "origin")
                .addDestination(destination.getLatitude(), destination.getLongitude(),
                        Utils.getLevelFromLocation(destination, 0), "destination")
                .useAccessibility(accessible)
                .build();
        return DirectionsApi.getInstance().startCalculatingDirections(context, request, listener);
    }

    /** Geofences of the transit areas (belnevo Application.addTransitPublicArea). */
    static void addTransitAreas(final Context context, final Runnable done) {
        MetaQuery query = new MetaQuery.Builder(context, MetaQuery.DataType.POINTS_OF_INTEREST)
                .withAnyTags(new String[]{"transit_area"})
                .build();
        MetaLoader.load(query, new MetaLoader.LoadListener() {
            @Override
            public void onLoaded(MetaQueryResult result) {
                GeofencingApi api = GeofencingApi.getApi(context);
                for (MetaFeature feature : result.getMetaFeatures()) {
                    try {
                        JSONObject polygon = polygonOf(feature, result.getJson());
                        if (polygon != null) {
                            api.addGeofence(new Geofence.Builder()
                                    .addPolygon(polygon)
                                    .setInfo(feature.getTags().toString())
                                    .setLevelIndex(feature.getFloor())
                                    .setRequestId(feature.getId())
                                    .build());
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                done.run();
            }
        });
    }

    /** The area geometry of a feature in the query's GeoJSON (what belnevo's GeoJsonHelper picks). */
    private static JSONObject polygonOf(MetaFeature feature, JSONObject json) throws JSONException {
        JSONArray features = json.getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            JSONObject candidate = features.getJSONObject(i);
            JSONObject geometry = candidate.optJSONObject("geometry");
            if (feature.getId().equals(candidate.optString("id")) && geometry != null
                    && "Polygon".equals(geometry.optString("type"))) {
                return geometry;
            }
        }
        return null;
    }

    /** Follow the user's location (belnevo MyLocationTracker). */
    static void locate(android.location.LocationListener listener) {
        FusedLocationProviderApi.Api.get().requestLocationUpdates(listener);
    }

    /** Points of interest by tag (lanletor FeatureQuery.loadFeaturesByTag). */
    static void search(Context context, String[] tags, MetaLoader.LoadListener listener) {
        MetaLoader.load(new MetaQuery.Builder(context, MetaQuery.DataType.POINTS_OF_INTEREST)
                .name("search")
                .withAnyTags(tags)
                .build(), listener);
    }

    /** Telemetry (belnevo Application.startTelemetry), sent to the stand-in service. */
    static void startTelemetry(Context context, String userId) {
        TelemetryConfig config = new TelemetryConfig.Builder(context)
                .accessToken("YOUR_TELEMETRY_ACCESS_TOKEN")
                .baseUrl(MapDataServer.BASE + "/telemetry/")
                .userId(userId)
                .locationInterval(60)
                .transmissionInterval(300)
                .build();
        TelemetryService.getInstance().start(context, config);
    }

    /** EID update on a push message {buildings, days} (belnevo MyFirebaseMessagingService). */
    static void updateEids(Context context, String building, int days, EidUpdater.UpdateListener listener) {
        Date toDate = new Date(System.currentTimeMillis() + days * 24L * 3600 * 1000);
        FenrelioClient.createEidUpdater(context).update(building, toDate, listener);
    }
}
