/*
 * Tracks item and cover downloads running on shared executors, keyed by item. downloadItem checks
 * the catalog copy of an item, submits a DownloadItemTask and records both the task and its future
 * under that copy. Cancel and pause stop each media component, drop both entries and cancel the
 * future; they differ in the state left on the item and in whether temp files and download catalog
 * entries are removed. Cover requests share a still-running future per item. Finished entries are
 * pruned only when the lists of downloading items are asked for.
 */
package com.tornemex.pax.sdk;

import com.tornemex.FileHelper;
import com.tornemex.pax.sdk.exceptions.APXDownloadCoverException;
import com.tornemex.pax.sdk.exceptions.APXException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * The Class APXDownloadManager.
 */
class APXDownloadManager implements DownloadManagerLocal {

    /**
     * The log.
     */
    private final static AcesLog log = AcesLog.Singleton.get();

    /**
     * The item tasks
     */
    private final Map<APXDownloadableItem, DownloadItemTask> itemTasks;

    /**
     * The download futures.
     */
    private final Map<APXDownloadableItem, Future<File>> downloadFutures;

    /**
     * The cover futures.
     */
    private final Map<APXItem, Future<File>> coverFutures;

    /**
     * The item process delegate.
     */
    private APXItemProcessDelegate itemProcessDelegate;

    /**
     * Instantiates a new aPXDownload manager.
     */
    private APXDownloadManager() {
        log.debug(APXDownloadManager.class, "Instantiation start ...");
        // Concurrent maps let the loops below remove entries from the map they are iterating,
        // because their iterators are weakly consistent rather than fail-fast.
        itemTasks = new ConcurrentHashMap<>();
        downloadFutures = new ConcurrentHashMap<>();
        coverFutures = new ConcurrentHashMap<>();
        log.debug(APXDownloadManager.class, "Instantiation done!");
    }

    /**
     * Time to live of temporary files, in milliseconds.
     */
    long temporaryFileMaxAge = 1000 * 3600;

