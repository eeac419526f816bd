package com.belnevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubs.web.WebApiServer;
import stubs.web.WifiGatewayServer;

/**
 * Each program's splash image: a start downloads the CDN's image for the screen's aspect ratio (SplashHelper), and the
 * next start's splash screen shows it. Robolectric's screen (320x470) matches no ratio of the list, so the 16:9 one.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {

    /** The image the second start's splash shows, after the first start has downloaded one. */
    private static Bitmap secondSplash(Class<? extends Activity> splash, int imageView) throws Exception {
        WebApiServer.start();
        WifiGatewayServer.start();
        // On a device FirebaseInitProvider does this at start; Robolectric creates no providers by itself.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(splash).setup();
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "splash_helper/splash2.jpg");
        // The HEAD and GET replies arrive on the main looper.
        for (int i = 0; i < 200 && !saved.exists(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        ImageView shown = Robolectric.buildActivity(splash).setup().get().findViewById(imageView);
        return ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    @Test
    @Config(application = com.belnevo.main.Application.class)
    public void belnevoShowsTheDownloadedSplashOnTheNextStart() throws Exception {
        Bitmap shown = secondSplash(com.belnevo.activities.SplashActivity.class, R.id.imgSplash);
        // public/splash/evveria-android-1080x1920.jpg
        assertEquals(9, shown.getWidth());
        assertEquals(16, shown.getHeight());
    }

    @Test
    @Config(application = com.evveria.main.Application.class)
    public void evveriaShowsTheDownloadedSplashOnTheNextStart() throws Exception {
        Bitmap shown = secondSplash(com.evveria.activities.SplashActivity.class, R.id.surface_view);
        // public/splash/app-android-1080x1920.jpg
        assertEquals(9, shown.getWidth());
        assertEquals(16, shown.getHeight());
    }

    /** A 3:2 screen in a locale whose decimal separator is a comma takes the 4:3 image, the nearest below it. */
    @Test
    @Config(application = com.belnevo.main.Application.class, qualifiers = "w320dp-h480dp")
    public void belnevoFetchesTheSplashForA32ScreenInACommaLocale() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            Bitmap shown = secondSplash(com.belnevo.activities.SplashActivity.class, R.id.imgSplash);
            // public/splash/evveria-android-1536x2048.jpg
            assertEquals(12, shown.getWidth());
            assertEquals(16, shown.getHeight());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    @Config(application = com.evveria.main.Application.class, qualifiers = "w320dp-h480dp")
    public void evveriaFetchesTheSplashForA32ScreenInACommaLocale() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            Bitmap shown = secondSplash(com.evveria.activities.SplashActivity.class, R.id.surface_view);
            // public/splash/app-android-1536x2048.jpg
            assertEquals(12, shown.getWidth());
            assertEquals(16, shown.getHeight());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    /** A later start from a link whose URI has a scheme but no host is a plain start: belnevo's splash goes on to Home. */
    @Test
    @Config(application = com.belnevo.main.Application.class)
    public void belnevoStartsFromALinkWithoutAHost() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        com.belnevo.helpers.Prefs.setWelcomeFirstLaunch(false);
        Activity splash = Robolectric.buildActivity(com.belnevo.activities.SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("belnevo:/flights"))).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(com.belnevo.activities.HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The same link opens evveria's splash. */
    @Test
    @Config(application = com.evveria.main.Application.class)
    public void evveriaStartsFromALinkWithoutAHost() throws Exception {
        WebApiServer.start();
        WifiGatewayServer.start();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(com.evveria.activities.SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("evveria:/flights"))).setup().get();
        assertNotNull(splash.findViewById(R.id.surface_view));
    }
}
