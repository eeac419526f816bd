/*
 * Robolectric shadow for Mapbox's native map that keeps the camera's centre, zoom, bearing and
 * pitch and the view size in fields. It converts between coordinates and pixels by Web-Mercator
 * scaling of a 512-pixel tile around the centre. Annotation ids count up from 1, and every layer,
 * source, annotation and rendered-feature query returns an empty array. Setting a style URL posts
 * three map-change events to the owning MapView through reflection.
 */
package stubs.fenrelio;

import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.ProjectedMeters;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.commons.geojson.Feature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in (Robolectric shadow) for Mapbox GL's native map, which can't run here. It keeps the
 * camera (centre, zoom, bearing, tilt) and the view size, projects between coordinates and pixels
 * with plain Web-Mercator scaling around the centre, hands out annotation ids, and renders nothing:
 * no style layers, sources, images or rendered features are found. Setting a style reports the map
 * changes the GL engine would (loading started, style loaded, map loaded) on the main thread, so
 * that views waiting for a loaded map go on.
 */
@Implements(className = "com.mapbox.mapboxsdk.maps.NativeMapView")
public class ShadowNativeMapView {
    private static final double TILE_SIZE = 512;

    @RealObject
    private Object realNativeMapView;

    private String styleUrl;
    private double latitude, longitude, zoom, bearing, pitch;
    private int width, height;
    private long nextAnnotationId = 1;

    @Implementation
    protected void nativeSetStyleUrl(String url) throws ReflectiveOperationException {
        styleUrl = url;
        Field field = realNativeMapView.getClass().getDeclaredField("mapView");
        field.setAccessible(true);
        final MapView mapView = (MapView) field.get(realNativeMapView);
        final Method onMapChange = MapView.class.getDeclaredMethod("onMapChange", int.class);
        onMapChange.setAccessible(true);
        mapView.post(() -> {
            try {
                onMapChange.invoke(mapView, MapView.WILL_START_LOADING_MAP);
                onMapChange.invoke(mapView, MapView.DID_FINISH_LOADING_STYLE);
                onMapChange.invoke(mapView, MapView.DID_FINISH_LOADING_MAP);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Implementation
    protected String nativeGetStyleUrl() {
        return styleUrl;
    }

    /**
     * This stub returns "{}", unlike Mapbox, which returns the JSON of the loaded style.
     */
    @Implementation
    protected String nativeGetStyleJson() {
        return "{}";
    }

    @Implementation
    protected void nativeResizeView(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void nativeJumpTo(double angle, double lat, double lon, double pitch, double zoom) {
        move(angle, lat, lon, pitch, zoom);
    }

    /**
     * The duration and easing are ignored and the camera moves at once, unlike Mapbox, which
     * animates the move over the given duration; nativeFlyTo below does the same.
     */
    @Implementation
    protected void nativeEaseTo(double angle, double lat, double lon, long duration, double pitch, double zoom, boolean easing) {
        move(angle, lat, lon, pitch, zoom);
    }

    @Implementation
    protected void nativeFlyTo(double angle, double lat, double lon, long duration, double pitch, double zoom) {
        move(angle, lat, lon, pitch, zoom);
    }

    private void move(double angle, double lat, double lon, double pitch, double zoom) {
        if (!Double.isNaN(angle)) bearing = angle;
        if (!Double.isNaN(lat)) latitude = lat;
        if (!Double.isNaN(lon)) longitude = lon;
        if (!Double.isNaN(pitch)) this.pitch = pitch;
        if (!Double.isNaN(zoom)) this.zoom = zoom;
    }

    @Implementation
    protected void nativeSetLatLng(double lat, double lon, long duration) {
        latitude = lat;
        longitude = lon;
    }

    @Implementation
    protected void nativeSetZoom(double zoom, double x, double y, long duration) {
        this.zoom = zoom;
    }

    @Implementation
    protected double nativeGetZoom() {
        return zoom;
    }

    @Implementation
    protected void nativeSetBearing(double bearing, long duration) {
        this.bearing = bearing;
    }

    @Implementation
    protected double nativeGetBearing() {
        return bearing;
    }

    @Implementation
    protected void nativeSetPitch(double pitch, long duration) {
        this.pitch = pitch;
    }

    @Implementation
    protected double nativeGetPitch() {
        return pitch;
    }

    @Implementation
    protected LatLng nativeGetLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Implementation
    protected CameraPosition nativeGetCameraPosition() {
        return new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).bearing(bearing).tilt(pitch).build();
    }

    /**
     * The current zoom is kept, unlike Mapbox, which picks a zoom that fits the bounds into the
     * view.
     */
    @Implementation
    protected CameraPosition nativeGetCameraForLatLngBounds(LatLngBounds bounds) {
        return new CameraPosition.Builder().target(bounds.getCenter()).zoom(zoom).bearing(bearing).tilt(pitch).build();
    }

    /** Pixels per degree of longitude at the current zoom. */
    private double scale() {
        return TILE_SIZE * Math.pow(2, zoom) / 360.0;
    }

    private static double mercatorY(double lat) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }

    @Implementation
    protected PointF nativePixelForLatLng(double lat, double lon) {
        return new PointF((float) (width / 2.0 + (lon - longitude) * scale()),
                (float) (height / 2.0 - (mercatorY(lat) - mercatorY(latitude)) * scale()));
    }

    @Implementation
    protected LatLng nativeLatLngForPixel(float x, float y) {
        double mercator = mercatorY(latitude) - (y - height / 2.0) / scale();
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(mercator))) - Math.PI / 2);
        return new LatLng(lat, longitude + (x - width / 2.0) / scale());
    }

    @Implementation
    protected ProjectedMeters nativeProjectedMetersForLatLng(double lat, double lon) {
        return new ProjectedMeters(Math.toRadians(mercatorY(lat)) * 6378137, Math.toRadians(lon) * 6378137);
    }

    @Implementation
    protected LatLng nativeLatLngForProjectedMeters(double northing, double easting) {
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(northing / 6378137)) - Math.PI / 2);
        return new LatLng(lat, Math.toDegrees(easting / 6378137));
    }

    @Implementation
    protected double nativeGetMetersPerPixelAtLatitude(double lat, double zoom) {
        return 156543.03392 * Math.cos(Math.toRadians(lat)) / Math.pow(2, zoom) / (TILE_SIZE / 256);
    }

    private long[] ids(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = nextAnnotationId++;
        }
        return ids;
    }

    @Implementation
    protected long[] nativeAddMarkers(Marker[] markers) {
        return ids(markers.length);
    }

    @Implementation
    protected long[] nativeAddPolylines(Polyline[] polylines) {
        return ids(polylines.length);
    }

    @Implementation
    protected long[] nativeAddPolygons(Polygon[] polygons) {
        return ids(polygons.length);
    }

    @Implementation
    protected long[] nativeQueryPointAnnotations(RectF rect) {
        return new long[0];
    }

    @Implementation
    protected long[] nativeQueryShapeAnnotations(RectF rect) {
        return new long[0];
    }

    @Implementation
    protected Layer[] nativeGetLayers() {
        return new Layer[0];
    }

    @Implementation
    protected Source[] nativeGetSources() {
        return new Source[0];
    }

    @Implementation
    protected Feature[] nativeQueryRenderedFeaturesForPoint(float x, float y, String[] layerIds, Object[] filter) {
        return new Feature[0];
    }

    @Implementation
    protected Feature[] nativeQueryRenderedFeaturesForBox(float left, float top, float right, float bottom, String[] layerIds,
            Object[] filter) {
        return new Feature[0];
    }
}
