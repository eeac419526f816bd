/*
 * Drives the turn-by-turn badge shown while navigating. create inflates the badge layout and
 * stores the route and starting step, and later calls refill it. A step update swaps the maneuver
 * icon and recomposes all five texts from that step with no progress. A progress update recomposes
 * the same texts against the stored step, so progress values are always shown for the last step
 * passed to update. Re-routing only replaces the stored directions, which take effect at the next
 * update; since createView assigns every view field, create must run before any update or
 * onDestinationReached.
 */
package com.fenrelio.sdk.maps.defaults;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteTrackerProgress;
import com.fenrelio.sdk.maps.RouteStepViewHolder;
import com.fenrelio.sdk.maps.FenrelioMapView;

public class DefaultRouteStepViewHolder implements RouteStepViewHolder {

    private final FenrelioMapView mapView;
    /**
     * Step last passed to create or update(step); progress-only updates compose their texts
     * against it.
     */
    private RouteStep latestRouteStep;
    private ImageView image;
    private TextView distanceToNextStep;
    private TextView stepInfoFirstPart;
    private TextView stepInfoSecondPart;
    private TextView totalDistanceEstimation;
    private TextView totalTimeEstimation;
    /**
     * Current route, replaced on re-route and handed to the composer together with the stored
     * step.
     */
    private DirectionsResponse directions;

    public DefaultRouteStepViewHolder(FenrelioMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public View create(Context context, DirectionsResponse directions, RouteStep initialRouteStep) {
        // Nothing is drawn here, so the badge keeps its layout defaults until the first update
        // call.
        View view = createView(context);
        this.directions = directions;
        this.latestRouteStep = initialRouteStep;
        return view;
    }

    @Override
    public void onReRoute(Context context, DirectionsResponse directionsResponse) {
        this.directions = directionsResponse;
    }

    @Override
    public void update(Context context, RouteStep routeStep) {
        latestRouteStep = routeStep;
        setImage(image, DirectionsAssetHelper.getIconChooser().getDrawable(context, routeStep));
        // Null progress makes the composer work from the step alone, until the next progress
        // update supplies values.
        updateTexts(context, null);
    }

    @Override
    public void update(Context context, RouteTrackerProgress progress) {
        updateTexts(context, progress);
    }

    private void updateTexts(Context context, @Nullable RouteTrackerProgress progress) {
        distanceToNextStep.setText(DirectionsAssetHelper.getComposer().getDistanceToNextStep(context, directions, latestRouteStep, progress));
        stepInfoFirstPart.setText(DirectionsAssetHelper.getComposer().getCurrentActionInstructions(context, directions, latestRouteStep, progress));
        stepInfoSecondPart.setText(DirectionsAssetHelper.getComposer().getNextActionInstructions(context, directions, latestRouteStep, progress));
        totalDistanceEstimation.setText(DirectionsAssetHelper.getComposer().getTotalDistanceEstimation(context, directions, latestRouteStep, progress));
        totalTimeEstimation.setText(DirectionsAssetHelper.getComposer().getTotalTravelTimeEstimation(context, directions, latestRouteStep, progress));
    }

    @Override
    public void onDestinationReached(Context context) {
        setImage(image, DirectionsAssetHelper.getIconChooser().getDestinationReachedDrawableRes());
        stepInfoFirstPart.setText(DirectionsAssetHelper.getComposer().getDestinationReachedMessage(context));
        // Blanks the remaining fields so no distance, instruction or estimate from the last step
        // stays on screen.
        stepInfoSecondPart.setText("");
        distanceToNextStep.setText("");
        totalDistanceEstimation.setText("");
        totalTimeEstimation.setText("");
    }

    private View createView(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the returned layout must be attached by the caller.
        ViewGroup layout = (ViewGroup) li.inflate(R.layout.route_step_badge, null, false);
        image = layout.findViewById(R.id.step_badge_image);
        distanceToNextStep = layout.findViewById(R.id.step_badge_distance_to_next_step);
        stepInfoFirstPart = layout.findViewById(R.id.step_badge_directions_first_part);
        stepInfoSecondPart = layout.findViewById(R.id.step_badge_directions_second_part);
        totalDistanceEstimation = layout.findViewById(R.id.step_badge_total_distance_estimation);
        totalTimeEstimation = layout.findViewById(R.id.step_badge_total_time_estimation);
        ImageButton cancelDirectionsButton = layout.findViewById(R.id.cancel_directions_button);
        cancelDirectionsButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mapView.stopNavigation();
                }
            });

        return layout;
    }

    // Cross-fades to the new icon when it differs from the one shown before
    private static void setImage(final ImageView image, final int resource) {
        // The tag holds the last resource id set by this method; it is null on the first call,
        // which then sets the icon directly without fading.
        final Integer lastResource = (Integer) image.getTag();
        // lastResource is unboxed for the comparison, so ids are compared by value: tag 5 and
        // resource 5 take the plain branch.
        if (lastResource != null && lastResource != resource) {
            // Resets alpha and visibility so the fade starts from a fully shown icon even if an
            // earlier fade was cut short.
            image.setAlpha(1F);
            image.setVisibility(View.VISIBLE);
            image.animate()
                .alpha(0F)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The icon is swapped only once it is fully transparent, then faded back
                        // in over another 300 ms.
                        image.setImageResource(resource);
                        // Clearing the listener matters because the animator keeps it; left set,
                        // the end of the fade-in would run this callback again and restart the
                        // fade.
                        image.animate().alpha(1)
                            .setDuration(300)
                            .setListener(null);
                    }
                });
        } else {
            image.setImageResource(resource);
        }
        // Updated right away rather than at animation end, so a call made during a running fade
        // compares against the incoming icon.
        image.setTag(resource);
    }

    @Override
    public boolean useInBuiltActionButton() {
        return false;
    }
}
