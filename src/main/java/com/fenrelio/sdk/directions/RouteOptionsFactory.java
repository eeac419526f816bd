package com.fenrelio.sdk.directions;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A data structure describing the style options used to render a route. It specifies color and pattern of route line, route informing markers and what kind of route information markers user wants to display during route navigation. User is allowed to specify other route style object instead of using this interface. But using this interface all map styling is done based on route properties and not on absolute values. RouteProperties are specified as jsonObject {@link RoutesJsonObject} which is given for rendering native route visuals. Using this interface, affecting route visuals is possible by accessing just that jsonObject keys and values.
 */
@SuppressWarnings("deprecation")
public interface RouteOptionsFactory {

    /**
     * All IntDef annotations here use source retention. Lint checks them at compile time; at
     * runtime any int is accepted.
     */
    @IntDef({LINE_RENDER_MODE_POLYLINE, LINE_RENDER_MODE_LINE_LAYER})
    @Retention(RetentionPolicy.SOURCE)
    @interface LineRenderMode {
    }

    @IntDef({MARKER_RENDER_MODE_GL, MARKER_RENDER_MODE_VIEW, MARKER_RENDER_MODE_SYMBOL_LAYER})
    @Retention(RetentionPolicy.SOURCE)
    @interface MarkerRenderMode {
    }

    /**
     * The old constants share values with the new ones: RENDER_MODE_GL and MARKER_RENDER_MODE_GL
     * are both 0, and RENDER_MODE_NORMAL and MARKER_RENDER_MODE_VIEW are both 1.
     */
    @Deprecated
    @IntDef({RENDER_MODE_GL, RENDER_MODE_NORMAL})
    @Retention(RetentionPolicy.SOURCE)
    @interface RenderMode {
    }

    /**
     * The values run from 0 to 2. Segment draws only the next step's line, and the two full modes
     * differ in how segments spanning floors are drawn.
     */
    @IntDef({ROUTELINE_MODE_SEGMENT, ROUTELINE_MODE_FULL, ROUTELINE_MODE_FULL_BETWEEN_BUILDINGS})
    @Retention(RetentionPolicy.SOURCE)
    @interface RouteLineMode {
    }

    /**
     * Key name which is used to define text which is shown to user as instruction completing entered step.
     * This value must be set in order to show text in the route informing markers.
     */
    String ROUTE_PROPERTY_TEXT = "{text}";

    /**
     * Key name which used to define icon to be used in route informing marker at route start point.
     */
    String ROUTE_PROPERTY_ICON_ORIGIN = "route-origin-image";

    /**
     * Key name which is used to define icon to be used in route informing marker at route end point.
     * This value must be set in order to show route ending icon.
     */
    String ROUTE_PROPERTY_ICON_DESTINATION = "route-destination-image";

    /**
     * Key name which is used to define icon to be used in route informing marker at waypoint.
     */
    String ROUTE_PROPERTY_ICON_WAYPOINT = "route-waypoint-image";

    /**
     * Key name which is used to define icon to be used in route informing marker where step which must be done is giving instruction to user to go up stairs/elevator.
     */
    String ROUTE_PROPERTY_ICON_FLOOR_UP = "route-floor-up-image";

    /**
     * Key name which is used to define icon to be used in route informing marker where step which must be done is giving instruction to user to go down stairs/elevator.
     */
    String ROUTE_PROPERTY_ICON_FLOOR_DOWN = "route-floor-down-image";

    /**
     * Icon markers are rendered using native map layer.
     */
    @Deprecated
    int RENDER_MODE_GL = 0;
    /**
     * Icon markers are rendered using native map layer.
     */
    @Deprecated
    int MARKER_RENDER_MODE_GL = 0;
    /**
     * Icon markers are rendered using top level views.
     */
    @Deprecated
    int RENDER_MODE_NORMAL = 1;
    /**
     * Same value as RENDER_MODE_NORMAL, so old code returning that constant still selects view
     * markers.
     */
    @Deprecated
    int MARKER_RENDER_MODE_VIEW = 1;
    /**
     * The only non-deprecated marker mode. RenderMode has no matching constant, so getRenderMode
     * cannot express it.
     */
    int MARKER_RENDER_MODE_SYMBOL_LAYER = 2;
    /**
     * Draw only that line segment which must be done next.
     */
    int ROUTELINE_MODE_SEGMENT = 0;
    /**
     * Draw whole route line on the map. Each line segment covering area on different floor is rendered completely.
     */
    int ROUTELINE_MODE_FULL = 1;
    /**
     * Draw whole route line on the map. If line segment's length is more than 0 on the current floor, then this segment is rendered completely including parts on another floors.
     */
    int ROUTELINE_MODE_FULL_BETWEEN_BUILDINGS = 2;
    /**
     * Render {@link com.mapbox.mapboxsdk.annotations.Polyline} with routeOptionsFactory's {@link #createRouteLineOptions(Context, int, int)}.
     */
    int LINE_RENDER_MODE_POLYLINE = 0;
    /**
     * Render {@link com.mapbox.mapboxsdk.style.layers.LineLayer} with routeOptionsFactory's {@link #createRouteLineProperties(Context, int, int)}.
     */
    int LINE_RENDER_MODE_LINE_LAYER = 1;

