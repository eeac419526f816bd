/*
 * Plans a route to a destination feature and breaks it into legs: origin to the first waypoint,
 * then each pair of consecutive waypoints. It sends one directions request per leg, all at once,
 * and fills the View only after every leg has answered. Control flows from calculateRouteTo
 * through the planner's callback to createRouteAndCalculate, then calculateDirections per leg,
 * then update on each response, which returns early until no leg is missing directions. In-flight
 * requests are tracked in a shared list so that stop can cancel them.
 */
package com.lanletor.helpers;

import android.content.Context;
import android.location.Location;

import com.belnevo.R;
import com.fenrelio.sdk.directions.DirectionsApi;
import com.fenrelio.sdk.directions.DirectionsException;
import com.fenrelio.sdk.directions.DirectionsListener;
import com.fenrelio.sdk.directions.DirectionsRequest;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.Route;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.directions.internal.RouteImpl;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.utils.internal.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import timber.log.Timber;

public class RouteInfoPresenter {
    private static final String TAG = RouteInfoPresenter.class.getSimpleName();
    /**
     * Requests still in flight; a request is removed when it succeeds or fails, and stop cancels
     * and clears whatever is left.
     */
    private List<DirectionsRequest> requests = new ArrayList<>();
    private final Context context;
    private final View view;

    private RoutePlanner planner;

    public RouteInfoPresenter(Context context, View view) {
        this.context = context;
        this.view = view;
        planner = new RoutePlanner(context);
    }

    /**
     * The origin and destination labels are shown at once, while the legs are built only when the
     * planner reports its plan.
     */
    public void calculateRouteTo(Location origin, MetaFeature title) {
        view.setOriginText("Origin: " + Utils.prettifyLocationString(origin));
        view.setDestinationText(title.getLocalRef());
        planner.createPlan(title, new RoutePlanner.Listener(){
            @Override
            public void onRoutePlanReady(RoutePlan plan) {
                createRouteAndCalculate(origin, plan);
            }
        });
    }

    private void createRouteAndCalculate(Location origin, RoutePlan plan) {
        List<RouteSegmentInfo> segmentInfoList = createSegments(origin, plan);
        RouteInfo routeInfo = new RouteInfo(segmentInfoList, plan);
        for (RouteSegmentInfo segment : segmentInfoList) {
            calculateDirections(routeInfo, segment);
        }
    }

    /**
     * For waypoints W0 to Wn-1, the first leg is origin to W0 and then Wi-1 to Wi for each i from
     * 1 to n-1, so n waypoints give n legs. For example, three waypoints give Origin->W0, W0->W1
     * and W1->W2. A plan with no waypoints yields no legs, so no requests are sent and the view is
     * left unchanged.
     */
    private List<RouteSegmentInfo> createSegments(Location origin, RoutePlan plan) {
        List<RouteSegmentInfo> segments = new ArrayList<>();
        Waypoint destination;
        if(plan.waypoints.size() > 0) {
            destination = plan.waypoints.get(0);
            segments.add(new RouteSegmentInfo("Origin -> " + destination.getName(), origin, destination.getLocation()));
            int i = 0;
            // i is incremented before use, and the inner guard skips the last pass, where i equals
            // the size and there is no next waypoint.
            while (i < plan.waypoints.size()) {
                i++;
                if(i < plan.waypoints.size()) {
                    Waypoint waypointA = plan.waypoints.get(i - 1);
                    Waypoint waypointB = plan.waypoints.get(i);
                    segments.add(new RouteSegmentInfo(waypointA.getName() + " -> " + waypointB.getName(),
                            waypointA.getLocation(), waypointB.getLocation()));
                }
            }
        } else {
            Timber.tag(TAG).d("split: error, no Waypoints!");
        }
        return segments;
    }

    /**
     * Each end's level comes from its Location, with 0 as the default.
     */
    private void calculateDirections(final RouteInfo route, final RouteSegmentInfo segment) {
        final DirectionsRequest req = new DirectionsRequest.Builder()
                .setSource(segment.origin.getLatitude(), segment.origin.getLongitude(),
                        Utils.getLevelFromLocation(segment.origin, 0),
                        "origin")
                .addDestination(segment.destination.getLatitude(), segment.destination.getLongitude(),
                        Utils.getLevelFromLocation(segment.destination, 0),
                        "destination")
                .build();
        requests.add(req);
        DirectionsApi.getInstance().startCalculatingDirections(context, req, new DirectionsListener() {
            @Override
            public void onDirections(DirectionsResponse directions) {
                segment.setDirectionsResponse(directions);
                // Responses can arrive in any order, so update is attempted after each one and
                // only completes once the last missing leg has answered.
                RouteInfoPresenter.this.update(route);
                requests.remove(req);
            }

            @Override
            public void onDirectionsError(DirectionsException e) {
                // An error leaves that leg's directions null, so update never gets past it, while
                // the other legs' requests keep running.
                view.setErrorText(e.getLocalizedMessage());
                view.setProgressBarVisible(false);
                requests.remove(req);
            }

            @Override
            public void onCancelled(DirectionsRequest req) {
                // The cancelled request is not removed here; stop clears the whole list itself
                // after cancelling.
                view.setErrorText("canceled: " + req);
                view.setProgressBarVisible(false);
            }
        });
    }

