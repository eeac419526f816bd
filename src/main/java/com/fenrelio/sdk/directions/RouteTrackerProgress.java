/*
 * Holds an immutable snapshot of what remains of a route: distance and time to the next step,
 * distance and time to the goal, and a level count. RouteTracker builds one from native snapper
 * values on each on-route fix, and RouteUtils.createRouteTrackerProgress builds one from step
 * sums. Distances are meters and times seconds, as the toString format shows.
 */
package com.fenrelio.sdk.directions;

import java.util.Locale;

/**
 * Class describing overall progress along the route and is received from {@link OnRouteStatusUpdate#onProgress(RouteTrackerProgress)} callback.
 *
 * <br>
 * Usage:
 * <pre>
 * <code>
 * tracker.addOnRouteStatusUpdateListener(new OnRouteStatusUpdate() {
 *      public void onProgress(@NonNull RouteTrackerProgress p) {
 *          float stepDistance = p.getCurrentStepDistanceRemaining();
 *          float stepDuration = p.getCurrentStepTimeRemaining();
 *          float totalDistance = p.getOverallDistanceRemaining();
 *          float totalDuration = p.getOverallTimeRemaining();
 *          int totalLevel = p.getOverallLevelDistance();
 *      }
 * });
 * </code>
 * </pre>
 *
 */

public class RouteTrackerProgress {
    /**
     * Remaining distance until the next step begins, not the length of the whole current step.
     */
    private final float currentStepDistanceRemaining;
    private final float currentStepTimeRemaining;
    private final float overallDistanceRemaining;
    private final float overallTimeRemaining;
    /**
     * From RouteTracker this is the native levels-to-goal value; from RouteUtils it is the span
     * between the highest and lowest step floor of the whole route.
     */
    private final int overallLevelDistance;

    public RouteTrackerProgress(
            float currentStepDistanceRemaining,
            float currentStepTimeRemaining,
            float overallDistanceRemaining,
            float overallTimeRemaining,
            int overallLevelDistance
    ) {
        this.currentStepDistanceRemaining = currentStepDistanceRemaining;
        this.currentStepTimeRemaining = currentStepTimeRemaining;
        this.overallDistanceRemaining = overallDistanceRemaining;
        this.overallTimeRemaining = overallTimeRemaining;
        this.overallLevelDistance = overallLevelDistance;
    }

    public float getCurrentStepDistanceRemaining() {
        return currentStepDistanceRemaining;
    }

    public float getCurrentStepTimeRemaining() {
        return currentStepTimeRemaining;
    }

    public float getOverallDistanceRemaining() {
        return overallDistanceRemaining;
    }

    public float getOverallTimeRemaining() {
        return overallTimeRemaining;
    }

    public int getOverallLevelDistance() {
        return overallLevelDistance;
    }

    @Override
    public String toString() {
        // Locale.US keeps a dot as decimal separator on any device; values 12.34, 9.2, 140, 101.4
        // and 2 print as "<Progress next step: 12.3m (9s), goal: 140.0m (101s) and 2 levels>".
        String format = "<Progress next step: %.1fm (%.0fs), goal: %.1fm (%.0fs) and %d levels>";
        return String.format(
                Locale.US, format,
                getCurrentStepDistanceRemaining(), getCurrentStepTimeRemaining(),
                getOverallDistanceRemaining(), getOverallTimeRemaining(),
                getOverallLevelDistance());
    }
}
