/*
 * Checks DataModule's storage for JS. A boolean read before any write resolves false, and the same
 * key read after setBoolForKey resolves true. saveObjectToLocalStorage writes the map as JSON text
 * into the MyPrefs shared preferences.
 */
package com.galterio.cagapp3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataModuleTest {
    @Test
    public void storesBooleansAndObjectsForJs() {
        JsHost host = new JsHost(RuntimeEnvironment.getApplication());
        DataModule module = new DataModule(host.context);

        module.getBoolForKey("PERFORMANCE_TRACKING_COLLECTION", host.promise("get before"));
        module.setBoolForKey("PERFORMANCE_TRACKING_COLLECTION", true);
        module.getBoolForKey("PERFORMANCE_TRACKING_COLLECTION", host.promise("get after"));
        module.saveObjectToLocalStorage("profile", JavaOnlyMap.of("name", "Ann", "points", 1200.0));

        assertEquals(Arrays.asList("get before resolved false", "get after resolved true"), host.answers);
        // points was passed as the double 1200.0, which is why the stored JSON reads 1200.0 rather
        // than 1200.
        assertEquals("{\"name\":\"Ann\",\"points\":1200.0}", RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("profile", null));
    }
}
