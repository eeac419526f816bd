package com.evveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evveria.activities.Main;
import com.evveria.activities.SplashActivity;
import com.evveria.helpers.Prefs;
import com.galterio.cagapp.R;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.web.WifiGatewayServer;


@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaStartTest {

    /** Runs the main looper until the activity starts another one (network replies arrive on other threads). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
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
    public void startsAndReachesCarousel() throws Exception {
        // On a device FirebaseInitProvider does this at start; Robolectric creates no providers by itself.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // The splash waits for the wifi gateway's answer before it moves on.
        WifiGatewayServer.start();
        // The tutorial has been seen, so the splash goes on to Main.
        Prefs.setFirstTime(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash);
        assertNotNull(main);
        assertEquals(Main.class.getName(), main.getComponent().getClassName());

        // Main's e-reader sign-in fails here (no credentials) and answers with its dialog while Main stays up.
        Main mainActivity = Robolectric.buildActivity(Main.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(mainActivity.findViewById(R.id.pager));
        assertNotNull(mainActivity.findViewById(R.id.layout_tabHome));
    }
}
