package com.tornemex.pax.sdk;

import com.tornemex.pax.sdk.exceptions.APXDownloadCoverException;
import com.tornemex.pax.sdk.exceptions.APXException;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
interface DownloadManagerLocal extends Manager {
    void cancelAllDownloads();

    void cancelDownload(APXDownloadableItem item);

    void pauseAllDownloads();

    void pauseDownload(APXDownloadableItem item);

    boolean isDownloading(String itemId);

    boolean canCancelDownloadingItem(APXDownloadableItem item);

    boolean canDownloadItem(APXDownloadableItem item);

    Future<File> downloadCover(APXItem item) throws APXDownloadCoverException;

    boolean downloadItem(APXDownloadableItem item, boolean inBackground, APXItemChangesListener itemListener) throws APXException;

    boolean downloadItem(APXDownloadableItem item, boolean inBackground) throws APXException;

    List<String> getAllDownloadingItemsUUID();

    List<APXDownloadableItem> getAllDownloadingItems();

    int getNumberActiveDownloads();

    int getNumberRegisteredActiveDownloads();

    int getNumberRegisteredDownloads();

    void deregister();

    void setDownloadDelegate(APXItemProcessDelegate itemProcessDelegate);
}
