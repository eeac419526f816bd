/*
 * Runs the APXManager catalog refresh on a background thread and hands an
 * APXRefreshCatalogAsyncTaskResult to the listener given at construction, on the main thread. A
 * normal run reports success or the caught exception. A cancelled run reports failure with a
 * CancellationException, so the listener gets the same callback either way.
 */
package com.tornemex.pax.sdk;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.CancellationException;

class APXRefreshCatalogAsyncTask extends AsyncTask<Void,Void,APXRefreshCatalogAsyncTaskResult> {
    private static final String logTag = APXRefreshCatalogAsyncTask.class.getName();
    private final APXRefreshCatalogListener listener;

    APXRefreshCatalogAsyncTask(APXRefreshCatalogListener listener) {
        this.listener = listener;
    }

    @Override
    protected APXRefreshCatalogAsyncTaskResult doInBackground(Void... params) {
        return refreshCatalogInBackground();
    }

    @Override
    protected void onPostExecute(APXRefreshCatalogAsyncTaskResult result) {
        // With no listener the outcome is only logged as a warning, and nothing else sees it.
        if (listener != null)
                listener.onCatalogRefresh(result);
        else
            Log.w(logTag, "Listener is NULL !");
    }

    private static APXRefreshCatalogAsyncTaskResult refreshCatalogInBackground() {
        Log.i(logTag, "trying to refresh catalog...");
        APXRefreshCatalogAsyncTaskResult result = new APXRefreshCatalogAsyncTaskResult();

        // Success is assumed and is cleared only when refreshCatalog throws, which also keeps the
        // exception for the listener.
        result.success = true;

        try {
            APXManager.Singleton.get().refreshCatalog();
        } catch (Exception e) {
            Log.e(logTag, "Cannot refresh catalog : " + e.getLocalizedMessage(), e);

            result.success = false;
            result.exception = e;
        }

        return result;
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            APXRefreshCatalogAsyncTaskResult result = new APXRefreshCatalogAsyncTaskResult();

            result.success = false;
            result.exception = new CancellationException();

            listener.onCatalogRefresh(result);
        }
        else
            Log.w(logTag, "Listener is NULL !");
    }
}
