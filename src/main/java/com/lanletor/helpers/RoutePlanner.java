package com.lanletor.helpers;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.lanletor.AnnotationOptionsFactory;
import com.lanletor.MyRouteOptionsFactory;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.Waypoint;
import com.fenrelio.sdk.geofence.Geofence;
import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.MetaQueryResult;
import com.fenrelio.sdk.utils.GeoJsonHelper;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Provides help in planning routes between transit and public areas by routing the user
 * via transit entry/exit and link bridge waypoints when needed.
 */
public class RoutePlanner implements MetaLoader.LoadListener {
    private static final String TAG = "RoutePlanner";

    private static final String LOAD_ID_BUILDINGS = "load_buildings";
    private static final String LOAD_ID_GEOFENCES = "load_geofences";
    private static final String LOAD_ID_WAYPOINTS = "load_waypoints";

    private static final String PUBLIC = "Public";
    private static final String TRANSIT = "Transit";
    private static final String ERROR = "error";

    private static final String SEPARATOR = "_";

    private Context context;
    private List<Geofence> geofences = new ArrayList<>();
    private RegisterGeofenceTask registerTask = null;

    private Listener listener;
    private Location start;
    private Location destination;
    private String destinationBuildingId = null;
    private String destName;

    private Point userPoint;
    private Point destinationPoint;
    /**
     * Static, so the flag is shared by every RoutePlanner. The two-argument constructor sets it
     * for all instances, the one-argument constructor keeps whatever value was set last, and
     * createBuilder reads it for every plan.
     */
    private static boolean isAccessiblity = false;
    FenrelioMap map;

    public RoutePlanner(@NonNull Context context) {
        this.context = context;
        Monitor.add("[ DEBUG ]", TAG + " version 1.0.0.3");
    }

    public RoutePlanner(@NonNull Context context,boolean isAccessibilty) {
        this.context = context;
        this.isAccessiblity = isAccessibilty;
        Monitor.add("[ DEBUG ]", TAG + " version 1.0.0.3");
    }
    /**
     * Creates a RoutePlan to destination from user's current location taking into account if the
     * destination is in a different side wise (Transit/Public) zone than user's current location.
     * Note that this might involve going out of the way to the nearest side wise connecting point.
     * Meanwhile, the Geofencing API is being used to determine which side the user currently is and
     * which side the destination is in.
     *
     * @param destination the Dst
     * @param listener the listener
     */
    public void createPlan(@NonNull MetaFeature destination, @NonNull String destname, @NonNull Listener listener) {
        createPlan(Utils.toLocation(destination), destname, listener);
    }

    public void createPlan(@NonNull Location start, MetaFeature dest, @NonNull String destname, @NonNull Listener listener) {

        createPlan(start, Utils.toLocation(dest), destname, listener);
    }
    /**
     * Creates a RoutePlan to destination from user's current location taking into account if the
     * destination is in a different side wise (Transit/Public) zone than user's current location.
     * Note that this might involve going out of the way to the nearest side wise connecting point.
     * Meanwhile, the Geofencing API is being used to determine which side the user currently is and
     * which side the destination is in.
     *
     * @param destination the MetaFeature of the destination
     * @param listener the listener
     */
    public void createPlan(@NonNull MetaFeature destination, @NonNull Listener listener) {
        createPlan(Utils.toLocation(destination), destination.getTitle(), listener);
    }

