/*
 * Holds the process-wide icon chooser and text composer that turn navigation route steps into
 * drawable resources and localized instruction strings. The default chooser maps a step's action
 * string to a drawable. The default composer builds current and next instructions, distance to the
 * next step, and remaining distance and time. It reads a step, the first route of a
 * DirectionsResponse and an optional RouteTrackerProgress: with progress, live remaining values
 * come from the progress, and without it, from step distances and durations. The deprecated
 * compose overloads build the older combined strings, and the setters swap the shared instances,
 * with null restoring a default.
 */
package com.fenrelio.sdk.maps.defaults;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.Route;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.RouteTrackerProgress;
import com.fenrelio.sdk.directions.internal.waypoint.WaypointRouteStep;
import com.fenrelio.sdk.utils.LocalizationHelper;
import com.fenrelio.sdk.utils.internal.Utils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Only static members are meant to be used; the private constructor blocks instances, so callers
 * reach behaviour through the chooser and composer accessors.
 */
public class DirectionsAssetHelper {

    private DirectionsAssetHelper() {
    }

    /**
     * Strategy for picking icons; implementations return Android drawable resource ids, one per
     * step and one for the arrival state, which is independent of any step.
     */
    public interface IconChooser {

        @DrawableRes
        int getDrawable(Context context, RouteStep step);

        @DrawableRes
        int getDestinationReachedDrawableRes();

    }

    /**
     * Maps each known action string of a RouteStep to a bundled drawable, sharing icons where
     * actions look alike.
     */
    public static class DefaultChooser implements IconChooser {

        /**
         * Get drawable resource for {@link RouteStep}
         *
         * @param step {@link RouteStep}
         * @return Drawable resource as int
         */
        @DrawableRes
        @Override
        public int getDrawable(Context context, RouteStep step) {
            // Stays 0 when the action matches none of the cases below, so callers receive 0 rather
            // than a valid resource id for unknown actions; a null action makes the string switch
            // throw NullPointerException.
            int drawable = 0;

            switch (step.getAction()) {
                case "continue": {
                    drawable = R.drawable.ic_turn_straight;
                    break;
                }
                case "turn_left": {
                    drawable = R.drawable.ic_turn_left;
                    break;
                }
                case "turn_slight_left": {
                    drawable = R.drawable.ic_turn_slight_left;
                    break;
                }
                case "turn_sharp_left": {
                    drawable = R.drawable.ic_turn_sharp_left;
                    break;
                }
                case "turn_right": {
                    drawable = R.drawable.ic_turn_right;
                    break;
                }
                case "turn_slight_right": {
                    drawable = R.drawable.ic_turn_slight_right;
                    break;
                }
                case "turn_sharp_right": {
                    drawable = R.drawable.ic_turn_sharp_right;
                    break;
                }
                // Both vertical movement actions share the same up/down icon.
                case "go_upwards": {
                    drawable = R.drawable.ic_updown;
                    break;
                }
                case "go_downwards": {
                    drawable = R.drawable.ic_updown;
                    break;
                }
                // "go" reuses the straight-ahead icon of "continue".
                case "go": {
                    drawable = R.drawable.ic_turn_straight;
                    break;
                }
                case "enter": {
                    drawable = R.drawable.ic_enter;
                    break;
                }
                // Waypoint and destination steps share the pin icon, which is also the arrival
                // icon below.
                case "waypoint": {
                    drawable = R.drawable.ic_destination_pin;
                    break;
                }
                case "destination": {
                    drawable = R.drawable.ic_destination_pin;
                    break;
                }
                case "reroute": {
                    drawable = R.drawable.ic_refresh_large;
                    break;
                }
            }

            return drawable;
        }

        /**
         * Get destination reached drawable resource id
         *
         * @return drawable resource id
         */
        @DrawableRes
        @Override
        public int getDestinationReachedDrawableRes() {
            // Same pin as the "destination" step, so arriving looks like the final step's icon.
            return R.drawable.ic_destination_pin;
        }

    }

