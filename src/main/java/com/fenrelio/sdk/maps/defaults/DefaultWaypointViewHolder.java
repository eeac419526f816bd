/*
 * Builds the preview badge for one waypoint of a route plan. Its directions button advances the
 * map view to that waypoint and its cancel button stops navigation, while the description names
 * the waypoint that follows in the plan when there is one.
 */
package com.fenrelio.sdk.maps.defaults;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.maps.FenrelioMapView;
import com.fenrelio.sdk.maps.WaypointViewHolder;

public class DefaultWaypointViewHolder implements WaypointViewHolder {

    private final FenrelioMapView mapView;

    public DefaultWaypointViewHolder(FenrelioMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public View create(Context context, RoutePlan routePlan, final Waypoint waypoint) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) li.inflate(R.layout.route_preview_badge, null, false);
        layout.findViewById(R.id.get_directions_button).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The waypoint is captured as a final parameter, so each badge advances to the
                    // waypoint it was created for.
                    mapView.nextWaypoint(waypoint);
                }
            });
        ImageButton cancelDirectionsButton = layout.findViewById(R.id.cancel_directions_button);
        cancelDirectionsButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mapView.stopNavigation();
                }
            });
        TextView mainText = layout.findViewById(R.id.preview_badge_description);
        // indexOf matches by equals. In a three-waypoint plan, index 1 shows the name of waypoint
        // 2, while the last waypoint (index 2) leaves the layout's own text. A waypoint not in the
        // list gives -1, which selects the first waypoint.
        int index = routePlan.waypoints.indexOf(waypoint);
        if (index < routePlan.waypoints.size() - 1) {
            Waypoint nextWaypoint = routePlan.waypoints.get(index + 1);
            mainText.setText(String.format(context.getString(R.string.sp_next_waypoint), nextWaypoint.getName()));
        }
        return layout;
    }

    @Override
    public boolean useInBuiltActionButton() {
        return false;
    }
}
