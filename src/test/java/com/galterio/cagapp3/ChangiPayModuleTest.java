/*
 * Runs ChangiPayModule and NativeChangiPayModule side by side on the same inputs through a JsHost
 * whose React context has MainActivity resumed. Each test compares what each promise settled with
 * and which events reached JS. A fresh JsHost is built before each test, so answers and events
 * start empty. settle drives the main looper until the first event arrives or about five seconds
 * have passed.
 */
package com.galterio.cagapp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;

import shadows.rn.ShadowGoogleApiAvailability;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
// The device has Play services, so the popup reaches the widget's allow-list check.
@Config(application = MainApplication.class, shadows = ShadowGoogleApiAvailability.class,
        instrumentedPackages = "com.google.android.gms.common")
public class ChangiPayModuleTest {
    private final JavaOnlyMap profile = JavaOnlyMap.of("firstName", "Ann", "lastName", "Tan", "email", "ann@example.com",
            "mobileDialingCode", "65", "mobileNumber", "91234567", "memberId", "M100");
    private JsHost host;

    @Before
    public void openMainActivity() {
        host = new JsHost(RuntimeEnvironment.getApplication());
        // Resuming the context with MainActivity gives it a current activity before any popup call
        // is made.
        host.context.onHostResume(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private void settle() throws InterruptedException {
        // Up to 50 rounds of idling plus a 100 ms sleep, about five seconds in all, stopping as
        // soon as any event has been recorded; the sleep lets real time pass between idles.
        for (int i = 0; i < 50 && host.events.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    @Test
    public void popupEndsInTheWidgetsAuthorizationErrorForThisAppId() throws InterruptedException {
        JavaOnlyMap keys = JavaOnlyMap.of("apiKey", "key", "apiSecret", "secret", "deviceToken", "token");
        // The native module is loaded through its package, so it is given an event-emitter
        // callback and can be found by host.module; ChangiPayModule is constructed directly
        // instead.
        host.load(Collections.singletonList(new NativeChangiPayPackage()));
        host.module(NativeChangiPayModule.class).changiPayPopup(keys, profile, host.promise("native popup"));
        new ChangiPayModule(host.context).changiPayPopup(keys, profile, host.promise("popup"));
        settle();

        // The widget's result arrives as an onChange event carrying code=904, not as a promise
        // rejection.
        assertTrue(String.valueOf(host.events), host.events.stream().anyMatch(event ->
                event.startsWith("onChange ") && event.contains("code=904")));
        // Both promises settle once the widget runs; its result comes as events.
        assertEquals(java.util.Arrays.asList("native popup resolved null", "popup resolved null"), host.answers);
    }

    @Test
    public void missingKeysAreRejectedByBothModules() throws InterruptedException {
        JavaOnlyMap noApiKey = JavaOnlyMap.of("apiSecret", "secret", "deviceToken", "token");

        // Without apiKey, both modules reject with a null code and the message NO_API_KEY,
        // recorded in JsHost's format of call, rejected, code, message.
        new NativeChangiPayModule(host.context).changiPayPopup(noApiKey, profile, host.promise("native popup"));
        new ChangiPayModule(host.context).changiPayPopup(noApiKey, profile, host.promise("popup"));
        settle();

        assertEquals(java.util.Arrays.asList("native popup rejected null NO_API_KEY", "popup rejected null NO_API_KEY"), host.answers);
        // Neither module opens the widget.
        assertEquals(Collections.emptyList(), host.events);
    }
}
