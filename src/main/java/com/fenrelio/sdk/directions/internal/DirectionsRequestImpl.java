/*
 * Holds the inputs of one directions request and runs the route search on an AsyncTask that drives
 * a native solver. start cancels any earlier task and launches a new one on the thread-pool
 * executor. The task sets the origin and destinations, loops over the solver's start and
 * next-route calls, and loads a route tile whenever the solver asks for one. It turns each found
 * route into a Route, and the result, error or cancellation travels back in an Output that also
 * carries the solver, so the main-thread callbacks can free it and notify the listener. The task
 * field is shared between request and task: non-null means a calculation is running, and a task
 * clears it only if it is still the current one.
 */
package com.fenrelio.sdk.directions.internal;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.fenrelio.sdk.directions.DirectionsApi;
import com.fenrelio.sdk.directions.DirectionsException;
import com.fenrelio.sdk.directions.DirectionsListener;
import com.fenrelio.sdk.directions.DirectionsRequest;
import com.fenrelio.sdk.directions.Route;
import com.fenrelio.sdk.internal.jni.NativeDirections;
import com.fenrelio.sdk.internal.jni.NativeDirectionsConstants;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_directions_manager;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_directions_solver;
import com.fenrelio.sdk.utils.internal.FileLoader;
import com.fenrelio.sdk.utils.internal.FileQueryFactory;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A request for Fenrelio Directions API.
 */
public final class DirectionsRequestImpl implements DirectionsRequest {
    private static final String TAG = DirectionsRequestImpl.class.getSimpleName();

    private final Date departureDate;
    private final Date arrivalDate;
    private final Location source;
    private final List<Location> destinations;
    private final int transportType;
    private final boolean shouldRequestAlternateRoutes;

    /**
     * The running calculation, or null when idle. start sets it, and a task's completion callbacks
     * clear it only when it still equals that task, so a cancelled older task cannot clear a newer
     * one.
     */
    private DirectionsCalculationAsyncTask task = null;
    private boolean useAccessibility;

    /**
     * The destinations list is kept by reference, and tasks started later read that same list.
     */
    public DirectionsRequestImpl(Location source, List<Location> destinations, int transportType, boolean shouldRequestAlternateRoutes, Date departureDate, Date arrivalDate, boolean useAccessibility) {
        this.source = source;
        this.destinations = destinations;
        this.transportType = transportType;
        this.shouldRequestAlternateRoutes = shouldRequestAlternateRoutes;
        this.departureDate = departureDate;
        this.arrivalDate = arrivalDate;
        this.useAccessibility = useAccessibility;
    }

    @Override
    public String toString() {
        return DirectionsRequestImpl.class.getSimpleName() + "@" + Integer.toHexString(hashCode())
                + " [task=" + task + "]";
    }

