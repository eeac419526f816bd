package com.fenrelio.sdk.directions.internal;

import android.location.Location;
import android.util.Log;

import com.fenrelio.sdk.directions.Route;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.internal.jni.NativeDirections;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_directions_solver;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class used to generate {@link RouteStepImpl} object.
 */
public class RouteObjectGenerator {

    private static final String TAG = RouteObjectGenerator.class.getSimpleName();

    /**
     * Duration is metres times this factor: 100 m by bus adds 20, and 100 m walking adds 100.
     */
    private static final float BUS_SPEED_MULTIPLIER = .2f;
    private static final float WALK_SPEED_MULTIPLIER = 1f;

    private final SWIGTYPE_p_sp_directions_solver solver;

    public RouteObjectGenerator(SWIGTYPE_p_sp_directions_solver solver) {
        this.solver = solver;
    }

    /**
     * Precondition: the solver has just reported a found route. Source points, distance and time
     * accumulate across native steps. Each turn-like action ends a RouteStep and resets the
     * accumulators, and the remainder becomes a final "continue" step.
     */
    public Route generate(Map<Long, Location> locationsById) throws JSONException {
        List<RouteStep> steps = new LinkedList<>();
        List<double[]> sharedCoordinates = new LinkedList<>();
        float distanceToGo = 0;
        float timeToGo = 0;
        // Kept across iterations, so the closing dst length uses the last native step's
        // multiplier.
        float mult = 1f;
        final int stepCount = NativeDirections.sp_directions_solver_route_step_count(solver);
        for (int i = 0; i < stepCount; i++) {
            // The get_* getters read the loaded step, so this must come first.
            NativeDirections.sp_directions_solver_route_step_load(solver, i);
            // Retrieve geometry of this step.
            sharedCoordinates.add(new double[] {
                    NativeDirections.sp_directions_solver_route_step_get_src_lat(solver),
                    NativeDirections.sp_directions_solver_route_step_get_src_lon(solver),
                    NativeDirections.sp_directions_solver_route_step_get_src_lvl(solver)
            });
            distanceToGo += NativeDirections.sp_directions_solver_route_step_get_src_length_m(solver);

            String instruction = NativeDirections.sp_directions_solver_route_step_get_instruction(solver);

            // check if travel type is bus and set multiplier for timeToGo accordingly
            if (instruction != null && !instruction.isEmpty()) {
                JSONObject instructionObject = new JSONObject(instruction);

                if (instructionObject.has("action_properties")) {
                    JSONObject properties = instructionObject.getJSONObject("action_properties");
                    String travelType = properties.optString("travel_type");

                    mult = (travelType != null && travelType.equals("bus")) ? BUS_SPEED_MULTIPLIER : WALK_SPEED_MULTIPLIER;
                } else {
                    mult = WALK_SPEED_MULTIPLIER;
                }
            } else {
                mult = WALK_SPEED_MULTIPLIER;
            }

            // Same source length as the distance, scaled by the step's travel multiplier.
            timeToGo += NativeDirections.sp_directions_solver_route_step_get_src_length_m(solver) * mult;
            
            // Instruction?
            if (instruction != null && !instruction.isEmpty()) {
                JSONObject instructionObject = new JSONObject(instruction);
                JSONObject actionProperties = null;
                if (instructionObject.has("action_properties")) {
                    actionProperties = instructionObject.getJSONObject("action_properties");
                }

                String action = instructionObject.getString("action");
                if (!action.isEmpty() &&
                        // These get special treatment, they do not emit an instruction, but write the start of a single-edge step.
                        // Otherwise, we will flush the step on every floor change.
                        !action.equals(NativeDirections.SP_DIRECTIONS_ACTION_CONTINUE) &&
                        !action.equals(NativeDirections.SP_DIRECTIONS_ACTION_NONE) &&
                        !action.equals(NativeDirections.SP_DIRECTIONS_ACTION_GO_DOWN) &&
                        !action.equals(NativeDirections.SP_DIRECTIONS_ACTION_GO_UP)) {
                    // The instruction refers to the step following the one we are currently at.
                    // Example: Route goes from:
                    //   A --- through B to C.
                    // The description is retrieved on step C.0, and refers to the maneuver at B, which the route goes _through_.
                    // Similarly, the icon refers to the icon to the left for a left turn, but to the right for a right turn.
                    // So we must add the "through" coordinate at the end of this action, but continue treat the point as the dst for the next action.
                    sharedCoordinates.add(new double[] {
                            NativeDirections.sp_directions_solver_route_step_get_through_lat(solver),
                            NativeDirections.sp_directions_solver_route_step_get_through_lon(solver),
                            NativeDirections.sp_directions_solver_route_step_get_through_lvl(solver),
                    });
                    // Generate the route step.
                    steps.add(new RouteStepImpl(generateJSON(sharedCoordinates,
                            instructionObject.getString("action"),
                            actionProperties, distanceToGo, timeToGo)));

                    // The shared coordinates are used by following step.
                    sharedCoordinates.clear();
                    // Coordinates are cleared too, so the next step starts from its own source
                    // point.
                    distanceToGo = 0;
                    timeToGo = 0;
                }
            }
        }

        // Add last step
        NativeDirections.sp_directions_solver_route_step_load(solver, stepCount-1);
        // Assumes at least one native step. The last loaded step adds its through and dst points
        // after the accumulated sources.
        sharedCoordinates.add(new double[] {
                NativeDirections.sp_directions_solver_route_step_get_through_lat(solver),
                NativeDirections.sp_directions_solver_route_step_get_through_lon(solver),
                NativeDirections.sp_directions_solver_route_step_get_through_lvl(solver),
        });
        sharedCoordinates.add(new double[]{
                NativeDirections.sp_directions_solver_route_step_get_dst_lat(solver),
                NativeDirections.sp_directions_solver_route_step_get_dst_lon(solver),
                NativeDirections.sp_directions_solver_route_step_get_dst_lvl(solver)
        });
        // The dst leg is counted only here, once per route.
        distanceToGo += NativeDirections.sp_directions_solver_route_step_get_dst_length_m(solver);
        timeToGo += NativeDirections.sp_directions_solver_route_step_get_dst_length_m(solver) * mult;

        // The closing step always has action "continue" and no action properties.
        steps.add(new RouteStepImpl(generateJSON(sharedCoordinates, "continue", null, distanceToGo, timeToGo)));

        // Null if the last dst id is not one of the ids registered in applyConfig.
        final Location destination = locationsById.get(NativeDirections.sp_directions_solver_route_step_get_dst_point_id(solver));
        
        return new RouteImpl(destination, steps);
    }

