package com.fenrelio.sdk.maps;

import android.content.Context;
import android.view.View;

import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.maps.internal.BottomSheetBadgeHolder;

/**
 * View Holder of a route preview in the bottom sheet
 */
public interface RoutePreviewHolder extends BottomSheetBadgeHolder {
    /**
     * Called by the SDK when a new route preview view is to be created.
     *
     * You need to provide a view to be put on the screen.
     * This view will be shown as-is inside the screen. The usual
     * way to do this is to inflate a view and return that. What you return
     * is then used in the app. Note that the view can have arbitrary width and
     * height, but if it takes too much vertical space it will cause problems for
     * user experience (for this reason we recommend adding margins to the view
     * in case other UI overlaps with its corners).
     *
     * @param context
     * @param route
     * @param response
     * @return View
     */
    View create(Context context, RoutePlan route, DirectionsResponse response);

    /**
     * Indicates whether the ActionButton handling should be left to the SDK or not.
     */
    @Override
    boolean useInBuiltActionButton();
}
