package com.fenrelio.sdk.maps;

import android.content.Context;
import android.view.View;

import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteTrackerProgress;
import com.fenrelio.sdk.maps.internal.BottomSheetBadgeHolder;

/**
 * View Holder of a route step in the bottom sheet
 */
public interface RouteStepViewHolder extends BottomSheetBadgeHolder {

    /**
     * Called by the SDK when a new route step view is to be created.
     *
     * You need to provide a view to be put on the screen.
     * This view will be shown as-is inside the screen. The usual
     * way to do this is to create a card view and return that. What you return
     * is then used in the app. Note that the view can have arbitrary width and
     * height, but if it takes too much vertical space it will cause problems for
     * user experience (for this reason we recommend adding margins to the view
     * in case other UI overlaps with its corners).
     *
     * @param context
     * @param routeResponse
     * @param step
     * @return View
     */
    View create(Context context, DirectionsResponse routeResponse, RouteStep step);

    /**
     * Called by the SDK when an existing route step's progress has been updated.
     *
     * @param context
     * @param progress
     */
    void update(Context context, RouteTrackerProgress progress);

    /**
     * Called by the SDK when an existing route step has been updated.
     *
     * @param context
     * @param step
     */
    void update(Context context, RouteStep step);

    /**
     * Called by the SDK when the destination has been reached.
     *
     * @param context
     */
    void onDestinationReached(Context context);

    /**
     * Called by the SDK when a new update route is calculated
     *
     * @param context
     */
    void onReRoute(Context context, DirectionsResponse response);

    /**
     * Indicates whether the ActionButton handling should be left to the SDK or not.
     */
    @Override
    boolean useInBuiltActionButton();
}
