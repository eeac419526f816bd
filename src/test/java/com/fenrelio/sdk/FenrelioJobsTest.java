/*
 * Runs the SDK's services under Robolectric against a local map-data server that is started once
 * for the class. All tests share the SDK's client, its store and the server's request log. Most
 * tests first wait for the client to start, then drive one feature and check its visible result:
 * geofences, directions, EID updates, metadata loads, the map view, the compass or location
 * samples. The at helper turns venue units into locations, and await keeps idling the main looper
 * while it polls, so work posted there can run. The time zone, the meta address and the offline
 * bundle switch are put back before a test ends.
 */
package com.fenrelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;

import com.belnevo.fcmservices.MyFirebaseMessagingService;
import com.fenrelio.sdk.common.EidUpdater;
import com.fenrelio.sdk.common.FenrelioClient;
import com.fenrelio.sdk.common.OfflineBundle;
import com.fenrelio.sdk.common.internal.DefaultEidUpdater;
import com.fenrelio.sdk.common.internal.FenrelioConnection;
import com.fenrelio.sdk.directions.DirectionsApi;
import com.fenrelio.sdk.directions.DirectionsException;
import com.fenrelio.sdk.directions.DirectionsListener;
import com.fenrelio.sdk.directions.DirectionsRequest;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteUtils;
import com.fenrelio.sdk.directions.internal.RouteRequest;
import com.fenrelio.sdk.directions.internal.waypoint.WaypointAnnotationOptionsFactory;
import com.fenrelio.sdk.geofence.Geofence;
import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.maps.FenrelioAnnotationOptions;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.maps.FenrelioMapView;
import com.fenrelio.sdk.maps.defaults.DefaultRouteOptionsFactory;
import com.fenrelio.sdk.maps.defaults.DirectionsAssetHelper;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.MetaQueryResult;
import com.fenrelio.sdk.meta.internal.MetaWriter;
import com.fenrelio.sdk.utils.internal.BearingToNorthProvider;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.FileQueryFactory;
import com.fenrelio.sdk.utils.internal.LocationMonitor;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;
import com.google.firebase.messaging.RemoteMessage;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.Request;

import stubs.mapdata.MapDataServer;

