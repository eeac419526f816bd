/*
 * Serializes writes of meta query results into MetaStorage: each write call appends its parameters
 * to a static queue, and only one AsyncTask runs at a time. When a task finishes on the main
 * thread it starts the next queued item, refreshes the storage's update timestamp for the data
 * type and tells the write listeners registered for that storage. isWriting reports whether a
 * write for a storage and data type is queued or running, since the running item stays in the
 * queue until it finishes. Helpers pair a JSON file with a query so the file can be parsed and
 * queued later by writeHelpers.
 */
package com.fenrelio.sdk.meta.internal;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaFeatureFactory;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.MetaQueryResult;
import com.fenrelio.sdk.utils.internal.ApiKeyExtractor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes meta query results to the meta database, running one queued write task at a time.
 */
public class MetaWriter {

    public static final String TAG = MetaWriter.class.getSimpleName();

    public interface WriteListener {
        void onWritingFinished(MetaStorage instance, MetaQuery.DataType dataType);
    }

    /**
     * Maps each listener to the storage it listens to; registering the same listener again
     * replaces its storage.
     */
    private static final ConcurrentHashMap<WriteListener, MetaStorage> WRITE_LISTENERS = new ConcurrentHashMap<>();

    public static void addWriteListener(MetaStorage storage, WriteListener listener) {
        WRITE_LISTENERS.put(listener, storage);
    }

    public static void removeWriteListener(WriteListener listener) {
        WRITE_LISTENERS.remove(listener);
    }

    /**
     * For an update of the query's data type that ended without a write (not modified, an error or
     * no results): the storage's write listeners hear that writing finished, so that loads waiting
     * for the update read what is stored. A write of that type still queued tells them itself.
     */
    public static void notifyWritingFinished(MetaStorage storage, MetaQuery query) {
        // A queued or running write of the same type will notify the listeners from its own
        // onPostExecute, so nothing is sent here.
        if (isWriting(storage, query)) {
            return;
        }
        // Synchronizing on the map keeps this loop from interleaving with the notification loop in
        // onPostExecute.
        synchronized (WRITE_LISTENERS) {
            for (Map.Entry<WriteListener, MetaStorage> entry : WRITE_LISTENERS.entrySet()) {
                if (entry.getValue().equals(storage)) {
                    entry.getKey().onWritingFinished(storage, query.getDataType());
                }
            }
        }
    }

    /**
     * Holds pending items and the running one; the running item is the first element until
     * continueWithNextTask removes it.
     */
    private static Vector<WriteParams> TASK_QUEUE = new Vector<>();

    private static WriteParams CURRENT_WRITE_TASK_PARAMS; // If there is some task running, let's queue the new one