    /**
     * Points are kept as [lat, lon, lvl] but written as [lon, lat, lvl], the GeoJSON order: {60.1,
     * 24.9, 2} becomes [24.9, 60.1, 2].
     */
    private static JSONObject generateJSON(List<double[]> coordinates, String action, JSONObject actionProperties, float distanceToGo, float timeToGo) throws JSONException {
        JSONObject polyline = new JSONObject();
        JSONObject geometry = new JSONObject();
        JSONObject properties = new JSONObject();

        polyline.put("type", "Feature");
        polyline.put("properties", properties);

        properties.put("distance", distanceToGo);
        properties.put("duration", timeToGo);
        properties.put("action", action);
        if (action != null) {
            properties.put("action_properties", actionProperties);
        }

        geometry.put("type", "LineString");
        JSONArray coordinatesJSON = new JSONArray();
        for (double[] coordinate : coordinates) {
            JSONArray point = new JSONArray();
            point.put(coordinate[1]);
            point.put(coordinate[0]);
            point.put(coordinate[2]);
            coordinatesJSON.put(point);
        }
        geometry.put("coordinates", coordinatesJSON);
        polyline.put("geometry", geometry);

        return polyline;
    }

    /**
     * Reads the currently loaded step, so it is meaningful only after route_step_load.
     */
    private void logEdge() {
        Log.i(TAG, "== " +
                NativeDirections.sp_directions_solver_route_step_get_src_point_id(solver) + "->" +
                NativeDirections.sp_directions_solver_route_step_get_through_point_id(solver) + "->" +
                NativeDirections.sp_directions_solver_route_step_get_dst_point_id(solver) + " ==");

        Log.i(TAG, String.format(Locale.US," - Lengths %.1fm -> %.1fm",
                NativeDirections.sp_directions_solver_route_step_get_src_length_m(solver),
                NativeDirections.sp_directions_solver_route_step_get_dst_length_m(solver)));

        // Instruction?
        String instruction = NativeDirections.sp_directions_solver_route_step_get_instruction(solver);
        Log.i(TAG, " - Instruction " + instruction);
    }
}
