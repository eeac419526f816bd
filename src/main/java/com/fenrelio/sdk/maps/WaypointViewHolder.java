package com.fenrelio.sdk.maps;

import android.content.Context;
import android.view.View;

import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.maps.internal.BottomSheetBadgeHolder;

/**
 * Supplies the extra content shown for a waypoint, along with the badge settings it inherits.
 */
public interface WaypointViewHolder extends BottomSheetBadgeHolder {

    /**
     * Creates the additional content for the given waypoint.
     * @return Root view to contain your content.
     */
    View create(Context context, RoutePlan event, Waypoint waypoint);

    /**
     * Redeclared from BottomSheetBadgeHolder; every implementation must still decide this.
     */
    @Override
    boolean useInBuiltActionButton();

}