    /**
     * Creates a RoutePlan to destination from user's current location taking into account if the
     * destination is in a different side wise (Transit/Public) zone than user's current location.
     * Note that this might involve going out of the way to the nearest side wise connecting point.
     * Meanwhile, the Geofencing API is being used to determine which side the user currently is and
     * which side the destination is in.
     *
     * @param destination the location of the destination
     * @param listener the listener
     */
    public void createPlan(@NonNull Location destination, @NonNull String destname, @NonNull Listener listener) {
        // store what we didn't get from constructor but got from start method parameters
        this.destination = destination;
        // The destination must carry the "com.fenrelio.location.building_id" extra. Without
        // extras or that key, this line throws NullPointerException before any load starts.
        destinationBuildingId = destination.getExtras().get("com.fenrelio.location.building_id").toString();
        this.destName = destname;
        this.listener = listener;
        // first stage is to load all the buildings
        MetaQuery query = new MetaQuery.Builder(context, MetaQuery.DataType.BUILDINGS)
                .name(LOAD_ID_BUILDINGS)
                .build();
        MetaLoader.load(query, this);

    }
    public void createPlan(@NonNull MetaFeature startDest, MetaFeature destination, @NonNull String destname, @NonNull Listener listener) {

        createPlan(Utils.toLocation(startDest), Utils.toLocation(destination), destname, listener);
    }

    public void createPlan(@NonNull MetaFeature startDest, @NonNull Location destination, @NonNull String destname, @NonNull Listener listener) {

        createPlan(Utils.toLocation(startDest), destination, destname, listener);
    }

    public void createPlan(@NonNull Location start, @NonNull Location destination, @NonNull String destname, @NonNull Listener listener) {
        // store what we didn't get from constructor but got from start method parameters
        this.start = start;
        this.destination = destination;
        // Same precondition as the destination-only overload: a missing building id extra throws
        // here.
        destinationBuildingId = destination.getExtras().get("com.fenrelio.location.building_id").toString();
        this.destName = destname;
        this.listener = listener;
        // first stage is to load all the buildings
        MetaQuery query = new MetaQuery.Builder(context, MetaQuery.DataType.BUILDINGS)
                .name(LOAD_ID_BUILDINGS)
                .build();
        MetaLoader.load(query, this);

    }

    @Override
    public void onLoaded(@NonNull MetaQueryResult result) {
        // One listener receives all three loads, so the query name decides the stage: buildings,
        // then geofences, then waypoints when sides differ.
        if (result.getMetaQuery().getName().compareTo(LOAD_ID_BUILDINGS) == 0) {
            // whenever the buildings have been loaded, continue by loading the geofence areas
            loadGeofenceAreas();
        } else if (result.getMetaQuery().getName().compareTo(LOAD_ID_GEOFENCES) == 0) {

            // An empty list means this planner has not registered its geofences yet. On later
            // createPlan calls the new geofence result is ignored and the already registered set
            // is reused.
            if (registerTask != null && !registerTask.isCancelled()) {
                // registration still running; its onPostExecute continues with the latest plan
            } else if (geofences.isEmpty()) {
                // geofences have been found in META API, continue by registering them
                // then (onComplete) we can continue
                registerTask = new RegisterGeofenceTask(this, result);
                registerTask.execute();
            } else {
                // if geofences already registered, continue
                continueAfterAddingGeofences();
            }
        } else if (result.getMetaQuery().getName().compareTo(LOAD_ID_WAYPOINTS) == 0) {
                if (listener != null) {
                    RoutePlan.Builder builder = createBuilder(destination, destName);
                    builder.waypoints(getWaypoint(result));
                    if (start != null) {
                        builder.origin(start);
                    }
                    listener.onRoutePlanReady(builder.build());

                }
        }
    }


    private static RoutePlan.Builder createBuilder(@NonNull Location destination, @NonNull String destinationName) {
        return new RoutePlan.Builder()


                // set the name of the route plan
                .name(destinationName)

                // set destination location where RoutePlan will navigate to
                .destination(destination)
                .startZoomLevel(19)

                // add accessibility mode if preferred, for reduced mobility
                .accessibility(isAccessiblity)

                .previewRouteOptionsFactory(new MyRouteOptionsFactory(true))
                .currentRouteSegmentOptionsFactory(new MyRouteOptionsFactory(false))
                .nextRouteSegmentOptionsFactory(new MyRouteOptionsFactory(false))
                .rerouteThreshold(3)
                .goalDistanceThreshold(3);
    }

