/*
 * Builds a route plan through a chain of asynchronous metadata loads that all report back to
 * onLoaded, which dispatches on the query name. createPlan stores the trip and listener, then
 * loads buildings; the building result triggers a load of transit and public area points, whose
 * polygons are registered as geofences on a background task. continueAfterAddingGeofences
 * classifies user and destination by the geofence they stand in and, when their sides differ,
 * loads an exit or entry point as waypoint before handing the plan to the listener. The fields
 * carry state between these steps, and stop cancels or removes the registered geofences.
 */
package com.evveria.helpers;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.lanletor.MyRouteOptionsFactory;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.geofence.Geofence;
import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.MetaQueryResult;
import com.fenrelio.sdk.utils.GeoJsonHelper;
import com.fenrelio.sdk.utils.internal.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoutePlanner implements MetaLoader.LoadListener {
    private static final String TAG = "RoutePlanner";

    /**
     * Joins geofence info as title_buildingRef_floor and request ids as planner_featureId; Point
     * reads the first two info segments back.
     */
    private static final String SEPARATOR = "_";

    /**
     * Side and building of a Point whose info had no separator, which is the case for the empty
     * string returned when a location lies in none of this planner's geofences.
     */
    private static final String ERROR = "error";
    /**
     * Compared with the info's first segment, the feature title, so only geofences titled exactly
     * "Public" or "Transit" can produce a waypoint.
     */
    private static final String PUBLIC = "Public";
    private static final String TRANSIT = "Transit";

    /**
     * Query names that onLoaded uses to tell which step of the chain a result belongs to.
     */
    private static final String LOAD_ID_BUILDINGS = "load_buildings";
    private static final String LOAD_ID_GEOFENCES = "load_geofences";
    private static final String LOAD_ID_WAYPOINTS = "load_waypoints";

    private Context context;

    private Location origin;
    private Location destination;
    private String destName;

    private Listener listener;

    /**
     * Non-null from the start of registration until continueAfterAddingGeofences; stop uses it to
     * choose between cancelling and unregistering.
     */
    private RegisterGeofenceTask registerTask = null;

    /**
     * Geofences this planner added; when non-empty, a later geofence load skips registration and
     * reuses them.
     */
    private List<Geofence> geofences = new ArrayList<>();

    /**
     * Set in continueAfterAddingGeofences and read by loadWaypoint, so they describe the most
     * recent plan.
     */
    private Point userPoint;
    private Point destinationPoint;

    public interface Listener {
        void onRoutePlanReady(RoutePlan routePlan);
    }

    /**
     * Parses a geofence info string, e.g. "Transit_B12_2" gives side "Transit" and buildingRef
     * "B12", while "" gives ERROR for both.
     */
    private static class Point {
        private final String side;
        private final String buildingRef;

        private Point(String data) {
            if (data.contains(SEPARATOR)) {
                String[] split = data.split(SEPARATOR);
                side = split[0];
                buildingRef = split[1];
            } else {
                side = ERROR;
                buildingRef = ERROR;
            }
        }
    }

    public RoutePlanner(Context context) {
        this.context = context;
    }

    /**
     * Converts both features with Utils.toLocation and delegates to the Location overload.
     */
    public void createPlan(MetaFeature origin, MetaFeature destination, String destName, Listener listener) {
        createPlan(Utils.toLocation(origin), Utils.toLocation(destination), destName, listener);
    }

    /**
     * Create a RoutePlan asynchronously.
     *
     * @param origin      Location
     * @param destination Location
     * @param destName    name of the destination
     * @param listener    Listener
     */
    public void createPlan(Location origin, Location destination, String destName, Listener listener) {
        // These fields are read by the later load callbacks, so a new call replaces the trip that
        // pending callbacks will finish.
        this.origin = origin;
        this.destination = destination;
        this.destName = destName;
        this.listener = listener;

        // staring point: load buildings
        MetaQuery metaQuery = new MetaQuery.Builder(context, MetaQuery.DataType.BUILDINGS)
                .name(LOAD_ID_BUILDINGS)
                .build();
        // Starts the chain; the result arrives in onLoaded under LOAD_ID_BUILDINGS.
        MetaLoader.load(metaQuery, this);
    }

    @Override
    public void onLoaded(MetaQueryResult metaQueryResult) {
        // compareTo of zero means the names match exactly; results with any other name are
        // ignored.
        if (metaQueryResult.getMetaQuery().getName().compareTo(LOAD_ID_BUILDINGS) == 0) {
            // add geofences for the buildings
            loadGeofenceAreas();
        } else if (metaQueryResult.getMetaQuery().getName().compareTo(LOAD_ID_GEOFENCES) == 0) {
            if (registerTask != null && !registerTask.isCancelled()) {
                // registration still running; its onPostExecute continues with the latest plan
            } else if (geofences.isEmpty()) {
                // register events in async task
                registerTask = new RegisterGeofenceTask(this, metaQueryResult);
                // Registration runs off the main thread; onPostExecute then calls
                // continueAfterAddingGeofences.
                registerTask.execute();
            } else {
                // Geofences from an earlier plan on this instance are still registered, so
                // classification can start at once.
                continueAfterAddingGeofences();
            }
        } else if (metaQueryResult.getMetaQuery().getName().compareTo(LOAD_ID_WAYPOINTS) == 0) {
            // listener is null after stop, so a late waypoint result builds nothing.
            if (listener != null) {
                RoutePlan.Builder routePlanBuilder = createBuilder(origin, destination, destName);
                // getWaypoint may return an empty list, in which case the plan has no waypoint.
                routePlanBuilder.waypoints(getWaypoint(metaQueryResult));
                listener.onRoutePlanReady(routePlanBuilder.build());
            }
        }
    }

    /**
     * Create a Builder for generating a RoutePlan
     *
     * @param origin      Location
     * @param destination Location
     * @return Builder
     */
    private static RoutePlan.Builder createBuilder(Location origin, Location destination, String destName) {
        RoutePlan.Builder builder = new RoutePlan.Builder()
                .destination(destination)
                .name(destName)
                .rerouteThreshold(10)
                .goalDistanceThreshold(12)
                .startZoomLevel(19.0)
                .currentRouteSegmentOptionsFactory(new MyRouteOptionsFactory(false))
                .nextRouteSegmentOptionsFactory(new MyRouteOptionsFactory(false))
                .previewRouteOptionsFactory(new MyRouteOptionsFactory(true));

        // Origin is set only when present; createPlan passes whatever Utils.toLocation returned.
        if (origin != null) {
            builder.origin(origin);
        }

        return builder;
    }

    /**
     * Load PublicArea and TransitArea geofences.
     */
    private void loadGeofenceAreas() {
        // A feature matches if it carries either tag.
        String[] tags = {"transit_area", "public_area"};
        MetaQuery metaQuery = new MetaQuery.Builder(context, MetaQuery.DataType.POINTS_OF_INTEREST)
                .name(LOAD_ID_GEOFENCES)
                .withAnyTags(tags)      // use any of the given tags
                .build();
        MetaLoader.load(metaQuery, this);
    }

    /**
     * Register the geofences. This might takes time.
     *
     * @param metaQueryResult MetaQueryResult
     */
    private void registerGeofenceAreas(MetaQueryResult metaQueryResult) {
        // Called from RegisterGeofenceTask.doInBackground, not the main thread.
        GeofencingApi api = GeofencingApi.getApi(context);

        Geofence geofence;
        JSONObject polygonJson;

        // Features without a polygon are skipped, and a JSONException drops only the feature that
        // raised it.
        for (MetaFeature metaFeature : metaQueryResult.getMetaFeatures()) {
            polygonJson = GeoJsonHelper.getPolygonJson(metaFeature, metaQueryResult.getJson());
            if (polygonJson != null) {
                try {
                    geofence = new Geofence.Builder()
                            .addPolygon(polygonJson)
                            .setInfo(metaFeature.getTitle() + SEPARATOR + metaFeature.getBuildingReference() + SEPARATOR + metaFeature.getFloor())
                            .setLevelIndex(metaFeature.getFloor())
                            .setRequestId(this + SEPARATOR + metaFeature.getId())
                            .build();
                    // The request id starts with this planner's toString, which lets the hit tests
                    // keep only this planner's geofences.
                    api.addGeofence(geofence);
                    geofences.add(geofence);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void continueAfterAddingGeofences() {
        // Clearing the task lets stop unregister rather than cancel and lets a later geofence load
        // proceed.
        registerTask = null;

        // check if we need to create a path for a waypoint
        userPoint = new Point(getUserInfo());
        destinationPoint = new Point(getDestinationInfo());

        // if the Side of user and destination differs, we need to create a waypoint, regardless of building
        if (needsWaypoint(userPoint, destinationPoint)) {
            // loadWaypoint issues a query only for the Transit and Public pairs of sides.
            loadWaypoint();
        } else {
            if (listener != null) {
                listener.onRoutePlanReady(createBuilder(origin, destination, destName).build());
            }
        }
    }

    // we have to be in a geofence area, otherwise it returns an empty string
    private String getUserInfo() {
        String result = "";

        // With no known user location the result stays empty and the user Point becomes ERROR.
        Location userLocation = FusedLocationProviderApi.Api.get().getUserLocation();
        if (userLocation != null) {
            List<Geofence> list = GeofencingApi.getApi(context).hitTest(userLocation);
            for (Geofence geofence : list) {
                // The first of this planner's geofences in the hit list supplies the info.
                if (geofence.getRequestId().startsWith(this.toString())) {
                    result = geofence.getInfo();
                    break;
                }
            }
        }

        return result;
    }

    private String getDestinationInfo() {
        String result = "";

        // Same lookup as getUserInfo, applied to the stored destination.
        List<Geofence> list = GeofencingApi.getApi(context).hitTest(destination);
        for (Geofence geofence : list) {
            if (geofence.getRequestId().startsWith(this.toString())) {
                result = geofence.getInfo();
                break;
            }
        }

        return result;
    }

    /**
     * A waypoint is needed whenever the side differs, regardless of building. If either point is outside
     * every geofence (ERROR), the plan is built without one.
     */
    private boolean needsWaypoint(Point userPoint, Point destinationPoint) {
        // Example: Transit and Public give true; Public and Public give false; ERROR on either
        // side gives false.
        boolean result = true;

        if (userPoint.side.compareTo(ERROR) == 0 || destinationPoint.side.compareTo(ERROR) == 0) {
            result = false;
            return result;
        }

        if (userPoint.side.compareTo(destinationPoint.side) == 0) {
            result = false;
        }

        return result;
    }

    private void loadWaypoint() {
        String[] tags = null;
        String building = null;

        // Going out of the transit side uses the exit of the user's building; going in uses the
        // entry of the destination's building.
        if (userPoint.side.compareTo(TRANSIT) == 0 && destinationPoint.side.compareTo(PUBLIC) == 0) {
            tags = new String[]{"transit_exit"};
            building = userPoint.buildingRef;
        } else if (userPoint.side.compareTo(PUBLIC) == 0 && destinationPoint.side.compareTo(TRANSIT) == 0) {
            tags = new String[]{"transit_entry"};
            building = destinationPoint.buildingRef;
        }

        // Any other pair of sides leaves both null, so no waypoint query is made.
        if (building != null && tags != null) {
            MetaQuery metaQuery = new MetaQuery.Builder(context, MetaQuery.DataType.POINTS_OF_INTEREST)
                    .name(LOAD_ID_WAYPOINTS)
                    .building(building)
                    .withAnyTags(tags)
                    .build();
            MetaLoader.load(metaQuery, this);
        }
    }

    /**
     * Returns zero or one waypoint; an error or a feature count other than one or two yields an
     * empty list.
     */
    private List<Waypoint> getWaypoint(MetaQueryResult metaQueryResult) {
        List<Waypoint> waypoints = new ArrayList<Waypoint>();

        if (!metaQueryResult.hasError()) {
            if (metaQueryResult.getMetaFeatures().size() == 1) {
                // if there is only 1 waypoint, then use that.
                waypoints.add(new Waypoint(metaQueryResult.getMetaFeatures().get(0)));
            } else if (metaQueryResult.getMetaFeatures().size() == 2) {
                // if there are two waypoints, choose the closest one
                Location userLocation = FusedLocationProviderApi.Api.get().getUserLocation();

                MetaFeature waypoint1 = metaQueryResult.getMetaFeatures().get(0);
                MetaFeature waypoint2 = metaQueryResult.getMetaFeatures().get(1);

                // The provider names only label the objects; distanceTo uses just the coordinates.
                Location waypointLoc1 = new Location("anonymous1");
                waypointLoc1.setLatitude(waypoint1.getLatitude());
                waypointLoc1.setLongitude(waypoint1.getLongitude());

                Location waypointLoc2 = new Location("anonymous2");
                waypointLoc2.setLatitude(waypoint2.getLatitude());
                waypointLoc2.setLongitude(waypoint2.getLongitude());

                // Detour length through each candidate, e.g. 40 + 30 = 70 against 20 + 60 = 80
                // picks waypoint1; on a tie waypoint2 wins.
                double dist1 = destination.distanceTo(waypointLoc1) + userLocation.distanceTo(waypointLoc1);
                double dist2 = destination.distanceTo(waypointLoc2) + userLocation.distanceTo(waypointLoc2);

                MetaFeature closestWaypoint = (dist1 < dist2) ? waypoint1 : waypoint2;
                waypoints.add(new Waypoint(closestWaypoint));
            }
        }

        return waypoints;
    }

    /**
     * Cancelling a running registration leads to onCancelled, which removes what had been added so
     * far; otherwise removal runs on its own background task.
     */
    public void stop() {
        if (registerTask != null) {
            registerTask.cancel(true);      // if the task was active, stop it
        } else {
            // remove the geofences
            new UnRegisterGeofenceTask(this).execute();
        }

        // stop loading
        MetaLoader.removeListener(this);

        // Clearing the listener drops any result that arrives after stop.
        listener = null;
    }

    /**
     * Clearing the list makes a later geofence load register afresh.
     */
    private void unregisterGeofences() {
        GeofencingApi api = GeofencingApi.getApi(context);

        for (Geofence geofence : geofences) {
            api.removeGeofence(geofence.getRequestId());
        }
        geofences.clear();
    }

    public String getDestName() {
        return destName;
    }

    /**
     * The weak reference lets the planner be collected while the task is pending, so every
     * callback checks for null.
     */
    private static class RegisterGeofenceTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<RoutePlanner> ref;
        private final MetaQueryResult result;

        private RegisterGeofenceTask(RoutePlanner routePlanner, MetaQueryResult metaQueryResult) {
            this.ref = new WeakReference<>(routePlanner);
            this.result = metaQueryResult;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (ref.get() != null) {
                ref.get().registerGeofenceAreas(result);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (ref.get() != null) {
                ref.get().continueAfterAddingGeofences();
            }
        }

        /**
         * Removes geofences that were added before the cancellation took effect.
         */
        @Override
        protected void onCancelled() {
            if (ref.get() != null) {
                new UnRegisterGeofenceTask(ref.get()).execute();
            }
        }
    }

    /**
     * Runs unregisterGeofences off the main thread for stop and onCancelled.
     */
    private static class UnRegisterGeofenceTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<RoutePlanner> ref;

        private UnRegisterGeofenceTask(RoutePlanner routePlanner) {
            this.ref = new WeakReference<>(routePlanner);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (ref.get() != null) {
                ref.get().unregisterGeofences();
            }

            return null;
        }
    }
}