    /**
     * An existing task is cancelled before it is replaced, so this request references at most one
     * task. THREAD_POOL_EXECUTOR lets requests run in parallel instead of queuing on AsyncTask's
     * default serial executor.
     */
    public void start(Context context, DirectionsListener listener, SWIGTYPE_p_sp_directions_manager ctx) {
        // Stop existing task if any..
        if (task != null) {
            task.cancel(true);
        }
        task = new DirectionsCalculationAsyncTask(ctx, context, this, source, destinations, useAccessibility, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the solver which tile it needs, fetches that tile through a FileLoader with a run-time
     * cache, and passes the file path to the solver. A non-zero return from add_tile_data becomes
     * a DirectionsException, which work reports as the request's error. When no file comes back,
     * the tile is reported to the solver as missing by its numeric id, so the resource string must
     * parse as a long.
     */
    private static void loadTile(Context context, SWIGTYPE_p_sp_directions_solver solver) throws DirectionsException {
        String resource = NativeDirections.sp_directions_solver_needed_resource(solver);
        Monitor.add("[ROUTING]", "needs route tile: " + resource);

        FileLoader loader = FileLoader.createWithRunTimeCache(context);
        FileLoader.Result result = loader.get(FileQueryFactory.createRouteTileQuery(context, resource));

        if (result.file != null) {
            int tile = NativeDirections.sp_directions_solver_add_tile_data(solver, result.file.getAbsolutePath());
            Monitor.add("[ROUTING]", "tile added: " + resource);
            if (tile != 0) {
                throw new DirectionsException("invalid route tile: " + result.file.getAbsolutePath());
            }
        } else {
            Monitor.add("[ ERROR ]", "failed to load route: " + result.status);
            NativeDirections.sp_directions_solver_add_tile_missing(solver, Long.parseLong(resource));
        }
    }

    /**
     * Cancels the directions request.
     */
    @Override
    public void cancel() {
        // Besides cancelling the task, this also asks DirectionsApi to drop the request. task
        // stays set until the task's onCancelled runs, so isCalculating can still return true for
        // a short time afterwards.
        if (task != null) {
            task.cancel(true);
        }
        DirectionsApi.getInstance().cancelTask(this);
    }

    /**
     * Returns whether the directions request is currently calculating in WorkerThread.
     *
     * @return true when route is being build, false otherwise.
     */
    @Override
    public boolean isCalculating() {
        return task != null;
    }

    /**
     * Keeps its own references to the request inputs. locationsById maps the point ids returned by
     * the solver in applyConfig back to the caller's Location objects, so each generated route can
     * name its destination.
     */
    private static class DirectionsCalculationAsyncTask extends AsyncTask<Void, Void, Output> {
        private final List<Location> destinations;
        private final SWIGTYPE_p_sp_directions_manager ctx;
        private final Location source;
        private final Context context;
        private final DirectionsRequestImpl request;
        private final DirectionsListener listener;
        private final String name;
        private final Map<Long, Location> locationsById = new HashMap<>();

        private final boolean useAccessibility;

        private DirectionsCalculationAsyncTask(final SWIGTYPE_p_sp_directions_manager ctx, final Context context, final DirectionsRequestImpl request, Location source, List<Location> destinations, boolean useAccessibility, DirectionsListener listener) {
            this.request = request;
            this.ctx = ctx;
            this.context = context;
            this.source = source;
            this.destinations = destinations;
            this.listener = listener;
            // Built once from the destinations and used only by toString.
            this.name = generateThreadName();
            this.useAccessibility = useAccessibility;
        }

        @Override
        public String toString() {
            return DirectionsCalculationAsyncTask.class.getSimpleName() + "@"
                    + Integer.toHexString(hashCode())
                    + " [source=" + Utils.prettifyLocationString(source)
                    + ", name=" + name + "]";
        }

        @Override
        protected DirectionsRequestImpl.Output doInBackground(Void... ignored) {
            // A null output means there is nothing to free or report in either completion
            // callback.
            if (request == null) {
                return null;
            }

            return work();
        }

        @NonNull
        private DirectionsRequestImpl.Output work() {

            // A null manager is rejected before any solver is created.
            if (ctx == null) {
                throw new IllegalStateException("You must call FenrelioClient.start() first!");
            }

            Monitor.add("[ROUTING]", "requested: " + request);

            // Each task creates one solver. Every return inside the try puts it into Output, so
            // that onPostExecute or onCancelled can free it.
            SWIGTYPE_p_sp_directions_solver solver = NativeDirections.sp_directions_manager_new_solver(ctx, useAccessibility ? 1 : 0);
            final RouteObjectGenerator routeObjectGenerator = new RouteObjectGenerator(solver);
            final List<Route> routes = new LinkedList<>();

            try {
                applyConfig(solver);

                // Setup source and destinations.
                int result;
                // start can ask for tiles several times: each NEED_RESOURCE loads one tile and
                // retries. A cancel noticed between retries returns an Output with neither a
                // response nor an error.
                while (true) {
                    result = NativeDirections.sp_directions_solver_start(solver);
                    if (result == NativeDirectionsConstants.SP_DIRECTIONS_SOLVE_NEED_RESOURCE) {
                        if (isCancelled()) {
                            return new DirectionsRequestImpl.Output(solver, null, null);
                        }

                        loadTile(context, solver);
                    } else {
                        break;
                    }
                }
                // Any other non-zero start code ends the request, with the code put in the error
                // message.
                if (result != 0) {
                    Monitor.add("[ROUTING]", "route search failed (1): " + result + ", " + request);
                    return new DirectionsRequestImpl.Output(solver, null, new DirectionsException("Failed to initiate route search. Code " + result));
                }

                // Each next_route call either needs a tile, yields one route or ends the search.
                // The generator reads the current route from the solver, so it must run before the
                // next call. Cancellation is checked after every call, so a route found at that
                // moment is dropped.
                while (true) {
                    result = NativeDirections.sp_directions_solver_next_route(solver);

                    if (isCancelled()) {
                        return new DirectionsRequestImpl.Output(solver, null, null);
                    } else if (result == NativeDirectionsConstants.SP_DIRECTIONS_SOLVE_NEED_RESOURCE) {
                        loadTile(context, solver);
                    } else if (result == NativeDirectionsConstants.SP_DIRECTIONS_SOLVE_ROUTE_FOUND) {
                        routes.add(routeObjectGenerator.generate(locationsById));
                    } else {
                        break;
                    }
                }

                // NO_MORE is the normal end. Any other code is logged, but routes found before it
                // are still returned, so an error reaches the listener only when the list is
                // empty.
                if (result == NativeDirectionsConstants.SP_DIRECTIONS_SOLVE_NO_MORE) {
                    // Yay. Route(s) found.
                    if (routes.size() == 0) {
                        return new DirectionsRequestImpl.Output(solver, null, new DirectionsException("No routes found"));
                    }
                } else {
                    // Sorry, route not found.
                    Monitor.add("[ROUTING]", "route search failed (2): " + result);
                    if (routes.size() == 0) {
                        return new DirectionsRequestImpl.Output(solver, null, new DirectionsException("No routes found"));
                    }
                }

                if (isCancelled()) {
                    return new DirectionsRequestImpl.Output(solver, null, null);
                }

                return new DirectionsRequestImpl.Output(solver, new DirectionsResponseImpl(source, routes), null);

            } catch (DirectionsException e) {
                return new DirectionsRequestImpl.Output(solver, null, e);

            } catch (Exception e) {
                DirectionsException de = new DirectionsException("Unexpected exception", e);
                return new DirectionsRequestImpl.Output(solver, null, de);
            }
        }

        /**
         * Runs on the main thread. The solver is freed before the listener is called.
         */
        @Override
        protected void onPostExecute(DirectionsRequestImpl.Output output) {
            if (output != null) {
                NativeDirections.sp_directions_manager_free_solver(ctx, output.solver);

                if (output.response != null) {
                    Monitor.add("[ROUTING]", "resolved: " + request);
                    listener.onDirections(output.response);

                } else if (output.exception != null) {
                    listener.onDirectionsError(output.exception);
                }
            }

            // Cleared only if no newer task has replaced this one.
            if (request != null && request.task == this) {
                request.task = null;
            }
        }

        @Override
        protected void onCancelled(final Output output) {
            if (request != null) {
                Monitor.add("[ROUTING]", "cancelled: " + request);

                if (output != null) {
                    NativeDirections.sp_directions_manager_free_solver(ctx, output.solver);
                    listener.onCancelled(request);
                }

                if (request.task == this) {
                    request.task = null;
                }
            }
        }

        /**
         * Origin is optional; destinations are added in list order. Level comes from the
         * "com.fenrelio.location.level" extra and defaults to 0.
         */
        private void applyConfig(SWIGTYPE_p_sp_directions_solver solver) {
            if (source != null) {
                long id = NativeDirections.sp_directions_solver_set_origin(solver, source.getLatitude(), source.getLongitude(), source.getExtras() != null ? source.getExtras().getInt("com.fenrelio.location.level", 0) : 0);
                locationsById.put(id, source);
            }
            for (Location l : destinations) {
                long id = NativeDirections.sp_directions_solver_add_destination(solver, l.getLatitude(), l.getLongitude(), l.getExtras() != null ? l.getExtras().getInt("com.fenrelio.location.level", 0) : 0);
                locationsById.put(id, l);
            }
        }

        /**
         * Example: for destinations a and b this gives "R->" + pretty(a) + " " + metaA + ", " +
         * pretty(b) + " " + metaB. The meta part is empty when a Location has no extras.
         */
        private String generateThreadName() {
            StringBuilder sb = new StringBuilder();
            sb.append("R->");

            for (Location l : destinations) {
                sb.append(Utils.prettifyLocationString(l));
                sb.append(" ");
                sb.append(l.getExtras() != null ? l.getExtras().getString("com.fenrelio.location.meta", "") : "");

                if (destinations.indexOf(l) != (destinations.size()-1)) {
                    sb.append(", ");
                }
            }

            return sb.toString();
        }
    }

    /**
     * Carries the solver back to the main thread with at most one of a response or an exception.
     * Both are null when a cancel was noticed inside work.
     */
    private static class Output {
        private final SWIGTYPE_p_sp_directions_solver solver;
        private final DirectionsResponseImpl response;
        private final DirectionsException exception;

        private Output(SWIGTYPE_p_sp_directions_solver solver, DirectionsResponseImpl response, DirectionsException exception) {
            this.solver = solver;
            this.response = response;
            this.exception = exception;
        }
    }
}