    private void loadGeofenceAreas() {
        // load all geofence areas (transit + public zones) from META API
        String[] tags = {"transit_area", "public_area"};
        MetaQuery query = new MetaQuery.Builder(context, MetaQuery.DataType.POINTS_OF_INTEREST)
                .name(LOAD_ID_GEOFENCES)
                .withAnyTags(tags)
                .build();
        MetaLoader.load(query, this);
    }

    private void registerGeofenceAreas(@NonNull MetaQueryResult result) {
        GeofencingApi api = GeofencingApi.getApi(context);
        for (MetaFeature feature : result.getMetaFeatures()) {
            JSONObject polygon = GeoJsonHelper.getPolygonJson(feature, result.getJson());
            // Features without a polygon are skipped and never become geofences.
            if (polygon != null) {
                // The "changi-helper-" request id prefix is what getUserInfo and
                // getDestinationInfo filter on. The info string is what Point parses.
                try {
                    // saving title, building and floor ref as metadata geofence "info"
                    Geofence geofence = new Geofence.Builder()
                            .addPolygon(polygon)
                            .setInfo(feature.getTitle() + SEPARATOR + feature.getBuildingReference() + SEPARATOR + feature.getFloor())
                            .setLevelIndex(feature.getFloor())  // good practice to add levelIndex for polygon geofences
                            .setRequestId("changi-helper-" + feature.getId())
                            .build();
                    // freely register all geofences
                    api.addGeofence(geofence);
                    // keep a handle so the geofences can be unregistered later
                    geofences.add(geofence);
                } catch (JSONException e) {
                    // A feature whose polygon fails to build is skipped, and the remaining
                    // features still register.
                    e.printStackTrace();
                }
            }
        }
    }

    private void continueAfterAddingGeofences() {
        // Cleared so that stop() no longer cancels a finished task.
        registerTask = null;
        // for sent of origin and destination, see if they are in different zones
        // if they are, the zone change can be made at a waypoint POI
        //  - do not need to do the following steps if destination is in same region, route straight
        //  - if destination and user in same region, route straight, regardless of building
        //  - if destination and user in different regions, route must go via waypoints (transit or public exit),
        //    regardless of building
        userPoint = new Point(getUserInfo()); // user position is probed from Geofencing API and the user geofence info is stored
        destinationPoint = new Point(getDestinationInfo());

        if (needsWaypoint(userPoint, destinationPoint)) {
            // if destination and user in different regions, build route must go via waypoints (transit or public exit)
            // regardless of building.
            loadWaypoint();
        } else {
            if (listener != null) {
                // Without an explicit start, the fused user location is used, and it must carry
                // the same building id extra.
                String origBuildingId = start != null
                        ? start.getExtras().get("com.fenrelio.location.building_id").toString()
                        : FusedLocationProviderApi.Api.get().getUserLocation().getExtras().get("com.fenrelio.location.building_id").toString();
                boolean needToRouteThroughLinkBridge = needsToRouteThroughLinkBridge(origBuildingId);
                if (needToRouteThroughLinkBridge) {
                    if (listener != null) {
                        RoutePlan.Builder builder = createBuilder(destination, destName);
                        builder.waypoints(getLinkBridgeWaypoints(origBuildingId));
                        if (start != null) {
                            builder.origin(start);
                        }
                        listener.onRoutePlanReady(builder.build());
                    }
                } else {
                    RoutePlan.Builder builder = createBuilder(destination, destName);
                    if (start != null) {
                        builder.origin(start);
                    }
                    listener.onRoutePlanReady(builder.build());
                }
            }
        }
    }

