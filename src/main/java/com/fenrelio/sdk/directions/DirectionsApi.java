/*
 * Singleton front end to a native directions manager that alloc creates over the cached
 * "routes.db" file and free releases. A route request starts at once against the current route
 * data. When a newer all-routes file is available, the request is queued and a single background
 * task reloads the native tile store from that file. When that task finishes, its post-execute
 * step starts every queued request and clears the task field so that a later reload can run.
 * updateRouteDatabase triggers the same reload, and downloads the file first when no local copy
 * exists.
 */
package com.fenrelio.sdk.directions;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrelio.sdk.common.Accessor;
import com.fenrelio.sdk.common.internal.NativeLogger;
import com.fenrelio.sdk.directions.internal.DirectionsRequestImpl;
import com.fenrelio.sdk.internal.jni.NativeDirections;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_directions_manager;
import com.fenrelio.sdk.utils.internal.BackgroundFileUpdater;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.FileLoader;
import com.fenrelio.sdk.utils.internal.FileQuery;
import com.fenrelio.sdk.utils.internal.FileQueryFactory;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DirectionsApi {
    private static final String TAG = DirectionsApi.class.getSimpleName();
    private static DirectionsApi INSTANCE;

    static {
        // Runs when the class is first loaded and hands Accessor a DirectionsApiAccessor, whose
        // alloc and free forward to this singleton.
        Accessor.setDirectionsApiDefault(new DirectionsApiAccessor());
    }

    /**
     * Native manager handle, null until alloc. It is passed to every native call and copied into
     * each PendingRequest when the request is queued.
     */
    private SWIGTYPE_p_sp_directions_manager ctx = null;

    // Scheduled task which updates route tiles.
    private UpdateAllRoutesAsyncTask updateAllRoutesAsyncTask = null;

    // Use thread safe extension of Set.
    // Stores requests which wait for the route database update to finish.
    private Set<PendingRequest> pendingRequests =
        new CopyOnWriteArraySet<>();
    private NativeLogger nativeLogger;

    // Access to this class is through this public static method.
    public static DirectionsApi getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DirectionsApi();
        }

        return INSTANCE;
    }

    // Prevent this class from being instantiated.
    private DirectionsApi() {
    }

    /**
     * Initialises the freshly allocated manager with the cached routes.db path, the current time
     * and the logger's native handle. The logger is kept in a field so that free can delete it.
     */
    void alloc(final Context context) {
        nativeLogger = new NativeLogger();
        ctx = NativeDirections.sp_directions_manager_init(NativeDirections.sp_directions_manager_alloc(),
            FileCache.getFilePath("routes.db"), System.currentTimeMillis(), nativeLogger.get());
    }

    /**
     * Waits for a running update to finish, then drops queued requests without starting them or
     * notifying their listeners.
     */
    void free(final Context context) {
        // Blocks until a running reload finishes. An interrupt is re-flagged on the thread, and
        // any other failure of the task is ignored before the task field is dropped.
        if (updateAllRoutesAsyncTask != null) {
            try {
                updateAllRoutesAsyncTask.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception ignored) {
            }
            updateAllRoutesAsyncTask.cancel(true);
            updateAllRoutesAsyncTask = null;
        }
        nativeLogger.delete();
        NativeDirections.sp_directions_manager_free(ctx);

        pendingRequests.clear();

    }

    /**
     * Initiates route calculation with options specified in the request. If the route database
     * has an update available, the request is started after the update has finished.
     *
     * @param context                 context
     * @param directionsRequestParam  request object specifying all routing parameters.
     * @param callback                callback will be executed when route is calculated.
     * @return the started request
     */
    public DirectionsRequest startCalculatingDirections(Context context, DirectionsRequest directionsRequestParam, DirectionsListener callback) {
        // The cast requires a request built by DirectionsRequest.Builder, since any other
        // implementation throws ClassCastException.
        final boolean updateAvailable = BackgroundFileUpdater.isAllRoutesUpdateAvailable(context);
        final DirectionsRequestImpl request = (DirectionsRequestImpl) directionsRequestParam;

        // When an update is available, the request is queued and the reload is started. If a
        // reload is already running, startUpdater does nothing and the request waits for that
        // reload instead. Otherwise, an existing local file is refreshed in the background while
        // the request runs on the data already loaded.
        if (updateAvailable) {
            pendingRequests.add(new PendingRequest(context, ctx, request, callback));
            startUpdater(BackgroundFileUpdater.getUpdatedAllRoutes(context));
        } else {
            if (FileQueryFactory.getAllRoutesFile(context).exists()) {
                BackgroundFileUpdater.updateFile(FileQueryFactory.createAllRoutesQuery(context));
            }
            request.start(context, callback, ctx);
        }

        return request;
    }

    /**
     * Update route info in-memory db from local file or from server when we don't have local file.
     *
     * @param context context
     */
    public void updateRouteDatabase(Context context) {
        // Three cases apply: load an available newer file, refresh an existing local file in the
        // background, or download the file when none exists.
        if (BackgroundFileUpdater.isAllRoutesUpdateAvailable(context)) {
            startUpdater(BackgroundFileUpdater.getUpdatedAllRoutes(context));
        } else if (FileQueryFactory.getAllRoutesFile(context).exists()) {
            BackgroundFileUpdater.updateFile(FileQueryFactory.createAllRoutesQuery(context));
        } else {
            // The reload starts only after a successful download. On error, nothing is loaded and
            // no request is affected.
            FileLoader.create().getAsync(FileQueryFactory.createAllRoutesQuery(context), new FileLoader.LoadListener() {
                @Override
                public void onLoaded(File fileInstance) {
                    startUpdater(fileInstance);
                }

                @Override
                public void onError(FileQuery fileQuery, com.fenrelio.sdk.utils.Error error) {
                }
            });
        }
    }

    /**
     * Allows at most one reload at a time. A file that arrives while a task is running is not
     * loaded, and the field is reset only in executePendingRequests.
     */
    private void startUpdater(File allRoutesFile) {
        if (updateAllRoutesAsyncTask == null) {
            Monitor.add("[ CACHE ]", "updating route database: " + Utils.toShortPath(allRoutesFile));
            updateAllRoutesAsyncTask = new UpdateAllRoutesAsyncTask(this);
            updateAllRoutesAsyncTask.execute(allRoutesFile);
        }
    }

    // Clear previously loaded route tile database
    public void clearRouteTileCache() {
        NativeDirections.sp_directions_manager_clear_tiles(ctx);
    }

    // Adds a route tile file to the native route database.
    public void addRouteTile(File file) {
        // A nonzero native result is only logged and not thrown, so callers cannot tell that the
        // tile was rejected.
        int errorCode =
            NativeDirections.sp_directions_manager_add_tile(ctx, file.getAbsolutePath());
        if (errorCode != 0) {
            Monitor.add("[ ERROR ]", "failed to add route tile: " + Utils.toShortPath(file)
                + ", err: " + errorCode);
        }
    }

    private static class UpdateAllRoutesAsyncTask extends AsyncTask<File, Void, Void> {
        /**
         * The task holds the API only weakly. If the API is gone, the tile reload and the
         * pending-request run are skipped.
         */
        private final WeakReference<DirectionsApi> ref;

        private UpdateAllRoutesAsyncTask(DirectionsApi directionsApi) {
            ref = new WeakReference<>(directionsApi);
        }

        @Override
        protected Void doInBackground(File... params) {
            long start = System.currentTimeMillis();
            DirectionsApi directionsApi = ref.get();
            if (directionsApi != null) {
                final File file = params[0];
                if (file != null) {
                    // Clearing before adding replaces the whole route store with the contents of
                    // this single file. A null file skips both steps and only logs the timing.
                    directionsApi.clearRouteTileCache();
                    directionsApi.addRouteTile(file);
                }
            }
            Monitor.add("[PRFRMNC]", "route tile update took " +
                Utils.toDurationSince(start));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            DirectionsApi directionsApi = ref.get();

            if (directionsApi != null) {
                directionsApi.executePendingRequests();
            }
        }
    }

    /**
     * Called from onPostExecute, so queued requests start on the main thread with the context and
     * handle captured when they were queued. The task field is reset even when the queue is empty,
     * so a later update can start a new reload.
     */
    private void executePendingRequests() {
        if (!pendingRequests.isEmpty()) {
            Monitor.add("[ CACHE ]", "run pending directions requests: " + pendingRequests.size());
            for (PendingRequest pendingRequest : pendingRequests) {
                pendingRequest.start();
            }
            pendingRequests.clear();
        }
        updateAllRoutesAsyncTask = null;
    }

    /**
     * Only affects requests still waiting for a reload, and matches them by object identity.
     * Removing inside the loop does not throw because the set's iterator walks a snapshot.
     */
    public void cancelTask(DirectionsRequestImpl directionsRequest) {
        for (PendingRequest pendingRequest : pendingRequests) {
            if (pendingRequest.request == directionsRequest) {
                pendingRequests.remove(pendingRequest);
            }
        }
    }

    /**
     * Snapshot of a deferred start call. It does not override equals, so the set keeps each
     * distinct object, even for repeated requests.
     */
    private static class PendingRequest {
        private final Context context;
        private final SWIGTYPE_p_sp_directions_manager ctx;
        private final DirectionsRequestImpl request;
        private final DirectionsListener directionsListener;

        private PendingRequest(Context context, SWIGTYPE_p_sp_directions_manager ctx, DirectionsRequestImpl request, DirectionsListener directionsListener) {
            this.context = context;
            this.ctx = ctx;
            this.request = request;
            this.directionsListener = directionsListener;
        }

        private void start() {
            request.start(context, directionsListener, ctx);
        }
    }

}