    /**
     * @return rendering mode of route markers.
     */
    @Deprecated
    @RenderMode
    int getRenderMode();

    /**
     * Used to affect rendering of route informing markers.
     *
     * @return rendering mode of route markers.
     */
    @MarkerRenderMode
    int getMarkerRenderMode();

    /**
     * Used to affect rendering of walking line segments which might be some other style than the rendering of routes in general.
     *
     * @return rendering type of line segments.
     */
    @LineRenderMode
    int getLineRenderMode();

    /**
     * Affect drawing visibility of the desired parts of the route line on the map.
     *
     * @return visibility status for each route parts.
     */
    @RouteLineMode
    int getRouteLineMode();

    /* Line.class */
    PropertyValue[] createRouteLineProperties(Context context, int routeIndex, int lineIndex);

    /* Polyline.class */
    @Deprecated
    PolylineOptions createRouteLineOptions(Context context, int routeIndex, int lineIndex);

    /* Marker.class or {@link MarkerView}.class */
    @Deprecated
    MarkerOptions createOriginGlOptions(Context context, int routeIndex);

    /**
     * Each marker kind comes in three forms: GL MarkerOptions, MarkerViewOptions and layer
     * PropertyValue arrays. These match the three MarkerRenderMode values, and only the property
     * form is not deprecated.
     */
    @Deprecated
    MarkerViewOptions createOriginOptions(Context context, int routeIndex);

    /**
     * Properties for the symbol-layer marker at the route start. The origin icon key is
     * ROUTE_PROPERTY_ICON_ORIGIN.
     */
    PropertyValue[] createOriginProperties(Context context, int routeIndex);

    /* Marker.class or {@link MarkerView}.class */
    @Deprecated
    MarkerOptions createDestinationGlOptions(Context context, int routeIndex);

    @Deprecated
    MarkerViewOptions createDestinationOptions(Context context, int routeIndex);

    /**
     * The destination icon key must be set here for the route-end icon to appear.
     */
    PropertyValue[] createDestinationProperties(Context context, int routeIndex);

    /* Marker.class or {@link MarkerView}.class */
    @Deprecated
    MarkerOptions createWaypointGlOptions(Context context, Waypoint waypoint, int routeIndex);

    @Deprecated
    MarkerViewOptions createWaypointOptions(Context context, Waypoint waypoint, int routeIndex);

    /**
     * Unlike the deprecated waypoint methods, this takes no Waypoint, so the properties cannot
     * differ between waypoints of one route.
     */
    PropertyValue[] createWaypointProperties(Context context, int routeIndex);

    /* Marker.class or {@link MarkerView}.class */
    @Deprecated
    MarkerOptions createFloorUpGlOptions(Context context, int routeIndex);

    @Deprecated
    MarkerViewOptions createFloorUpOptions(Context context, int routeIndex);

    /**
     * Used at steps that go up stairs or an elevator. The floor-down variant below mirrors it.
     */
    PropertyValue[] createFloorUpProperties(Context context, int routeIndex);

    /* Marker.class or {@link MarkerView}.class */
    @Deprecated
    MarkerOptions createFloorDownGlOptions(Context context, int routeIndex);

    @Deprecated
    MarkerViewOptions createFloorDownOptions(Context context, int routeIndex);

    PropertyValue[] createFloorDownProperties(Context context, int routeIndex);

    @DrawableRes
    int getOriginDrawable();

    @DrawableRes
    int getDestinationDrawable();

    @DrawableRes
    int getWaypointDrawable();

    @DrawableRes
    int getFloorUpDrawable();

    @DrawableRes
    int getFloorDownDrawable();

}
