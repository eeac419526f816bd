/*
 * Supplies route styling by overriding the defaults of DefaultRouteOptionsFactory. It chooses
 * drawables for the origin, waypoints, destination and floor-change points, and fixed marker and
 * line render modes. It also builds Mapbox style properties for the route line and for each point
 * layer. Only the route line mode depends on the isPreview flag passed to the constructor; every
 * other value is constant.
 */
package com.lanletor;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.belnevo.R;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.fenrelio.sdk.maps.defaults.DefaultRouteOptionsFactory;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textFont;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloBlur;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize;

public class MyRouteOptionsFactory extends DefaultRouteOptionsFactory {

    /**
     * Fixed at construction; it chooses between the two route line modes.
     */
    private final boolean isPreview;

    public MyRouteOptionsFactory(boolean isPreview) {
        this.isPreview = isPreview;
    }

    @Override
    public int getRouteLineMode() {
        if (isPreview) {
            // Preview routes report mode 2 and others report mode 0.
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public int getOriginDrawable() {
        // Origin and waypoints share one drawable, so they look alike.
        return R.drawable.ic_route_segment_start_point;
    }

    @Override
    public int getWaypointDrawable() {
        return R.drawable.ic_route_segment_start_point;
    }

    @Override
    @DrawableRes
    public int getDestinationDrawable() {
        // The destination uses the pin drawable.
        return R.drawable.ic_pin;
    }

    @Override
    public int getFloorUpDrawable() {
        return R.drawable.ic_sp_travel_upward;
    }

    @Override
    public int getFloorDownDrawable() {
        return R.drawable.ic_sp_travel_downward;
    }

    @Override
    public int getMarkerRenderMode() {
        return 2;
    }

    @Override
    public int getLineRenderMode() {
        return 1;
    }

    @Override
    public PropertyValue[] createRouteLineProperties(Context context, int nOfFloors, int cFloor) {
        return new PropertyValue[]{
                lineCap("round"),
                lineJoin("round"),
                lineWidth(4f),
                lineColor(ContextCompat.getColor(context, R.color.route))

        };
    }

    @Override
    public PropertyValue[] createOriginProperties(Context context, int cFloor) {
        return new PropertyValue[]{
                iconImage("route-origin-image"),
                iconAllowOverlap(true),
        };
    }

    @Override
    public PropertyValue[] createFloorUpProperties(Context context, int cFloor) {
        return new PropertyValue[]{
                iconImage("route-floor-up-image"),
                iconAllowOverlap(true),
                textField("{text}"),
                textColor(ContextCompat.getColor(context, R.color.route)),
                textSize(15f),
                textOffset(new Float[]{0f, 1.4f}),
                textAllowOverlap(true),
                textHaloColor(Color.BLACK),
                textHaloWidth(0.5f),
                textHaloBlur(0.5f),
                textFont(new String[]{"arial"})
        };
    }

    @Override
    public PropertyValue[] createFloorDownProperties(Context context, int cFloor) {
        // Same styling as the floor-up layer except for the icon name.
        return new PropertyValue[]{
                iconImage("route-floor-down-image"),
                iconAllowOverlap(true),
                textField("{text}"),
                textColor(ContextCompat.getColor(context, R.color.route)),
                textSize(15f),
                textOffset(new Float[]{0f, 1.4f}),
                textAllowOverlap(true),
                textHaloColor(Color.BLACK),
                textHaloWidth(0.5f),
                textHaloBlur(0.5f),
                textFont(new String[]{"arial"})
        };
    }

    @Override
    public PropertyValue[] createWaypointProperties(Context context, int cFloor) {
        // Waypoints and the destination show only an icon, with no label.
        return new PropertyValue[]{
                iconImage("route-waypoint-image"),
                iconAllowOverlap(true)
        };
    }

    @Override
    public PropertyValue[] createDestinationProperties(Context context, int cFloor) {
        return new PropertyValue[]{
                iconImage("route-destination-image"),
                iconAllowOverlap(true),
        };
    }

}
