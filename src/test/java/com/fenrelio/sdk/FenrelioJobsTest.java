package com.fenrelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationListener;

import com.fenrelio.sdk.common.EidUpdater;
import com.fenrelio.sdk.common.FenrelioClient;
import com.fenrelio.sdk.directions.DirectionsException;
import com.fenrelio.sdk.directions.DirectionsListener;
import com.fenrelio.sdk.directions.DirectionsRequest;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.RouteListener;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.geofence.Geofence;
import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.location.LocationSource;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQueryResult;
import com.fenrelio.sdk.utils.internal.FileQueryFactory;
import com.fenrelio.sdk.utils.internal.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.mapdata.MapDataServer;

/** One test a job of the SDK, through the calls the apps make (FenrelioExample). */
@RunWith(RobolectricTestRunner.class)
public class FenrelioJobsTest {
    /** The venue of stubs/data/mapdata: 1e-4 degrees (about 11 m) a unit from its corner. */
    static Location at(double x, double y, int level) {
        return FenrelioExample.location(1.3600 + y * 1e-4, 103.9890 + x * 1e-4, level);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the SDK on wifi (Robolectric's default network is EDGE, which the SDK treats as too slow to update). */
    static void startSdk(Application app) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MapDataServer.start();
        final boolean[] started = {false};
        FenrelioExample.start(app, () -> started[0] = true);
        await(() -> started[0]);
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startSdk(app);
    }

    @Test
    public void startInstallsTheOfflineBundleOfTheApp() throws Exception {
        assertFalse(FenrelioClient.getInstance().isInstallingMapTiles());
        assertNotNull(FenrelioClient.getInstance().getOfflineBundle());
        assertTrue(FileQueryFactory.getAllRoutesFile(app).length() > 0);
        assertTrue(FileQueryFactory.isOfflineBundleEnabled());
    }

    @Test
    public void mapScreenOpensWithTheStyleServedLocally() throws Exception {
        FenrelioExample.MapActivity activity = Robolectric.buildActivity(FenrelioExample.MapActivity.class).setup().get();
        await(() -> activity.map != null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.fenrelio_map_loading_screen).getVisibility());
        String localStyle = activity.map.getMapboxMap().getStyleUrl();
        assertTrue(localStyle, localStyle.startsWith("http://localhost:"));
        String style = new String(new java.net.URL(localStyle).openStream().readAllBytes(), "UTF-8");
        // the map data base address in the style now points at the SDK's own map server
        assertTrue(style, style.contains(localStyle.replace("/style", "/vector-tiles/256/")));
    }

    @Test
    public void routePreviewOnTheMapTakesTheEscalatorUp() throws Exception {
        FenrelioExample.MapActivity activity = Robolectric.buildActivity(FenrelioExample.MapActivity.class).setup().get();
        await(() -> activity.map != null);
        AtomicReference<DirectionsResponse> response = new AtomicReference<>();
        FenrelioExample.previewRoute(activity.mapView, at(2, 1, 0), at(8, 5, 1), false, new RouteListener() {
            @Override
            public void onDirections(DirectionsResponse directions) {
                response.set(directions);
            }

            @Override
            public void onError(DirectionsException e) {
                throw new AssertionError(e);
            }
        });
        await(() -> response.get() != null);
        assertEquals(List.of("turn_left", "go", "turn_right", "continue", "destination"), actions(response.get()));
        activity.mapView.acceptRoute();
        activity.mapView.stopNavigation();
    }

    static List<String> actions(DirectionsResponse response) {
        List<String> actions = new ArrayList<>();
        for (RouteStep step : response.getRoutes().get(0).getSteps()) {
            actions.add(step.getAction());
        }
        return actions;
    }

    @Test
    public void routeInfoGivesDistanceAndDurationAlongTheSteps() throws Exception {
        AtomicReference<DirectionsResponse> response = new AtomicReference<>();
        FenrelioExample.routeInfo(app, at(2, 1, 0), at(8, 5, 1), false, listener(response));
        await(() -> response.get() != null);
        double distance = 0;
        for (RouteStep step : response.get().getRoutes().get(0).getSteps()) {
            distance += step.getDistance();
        }
        // origin → node 1 (1 unit), then 1-2-3-4 (8 units), escalator, 5-6-7 (3 units): 12 units of ~11.1 m
        assertEquals(12 * 11.12, distance, 3);
    }

