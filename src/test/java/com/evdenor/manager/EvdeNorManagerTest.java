/*
 * Drives EvdeNorManager down paths that end in refusal or failure, against a push server started
 * before each test. Setup clears the manager's static instance by reflection, takes a new one for
 * the test application and registers a discovery listener that records into events. Each test then
 * acts on the manager or a PIORegionRequestManager and polls with await until the server or a
 * listener shows the outcome. The tests cover a device whose notification service disappears,
 * in-app message URLs of two schemes, an inbox request for an unregistered device and region
 * reports answered with 429.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity;
import com.evdenor.manager.messagecenter.PIOMCMessage;
import com.evdenor.manager.messagecenter.PIOMCMessageError;
import com.evdenor.manager.messagecenter.PIOMCMessageListener;
import com.evdenor.manager.tasks.EvdeNorNotificationServiceDiscoveryListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.push.PushServer;

/**
 * The push SDK's rules on paths that no app test takes (the apps' own registration and push messages are their job
 * tests'): a device without a notification service, an undeclared preference, another app's in-app message.
 */
@RunWith(RobolectricTestRunner.class)
public class EvdeNorManagerTest {
    /**
     * Filled by the discovery listener as "service <value>" when a notification service is found,
     * or "no service <GCM entry>" when none is.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private EvdeNorManager manager;

    @Before
    public void setUp() throws Exception {
        PushServer.start();
        app = RuntimeEnvironment.getApplication();
        // Nulling the static sInstance keeps a manager left by an earlier test from reaching this
        // one through getInstance.
        java.lang.reflect.Field instance = EvdeNorManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = EvdeNorManager.getInstance(app);
        manager.registerEvdeNorNotificationServiceDiscoveryListener(new EvdeNorNotificationServiceDiscoveryListener() {
            public void onNotificationServiceAvailable(String s) { events.add("service " + s); }
            // getInt("GCM") records the bundle's GCM entry; the first test expects it to be 1 once
            // the service is removed.
            public void onNotificationServicesUnavailable(Bundle b) { events.add("no service " + b.getInt("GCM")); }
        });
    }

    /**
     * Adds a service component with the REGISTER intent filter to the shadow package manager, so a
     * query for that action finds a service.
     */
    private void installPlayServices() {
        ComponentName gcm = new ComponentName("com.google.android.gms", "com.google.android.gms.gcm.GcmService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(gcm);
        shadowOf(app.getPackageManager()).addIntentFilterForService(gcm, new IntentFilter("com.google.android.c2dm.intent.REGISTER"));
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in all;
     * idling runs callbacks that background work posts to the main thread, and the final assertion
     * fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void withoutNotificationServiceTheDeviceIsDroppedAndUndeclaredPreferencesRejected() throws Exception {
        installPlayServices();
        // With the service installed, the first registration must reach the server before the
        // service is taken away.
        manager.ensureRegistration();
        await(() -> PushServer.DEVICES.containsKey(manager.getUUID()));
        shadowOf(app.getPackageManager()).removeService(
                new ComponentName("com.google.android.gms", "com.google.android.gms.gcm.GcmService"));
        manager.ensureRegistration();
        // The second ensureRegistration, now without the service, must remove the device from the
        // server.
        await(() -> !PushServer.DEVICES.containsKey(manager.getUUID()));
        assertTrue(events.contains("no service 1"));
        // setPreference returns false for a key the app never declared.
        assertFalse(manager.setPreference("UNDECLARED", true));
    }

    @Test
    public void inAppMessageOpensOnlyForThisAppsActionUrl() {
        // The scheme does not match this app's, so nothing opens and the next started activity can
        // only come from the call that follows.
        assertFalse(manager.showInAppMessage(Uri.parse("pio-OtherApp://show_iam?type=ALERT&content=Hi")));
        // The content is percent-encoded; decoded, it holds "#" and "%", which the WebView check
        // at the end expects to find unchanged.
        assertTrue(manager.showInAppMessage(Uri.parse("pio-ABEvdeNorDemo://show_iam?type=BANNER&content=%3Cb%20style%3D%22color%3A%23c00%22%3E50%25%20off%3C%2Fb%3E")));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(EvdeNorMessageViewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("BANNER", shown.getStringExtra("type"));
        EvdeNorMessageViewActivity activity = Robolectric.buildActivity(EvdeNorMessageViewActivity.class, shown).setup().get();
        // The first child of the content view is the activity's root layout, whose first child
        // must be the WebView.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof WebView);
        // The HTML is shown as it came, its "#" and "%" included.
        assertEquals("<b style=\"color:#c00\">50% off</b>", shadowOf((WebView) root.getChildAt(0)).getLastLoadDataWithBaseURL().data);
    }

    /** The failure comes on the main thread, as a success does. */
    @Test
    public void anUnknownDevicesInboxIsReportedAsOneFailure() throws Exception {
        // A copy-on-write list, since the callback may run on another thread than the test's.
        List<String> failures = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Dropping this device from the server makes its inbox request fail.
        PushServer.DEVICES.remove(manager.getUUID());
        manager.fetchMessagesForMessageCenter("", new PIOMCMessageListener() {
            public void onSuccess(String name, List<PIOMCMessage> messages) { failures.add("success"); }
            public void onFailure(String name, PIOMCMessageError error) {
                failures.add(error + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }
        });
        await(() -> !failures.isEmpty());
        // Waiting and idling again gives a second callback time to arrive; exactly one entry with
        // no thread suffix must be there.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ERROR_INVALID_RESPONSE_STATUS"), failures);
    }

    @Test
    public void aRegionReportRetriesTooManyRequestsAgainAfterASuccess() throws Exception {
        PIORegionRequestManager requests = new PIORegionRequestManager();
        requests.init(app);
        List<PIORegionException> reported = new ArrayList<>();
        requests.registerCompletionListener((response, regionId, type, exception) -> reported.add(exception));
        // mRetryCount is private, so the test reads the AtomicInteger behind it by reflection to
        // see each retry.
        java.lang.reflect.Field count = PIORegionRequestManager.class.getDeclaredField("mRetryCount");
        count.setAccessible(true);
        java.util.concurrent.atomic.AtomicInteger retries = (java.util.concurrent.atomic.AtomicInteger) count.get(requests);
        for (int i = 1; i <= 4; i++) {
            // A final copy of i for the lambda, which cannot capture the changing loop variable.
            int n = i;
            requests.onResponse(new PIOInternalResponse(429, "busy", null));
            // Each 429 must raise the retry count to the loop's value, 1 through 4, before the
            // next one is sent.
            await(() -> retries.get() == n);
        }
        requests.onResponse(new PIOInternalResponse(200, "{}", null));
        requests.onResponse(new PIOInternalResponse(429, "busy", null));
        // Only the 200 reply reaches the listener, with a null exception; the 429 after it is not
        // reported, so it is taken as a retry again and not as a failure.
        assertEquals(Arrays.asList((PIORegionException) null), reported);
    }
}