/**
 * The SDK's jobs that belnevo's own code runs (its Application's start, the EID push), and the
 * route tile that the directions fetch when none is loaded (the apps' routes come with the offline bundle).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belnevo.main.Application.class)
public class FenrelioJobsTest {
    /** The venue of stubs/data/mapdata: 1e-4 degrees (about 11 m) a unit from its corner. */
    static Location at(double x, double y, int level) {
        // Unit x goes to longitude and unit y to latitude from a fixed corner, so at(4, 1, 0) lies
        // 0.0004 degrees east and 0.0001 degrees north of it on level 0. The "jewel" reference and
        // the level are passed along with the location.
        return Utils.createLocation("test", 1.3600 + y * 1e-4, 103.9890 + x * 1e-4, "jewel", level);
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms between checks. A condition
     * therefore gets about 10 seconds of wall time before the test fails with "timed out".
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last idle and check after the loop, so a condition that the final pass completed
        // still counts.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The SDK takes its service addresses as the Application starts it. */
    @BeforeClass
    public static void services() throws Exception {
        // This runs in @BeforeClass so the server is up before the Application that the runner
        // creates for each test, and the SDK finds its addresses from the first test on.
        MapDataServer.start();
    }

    /**
     * A test's start can write map data to the SDK's store, which the later tests share (the offline bundle's at the
     * SDK's first start in the run, then each update that it has downloaded). A write ends on the main looper, which
     * Robolectric clears as a test ends: a write whose end is dropped leaves the store being written for the rest of
     * the run, and every later load of its kind waits for it. Each test lets the writes that it started end.
     */
    @After
    public void storeWritesEnd() throws Exception {
        // The writer keeps the running write's parameters in a static field, read here by
        // reflection. A null value means no write is still waiting for its end on the looper.
        await(() -> ReflectionHelpers.getStaticField(MetaWriter.class, "CURRENT_WRITE_TASK_PARAMS") == null);
    }

    @Test
    public void transitAreasOfTheMapBecomeGeofencesAtStart() throws Exception {
        // The fences appear only once the start has loaded the map data, so the hit test is polled
        // rather than checked once.
        GeofencingApi api = GeofencingApi.getApi(RuntimeEnvironment.getApplication());
        // (the SDK's own building fences may hit as well)
        await(() -> ids(api.hitTest(at(9, 1, 0))).contains("poi-skytrain"));
        // A point four units west on the same level misses, and so does the same point one level
        // up: the fence depends on both position and level.
        assertFalse(ids(api.hitTest(at(5, 1, 0))).contains("poi-skytrain"));
        assertFalse(ids(api.hitTest(at(9, 1, 1))).contains("poi-skytrain"));
    }

    /**
     * Collects each geofence's request id in hit-test order. An empty list in gives an empty list
     * out.
     */
    static List<String> ids(List<Geofence> geofences) {
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : geofences) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    @Test
    public void aMissingRouteTileIsFetchedFromTheServiceWhenTheSolverNeedsIt() throws Exception {
        await(FenrelioClient.getInstance()::isStarted);
        String tile = "GET /routes.sg2.indoor-maps.example/0";
        // Counts the tile requests made so far, so the assertion at the end needs a new fetch by
        // this test, not one left by an earlier test.
        long fetched = MapDataServer.requests().stream().filter(tile::equals).count();
        // the routes that earlier tests' routes left (the file, a downloaded update of it, the tile) go, so that the
        // solver misses the tile
        File allRoutes = FileQueryFactory.getAllRoutesFile(RuntimeEnvironment.getApplication());
        allRoutes.delete();
        FileCache.getUpdateFile(allRoutes).delete();
        FileQueryFactory.createRouteTileQuery(RuntimeEnvironment.getApplication(), "0").getFile().delete();
        // Besides the files on disk, the tile held in memory is dropped, or the solver could still
        // find it without a fetch.
        DirectionsApi.getInstance().clearRouteTileCache();
        AtomicReference<DirectionsResponse> response = new AtomicReference<>();
        // Both ends are on level 0 at y = 1, five units apart, and the destination is the point
        // that the geofence test finds inside the transit area.
        DirectionsApi.getInstance().startCalculatingDirections(RuntimeEnvironment.getApplication(), new DirectionsRequest.Builder()
                .setSource(at(4, 1, 0).getLatitude(), at(4, 1, 0).getLongitude(), 0, "origin")
                .addDestination(at(9, 1, 0).getLatitude(), at(9, 1, 0).getLongitude(), 0, "destination").build(),
                new DirectionsListener() {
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
                });
        await(() -> response.get() != null);
        // Passes only if the number of GETs for the tile grew after the caches were emptied.
        assertTrue(MapDataServer.requests().stream().filter(tile::equals).count() > fetched);
    }

    @Test
    public void directionsRouteBetweenLocationsThatCarryNoExtras() throws Exception {
        await(FenrelioClient.getInstance()::isStarted);
        // The copies have their extras set to null, so neither end of the request carries any
        // extras.
        Location from = new Location(at(4, 1, 0));
        from.setExtras(null);
        Location to = new Location(at(9, 1, 0));
        to.setExtras(null);
        AtomicReference<Object> result = new AtomicReference<>();
        DirectionsApi.getInstance().startCalculatingDirections(RuntimeEnvironment.getApplication(),
                new DirectionsRequest.Builder().setSource(from).addDestination(to).build(), new DirectionsListener() {
                    @Override
                    public void onDirections(DirectionsResponse directions) {
                        result.set(directions);
                    }

                    @Override
                    public void onDirectionsError(DirectionsException e) {
                        // Unlike the other direction tests, an error is stored rather than thrown,
                        // so the assertion below shows it as its message.
                        result.set(e);
                    }

                    @Override
                    public void onCancelled(DirectionsRequest request) {
                    }
                });
        await(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof DirectionsResponse);
    }

    @Test
    public void uninstalledMapDataLeavesNoCachedAddressOfItsFiles() throws Exception {
        await(FenrelioClient.getInstance()::isStarted);
        String url = "https://mapdata.example/uninstalled/pois.json";
        File file = FileCache.getFile("uninstalled", "pois.json");
        // Writes a data file and a manifest that ties the URL to pois.json under the "uninstalled"
        // key, so uninstall has an entry to find.
        Files.write(file.toPath(), "{}".getBytes());
        Files.write(FileCache.getFile("uninstalled", "manifest.json").toPath(),
                new JSONObject().put("files", new JSONArray().put(new JSONObject().put("url", url).put("file_name", "pois.json")))
                        .toString().getBytes());
        // The last two arguments run from now to 60000 ms later, so the entry is not old when the
        // lookup runs.
        FileCache.getUrlCache().addToFilePath(url, file, "etag", System.currentTimeMillis(), System.currentTimeMillis() + 60000);
        boolean bundleEnabled = FileQueryFactory.isOfflineBundleEnabled();
        OfflineBundle.uninstall(RuntimeEnvironment.getApplication(), "uninstalled");
        FileQueryFactory.enableOfflineBundle(bundleEnabled); // the other tests' map data stays on
        // Null means the URL cache no longer holds a path for the uninstalled file.
        assertNull(FileCache.getUrlCache().getFile(url, null));
    }

    @Test
    public void aStepsBadgeShowsTheDistanceLeftOfTheWholeRoute() throws Exception {
        await(FenrelioClient.getInstance()::isStarted);
        AtomicReference<DirectionsResponse> response = new AtomicReference<>();
        // along the ground floor, up to level 1 and on: several steps, no waypoint
        DirectionsApi.getInstance().startCalculatingDirections(RuntimeEnvironment.getApplication(), new DirectionsRequest.Builder()
                .setSource(at(4, 1, 0).getLatitude(), at(4, 1, 0).getLongitude(), 0, "origin")
                .addDestination(at(7, 5, 1).getLatitude(), at(7, 5, 1).getLongitude(), 1, "destination").build(),
                new DirectionsListener() {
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
                });
        await(() -> response.get() != null);
        // Only the first route is used. It needs more than one step, so that the whole route's
        // distance differs from the first step's.
        List<RouteStep> steps = response.get().getRoutes().get(0).getSteps();
        assertTrue(steps.size() > 1);
        // the badge of the first step, as the direction sheet shows it, and before any progress
        Context context = RuntimeEnvironment.getApplication();
        // Null progress and a tracker progress at the first step must give the same estimate. A
        // badge that showed only the first step's distance in either case would fail.
        assertEquals(DirectionsAssetHelper.getComposer().getTotalDistanceEstimation(context, response.get(), steps.get(0), null),
                DirectionsAssetHelper.getComposer().getTotalDistanceEstimation(context, response.get(), steps.get(0),
                        RouteUtils.createRouteTrackerProgress(steps, steps.get(0))));
    }

    @Test
    public void eidPushLoadsTheBuildingsMappings() throws Exception {
        // Robolectric's default network is EDGE, which the SDK takes as too slow to update over
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network takes its place for the rest of this test.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // No EID is held for the building yet, so a valid EID later can only come from the push.
        assertFalse(FenrelioClient.getInstance().hasValidEid("jewel", new Date()));
        // The data message names the building and asks for one day, and it is handed straight to
        // the messaging service.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("action", MyFirebaseMessagingService.ACTION_EIDS)
                .addData("payload", "{\"buildingRefs\":[\"jewel\"],\"days\":1}").build());
        // the updater fetches one 3-day period a minute
        for (int i = 0; i < 3 && !FenrelioClient.getInstance().hasValidEid("jewel", new Date()); i++) {
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            Thread.sleep(500);
        }
        // The final await gives the last download time to be applied.
        await(() -> FenrelioClient.getInstance().hasValidEid("jewel", new Date()));
    }

    /**
     * After an update whose download failed, the next starts at once, and a device behind UTC asks for the period by
     * its UTC day. (A sandbox of its own: no other test's downloads are pending.)
     */
    @Test
    @Config(instrumentedPackages = "com.fenrelio.sdk.common.eid")
    public void anEidUpdateAfterAFailedOneFetchesItsPeriodByItsUtcDayAtOnce() throws Exception {
        await(FenrelioClient.getInstance()::isStarted);
        TimeZone zone = TimeZone.getDefault();
        // New York's day lags UTC's for several hours each night, so a date taken from local time
        // can differ from the UTC day computed below.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            AtomicBoolean ended = new AtomicBoolean();
            // This address cannot serve the download, so this update is the failed one. The test
            // waits for onUpdateCompleted, not onUpdateFailed.
            new DefaultEidUpdater(context, Uri.parse("http://127.0.0.1:1/eid")).update("nowhere", new Date(), new EidUpdater.UpdateListener() {
                public void onProgress(Date date) {
                }

                public void onUpdateCompleted() {
                    ended.set(true);
                }

                public void onUpdateFailed(String info) {
                }
            });
            await(ended::get);
            // Epoch milliseconds divided by 86400000 give the UTC day, and / 3 * 3 rounds it down
            // to a period start: day 20002 becomes 20001. The file name is that date as yyyyMMdd
            // followed by T000000Z.zip.
            String file = "/terminal_" + LocalDate.ofEpochDay(System.currentTimeMillis() / 86400000 / 3 * 3)
                    .format(DateTimeFormatter.BASIC_ISO_DATE) + "T000000Z.zip";
            // Success is judged only by the server having been asked for that file, not by any
            // listener.
            FenrelioClient.createEidUpdater(context).update("terminal", new Date(), null);
            await(() -> {
                try {
                    return MapDataServer.requests().stream().anyMatch(request -> request.endsWith(file));
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            // Restored even when the test fails, since the default zone is process-wide and later
            // tests share it.
            TimeZone.setDefault(zone);
        }
    }

    /** A load that waits for a running update of the map data is answered from the store when the update fails. */
    @Test
    public void aLoadWaitingForAFailedUpdateIsAnswered() throws Exception {
        await(FenrelioClient.getInstance()::isStarted);
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Both shared settings are saved first and restored in finally, so other tests keep their
        // bundle and their address.
        boolean bundleEnabled = FileQueryFactory.isOfflineBundleEnabled();
        Uri metaUri = FenrelioConnection.getInstance().getMetaUri();
        FileQueryFactory.enableOfflineBundle(false);
        // the service has no such data, and a store of another key is due for an update
        FenrelioConnection.getInstance().setMetaUri(Uri.parse(MapDataServer.BASE + "/missing/"));
        try {
            AtomicReference<MetaQueryResult> updating = new AtomicReference<>();
            AtomicReference<MetaQueryResult> waiting = new AtomicReference<>();
            // The first load, keyed only by the API key, starts the update. The second, for one
            // building under the same key, arrives while that update runs.
            MetaLoader.load(new MetaQuery.Builder(context, MetaQuery.DataType.BUILDINGS).apiKey("another-key").build(), updating::set);
            MetaLoader.load(new MetaQuery.Builder(context, MetaQuery.DataType.BUILDINGS).apiKey("another-key").building("jewel").build(),
                    waiting::set);
            // Both callbacks must fire. The check is that neither load is left waiting, not what
            // the results contain.
            await(() -> updating.get() != null && waiting.get() != null);
        } finally {
            FenrelioConnection.getInstance().setMetaUri(metaUri);
            FileQueryFactory.enableOfflineBundle(bundleEnabled);
        }
    }

    /** A map paused in the heading mode stops releasing its idle-event lock each second, and starts again on resume. */
    @Test
    public void aPausedMapInHeadingModeStopsItsLockUntilResumed() throws Exception {
        await(FenrelioClient.getInstance()::isStarted);
        // The device reports a compass before the map view is built.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FenrelioMapView view = new FenrelioMapView(activity);
        activity.setContentView(view);
        // The view's lifecycle calls follow the activity's order, create and then start, before
        // the map is requested.
        view.onCreate(null);
        view.onStart();
        AtomicReference<FenrelioMap> map = new AtomicReference<>();
        view.getMapAsync(map::set);
        await(() -> map.get() != null);
        map.get().setBlueDotMode(FenrelioMap.BlueDotMode.HEADING);
        // The private handler and the lock runnable are read by reflection, since only
        // hasCallbacks shows whether the lock is scheduled.
        Handler handler = ReflectionHelpers.getField(map.get(), "handler");
        view.onPause();
        // After pause nothing is queued for the lock, and after resume it is queued again.
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(map.get(), "buildingSelectorLockRunnable")));
        view.onResume();
        assertTrue(handler.hasCallbacks(ReflectionHelpers.getField(map.get(), "buildingSelectorLockRunnable")));
    }

    @Test
    public void theMapsHeadingFollowsTheFirstCompassReading() {
        // A phone lying flat with magnetic north to its left: it points east.
        BearingToNorthProvider compass = new BearingToNorthProvider(RuntimeEnvironment.getApplication());
        // Gravity along +z alone means the phone is lying face up and level.
        compass.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                new float[] {0, 0, 9.81f}).build());
        compass.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD),
                new float[] {-20, 0, -40}).build());
        // The 0.5 degree tolerance allows for float rounding in the bearing.
        assertEquals(90, compass.getBearing(), 0.5);
    }

    /** The monitor's "delete old files" keeps this session's location samples (the dialog says so). */
    @Test
    public void deletingOldLocationSamplesKeepsTheCurrentOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationMonitor samples = new LocationMonitor(60);
        samples.start(context, true, true);
        samples.stop();
        samples.getReport(); // writes this session's samples file
        File folder = new File(context.getFilesDir(), "location-samples");
        // At this point the folder holds only this session's file, so index 0 is that file.
        String current = folder.list()[0];
        // An older-named samples file is added beside it to be removed.
        Files.write(new File(folder, "samples_2000-01-01T000000_1.txt").toPath(), "[]".getBytes());
        Monitor.deleteOldLocationSamplesFiles(context);
        // Only the current file may remain: the older one is gone, and nothing else was created.
        assertEquals(Collections.singletonList(current), Arrays.asList(folder.list()));
    }

    @Test
    public void aGetRequestsBodyIsLoggedAsEmpty() {
        // A GET carries no body. The test passes as long as logging it returns without throwing.
        Utils.printRequestBody(new Request.Builder().url("http://127.0.0.1/").build());
    }

    /** Routes drawn together (the list form) keep their origin and destination markers beside the joined line. */
    @Test
    public void routesDrawnTogetherKeepTheirMarkers() throws Exception {
        await(FenrelioClient.getInstance()::isStarted);
        AtomicReference<DirectionsResponse> response = new AtomicReference<>();
        DirectionsApi.getInstance().startCalculatingDirections(RuntimeEnvironment.getApplication(), new DirectionsRequest.Builder()
                .setSource(at(4, 1, 0).getLatitude(), at(4, 1, 0).getLongitude(), 0, "origin")
                .addDestination(at(9, 1, 0).getLatitude(), at(9, 1, 0).getLongitude(), 0, "destination").build(),
                new DirectionsListener() {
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
                });
        await(() -> response.get() != null);
        // The route request has only the navigation mode set, with null in its other parts. The
        // default options factory decides which annotations are counted.
        List<FenrelioAnnotationOptions> annotations = WaypointAnnotationOptionsFactory.createRouteAnnotationOptions(
                RuntimeEnvironment.getApplication(), response.get().getRoutes(), new RouteRequest(null, RouteRequest.MODE_NAVIGATION, null),
                null, new DefaultRouteOptionsFactory());
        // the joined line, the origin and the destination
        assertEquals(3, annotations.size());
    }

    /** Panning to the user where the camera already is still takes the new zoom, and its callback finishes. */
    @Test
    public void panningToTheUserWhereTheCameraIsTakesTheZoomAndFinishes() throws Exception {
        await(FenrelioClient.getInstance()::isStarted);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FenrelioMapView view = new FenrelioMapView(activity);
        activity.setContentView(view);
        view.onCreate(null);
        view.onStart();
        AtomicReference<FenrelioMap> map = new AtomicReference<>();
        view.getMapAsync(map::set);
        await(() -> map.get() != null);
        Location user = at(4, 1, 0);
        // The user's location is set straight on the map's indoor manager, so panToUser has a
        // position without any location provider.
        ReflectionHelpers.setField(ReflectionHelpers.getField(map.get(), "indoorMapManager"), "latestLocation", user);
        // The camera is already on the user at zoom 17, so the first pan asks for no move at all.
        map.get().getMapboxMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(user.getLatitude(), user.getLongitude())).zoom(17).bearing(0).build()));
        AtomicBoolean finished = new AtomicBoolean();
        ReflectionHelpers.callInstanceMethod(map.get(), "panToUser", ClassParameter.from(double.class, 17.0),
                ClassParameter.from(int.class, 500), ClassParameter.from(MapboxMap.CancelableCallback.class, new MapboxMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFinish() {
                        finished.set(true);
                    }
                }));
        // The callback has run before panToUser returns, with no looper idling, so the flag is
        // already set.
        assertTrue(finished.get());
        // The second pan, to zoom 19 and with no callback, must still change the zoom even though
        // the target stays the same.
        ReflectionHelpers.callInstanceMethod(map.get(), "panToUser", ClassParameter.from(double.class, 19.0));
        // (the map's own camera position is kept until the engine reports the move, which the stand-in doesn't)
        assertEquals(19.0, (double) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(view, "nativeMapView"), "getZoom"), 0.01);
    }
}
