/*
 * Downloads an item's cover off the UI thread through the shared download manager, decodes it into
 * a bitmap and hands the outcome to a listener. onPreExecute reports the start, doInBackground
 * runs downloadCover, and onPostExecute or onCancelled delivers a result object whose exception
 * field is set on failure. A cover that fails to decode is deleted and fetched once more. A
 * decoded bitmap is stored in the cover manager's cache under the original item's uuid when
 * caching is on.
 */
package com.tornemex.pax.sdk;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;

/**
 * The Class APXDownloadCoverAsyncTask.
 */
class APXDownloadCoverAsyncTask extends AsyncTask<Void, Void, APXDownloadCoverAsyncTaskResult> {

    /**
     * The Constant logTag.
     */
    private static final String logTag = APXDownloadCoverAsyncTask.class.getName();

    /**
     * The listener : called by some methods to do some processes.
     */
    private final APXCoverLoadingAsyncTaskListener listener;

    /**
     * The item.
     */
    private final APXItem item;

    /**
     * Instantiates a new aPXCoverLoading async task.
     *
     * @param listener the listener
     * @param item the item
     */
    APXDownloadCoverAsyncTask(APXCoverLoadingAsyncTaskListener listener, APXItem item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null)
            listener.onCoverDownloadStart(this.item);
    }

    @Override
    protected APXDownloadCoverAsyncTaskResult doInBackground(Void... params) {
        return this.downloadCover();
    }

    /**
     * Download cover.
     *
     * @return the aPX download cover async task result
     */
    private APXDownloadCoverAsyncTaskResult downloadCover() {
        APXDownloadCoverAsyncTaskResult result = new APXDownloadCoverAsyncTaskResult();
        result.item = this.item;
        // For a group, the cover of its first item is fetched, but the result and the cache key
        // still use the group itself.
        APXItem item = this.item instanceof APXItemGroup ? ((APXItemGroup) this.item).getFirstItem() : this.item;
        try {
            // get() blocks this background thread until the cover future completes; a failure
            // inside that future surfaces as an exception caught below.
            result.file = (File) APXManager.Singleton.get().downloadCover(item).get();
            if (result.file != null) {
                result.bitmap = BitmapFactory.decodeFile(result.file.getAbsolutePath());
                if (result.bitmap == null) {
                    // Deleting the undecodable file makes the second downloadCover call fetch it
                    // again; only one retry is made before the result is reported as corrupted.
                    item.getCoverMediaFile(false).delete();
                    result.file = (File) APXManager.Singleton.get().downloadCover(item).get();
                    if (result.file != null) {
                        result.bitmap = BitmapFactory.decodeFile(result.file.getAbsolutePath());
                    }
                }
                if (result.bitmap != null) {
                    // Keep the decoded cover in memory when caching is enabled
                    APXCoverDownloadManager coverDownloadManager = APXCoverDownloadManager.Singleton.get();
                    if (coverDownloadManager.cacheEnabled) {
                        // The put is made while holding the cover manager's own monitor.
                        synchronized (coverDownloadManager) {
                            coverDownloadManager.cache.put(this.item.getUuid(), result.bitmap);
                        }
                    }
                } else {
                    result.exception = new IOException("Downloaded cover is corrupted");
                }
            } else {
                result.exception = new IOException("Resulting file does not exists");
            }
        } catch (Exception e) {
            Log.e(logTag, "Cannot download cover : " + e.getLocalizedMessage(), e);
            result.exception = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(APXDownloadCoverAsyncTaskResult result) {
        if (this.listener != null)
            this.listener.onCoverDownloaded(result);
        else Log.w(logTag, "Listener is NULL !");
    }

    @Override
    protected void onCancelled() {
        if (this.listener != null) {
            APXDownloadCoverAsyncTaskResult result = new APXDownloadCoverAsyncTaskResult();
            // A cancelled task reports a result with no item, file or bitmap set, only a
            // CancellationException.
            result.exception = new CancellationException();
            this.listener.onCoverDownloaded(result);
        } else Log.w(logTag, "Listener is NULL !");
    }

}
