/*
 * Builds the badge shown while a route is previewed. It inflates a badge layout, fills its text
 * from the shared directions composer using the response, and wires its get-directions button to
 * mapView.acceptRoute and its cancel button to mapView.stopNavigation. Because the badge carries
 * its own buttons, the holder reports that the built-in action button is not used.
 */
package com.fenrelio.sdk.maps.defaults;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.maps.RoutePreviewHolder;
import com.fenrelio.sdk.maps.FenrelioMapView;

/**
 * Default route preview holder.  What should the action button do: Get directions; or Stop navigation
 */
public class DefaultRoutePreviewHolder implements RoutePreviewHolder {

    /**
     * The map view that both badge buttons act on.
     */
    private final FenrelioMapView mapView;

    public DefaultRoutePreviewHolder(FenrelioMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public View create(Context context, RoutePlan routePlan, DirectionsResponse response) {
        // Inflated with a null root and no attaching, so the badge is returned without a parent
        // for the caller to place.
        ViewGroup badge = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.route_preview_badge, null, false);
        TextView textView = (TextView) badge.findViewById(R.id.preview_badge_description);
        badge.findViewById(R.id.get_directions_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting the route is left entirely to the map view.
                mapView.acceptRoute();
            }
        });
        ImageButton cancelButton = (ImageButton) badge.findViewById(R.id.cancel_directions_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends navigation on the map view rather than just closing the badge.
                mapView.stopNavigation();
            }
        });

        // routePlan is not read; the text depends only on the response.
        textView.setText(DirectionsAssetHelper.getComposer().compose(context, response));
        return badge;
    }

    /**
     * the badge provides its own action buttons, so the built in button is not used
     */
    @Override
    public boolean useInBuiltActionButton() {
        return false;
    }

    @SuppressWarnings("unused")
    private void showDescriptionForMultipleWaypoints(Context context, RoutePlan routePlan, DirectionsResponse response, TextView textView) {
        if (routePlan.waypoints.isEmpty() || routePlan.waypoints.size() == 1) {
            textView.setText(DirectionsAssetHelper.getComposer().compose(context, response));
        } else {
            StringBuffer description = new StringBuffer();
            description.append(DirectionsAssetHelper.getComposer().compose(context, response));
            description.append("\n");
            description.append("via");
            description.append("\n");
            for (Waypoint waypoint : routePlan.waypoints) {
                if (waypoint.getLocation() != routePlan.destination) {
                    description.append(waypoint.getName());
                    description.append("\n");
                }
            }
            description.delete(description.lastIndexOf("\n"), description.length());
            textView.setText(description.toString());
        }
    }
}
