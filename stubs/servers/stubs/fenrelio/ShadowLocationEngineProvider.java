package stubs.fenrelio;

import android.content.Context;

import com.mapbox.services.android.telemetry.location.AndroidLocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (Robolectric shadow) for Mapbox telemetry's choice of location engine, which
 * Mapbox.getInstance makes: with mapzen lost 1.1.1 on the class path (the version the apps' code
 * is built against) it picks its lost engine, which needs lost 3's ConnectionCallbacks. Mapbox gets
 * the Android location engine instead; the SDK's own positioning does not use it.
 */
@Implements(className = "com.mapbox.services.android.telemetry.location.LocationEngineProvider")
public class ShadowLocationEngineProvider {
    private Context context;

    @Implementation
    protected void __constructor__(Context context) {
        this.context = context;
    }

    @Implementation
    protected LocationEngine obtainBestLocationEngineAvailable() {
        return AndroidLocationEngine.getLocationEngine(context);
    }
}