    static DirectionsListener listener(AtomicReference<DirectionsResponse> response) {
        return new DirectionsListener() {
            @Override
            public void onDirections(DirectionsResponse directions) {
                response.set(directions);
            }

            @Override
            public void onDirectionsError(DirectionsException e) {
                throw new AssertionError(e);
            }

            @Override
            public void onCancelled(DirectionsRequest request) {
            }
        };
    }

    @Test
    public void transitAreaGeofenceHitsInsideItsPolygonOnly() throws Exception {
        final boolean[] done = {false};
        FenrelioExample.addTransitAreas(app, () -> done[0] = true);
        await(() -> done[0]);
        GeofencingApi api = GeofencingApi.getApi(app);
        // (the SDK's own building fences may hit as well)
        assertTrue(ids(api.hitTest(at(9, 1, 0))).contains("poi-skytrain"));
        assertFalse(ids(api.hitTest(at(5, 1, 0))).contains("poi-skytrain"));
        assertFalse(ids(api.hitTest(at(9, 1, 1))).contains("poi-skytrain"));
    }

    static List<String> ids(List<Geofence> geofences) {
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : geofences) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    @Test
    public void locateDeliversTheUsersLocationWithItsLevel() throws Exception {
        AtomicReference<Location> received = new AtomicReference<>();
        FenrelioExample.locate(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                received.set(location);
            }
        });
        // the positioning engine is a stand-in that finds no fix, so an indoor fix comes from the SDK's fake source
        Location fix = Utils.createLocation("Fenrelio", 1.3605, 103.9898, "jewel", 1);
        FusedLocationProviderApi.Api.get().enableFakeLocation(true);
        FusedLocationProviderApi.Api.get().getFakeLocationSource().setLocation(fix);
        // the map's my-location layer is what runs the fake source
        FusedLocationProviderApi.Api.get().getFakeLocationSource().activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onAccuracyRadiusChanged(float radius) {
            }

            @Override
            public void onLocationTimeout() {
            }
        });
        for (int i = 0; i < 5 && received.get() == null; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertNotNull(received.get());
        assertEquals(1.3605, received.get().getLatitude(), 1e-9);
        assertEquals(1, Utils.getLevelFromLocation(received.get(), -1));
        assertEquals("jewel", Utils.getBuildingFromLocation(received.get(), null));
        FusedLocationProviderApi.Api.get().enableFakeLocation(false);
    }

    @Test
    public void searchFindsThePoisOfATag() throws Exception {
        AtomicReference<MetaQueryResult> result = new AtomicReference<>();
        FenrelioExample.search(app, new String[]{"shopping"}, result::set);
        await(() -> result.get() != null);
        assertFalse(result.get().getErrorMessage(), result.get().hasError());
        List<String> titles = new ArrayList<>();
        for (MetaFeature feature : result.get().getMetaFeatures()) {
            titles.add(feature.getTitle());
        }
        assertEquals(List.of("Book Shop"), titles);
    }

    @Test
    public void eidUpdateLoadsTheBuildingsMappings() throws Exception {
        final boolean[] completed = {false};
        List<String> failures = new ArrayList<>();
        FenrelioExample.updateEids(app, "jewel", 1, new EidUpdater.UpdateListener() {
            @Override
            public void onProgress(Date date) {
            }

            @Override
            public void onUpdateCompleted() {
                completed[0] = true;
            }

            @Override
            public void onUpdateFailed(String info) {
                failures.add(info);
            }
        });
        // the updater fetches one 3-day period a minute
        for (int i = 0; i < 3 && !completed[0] && failures.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(500);
        }
        await(() -> completed[0] || !failures.isEmpty());
        assertTrue(failures.toString(), failures.isEmpty());
        assertTrue(FenrelioClient.getInstance().hasValidEid("jewel", new Date()));
    }
}