    /**
     * True only for the four pairs of Jewel with T2 or T3, in either direction.
     * getLinkBridgeWaypoints must cover the same pairs, or the plan is built with no bridge
     * waypoint.
     */
    private boolean needsToRouteThroughLinkBridge(@NonNull String origBuildingId) {
        if (destinationBuildingId.equals("changi-jewel") &&
                origBuildingId.equals("changi-t2")) {
            return true;

        }
        else if (destinationBuildingId.equals("changi-jewel") &&
                origBuildingId.equals("changi-t3")) {
            return true;
        }
        else if (destinationBuildingId.equals("changi-t2") &&
                origBuildingId.equals("changi-jewel")) {
            return true;
        }
        else if (destinationBuildingId.equals("changi-t3") &&
                origBuildingId.equals("changi-jewel")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new list holding one fixed waypoint for each of the four bridge pairs, and an
     * empty list for any other pair.
     */
    private List<Waypoint> getLinkBridgeWaypoints(String origBuildingId) {
        List<Waypoint> list = new ArrayList<>();
        if (destinationBuildingId.equals("changi-jewel") &&
                origBuildingId.equals("changi-t2")) {
            list.add(new Waypoint(
                    Utils.createLocation("routeplanner", 1.359651339695347, 103.99029133454792, "changi-jewel", 2),
                    "Continue to Jewel"));

        }
        else if (destinationBuildingId.equals("changi-t2") &&
                origBuildingId.equals("changi-jewel")) {
            list.add(new Waypoint(
                Utils.createLocation("routeplanner",1.3577416177976431 , 103.9896770731857, "changi-t2", 4),
                    "Continue to T2"));

        }
        else if (destinationBuildingId.equals("changi-jewel") &&
                origBuildingId.equals("changi-t3")) {
            list.add(new Waypoint(
                    Utils.createLocation("routeplanner", 1.3602642383317658, 103.98898885503854, "changi-jewel", 1),
                    "Continue to Jewel"));
        }
        else if (destinationBuildingId.equals("changi-t3") &&
                origBuildingId.equals("changi-jewel")) {
            list.add(new Waypoint(
                    Utils.createLocation("routeplanner", 1.3581820981968633, 103.98743126492411, "changi-t3", 2),
                    "Continue to T3"));
        }

        return list;

    }

    /**
     * Retuns the user's current location geofence information as a String. Geofence information
     * is in the form "{side}_{building_id}_{floor_level}". E.g. Transit_changi-t2_1
     *
     * @return the String presentation of the user's current location geofence info or "" if the
     *     user did not hit any of the pre-registered geofences
     */
    private
    @NonNull
    String getUserInfo() {
        Location location = start != null ? start : FusedLocationProviderApi.Api.get().getUserLocation();
        if (location != null) {
            // The first matching geofence in hitTest order wins when zones overlap.
            for (Geofence geofence : GeofencingApi.getApi(context).hitTest(location)) {
                //NOTE: added changi-helper, so that it take changi fence only
                //not the FenreLio fence
                if (geofence.getRequestId().startsWith("changi-helper-")) {
                    String info = geofence.getInfo();
                    return info;
                }
            }
        }
        // Returning "" here makes Point mark both fields as error, which leads to a straight
        // route.
        return "";
    }

    private
    @NonNull
    String getDestinationInfo() {
        for (Geofence geofence : GeofencingApi.getApi(context).hitTest(destination)) {
            //NOTE: added changi-helper, so that it take changi fence only
            //not the FenreLio fence

            if (geofence.getRequestId().startsWith("changi-helper-")) {
                return geofence.getInfo();
            }
        }
        return "";
    }

    /**
     * Checks whether the user and destination points are on different sides, regardless of building.
     *
     * @param p1 first point
     * @param p2 second point
     * @return true if given points need to be connected via a transit entry/exit waypoint
     * and false otherwise
     */
    private boolean needsWaypoint(@NonNull Point p1, @NonNull Point p2) {
        // If either end hit no registered geofence, the route goes straight instead of guessing a
        // side.
        if (p1.side.compareTo(ERROR) == 0 || p2.side.compareTo(ERROR) == 0) {
            return false;
        }
        // A waypoint is needed whenever the side differs, regardless of building.
        return p1.side.compareTo(p2.side) != 0;
    }

    private void loadWaypoint() {
        String buildingRef = null;
        String[] tags = null;
        // Only Transit-to-Public and Public-to-Transit are handled. Any other pair of side names
        // leaves buildingRef null, so no query is made and onRoutePlanReady is not called for this
        // request.
        if (userPoint.side.compareTo(TRANSIT) == 0 && destinationPoint.side.compareTo(PUBLIC) == 0) {
            // need to route user to exit transit area first
            // use user buildingRef (= current transit area)
            buildingRef = userPoint.buildingRef;
            // Leaving transit looks up exits in the user's building. Entering transit looks up
            // entries in the destination's building.
            tags = new String[]{ "transit_exit" };

        } else if (userPoint.side.compareTo(PUBLIC) == 0 && destinationPoint.side.compareTo(TRANSIT) == 0) {
            // need to route user to entry to transit building
            // use destination buildingRef (= transit area where destination is in)
            buildingRef = destinationPoint.buildingRef;
            tags = new String[]{ "transit_entry" };
        }
        if (buildingRef != null && tags != null) {
            // get the relevant transit entry/exit POIs

            MetaQuery query = new MetaQuery.Builder(context, MetaQuery.DataType.POINTS_OF_INTEREST)
                    .name(LOAD_ID_WAYPOINTS)
                    .building(buildingRef)
                    .withAnyTags(tags)
                    .build();
            MetaLoader.load(query, this);
        }
    }


    private static class Point {
        private final String side;
        private final String buildingRef;



        @Override
        public String toString() {
            return Point.class.getSimpleName() + "@" + Integer.toHexString(hashCode()) +
                    " [side=" + side + ", buildingRef=" + buildingRef + "]";
        }

        /**
         * Parses the info string built in registerGeofenceAreas as title_building_floor. For
         * example "Transit_changi-t2_1" gives side "Transit" and buildingRef "changi-t2". The
         * title must not contain "_", or the building ends up in the wrong field. An empty string
         * from getUserInfo or getDestinationInfo has no separator, so both fields become "error".
         */
        private Point(String info) {
            Timber.tag(TAG).i("Point: info: "+info);
            // expecting info as {side}_{buildingRef}_{floor} i.e. Transit_changi-t2_1
            // but if couldn't parse, mark as "error" (to avoid npe)
            if (info.contains(SEPARATOR)) {
                String[] array = info.split(SEPARATOR);
                side = array[0];
                buildingRef = array[1];
            } else {
                side = ERROR;
                buildingRef = ERROR;
            }
        }
    }

    public void setMap(FenrelioMap map) {
        this.map = map;
    }


    private
    @NonNull
    List<Waypoint> getWaypoint(@NonNull MetaQueryResult result) {
        List<Waypoint> list = new ArrayList<>();
        // On a failed query the list stays empty, and the plan is still delivered without
        // waypoints.
        if (!result.hasError()) {

            // Leaving Jewel for T2 or T3, the link bridge waypoint is placed before the transit
            // entry or exit, since the list order is the order handed to the plan.
            if (userPoint.buildingRef.contains("changi-jewel") &&
                    (destinationBuildingId.equals("changi-t3") || destinationBuildingId.equals("changi-t2"))) {
                list = getLinkBridgeWaypoints(userPoint.buildingRef);
            }

            // only transit entrance/exit points relevant for the current task
            if (result.getMetaFeatures().size() == 1) {
                list.add(new Waypoint(result.getMetaFeatures().get(0)));
            } else if (result.getMetaFeatures().size() == 2) {
                Location origin = start != null
                        ? start
                        : FusedLocationProviderApi.Api.get().getUserLocation();
                MetaFeature f1 = result.getMetaFeatures().get(0);
                MetaFeature f2 = result.getMetaFeatures().get(1);
                Location wp1 = new Location("routeplanner");
                wp1.setLatitude(f1.getLatitude());
                wp1.setLongitude(f1.getLongitude());
                Location wp2 = new Location("routeplanner");
                wp2.setLatitude(f2.getLatitude());
                wp2.setLongitude(f2.getLongitude());
                double distance1 = destination.distanceTo(wp1) + origin.distanceTo(wp1);
                double distance2 = destination.distanceTo(wp2) + origin.distanceTo(wp2);
                // Picks the entry or exit with the smaller sum of origin-to-waypoint plus
                // waypoint-to-destination. For example 120 m + 300 m = 420 m against 200 m + 150 m
                // = 350 m selects f2. Equal sums also select f2.
                MetaFeature selected = distance1 < distance2 ? f1 : f2;
                if (map != null) {
                    map.addAnnotation(AnnotationOptionsFactory.createAnnotationOptions(selected));
                }
                list.add(new Waypoint(selected));
            }

            // Heading into Jewel from T2 or T3, the link bridge waypoint is appended after the
            // entry or exit.
            if (destinationBuildingId.equals("changi-jewel") &&
                    (userPoint.buildingRef.equals("changi-t2") || userPoint.buildingRef.equals("changi-t3"))) {
                list.addAll(getLinkBridgeWaypoints(userPoint.buildingRef));
            }
        }
        return list;
    }

    public interface Listener {
        /**
         * Callback for when route plan is ready.
         *
         * @param routePlan the now ready to use route plan
         */
        void onRoutePlanReady(@NonNull RoutePlan routePlan);
    }

    /**
     * Registers geofences off the main thread. The weak reference keeps the task from holding the
     * planner. If the planner has been collected, the next stage is skipped and no plan is
     * delivered.
     */
    private static class RegisterGeofenceTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<RoutePlanner> ref;
        private final MetaQueryResult result;
        private long startedAtMs;

        private RegisterGeofenceTask(@NonNull RoutePlanner planner, @NonNull MetaQueryResult result) {
            ref = new WeakReference<>(planner);
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            startedAtMs = System.currentTimeMillis();
            Monitor.add("[ DEBUG ]", "REGISTERING GEOFENCES");
            if (ref.get() != null) {
                ref.get().registerGeofenceAreas(result);
            }
            Monitor.add("[ DEBUG ]", "add geofence took: " + Utils.toDurationSince(startedAtMs));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (ref.get() != null) {
                ref.get().continueAfterAddingGeofences();
            }
        }

        /**
         * After cancel(true) from stop(), onCancelled runs instead of onPostExecute. The plan is
         * then not continued, and the geofences added so far are removed on another background
         * task.
         */
        @Override
        protected void onCancelled() {
            if (ref.get() != null) {
                new UnRegisterGeofenceTask(ref.get()).execute();
            }
        }
    }

    private static class UnRegisterGeofenceTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<RoutePlanner> ref;

        private UnRegisterGeofenceTask(@NonNull RoutePlanner planner) {
            ref = new WeakReference<>(planner);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (ref.get() != null) {
                ref.get().unregisterGeofences();
            }
            return null;
        }
    }

    public void stop() {
        // Only a registration still in progress is cancelled, which leads to unregistering. Once
        // continueAfterAddingGeofences has run, registerTask is null and the geofences remain
        // registered.
        if (registerTask != null) {
            registerTask.cancel(true);
        }
        MetaLoader.removeListener(this);
        // Clearing the listener suppresses the callback from any load that still completes.
        listener = null;
    }
    private void unregisterGeofences() {
        // all this heavy work need not to be done in main UI Thread hence UnRegisterGeofenceTask
        GeofencingApi api = GeofencingApi.getApi(context);
        for (Geofence g : geofences) {
            api.removeGeofence(g.getRequestId());
        }
        // Clearing the list lets a later createPlan register the geofences again.
        geofences.clear();
    }
    public String getDestName() {
        return destName;
    }

}
