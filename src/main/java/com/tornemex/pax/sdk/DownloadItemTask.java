/*
 * Downloads, decrypts and registers one item's media in the background, returning the main media
 * file only when it is already on disk and null on every other path, so callers learn the outcome
 * through the item listener. When the file is missing, call() runs the steps in order: delegate
 * hook, parallel component downloads, password retrieval for encrypted items, parallel extraction
 * of zipped components, a download statistic, then registration in the cache or store manager. The
 * class is also the listener of its component tasks, whose synchronized callbacks update the
 * state, counters and byte total. The failed, paused and canceled flags decide which notice the
 * catch blocks send, and a password stored earlier is removed on any exception.
 */
package com.tornemex.pax.sdk;

import com.tornemex.pax.sdk.exceptions.APXException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class DownloadItemTask implements IAPXMediaComponentDownloadListener, Callable<File> {
    private static final AcesLog log = AcesLog.Singleton.get();
    private final APXItemProcessDelegate delegate;
    final APXDownloadableItem item;
    private final APXItemChangesListener listener;
    private final boolean useCache;
    /**
     * Both maps per stage are keyed by component and keep the future and its task, so
     * stopDownloading can flag and cancel a single component.
     */
    private final Map<APXMediaComponent, Future<File>> downloadFutures;
    private final Map<APXMediaComponent, Future<File>> extractFutures;
    private final Map<APXMediaComponent, ExtractMediaComponentTask> extractTasks;
    private final Map<APXMediaComponent, DownloadMediaComponentTask> downloadTasks;
    /**
     * Sum of the declared component sizes, fixed in the constructor and used as the denominator of
     * the progress percentage.
     */
    private final double totalSize;
    /**
     * Both counters are only written into log messages.
     */
    private int componentsStarted = 0;
    private int componentsFinished = 0;
    /**
     * Neither flag is assigned in this class; call() reads them in its catch blocks to pick a
     * pause notice, a CANCELED cause or a failure notice.
     */
    boolean paused = false;
    boolean canceled;
    private State state;
    private double bytesDownloaded = 0;
    /**
     * Set by any component failure; once true, call() stops after the download wait and both catch
     * blocks return without a second failure notice.
     */
    private boolean failed = false;

    public DownloadItemTask(APXDownloadableItem item, boolean useCache, APXItemProcessDelegate delegate) {
        this.item = item;
        this.useCache = useCache;
        this.delegate = delegate;
        this.listener = APXItemListenerManager.Multiton.get(this.item);
        this.downloadFutures = new HashMap<>();
        this.downloadTasks = new HashMap<>();
        this.extractFutures = new HashMap<>();
        this.extractTasks = new HashMap<>();
        this.state = State.NONE;
        double size = 0;
        // For example, components of 300 and 700 bytes give a totalSize of 1000.
        for (APXMediaComponent component : this.item.media.mComponents.values())
            size += component.mSize;
        this.totalSize = size;
    }

    /**
     * Component tasks call this as soon as one of them fails, while others may still be running;
     * the item returns to the in-catalog state and the exception is forwarded at once, with
     * listener exceptions swallowed.
     */
    @Override
    public final void onDownloadDidFailed(APXException e) {
        this.failed = true;
        if (this.state.equals(State.NONE)) {
            this.state = State.NONE;
        }
        item.setState(APXDownloadableItem.APXDownloadableItemState.APXItemStateInCatalog);
        if (this.listener != null) {
            try {
                this.listener.onDownloadDidFailed(e);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * NONE, PENDING_DOWNLOAD and IN_PAUSE become DOWNLOADING and any later state is kept; the item
     * is marked downloading only when a listener exists.
     */
    @Override
    public final synchronized void onMediaComponentDownloadStarted() {
        if (this.state.equals(State.NONE) || this.state.equals(State.PENDING_DOWNLOAD) || State.IN_PAUSE.equals(state)) {
            this.state = State.DOWNLOADING;
        }
        if (this.listener != null)
            item.setState(APXDownloadableItem.APXDownloadableItemState.APXItemStateDownloading);
        this.componentsStarted++;
        log.info(DownloadItemTask.class, "Download media component %1$s / %2$s download started ...", componentsStarted, this.item.media.mComponents.size());
    }

    /**
     * The argument is a byte increment, not a percentage: increments are summed and turned into a
     * percentage, e.g. 250 bytes of a 1000 byte total gives 25.0. Listener exceptions, including a
     * NullPointerException from a null listener, are swallowed.
     */
    @Override
    public final synchronized void onDownloadProgressChange(int progress) {
        this.bytesDownloaded += progress;
        try {
            this.listener.onDownloadProgressChange((this.bytesDownloaded / this.totalSize) * 100);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final synchronized void onMediaComponentDownloadFinished() {
        this.componentsFinished++;
        log.info(DownloadItemTask.class, "Download media component %1$s / %2$s download finished ...", componentsFinished, this.item.media.mComponents.size());
    }

    /**
     * The component must already have entries in the download and extract maps, since the removed
     * futures are dereferenced directly; the stopped flag keeps the task's own failure handler
     * silent, and cancel(true) interrupts running work.
     */
    final void stopDownloading(APXMediaComponent component) {
        this.downloadTasks.get(component).stopped = true;

        this.downloadTasks.remove(component);
        this.downloadFutures.remove(component).cancel(true);

        this.extractTasks.remove(component);
        this.extractFutures.remove(component).cancel(true);
    }

    /**
     * Synchronized so other threads read the state under the same lock as the component callbacks.
     */
    final synchronized State getState() {
        return state;
    }

    @Override
    public File call() {
        log.info(DownloadItemTask.class, "Download main media for item with mUuid = %1$s start ...", this.item.getUuid());
        String password = "";
        boolean passwordAdded = false;
        try {
            // An existing main media file ends the task at once, with no delegate calls or
            // listener notices.
            File storeLocation = this.item.getMainMediaFile(useCache);
            if (storeLocation.exists())
                return storeLocation;
            else {
                // Any delegate exception becomes an APXException with DOWNLOAD_DELEGATE_EXCEPTION
                // and is handled by the first catch block.
                if (this.delegate != null) {
                    try {
                        this.delegate.onDownloadRequiresAdditionalOperation(this.item);
                    } catch (Exception e) {
                        throw new APXException(APXException.APXCause.DOWNLOAD_DELEGATE_EXCEPTION);
                    }
                }
                // 2 - Download media component
                this.state = State.PENDING_DOWNLOAD;
                // Returns only after every component future has completed.
                HashMap<APXMediaComponent, File> downloadedComponents = this.downloadFiles();
                // This IllegalStateException lands in the general catch, which sees failed and
                // returns silently because onDownloadDidFailed has already told the listener.
                if (this.failed)
                    throw new IllegalStateException("Media component download failed");
                // Only encrypted items fetch a key; otherwise password stays empty and is still
                // passed to extraction.
                if (this.item.isEncrypted()) {
                    this.state = State.PENDING_GET_KEY;
                    if (this.delegate != null) {
                        try {
                            this.delegate.onGetKeyRequiresAdditionalOperation(this.item);
                        } catch (Exception e) {
                            throw new APXException(APXException.APXCause.DOWNLOAD_DELEGATE_EXCEPTION);
                        }
                    }
                    this.state = State.GETTING_KEY;
                    // The order reference is sent with the item uuid to obtain the password.
                    String jti = APXModuleManager.Singleton.get().orderManager.getOrderReferenceForItem(this.item);
                    APXConfigurationManager.Singleton.get();
                    password = APXModuleManager.Singleton.get().passwordManager.downloadPassword(this.item.getUuid(), jti);
                    log.debug(DownloadItemTask.class, "Password obtained for item");
                    APXModuleManager.Singleton.get().passwordManager.addPassword(this.item.getUuid(), password);
                    // Marks that any exception from here on must remove the stored password again.
                    passwordAdded = true;
                }
                // The media uuid is passed to each extraction task as its tag.
                HashMap<APXMediaComponent, File> files = this.extractFiles(downloadedComponents, password, this.item.media.mUuid);
                //4 - Send statistics
                if (this.delegate != null) {
                    try {
                        this.delegate.onValidateRequiresAdditionalOperation(this.item);
                    } catch (Exception e) {
                        throw new APXException(APXException.APXCause.DOWNLOAD_DELEGATE_EXCEPTION);
                    }
                }
                // Without a delegate, or if it returns null, validation is sent with an empty
                // parameter map.
                HashMap<String, Object> data = this.delegate != null ? this.delegate.onValidationAdditionalParameterNeeded() : null;
                if (data == null)
                    data = new HashMap<>();
                APXDownloadableItem downloadItem = item;
                this.state = State.VALIDATING;
                // Only a true result from the statistic call registers the files, in the cache
                // manager when useCache is set and in the store manager otherwise, and reports the
                // item as ready.
                if (APXModuleManager.Singleton.get().statisticsManager.sendDownloadStatistic(downloadItem, data)) {
                    this.state = State.ADDING_IN_HISTORIC;
                    if (useCache) {
                        APXModuleManager.Singleton.get().cachedItemsManager.addItem(item, files);
                    } else {
                        APXModuleManager.Singleton.get().storedItemsManager.addItem(item, files);
                    }
                    //Exec DidFinished block
                    try {
                        listener.onItemReadyToOpen();
                    } catch (Exception e) {
                        AcesLog.Singleton.get().warn(DownloadItemTask.class, "Error during download finish notification");
                    }
                    return null;
                }
                // The password is removed here and the flag cleared so the catch block does not
                // remove it a second time.
                passwordAdded = false;
                if (this.item.isEncrypted())
                    APXModuleManager.Singleton.get().passwordManager.removePassword(this.item.getUuid());
                throw new APXException("Item validation failed", APXException.APXCause.UNAUTHORIZED);
            }
        } catch (APXException ex) {
            if (passwordAdded)
                APXModuleManager.Singleton.get().passwordManager.removePassword(this.item.getUuid());
            if (this.paused) {
                try {
                    this.listener.onItemDownloadPaused();
                } catch (Exception ignored) {
                }
            } else {
                if (this.failed) {
                    return null;
                }
                APXException target = ex;
                if (this.canceled)
                    target = new APXException(APXException.APXCause.CANCELED);
                try {
                    this.listener.onDownloadDidFailed(target);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ex) {
            if (passwordAdded)
                APXModuleManager.Singleton.get().passwordManager.removePassword(this.item.getUuid());
            if (failed) {
                return null;
            }
            if (this.paused) {
                try {
                    this.listener.onItemDownloadPaused();
                } catch (Exception ignored) {
                }
                return null;
            } else {
                APXException.APXCause cause;
                if (this.canceled)
                    cause = APXException.APXCause.CANCELED;
                else {
                    // Without a cancel, the cause comes from the device manager using the media
                    // size and the main component's store path.
                    Long size = this.item.getMediaSize();
                    String storePath = PathHelper.Singleton.get().getItemStorePath(item.media.getMainMediaComponent().mRelativePath, item.getSuffix());
                    cause = APXDeviceManager.searchDownloadFailureCause(size, storePath);
                }
                try {

                    APXException exception = new APXException("", ex, cause);
                    this.listener.onDownloadDidFailed(exception);

                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Submits one task per component to the shared executor, each reporting back to this instance,
     * then waits on every future in map order. A null, missing or zero-length file is left out of
     * the result instead of raising an error, so the map can hold fewer entries than there are
     * components; interruption or a task exception is rethrown as RuntimeException.
     */
    private HashMap<APXMediaComponent, File> downloadFiles() {

        this.state = State.DOWNLOADING;
        try {
            listener.onItemDownloadStarted();
        } catch (Exception ignored) {
        }

        //Initialize download tasks and execute it
        HashMap<APXMediaComponent, File> downloadedComponents = new HashMap<>();
        for (Map.Entry<String, APXMediaComponent> components : this.item.media.mComponents.entrySet()) {
            DownloadMediaComponentTask task = new DownloadMediaComponentTask(components.getValue(), useCache, this, this.item.getSuffix());
            Future<File> future = ThreadsManager.Singleton.get().executor.submit(task);
            this.downloadFutures.put(components.getValue(), future);
            this.downloadTasks.put(components.getValue(), task);
        }
        //Wait all response from all threads
        for (APXMediaComponent component : this.downloadFutures.keySet()) {
            Future<File> future = this.downloadFutures.get(component);
            try {
                File file = future.get();
                if (file != null && file.exists() && file.length() > 0) {
                    downloadedComponents.put(component, file);
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        // Validate download and component
        if (downloadedComponents.size() == this.item.media.mComponents.size()) {
            try {
                listener.onItemInstallationStarted();
            } catch (Exception ignored) {
            }
        }
        return downloadedComponents;
    }

    /**
     * Zipped components are extracted in parallel on the shared executor with the downloaded file,
     * password and tag; other components pass through as downloaded. An extracted file is kept
     * only if it exists, and errors while waiting are rethrown as RuntimeException.
     */
    private HashMap<APXMediaComponent, File> extractFiles(HashMap<APXMediaComponent, File> files, String password, String tag) {
        HashMap<APXMediaComponent, File> extracted = new HashMap<>();
        //Initialize extract tasks and execute it
        for (Map.Entry<String, APXMediaComponent> components : this.item.media.mComponents.entrySet()) {
            APXMediaComponent component = components.getValue();
            if (component.mZip) {
                ExtractMediaComponentTask task = new ExtractMediaComponentTask(component, files.get(component), useCache, this.item.getSuffix(), password, tag);
                Future<File> future = ThreadsManager.Singleton.get().executor.submit(task);
                this.extractFutures.put(components.getValue(), future);
                this.extractTasks.put(components.getValue(), task);
            } else {
                extracted.put(component, files.get(component));
            }
        }
        //Wait all response from all threads
        for (APXMediaComponent component : this.extractFutures.keySet()) {
            Future<File> future = this.extractFutures.get(component);
            try {
                File file = future.get();
                if (file != null && file.exists()) {
                    extracted.put(component, file);
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return extracted;
    }

    /**
     * The stages call() moves through, read by other threads via getState.
     */
    public enum State {
        NONE,
        PENDING_DOWNLOAD,
        DOWNLOADING,
        IN_PAUSE,
        PENDING_GET_KEY,
        GETTING_KEY,
        PENDING_VALIDATION,
        VALIDATING,
        ADDING_IN_HISTORIC
    }
}
