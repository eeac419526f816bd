package com.belnevo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
}