    /**
     * Every call queues its item, but a task starts only when none is running: writes A then B
     * start A at once, and B starts when A finishes.
     */
    public static synchronized void write(MetaStorage storage, MetaQuery query, MetaQueryResult result) {
        WriteParams p = new WriteParams(storage, query, result);
        TASK_QUEUE.add(p);
        if (CURRENT_WRITE_TASK_PARAMS == null) {
            CURRENT_WRITE_TASK_PARAMS = p;
            WriteDataBaseAsyncTask task = new WriteDataBaseAsyncTask(CURRENT_WRITE_TASK_PARAMS);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static synchronized void continueWithNextTask(WriteParams p) {
        // Only the task that is current advances the queue, so a stale call cannot start a second
        // concurrent task.
        if (CURRENT_WRITE_TASK_PARAMS == p) {
            TASK_QUEUE.remove(CURRENT_WRITE_TASK_PARAMS);
            CURRENT_WRITE_TASK_PARAMS = null;
            if (!TASK_QUEUE.isEmpty()) {
                CURRENT_WRITE_TASK_PARAMS = TASK_QUEUE.firstElement();
                WriteDataBaseAsyncTask task = new WriteDataBaseAsyncTask(CURRENT_WRITE_TASK_PARAMS);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Checks is meta-data writing in progress.
     *
     * @param storage MetaStorage
     * @param query MetaQuery
     * @return Is writing
     */
    public synchronized static boolean isWriting(MetaStorage storage, MetaQuery query) {
        // The running item is still in the queue, so it counts as writing.
        for (WriteParams p : TASK_QUEUE) {
            if (p.storage.equals(storage)) {
                if (p.query.getDataType() == query.getDataType()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static class WriteParams {

        private final MetaStorage storage;
        private final MetaQuery query;
        private final MetaQueryResult result;

        private WriteParams(MetaStorage storage, MetaQuery query, MetaQueryResult result) {
            this.storage = storage;
            this.query = query;
            this.result = result;
        }
    }

    private static class WriteDataBaseAsyncTask extends AsyncTask<Void, Integer, WriteParams> {

        private WriteParams p;

        private WriteDataBaseAsyncTask(WriteParams p) {
            this.p = p;
        }

        @Override
        protected WriteParams doInBackground(Void... voids) {
            try {
                // The i-th raw JSON feature is paired with the i-th parsed feature from
                // getMetaFeatures, so both lists must be in the same order.
                JSONArray features = JSONContract.getFeatures(p.result.getJson());
                if (features.length() >= 1) {
                    // The finally block closes the batch even when a JSON error or other exception
                    // stops the loop partway.
                    p.storage.begin();
                    try {
                        for (int i = 0; i < features.length(); i++) {
                            p.storage.write(p.query, (MetaFeature) p.result.getMetaFeatures().get(i), features.getJSONObject(i));
                            // Reports index, total and percent: item 5 of 20 gives 25.
                            publishProgress(i, features.length(), (int) ((float) i / (float) features.length() * 100));
                        }
                    } finally {
                        p.storage.end();
                    }
                }
            } catch (JSONException e) {
                // A JSON error is only printed; the task still returns its params so the queue
                // advances.
                e.printStackTrace();
            }
            return p;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(WriteParams p) {
            // The queue advances first; the timestamp is refreshed even when no feature was
            // written.
            continueWithNextTask(p);
            this.p.storage.notifyUpdated(this.p.query);
            synchronized (WRITE_LISTENERS) {
                if (!WRITE_LISTENERS.isEmpty()) {
                    Vector<WriteListener> denied = new Vector<>();
                    Iterator<WriteListener> iterator = WRITE_LISTENERS.keySet().iterator();
                    while (iterator.hasNext()) {
                        WriteListener listener = iterator.next();
                        // Only listeners registered for this task's storage are told, each with
                        // the written data type.
                        if (WRITE_LISTENERS.get(listener).equals(p.storage)) {
                            listener.onWritingFinished(p.storage, this.p.query.getDataType());
                            denied.add(listener);
                        }
                    }
                }
            }
        }
    }

    private MetaWriter() {

    }

    private static List<Helper> HELPERS = new ArrayList<>();

    public static class Helper {

        private final File file;
        private final MetaQuery query;

        public Helper(File file, MetaQuery query) {
            this.file = file;
            this.query = query;
        }

    }

    /**
     * Add helpers.
     *
     * @param helper Helper
     */
    public static void addHelper(Helper helper) {
        HELPERS.add(helper);
    }

    /**
     * Write helper files to the meta database.
     *
     * @param context Context
     */
    public static void writeHelpers(Context context) {
        // Each helper file is parsed and queued for the storage of the app's API key; the list is
        // emptied after all are queued.
        if (!HELPERS.isEmpty()) {
            for (int i = 0; i < HELPERS.size(); i++) {
                Helper helper = HELPERS.get(i);
                JSONObject json = Utils.toJSONObject(helper.file);
                MetaQueryResult result = createMetaQueryResult(helper.query, json);
                write(MetaStorage.getInstance(context, ApiKeyExtractor.getApiKey(context)), helper.query, result);
            }
            HELPERS.clear();
        }
    }

    private static MetaQueryResult createMetaQueryResult(MetaQuery query, JSONObject json) {
        // Keeps the raw JSON and attaches features parsed with the query's parser, which the write
        // task later pairs by index.
        MetaQueryResult result = new MetaQueryResult(json);
        result.setMetaFeatures(MetaFeatureFactory.parseFeatures(query.getParser(), json));
        return result;
    }

}
