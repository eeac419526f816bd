package stubs.fenrelio;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.renderer.MapRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in (Robolectric shadow) for the drawing surface of Mapbox GL's MapView, whose OpenGL
 * renderer can't run here: instead of a GL surface the map gets a renderer that draws nothing and
 * runs its events at once, and the map is initialised as when a surface is created. The map view
 * then works as a plain view (camera, annotations, style layers in memory; see ShadowNativeMapView)
 * with nothing drawn for the map itself.
 */
@Implements(className = "com.mapbox.mapboxsdk.maps.MapView")
public class ShadowMapView extends ShadowViewGroup {
    @RealObject
    private MapView realMapView;

    @Implementation
    protected void initialiseDrawingSurface(MapboxMapOptions options) throws ReflectiveOperationException {
        MapRenderer renderer = new MapRenderer(realMapView.getContext(), options.getLocalIdeographFontFamily()) {
            @Override
            public void requestRender() {
            }

            @Override
            public void queueEvent(Runnable runnable) {
                runnable.run();
            }
        };
        Class<?> nativeMapViewClass = Class.forName("com.mapbox.mapboxsdk.maps.NativeMapView");
        Constructor<?> constructor = nativeMapViewClass.getDeclaredConstructor(MapView.class, MapRenderer.class);
        constructor.setAccessible(true);
        set("mapRenderer", renderer);
        set("nativeMapView", constructor.newInstance(realMapView, renderer));
        Method initRenderSurface = MapView.class.getDeclaredMethod("initRenderSurface");
        initRenderSurface.setAccessible(true);
        initRenderSurface.invoke(realMapView);
    }

    private void set(String name, Object value) throws ReflectiveOperationException {
        Field field = MapView.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(realMapView, value);
    }
}