    /**
     * Remove all temporary files that exceed the time to live.
     */
    public final void removeTemporaryFiles() {
        // The default 1000 * 3600 is 3,600,000 ms, one hour.
        final long maxAge = temporaryFileMaxAge;
        File temporaryDirectory = APXFileManager.Singleton.get().temporaryDirectory;
        if (temporaryDirectory.isDirectory()) {
            File[] files = temporaryDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    // With the one-hour default, a file last modified 90 minutes ago is older than
                    // now minus 3,600,000 ms and is deleted; one modified 30 minutes ago is kept.
                    if (file.lastModified() < Calendar.getInstance().getTimeInMillis() - maxAge) {
                        log.info(APXDownloadManager.class, "Temporary file " + file.getName() + " is too old, it has been deleted");
                        FileHelper.delete(file);
                    }
                }
            }
        }
    }

    @Override
    public void cancelAllDownloads() {
        // Each cancelDownload call removes its key from downloadFutures during this loop.
        for (APXDownloadableItem item : downloadFutures.keySet()) {
            cancelDownload(item);
        }
    }

    @Override
    public void cancelDownload(APXDownloadableItem item) {
        // Only an item that is not yet downloaded and whose future is still running qualifies;
        // otherwise only a log line is written.
        if (canCancelDownload(item)) {
            final DownloadItemTask itemTask = this.itemTasks.get(item);
            itemTask.canceled = true;
            Map<String, APXMediaComponent> medias = itemTask.item.media.mComponents;
            for (Map.Entry<String, APXMediaComponent> component : medias.entrySet()) {
                try {
                    final APXMediaComponent value = component.getValue();
                    // Each component's partial temp file is deleted and its transfer stopped; an
                    // exception on one component is ignored so the rest are still processed.
                    FileHelper.delete(new File(PathHelper.Singleton.get().getDownloadTempPath(value.mUrl.getPath())));
                    itemTask.stopDownloading(value);
                } catch (Exception ignored) {
                }
            }
            itemTasks.remove(item);
            Future<File> future = downloadFutures.remove(item);
            // cancel(true) interrupts the worker thread if the task is running.
            future.cancel(true);
            // The item goes back to the in-catalog state, whereas pauseDownload leaves it in the
            // downloading state.
            item.setState(APXDownloadableItem.APXDownloadableItemState.APXItemStateInCatalog);
            log.info(APXDownloadManager.class, "download item with mUuid = %1$s is canceled!", item.getUuid());
            try {
                APXDownloadCatalogManager downloadCatalogManager = APXDownloadCatalogManager.Singleton.get();
                // Any failure here, including the cast of values to LinkedHashMap, is only logged;
                // the cancellation above still stands.
                if (((LinkedHashMap) downloadCatalogManager.values).containsKey(item))
                    downloadCatalogManager.removeItem(item);
            } catch (Exception e) {
                log.error(APXDownloadManager.class, "Error while removing item from download catalog manager", e);
            }
        } else {
            log.info(APXDownloadManager.class, "download item with mUuid = %1$s cannot be canceled!", item.getUuid());
        }
    }

    @Override
    public void pauseAllDownloads() {
        for (APXDownloadableItem item : downloadFutures.keySet()) {
            pauseDownload(item);
        }
    }

    @Override
    public void pauseDownload(APXDownloadableItem item) {
        if (canCancelDownload(item)) {
            final DownloadItemTask itemTask = this.itemTasks.get(item);
            // Unlike cancelDownload, temp files are kept and the download catalog is left
            // untouched.
            itemTask.paused = true;
            Map<String, APXMediaComponent> medias = itemTask.item.media.mComponents;
            for (Map.Entry<String, APXMediaComponent> component : medias.entrySet()) {
                try {
                    itemTask.stopDownloading(component.getValue());
                } catch (Exception ignored) {
                }
            }
            itemTasks.remove(item);
            Future<File> future = downloadFutures.remove(item);
            future.cancel(true);
            // The item keeps the downloading state although its task and future are no longer
            // tracked.
            item.setState(APXDownloadableItem.APXDownloadableItemState.APXItemStateDownloading);
            log.info(APXDownloadManager.class, "download item with mUuid = %1$s is paused!", item.getUuid());
        } else {
            log.info(APXDownloadManager.class, "download item with mUuid = %1$s cannot be paused!", item.getUuid());
        }
    }

    @Override
    public final boolean isDownloading(String itemId) {
        // Finds the tracked item with a matching uuid, then checks that entry's own future.
        for (APXDownloadableItem item : downloadFutures.keySet()) {
            if (item.getUuid().equals(itemId))
                return isDownloading(item);
        }
        return false;
    }

    /**
     * Is downloading.
     *
     * @param item the item
     * @return true, if successful
     */
    private boolean isDownloading(APXDownloadableItem item) {
        // True only while a future is stored and is neither done nor cancelled.
        return downloadFutures.containsKey(item) && !downloadFutures.get(item).isDone() && !downloadFutures.get(item).isCancelled();
    }

    @Override
    public boolean canCancelDownloadingItem(APXDownloadableItem item) {
        return canCancelDownload(item.getUuid());
    }

    /**
     * Can cancel download.
     *
     * @param item the item
     * @return true, if successful
     */
    private boolean canCancelDownload(APXDownloadableItem item) {
        return canCancelDownload(item.getUuid());
    }

    /**
     * Can cancel download.
     *
     * @param itemId the item id
     * @return true, if successful
     */
    private boolean canCancelDownload(String itemId) {
        // An item already recorded as downloaded can never be cancelled or paused.
        return !APXModuleManager.Singleton.get().downloadedItems.isItemDownloaded(itemId) && this.isDownloading(itemId);
    }

    @Override
    public boolean canDownloadItem(final APXDownloadableItem item) {
        // A public item passes without any other check; any other item needs a token, no running
        // download and its own canDownload.
        return item.isPublic || (TokenManager.Singleton.get().token != null && !isDownloading(item) && item.canDownload());
    }

    @Override
    public Future<File> downloadCover(APXItem item) throws APXDownloadCoverException {
        log.info(APXDownloadManager.class, "Download cover for item with mUuid = %1$s start ...", item.getUuid());
        // A new task is submitted only when none exists for the item or the previous one is done
        // or cancelled; otherwise callers receive the same running future.
        if (!coverFutures.containsKey(item) || coverFutures.get(item).isDone() || coverFutures.get(item).isCancelled()) {
            try {
                DownloadCoverTask downloadCoverTask = new DownloadCoverTask(item);
                Future<File> future = ThreadsManager.Singleton.get().coverExecutor.submit(downloadCoverTask);
                coverFutures.put(item, future);
            } catch (Exception e) {
                // Any failure to build or submit the task is rethrown as
                // APXDownloadCoverException, and no future is stored for it.
                throw new APXDownloadCoverException("Unable to download the cover", item);
            }
        }
        return coverFutures.get(item);
    }

    @Override
    public boolean downloadItem(APXDownloadableItem item, boolean inBackground, APXItemChangesListener itemListener) throws APXException {
        // The listener is registered first, so it also receives the failure callbacks raised by
        // the checks below.
        APXItemListenerManager.Multiton.get(item).addItemListener(itemListener);
        return downloadItem(item, inBackground);
    }

    @Override
    public boolean downloadItem(APXDownloadableItem item, boolean inBackground) throws APXException {
        // Download item
        APXDownloadableItem catalogItem = (APXDownloadableItem) APXModuleManager.Singleton.get().catalog.getItem(item.getUuid());
        // From here on the catalog copy, not the passed item, is checked, submitted, stored as the
        // map key and set to downloading.
        if (catalogItem == null) {
            log.info(getClass(), "Item was not found in catalog. Your catalog might need to be refreshed or the item might not be available anymore. Download aborted");
            APXException exception = new APXException(APXException.APXCause.UNKNOWN_ITEM);
            // No catalog copy exists here, so the failure goes to the passed item's listeners.
            APXItemListenerManager.Multiton.get(item).onDownloadDidFailed(exception);
            throw exception;
        } else if (catalogItem.isLimitReached()) {
            log.info(getClass(), "Item editor publication limit reached, download aborted");
            APXException exception = new APXException(APXException.APXCause.LIMIT_REACHED);
            APXItemListenerManager.Multiton.get(catalogItem).onDownloadDidFailed(exception);
            throw exception;
        } else if (!catalogItem.hasMedia()) {
            log.info(getClass(), "No media found for given item, you might need to register and/or refresh the catalog to download it, download aborted");
            APXException exception = new APXException(APXException.APXCause.NO_MEDIA);
            APXItemListenerManager.Multiton.get(catalogItem).onDownloadDidFailed(exception);
            throw exception;
        } else if (!catalogItem.canDownload()) {
            log.info(getClass(), "Unknown reason blocked the item download, please ensure the item state enable to launch it's download and that you have the appropriated rights.");
            APXException exception = new APXException(APXException.APXCause.UNKNOWN);
            APXItemListenerManager.Multiton.get(catalogItem).onDownloadDidFailed(exception);
            throw exception;
        } else if (downloadFutures.containsKey(catalogItem) && !downloadFutures.get(catalogItem).isDone() && !downloadFutures.get(catalogItem).isCancelled()) {
            // A download already running for this item is not restarted; false is returned without
            // error.
            return false;
        } else {
            final DownloadItemTask task = new DownloadItemTask(catalogItem, inBackground, itemProcessDelegate);
            final Future<File> future = ThreadsManager.Singleton.get().downloadExecutor.submit(task);
            // Future and task are stored under the same key so that cancel and pause can find
            // both.
            downloadFutures.put(catalogItem, future);
            itemTasks.put(catalogItem, task);
            catalogItem.setState(APXDownloadableItem.APXDownloadableItemState.APXItemStateDownloading);
            return true;
        }
    }

    @Override
    public List<String> getAllDownloadingItemsUUID() {
        for (Map.Entry<APXDownloadableItem, Future<File>> entry : downloadFutures.entrySet()) {
            Future<File> future = entry.getValue();
            APXDownloadableItem item = entry.getKey();
            // isDone is also true for cancelled or failed futures, so those entries are pruned
            // from both maps before the list is built.
            if (future.isDone()) {
                itemTasks.remove(item);
                downloadFutures.remove(item);
            }
        }
        List<String> itemUUID = new ArrayList<>();
        for (APXDownloadableItem item : downloadFutures.keySet()) {
            itemUUID.add(item.getUuid());
        }
        return itemUUID;
    }

    @Override
    public List<APXDownloadableItem> getAllDownloadingItems() {
        for (Map.Entry<APXDownloadableItem, Future<File>> entry : downloadFutures.entrySet()) {
            Future<File> future = entry.getValue();
            APXDownloadableItem item = entry.getKey();
            if (future.isDone()) {
                itemTasks.remove(item);
                downloadFutures.remove(item);
            }
        }
        // The returned list is a copy of the keys left after pruning.
        return new ArrayList<>(downloadFutures.keySet());
    }

    @Override
    public int getNumberActiveDownloads() {
        int active = 0;
        for (Map.Entry<APXDownloadableItem, DownloadItemTask> entry : itemTasks.entrySet()) {
            // Counting relies on the declaration order of DownloadItemTask.State: any state
            // declared after NONE counts as active.
            if (entry.getValue().getState().ordinal() > DownloadItemTask.State.NONE.ordinal()) {
                active++;
            }
        }
        return active;
    }

    @Override
    public int getNumberRegisteredActiveDownloads() {
        int active = 0;
        for (Map.Entry<APXDownloadableItem, DownloadItemTask> entry : itemTasks.entrySet()) {
            // Only non-public items in a state declared after PENDING_DOWNLOAD count, so pending
            // registered downloads are excluded here but included by getNumberRegisteredDownloads.
            if (!entry.getKey().isPublic && entry.getValue().getState().ordinal() > DownloadItemTask.State.PENDING_DOWNLOAD.ordinal()) {
                active++;
            }
        }
        return active;
    }

    @Override
    public int getNumberRegisteredDownloads() {
        int active = 0;
        for (Map.Entry<APXDownloadableItem, DownloadItemTask> entry : itemTasks.entrySet()) {
            if (!entry.getKey().isPublic && entry.getValue().getState().ordinal() > DownloadItemTask.State.NONE.ordinal()) {
                active++;
            }
        }
        return active;
    }

    @Override
    public void deregister() {
        log.info(APXDownloadManager.class, "Unregister start ...");
        // Deregistering cancels every running download, which also deletes their temp files and
        // resets their state.
        this.cancelAllDownloads();
        log.info(APXDownloadManager.class, "Unregister done!");
    }

    @Override
    public final void setDownloadDelegate(APXItemProcessDelegate itemProcessDelegate) {
        this.itemProcessDelegate = itemProcessDelegate;
    }

    @Override
    public final void migrateToVersion1dot2() {
    }

    @Override
    public final void migrateToVersion2dot2() {
    }

    /**
     * The Class Singleton.
     */
    final static class Singleton extends APXDownloadManager {

        /**
         * The instance.
         */
        private final static APXDownloadManager.Singleton instance = new APXDownloadManager.Singleton();

        /**
         * Instantiates a new singleton.
         */
        private Singleton() {
            super();
        }

        /**
         * Get the instance.
         *
         * @return instance
         */
        static APXDownloadManager.Singleton get() {
            // The instance is created once when the Singleton class is initialized, so every
            // caller shares the same maps and delegate.
            return instance;
        }

    }

}
