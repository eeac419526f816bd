/*
 * Supplies the default look of a drawn route. It provides fixed render-mode numbers and polyline
 * options for the route line. Start, end, floor-change and waypoint markers each come in two
 * forms: MarkerViewOptions (flat and centred) and MarkerOptions. Style-layer property arrays refer
 * to icons by image name, and drawable ids go with them. Both marker forms take their icon from
 * setDrawable, which rasterizes the drawable directly on Lollipop and later, or on older versions
 * goes through getBitmap to recolour it. R.color.route colours the line on every version and the
 * icons on older ones.
 */
package com.fenrelio.sdk.maps.defaults;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.fenrelio.sdk.R;
import com.fenrelio.sdk.directions.RouteOptionsFactory;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.utils.internal.DrawableUtils;
import com.fenrelio.sdk.utils.internal.Utils;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

/**
 * default route options factory
 */
public class DefaultRouteOptionsFactory implements RouteOptionsFactory {
    /**
     * The three mode getters return fixed numbers; DefaultRoutePreviewOptionsFactory overrides
     * only the route line mode.
     */
    @Override
    public int getRouteLineMode() {
        return 0;
    }

    @Override
    public int getMarkerRenderMode() {
        return 2;
    }

    @Override
    public int getLineRenderMode() {
        return 1;
    }

    /**
     * @param context      any context
     * @param floor        the current or selected floor to build the options on
     * @param currentFloor the floor the user would be on
     * @return the polyline options
     */
    @Override
    public PolylineOptions createRouteLineOptions(Context context, int floor, int currentFloor) {
        // floor and currentFloor are not read, so every floor gets the same line. The width 6
        // matches lineWidth(6f) in createRouteLineProperties.
        return new PolylineOptions()
                .color(ContextCompat.getColor(context, R.color.route))
                .width(6);
    }

    @Override
    public MarkerViewOptions createOriginOptions(Context context, int floor) {
        IconFactory iconFactory = IconFactory.getInstance(context);
        // Flat and anchored at (0.5, 0.5), so the icon's centre sits on the marker coordinate.
        MarkerViewOptions options = new MarkerViewOptions()
                .flat(true)
                .anchor(0.5f, 0.5f);
        setDrawable(context, options, iconFactory, R.drawable.ic_route_segment_start_point);
        return options;
    }

    @Override
    public MarkerOptions createOriginGlOptions(Context context, int floor) {
        IconFactory iconFactory = IconFactory.getInstance(context);
        // The MarkerOptions forms set only the icon, with no anchor or flat flag.
        MarkerOptions options = new MarkerOptions();
        setDrawable(context, options, iconFactory, R.drawable.ic_route_segment_start_point);
        return options;
    }

    @Override
    public MarkerViewOptions createDestinationOptions(Context context, int floor) {
        IconFactory iconFactory = IconFactory.getInstance(context);
        MarkerViewOptions options = new MarkerViewOptions()
                .flat(true)
                .anchor(0.5f, 0.5f);
        setDrawable(context, options, iconFactory, R.drawable.ic_route_end_point);
        return options;
    }

    @Override
    public MarkerOptions createDestinationGlOptions(Context context, int floor) {
        IconFactory iconFactory = IconFactory.getInstance(context);
        MarkerOptions options = new MarkerOptions();
        setDrawable(context, options, iconFactory, R.drawable.ic_route_end_point);
        return options;
    }

    @Override
    public MarkerViewOptions createFloorUpOptions(Context context, int floor) {
        IconFactory iconFactory = IconFactory.getInstance(context);
        MarkerViewOptions options = new MarkerViewOptions()
                .flat(true)
                .anchor(0.5f, 0.5f);
        setDrawable(context, options, iconFactory, R.drawable.ic_sp_travel_upward);
        return options;
    }

    @Override
    public MarkerOptions createFloorUpGlOptions(Context context, int floor) {
        IconFactory iconFactory = IconFactory.getInstance(context);
        MarkerOptions options = new MarkerOptions();
        setDrawable(context, options, iconFactory, R.drawable.ic_sp_travel_upward);
        return options;
    }

    @Override
    public MarkerViewOptions createFloorDownOptions(Context context, int floor) {
        IconFactory iconFactory = IconFactory.getInstance(context);
        MarkerViewOptions options = new MarkerViewOptions()
                .flat(true)
                .anchor(0.5f, 0.5f);
        setDrawable(context, options, iconFactory, R.drawable.ic_sp_travel_downward);
        return options;
    }

    @Override
    public MarkerOptions createFloorDownGlOptions(Context context, int floor) {
        IconFactory iconFactory = IconFactory.getInstance(context);
        MarkerOptions options = new MarkerOptions();
        setDrawable(context, options, iconFactory, R.drawable.ic_sp_travel_downward);
        return options;
    }

    @Override
    public MarkerViewOptions createWaypointOptions(Context context, Waypoint waypoint, int floor) {
        IconFactory iconFactory = IconFactory.getInstance(context);
        MarkerViewOptions options = new MarkerViewOptions()
                .flat(true)
                .anchor(0.5f, 0.5f);
        // The waypoint argument is not read; every waypoint reuses the origin icon.
        setDrawable(context, options, iconFactory, R.drawable.ic_route_segment_start_point);
        return options;
    }