    /**
     * Default text builder; each public method takes the response, the step and an optional
     * progress, and branches on whether progress is available.
     */
    public static class DefaultComposer implements TextComposer {
        /**
         * Keeps at most two fraction digits and drops trailing zeros, so 2.50 km prints "2.5" and
         * 3.0 km prints "3"; DecimalFormat uses the default locale's separator.
         */
        private static final String DECIMAL_PATTERN = "#.##";

        @Override
        public String getCurrentActionInstructions(@NonNull final Context context, @NonNull final DirectionsResponse directionsResponse, @NonNull final RouteStep step, @Nullable final RouteTrackerProgress routeTrackerProgress) {
            // With live progress the text shows the current step's remaining distance with a unit,
            // chosen by getDistanceString; without it, static per-action text is built from the
            // step alone.
            if (routeTrackerProgress != null) {
                return String.format(context.getString(R.string.sp_step_current_action_string_format), getDistanceString(context, routeTrackerProgress.getCurrentStepDistanceRemaining()));
            } else {
                return getCurrentActionInstructionsFromStep(context, step);
            }
        }

        /**
         * Returns "" for any action not listed, and for waypoint or destination steps that are not
         * WaypointRouteStep instances.
         */
        private static String getCurrentActionInstructionsFromStep(Context context, RouteStep step) {
            String output = "";

            // Translations may be null; only the "enter" case checks them before use.
            String translatedTravelType = LocalizationHelper.getTranslator().translate(context, step.getTravelType());
            String translatedDestinationName = LocalizationHelper.getTranslator().translate(context, step.getDestinationName());
            String stepUpdateFormat = context.getString(R.string.sp_step_current_action_int_format);

            switch (step.getAction()) {

                case "continue": {
                    // Math.ceil rounds partial meters up, for example 12.1 becomes 13, and the
                    // cast is needed because the format expects an integer.
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()));
                    break;
                }
                case "turn_left": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()));
                    break;
                }
                case "turn_slight_left": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()));
                    break;
                }
                case "turn_sharp_left": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()));
                    break;
                }
                case "turn_right": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()));
                    break;
                }
                case "turn_slight_right": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()));
                    break;
                }
                case "turn_sharp_right": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()));
                    break;
                }
                case "go_upwards": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()));
                    break;
                }
                case "go_downwards": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()));
                    break;
                }
                case "go": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()));
                    break;
                }
                case "enter": {
                    // Both translations must exist to build the in-transport sentence; otherwise
                    // the plain distance text is used.
                    if (translatedTravelType != null && translatedDestinationName != null) {
                        String format = context.getString(R.string.sp_while_in_transportation_format);
                        output = String.format(format, translatedTravelType, translatedDestinationName);
                    } else {
                        output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()));
                    }
                    break;
                }
                case "waypoint": {
                    // Only WaypointRouteStep carries a waypoint whose name is shown; other step
                    // types leave the output empty.
                    if (step instanceof WaypointRouteStep) {
                        output = ((WaypointRouteStep) step).getWaypoint().getName();
                    }
                    break;
                }
                case "destination": {
                    if (step instanceof WaypointRouteStep) {
                        // Shows the destination name, but only when the step is a
                        // WaypointRouteStep.
                        output = step.getDestinationName();
                    }
                    break;
                }
                case "reroute": {
                    output = context.getString(R.string.sp_rerouting);
                    break;
                }
            }
            return output;
        }

        /**
         * Wraps the translated action in the next-action format; "waypoint", "destination",
         * "reroute" and unknown actions return "". The response and progress arguments are not
         * read here.
         */
        @Override
        public String getNextActionInstructions(@NonNull Context context, @NonNull DirectionsResponse directionsResponse, @NonNull RouteStep step, @Nullable RouteTrackerProgress routeTrackerProgress) {
            String output = "";
            // The translated action is the format argument for most cases and may be replaced by a
            // transport phrase in the "go" case.
            String translatedAction = LocalizationHelper.getTranslator().translate(context, step.getAction());
            String translatedTravelType = LocalizationHelper.getTranslator().translate(context, step.getTravelType());
            String translatedDestinationName = LocalizationHelper.getTranslator().translate(context, step.getDestinationName());
            String stepUpdateFormat = context.getString(R.string.sp_step_next_action_format);

            switch (step.getAction()) {
                case "continue": {
                    output = String.format(stepUpdateFormat, translatedAction);
                    break;
                }
                case "turn_left": {
                    output = String.format(stepUpdateFormat, translatedAction);
                    break;
                }
                case "turn_slight_left": {
                    output = String.format(stepUpdateFormat, translatedAction);
                    break;
                }
                case "turn_sharp_left": {
                    output = String.format(stepUpdateFormat, translatedAction);
                    break;
                }
                case "turn_right": {
                    output = String.format(stepUpdateFormat, translatedAction);
                    break;
                }
                case "turn_slight_right": {
                    output = String.format(stepUpdateFormat, translatedAction);
                    break;
                }
                case "turn_sharp_right": {
                    output = String.format(stepUpdateFormat, translatedAction);
                    break;
                }
                case "go_upwards": {
                    output = String.format(stepUpdateFormat, translatedAction);
                    break;
                }
                case "go_downwards": {
                    output = String.format(stepUpdateFormat, translatedAction);
                    break;
                }
                case "go": {
                    // When both travel type and destination translate, the "go" action phrase
                    // becomes the take-transportation sentence, still wrapped in the next-action
                    // format.
                    if (translatedTravelType != null && translatedDestinationName != null) {
                        String format = context.getString(R.string.sp_take_transportation_format);
                        translatedAction = String.format(format, translatedTravelType, translatedDestinationName);
                    }
                    output = String.format(stepUpdateFormat, translatedAction);
                    break;
                }
                case "enter": {
                    // Unlike "go", the in-transport sentence for "enter" is returned unwrapped;
                    // the next-action format is used only when a translation is missing.
                    if (translatedTravelType != null && translatedDestinationName != null) {
                        String format = context.getString(R.string.sp_while_in_transportation_format);
                        output = String.format(format, translatedTravelType, translatedDestinationName);
                    } else {
                        output = String.format(stepUpdateFormat, translatedAction);
                    }
                    break;
                }
            }
            return output;
        }

        /**
         * Progress always wins, and then even a reroute step shows the remaining distance; without
         * progress a reroute step gets "" and others get their ceiled distance, so 42.3 m becomes
         * 43.
         */
        @Override
        public String getDistanceToNextStep(@NonNull Context context, @NonNull DirectionsResponse directionsResponse, @NonNull RouteStep step, @Nullable RouteTrackerProgress routeTrackerProgress) {
            String output;
            if (routeTrackerProgress != null) {
                output = getDistanceString(context, routeTrackerProgress.getCurrentStepDistanceRemaining());
            } else if (!step.getAction().equals("reroute")) {
                output = String.format(context.getString(R.string.sp_step_distance_to_next_format), (int) Math.ceil(step.getDistance()));
            } else {
                output = "";
            }
            return output;
        }

        /**
         * Below 1000 the value is rounded to whole meters; from 1000 up it is divided by 1000 and
         * formatted with DECIMAL_PATTERN, so 2500 gives "2.5" with the kilometers unit.
         */
        private static String getDistanceString(Context context, double distanceEstimate) {
            String distanceUnit;
            String format = context.getString(R.string.sp_step_total_distance_estimation_format);

            distanceUnit = context.getString(R.string.sp_meters);
            // The threshold is checked before rounding, so 999.6 prints as "1000" meters rather
            // than "1" kilometer.
            if (distanceEstimate >= 1000.0) {
                // show distance in kilometers
                distanceUnit = context.getString(R.string.sp_kilometers);
                DecimalFormat df = new DecimalFormat(DECIMAL_PATTERN);
                return String.format(format, df.format(distanceEstimate / 1000.0), distanceUnit);
            }
            // show distance in meters
            return String.format(format, "" + Math.round(distanceEstimate), distanceUnit);
        }

        /**
         * Rounds seconds to an integer and switches to minutes at 60, delegating the conversion to
         * Utils.toApproximateMinutes.
         */
        private static String getTravelTimeString(Context context, double travelTimeEstimate) {
            String format = context.getString(R.string.sp_step_total_travel_time_estimation_format);
            int travelTimeValue = (int) Math.round(travelTimeEstimate);
            String timeUnit = context.getString(R.string.sp_seconds);
            // The threshold is checked after rounding, so 59.6 s rounds to 60 and is shown in
            // minutes.
            if (travelTimeValue >= 60) {
                // show time in minutes
                timeUnit = context.getString(R.string.sp_minutes);
                travelTimeValue = Utils.toApproximateMinutes(travelTimeValue);
            }
            return String.format(format, travelTimeValue, timeUnit);
        }

        /**
         * Dispatches on progress: live remaining values when tracking, otherwise sums of step
         * distances from the current step on.
         */
        @Override
        public String getTotalDistanceEstimation(@NonNull Context context, @NonNull DirectionsResponse directionsResponse, @NonNull RouteStep step, @Nullable RouteTrackerProgress routeTrackerProgress) {
            String output;
            if (routeTrackerProgress != null) {
                output = getTotalDistanceEstimationFromProgress(context, directionsResponse, step, routeTrackerProgress);
            } else {
                output = getTotalDistanceEstimationFromSteps(context, directionsResponse, step);
            }
            return output;
        }

        /**
         * Walks the first route's steps, skipping those before currentStep, adding the progress's
         * remaining distance for currentStep and the full distance of each later step. For steps
         * A(100), B(200), C(300) with B current and 50 m left, the sum is 50 + 300 = 350.
         */
        private static String getTotalDistanceEstimationFromProgress(Context context, DirectionsResponse directionsResponse, RouteStep currentStep, RouteTrackerProgress routeTrackerProgress) {
            boolean waypointFound = false;
            boolean stepFound = false;
            double distanceEstimate = 0.0;

            List<Route> routes = directionsResponse.getRoutes();
            // Only the first route is considered; an empty route list makes get(0) throw
            // IndexOutOfBoundsException.
            List<RouteStep> steps = routes.get(0).getSteps();
            for (RouteStep step : steps) {
                if (step instanceof WaypointRouteStep) {
                    // check if there are any waypoints in the route steps
                    waypointFound = true;
                }
                // Matching is by reference, so an equal but distinct step instance never counts as
                // the current step.
                if (step == currentStep) {
                    distanceEstimate += routeTrackerProgress.getCurrentStepDistanceRemaining();
                    stepFound = true;
                } else if (stepFound) {
                    distanceEstimate += step.getDistance();
                }
            }
            // The accumulated sum is used only when the route contains a waypoint step. Otherwise
            // the overall remaining distance from the progress is shown. If currentStep is never
            // matched, the sum stays 0.
            if (waypointFound) {
                // use accumulated distance when there are waypoints in the route steps
                return getDistanceString(context, distanceEstimate);
            } else {
                // Without waypoint steps the loop sum is discarded in favour of the tracker's
                // overall remaining distance.
                return getDistanceString(context, routeTrackerProgress.getOverallDistanceRemaining());
            }
        }

        /**
         * Sums the full distance of currentStep and every later step, since there is no progress
         * to say how much of the current step is done. For A(100), B(200), C(300) with B current
         * the result is 500.
         */
        private static String getTotalDistanceEstimationFromSteps(Context context, DirectionsResponse directionsResponse, RouteStep currentStep) {
            double distanceTotal = 0.0;

            List<Route> routes = directionsResponse.getRoutes();
            Route route = routes.get(0);
            List<RouteStep> steps = route.getSteps();

            // indexOf matches with equals, unlike the reference check in the progress-based
            // variant.
            int stepIndex = steps.indexOf(currentStep);
            if (stepIndex != -1) {
                for (int i = stepIndex; i < steps.size(); i++) {
                    distanceTotal += steps.get(i).getDistance();
                }
                return getDistanceString(context, distanceTotal);
            } else {
                // A step not found in the first route yields an empty string, not zero.
                return "";
            }
        }

        /**
         * Same dispatch as the distance estimate, but over durations and the time formatter.
         */
        @Override
        public String getTotalTravelTimeEstimation(@NonNull Context context, @NonNull DirectionsResponse directionsResponse, @NonNull RouteStep step, @Nullable RouteTrackerProgress routeTrackerProgress) {
            String output;
            if (routeTrackerProgress != null) {
                output = getTravelTimeEstimationFromProgress(context, directionsResponse, step, routeTrackerProgress);
            } else {
                output = getTravelTimeEstimationFromSteps(context, directionsResponse, step);
            }
            return output;
        }

        /**
         * Mirrors the distance variant with times: for durations A(60), B(120), C(180) with B
         * current and 30 s left, the sum is 30 + 180 = 210 s, which is shown in minutes.
         */
        private static String getTravelTimeEstimationFromProgress(Context context, DirectionsResponse directionsResponse, RouteStep currentStep, RouteTrackerProgress routeTrackerProgress) {
            boolean stepFound = false;
            boolean waypointFound = false;
            double travelTimeEstimate = 0.0;

            List<Route> routes = directionsResponse.getRoutes();
            List<RouteStep> steps = routes.get(0).getSteps();
            for (RouteStep step : steps) {
                if (step instanceof WaypointRouteStep) {
                    // check if there are any waypoints in the route steps
                    waypointFound = true;
                }
                if (step == currentStep) {
                    // Only the current step uses the tracker's remaining time; later steps
                    // contribute their full duration.
                    travelTimeEstimate += routeTrackerProgress.getCurrentStepTimeRemaining();
                    stepFound = true;
                } else if (stepFound) {
                    travelTimeEstimate += step.getDuration();
                }
            }
            if (waypointFound) {
                // use accumulated travel time when there are waypoints in the route steps
                return getTravelTimeString(context, travelTimeEstimate);
            } else {
                // Without waypoint steps the tracker's overall remaining time is shown and the
                // loop sum is ignored.
                return getTravelTimeString(context, routeTrackerProgress.getOverallTimeRemaining());
            }
        }

        /**
         * Adds the full duration of currentStep and every later step of the first route; returns
         * "" when the step is not in that route.
         */
        private static String getTravelTimeEstimationFromSteps(Context context, DirectionsResponse directionsResponse, RouteStep currentStep) {
            double travelTimeTotal = 0.0;

            List<Route> routes = directionsResponse.getRoutes();
            Route route = routes.get(0);
            List<RouteStep> steps = route.getSteps();

            int stepIndex = steps.indexOf(currentStep);
            if (stepIndex != -1) {
                for (int i = stepIndex; i < steps.size(); i++) {
                    travelTimeTotal += steps.get(i).getDuration();
                }
                return getTravelTimeString(context, travelTimeTotal);
            } else {
                return "";
            }
        }

        @Override
        public String getDestinationReachedMessage(Context context) {
            // Fixed localized text, independent of route state.
            return context.getString(R.string.sp_destination_reached);
        }

        /**
         * @deprecated Use {@link #getCurrentActionInstructions} instead.
         */
        @Deprecated
        @Override
        public String compose(Context context, RouteStep step) {
            // Legacy single-step text: one format takes the ceiled step distance and the
            // translated action together, and unlisted actions yield "".
            String output = "";

            // compose single step update clause
            String translatedAction = LocalizationHelper.getTranslator().translate(context, step.getAction());
            String translatedTravelType = LocalizationHelper.getTranslator().translate(context, step.getTravelType());
            String translatedDestinationName = LocalizationHelper.getTranslator().translate(context, step.getDestinationName());
            String stepUpdateFormat = context.getString(R.string.sp_step_format);

            switch (step.getAction()) {
                case "continue": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()), translatedAction);
                    break;
                }
                case "turn_left": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()), translatedAction);
                    break;
                }
                case "turn_slight_left": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()), translatedAction);
                    break;
                }
                case "turn_sharp_left": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()), translatedAction);
                    break;
                }
                case "turn_right": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()), translatedAction);
                    break;
                }
                case "turn_slight_right": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()), translatedAction);
                    break;
                }
                case "turn_sharp_right": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()), translatedAction);
                    break;
                }
                case "go_upwards": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()), translatedAction);
                    break;
                }
                case "go_downwards": {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()), translatedAction);
                    break;
                }
                case "go": {
                    if (translatedTravelType != null && translatedDestinationName != null) {
                        String format = context.getString(R.string.sp_take_transportation_format);
                        translatedAction = String.format(format, translatedTravelType, translatedDestinationName);
                    }
                    // The transport sentence, when built, replaces the action argument but keeps
                    // the distance in front.
                    output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()), translatedAction);
                    break;
                }
                case "enter": {
                    if (translatedTravelType != null && translatedDestinationName != null) {
                        String format = context.getString(R.string.sp_while_in_transportation_format);
                        // The in-transport sentence drops the distance entirely.
                        output = String.format(format, translatedTravelType, translatedDestinationName);
                    } else {
                        output = String.format(stepUpdateFormat, (int) Math.ceil(step.getDistance()), translatedAction);
                    }
                    break;
                }
                case "waypoint": {
                    if (step instanceof WaypointRouteStep) {
                        output = ((WaypointRouteStep) step).getWaypoint().getName();
                    }
                    break;
                }
                case "destination": {
                    if (step instanceof WaypointRouteStep) {
                        output = step.getDestinationName();
                    }
                    break;
                }
                case "reroute": {
                    output = context.getString(R.string.sp_rerouting);
                    break;
                }
            }
            return output;
        }

        /**
         * @deprecated Use {@link #getCurrentActionInstructions} instead.
         */
        @Deprecated
        @Override
        public String compose(Context context, RouteStep step, RouteTrackerProgress routeTrackerProgress) {
            // Returns "" when progress is null; otherwise uses the remaining distance of the
            // current step instead of the step's full distance.
            String output = "";
            if (routeTrackerProgress != null) {
                String stepUpdateFormat = context.getString(R.string.sp_step_format);
                String translatedAction = LocalizationHelper.getTranslator().translate(context, step.getAction());
                String translatedTravelType = LocalizationHelper.getTranslator().translate(context, step.getTravelType());
                String translatedDestinationName = LocalizationHelper.getTranslator().translate(context, step.getDestinationName());

                // Only "go", "enter" and "reroute" get special handling; every other action,
                // including unknown ones, falls through to the generic distance-plus-action text.
                if (step.getAction().equals("go")) {
                    if (translatedTravelType != null && translatedDestinationName != null) {
                        String format = context.getString(R.string.sp_take_transportation_format);
                        translatedAction = String.format(format, translatedTravelType, translatedDestinationName);
                    }
                    output = String.format(stepUpdateFormat, (int) Math.ceil(routeTrackerProgress.getCurrentStepDistanceRemaining()), translatedAction);
                } else if (step.getAction().equals("enter")) {
                    if (translatedTravelType != null && translatedDestinationName != null) {
                        String format = context.getString(R.string.sp_while_in_transportation_format);
                        output = String.format(format, translatedTravelType, translatedDestinationName);
                    } else {
                        output = String.format(stepUpdateFormat, (int) Math.ceil(routeTrackerProgress.getCurrentStepDistanceRemaining()), translatedAction);
                    }
                } else if (step.getAction().equals("reroute")) {
                    // don't show any step update while rerouting
                } else {
                    output = String.format(stepUpdateFormat, (int) Math.ceil(routeTrackerProgress.getCurrentStepDistanceRemaining()), translatedAction);
                }
            }
            return output;
        }

        /**
         * @deprecated Use {@link #getTotalDistanceEstimation} and {@link #getTotalTravelTimeEstimation} instead.
         */
        @Deprecated
        @Override
        public String compose(Context context, RouteTrackerProgress routeTrackerProgress) {
            // Delegates to the numeric overload with the tracker's overall remaining distance and
            // time.
            return compose(context, routeTrackerProgress.getOverallDistanceRemaining(), routeTrackerProgress.getOverallTimeRemaining());
        }

        /**
         * @deprecated Use {@link #getTotalDistanceEstimation} and {@link #getTotalTravelTimeEstimation} instead.
         */
        @Deprecated
        @Override
        public String compose(Context context, double distanceEstimate, double travelTimeEstimate) {
            // Same unit rules as getDistanceString and getTravelTimeString combined in one
            // four-argument format: distance text, distance unit, integer time, time unit. For
            // 1500 m and 45.4 s this passes "1.5", kilometers, 45 and seconds.
            String distanceUnit;
            String format = context.getString(R.string.sp_destination_format);
            int travelTimeValue = (int) Math.round(travelTimeEstimate);
            String timeUnit = context.getString(R.string.sp_seconds);
            // Rounded time is compared with 60, so 59.6 s is shown in minutes.
            if (travelTimeValue >= 60) {
                // show time in minutes
                timeUnit = context.getString(R.string.sp_minutes);
                travelTimeValue = Utils.toApproximateMinutes(travelTimeValue);
            }

            distanceUnit = context.getString(R.string.sp_meters);
            // Distance threshold uses the unrounded value, as in getDistanceString.
            if (distanceEstimate >= 1000.0) {
                // show distance in kilometers
                distanceUnit = context.getString(R.string.sp_kilometers);
                DecimalFormat df = new DecimalFormat(DECIMAL_PATTERN);
                return String.format(format, df.format(distanceEstimate / 1000.0), distanceUnit, travelTimeValue, timeUnit);
            }
            // show distance in meters
            return String.format(format, "" + Math.round(distanceEstimate), distanceUnit, travelTimeValue, timeUnit);
        }

        /**
         * @deprecated Use {@link #getTotalDistanceEstimation} and {@link #getTotalTravelTimeEstimation} instead.
         */
        @Deprecated
        @Override
        public String compose(Context context, DirectionsResponse directionsResponse, RouteStep currentStep, RouteTrackerProgress routeTrackerProgress) {
            // Legacy combined estimate: accumulates remaining distance and time exactly as the two
            // progress-based helpers do, in one pass over the first route.
            boolean waypointFound = false;
            boolean stepFound = false;
            double distanceEstimate = 0.0;
            double travelTimeEstimate = 0.0;

            List<Route> routes = directionsResponse.getRoutes();
            List<RouteStep> steps = routes.get(0).getSteps();
            for (RouteStep step : steps) {
                if (step instanceof WaypointRouteStep) {
                    // check if there are any waypoints in the route steps
                    waypointFound = true;
                }
                // Reference match again; steps before the current one contribute nothing.
                if (step == currentStep) {
                    distanceEstimate += routeTrackerProgress.getCurrentStepDistanceRemaining();
                    travelTimeEstimate += routeTrackerProgress.getCurrentStepTimeRemaining();
                    stepFound = true;
                } else if (stepFound) {
                    distanceEstimate += step.getDistance();
                    travelTimeEstimate += step.getDuration();
                }
            }
            // Goes through getComposer(), so an installed custom composer's numeric and progress
            // overloads format the result rather than this instance's.
            if (waypointFound) {
                // use accumulated distance and travel time when there are waypoints in the route steps
                return DirectionsAssetHelper.getComposer().compose(context, distanceEstimate, travelTimeEstimate);
            } else {
                // use the overall remaining distance and travel time from the progress
                return DirectionsAssetHelper.getComposer().compose(context, routeTrackerProgress);
            }
        }

        /**
         * @deprecated Use {@link #getTotalDistanceEstimation} and {@link #getTotalTravelTimeEstimation} instead.
         */
        @Deprecated
        @Override
        public String compose(Context context, DirectionsResponse directionsResponse) {
            // Legacy whole-route estimate: sums distance and duration of every step in the first
            // route, regardless of any current position.
            double distanceEstimate = 0.0;
            double travelTimeEstimate = 0.0;

            List<Route> routes = directionsResponse.getRoutes();
            List<RouteStep> steps = routes.get(0).getSteps();
            for (RouteStep step : steps) {
                distanceEstimate += step.getDistance();
                travelTimeEstimate += step.getDuration();
            }
            // Delegates formatting to the numeric overload on this instance.
            return compose(context, distanceEstimate, travelTimeEstimate);
        }
    }

    /**
     * Shared by every caller for the lifetime of the class; replacing one through a setter affects
     * all later lookups.
     */
    private static IconChooser CHOOSER = new DefaultChooser();
    private static TextComposer COMPOSER = new DefaultComposer();

    /**
     * Null resets to a new DefaultChooser, so getIconChooser never returns null.
     */
    public static void setIconChooser(IconChooser chooser) {
        if (chooser != null) {
            CHOOSER = chooser;
        } else {
            CHOOSER = new DefaultChooser();
        }
    }

    public static IconChooser getIconChooser() {
        return CHOOSER;
    }

    /**
     * Null resets to a new DefaultComposer, so getComposer never returns null and the deprecated
     * delegation through it keeps working.
     */
    public static void setComposer(TextComposer composer) {
        if (composer != null) {
            COMPOSER = composer;
        } else {
            COMPOSER = new DefaultComposer();
        }
    }

    public static TextComposer getComposer() {
        return COMPOSER;
    }

    /**
     * Text strategy contract; the step-based methods accept a null progress, and implementations
     * are expected to handle both cases.
     */
    public interface TextComposer {

        String getCurrentActionInstructions(@NonNull final Context context, @NonNull final DirectionsResponse directionsResponse, @NonNull final RouteStep step, @Nullable final RouteTrackerProgress routeTrackerProgress);

        String getNextActionInstructions(@NonNull final Context context, @NonNull final DirectionsResponse directionsResponse, @NonNull final RouteStep step, @Nullable final RouteTrackerProgress routeTrackerProgress);

        String getDistanceToNextStep(@NonNull final Context context, @NonNull final DirectionsResponse directionsResponse, @NonNull final RouteStep step, @Nullable final RouteTrackerProgress routeTrackerProgress);

        String getTotalDistanceEstimation(@NonNull final Context context, @NonNull final DirectionsResponse directionsResponse, @NonNull final RouteStep step, @Nullable final RouteTrackerProgress routeTrackerProgress);

        String getTotalTravelTimeEstimation(@NonNull final Context context, @NonNull final DirectionsResponse directionsResponse, @NonNull final RouteStep step, @Nullable final RouteTrackerProgress routeTrackerProgress);

        /**
         * Takes only a context because the arrival text does not depend on route data.
         */
        String getDestinationReachedMessage(Context context);

        /**
         * @deprecated Use {@link #getCurrentActionInstructions} instead.
         */
        @Deprecated
        String compose(Context context, RouteStep step);

        /**
         * @deprecated Use {@link #getCurrentActionInstructions} instead.
         */
        @Deprecated
        String compose(Context context, RouteStep step, RouteTrackerProgress routeTrackerProgress);

        /**
         * @deprecated Use {@link #getTotalDistanceEstimation} and {@link #getTotalTravelTimeEstimation} instead.
         */
        @Deprecated
        String compose(Context context, RouteTrackerProgress routeTrackerProgress);

        /**
         * @deprecated Use {@link #getTotalDistanceEstimation} and {@link #getTotalTravelTimeEstimation} instead.
         */
        @Deprecated
        String compose(Context context, double distanceEstimate, double travelTimeEstimate);

        /**
         * @deprecated Use {@link #getTotalDistanceEstimation} and {@link #getTotalTravelTimeEstimation} instead.
         */
        @Deprecated
        String compose(Context context, DirectionsResponse directionsResponse, RouteStep currentStep, RouteTrackerProgress routeTrackerProgress);

        /**
         * @deprecated Use {@link #getTotalDistanceEstimation} and {@link #getTotalTravelTimeEstimation} instead.
         */
        @Deprecated
        String compose(Context context, DirectionsResponse directionsResponse);
    }
}