    /**
     * Builds one line per leg, in leg order, and returns without touching the view while any leg
     * still lacks a response. Totals are computed only after that check.
     */
    private void update(RouteInfo routeInfo) {
        String text = "Waypoints:\n";
        for(RouteSegmentInfo routeSegmentInfo : routeInfo.segments) {
            if(routeSegmentInfo.directions == null) {
                return;
            }
            text += routeSegmentInfo.name + ", "
                    + composeDistanceText(routeSegmentInfo.distance)
                    + ", "
                    + composeDurationText(routeSegmentInfo.duration)
                    + "\n";
        }

        // Must come after the null check above, because RouteInfo.update reads every leg's
        // directions.
        routeInfo.update();

        view.setWaypointText(text);
        view.setTravelTimeEstimation(composeDurationText(routeInfo.totalDuration));
        view.setTravelDistanceText(composeDistanceText(routeInfo.totalDistance));
        view.setProgressBarVisible(false);
        view.onRouteInfoAvailable(routeInfo, routeInfo.plan);
    }

    /**
     * Below 1000 the value is rounded to whole meters; from 1000 up it is shown in kilometers with
     * at most two decimals. For example, 1234.5 becomes "1.23" plus the kilometer unit, and 999.6
     * rounds to "1000" plus the meter unit.
     */
    private String composeDistanceText(double meters) {
        String units = context.getString(R.string.sp_meters);
        String value;
        if(meters >= 1000) {
            units = context.getString(R.string.sp_kilometers);
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            value = decimalFormat.format(meters / 1000d);
        } else {
            value = "" + Math.round(meters);
        }

        return value + " " + units;
    }

    /**
     * Rounds to whole seconds first; 60 or more is shown in minutes through toApproximateMinutes.
     * For example, 59.4 gives "59" seconds, while 59.6 rounds to 60 and takes the minutes branch.
     */
    private String composeDurationText(double totalSecondsRaw) {
        int totalSeconds = (int) Math.round(totalSecondsRaw);
        String value;
        String units;
        if (totalSeconds >= 60 * 1) {
            value = "" + Utils.toApproximateMinutes(totalSeconds);
            units = context.getString(R.string.sp_minutes);
        } else {
            value = "" + totalSeconds;
            units = context.getString(R.string.sp_seconds);
        }
        return value + " " + units;
    }

    /**
     * Callbacks the presenter uses to show progress, errors and the finished route.
     */
    public interface View {
        void setOriginText(String s);

        void setDestinationText(String s);

        void setWaypointText(String s);

        void setTravelTimeEstimation(String s);

        void setTravelDistanceText(String pretty);

        void setErrorText(String s);

        void setProgressBarVisible(boolean b);

        void onRouteInfoAvailable(RouteInfo routeInfo, RoutePlan plan);
    }

    /**
     * Stops the planner as well, so a plan still pending does not start new requests through this
     * presenter.
     */
    public void stop() {
        planner.stop();
        for (DirectionsRequest request : requests) {
            request.cancel();
        }
        requests.clear();
    }

    /**
     * Holds the legs of one calculation along with their combined totals, the merged route and the
     * plan.
     */
    public static class RouteInfo {
        private final List<RouteSegmentInfo> segments;
        private double totalDistance;
        private double totalDuration;
        private Route routeData;
        private RoutePlan plan;

        private RouteInfo(List<RouteSegmentInfo> segments, RoutePlan plan) {
            this.segments = segments;
            this.plan = plan;
        }

        /**
         * Concatenates the steps of each leg's first route, in leg order, and sums the per-leg
         * distance and duration. It then builds one Route toward the plan's destination. If that
         * throws JSONException, the totals are already set but routeData keeps its earlier value.
         */
        private void update() {
            List<RouteStep> leg = new ArrayList<>();
            double distance = 0;
            double duration = 0;
            for (RouteSegmentInfo segment : this.segments) {
                leg.addAll(segment.directions.getRoutes().get(0).getSteps());
                distance += segment.distance;
                duration += segment.duration;
            }
            totalDistance = distance;
            totalDuration = duration;
            try {
                this.routeData = new RouteImpl(plan.destination, leg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One leg between two locations, named for display, with distance and duration filled in from
     * its directions response.
     */
    public static class RouteSegmentInfo {
        private DirectionsResponse directions = null;
        private double distance;
        private double duration;
        private final String name;
        private final Location origin;
        private final Location destination;

        private RouteSegmentInfo(String name, Location origin, Location destination) {
            this.name = name;
            this.origin = origin;
            this.destination = destination;
        }

        /**
         * Uses only the first route of the response, and adds its step distances and durations to
         * the running fields, so it is expected to be called once per leg.
         */
        private void setDirectionsResponse(DirectionsResponse directions) {
            this.directions = directions;
            List<RouteStep> steps = directions.getRoutes().get(0).getSteps();
            for (RouteStep step : steps) {
                distance += step.getDistance();
                duration += step.getDuration();
            }
        }

        /**
         * Identifies the leg by class name and hash, and shows both ends as readable location
         * strings.
         */
        @Override
        public String toString() {
            return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode())
                    + " [origin="
                    + Utils.prettifyLocationString(origin)
                    + ", destination="
                    + Utils.prettifyLocationString(destination)
                    + "]";
        }
    }
}
