/*
 * Drives the app's start chain under Robolectric: the Wi-Fi screen must start the splash screen,
 * the splash must start Home, and Home must build a view holding R.id.frameLayout. Each screen is
 * built from the intent the one before it started, so the steps must run in this order.
 * nextStarted polls for that intent.
 */
package com.belnevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.SplashActivity;
import com.belnevo.activities.WIfiActivity;
import com.belnevo.helpers.Prefs;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
@Config(application = com.belnevo.main.Application.class)
public class BelnevoStartTest {

    /** Runs the main looper until the activity starts another one (network replies arrive on other threads). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // Up to 200 rounds, each advancing the main looper's clock by 100 ms and then sleeping 25
        // ms of real time so other threads can post their replies. It returns null if nothing was
        // started, which assertNotNull then reports.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void startsAndReachesHome() throws Exception {
        // On a device FirebaseInitProvider does this at start; Robolectric creates no providers by itself.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Prefs.setWelcomeFirstLaunch(false);
        Activity wifi = Robolectric.buildActivity(WIfiActivity.class).setup().get();
        Intent splash = nextStarted(wifi);
        assertNotNull(splash);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // Built from the intent the Wi-Fi screen started, so the splash gets any extras that
        // intent carries.
        Activity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        Intent home = nextStarted(splashActivity);
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Runs whatever Home posted to the main looper during setup before its view is checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(homeActivity.findViewById(R.id.frameLayout));
    }
}