    @Override
    public MarkerOptions createWaypointGlOptions(Context context, Waypoint waypoint, int floor) {
        IconFactory iconFactory = IconFactory.getInstance(context);
        MarkerOptions options = new MarkerOptions();
        setDrawable(context, options, iconFactory, R.drawable.ic_route_segment_start_point);
        return options;
    }

    @Override
    public PropertyValue[] createRouteLineProperties(Context context, int floor, int currentFloor) {
        // Round caps and joins, with the same width and colour as the polyline options.
        return new PropertyValue[]{
                lineCap(Property.LINE_CAP_ROUND),
                lineJoin(Property.LINE_JOIN_ROUND),
                lineWidth(6f),
                lineColor(ContextCompat.getColor(context, com.fenrelio.sdk.R.color.route))};
    }

    @Override
    public PropertyValue[] createOriginProperties(Context context, int floor) {
        // The icon is named rather than given as a bitmap, so the map style must hold an image
        // under that name. iconAllowOverlap keeps the symbol visible when it collides with others.
        return new PropertyValue[]{
                PropertyFactory.iconImage("route-origin-image"),
                PropertyFactory.iconAllowOverlap(true)
        };
    }

    @Override
    @DrawableRes
    public int getOriginDrawable() {
        // The same drawable used for the origin marker icons above.
        return R.drawable.ic_route_segment_start_point;
    }

    @Override
    public PropertyValue[] createFloorUpProperties(Context context, int floor) {
        // Same pattern as the origin properties, with only the image name changed; the floor
        // argument is not read.
        return new PropertyValue[]{
                PropertyFactory.iconImage("route-floor-up-image"),
                PropertyFactory.iconAllowOverlap(true)
        };
    }

    @Override
    @DrawableRes
    public int getFloorUpDrawable() {
        return R.drawable.ic_sp_travel_upward;
    }

    @Override
    public PropertyValue[] createFloorDownProperties(Context context, int floor) {
        return new PropertyValue[]{
                PropertyFactory.iconImage("route-floor-down-image"),
                PropertyFactory.iconAllowOverlap(true)
        };
    }

    @Override
    @DrawableRes
    public int getFloorDownDrawable() {
        return R.drawable.ic_sp_travel_downward;
    }

    @Override
    public PropertyValue[] createWaypointProperties(Context context, int floor) {
        // The waypoint properties name their own image, while getWaypointDrawable returns the
        // origin drawable.
        return new PropertyValue[]{
                PropertyFactory.iconImage("route-waypoint-image"),
                PropertyFactory.iconAllowOverlap(true)
        };
    }

    @Override
    @DrawableRes
    public int getWaypointDrawable() {
        return R.drawable.ic_route_segment_start_point;
    }

    @Override
    @Deprecated
    public int getRenderMode() {
        // Returns 1, the same value as getLineRenderMode.
        return 1;
    }

    @Override
    public PropertyValue[] createDestinationProperties(Context context, int floor) {
        return new PropertyValue[]{
                PropertyFactory.iconImage("route-destination-image"),
                PropertyFactory.iconAllowOverlap(true)};
    }

    @Override
    @DrawableRes
    public int getDestinationDrawable() {
        return R.drawable.ic_route_end_point;
    }

    /**
     * Same logic as the MarkerOptions overload below; changes need to be made in both.
     */
    @SuppressWarnings("deprecation")
    private static void setDrawable(Context context, MarkerViewOptions options, IconFactory iconFactory, @DrawableRes int drawable) {
        // On API 21 and later the drawable is rasterized with its own colours. Older versions go
        // through getBitmap, which recolours it to the route colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            options.icon(iconFactory.fromBitmap(DrawableUtils.toBitmap(ContextCompat.getDrawable(context, drawable))));
        } else {
            options.icon(iconFactory.fromBitmap(getBitmap(context, drawable)));
        }
    }

    @SuppressWarnings("deprecation")
    private static void setDrawable(Context context, MarkerOptions options, IconFactory iconFactory, @DrawableRes int drawable) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            options.icon(iconFactory.fromBitmap(DrawableUtils.toBitmap(ContextCompat.getDrawable(context, drawable))));
        } else {
            options.icon(iconFactory.fromBitmap(getBitmap(context, drawable)));
        }
    }

    /**
     * Rasterizes the vector drawable and recolors its default blue pixels with the route color.
     */
    private static Bitmap getBitmap(Context context, @DrawableRes int drawable) {
        // Pixels of searchColor in the rasterized vector are swapped for the route colour, so on
        // these versions the icons follow R.color.route.
        int searchColor = Color.parseColor("#59C9EE");
        int replacementColor = ContextCompat.getColor(context, R.color.route);
        return Utils.replacePixels(Utils.vectorToBitmap(context, drawable), searchColor, replacementColor);
    }
}
