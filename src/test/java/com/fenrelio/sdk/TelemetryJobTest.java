/*
 * Tests the SDK's telemetry upload path under Robolectric. Two tests write a user location into
 * the native telemetry store at FileCache's telemetry.db and bring an activity to the foreground.
 * They then advance the main looper and wait until the JobScheduler holds a pending job whose
 * extras carry that location. The middle test skips the scheduler and calls the dispatcher's list
 * parsing and the database's collect directly through reflection. MapDataServer is started once
 * for the whole class, so the third test measures list requests against a count taken at its own
 * start.
 */
package com.fenrelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import com.fenrelio.sdk.internal.jni.NativeTelemetry;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_telemetry_ctx;
import com.fenrelio.sdk.internal.jni.sp_telemetry_event_type;
import com.fenrelio.sdk.telemetry.internal.TelemetryDataBase;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.mapdata.MapDataServer;
import stubs.web.WifiGatewayServer;

/**
 * The telemetry job, started by belnevo's Application and by evveria's splash (their telemetry host is the
 * map-data stand-in's through app.properties), each in a sandbox of its own (an extra instrumented package,
 * which changes nothing else, sets it apart from the other tests'): the SDK follows the foreground through
 * the Application it was first started with, which must be this test's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belnevo.main.Application.class, instrumentedPackages = "com.fenrelio.sdk.maps.defaults")
public class TelemetryJobTest {

    /**
     * Runs once before any test of the class rather than before each, so the server's request log
     * can already hold entries from an earlier test when a test reads it.
     */
    @BeforeClass
    public static void services() throws Exception {
        MapDataServer.start();
    }

    @Test
    public void telemetryUploadsWhatWasTrackedWhileTheAppIsInTheForeground() throws Exception {
        // The cast holds because the class-level @Config makes this Application class the runtime
        // application for this test.
        com.belnevo.main.Application app = (com.belnevo.main.Application) RuntimeEnvironment.getApplication();
        app.startTelemetry("user-1");
        // a user location in the telemetry store, as the guide's tracker writes it
        SWIGTYPE_p_sp_telemetry_ctx tracker = NativeTelemetry.sp_telemetry_init(NativeTelemetry.sp_telemetry_alloc(),
                FileCache.getFilePath("telemetry.db"), System.currentTimeMillis(), null);
        // Stamps the location with the current time; its longitude 103.9891 is the value the
        // assertion on the job's data looks for later.
        NativeTelemetry.sp_telemetry_add_data(tracker, sp_telemetry_event_type.sp_telemetry_event_type_userlocation,
                "{\"lat\":1.3601,\"lon\":103.9891,\"level\":0}", System.currentTimeMillis());

        // Creating and resuming a plain Activity puts an activity in the foreground, as the test's
        // name requires, before the looper is advanced.
        Robolectric.buildActivity(Activity.class).setup();
        // Advances the main looper's clock by 301 seconds, so work posted on it with a delay up to
        // that long runs now instead of in real time.
        ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Polls through FenrelioJobsTest.await until at least one pending job exists, instead of
        // asserting straight after the looper has been idled.
        FenrelioJobsTest.await(() -> !scheduler.getAllPendingJobs().isEmpty());

        // The request log records each request as method plus path, so this checks that the lists
        // were fetched from MapDataServer.
        assertTrue(MapDataServer.requests().contains("GET /telemetry/prod/v1/lists"));
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Exactly one pending job is expected; its extras carry the payload under data and the
        // target port under port.
        assertEquals(1, jobs.size());
        String data = jobs.get(0).getExtras().getString("data");
        assertTrue(data, data.contains("103.9891"));
        // The port must be MapDataServer's, so the scheduled upload points at the local server.
        assertEquals(MapDataServer.PORT, jobs.get(0).getExtras().getInt("port"));
    }

    /** Known beacons go up unfiltered when the server's lists enable them without filtering. */
    @Test
    public void knownBeaconsAreCollectedWhenTheirListDoesNotFilter() throws Exception {
        // Waits for FenrelioClient to report that it has started before this test touches the
        // telemetry store.
        FenrelioJobsTest.await(com.fenrelio.sdk.common.FenrelioClient.getInstance()::isStarted);
        TelemetryDataBase database = new TelemetryDataBase(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Writes a known-beacon event through the ranked add, passing b9 and 1 as its last two
        // arguments, into the same telemetry.db that the database reads.
        NativeTelemetry.sp_telemetry_add_data_if_higher_ranked(NativeTelemetry.sp_telemetry_init(NativeTelemetry.sp_telemetry_alloc(),
                FileCache.getFilePath("telemetry.db"), now, null), sp_telemetry_event_type.sp_telemetry_event_type_known_beacon,
                "{\"type\":\"known_beacon\",\"beacon\":\"b9\"}", now, "b9", 1);
        // kb is enabled with use_filter false and an empty beacon list, so b9 must pass even
        // though no list names it; ub is disabled.
        JSONObject lists = new JSONObject("{\"kb\":{\"beacons\":[],\"enabled\":true,\"use_filter\":false},\"ub\":{\"enabled\":false}}");
        // the lists as the dispatcher reads them from the server's answer
        Class<?> task = Class.forName("com.fenrelio.sdk.telemetry.internal.TelemetryDispatcher$CollectAndUploadAsyncTask");
        Object whiteList = ReflectionHelpers.callStaticMethod(task, "toList", ClassParameter.from(JSONObject.class, lists),
                ClassParameter.from(String.class, "kb"));
        Object blackList = ReflectionHelpers.callStaticMethod(task, "toList", ClassParameter.from(JSONObject.class, lists),
                ClassParameter.from(String.class, "ub"));
        // collect declares CollectParams as the type of both list parameters, so each
        // ClassParameter is built with this class, whatever toList actually returned.
        Class<?> params = Class.forName("com.fenrelio.sdk.telemetry.internal.TelemetryDataBase$CollectParams");
        try {
            // collect receives now and the two parsed lists, and returns the events it gathers as
            // a JSON array.
            JSONArray collected = ReflectionHelpers.callInstanceMethod(database, "collect", ClassParameter.from(long.class, now),
                    ClassParameter.from(params, whiteList), ClassParameter.from(params, blackList));
            assertTrue(collected.toString(), collected.toString().contains("b9"));
        } finally {
            // Discards by the same timestamp in finally, so the beacon does not stay in the shared
            // telemetry.db even when the assertion fails.
            database.discard(now);
        }
    }

    /** evveria's splash starts the telemetry with the device's push token; it goes to belnevo's host. */
    @Test
    @Config(application = com.evveria.main.Application.class, instrumentedPackages = "com.fenrelio.sdk.maps.evveria")
    public void evveriaSplashStartsTelemetryThatUploadsWhileTheAppIsInTheForeground() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        WifiGatewayServer.start();
        // Baseline count of list requests, which may include requests from earlier tests; the
        // check at the end needs only one more than this.
        long lists = MapDataServer.requests().stream().filter("GET /telemetry/prod/v1/lists"::equals).count();
        // the token FCM handed MyFirebaseInstanceIdService (GcmPreferences.GCM_REGISTRATION_TOKEN)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("registration_token", "device-token-1").apply();
        // Setting up the splash starts telemetry after the token has been stored under
        // registration_token; the id extra must then carry that token.
        Robolectric.buildActivity(com.evveria.activities.SplashActivity.class).setup();
        // The longitude 103.9877 differs from the first test's, so the data check cannot pass on a
        // location left over from that test.
        NativeTelemetry.sp_telemetry_add_data(NativeTelemetry.sp_telemetry_init(NativeTelemetry.sp_telemetry_alloc(),
                FileCache.getFilePath("telemetry.db"), System.currentTimeMillis(), null),
                sp_telemetry_event_type.sp_telemetry_event_type_userlocation, "{\"lat\":1.3555,\"lon\":103.9877,\"level\":1}", System.currentTimeMillis());

        ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        FenrelioJobsTest.await(() -> !scheduler.getAllPendingJobs().isEmpty());

        // Strictly greater than the baseline: this run fetched the lists again.
        assertTrue(MapDataServer.requests().stream().filter("GET /telemetry/prod/v1/lists"::equals).count() > lists);
        // Reads the first pending job; unlike the first test, this one asserts no count of jobs.
        PersistableBundle upload = scheduler.getAllPendingJobs().get(0).getExtras();
        assertEquals("telemetry/prod/v1/capture", upload.getString("path"));
        assertEquals("device-token-1", upload.getString("id"));
        assertTrue(upload.getString("data"), upload.getString("data").contains("103.9877"));
    }
}
