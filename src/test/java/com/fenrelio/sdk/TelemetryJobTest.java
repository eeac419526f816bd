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
import com.fenrelio.sdk.utils.internal.FileCache;
import com.google.firebase.FirebaseApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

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

    @BeforeClass
    public static void services() throws Exception {
        MapDataServer.start();
    }

    @Test
    public void telemetryUploadsWhatWasTrackedWhileTheAppIsInTheForeground() throws Exception {
        com.belnevo.main.Application app = (com.belnevo.main.Application) RuntimeEnvironment.getApplication();
        app.startTelemetry("user-1");
        // a user location in the telemetry store, as the guide's tracker writes it
        SWIGTYPE_p_sp_telemetry_ctx tracker = NativeTelemetry.sp_telemetry_init(NativeTelemetry.sp_telemetry_alloc(),
                FileCache.getFilePath("telemetry.db"), System.currentTimeMillis(), null);
        NativeTelemetry.sp_telemetry_add_data(tracker, sp_telemetry_event_type.sp_telemetry_event_type_userlocation,
                "{\"lat\":1.3601,\"lon\":103.9891,\"level\":0}", System.currentTimeMillis());

        Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        FenrelioJobsTest.await(() -> !scheduler.getAllPendingJobs().isEmpty());

        assertTrue(MapDataServer.requests().contains("GET /telemetry/prod/v1/lists"));
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        String data = jobs.get(0).getExtras().getString("data");
        assertTrue(data, data.contains("103.9891"));
        assertEquals(MapDataServer.PORT, jobs.get(0).getExtras().getInt("port"));
    }

    /** evveria's splash starts the telemetry with the device's push token; it goes to belnevo's host. */
    @Test
    @Config(application = com.evveria.main.Application.class, instrumentedPackages = "com.fenrelio.sdk.maps.evveria")
    public void evveriaSplashStartsTelemetryThatUploadsWhileTheAppIsInTheForeground() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        WifiGatewayServer.start();
        long lists = MapDataServer.requests().stream().filter("GET /telemetry/prod/v1/lists"::equals).count();
        // the token FCM handed MyFirebaseInstanceIdService (GcmPreferences.GCM_REGISTRATION_TOKEN)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("registration_token", "device-token-1").apply();
        Robolectric.buildActivity(com.evveria.activities.SplashActivity.class).setup();
        NativeTelemetry.sp_telemetry_add_data(NativeTelemetry.sp_telemetry_init(NativeTelemetry.sp_telemetry_alloc(),
                FileCache.getFilePath("telemetry.db"), System.currentTimeMillis(), null),
                sp_telemetry_event_type.sp_telemetry_event_type_userlocation, "{\"lat\":1.3555,\"lon\":103.9877,\"level\":1}", System.currentTimeMillis());

        ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        FenrelioJobsTest.await(() -> !scheduler.getAllPendingJobs().isEmpty());

        assertTrue(MapDataServer.requests().stream().filter("GET /telemetry/prod/v1/lists"::equals).count() > lists);
        PersistableBundle upload = scheduler.getAllPendingJobs().get(0).getExtras();
        assertEquals("telemetry/prod/v1/capture", upload.getString("path"));
        assertEquals("device-token-1", upload.getString("id"));
        assertTrue(upload.getString("data"), upload.getString("data").contains("103.9877"));
    }
}
