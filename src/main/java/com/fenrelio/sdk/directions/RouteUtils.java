package com.fenrelio.sdk.directions;

import java.util.List;

public class RouteUtils {

    private RouteUtils() {}

    /**
     * Returns overall distance for the given route starting from the beginning.
     *
     * @return distance in meters
     */
    public static double getOverallDistance(Route route) {
        // A null route yields 0. A null step counts every step.
        if (route != null) return getOverallDistance(route.getSteps(), null);
        return 0;
    }

    /**
     * Returns overall travel distance for the given route from the beginning of the given step (optional).
     *
     * @param steps route's steps
     * @param step  from where to count the distance
     * @return distance in meters
     */
    public static double getOverallDistance(List<RouteStep> steps, RouteStep step) {
        int fromStepIndex = steps.indexOf(step); // -1 if not in list, so all steps are counted
        double distance = 0.0;
        for (int i = 0; i < steps.size(); i++) {
            // Counts from the given step to the end: step distances 5, 10, 20 counted from the
            // second step give 30.
            if (i >= fromStepIndex) {
                RouteStep routeStep = steps.get(i);
                distance += routeStep.getDistance();
            }
        }
        return distance;
    }

    /**
     * Returns estimated travel duration for the given route.
     *
     * @return duration in time
     */
    public static double getEstimatedTravelDuration(Route route) {
        if (route != null) return getEstimatedTravelDuration(route.getSteps(), null);
        return 0;
    }

    /**
     * Returns estimated travel duration for the given route from the beginning of the given step (optional).
     *
     * @param steps    route's steps
     * @param fromStep from where to count the time
     * @return duration in time
     */
    public static double getEstimatedTravelDuration(List<RouteStep> steps, RouteStep fromStep) {
        int fromStepIndex = steps.indexOf(fromStep); // -1 if not in list, so all steps are counted
        double time = 0.0;
        for (int i = 0; i < steps.size(); i++) {
            // Same rule as for distance: steps before fromStep are skipped.
            if (i >= fromStepIndex) {
                RouteStep step = steps.get(i);
                time += step.getDuration();
            }
        }
        return time;
    }

    /**
     * Returns overall level distance for the given route starting from the beginning.
     *
     * @return distance in levels
     */
    public static int getOverallLevelDistance(Route route) {
        if (route != null) return getOverallLevelDistance(route.getSteps());
        return 0;
    }

    /**
     * Returns overall level difference distance for the given route.
     *
     * @param steps route's steps
     * @return distance in levels
     */
    public static int getOverallLevelDistance(List<RouteStep> steps) {
        // Span between the highest and lowest floor, not the number of level changes. Floors 0, 2,
        // 0 give 2, and floors 2, 0, 3 give 3.
        int topLevel = Integer.MIN_VALUE;
        int bottomLevel = Integer.MAX_VALUE;
        for (RouteStep step : steps) {
            int level = step.getFloor();
            if (level <= bottomLevel) bottomLevel = level;
            if (level >= topLevel) topLevel = level;
        }
        return steps.isEmpty() ? 0 : Math.abs(topLevel - bottomLevel);
    }

    public static RouteTrackerProgress createRouteTrackerProgress(List<RouteStep> steps, RouteStep fromStep) {
        // fromStep must be non-null. The current-step values are that step's full distance and
        // duration, not what remains of it.
        float currentStepDistanceRemaining = (float) fromStep.getDistance();
        float currentStepTimeRemaining = (float) fromStep.getDuration();
        float overallDistanceRemaining = (float) getOverallDistance(steps, fromStep);
        float overallTimeRemaining = (float) getEstimatedTravelDuration(steps, fromStep);
        // Level distance covers the whole list, regardless of fromStep.
        int overallLevelDistance = getOverallLevelDistance(steps);

        return new RouteTrackerProgress(
                currentStepDistanceRemaining,
                currentStepTimeRemaining,
                overallDistanceRemaining,
                overallTimeRemaining,
                overallLevelDistance);
    }

}
