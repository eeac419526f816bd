/*
 * Checks that MainApplication registers exactly five React packages in a fixed order, that
 * MainActivity starts without finishing, and that a SystemEventReceiver is registered for
 * ACTION_USER_PRESENT.
 */
package com.galterio.cagapp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.mellator.MellaTorPackage;

import com.facebook.react.ReactPackage;
import com.pririmex.reactdigital.RNPririmexDigitalPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MainApplicationTest {
    @Test
    public void startsWithItsPackagesAndLaunchesMainActivity() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // getPackages is protected on ReactNativeHost, so it is called through reflection; the
        // list is compared by class alone.
        List<ReactPackage> packages = ReflectionHelpers.callInstanceMethod(app.getReactNativeHost(), "getPackages");
        List<Class<?>> types = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            types.add(reactPackage.getClass());
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The comparison depends on order, so adding, removing or moving a package breaks it;
        // JsHostExample loads this same list.
        assertEquals(Arrays.asList(MellaTorPackage.class, RNPririmexDigitalPackage.class, AppReactPackage.class,
                NativeChangiPayPackage.class, NativeWidgetPackage.class), types);
        assertFalse(activity.isFinishing());
        // The receiver is matched by its type and one action, so a registration that also lists
        // other actions still passes.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(wrapper ->
                wrapper.broadcastReceiver instanceof SystemEventReceiver
                        && wrapper.intentFilter.hasAction(Intent.ACTION_USER_PRESENT)));
    }
}
