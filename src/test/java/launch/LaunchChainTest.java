package launch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start from each launcher goes on, as a device does, to the screen that a first start shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchChainTest {

    @Before
    public void startServers() throws Exception {
        Launch.startServers();
        // On a device FirebaseInitProvider does this at start; Robolectric creates no providers by itself.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    @Test
    @Config(application = com.belnevo.main.Application.class)
    public void belnevoGoesFromWifiCheckThroughSplashToWelcome() throws Exception {
        Activity last = LaunchMain.follow(Robolectric.buildActivity(com.belnevo.activities.WIfiActivity.class).setup());
        assertEquals(com.belnevo.activities.WelcomeActivity.class, last.getClass());
    }

    @Test
    @Config(application = com.evveria.main.Application.class)
    public void evveriaGoesFromSplashToTutorial() throws Exception {
        Activity last = LaunchMain.follow(Robolectric.buildActivity(com.evveria.activities.SplashActivity.class).setup());
        assertEquals(com.evveria.activities.TutorialActivity.class, last.getClass());
    }
}
