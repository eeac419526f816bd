package stubs.fenrelio;

import android.widget.ZoomButtonsController;

import com.mapbox.mapboxsdk.maps.UiSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (Robolectric shadow) for Mapbox's on-screen zoom buttons, which wrap the platform's
 * ZoomButtonsController: under Robolectric's API level that controller has no buttons, so Mapbox's
 * wrapper keeps none and does nothing (the map's zoom gestures are unaffected).
 */
@Implements(className = "com.mapbox.mapboxsdk.maps.MapZoomButtonController")
public class ShadowMapZoomButtonController {

    @Implementation
    protected void __constructor__(ZoomButtonsController controller) {
    }

    @Implementation
    protected void bind(UiSettings uiSettings, ZoomButtonsController.OnZoomListener listener) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
    }
}
