package stubs.fenrelio;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (Robolectric shadow) for Mapbox GL's native file source, part of the GL engine that can't
 * run here: it is made without a Mapbox access token, since the SDK loads only its own map data
 * (from the map-data service through its local MapServer) and nothing reaches Mapbox.
 */
@Implements(className = "com.mapbox.mapboxsdk.storage.FileSource")
public class ShadowFileSource {

    @Implementation
    protected void __constructor__(String cachePath, AssetManager assetManager) {
    }
}
